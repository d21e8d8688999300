/*
 * Background task that looks up the device's approximate location from a geo-IP JSON service and
 * stores the fields in static NewDeals fields. On Android versions newer than API 10 it then
 * starts DownloadDealsTask directly. On API 10 and older it marks NewDeals as running and starts
 * CertDownloadTask when the certificate file is missing, and that task in turn starts the deals
 * download.
 */
package com.garnomex.velsalor;

import android.os.AsyncTask;
import android.os.Build;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class LocationFetchTask extends AsyncTask<Void, Void, String> {
	final NewDeals deals;

	LocationFetchTask(final NewDeals deals) {
		this.deals = deals;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		return fetchLocation(arg0);
	}

	protected String fetchLocation(final Void... arg0) {
		// GeoLocation Code
		DebugLog.log("NewDeals", "getLocation");
		try {
			final HttpClient httpclient = new DefaultHttpClient();
			long startTime = System.currentTimeMillis();
			// The service address can be replaced through the velsalor.geoIpUrl system property;
			// otherwise the built-in default is used.
			final HttpResponse response = httpclient
					.execute(new HttpGet(System.getProperty("velsalor.geoIpUrl",
							"http://api.ipinfodb.com/v3/ip-city/?key=YOUR_IPINFODB_API_KEY&format=json")));
			final HttpEntity entity = response.getEntity();
			final String str = EntityUtils.toString(entity);

			final JSONObject jsonObject = new JSONObject(str);
			long endTime = System.currentTimeMillis();
			DebugLog.log("Get getLocation Download Time",
					Long.toString(endTime - startTime));
			// Fields are assigned in this order. If a key is missing, getString throws, the
			// remaining fields keep their earlier values, and the exception is swallowed below.
			NewDeals.countryCode = jsonObject.getString("countryCode");
			NewDeals.cityName = jsonObject.getString("cityName");
			NewDeals.regionName = jsonObject.getString("regionName");
			NewDeals.zipCode = jsonObject.getString("zipCode");
			NewDeals.countryName = jsonObject.getString("countryName");
			NewDeals.timeZone = jsonObject.getString("timeZone");
			NewDeals.ipAddress = jsonObject.getString("ipAddress");

			DebugLog.log("NewDeals", "str = " + str + " countryCode = "
					+ NewDeals.countryCode + " ," + jsonObject.getString("latitude")
					+ " ," + jsonObject.getString("longitude"));
			// Latitude and longitude are taken from the IP lookup only while no latitude is set
			// yet, so a position stored earlier takes precedence.
			if (NewDeals.latitude == null) {
				DebugLog.log("NewDeals",
						"lat = " + jsonObject.getString("latitude") + " lon = "
								+ jsonObject.getString("longitude"));
				NewDeals.latitude = jsonObject.getString("latitude");
				NewDeals.longitude = jsonObject.getString("longitude");
			}

		} catch (final Exception e) {

		}

		// Returns the stored country code. It may come from an earlier run, or be null if no
		// lookup has ever succeeded.
		return NewDeals.countryCode;
	}

	@Override
	protected void onPostExecute(String str) {
		handleLocation(str);
	}

	protected void handleLocation(final String result) {
		super.onPostExecute(null);
		// The refresh flag is cleared whether or not the lookup worked.
		VelsalorManager.refreshLocation = false;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			DebugLog.log("NewDeals", "Build Version above 10");
			new DownloadDealsTask(deals).execute(deals.dealsUrl);
		} else {
			// Froyo
			DebugLog.log("NewDeals",
					"Build Version below 10, either Froyo or GGBread");
			NewDeals.isRunning = true;
			final File keyFile = new File(deals.appContext.getFilesDir(),
					"openshift");
			// When the certificate file already exists, this branch starts no further task.
			if (!keyFile.exists()) {
				new CertDownloadTask(deals).execute();
				DebugLog.log("NewDeals", "Cert not downloaded");
			} else {
				DebugLog.log("NewDeals", "Cert downloaded");
			}
		}
		DebugLog.log("NewDeals", "onPostExecute country= " + result);
	}
}
