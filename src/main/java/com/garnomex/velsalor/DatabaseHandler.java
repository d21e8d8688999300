/*
 * Keeps deals from the server in a local SQLite database with three tables: Deals, PendingRewards
 * and a one-row UserDetails that holds the user's email. storeDeals parses a JSON payload, drops
 * used deals, inserts deals whose id is not stored yet, then has ImageHandler delete downloaded
 * images that no unused deal refers to. displayReward picks the first row of a caller's query,
 * marks it used and starts the VelsalorRewards activity, and calls fetchNewDeals when the query
 * finds fewer than four rows. awardPendingRewards sends each queued redemption to VelsalorManager
 * and empties the queue.
 */
package com.garnomex.velsalor;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velsalor.android.sdk.VelsalorRewards;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * This class uses a local SQLite database to store all deals received from 
 * Velsalor server. It also keeps note of the reward that were shown to the 
 * users and will notify the server about it during the next session.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "velsalor.db";
	private static final int DATABASE_VERSION = 1;
	public static final String DEALS_TABLE = "Deals";
	private String tag = "DatabaseHandler";
	JSONArray dealsArray = null;
	private Context context;
	private String dataPathPrefix = "/data/data/";
	
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);	
		
		DebugLog.log(tag, "DatabaseHandler Constructor");
		this.context = context;
	}

	/**
	 * Runs the statement as given and joins the named column of every row with commas. For
	 * example, rows "a.png" and "b.png" give "a.png,b.png", and an empty result gives "".
	 * storeDeals passes this list to deleteOldImages, which splits it on commas, and displayReward
	 * reads the email through it.
	 */
	public String queryColumn(String query, String column){
		String output = "";
		DebugLog.log("getQueryResponse", "query= "+query);
		Cursor cursor = getWritableDatabase().rawQuery(query, null);
		if (cursor.moveToFirst()) {
			DebugLog.log("getQueryResponse", cursor.getString(cursor.getColumnIndex(column)));		    
			while (cursor.isAfterLast() == false) {
				if(output == "")
				{
					output = cursor.getString(cursor
							.getColumnIndex(column));
					DebugLog.log("getQueryResponse if", cursor.getString(cursor
							.getColumnIndex(column)));
				}
				else{
				output = output + "," + cursor.getString(cursor
						.getColumnIndex(column));
				}
				cursor.moveToNext();	
			}		
		}		
		cursor.close();
		getWritableDatabase().close();
		return output;
	}


	/**
	 * Builds a new NewDeals each time; fetchDeals decides whether a download actually starts, from
	 * connectivity, the deal count and connectionDone.
	 */
	public void fetchNewDeals()
	{
				
		NewDeals newDeals = new NewDeals();
		newDeals.fetchDeals(context);
	}

	
	/**
	 * Expects an object with a "Deals" array and "LastDate", and optionally "EmailId". A
	 * JSONException silently leaves the remaining deals unstored, but the image cleanup after the
	 * catch still runs.
	 */
	void storeDeals(String dealsData) {
		SQLiteDatabase velsalorDatabase = getWritableDatabase();
		JSONObject jObj;
		try {
		jObj = new JSONObject(dealsData);
		
		dealsArray = jObj.getJSONArray("Deals");
		VelsalorManager.savePreference("LastDate", jObj.getString("LastDate"), false);
		
		if(jObj.has("EmailId") )
		{	
		DebugLog.log(tag,jObj.getString("EmailId"));
		// onCreate seeds a single UserDetails row, so this update without a WHERE clause sets that
		// row's email.
		velsalorDatabase.execSQL("update UserDetails set email=?", new Object[]{jObj.getString("EmailId")});
		}
		
		// Used deals are deleted first, so if the server sends a used deal again, the id check
		// below finds nothing and the deal is inserted as unused.
		velsalorDatabase.execSQL("DELETE FROM Deals WHERE Used=1;");
			
		// Adds the full array length, including deals skipped below as already stored. For
		// example, a count of 3 plus 5 received deals saves 8.
		VelsalorManager.savePreference("dealsCount",Integer.toString(VelsalorManager.getIntPreference("dealsCount")+dealsArray.length()),true);
				
		
		for (int n = 0; n < dealsArray.length(); ++n) {
			JSONObject dealsObj = dealsArray.getJSONObject(n);
			ContentValues newValues = new ContentValues();
			newValues.put("id", dealsObj.getString("id"));
			newValues.put("internalCode", dealsObj.getString("internalCode"));
			newValues.put("dealText", dealsObj.getString("dealText"));
			newValues.put("dealEndDate", dealsObj.getString("dealEndDate"));
			newValues.put("dealType", dealsObj.getString("dealType"));
			newValues.put("dealCategory", dealsObj.getString("dealCategory"));
			newValues.put("vendorName", dealsObj.getString("vendorName"));
			newValues.put("vendorId", dealsObj.getString("vendorId"));
			newValues.put("dealImage", dealsObj.getString("dealImage"));
			
			// id is the primary key, so inserting an existing id would make insertOrThrow throw an
			// SQLException, which the JSONException handler does not catch.
			Cursor cursor = velsalorDatabase.rawQuery(
					"SELECT id FROM Deals WHERE id=?",
					new String[]{dealsObj.getString("id")});
			if (cursor.getCount() == 0) {
				velsalorDatabase.insertOrThrow(DEALS_TABLE, null, newValues);
			}
			cursor.close();
		}
		
		} catch (JSONException e) {
			
		}
		//Delete Old images	
		 ImageHandler imageHandler = new ImageHandler();
		 // The images of unused deals form the keep list. With no unused deals the list is "", and
		 // deleteOldImages deletes nothing because it needs a non-empty string.
		 String imageNames = queryColumn("Select Distinct dealImage from Deals where Used=0", "dealImage");
		 DebugLog.log("imageName", "imageName = "+imageNames);
		 imageHandler.deleteOldImages(imageNames,context);

		getWritableDatabase().close();



	}

		//Check for any pending rewards with the backend
	public void awardPendingRewards() {
		
		// Passes each queued row's email and deal_id to VelsalorManager.redeemReward with "0" as
		// the third argument.
		SQLiteDatabase velsalorDatabase = getWritableDatabase();
		String email;
		String deal_id;
		Cursor cursor = velsalorDatabase.rawQuery("SELECT * FROM PendingRewards",null);
		DebugLog.log(tag,"Pending reward count: " + cursor.getCount());
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			while (cursor.isAfterLast() == false) {
				email = cursor.getString(cursor.getColumnIndex("email"));
				deal_id = cursor.getString(cursor.getColumnIndex("deal_id"));
				DebugLog.log(tag,"awardPendingRewards :e-mail/dealid : "+ email + "/" + deal_id);

				VelsalorManager.redeemReward(email, deal_id, "0");

				cursor.moveToNext();
			}
		}
		// The queue is emptied after the loop, whatever redeemReward did with each entry.
		velsalorDatabase.execSQL("DELETE FROM PendingRewards");
		cursor.close();
		getWritableDatabase().close();
	}

	/**
	 * Runs one statement with no bound arguments and closes the database; NewDeals uses it to
	 * delete deals with negative ids.
	 */
	public void executeUpdate(String query){
		SQLiteDatabase velsalorDatabase = getWritableDatabase();
		velsalorDatabase.execSQL(query);
		velsalorDatabase.close();
	}
	
	/**
	 * Removes expired deals, marks the first row of query as used, and opens VelsalorRewards for it.
	 * The query must select the deal columns, including id.
	 */
	public void displayReward(String query,String rewardReason) {
		SQLiteDatabase velsalorDatabase = getWritableDatabase();
		// SQLite's DATE() gives the current UTC date as YYYY-MM-DD. Rows whose dealEndDate
		// compares lower are deleted before the caller's query runs, so the query cannot pick
		// them.
		velsalorDatabase.execSQL("DELETE FROM Deals where dealEndDate<DATE()");	
		Cursor cursor = velsalorDatabase.rawQuery(query, null);
		cursor.moveToFirst();
		List<String> output = new ArrayList<String>();
		String id;
		if (cursor.moveToFirst()) {
			    id = cursor.getString(cursor.getColumnIndex("id"));
				output.add(cursor.getString(cursor
						.getColumnIndex("internalCode")));
				output.add(cursor.getString(cursor
						.getColumnIndex("dealText")));
				output.add(cursor.getString(cursor
						.getColumnIndex("dealEndDate")));
				output.add(cursor.getString(cursor
						.getColumnIndex("dealType")));
				output.add(cursor.getString(cursor
						.getColumnIndex("dealCategory")));
				output.add(cursor.getString(cursor
						.getColumnIndex("vendorName")));
				output.add(cursor.getString(cursor
						.getColumnIndex("vendorId")));
				output.add(cursor.getString(cursor
						.getColumnIndex("dealImage")));
				velsalorDatabase.execSQL("UPDATE Deals SET Used=1 WHERE id="+Integer.parseInt(id));
				// Stores the query's row count minus one, so 5 matching rows give 4. The count
				// follows the caller's query, not the whole Deals table.
				VelsalorManager
						.savePreference("dealsCount",
								Integer.toString(cursor
										.getCount() - 1), true);
			}
		
		StringBuilder sb = new StringBuilder();
		for (String details : output) {
			        sb.append(details);
			        sb.append(",");
			}
		DebugLog.log("DatabaseHandler", " output = "+ sb);

		
		DebugLog.log("DatabaseHandler", " cursor.getCount(); = "+ cursor.getCount());
		//Fetch more deals when running low
		if(cursor.getCount()<4){

			// With 0 rows, fetchNewDeals runs here and again in the branch below; NewDeals' static
			// connectionDone flag, once set, stops the second call from starting another download.
			fetchNewDeals();
		}

		//No deals left to show
		if (cursor.getCount() == 0) {			
			cursor.close();
			getWritableDatabase().close();
			fetchNewDeals();
			if(Velsalor.listener != null){Velsalor.listener.rewardShownError();}
			VelsalorManager.rewardAvailable = true;
		} else {
			Intent i = null;
			ImageHandler imageHandler = new ImageHandler();
			
			// findImageSource returns "local", "downloaded" or null. On null, no activity starts
			// and this method fires no listener callback.
			String path =  imageHandler.findImageSource(cursor.getString(cursor
					.getColumnIndex("dealImage")), context);
				 DebugLog.log(tag,"path = " + path);
				 if (path!=null) {
				 i = new Intent(context, VelsalorRewards.class);
				 i.putExtra("IMAGE_URI", path);
				 i.putExtra("DEAL_IMAGE",
				 				cursor.getString(cursor.getColumnIndex("dealImage")));
				 i.putExtra("DEAL_TEXT",
				 				cursor.getString(cursor.getColumnIndex("dealText")));
				 i.putExtra("DEAL_ID",
						 	cursor.getString(cursor.getColumnIndex("id")));
				 i.putExtra("REWARD_REASON", rewardReason);
				
				String email = queryColumn("SELECT email from UserDetails", "email");
				DebugLog.log(tag,"EmailId ="+ email);
				// An email of length 0 or 1, such as the empty one onCreate seeds, is not passed
				// to the activity.
				if(email.length() > 1){
					DebugLog.log(tag,"emailID exist");
					i.putExtra("EMAIL_ID", email);
					
				}
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK, so the flag lets this work with whichever context the
				// constructor received.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
			 }
			 cursor.close();
			 getWritableDatabase().close();
			
		}
		
		
	}

	/**
	 * The empty UserDetails row gives storeDeals' update and displayReward's email read a row to
	 * work on.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
			
		db.execSQL(" CREATE TABLE IF NOT EXISTS Deals (id int NOT NULL PRIMARY KEY, internalCode VARCHAR(255) , dealText VARCHAR(255), dealEndDate DATETIME, dealType int DEFAULT 0 ,dealCategory int DEFAULT 0, vendorName VARCHAR(32) NOT NULL, vendorId VARCHAR(255) NOT NULL, Used int DEFAULT 0,dealImage varchar(255));");
		db.execSQL("CREATE TABLE IF NOT EXISTS PendingRewards (deal_id TEXT, email TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS UserDetails(email varchar(255));");
		db.execSQL("INSERT INTO UserDetails values('');");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHandler.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Only Deals is dropped. PendingRewards and UserDetails survive because onCreate uses IF
		// NOT EXISTS, while its INSERT adds another empty UserDetails row.
		db.execSQL("DROP TABLE IF EXISTS Deals");
		onCreate(db);

	}

}
