package com.garnomex.velsalor;

/** 
 *Event Callback Listener for developer for different events.
 */
public interface VelsaLorListener {
	
	/** 
	 * rewardShownSuccess callback, fires when the reward is shown successfully without error
	 */
	public void rewardShownSuccess();

	/** 
	 * rewardShownError callback, fires when the reward failed to show.
	 * fires when there are no rewards available
	 */
	public void rewardShownError();
	
	
	/** 
	 * rewardClosed callback, fires when the reward is closed.
	 */
	public void rewardClosed();
	
	
	/** 
	 * rewardRedeemed callback, fires when the rewards is redeemed.
	 */
	public void rewardRedeemed();

	/** 
	 * rewardRedeemedOffline callback, fires when  rewards is redeemed while offline.
	 */
	public void rewardRedeemedOffline();

}
