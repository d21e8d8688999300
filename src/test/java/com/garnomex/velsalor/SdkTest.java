/*
 * Base for the SDK's Robolectric tests. Before each test it starts a local DealsServer, points the
 * SDK's addresses at it through system properties, pauses AsyncTask execution and resets the SDK's
 * static state. Tests then drive the SDK and call runTasks so queued downloads and their
 * main-thread results run. After that they read back what the server was sent, which reward screen
 * was asked for, and what events or output came out. Because execution is paused, the order of
 * setters and runTasks matters.
 */
package com.garnomex.velsalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsalor.android.sdk.VelsalorRewards;

import dealsserver.DealsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the SDK as an app does, against the deals server stand-in on 127.0.0.1 with the data in
 * stubs/sample (or the folder given as -Ddeals.data).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
	protected DealsServer server;
	protected Application app;
	/**
	 * Events recorded by recorder, in the order they arrive.
	 */
	protected final List<String> events = new ArrayList<String>();
	private PausedExecutorService executor;
	private PrintStream out;
	private ByteArrayOutputStream printed;
	/**
	 * The active network at the start of the test, kept so that setOnline(true) can restore it.
	 */
	private NetworkInfo network;

	/** A listener that keeps, and prints, each event. */
	protected final VelsaLorListener recorder = new VelsaLorListener() {
		public void rewardShownSuccess() { event("rewardShownSuccess"); }
		public void rewardShownError() { event("rewardShownError"); }
		public void rewardClosed() { event("rewardClosed"); }
		public void rewardRedeemed() { event("rewardRedeemed"); }
		public void rewardRedeemedOffline() { event("rewardRedeemedOffline"); }
	};

	private void event(String name) {
		System.out.println("event: " + name);
		events.add(name);
	}

	@Before
	public void startServer() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID, which redeemReward sends as deviceId, makes the device id the same
		// in every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		server = new DealsServer(0, new File(System.getProperty("deals.data", "stubs/sample")));
		// The SDK reads these properties in place of its built-in addresses, as redeemReward does
		// with velsalor.redeemUrl.
		System.setProperty("velsalor.dealsUrl", server.address("/getdeals"));
		System.setProperty("velsalor.redeemUrl", server.address("/redeem"));
		System.setProperty("velsalor.geoIpUrl", server.address("/geoip"));
		executor = new PausedExecutorService();
		// AsyncTasks now wait in executor until runTasks runs them, so each test chooses when
		// downloads happen.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		network = connectivity().getActiveNetworkInfo();
		// The SDK's statics outlive a test: start each from a new process's state.
		NewDeals.connectionDone = false;
		NewDeals.countryCode = NewDeals.latitude = NewDeals.longitude = null;
		VelsalorManager.developerMode = false;
		VelsalorManager.rewardAvailable = true;
		VelsalorManager.age = 0;
		VelsalorManager.dateOfBirth = VelsalorManager.sex = VelsalorManager.frameworkName = null;
		Velsalor.listener = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the SDK's background tasks and what they hand back to the main thread, until none is left. */
	protected void runTasks() {
		// Idling the main looper first runs work already posted there. runAll then runs the queued
		// tasks, whose onPostExecute posts more main-thread work, so the loop repeats until a pass
		// runs no task.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** The values of the named fields in the last deals request the server had. */
	protected List<String> requested(String... names) {
		List<String> values = new ArrayList<String>();
		for (String name : names) {
			// Reads the server's record of the most recent deals request, so runTasks must have
			// sent it first.
			values.add(server.lastDealsRequest.get(name));
		}
		return values;
	}

	protected void setOnline(boolean online) {
		// With no active network, LocationService.isInternetConnected returns false.
		shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
	}

	/** The intent of the reward screen the SDK asked for. */
	protected Intent rewardIntent() {
		// getNextStartedActivity removes the intent it returns, so each requested screen can be
		// read only once; null means none was asked for.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Launches the reward screen the SDK asked for, as Android would. */
	protected ActivityController<VelsalorRewards> launchReward() {
		return Robolectric.buildActivity(VelsalorRewards.class, rewardIntent()).setup();
	}

	/** The view under root whose text or hint starts with text. */
	protected static TextView find(View root, String text) {
		// Searches depth-first in child order, and the first TextView whose text or hint starts
		// with text wins. A missing hint is compared as the string "null", and null is returned
		// when nothing matches.
		if (root instanceof TextView && (((TextView) root).getText().toString().startsWith(text)
				|| String.valueOf(((TextView) root).getHint()).startsWith(text))) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A Cordova CallbackContext that keeps, and prints, the status and message of each result. */
	protected static CallbackContext cordovaCallback(final List<String> results) {
		return new CallbackContext("Velsalor", null) {
			@Override
			public void sendPluginResult(PluginResult result) {
				// getStatus gives the ordinal, which is mapped back to the Status name, so a
				// result reads like "OK: OK".
				String message = PluginResult.Status.values()[result.getStatus()] + ": " + result.getStrMessage();
				System.out.println("cordova result: " + message);
				results.add(message);
			}
		};
	}

	/** Starts keeping what is printed, as a host's stand-in prints what it is sent. */
	protected void capturePrinted() {
		// Keeps the real System.out so that printed can restore it; printed must be called after
		// this.
		out = System.out;
		printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
	}

	protected String printed() {
		// Restores System.out, then returns everything printed since capturePrinted.
		System.setOut(out);
		return printed.toString();
	}
}
