/*
 * Handles the Redeem button. It checks the typed e-mail and then either queues the reward for
 * later when offline or redeems it at once, closing the screen and reporting the outcome to the
 * listener.
 */
package com.velsalor.android.sdk;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.garnomex.velsalor.LocationService;
import com.garnomex.velsalor.Velsalor;
import com.garnomex.velsalor.VelsalorManager;

class RedeemClickListener implements View.OnClickListener {
	private final AlphaAnimation animation;
	final VelsalorRewards owner;
	private final Toast toast;

	RedeemClickListener(final VelsalorRewards rewards,
			final AlphaAnimation animation, final Toast toast) {
		owner = rewards;
		this.animation = animation;
		this.toast = toast;
	}

	@Override
	public void onClick(final View v) {
		v.startAnimation(animation);
		final String emailText = owner.emailInput.getText().toString();
		// Offline with a valid address: the reward is stored as pending with the intent's DEAL_ID,
		// and rewardRedeemedOffline is reported. Online with a valid address: redeemReward is
		// called with "1", and rewardRedeemed is reported. Empty or malformed input falls through
		// to the reused "Invalid e-mail" toast.
		if (!TextUtils.isEmpty(emailText)) {
			if (!LocationService.isInternetConnected(owner
					.getApplicationContext())
					&& Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
				VelsalorManager.addPendingReward(emailText, owner.getIntent()
						.getStringExtra("DEAL_ID"));
				owner.dismiss();
				if (Velsalor.listener != null) {
					Velsalor.listener.rewardRedeemedOffline();
				}
				VelsalorManager.rewardAvailable = true;
				return;
			} else {
				if (Patterns.EMAIL_ADDRESS.matcher(emailText)
						.matches()) {
					VelsalorManager.redeemReward(emailText, owner.getIntent()
							.getStringExtra("DEAL_ID"), "1");
					owner.dismiss();
					if (Velsalor.listener != null) {
						Velsalor.listener.rewardRedeemed();
					}
					VelsalorManager.rewardAvailable = true;
					owner.showToast("Reward has been sent to your email.");
					return;
				}
			}
		}
		toast.setText("Invalid e-mail");
		toast.show();
	}

}
