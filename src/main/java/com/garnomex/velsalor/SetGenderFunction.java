/*
 * Backs ffiSetGender: passes the ActionScript string argument to the extension context's
 * setGender.
 */
package com.garnomex.velsalor;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ffiSetGender(gender): sets the user's gender.
 */
public class SetGenderFunction implements FREFunction {
	private final VelsalorFRExtensionContext context;

	public SetGenderFunction(VelsalorFRExtensionContext context) {
		this.context = context;
	}

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		try {
			// A missing or non-string argument throws; the error is only logged, and the call
			// returns null.
			context.setGender(args[0].getAsString());
		} catch (Exception e) {
			Log.e(VelsalorFRExtensionContext.LOG_TAG, "ffiSetGender: " + e);
		}
		return null;
	}
}
