/*
 * Timer task that finishes the reward activity after the slide-out, then cancels its own timer so
 * the timer thread ends.
 */
package com.velsalor.android.sdk;

import java.util.Timer;
import java.util.TimerTask;

class DismissTask extends TimerTask {
	final VelsalorRewards owner;
	private final Timer timer;

	DismissTask(final VelsalorRewards rewards, final Timer timer) {
		owner = rewards;
		this.timer = timer;
	}

	@Override
	public void run() {
		owner.finish();
		timer.cancel();
	}
}
