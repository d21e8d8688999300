/*
 * Entry point for the native extension runtime: each createContext call returns a new
 * VelsalorFRExtensionContext, and initialize and dispose do nothing.
 */
package com.garnomex.velsalor;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class VelsalorFRExtension implements FREExtension
{
	@Override
	public FREContext createContext(String id) 
	{
		Log.d("[VelsalorFlashRuntimeExtensionContext]","initializing context...");
		return new VelsalorFRExtensionContext();
	}

	@Override
	public void initialize() 
	{
	}
	
	@Override
	public void dispose() 
	{
	}
}
