/*
 * Runnable walkthroughs that start the SDK the way an app, Unity, Cordova and AIR each would,
 * against the local DealsServer. They print the screen shown, the events and the results instead
 * of asserting. Each one sets the user fields, calls runTasks so the deals download and its
 * storing run, then asks for a reward and acts on the screen.
 */
package com.garnomex.velsalor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.garnomex.mojoyunityplugin.VelsalorUnity;
import com.velsalor.android.sdk.VelsalorRewards;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaInterfaceImpl;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK started from each of its hosts, under Robolectric, against the deals server stand-in:
 * mvn -q test -Dtest=HostsExample#app (or #unity, #cordova, #air), with -Ddeals.data=FOLDER for
 * other data than stubs/sample.
 */
public class HostsExample extends SdkTest {

	/** An app's activity: it starts the SDK, and asks for a reward when a level is finished. */
	public static class GameActivity extends Activity implements VelsaLorListener {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Developer mode is on, so the SDK's debug messages are logged.
			Velsalor.Init(this, "example-app", true);
			Velsalor.registerCallback(this);
			// Set after Init but before runTasks, so they are in the deals request once it is
			// sent.
			Velsalor.setAge(31);
			Velsalor.setDOB("1995-04-02");
			Velsalor.setGender("female");
		}

		void levelFinished() {
			Velsalor.ShowReward("for finishing level 1");
		}

		public void rewardShownSuccess() { System.out.println("event: rewardShownSuccess"); }
		public void rewardShownError() { System.out.println("event: rewardShownError"); }
		public void rewardClosed() { System.out.println("event: rewardClosed"); }
		public void rewardRedeemed() { System.out.println("event: rewardRedeemed"); }
		public void rewardRedeemedOffline() { System.out.println("event: rewardRedeemedOffline"); }
	}

	/** Launches the reward screen the SDK asked for, and shows what it shows. */
	private View showScreen() {
		// Uses up the reward intent the SDK asked for, so call it once per ShowReward.
		VelsalorRewards screen = launchReward().get();
		View view = screen.getWindow().getDecorView();
		System.out.println("reward screen: deal " + screen.getIntent().getStringExtra("DEAL_TEXT") + ", banner \""
				+ find(view, "Here is").getText() + "\"");
		return view;
	}

	@Test
	public void app() throws InterruptedException {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Runs the deals download queued by Init, so a deal is stored before the level ends.
		runTasks();
		game.levelFinished();
		View screen = showScreen();
		// The e-mail field is found by its hint, the button by its text.
		find(screen, "enter your e-mail").setText("player@example.com");
		find(screen, "Redeem").performClick();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// The redemption is sent from its own thread, outside the paused executor, so the server's
		// record is awaited for up to five seconds.
		System.out.println("the server recorded: " + server.redemptions.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void unity() {
		// The third argument, 1, is the debug flag, as in HostWrappersTest.
		VelsalorUnity.Init(Robolectric.buildActivity(Activity.class).setup().get(), "example-game", 1);
		VelsalorUnity.SetAge(31);
		VelsalorUnity.SetDOB("1995-04-02");
		VelsalorUnity.SetGender("male");
		runTasks();
		VelsalorUnity.ShowReward("for finishing level 1");
		// Declines the reward instead of redeeming it.
		find(showScreen(), "I don't want").performClick();
	}

	@Test
	public void cordova() throws Exception {
		VelsaLorPhoneGapPlugin plugin = new VelsaLorPhoneGapPlugin();
		plugin.privateInitialize("Velsalor", new CordovaInterfaceImpl(Robolectric.buildActivity(AppCompatActivity.class).setup().get()), null, null);
		ArrayList<String> results = new ArrayList<String>();
		// Cordova passes debug as the string 'true'; the callback results are printed, not
		// checked.
		plugin.execute("Init", new JSONArray("[{app_ID: 'example-app', debug: 'true'}]"), cordovaCallback(results));
		plugin.execute("SetAge", new JSONArray("[{AGE: '31'}]"), cordovaCallback(results));
		plugin.execute("SetDOB", new JSONArray("[{DOB: '1995-04-02'}]"), cordovaCallback(results));
		plugin.execute("SetGender", new JSONArray("[{GENDER: 'female'}]"), cordovaCallback(results));
		runTasks();
		plugin.execute("ShowReward", new JSONArray("[{reward_reason: 'for finishing level 1'}]"), cordovaCallback(results));
		find(showScreen(), "I don't want").performClick();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void air() {
		FREContext context = new VelsalorFRExtension().createContext("");
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		Map<String, FREFunction> functions = context.getFunctions();
		functions.get("ffiInitVelsalor").call(context, new FREObject[] { FREObject.newObject("example-app"), FREObject.newObject(true) });
		FREObject birthday = FREObject.newObject("Date", null);
		birthday.setProperty("time", FREObject.newObject(797040000000.0));
		functions.get("ffiSetBirthday").call(context, new FREObject[] { birthday });
		functions.get("ffiSetGender").call(context, new FREObject[] { FREObject.newObject("female") });
		// ffiIsAndroid always answers true, whatever the state of init.
		System.out.println("ffiIsAndroid: " + functions.get("ffiIsAndroid").call(context, new FREObject[0]).getAsBool());
		runTasks();
		functions.get("ffiShowRewardWithValue").call(context, new FREObject[] { FREObject.newObject("for finishing level 1") });
		find(showScreen(), "I don't want").performClick();
	}
}
