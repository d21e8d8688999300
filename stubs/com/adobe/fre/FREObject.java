// Stand-in for the Adobe AIR runtime's FREObject: an ActionScript value (a string, number or
// boolean) or an object of a named class with properties, such as a Date with its "time".
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject {
	private final Object value;
	private final Map<String, FREObject> properties = new HashMap<String, FREObject>();

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	/**
	 * The class name and constructor arguments are ignored, and the result holds no value. AIR
	 * instead builds an instance of that ActionScript class.
	 */
	public static FREObject newObject(String className, FREObject[] constructorArgs) {
		return new FREObject(null);
	}

	public String getAsString() {
		return (String) value;
	}

	public double getAsDouble() {
		return (Double) value;
	}

	public boolean getAsBool() {
		return (Boolean) value;
	}

	public FREObject getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, FREObject property) {
		properties.put(name, property);
	}
}
