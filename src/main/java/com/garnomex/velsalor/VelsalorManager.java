/*
 * Holds the SDK's session state in statics and carries out the calls the host wrappers forward.
 * init must run first: context and prefs stay null until it stores the application context and
 * opens the velsalor preferences, and showReward, the preference helpers, addPendingReward and
 * redeemReward all use them. DownloadDealsTask reads the user fields set here when it builds the
 * deals request. request is the one place that turns names and values into an HTTP GET.
 */
package com.garnomex.velsalor;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Keeps the SDK's state for the session and does the work behind the Velsalor calls.
 */
public class VelsalorManager {
	/**
	 * Null until init; DownloadDealsTask reads LastDate from it.
	 */
	public static SharedPreferences prefs;
	public static boolean developerMode = false;
	/** Set by init, so that the session's first fetch looks the location up. */
	public static boolean refreshLocation = false;
	public static boolean rewardAvailable = true;

	static Context context;
	static String appId;
	static int age;
	static String dateOfBirth;
	static String sex;
	static String frameworkName;

	/**
	 * developerMode is set before init so that init's own debug message is already logged.
	 */
	public static void initWithDevFlag(Context appContext, String appID, boolean debug) {
		developerMode = debug;
		init(appContext, appID);
	}

	public static void init(Context appContext, String appID) {
		// Keeps the application context rather than the one passed in, which may be an Activity.
		context = appContext.getApplicationContext();
		appId = appID;
		// Opened before the database work below, since the deals download reads LastDate from
		// prefs.
		prefs = context.getSharedPreferences("velsalor", Context.MODE_PRIVATE);
		refreshLocation = true;
		DebugLog.log("VelsalorManager", "init appId = " + appID);
		DatabaseHandler dbHandler = new DatabaseHandler(context);
		// Pending offline redemptions are sent only when a network is active; deals are fetched
		// either way.
		if (LocationService.isInternetConnected(context)) {
			dbHandler.awardPendingRewards();
		}
		dbHandler.fetchNewDeals();
	}

	public static void showReward(String rewardReason) {
		new DatabaseHandler(context).displayReward(
				"SELECT id, internalCode, dealText, dealEndDate, dealType, dealCategory, vendorName, vendorId, dealImage FROM Deals WHERE Used=0",
				rewardReason);
	}

	public static void setAge(int userAge) {
		age = userAge;
	}

	public static void setDateOfBirth(String userDob) {
		dateOfBirth = userDob;
	}

	public static void setSex(String gender) {
		sex = gender;
	}

	public static void setFrameworkName(String name) {
		frameworkName = name;
	}

	/**
	 * With isInt, value must parse as an int; otherwise parseInt throws NumberFormatException and
	 * nothing is saved.
	 */
	public static void savePreference(String key, String value, boolean isInt) {
		if (isInt) {
			prefs.edit().putInt(key, Integer.parseInt(value)).apply();
		} else {
			prefs.edit().putString(key, value).apply();
		}
	}

	public static int getIntPreference(String key) {
		return prefs.getInt(key, 0);
	}

	/** Keeps a redemption made offline; the next online init sends it. */
	public static void addPendingReward(String email, String dealId) {
		SQLiteDatabase database = new DatabaseHandler(context).getWritableDatabase();
		database.execSQL("INSERT INTO PendingRewards (deal_id, email) VALUES (?, ?)", new Object[] { dealId, email });
		database.close();
	}

	/**
	 * Tells the deals server of a redemption, off the main thread. flag is "1" for one made online
	 * now, "0" for one sent later from PendingRewards.
	 */
	public static void redeemReward(final String email, final String dealId, final String flag) {
		final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		new Thread(new Runnable() {
			public void run() {
				try {
					// The velsalor.redeemUrl system property replaces the built-in address. The
					// response is only closed, never read.
					request(System.getProperty("velsalor.redeemUrl", "https://sandbox.deals.example/api/redeem"),
							"appId", appId, "deviceId", deviceId, "email", email, "dealId", dealId, "flag", flag).close();
				} catch (IOException e) {
					DebugLog.log("VelsalorManager", "redeemReward failed: " + e);
				}
			}
		}).start();
	}

	/** Sends a GET request to address with the given names and values, leaving out null values. */
	static InputStream request(String address, String... namesAndValues) throws IOException {
		StringBuilder url = new StringBuilder(address);
		// Arguments come in name, value pairs, so their count must be even. With address A and the
		// pairs a=1, b=null, c="x y", the URL becomes A?a=1&c=x+y. The first pair that is kept
		// gets '?', or '&' if A already has one, and values are URL-encoded.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null) {
				url.append(url.indexOf("?") < 0 ? '?' : '&').append(namesAndValues[i]).append('=')
						.append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
			}
		}
		DebugLog.log("VelsalorManager", "request " + url);
		return new URL(url.toString()).openStream();
	}
}
