/*
 * Drives the SDK through each host wrapper the way its host would call it. It checks that the
 * wrapper's inputs reach the deals request recorded by the local server, and that reward events
 * come back through the host's own channel: UnitySendMessage for Unity, callback results for
 * Cordova, and printed REWARD_SHOWN events for AIR.
 */
package com.garnomex.velsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.garnomex.mojoyunityplugin.VelsalorUnity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaInterfaceImpl;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The SDK called from Unity, Cordova and Adobe AIR through its wrappers. */
public class HostWrappersTest extends SdkTest {

	@Test
	public void unityCallsBeforeInitOnlyLogThenReachTheSdk() throws Exception {
		// Clears VelsalorUnity's private static instance by reflection, so the wrapper starts from
		// its state before Init whatever an earlier test did.
		Field instance = VelsalorUnity.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		VelsalorUnity.SetAge(30);
		VelsalorUnity.ShowReward("for level 1");
		// Before Init, each of the two calls logs one error under VelsalorUnityPlugin, and no
		// reward screen is asked for.
		assertEquals(2, ShadowLog.getLogsForTag("VelsalorUnityPlugin").stream().filter(log -> log.type == Log.ERROR).count());
		assertNull(rewardIntent());

		// A debug value of 1 turns developer mode on, as developerMode=true in the request shows.
		VelsalorUnity.Init(Robolectric.buildActivity(Activity.class).setup().get(), "game-1", 1);
		VelsalorUnity.SetAge(30);
		VelsalorUnity.SetDOB("1996-01-01");
		VelsalorUnity.SetGender("male");
		// The setters run before the queued download task, so their values are in the request it
		// sends.
		runTasks();
		assertEquals(Arrays.asList("game-1", "30", "1996-01-01", "male", "Unity", "true"), requested("appId", "age", "dob", "sex", "framework", "developerMode"));
		capturePrinted();
		VelsalorUnity.ShowReward("for level 1");
		launchReward();
		assertTrue(printed().contains("UnitySendMessage(VelsalorPrefab, rewardShownSuccess, \"\")"));
	}

	@Test
	public void cordovaActionsAnswerThroughTheirCallbackContext() throws Exception {
		VelsaLorPhoneGapPlugin plugin = new VelsaLorPhoneGapPlugin();
		plugin.privateInitialize("Velsalor", new CordovaInterfaceImpl(Robolectric.buildActivity(AppCompatActivity.class).setup().get()), null, null);
		List<String> results = new ArrayList<String>();
		// Arguments come as a JSON array holding one object keyed by the wrapper's names. A
		// non-numeric AGE and an unknown action make execute return false and answer with an
		// error.
		assertTrue(plugin.execute("Init", new JSONArray("[{app_ID: 'app-1', debug: 'false'}]"), cordovaCallback(results)));
		assertTrue(plugin.execute("SetGender", new JSONArray("[{GENDER: 'female'}]"), cordovaCallback(results)));
		assertFalse(plugin.execute("SetAge", new JSONArray("[{AGE: 'thirty'}]"), cordovaCallback(results)));
		assertFalse(plugin.execute("Reset", new JSONArray(), cordovaCallback(results)));
		runTasks();
		assertEquals(Arrays.asList("app-1", "female", "PhoneGap"), requested("appId", "sex", "framework"));
		assertTrue(plugin.execute("ShowReward", new JSONArray("[{reward_reason: 'x'}]"), cordovaCallback(results)));
		assertEquals("Here is a reward for doing great!", find(launchReward().get().getWindow().getDecorView(), "Here is").getText().toString());
		// The first three results come from Init and SetGender. ShowReward answers NO_RESULT at
		// once, and OK with rewardShownSuccess only after its screen is launched.
		assertEquals(Arrays.asList("NO_RESULT: No result", "OK: OK", "OK: OK", "ERROR: For input string: \"thirty\"",
				"ERROR: Invalid action", "NO_RESULT: No result", "OK: rewardShownSuccess"), results);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void airFunctionsReachTheSdkAndEventsComeBack() {
		VelsalorFRExtensionContext air = (VelsalorFRExtensionContext) new VelsalorFRExtension().createContext("");
		air.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		Map<String, FREFunction> functions = air.getFunctions();
		functions.get("ffiInitVelsalor").call(air, new FREObject[] { FREObject.newObject("app-1"), FREObject.newObject(false) });
		// An ActionScript Date is built with its time set to 0.0, and it reaches the request as
		// new Date(0).toString().
		FREObject birthday = FREObject.newObject("Date", null);
		birthday.setProperty("time", FREObject.newObject(0.0));
		functions.get("ffiSetBirthday").call(air, new FREObject[] { birthday });
		functions.get("ffiSetGender").call(air, new FREObject[] { FREObject.newObject("female") });
		runTasks();
		assertEquals(Arrays.asList(new Date(0).toString(), "female", "ANE"), requested("dob", "sex", "framework"));
		assertTrue(functions.get("ffiIsAndroid").call(air, new FREObject[0]).getAsBool());
		capturePrinted();
		functions.get("ffiShowRewardWithValue").call(air, new FREObject[] { FREObject.newObject("for level 1") });
		// The first screen is finished before the second reward is asked for; both showings print
		// REWARD_SHOWN.
		launchReward().get().finish();
		functions.get("ffiShowReward").call(air, new FREObject[0]);
		launchReward();
		assertTrue(printed().matches("(?s).*REWARD_SHOWN.*REWARD_SHOWN.*"));
	}
}
