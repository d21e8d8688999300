package com.garnomex.velsalor;

import android.content.Context;

/**
 * This class acts as intermediate between the developer's 
 * implementation and the VelsalorManager's implementation.
 */
public class Velsalor {
	/**
	 * A single global listener shared by every caller. DatabaseHandler checks it for null before
	 * firing rewardShownError.
	 */
	public static VelsaLorListener listener = null;


	/**
	 * Initializes the application with a specified appID.
	 * 
	 * @param context The application or activity context
	 * @param appID The appID of the application.
	 */
	public static void Init(Context context, String appID) {
		VelsalorManager.init(context, appID);
	}

	/**
	 * Initializes the application with a specified appID and debug flag.
	 * 
	 * @param context The application or activity context
	 * @param appID The appID of the application.
	 * @param debug The debug flag used for debugging purposes.
	 */

	public static void Init(Context context, String appID, boolean debug) {
		VelsalorManager.initWithDevFlag(context, appID,debug);
	}

	/**
	 * Show rewards without any rewardReason.
	 */
	public static void ShowReward() {
		// Passes an empty reason, so both overloads go through the same manager call.
		VelsalorManager.showReward("");
	}

	/**
	 * Show rewards with rewardReason.
	 *  
	 * @param rewardReason the reason for rewards, which the developers wants to give to the users
	 */ 

	public static void ShowReward(String rewardReason) {
		VelsalorManager.showReward(rewardReason);
	}

	/**
	 * registers the listener in the Velsalor class. Implements callback interfaces
	 * in the main activity which calls this method and sets it as listener.  
	 *  
	 * @param listener The listener for the callback functions declared in the interface VelsaLorListener.
	 * The interface has callback function like "rewardShownSuccess", "rewardShownError" etc.
	 */
	public static void registerCallback(VelsaLorListener listener) {
		// Replaces any previously registered listener. Only one receives callbacks at a time.
		Velsalor.listener = listener;
	}

	/**
	 *sets the age of the user.
	 * @param user_age
	 */
	public static void setAge(int user_age) {
		VelsalorManager.setAge(user_age);
	}

	/**
	 *sets date of birth of the user.
	 * @param user_dob
	 */
	public static void setDOB(String user_dob) {
		VelsalorManager.setDateOfBirth(user_dob);
	}

	/**
	 *sets gender of the user.
	 * @param gender
	 */
	public static void setGender(String gender) {
		VelsalorManager.setSex(gender);
	}

	
	/**
	 *sets name of the framework used by the developer using velsalor APIs.
	 * @param frameworkname The name of the framework. 
	 */
	public static void setframeWorkName(String frameworkname){
		// The wrappers set this to "Unity", "PhoneGap" or "ANE".
		VelsalorManager.setFrameworkName(frameworkname);
	}

}
