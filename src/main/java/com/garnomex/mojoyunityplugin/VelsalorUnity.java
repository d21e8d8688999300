/*
 * Bridges a Unity game to the Velsalor SDK. Static entry points called from the game pass
 * start-up, reward display and user details to Velsalor on the activity's UI thread. The one
 * shared instance is registered as the listener and sends each reward event back into Unity as a
 * message. Init must run first, because it stores the activity that every other entry point needs;
 * until then those entry points only log an error and do nothing.
 */
package com.garnomex.mojoyunityplugin;

import android.app.Activity;
import android.util.Log;

import com.garnomex.velsalor.VelsaLorListener;
import com.garnomex.velsalor.Velsalor;
import com.unity3d.player.UnityPlayer;

public class VelsalorUnity implements VelsaLorListener {
	private static final String TAG = "VelsalorUnityPlugin";
	public static final String VERSION = "1.0";

	/**
	 * Created on first use. It holds the activity for the static methods and is the object
	 * registered as Velsalor's callback.
	 */
	private static VelsalorUnity instance;
	private Activity activity;
	public static VelsalorUnity instance() {
		Log.d(TAG, "instance");
		if(null == instance) {
			Log.d(TAG, "instance if");
			instance = new VelsalorUnity();
		}
		return instance;
	}

	/**
	 * debug is an int flag: only the value 1 turns debug mode on in Velsalor.Init, and any other
	 * number turns it off. The listener is registered and the framework name is set in the same
	 * UI-thread task, after Init has run.
	 */
	public static void Init(final Activity activity, final String gamecode,
			final int debug) {
		Log.d(TAG, "called Init in Java code  debug =" +debug);
		final VelsalorUnity plugin = instance();
		plugin.activity = activity;
		// Posting to the UI thread means the SDK calls run there, whatever thread Unity called
		// from.
		plugin.activity.runOnUiThread(new Runnable() {

			public void run() {
				if (debug == 1)
					Velsalor.Init(activity, gamecode, true);
				else
					Velsalor.Init(activity, gamecode, false);
				Velsalor.registerCallback(plugin);
				Velsalor.setframeWorkName("Unity");
			}
		});
	}

	/**
	 * A message longer than two characters is passed to ShowReward as it is; a shorter one, for
	 * example "" or "{}", falls back to the no-argument form.
	 */
	public static void ShowReward(final String msg) {
		Log.d(TAG, "called ShowReward in Java code");
		final VelsalorUnity plugin = instance();
		if(null == plugin.activity) {
			Log.e(TAG, "Activity is null. Call Init before ShowReward.");
		}else {
		plugin.activity.runOnUiThread(new Runnable() {
			public void run() {
			Log.d(TAG, "Call ShowReward jar");
				if(msg.length() > 2)
					Velsalor.ShowReward(msg);
				else
					Velsalor.ShowReward();
			}
		});
		}
	}

	/**
	 * SetAge, SetDOB and SetGender share one pattern: the value is captured and handed to Velsalor
	 * on the UI thread, or dropped with an error log if Init has not stored an activity yet.
	 */
	public static void SetAge(final int age) {
		Log.d(TAG, "called SetAge in Java code");
		final VelsalorUnity plugin = instance();
		if(null== plugin.activity) {
			Log.e(TAG, "Activity is null. Call Init before SetAge.");
		}else {
			plugin.activity.runOnUiThread(new Runnable() {
				public void run() {
					Log.d(TAG, "Call SetAge jar");
					Velsalor.setAge(age);
				}
			});
		}
	}

	public static void SetDOB(final String dob) {
		Log.d(TAG, "called SetDOB in Java code");
		final VelsalorUnity plugin = instance();
		if(null== plugin.activity) {
			Log.e(TAG, "Activity is null. Call Init before SetDOB.");

		}else {
			plugin.activity.runOnUiThread(new Runnable() {
				public void run() {
					Log.d(TAG, "Call SetDOB jar");
					Velsalor.setDOB(dob);
				}
			});
		}
	}

	public static void SetGender(final String sex) {
		Log.d(TAG, "called SetGender in Java code");
		final VelsalorUnity plugin = instance();
		if(null == plugin.activity) {
			Log.e(TAG, "Activity is null. Call Init before SetGender.");
		}else {
			plugin.activity.runOnUiThread(new Runnable() {
				public void run() {
					Log.d(TAG, "Call SetGender jar");
					Velsalor.setGender(sex);
				}
			});
		}
	}

	/**
	 * Each callback sends a message with an empty payload to the Unity object VelsalorPrefab,
	 * naming the method of the same name on it.
	 */
	@Override
	public void rewardShownSuccess() {
		Log.d("Unity Callback", " rewardShownSuccess");
		UnityPlayer.UnitySendMessage("VelsalorPrefab", "rewardShownSuccess", "");
	}

	@Override
	public void rewardClosed() {
		Log.d("Unity Callback", " rewardClosed");
		UnityPlayer.UnitySendMessage("VelsalorPrefab", "rewardClosed", "");
	}

	@Override
	public void rewardRedeemed() {
		UnityPlayer.UnitySendMessage("VelsalorPrefab", "rewardRedeemed", "");
		Log.d("Unity Callback", " rewardRedeemed");
	}

	@Override
	public void rewardShownError() {
		UnityPlayer.UnitySendMessage("VelsalorPrefab", "rewardShownError", "");
		Log.d("Unity Callback", " rewardShownError");
	}

	@Override
	public void rewardRedeemedOffline() {
		UnityPlayer.UnitySendMessage("VelsalorPrefab", "rewardRedeemedOffline", "");
		Log.d("Unity Callback", " rewardRedeemedOffline");
	}
}
