/*
 * Checks the deal rules against DatabaseHandler: what storeDeals keeps, replaces and deletes,
 * which deal displayReward picks, how developer mode treats negative ids, how unpackDealData
 * handles zip entries, where images are found, and when the banner falls back. Each test's Init
 * runs offline, and because runTasks is never called, queued AsyncTasks stay queued. queryColumn
 * results read as comma-joined values, or as an empty string when there are no rows.
 */
package com.garnomex.velsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velsalor.android.sdk.VelsalorRewards;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules behind storing and choosing deals, their images, and the reward screen. */
public class DealRulesTest extends SdkTest {
	private DatabaseHandler db;

	@Before
	public void initOffline() {
		// Offline during Init, so awardPendingRewards is skipped; the tests themselves run online.
		setOnline(false);
		Velsalor.Init(app, "app-1");
		Velsalor.registerCallback(recorder);
		setOnline(true);
		db = new DatabaseHandler(app);
	}

	/**
	 * Inserts a deal with fixed text and vendor. endDate decides expiry, and used=1 marks the deal
	 * as already shown.
	 */
	private void insertDeal(int id, String endDate, String image, int used) {
		db.getWritableDatabase().execSQL("INSERT INTO Deals (id, dealText, dealEndDate, vendorName, vendorId, dealImage, Used)"
				+ " VALUES (?, 'a deal', ?, 'vendor', 'V-1', ?, ?)", new Object[] { id, endDate, image, used });
	}

	/**
	 * Creates an empty file under files/hh_images, the folder findImageSource reports as
	 * "downloaded".
	 */
	private File image(String name) throws IOException {
		File file = new File(app.getFilesDir(), "hh_images/" + name);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	@Test
	public void storeDealsReplacesUsedDealsAndTheirImages() throws IOException {
		// Deal 1 is used and deal 2 is not, and the incoming data lists deals 2 and 3. The used
		// deal and its a.png are removed. Deal 2 keeps its stored b.png although the new data says
		// c.png, deal 3 is added, and the logo file survives.
		insertDeal(1, "2099-01-01", "a.png", 1);
		insertDeal(2, "2099-01-01", "b.png", 0);
		File a = image("a.png"), b = image("b.png"), c = image("c.png"), logo = image("velsalorLogo.png");
		db.storeDeals("{\"Deals\":[" + deal(2, "c.png") + "," + deal(3, "c.png") + "],"
				+ "\"LastDate\":\"2026-12-01\",\"EmailId\":\"ann@example.com\"}");
		assertEquals("2,3", db.queryColumn("SELECT id FROM Deals ORDER BY id", "id"));
		assertEquals("known ids keep their values", "b.png", db.queryColumn("SELECT dealImage FROM Deals WHERE id=2", "dealImage"));
		assertEquals("2026-12-01", VelsalorManager.prefs.getString("LastDate", null));
		assertEquals("ann@example.com", db.queryColumn("SELECT email FROM UserDetails", "email"));
		assertFalse(a.exists());
		assertTrue(b.exists() && c.exists() && logo.exists());
	}

	/**
	 * Builds one deal's JSON with every field as a string, the id included.
	 */
	private static String deal(int id, String image) {
		return "{\"id\":\"" + id + "\",\"internalCode\":\"C" + id + "\",\"dealText\":\"new\",\"dealEndDate\":\"2099-01-01\","
				+ "\"dealType\":\"1\",\"dealCategory\":\"1\",\"vendorName\":\"v\",\"vendorId\":\"V\",\"dealImage\":\"" + image + "\"}";
	}

	@Test
	public void displayRewardDropsExpiredDealsAndMarksTheShownOneUsed() {
		// Deal 1 is past its end date and deal 2 is not. The first ShowReward deletes deal 1,
		// shows deal 2 with its image found locally, and marks it used. The second call finds no
		// unused deal, starts no screen and sends rewardShownError, which is the only event
		// recorded.
		insertDeal(1, "2000-01-01", "velsalorLogo.png", 0);
		insertDeal(2, "2099-01-01", "velsalorLogo.png", 0);
		Velsalor.ShowReward("for level 1");
		Intent shown = rewardIntent();
		assertEquals("2", shown.getStringExtra("DEAL_ID"));
		assertEquals("local", shown.getStringExtra("IMAGE_URI"));
		assertEquals("2", db.queryColumn("SELECT id FROM Deals WHERE Used=1", "id"));
		assertEquals("", db.queryColumn("SELECT id FROM Deals WHERE id=1", "id"));
		Velsalor.ShowReward();
		assertNull(rewardIntent());
		assertEquals(Collections.singletonList("rewardShownError"), events);
	}

	@Test
	public void negativeIdsAreRemovedOutsideDeveloperMode() {
		insertDeal(-1, "2099-01-01", "velsalorLogo.png", 0);
		Velsalor.Init(app, "app-1", true);
		assertEquals("-1", db.queryColumn("SELECT id FROM Deals", "id"));
		Velsalor.Init(app, "app-1", false);
		assertEquals("", db.queryColumn("SELECT id FROM Deals", "id"));
	}

	@Test
	public void unpackDealDataSkipsEntriesOutsideTheFilesFolder() throws IOException {
		NewDeals deals = new NewDeals();
		deals.fetchDeals(app);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(app.getFilesDir(), "images.zip")));
		// An entry whose name climbs out of the files folder must not be written outside it. Only
		// the DealData entry named with the device id becomes dealsData, and connectionDone stays
		// false.
		zip.putNextEntry(new ZipEntry("../outside.txt"));
		zip.write(1);
		zip.putNextEntry(new ZipEntry("DealData" + deals.deviceId + ".txt"));
		zip.write("{\"Deals\":[]}".getBytes("UTF-8"));
		zip.close();
		deals.unpackDealData();
		assertFalse(new File(app.getFilesDir().getParentFile(), "outside.txt").exists());
		assertEquals("{\"Deals\":[]}", deals.dealsData);
		assertFalse(NewDeals.connectionDone);
	}

	@Test
	public void findImageSourceLooksInAssetsThenDownloads() throws IOException {
		// velsalorLogo.png is expected among the bundled assets, shop.png only in hh_images, and
		// missing.png nowhere.
		image("shop.png");
		ImageHandler images = new ImageHandler();
		assertEquals("local", images.findImageSource("velsalorLogo.png", app));
		assertEquals("downloaded", images.findImageSource("shop.png", app));
		assertNull(images.findImageSource("missing.png", app));
	}

	@Test
	public void bannerFallsBackForAnEmptyOrOverLongReason() {
		// An empty reason and a long reason both give the default banner instead of one built from
		// the reason.
		for (String reason : new String[] { "", "for beating the final boss twice" }) {
			Intent intent = new Intent(app, VelsalorRewards.class).putExtra("IMAGE_URI", "local")
					.putExtra("DEAL_IMAGE", "velsalorLogo.png").putExtra("REWARD_REASON", reason);
			VelsalorRewards screen = Robolectric.buildActivity(VelsalorRewards.class, intent).setup().get();
			assertEquals("Here is a reward for doing great!", find(screen.getWindow().getDecorView(), "Here is").getText().toString());
		}
	}
}
