/*
 * Backs the extension's ffiIsAndroid call: every call builds a new ActionScript Boolean true, so
 * code on the AIR side can tell it is running on Android.
 */
package com.garnomex.velsalor;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ffiIsAndroid(): answers true, this being the Android side of the extension.
 */
public class CreateTrueObjectFunction implements FREFunction {
	private final VelsalorFRExtensionContext context;

	public CreateTrueObjectFunction(VelsalorFRExtensionContext context) {
		this.context = context;
	}

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		try {
			return FREObject.newObject(true);
		} catch (Exception e) {
			Log.e(VelsalorFRExtensionContext.LOG_TAG, "ffiIsAndroid: " + e);
		}
		// Reached only when newObject threw; the caller then gets null rather than false.
		return null;
	}
}
