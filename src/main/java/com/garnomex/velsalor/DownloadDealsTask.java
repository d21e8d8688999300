/*
 * Fetches deal data on a background thread and hands it to NewDeals and the database on the main
 * thread. doInBackground sends the user, location and session fields as a GET request to urls[0]
 * and streams the response into files/images.zip. onPostExecute then has NewDeals unpack that file
 * into dealsData and passes dealsData to storeDeals.
 */
package com.garnomex.velsalor;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Asks the deals server at the given address for deals and writes its zip to files/images.zip,
 * then has NewDeals unpack it and the database store the deals.
 */
class DownloadDealsTask extends AsyncTask<String, Void, String> {
	final NewDeals deals;

	DownloadDealsTask(final NewDeals deals) {
		this.deals = deals;
	}

	@Override
	protected String doInBackground(String... urls) {
		InputStream in = null;
		FileOutputStream out = null;
		// Fields that are null, such as LastDate before any deals were stored, are left out of the
		// query by request.
		try {
			in = VelsalorManager.request(urls[0], "appId", VelsalorManager.appId,
					"deviceId", deals.deviceId, "latitude", NewDeals.latitude, "longitude", NewDeals.longitude,
					"countryCode", NewDeals.countryCode, "cityName", NewDeals.cityName,
					"regionName", NewDeals.regionName, "zipCode", NewDeals.zipCode,
					"countryName", NewDeals.countryName, "timeZone", NewDeals.timeZone,
					"ipAddress", NewDeals.ipAddress, "age", Integer.toString(VelsalorManager.age),
					"dob", VelsalorManager.dateOfBirth, "sex", VelsalorManager.sex,
					"framework", VelsalorManager.frameworkName,
					"LastDate", VelsalorManager.prefs.getString("LastDate", null),
					"developerMode", Boolean.toString(VelsalorManager.developerMode));
			out = new FileOutputStream(new File(deals.appContext.getFilesDir(), "images.zip"));
			byte[] buffer = new byte[4096];
			int nRead;
			// read returns -1 only at the end of the stream, so the copy stops there; each chunk
			// is at most 4096 bytes.
			while ((nRead = in.read(buffer)) >= 0) {
				out.write(buffer, 0, nRead);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			DebugLog.log("DownloadDealsTask", "Error: " + e);
			// onPostExecute runs whether or not the copy finished.
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (IOException e2) {
			}
		}
		return urls[0];
	}

	/** On the main thread, since storeDeals' ImageHandler is an Activity. */
	@Override
	protected void onPostExecute(String url) {
		deals.unpackDealData();
		deals.dbHandler.storeDeals(deals.dealsData);
	}
}
