/*
 * Backs ffiShowReward: asks the extension context to show a reward with no reason, then returns
 * null to ActionScript.
 */
package com.garnomex.velsalor;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ffiShowReward(): shows a reward without a reason.
 */
public class ShowRewardFunction implements FREFunction {
	private final VelsalorFRExtensionContext context;

	public ShowRewardFunction(VelsalorFRExtensionContext context) {
		this.context = context;
	}

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		context.ShowReward();
		return null;
	}
}
