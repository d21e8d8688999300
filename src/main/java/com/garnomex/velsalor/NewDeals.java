/*
 * Starts a deal download and later unpacks its result. fetchDeals goes ahead only with an internet
 * connection, fewer than five stored deals and the static connectionDone flag false. It then
 * records location, launches LocationFetchTask or DownloadDealsTask with this instance, sets the
 * zip and files-directory paths, and sets connectionDone. unpackDealData relies on those fields:
 * it extracts images.zip into the files directory, reads "DealData" plus the device id plus ".txt"
 * into dealsData, deletes both files and clears connectionDone so a later fetch can run.
 */
package com.garnomex.velsalor;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NewDeals extends Activity {
	
	
	Context appContext;
	private String filesDirPath;
	private String zipPath;
	DatabaseHandler dbHandler;
	long lastSyncTime ;
	String dealsData;
	/**
	 * Static, so it is shared by all instances and blocks a second fetch while one is under way.
	 */
	public static Boolean connectionDone = false;
	
		 String dealsUrl = System.getProperty("velsalor.dealsUrl", "https://sandbox.deals.example/api/getdeals");

	/**
	 * Static, so values persist across fetches; a null countryCode makes fetchDeals run
	 * LocationFetchTask first.
	 */
	static String latitude = null;
	static String longitude = null;
	static String cityName = null;
	static String regionName=null;
	static String countryName=null;
	static String zipCode = null;
	static String timeZone = null;
	static String ipAddress = null;
	static String countryCode=null;
	
	
	static Boolean isRunning = false;             

	String deviceId;
	/**
	 * Resolves dirName against filesDirPath, which fetchDeals must set first; mkdirs also creates
	 * any missing parents.
	 */
	private void ensureDirectory(String dirName) {
		// create directory if it doesn't exist

		File dir = new File(filesDirPath + dirName);
		if (dir.isDirectory() == false) {

			dir.mkdirs();
		}
	}

	public void unpackDealData() {
		FileOutputStream fos = null;
		ZipInputStream zipIn = null;
		try {
			byte buffer[] = new byte[512];
			FileInputStream fis = new FileInputStream(zipPath);
			int nRead;
			zipIn = new ZipInputStream(fis);
			ZipEntry entry;
			while ((entry = zipIn.getNextEntry()) != null) {
				DebugLog.log("Decompress", "Unzipping " + entry.getName());

				// skip entries that would be written outside the files directory
				String targetPath = new File(filesDirPath + entry.getName()).getCanonicalPath();
				if (!targetPath.startsWith(new File(filesDirPath).getCanonicalPath() + File.separator)) {
					continue;
				}

				if (entry.isDirectory()) {
					ensureDirectory(entry.getName());
				} else {
					fos = new FileOutputStream(filesDirPath + entry.getName());
					// read returns -1 at the end of the current entry.
					while ((nRead = zipIn.read(buffer, 0, 512)) >= 0) {
						fos.write(buffer, 0, nRead);
					}
					zipIn.closeEntry();
					fos.close();
				}
			}
			zipIn.close();
		} catch (Exception e) {
			try {
				if (fos != null) fos.close();
				if (zipIn != null) zipIn.close();
			} catch (Exception e2) {
			}
		}
		
		
		File file = new File(appContext.getFilesDir(), "images.zip");
		file.delete();
		File file1 = new File(appContext.getFilesDir(), "DealData"+deviceId+".txt");
		StringBuilder text = new StringBuilder();
		BufferedReader br = null;
		 String line = null;
		  try {
		   br = new BufferedReader(new FileReader(file1));
		 
		   // readLine drops line breaks, so the lines are joined with nothing between them.
		   while ((line = br.readLine()) != null) {
		     text.append(line);
		  
		   }

		  }
		  catch(Exception e){
			  
		  }
		  finally {
			  try {
				  if (br != null) br.close();
			  } catch (Exception e) {
			  }
		  }
		DebugLog.log("NewDeals", "text : "+text+" : end");
		// Empty when the text file is missing or unreadable.
		dealsData = text.toString();
		
		file.delete();
		file1.delete();
		connectionDone = false;

	}
	
	public void fetchDeals(Context context) 
	{
		appContext = context;
		LocationService deviceLoc = new LocationService(appContext.getApplicationContext());
		deviceId = Settings.Secure.getString(appContext.getContentResolver(),
	              Settings.Secure.ANDROID_ID);
		
		DebugLog.log("NewDeals", "device Id = "+deviceId+", dealsCount= "+VelsalorManager.prefs.getInt("dealsCount", 0)+"Connection_Done = "+connectionDone);
		String dealsZipPath = appContext.getFilesDir() + "/images.zip";
	
		dbHandler = new DatabaseHandler(appContext);

		// Outside developer mode, deals with negative ids are removed on every fetch.
		if(VelsalorManager.developerMode==false){
			dbHandler.executeUpdate("DELETE FROM Deals where id < 0"); 
		}
		
		
	
		if(LocationService.isInternetConnected(appContext)){//check internet connectivity
			if ((VelsalorManager.prefs.getInt("dealsCount", 0) < 5)&&(connectionDone == false)) {

				// get new deals
				
				DebugLog.log("getNewImages", "vendorID = checkInternetConnection");

				if (deviceLoc.isLocationAvailable()) {
					DebugLog.log("NewDeals", "deviceLoc.canGetLocation()");
					latitude = Double.toString(deviceLoc.getLatitude());
					longitude = Double.toString(deviceLoc.getLongitude());
				}
				
				// Runs the location lookup first when a refresh is requested or no country code is
				// known yet; otherwise the download starts directly.
				if (VelsalorManager.refreshLocation || countryCode == null) 
				{new LocationFetchTask(this).execute();} 
				else 
				{new DownloadDealsTask(this).execute(dealsUrl);}  //download the zip file
				
				zipPath = dealsZipPath;
				//Create image directory
				filesDirPath =appContext.getFilesDir() + "/";
				ensureDirectory("hh_images");

				
				connectionDone = true;
}
}

	}

}
