package com.garnomex.velsalor;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** 
 * Images management class in velsalor SDK.
 * This class checks for images stored locally in internal memory.
 * Also the old unused image are deleted from the internal memory.
 */
public class ImageHandler extends Activity {


	/**
	 * Checks for valid image locally. It checks for both,
	 * local image and images download from the server. 
	 * 
	 * @param brandName name of the brand for which a image has to be searched from internal memory.
	 * @param context context of the Application 
	 * @return status of image found in internal memory. "local", "downloaded" or null
	 */
	public String findImageSource(String brandName, Context context){
		String source =null;
		DebugLog.log("getImageName", "brandname= "+brandName);
		String[] localImages=null;
		AssetManager assetManager = context.getAssets();
		try {
			localImages = assetManager.list("hh_images");
		} catch (IOException e) {
		}
		DebugLog.log("getImageName", Arrays.toString(localImages));

		// Returns "local" when the name matches a file bundled under the hh_images assets folder.
		// Otherwise every first-level subdirectory of the internal files directory is searched,
		// and names must match exactly.
		if(Arrays.asList(localImages).contains(brandName)){
			source="local";
		}else{
			DebugLog.log("getImageName", "### else");
			File[] directoryList = context.getFilesDir().getAbsoluteFile().listFiles();
			for(File directory:directoryList)
			{		
				File[] downloadedFiles=directory.listFiles();

				// listFiles returns null for plain files, so only directories are scanned, and
				// only one level deep.
				if(downloadedFiles!=null)
				{
					for(File file:downloadedFiles){
						if(file.getName().equals(brandName))
						{
							return "downloaded";
						}

					}
				}
			}			
		}
		// Null means neither the assets nor any downloaded folder holds the image.
		return source;	
	}


	/** 
	 * Deletes the old image from internal memory.
	 * @param brandnames list of brandnames received from the server.
	 * @param context context of the application.
	 */
	public void deleteOldImages(String brandnames,Context context){
		DebugLog.log("deleteOldImages", "brandname = "+brandnames);
		// An empty list leaves every file in place, so an empty reply never wipes the images.
		if(brandnames.length()>=1){
			// Splits on commas and trims the whitespace around them, e.g. "a.png , b.png" gives
			// [a.png, b.png].
			List<String> brandNames = Arrays.asList(brandnames.split("\\s*,\\s*"));								
			File[] directoryList = context.getFilesDir().getAbsoluteFile().listFiles();
			for(File directory:directoryList)
			{		
				DebugLog.log("deleteOldImages", "directory = "+directory.getName());

				File[] downloadedFiles=directory.listFiles();

				if(downloadedFiles!=null)
				{
					for(File f:downloadedFiles){
						DebugLog.log("deleteOldImages", "f = "+f.getName());
						// Files named in the list and velsalorLogo.png are kept. Only files inside
						// first-level subdirectories can be deleted.
						if(!brandNames.contains(f.getName())&&(!f.getName().equals("velsalorLogo.png")))
						{
							f.delete();
						}
					}
				}
			}		

		}
	}
}
