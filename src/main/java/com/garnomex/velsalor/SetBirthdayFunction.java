/*
 * Backs ffiSetBirthday: converts an ActionScript Date into a java.util.Date and passes it to the
 * extension context's setBirthday.
 */
package com.garnomex.velsalor;

import android.util.Log;

import java.util.Date;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ffiSetBirthday(date): sets the user's date of birth from an ActionScript Date.
 */
public class SetBirthdayFunction implements FREFunction {
	private final VelsalorFRExtensionContext context;

	public SetBirthdayFunction(VelsalorFRExtensionContext context) {
		this.context = context;
	}

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		try {
			// An ActionScript Date's time property holds milliseconds since the epoch as a Number,
			// so the double is truncated to long; time 0.0 gives new Date(0).
			context.setBirthday(new Date((long) args[0].getProperty("time").getAsDouble()));
		} catch (Exception e) {
			Log.e(VelsalorFRExtensionContext.LOG_TAG, "ffiSetBirthday: " + e);
		}
		return null;
	}
}
