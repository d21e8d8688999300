/*
 * Drives the SDK through the static Velsalor calls an app makes and checks the results in four
 * places: the fields of the deals request, the Deals and PendingRewards tables, the events that
 * reach the registered callback, and the toasts and state of the VelsalorRewards screen. Most
 * tests call Init and then runTasks, so the fetch has finished before anything is checked or a
 * reward is asked for. Redemptions are seen through the server's blocking redemptions queue, so
 * tests wait on it with a timeout.
 */
package com.garnomex.velsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velsalor.android.sdk.VelsalorRewards;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The SDK's calls as an app makes them, against the deals server stand-in. */
public class VelsalorTest extends SdkTest {

	/**
	 * Registers recorder before runTasks, so it is in place before any event fires. The deals are
	 * fetched before ShowReward, which needs an unused deal to show.
	 */
	private VelsalorRewards initAndShow(String reason) {
		Velsalor.Init(app, "app-1");
		Velsalor.registerCallback(recorder);
		runTasks();
		Velsalor.ShowReward(reason);
		return launchReward().get();
	}

	/** Types the e-mail, presses Redeem and answers what the server was told within timeout ms. */
	private Map<String, String> redeemWith(VelsalorRewards screen, String email, int timeout) throws InterruptedException {
		find(screen.getWindow().getDecorView(), "enter your e-mail").setText(email);
		find(screen.getWindow().getDecorView(), "Redeem").performClick();
		// poll returns null if nothing arrives within timeout, and the tests use that to check
		// that no redemption was sent. A timeout of 0 only checks what is already queued.
		return server.redemptions.poll(timeout, TimeUnit.MILLISECONDS);
	}

	@Test
	public void initFetchesAndStoresTheDeals() {
		Velsalor.Init(app, "app-1");
		runTasks();
		assertEquals(Arrays.asList("app-1", "device-1", "Portland", "45.5152", "false"),
				requested("appId", "deviceId", "cityName", "latitude", "developerMode"));
		// All three fetched deals are stored as unused, so the query gives 101, 102 and 103.
		assertEquals("101,102,103", new DatabaseHandler(app).queryColumn("SELECT id FROM Deals WHERE Used=0", "id"));
		assertTrue(new File(app.getFilesDir(), "hh_images/coffee.png").isFile());
		assertEquals(LocalDate.now().toString(), VelsalorManager.prefs.getString("LastDate", null));
		assertEquals(3, VelsalorManager.getIntPreference("dealsCount"));
	}

	@Test
	public void showRewardOpensTheScreenForAnUnusedDeal() {
		VelsalorRewards screen = initAndShow("for level 1");
		Intent shown = screen.getIntent();
		assertEquals("downloaded", shown.getStringExtra("IMAGE_URI"));
		// The deal shown is the only one now marked Used=1, so this query gives exactly its id.
		assertEquals(shown.getStringExtra("DEAL_ID"),
				new DatabaseHandler(app).queryColumn("SELECT id FROM Deals WHERE Used=1", "id"));
		assertEquals("Here is a reward for level 1", find(screen.getWindow().getDecorView(), "Here is").getText().toString());
		assertEquals(Collections.singletonList("rewardShownSuccess"), events);
		// With one of the three deals used, two stay unused, which is below the four the message
		// names, so a new fetch has started.
		assertTrue("fewer than 4 deals start a new fetch", NewDeals.connectionDone);
	}

	@Test
	public void redeemOnlineTellsTheServerAndCloses() throws InterruptedException {
		VelsalorRewards screen = initAndShow("");
		Map<String, String> redemption = redeemWith(screen, "ann@example.com", 2000);
		assertEquals("ann@example.com", redemption.get("email"));
		assertEquals(screen.getIntent().getStringExtra("DEAL_ID"), redemption.get("dealId"));
		// flag is 1 for a redemption sent straight from the screen, and 0 for one sent later from
		// PendingRewards.
		assertEquals("1", redemption.get("flag"));
		assertEquals(Arrays.asList("rewardShownSuccess", "rewardRedeemed"), events);
		assertEquals("Reward has been sent to your email.", ShadowToast.getTextOfLatestToast());
		// The screen may finish some time after the redemption arrives, so this waits up to 100 ×
		// 20 ms = 2 s before the check.
		for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
			Thread.sleep(20);
		}
		assertTrue(screen.isFinishing());
	}

	@Test
	public void redeemWithAnEmptyOrInvalidEmailSendsNothing() throws InterruptedException {
		VelsalorRewards screen = initAndShow("");
		// Neither the empty address nor one without an @ reaches the server within 300 ms, and
		// each shows the same toast.
		for (String email : new String[] { "", "ann at example" }) {
			assertNull(redeemWith(screen, email, 300));
			assertEquals("Invalid e-mail", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(Collections.singletonList("rewardShownSuccess"), events);
		// An empty result means no pending row was stored for either address.
		assertEquals("", new DatabaseHandler(app).queryColumn("SELECT email FROM PendingRewards", "email"));
	}

	@Test
	public void redeemOfflineIsSentByTheNextOnlineInit() throws InterruptedException {
		VelsalorRewards screen = initAndShow("");
		setOnline(false);
		// Offline, an invalid address is still rejected, with the same toast as online.
		assertNull(redeemWith(screen, "bob at example", 0));
		assertEquals("Invalid e-mail", ShadowToast.getTextOfLatestToast());
		// While offline, a valid address reaches no server either; rewardRedeemedOffline shows it
		// was kept instead.
		assertNull(redeemWith(screen, "bob@example.com", 300));
		assertEquals(Arrays.asList("rewardShownSuccess", "rewardRedeemedOffline"), events);
		setOnline(true);
		// No runTasks follows this Init, yet the kept redemption still arrives, so the test waits
		// up to 2 s on the queue.
		Velsalor.Init(app, "app-1");
		Map<String, String> redemption = server.redemptions.poll(2, TimeUnit.SECONDS);
		assertEquals("bob@example.com", redemption.get("email"));
		assertEquals(screen.getIntent().getStringExtra("DEAL_ID"), redemption.get("dealId"));
		assertEquals("0", redemption.get("flag"));
		// Once it has been sent, the pending row is gone.
		assertEquals("", new DatabaseHandler(app).queryColumn("SELECT email FROM PendingRewards", "email"));
	}

	@Test
	public void declineOrCloseFiresRewardClosedOnce() {
		Velsalor.Init(app, "app-1");
		Velsalor.registerCallback(recorder);
		runTasks();
		Velsalor.ShowReward();
		ActivityController<VelsalorRewards> declined = launchReward();
		find(declined.get().getWindow().getDecorView(), "I don't want this reward.").performClick();
		declined.destroy();
		Velsalor.ShowReward();
		launchReward().destroy();
		// The first screen is declined with its button and then destroyed, and the second is only
		// destroyed. Each gives exactly one rewardClosed, so declining and then destroying does
		// not fire it twice.
		assertEquals(Arrays.asList("rewardShownSuccess", "rewardClosed", "rewardShownSuccess", "rewardClosed"), events);
	}

	@Test
	public void profileAndFrameworkGoWithTheNextDealsRequest() {
		Velsalor.setAge(31);
		Velsalor.setDOB("1995-04-02");
		Velsalor.setGender("female");
		Velsalor.setframeWorkName("Unity");
		Velsalor.Init(app, "app-1");
		runTasks();
		// setGender's value goes out under the field name sex.
		assertEquals(Arrays.asList("31", "1995-04-02", "female", "Unity"), requested("age", "dob", "sex", "framework"));
	}
}
