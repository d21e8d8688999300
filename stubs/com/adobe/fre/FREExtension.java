// Stand-in for the Adobe AIR runtime's FREExtension: the entry point of a native extension.
package com.adobe.fre;

public interface FREExtension {
	FREContext createContext(String id);

	void initialize();

	void dispose();
}
