/*
 * Backs ffiShowRewardWithValue: passes the ActionScript string reason to the extension context's
 * ShowRewardWithValue.
 */
package com.garnomex.velsalor;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ffiShowRewardWithValue(reason): shows a reward for the given reason.
 */
public class ShowRewardWithValueFunction implements FREFunction {
	private final VelsalorFRExtensionContext context;

	public ShowRewardWithValueFunction(VelsalorFRExtensionContext context) {
		this.context = context;
	}

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		try {
			// A missing or non-string reason throws before any reward is asked for; the error is
			// logged and null is returned.
			context.ShowRewardWithValue(args[0].getAsString());
		} catch (Exception e) {
			Log.e(VelsalorFRExtensionContext.LOG_TAG, "ffiShowRewardWithValue: " + e);
		}
		return null;
	}
}
