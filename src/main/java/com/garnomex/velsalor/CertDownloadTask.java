/*
 * Background task that downloads a certificate file into the app's private files directory under
 * the name "openshift". Whatever the outcome, it then starts DownloadDealsTask on the shared
 * NewDeals deals URL. LocationFetchTask launches it on older Android versions when that file is
 * absent.
 */
package com.garnomex.velsalor;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

class CertDownloadTask extends AsyncTask<Void, Void, String> {
	final NewDeals deals;

	CertDownloadTask(final NewDeals deals) {
		this.deals = deals;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		return downloadCert(arg0);
	}

	/**
	 * Reads the response one byte at a time into a buffer that grows as needed, then writes the
	 * whole buffer to the file at once. Any failure is only logged, and the fixed file name is
	 * returned even if nothing was written.
	 */
	protected String downloadCert(final Void... arg0) {
		DebugLog.log("NewDeals", "getcert");
		final File keyFile = new File(deals.appContext.getFilesDir(),
				"openshift");
		try {
			final URL url = new URL("https://sdk.example/GeoTrustGlobalCA");
			long startTime = System.currentTimeMillis();
			DebugLog.log("ImageManager", "download begining");
			DebugLog.log("ImageManager", "download url:" + url);
			DebugLog.log("ImageManager", "downloaded file name:" + "openshift");
			/* Open a connection to that URL. */
			final URLConnection ucon = url.openConnection();

			final InputStream is = ucon.getInputStream();
			final BufferedInputStream bis = new BufferedInputStream(is);

			final ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			/* Write the downloaded bytes to the file. */
			final FileOutputStream fos = new FileOutputStream(keyFile);
			fos.write(baf.toByteArray());
			fos.close();
			long endTime = System.currentTimeMillis();
			DebugLog.log("ImageManager", "download ready in"
					+ ((endTime - startTime) / 1000) + " sec");
		} catch (final IOException e) {
			DebugLog.log("ImageManager", "Error: " + e);
		} catch (Exception e) {
			DebugLog.log("NewDeals GetCert", "" + e.getMessage());
		}
		return "openshift";

	}

	@Override
	protected void onPostExecute(final String filename) {
		handleCertResult(filename);
	}

	/**
	 * Runs on the UI thread after the download. The deals download is chained here so that it
	 * starts only after the certificate step has finished.
	 */
	protected void handleCertResult(final String filename) {
		super.onPostExecute(null);
		new DownloadDealsTask(deals).execute(deals.dealsUrl);
		DebugLog.log("NewDeals", "onPostExecute filename cert= " + filename);
	}
}
