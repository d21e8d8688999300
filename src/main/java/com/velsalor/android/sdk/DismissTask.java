package com.velsalor.android.sdk;

import java.util.TimerTask;

class DismissTask extends TimerTask {
	final VelsalorRewards owner;

	DismissTask(final VelsalorRewards rewards) {
		owner = rewards;
	}

	@Override
	public void run() {
		owner.self.finish();
	}
}
