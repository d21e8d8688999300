/*
 * Native-extension context that exposes Velsalor to the host runtime. getFunctions maps each
 * exported name to a function object built with this context. initVelsalor initializes Velsalor
 * with the activity's Application, sets the framework name to "ANE" and registers this context as
 * the listener. Each reward event is then dispatched as an asynchronous status event with its own
 * code and an empty level.
 */
package com.garnomex.velsalor;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VelsalorFRExtensionContext extends FREContext implements VelsaLorListener
{
	public static final String LOG_TAG = "[VelsalorFRExtension]";
	
	@Override
	public void dispose() 
	{		
	}
	
	@Override
	public Map getFunctions() 
	{
		// A new map is built on every call.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("ffiInitVelsalor", new InitFunction(this));
		functionMap.put("ffiShowReward", new ShowRewardFunction(this));
		functionMap.put("ffiShowRewardWithValue", new ShowRewardWithValueFunction(this));
		functionMap.put("ffiSetBirthday", new SetBirthdayFunction(this));
		functionMap.put("ffiSetGender", new SetGenderFunction(this));
		functionMap.put("ffiIsAndroid", new CreateTrueObjectFunction(this));
		
		return functionMap;
	}

	public void initVelsalor(String app_id, boolean debugFlag) 
	{
		// If Init throws, the exception is ignored and registerCallback never runs, so no events
		// reach this context.
		try
		{
			Velsalor.Init(this.getActivity().getApplication(),app_id,debugFlag);
			Velsalor.setframeWorkName("ANE");
			Velsalor.registerCallback(this);
		}catch(Exception exception)
		{}
	}
	
	public void ShowReward() 
	{
		Velsalor.ShowReward();
	}

	public void ShowRewardWithValue(String rewardReason) 
	{
		Velsalor.ShowReward(rewardReason);
	}
	
	public void setBirthday(Date birthday) 
	{
		// The date is passed as Date.toString text, in the default time zone.
		Velsalor.setDOB(birthday.toString());
	}
	
	public void setGender(String gender) 
	{
		Velsalor.setGender(gender);
	}
	
	@Override
	public void rewardShownSuccess() 
	{
		Log.d(LOG_TAG,"REWARD_SHOWN");
		this.dispatchStatusEventAsync("REWARD_SHOWN","");
	}

	@Override
	public void rewardShownError() 
	{
		Log.d(LOG_TAG,"REWARD_ERROR");
		this.dispatchStatusEventAsync("REWARD_ERROR","");
	}

	@Override
	public void rewardClosed()
	{
		Log.d(LOG_TAG,"REWARD_CLOSED");
		this.dispatchStatusEventAsync("REWARD_CLOSED","");
	}

	@Override
	public void rewardRedeemed() 
	{
		Log.d(LOG_TAG,"REWARD_REDEEMED");
		this.dispatchStatusEventAsync("REWARD_REDEEMED","");
	}

	@Override
	public void rewardRedeemedOffline() 
	{
		Log.d(LOG_TAG,"REWARD_REDEEMED_OFFLINE");
		this.dispatchStatusEventAsync("REWARD_REDEEMED_OFFLINE","");
	}
}
