/*
 * Backs ffiInitVelsalor: passes the app id and debug flag from ActionScript to the extension
 * context's initVelsalor.
 */
package com.garnomex.velsalor;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ffiInitVelsalor(appId, debug): initializes the SDK.
 */
public class InitFunction implements FREFunction {
	private final VelsalorFRExtensionContext context;

	public InitFunction(VelsalorFRExtensionContext context) {
		this.context = context;
	}

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		try {
			// args[0] must be a String and args[1] a Boolean. A wrong type or a missing argument
			// throws before initVelsalor is called, and the error is only logged.
			context.initVelsalor(args[0].getAsString(), args[1].getAsBool());
		} catch (Exception e) {
			Log.e(VelsalorFRExtensionContext.LOG_TAG, "ffiInitVelsalor: " + e);
		}
		return null;
	}
}
