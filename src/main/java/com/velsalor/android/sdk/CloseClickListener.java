/*
 * Handles the decline link. It dismisses the reward screen, reports rewardClosed, and sets
 * rewardAvailable so that onDestroy does not report the close again.
 */
package com.velsalor.android.sdk;

import android.view.View;

import com.garnomex.velsalor.Velsalor;
import com.garnomex.velsalor.VelsalorManager;

class CloseClickListener implements View.OnClickListener {
	final VelsalorRewards owner;

	CloseClickListener(final VelsalorRewards rewards) {
		owner = rewards;
	}

	@Override
	public void onClick(final View v) {
		owner.dismiss();
		if (Velsalor.listener != null) {
			Velsalor.listener.rewardClosed();
		}
		VelsalorManager.rewardAvailable = true;
	}

}
