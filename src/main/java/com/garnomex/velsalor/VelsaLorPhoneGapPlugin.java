/*
 * Cordova plugin that maps JavaScript actions onto Velsalor calls and sends Velsalor's reward
 * events back. execute dispatches on the action name and reads arguments from the first object in
 * data. Init and ShowReward store their callback context, held open with a NO_RESULT. Later
 * listener events are sent on that context as OK results, or as ERROR for rewardShownError. The
 * setter actions answer success at once, and any exception is returned through
 * callbackContext.error together with false.
 */
package com.garnomex.velsalor;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class provides Java functions for actions to be implemented in Java from javascript.
 */
public class VelsaLorPhoneGapPlugin extends CordovaPlugin implements VelsaLorListener {
	
	public static final String ACTION_INIT = "Init";
	public static final String ACTION_SHOW_REWARD = "ShowReward";
	public static final String ACTION_SET_AGE = "SetAge";
	public static final String ACTION_SET_GENDER = "SetGender";
	public static final String ACTION_SET_DOB = "SetDOB";
	private String logTag = "PhoneGapVelsaLor";
	/**
	 * Holds the last context from Init or ShowReward; events are dropped while it is null.
	 */
	private CallbackContext callbackContext = null;
	PluginResult pluginResult;
	
	private void eventCallbackError(String errorCase){
		Log.e("[VelsaLorPhoneGapPlugin]", errorCase);
		if(callbackContext!=null){
			PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, errorCase);
			// Keeping the callback lets the same JavaScript callback receive later events.
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
		}
	}

	private void eventCallbackSuccess(String successCase){
		Log.w("[VelsaLorPhoneGapPlugin]", successCase);
		if(callbackContext!=null){
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, successCase);
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
		}		
	}
	
	
	private void setCallbackContext(CallbackContext callbackContext){
		// NO_RESULT with keepCallback holds the JavaScript call open without answering it; the new
		// context replaces any earlier one.
		PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
   	 	pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
        this.callbackContext=callbackContext; 
	}
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext){
		JSONObject jsonObj;
		boolean returnValue = false;
		try {
			Log.d(logTag, "Reached Execute Function in Java action = "+ action);

			if (ACTION_INIT.equals(action)) {
				setCallbackContext(callbackContext);
				jsonObj = data.getJSONObject(0);
				Log.d(logTag, "VelsaLorPhoneGapPlugin Init app_id = "+ jsonObj.getString("app_ID"));	
				// Any value other than "true", in any letter case, initializes without debug.
				if(jsonObj.getString("debug").equalsIgnoreCase("true")) {
					Velsalor.Init(cordova.getActivity(),jsonObj.getString("app_ID"),true);
				}
				else{
					Velsalor.Init(cordova.getActivity(),jsonObj.getString("app_ID"));
				}
				// Registering after Init routes Velsalor reward events to this plugin and replaces
				// any earlier listener.
				Velsalor.registerCallback(this);
				Velsalor.setframeWorkName("PhoneGap");
				callbackContext.success();
				returnValue = true;
			} else if (ACTION_SHOW_REWARD.equals(action)) {
				setCallbackContext(callbackContext);
				jsonObj = data.getJSONObject(0);
				Log.d(logTag,
						"VelsaLorPhoneGapPlugin ShowReward reward_reason = "
								+ jsonObj.getString("reward_reason"));
				// A reason shorter than two characters, such as "" or "x", is sent as no reason.
				if (jsonObj.getString("reward_reason").length() < 2) {
					Velsalor.ShowReward();
				} else {
					Velsalor.ShowReward(jsonObj.getString("reward_reason"));
				}
				// No success is sent here; the outcome arrives later through the listener events.
				returnValue = true;
			} else if (ACTION_SET_AGE.equals(action)) {
				jsonObj = data.getJSONObject(0);
				Log.d(logTag,
						"VelsaLorPhoneGapPlugin SET_AGE");
				// AGE arrives as a string; a non-numeric value throws NumberFormatException, which
				// the catch below reports.
				Velsalor.setAge(Integer.parseInt(jsonObj.getString("AGE")));
				callbackContext.success();
				returnValue = true;
			} else if (ACTION_SET_DOB.equals(action)) {
				jsonObj = data.getJSONObject(0);
				Log.d(logTag,
						"VelsaLorPhoneGapPlugin SET_DOB");
				Velsalor.setDOB(jsonObj.getString("DOB"));
				callbackContext.success();
				returnValue = true;
			} else if (ACTION_SET_GENDER.equals(action)) {
				jsonObj = data.getJSONObject(0);
				Log.d(logTag,
						"VelsaLorPhoneGapPlugin SET_GENDER");
				Velsalor.setGender(jsonObj.getString("GENDER"));
				callbackContext.success();
				returnValue = true;
			} else {
				callbackContext.error("Invalid action");
				returnValue = false;
			}
		} catch (Exception e) {
			// Any exception, including a missing key in data, becomes an error result and a false
			// return.
			System.err.println("Exception: " + e.getMessage());
			callbackContext.error(e.getMessage());
			return false;
		}return returnValue;
	}

	public void rewardClosed() {
		Log.d("Callback","rewardClosed");
		eventCallbackSuccess("rewardClosed");}

	public void rewardRedeemed() {
		Log.d("Callback","rewardRedeemed");
		eventCallbackSuccess("rewardRedeemed");}

	public void rewardRedeemedOffline() {
		Log.d("Callback","rewardRedeemedOffline");
		eventCallbackSuccess("rewardRedeemedOffline");}

	public void rewardShownError() {
		Log.d("Callback","rewardShownError");
		eventCallbackError("rewardShownError");}

	public void rewardShownSuccess() {
		Log.d("Callback","rewardShownSuccess");
		eventCallbackSuccess("rewardShownSuccess");}

}
