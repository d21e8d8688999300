// Stand-in for the Adobe AIR runtime's FREContext. The runtime hands the context its activity
// (setActivity here) and takes the status events that go back to ActionScript; this one prints
// them.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	private Activity activity;

	public abstract Map getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		System.out.println("StatusEvent code=" + code + " level=\"" + level + "\"");
	}
}
