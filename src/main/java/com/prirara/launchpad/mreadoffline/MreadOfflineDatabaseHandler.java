/*
 * Stores a reading app's offline data in one SQLite file and reads it back. The data is reader
 * annotations (bookmarks, highlights, notes, drawings, auto-bookmarks) kept as JSON text in
 * ProductInformation, plus assessment hotspots, TinCan records, assignments, attachments and
 * teacher responses. Callers share one lazily created instance and call its public methods one at
 * a time. Most of those methods take the single SEMAPHORE permit, open the database into the
 * shared sqliteDatabase field, run their SQL (writes inside a transaction), then end the
 * transaction, close the database and release the permit in finally. Annotation rows carry Action
 * and isDirty text flags: local edits write isDirty 'false', rows loaded by insertAnnotations
 * write 'true', updateDirtyStatus rewrites them from a server reply, and deleteAnnotations removes
 * the 'true' rows.
 */
package com.prirara.launchpad.mreadoffline;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evderex.R;
import com.prirara.launchpad.LoginDetailsMgr;
import com.prirara.launchpad.assessments.AssessmentVO;
import com.prirara.launchpad.constants.C_RESPONSE_CODES;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.AssignmentsDAO;
import com.prirara.launchpad.dao.Attachment;
import com.prirara.launchpad.dao.AttachmentDetailsDAO;
import com.prirara.launchpad.dao.TeacherResponseDAO;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every SQL string is built here, except the statements passed to insertInTincan and
 * upDateAssignmentDetails. Nothing in this class creates tables, so each query depends on the
 * schema that is already in the file.
 */
public class MreadOfflineDatabaseHandler extends SQLiteOpenHelper implements C_RESPONSE_CODES{

	/**
	 * Holds the single instance that getInstance creates on first use. Every later caller gets the
	 * same object, so they all share the semaphore and the database field.
	 */
	private static MreadOfflineDatabaseHandler mreadOfflineDBHandler;
	/**
	 * Each method reassigns this handle on entry and closes it in finally, so it is only valid
	 * during one call. The methods that take SEMAPHORE cannot overwrite it while another of them
	 * is still using it.
	 */
	private SQLiteDatabase sqliteDatabase;
	private Context cntxt;
	/**
	 * These are the return codes of isToInsert, which the switch in insertUserAssignments reads. 0
	 * means insert a new row, 1 means rewrite the existing row, and 2 means leave the row as it
	 * is.
	 */
	private final int DB_INSERT_REQUIRED=0,DB_NOACTION_REQUIRED=2,DB_UPDATE_REQUIRED=1;
	/**
	 * One permit in fair mode, so waiting callers get it in arrival order and it works as a lock
	 * around the open, query and close steps. It is not reentrant: a holder that calls another
	 * acquiring method would block forever. deleteMultipleHighlightForProductAndUser never
	 * acquires it, which is why the highlight and note inserts can call it while they still hold
	 * the permit.
	 */
	private final Semaphore SEMAPHORE=new Semaphore(1, true);
	
	/**
	 * The file path is BOOK_SHELF_DATA_PATH plus "annotations.sqlite", and the schema version
	 * comes from an integer resource. The null factory means the default cursors are used. The
	 * stored Context supplies resource strings for alerts and the version check in onUpgrade.
	 */
	private MreadOfflineDatabaseHandler(Context cntxt) {
		super(cntxt, LaunchPadConstants.BOOK_SHELF_DATA_PATH + "annotations.sqlite", null, cntxt.getResources().getInteger(R.integer.DB_VERSION_MREADOFFLINEDATABASE_SQLITE));
		this.cntxt=cntxt;
	}
	
	/**
	 * Runs each time a connection is configured, before onCreate or onUpgrade. Write-ahead logging
	 * lets reads go on while a write transaction is open.
	 */
	@Override
	public void onConfigure(SQLiteDatabase db) {
	    db.enableWriteAheadLogging();
	    super.onConfigure(db);
	}
	
	/**
	 * The first Context passed in is kept for the life of the process, and later arguments are
	 * ignored. The null check and the assignment are not synchronized.
	 */
	public static MreadOfflineDatabaseHandler getInstance(Context cntxt){
		if(mreadOfflineDBHandler==null){
			mreadOfflineDBHandler=new MreadOfflineDatabaseHandler(cntxt);
		}
		return mreadOfflineDBHandler;
	}
	
	/**
	 * Left empty, so a newly created file has no tables. Every statement then throws, and each
	 * method catches and logs that exception.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	/**
	 * newVersion comes from the same resource the constructor passed to the superclass, so the
	 * outer check holds for this helper. Each forward upgrade adds the same five TEXT columns to
	 * AssignmentDetails inside one transaction. If any ALTER throws, for example because a column
	 * already exists, the catch logs it and nothing is marked successful, so none of the five
	 * columns is kept.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(newVersion==cntxt.getResources().getInteger(R.integer.DB_VERSION_MREADOFFLINEDATABASE_SQLITE)){
			// Stops when the version is not moving forward, so the ALTERs only run for a real
			// version increase.
			if(newVersion<=oldVersion){
				return;
			}
			
			try{
				db.beginTransaction();
				addColumn(db,"TeacherProfileImageAdded");
				addColumn(db,"TeacherProfileImagePath");
				addColumn(db,"TeacherFirstName");
				addColumn(db,"TeacherUserName");
				addColumn(db,"DueStatus");
				
				// Marked successful only after all five ALTERs succeed, so the columns are added
				// together or not at all.
				db.setTransactionSuccessful();
			}catch(Exception ex){
				System.out.println("|||--||| MreadOfflineDatabaseHandler exception");
				ex.printStackTrace();
			}finally{
				// Ends the transaction in every case. Without the success mark above it rolls
				// back.
				LaunchPadUtilities.endSqliteTransaction(db);
			}
		}
	
	}
	
	/**
	 * The column name goes into single quotes, which SQLite accepts as an identifier in this
	 * position. For example "DueStatus" gives Alter table AssignmentDetails add column 'DueStatus'
	 * TEXT.
	 */
	private void addColumn(SQLiteDatabase db,String columnName){
		String query="Alter table AssignmentDetails add column '"+columnName+"' TEXT";
		db.execSQL(query);
	}
	
	/**
	 * Returns the parsed Product_Data of every ProductInformation row with isDirty='false', for
	 * all users and products alike. A row whose text is not valid JSON triggers an alert and is
	 * left out, while the loop goes on with the rest. An empty table gives an empty array.
	 */
	public JSONArray getAnnotationsData() {
		String qury = "select Product_Data from ProductInformation where isDirty='false'";
		Cursor cursor = null;
		JSONArray annoArray = new JSONArray();
		try {
			// The permit is taken before the database is opened, so no other acquiring method can
			// close the shared handle while this cursor is being read.
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(qury, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(cursor.getString(0));
							annoArray.put(jsonObj);
						} catch (JSONException e) {
							// This alert fires once for each bad row, so several malformed rows
							// show several alerts within one call.
							LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		} finally {
			if(sqliteDatabase!=null){
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return annoArray;

	}

	/**
	 * Reads the auto-bookmark (type '8') for one product and user. ProductID is compared unquoted,
	 * so productID must be numeric text. The user name is lowercased to match how the insert
	 * methods store it, and it must not be null because toLowerCase runs before the try. With
	 * several matching rows the last one returned wins, and with none the result is null.
	 */
	public JSONObject getAutoBookMarkForProductAndUser(String productID,String userName) {
	
		String qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '8'";
		Cursor cursor = null;
		JSONObject jsonObj = null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getReadableDatabase();
			cursor=sqliteDatabase.rawQuery(qury, null);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					while(!cursor.isAfterLast()){
						try {
							jsonObj=new JSONObject(cursor.getString(0));
							
						} catch (JSONException e) {
							LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		}finally{
			if(sqliteDatabase!=null){
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return jsonObj;
	}

	/**
	 * Rewrites the row with the same Transaction_ID. Page_Num is set from object_id, Product_Data
	 * to the full JSON, Action to 'update', isDirty to 'false' and LastModified to modifyDate. For
	 * example object_id 12 gives Page_Num=12. optString returns "" for a missing key, so a missing
	 * object_id leaves "Page_Num=," in the SQL. execSQL then fails, and the catch shows the alert.
	 */
	public void updateAutoBookMarkForProductAndUser(JSONObject json) {
		
		if(json!=null){
			String qury="UPDATE ProductInformation SET Page_Num="+json.optString("object_id")+", Product_Data = '"+json.toString()+"', Action='update', isDirty='false',LastModified='"+json.optString("modifyDate")+"' WHERE Transaction_ID = '"+json.optString("transactionId")+"'";
			try {
				// Nothing happens for a null json: the whole body sits inside the null check, so
				// the permit is not taken.
				SEMAPHORE.acquire();
				sqliteDatabase=getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(qury);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			} finally{
				LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Inserts a bookmark as type '1'. The VALUES are positional, so they must follow the column
	 * order of ProductInformation: transactionId, lowercased userName, content_id, object_id, the
	 * type, the full JSON, creationDate, modifyDate, 'insert', 'false'. content_id and object_id
	 * are written unquoted and must be numeric text.
	 */
	public void insertBookMarkForProductAndUser(JSONObject json) {
		
		if(json!=null){
			String qury="INSERT INTO ProductInformation VALUES ('"+json.optString("transactionId")+"','"+json.optString("userName").toLowerCase()+"',"+json.optString("content_id")+","+json.optString("object_id")+",'1','"+json.toString()+"','"+json.optString("creationDate")+"','"+json.optString("modifyDate")+"','insert','false')";
			try {
				SEMAPHORE.acquire();
				sqliteDatabase=getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(qury);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			} finally{
				LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Same positional insert as insertBookMarkForProductAndUser, but typed '8', the type that
	 * getAutoBookMarkForProductAndUser reads.
	 */
	public void insertAutoBookMarkForProductAndUser(JSONObject json) {
		if(json!=null){
			String qury="INSERT INTO ProductInformation VALUES ('"+json.optString("transactionId")+"','"+json.optString("userName").toLowerCase()+"',"+json.optString("content_id")+","+json.optString("object_id")+",'8','"+json.toString()+"','"+json.optString("creationDate")+"','"+json.optString("modifyDate")+"','insert','false')";
			try {
				SEMAPHORE.acquire();
				sqliteDatabase=getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(qury);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			} finally{
				LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}
	
	/**
	 * Drawing insert, typed '15'. It uses getString, so a missing key throws JSONException to the
	 * caller before the permit is taken. The optString variants above would instead write an empty
	 * value into the SQL.
	 */
	public void insertDrawingsForProductAndUser(JSONObject json) throws JSONException {
		if(json!=null){
			String qury="INSERT INTO ProductInformation VALUES ('"+json.getString("transactionId")+"','"+json.getString("userName").toLowerCase()+"',"+json.getString("content_id")+","+json.getString("object_id")+",'15','"+json.toString()+"','"+json.getString("creationDate")+"','"+json.getString("modifyDate")+"','insert','false')";
			try {
				SEMAPHORE.acquire();
				sqliteDatabase=getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(qury);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			} finally{
				LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}
	
	/**
	 * Inserts a highlight as type '2'. Then, in finally, it soft-deletes every entry of
	 * toDeleteHighlightArray, even when the insert failed. Missing keys in json throw
	 * JSONException before any database work.
	 */
	public void insertHighlightForProductAndUser(JSONObject json,JSONArray toDeleteHighlightArray) throws JSONException {
		
		if(json!=null){
			String qury="INSERT INTO ProductInformation VALUES ('"+json.getString("transactionId")+"','"+json.getString("userName").toLowerCase()+"',"+json.getString("content_id")+","+json.getString("object_id")+",'2','"+json.toString()+"','"+json.getString("creationDate")+"','"+json.getString("modifyDate")+"','insert','false')";
			try {
				SEMAPHORE.acquire();
				sqliteDatabase=getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(qury);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			} finally{
				LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
				// Runs after the handle is closed, because
				// deleteMultipleHighlightForProductAndUser reopens the database itself. It runs
				// before the release, while this method still holds the permit, which works only
				// because that method never acquires it.
				deleteMultipleHighlightForProductAndUser(toDeleteHighlightArray);
				SEMAPHORE.release();
			}
		}
	}
	
	/**
	 * Like insertHighlightForProductAndUser, but the stored type comes from the caller.
	 * getNotesDataForProduct reads types '3' and '12', and getNotesDataForOnTapNotes reads '12'.
	 * After the insert the same soft delete of toDeleteHighlightArray runs under the held permit.
	 */
	public void insertNoteForProductAndUser(JSONObject json,JSONArray toDeleteHighlightArray,String type_id) throws JSONException {
		
		if(json!=null){
			String qury="INSERT INTO ProductInformation VALUES ('"+json.getString("transactionId")+"','"+json.getString("userName").toLowerCase()+"',"+json.getString("content_id")+","+json.getString("object_id")+",'"+type_id+"','"+json.toString()+"','"+json.getString("creationDate")+"','"+json.getString("modifyDate")+"','insert','false')";
			try {
				SEMAPHORE.acquire();
				sqliteDatabase=getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(qury);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			} finally{
				LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
				deleteMultipleHighlightForProductAndUser(toDeleteHighlightArray);
				SEMAPHORE.release();
			}
		}
	}
	
	/**
	 * Replaces Product_Data and sets Action from the JSON "action" key, which becomes an empty
	 * string when that key is missing. It also sets isDirty to 'false' and LastModified to
	 * modifyDate. A missing modifyDate or transactionId throws before the permit is taken.
	 */
	public void updateNoteForProductAndUser(JSONObject json) throws JSONException {
		
		if(json!=null){
			String qury="UPDATE ProductInformation SET Product_Data='"+json.toString()+"',Action='"+json.optString("action")+"',isDirty='false',LastModified='"+json.getString("modifyDate")+"' WHERE Transaction_ID='"+json.getString("transactionId")+"'";
			System.out.println("----updateNoteForProductAndUser QUERY---"+qury);
			try {
				SEMAPHORE.acquire();
				sqliteDatabase=getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(qury);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			} finally{
				LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Same statement as updateNoteForProductAndUser. The matching row is chosen only by
	 * Transaction_ID, so the stored type of the row is not checked.
	 */
	public void updateHighlightForProductAndUser(JSONObject json) throws JSONException {
	
		if(json!=null){
			String qury="UPDATE ProductInformation SET Product_Data='"+json.toString()+"',Action='"+json.optString("action")+"',isDirty='false',LastModified='"+json.getString("modifyDate")+"' WHERE Transaction_ID='"+json.getString("transactionId")+"'";
			System.out.println("----updateNoteForProductAndUser QUERY---"+qury);
			try {
				SEMAPHORE.acquire();
				sqliteDatabase=getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(qury);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			} finally{
				LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
		
	}

	
	/**
	 * Same Transaction_ID-keyed update as the note and highlight versions, applied to a drawing
	 * row.
	 */
	public void updateDrawingForProductAndUser(JSONObject json) throws JSONException {
	
		if(json!=null){
			String qury="UPDATE ProductInformation SET Product_Data='"+json.toString()+"',Action='"+json.optString("action")+"',isDirty='false',LastModified='"+json.getString("modifyDate")+"' WHERE Transaction_ID='"+json.getString("transactionId")+"'";
			System.out.println("----updateNoteForProductAndUser QUERY---"+qury);
			try {
				SEMAPHORE.acquire();
				sqliteDatabase=getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(qury);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			} finally{
				LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
		
	}
	
	/**
	 * Soft delete: the row stays with Action 'delete' and isDirty 'false', and the page and list
	 * readers filter it out with Action != 'delete'. This method opens and closes the database
	 * without taking SEMAPHORE.
	 */
	public void deleteBookmarkForProductAndUser(JSONObject json) throws JSONException {
		
		if(json!=null){
			String qury="UPDATE ProductInformation SET Product_Data='"+json.toString()+"',Action='delete',isDirty='false',LastModified='"+json.optString("modifyDate")+"' WHERE Transaction_ID='"+json.optString("transactionId")+"'";
			System.out.println("----updateNoteForProductAndUser QUERY---"+qury);
			try {
				sqliteDatabase=getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(qury);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			} finally{
				LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
			}
		}	
	}
	
	/**
	 * Same soft delete as deleteBookmarkForProductAndUser, for a drawing.
	 * getDrawingsDataForProduct then stops returning the row. It runs without the permit.
	 */
	public void deleteDrawingForProductAndUser(JSONObject json) throws JSONException {
		
		if(json!=null){
			String qury="UPDATE ProductInformation SET Product_Data='"+json.toString()+"',Action='delete',isDirty='false',LastModified='"+json.optString("modifyDate")+"' WHERE Transaction_ID='"+json.optString("transactionId")+"'";
			System.out.println("----updateNoteForProductAndUser QUERY---"+qury);
			try {
				sqliteDatabase=getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(qury);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			} finally{
				LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
			}
		}	
	}
	
	/**
	 * Same soft delete for a single highlight. It runs without the permit.
	 * getHighlightsDataForProductAndPageIndex still returns the row when isCompleteData is true.
	 */
	public void deleteHighlightForProductAndUser(JSONObject json) throws JSONException {
	
		if(json!=null){
			String qury="UPDATE ProductInformation SET Product_Data='"+json.toString()+"',Action='delete',isDirty='false',LastModified='"+json.optString("modifyDate")+"' WHERE Transaction_ID='"+json.optString("transactionId")+"'";
			System.out.println("----updateNoteForProductAndUser QUERY---"+qury);
			try {
				sqliteDatabase=getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(qury);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			} finally{
				LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
			}
		}	
	}
	
	/**
	 * Soft-deletes every highlight in the array inside one transaction, so any failing element
	 * rolls back the whole batch. Each caller-owned JSONObject is changed in place: "action"
	 * becomes "delete" and "modifyDate" becomes the current time in DATE_FORMAT_2, and that
	 * updated JSON is what gets stored. A null or empty array does nothing. The permit is never
	 * taken here.
	 */
	public void deleteMultipleHighlightForProductAndUser(JSONArray array) throws JSONException {
		if(array!=null && array.length()>0){
			try {
				sqliteDatabase=getWritableDatabase();
				sqliteDatabase.beginTransaction();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json=array.getJSONObject(i);
					json.put("action","delete");
					SimpleDateFormat curFormater = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2);
					Date currentDate = new Date();
					json.putOpt("modifyDate", curFormater.format(currentDate));
					String qury="UPDATE ProductInformation SET Product_Data='"+json.toString()+"',Action='delete',isDirty='false',LastModified='"+json.optString("modifyDate")+"' WHERE Transaction_ID='"+json.optString("transactionId")+"'";
					System.out.println("----deleteMultipleHighlightForProductAndUser QUERY---"+qury);
					sqliteDatabase.execSQL(qury);
				}
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			} finally{
				LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
			}
		}	
	}

	/**
	 * Adds one AssessmentHotspotInfo row per element, each tagged with the logged-in user's name.
	 * All rows go in one transaction, so one bad element means none are kept. A null list throws
	 * inside the try and is only logged. The method is synchronized on the instance and also takes
	 * the semaphore.
	 */
	public synchronized void insertAssessmentsHotSpotInfo(ArrayList<AssessmentVO> assessmentVOArrayList) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getWritableDatabase();
			sqliteDatabase.beginTransaction();
			for (int i = 0; i < assessmentVOArrayList.size(); i++) {
				AssessmentVO assessmentVO=assessmentVOArrayList.get(i);
				// The VALUES are positional in this order: assignment id, assessment id, login
				// name, content id, object_id, object JSON. The readers below use these as
				// AssignmentID, AssessmentID, LoginID, ContentID, PageNum and HotspotData.
				String qury="INSERT INTO AssessmentHotspotInfo VALUES ('"+assessmentVO.getAssignmentId()+"','"+assessmentVO.getAssessmentId()+"','"+LaunchPadConstants.loginnDetails.getUserName()+"','"+assessmentVO.getContentId()+"','"+assessmentVO.getObject_id()+"','"+assessmentVO.getObjectJSON()+"')";
				sqliteDatabase.execSQL(qury);
			}
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * PageNum is compared as a quoted string to pageIndex as given. This differs from the
	 * ProductInformation page queries, which add 1. Rows are limited to the logged-in user and
	 * keyed by AssignmentID, so two rows with the same assignment keep only the later one.
	 */
	public HashMap<String,AssessmentVO> getAssessmentsHotspotPageData(String pageIndex,String contentID) {
		HashMap<String,AssessmentVO> assessmentVOArrayList=new HashMap<String, AssessmentVO>();
		String qury="select AssignmentID, AssessmentID, HotspotData from AssessmentHotspotInfo where ContentID = '"+contentID+"' AND LoginID = '"+LaunchPadConstants.loginnDetails.getUserName()+"' AND PageNum = '"+pageIndex+"'";
		Cursor cursor=null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getReadableDatabase();
			cursor=sqliteDatabase.rawQuery(qury, null);
			if(cursor!=null && cursor.moveToFirst()){
				do{
					try {
						AssessmentVO assessmentVO=new AssessmentVO();
						assessmentVO.setAssignmentId(cursor.getString(cursor.getColumnIndex("AssignmentID")));
						assessmentVO.setAssessmentId(cursor.getString(cursor.getColumnIndex("AssessmentID")));
						assessmentVO.setObjectJSON(cursor.getString(cursor.getColumnIndex("HotspotData")));
						assessmentVOArrayList.put(cursor.getString(cursor.getColumnIndex("AssignmentID")), assessmentVO);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor!=null){
				cursor.close();
			}
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return assessmentVOArrayList;
	}

	/**
	 * Parses HotspotData from every row with this ContentID, for any user and any page. Rows that
	 * fail to parse are only logged and left out, and no alert is shown.
	 */
	public JSONArray getAllAssessmentsHotspotData(String contentID,String pageID) {
		JSONArray jsonArray=new JSONArray();
		String qury="select HotspotData from AssessmentHotspotInfo where ContentID = '"+contentID+"'";
		Cursor cursor=null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getReadableDatabase();
			cursor=sqliteDatabase.rawQuery(qury, null);
			if(cursor!=null && cursor.moveToFirst()){
				do{
					try {
						jsonArray.put(new JSONObject(cursor.getString(cursor.getColumnIndex("HotspotData"))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor!=null){
				cursor.close();
			}
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return jsonArray;
	}

	/**
	 * Filters by content and page but not by user. The map is keyed by AssignmentID, so a later
	 * row with the same id replaces an earlier one.
	 */
	public HashMap<String,JSONObject> getAllAssessmentsHotspotData2(String contentID,String pageID) {
		HashMap<String,JSONObject> jsonArray=new HashMap<String, JSONObject>();
		String qury="select AssignmentID, HotspotData from AssessmentHotspotInfo where ContentID = '"+contentID+"' AND PageNum = '"+pageID+"'";
		Cursor cursor=null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getReadableDatabase();
			cursor=sqliteDatabase.rawQuery(qury, null);
			if(cursor!=null && cursor.moveToFirst()){
				do{
					try {
						jsonArray.put(cursor.getString(cursor.getColumnIndex("AssignmentID")), new JSONObject(cursor.getString(cursor.getColumnIndex("HotspotData"))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor!=null){
				cursor.close();
			}
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return jsonArray;
	}

	/**
	 * Removes every hotspot row for the content, for all users, in one transaction. Errors are
	 * only printed.
	 */
	public void deleteAssessmentsData(String contentID) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL("delete from AssessmentHotspotInfo where ContentID = '"+contentID+"'");
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Matches on content, the logged-in user and TransactionID. It returns null when nothing
	 * matches, and it does not fill in the assessment id.
	 */
	public AssessmentVO getAssessmentsHotspotData(String transactionID,String contentID) {
		String qury="select AssignmentID, HotspotData from AssessmentHotspotInfo where ContentID = '"+contentID+"' AND LoginID = '"+LaunchPadConstants.loginnDetails.getUserName()+"' AND TransactionID = '"+transactionID+"'";
		Cursor cursor=null;
		AssessmentVO assessmentVO=null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getReadableDatabase();
			cursor=sqliteDatabase.rawQuery(qury, null);
			if(cursor!=null && cursor.moveToFirst()){
				// The last matching row wins
				do{
					try {
						assessmentVO=new AssessmentVO();
						assessmentVO.setAssignmentId(cursor.getString(cursor.getColumnIndex("AssignmentID")));
						assessmentVO.setObjectJSON(cursor.getString(cursor.getColumnIndex("HotspotData")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor!=null){
				cursor.close();
			}
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return assessmentVO;
	}


	/**
	 * pageIndex is zero-based while Page_Num is one-based, so pageIndex 0 reads Page_Num = 1. When
	 * isCompleteData is true, soft-deleted highlights (Action 'delete') are included, and when
	 * false they are left out. A null Boolean throws on unboxing before the try.
	 */
	public JSONArray getHighlightsDataForProductAndPageIndex(String productID,String userName,int pageIndex,Boolean isCompleteData) {
		
		String qury="";
		if(isCompleteData){
			qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '2' AND Page_Num = "+(pageIndex+1);
		}else{
			qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '2' AND Page_Num = "+(pageIndex+1)+" AND Action != 'delete'";
		}
		
		Cursor cursor = null;
		JSONArray annoArray=new JSONArray();
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(qury, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						JSONObject jsonObj;
						try {
							jsonObj=new JSONObject(cursor.getString(0));
							annoArray.put(jsonObj);
						} catch (JSONException e) {
							LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		} finally {
			if(sqliteDatabase!=null){
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return annoArray;
		
	}
	
	/**
	 * sortType picks the order: 1 is newest LastModified first, 2 is oldest first, 3 is Page_Num
	 * ascending and 4 is Page_Num descending. Cases 1 to 4 also drop rows with an empty Page_Num.
	 * Any other value keeps the default query, which is newest first without that Page_Num filter.
	 * For example sortType 7 behaves like 1 but keeps rows with no page.
	 */
	public JSONArray getHighlightsDataForProduct(String productID,String userName, int sortType) {
		
		String qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '2' AND Action != 'delete' ORDER BY LastModified desc";
		
		
		switch (sortType) {
			case 3: {
				
				qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '2' AND Action != 'delete' AND Page_Num != '' ORDER BY Page_Num ";
				break;
			}
			case 4:{
				
				qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '2' AND Action != 'delete' AND Page_Num != '' ORDER BY Page_Num desc";
				break;
			}
			case 2:{
				qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '2' AND Action != 'delete' AND Page_Num != '' ORDER BY LastModified ";
				break;
			}
			case 1: {
				
				qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '2' AND Action != 'delete' AND Page_Num != '' ORDER BY LastModified desc";
				break;
			}
			
			default:
			break;
		}
		
		Cursor cursor = null;
		JSONArray annoArray=new JSONArray();
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(qury, null);
			if (cursor != null) {
				
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						JSONObject jsonObj;
						try {
							jsonObj=new JSONObject(cursor.getString(0));
							annoArray.put(jsonObj);
						} catch (JSONException e) {
							LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		} finally {
			if(sqliteDatabase!=null){
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return annoArray;
		
	}
	
	/**
	 * Loads the drawing (type '15') for one zero-based page, so pageIndex 4 reads Page_Num 5.
	 * Soft-deleted rows are skipped. If several rows match the last one wins, and with none the
	 * result is null.
	 */
	public JSONObject getDrawingsDataForProduct(String productID,String userName, int pageIndex) {
		
		String qury = "select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '15' AND Action != 'delete' AND Page_Num = "+(pageIndex+1);
		
		Cursor cursor = null;
		JSONObject jsonObj=null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(qury, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						
						try {
							jsonObj=new JSONObject(cursor.getString(0));
							
						} catch (JSONException e) {
							LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		} finally {
			if(sqliteDatabase!=null){
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return jsonObj;
		
	}
	
	/**
	 * Reads both note types, '3' and '12', with the same sortType meanings as
	 * getHighlightsDataForProduct: 1 newest, 2 oldest, 3 page ascending, 4 page descending,
	 * anything else newest. Unlike the highlights list, no case filters out an empty Page_Num.
	 */
	public JSONArray getNotesDataForProduct(String productID,String userName, int sortType) {
		
		String qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND (Product_Data_Type = '3' OR Product_Data_Type = '12') AND Action != 'delete' ORDER BY LastModified desc";
		
		
		switch (sortType) {
			case 3: {
				
				qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND (Product_Data_Type = '3' OR Product_Data_Type = '12') AND Action != 'delete' ORDER BY Page_Num ";
				break;
			}
			case 4:{
				
				qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND (Product_Data_Type = '3' OR Product_Data_Type = '12') AND Action != 'delete' ORDER BY Page_Num desc";
				break;
			}
			case 2:{
				qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND (Product_Data_Type = '3' OR Product_Data_Type = '12') AND Action != 'delete' ORDER BY LastModified ";
				break;
			}
			case 1: {
				
				qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND (Product_Data_Type = '3' OR Product_Data_Type = '12') AND Action != 'delete' ORDER BY LastModified desc";
				break;
			}
			
			default:
			break;
		}
		
		Cursor cursor = null;
		JSONArray annoArray=new JSONArray();
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(qury, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						JSONObject jsonObj;
						try {
							jsonObj=new JSONObject(cursor.getString(0));
							annoArray.put(jsonObj);
						} catch (JSONException e) {
							LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		} finally {
			if(sqliteDatabase!=null){
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return annoArray;
		
	}

	/**
	 * Reads only type '3' notes for one page. Type '12' notes for a page come from
	 * getNotesDataForOnTapNotes. isCompleteData controls whether soft-deleted notes are included,
	 * as in the highlights version.
	 */
	public JSONArray getNotesDataForProductAndPageIndex(String productID,String userName,int pageIndex,Boolean isCompleteData) {
		
		String qury="";
		if(isCompleteData){
			qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '3' AND Page_Num = "+(pageIndex+1);
		}else{
			qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '3' AND Page_Num = "+(pageIndex+1)+" AND Action != 'delete'";
		}
		
		Cursor cursor = null;
		JSONArray annoArray=new JSONArray();
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(qury, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						JSONObject jsonObj;
						try {
							jsonObj=new JSONObject(cursor.getString(0));
							annoArray.put(jsonObj);
						} catch (JSONException e) {
							LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		} finally {
			if(sqliteDatabase!=null){
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return annoArray;
		
	}

	/**
	 * sortType 0 is newest first, 1 is oldest first, and 2 and 3 are both Page_Num ascending. The
	 * result is a HashMap keyed by object_id, so iterating it does not follow the SQL ORDER BY.
	 * Bookmarks sharing an object_id collapse to the last one read, and a missing object_id goes
	 * under key 0.
	 */
	public HashMap<Integer,JSONObject> getBookMarksDataForProduct(String productID,String userName, int sortType) {
		
		String qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '1' AND Action != 'delete' ORDER BY LastModified desc";
		
		
		switch (sortType) {
			case 1: {
				
				qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '1' AND Action != 'delete' ORDER BY LastModified";
				break;
			}
			case 0:{
				
				qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '1' AND Action != 'delete' ORDER BY LastModified desc";
				break;
			}
			case 2:{
				
				qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '1' AND Action != 'delete' ORDER BY Page_Num";
				break;
			}
			case 3: {
				
				qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '1' AND Action != 'delete' ORDER BY Page_Num";
				break;
				}
			default:
			break;
		}
		
		Cursor cursor = null;
		HashMap<Integer,JSONObject> annoDict=new HashMap<Integer, JSONObject>();
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(qury, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						JSONObject jsonObj;
						try {
							jsonObj=new JSONObject(cursor.getString(0));
							annoDict.put(jsonObj.optInt("object_id"), jsonObj);
						} catch (JSONException e) {
							LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		} finally {
			if(sqliteDatabase!=null){
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return annoDict;
		
	}
	
	/**
	 * Expects a reply shaped like {"object":[{"code":200,"transactionId":"..","dirty":true},...]}.
	 * Only entries with code 200 are used, and each is sorted by its "dirty" flag, where a missing
	 * flag counts as false. For example, entries A(200, dirty true), B(200, no flag) and C(500)
	 * give isDirty "true" for A, "false" for B, and no change for C. If parsing fails partway, the
	 * entries already collected are still written.
	 */
	public void updateDirtyStatus(String responseTrans) {
		
		if(responseTrans!=null){
			
			ArrayList<String> array_dirtyTrue=new ArrayList<String>();
			ArrayList<String> array_dirtyFalse=new ArrayList<String>();
			try {
				JSONObject obj=new JSONObject(responseTrans);
				JSONArray jsonArray=obj.getJSONArray("object");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json=jsonArray.getJSONObject(i);
					int code=json.optInt("code");
					if(code == 200){
						
						String transactionId=json.getString("transactionId");
						
						// A transactionId missing from a code-200 entry throws here and jumps to
						// the catch, which ends collection for the remaining entries.
						if(json.optBoolean("dirty")==true){
							array_dirtyTrue.add(transactionId);
						}else{
							array_dirtyFalse.add(transactionId);
						}
						 
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			}
			if(array_dirtyTrue.size()>0){
				try {
					SEMAPHORE.acquire();
					
					sqliteDatabase=getWritableDatabase();
					sqliteDatabase.beginTransaction();
					// Builds one bound placeholder per id, separated by commas. Three ids give
					// "?,?,?", so the ids go in as bind arguments rather than as text in the SQL.
					String inClause="";
					for (int i = 0; i < array_dirtyTrue.size(); i++) {
						inClause=inClause+"?";
						inClause=inClause+(i==(array_dirtyTrue.size()-1)?"":",");
					}
					// SQLite reads a double-quoted token that matches no column as a string
					// literal. The stored value is therefore the text true, the same value as the
					// 'true' compared in deleteAnnotations.
					String qury="update ProductInformation set isDirty=\"true\" where Transaction_ID IN ("+inClause+")";
					System.out.println("---------queryupdate ProductInformation set isDirty=\"true\" where Transaction_ID IN ("+inClause+")");

					sqliteDatabase.execSQL(qury, array_dirtyTrue.toArray());
					sqliteDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
					e.printStackTrace();
				} finally{
					LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
					LaunchPadUtilities.closeDatabase(sqliteDatabase);
					SEMAPHORE.release();
				}
			}
			// The false list is written in a second transaction after the first has been ended and
			// closed. A failure here does not undo the "true" updates.
			if(array_dirtyFalse.size()>0){
				try {
					SEMAPHORE.acquire();
					sqliteDatabase=getWritableDatabase();
					sqliteDatabase.beginTransaction();
					String inClause="";
					for (int i = 0; i < array_dirtyFalse.size(); i++) {
						inClause=inClause+"?";
						inClause=inClause+(i==(array_dirtyFalse.size()-1)?"":",");
					}
					String qury="update ProductInformation set isDirty=\"false\" where Transaction_ID IN ("+inClause+")";
					sqliteDatabase.execSQL(qury, array_dirtyFalse.toArray());
					sqliteDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
					e.printStackTrace();
				} finally{
					LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
					LaunchPadUtilities.closeDatabase(sqliteDatabase);
					SEMAPHORE.release();
				}
			}
		}
	}

	/**
	 * Deletes only this user's rows for the product whose isDirty is 'true', which are the rows
	 * insertAnnotations writes. Rows written locally with 'false' are kept. ProductID is compared
	 * unquoted and must be numeric.
	 */
	public void deleteAnnotations(String userId,String productID) {
		
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getWritableDatabase();
			sqliteDatabase.beginTransaction();
			String qury="delete from ProductInformation where isDirty='true' AND Login_ID='"+userId.toLowerCase()+"' AND ProductID="+productID;
			sqliteDatabase.execSQL(qury);
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// The alert itself reads resource strings, so a missing resource is caught here
			// instead of escaping from the catch block.
			try {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			}
		} finally{
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}
	
	
	/**
	 * Expects {"annotations":{"code":200,"object":...}}, where object is a single JSONObject or a
	 * JSONArray. A single object is wrapped in an array, and any other type makes the method
	 * return early. Entries with a null transactionId, userName or content_id are skipped. Each
	 * entry is inserted in its own transaction with isDirty 'true', so one failing row does not
	 * undo the others. Any code other than 200 is only logged.
	 */
	public void insertAnnotations(String responseAnnotations) {
		
		if(responseAnnotations!=null){
			try {
				SEMAPHORE.acquire();
				sqliteDatabase=getWritableDatabase();
				JSONObject objectAnnotations=new JSONObject(responseAnnotations);
				objectAnnotations=objectAnnotations.getJSONObject("annotations");
				int code = objectAnnotations.optInt("code");
				if(code == 200){
					Object annoObject=objectAnnotations.get("object");
					
					JSONArray annoArray=null;
					
					if(annoObject instanceof JSONObject){
						annoArray=new JSONArray();
						annoArray.put((JSONObject)annoObject);
					}else if(annoObject instanceof JSONArray){
						annoArray=(JSONArray)annoObject;
					}else{
						// Closes early. The finally block still runs on return, so the database is
						// closed a second time and the permit is released.
						LaunchPadUtilities.closeDatabase(sqliteDatabase);
						return;
					}
					
					for (int i = 0; i < annoArray.length(); i++) {
						
						JSONObject json=annoArray.getJSONObject(i);
						// Only entries with all three keys present and non-null are stored. The
						// others are skipped without a message.
						if(json.isNull("transactionId")==false && json.isNull("userName")==false && json.isNull("content_id")==false){
							// Rewrites the three ids as strings. JSON numbers such as 42 are
							// stored as "42", so the saved JSON uses one form whatever the server
							// sent.
							json.put("transactionId", json.optString("transactionId", ""))
							.put("object_id", json.optString("object_id", ""))
							.put("content_id", json.optString("content_id", ""));
							
							// The cast throws ClassCastException if a date is not a JSON string,
							// and the outer catch then stops the loop for the remaining entries. A
							// missing date gives null, which is later written as
							// "creationDate":"null".
							String creationDate=(String)json.remove("creationDate");
							String modifyDate=(String)json.remove("modifyDate");
							// Turns type_id into a string. optInt parses it back, so "2" and 2
							// both reach the check below as 2.
							json.putOpt("type_id", json.optString("type_id"));
							int type_id=json.optInt("type_id", 0);
							if(type_id==2 || type_id==3){
								// Only highlights (2) and notes (3) have their body_text passed
								// through getDBOptimizedString before storage.
								String msgbody=LaunchPadUtilities.getDBOptimizedString(json.optString("body_text", ""));
								json.put("body_text", msgbody);
							}
							
							// The dates are appended after the other fields of the stored JSON
							StringBuilder modify_productJSON=new StringBuilder(json.toString().substring(0, (json.toString().length()-1)));
							// Drops the closing brace and appends the two dates. For example
							// {"a":1} with dates X and Y becomes
							// {"a":1,"creationDate":"X","modifyDate":"Y"}. This depends on
							// json.toString() ending with '}'.
							modify_productJSON.append(new StringBuilder(",\"creationDate\":\"").append(creationDate).append("\",\"")
									.append("modifyDate").append("\":\"").append(modifyDate).append("\"}").toString());
							
							 
							// INSERT OR IGNORE skips, without an error, any row that would break a
							// constraint of the table. The values are bound, so quotes in the JSON
							// text do not end a literal.
							String qury="insert or ignore into ProductInformation values (?, ?, ?, ?, ?, ?, ?, ?, ?, 'true')";
							// content_id and object_id go through optInt, so text that is not
							// numeric is stored as "0".
							Object[] bindArgs=new Object[]{json.getString("transactionId"), json.getString("userName").toLowerCase(), String.valueOf(json.optInt("content_id", 0)),
									String.valueOf(json.optInt("object_id", 0)), json.optString("type_id", ""), modify_productJSON.toString(), json.optString("creationDate",""),
									json.optString("modifyDate",""), json.optString("action","")};
							try {
								sqliteDatabase.beginTransaction();
								sqliteDatabase.execSQL(qury, bindArgs);
								sqliteDatabase.setTransactionSuccessful();
							} catch (Exception e) {
								LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
								e.printStackTrace();
							} finally{
								LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
							}
						}
					}
				}else{
					System.err.println("-----insertAnnotations CODE IS NOT 200 "+code );
				}
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			}finally{
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}
	

	/**
	 * Parses {"object":{"code":200,"assessments":[...]}} and prints each assessment. It opens the
	 * database but issues no SQL.
	 */
	public void insertAssessments(String responseAssessments) {
		
		if(responseAssessments!=null){
			try {
				SEMAPHORE.acquire();
				sqliteDatabase=getWritableDatabase();
				JSONObject objectAnnotations=new JSONObject(responseAssessments);
				objectAnnotations=objectAnnotations.getJSONObject("object");
				int code = objectAnnotations.optInt("code");
				if(code == 200){
					
					 // The result is thrown away, but a missing "object" key still throws here,
					 // and the catch then shows the alert.
					 objectAnnotations.get("object");
					
					JSONArray annoArray=objectAnnotations.getJSONArray("assessments");
					
					
					for (int i = 0; i < annoArray.length(); i++) {
						
						JSONObject json=annoArray.getJSONObject(i);
						System.out.println(json);
					}
				}else{
					System.err.println("-----insertAnnotations CODE IS NOT 200 "+code );
				}
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			}finally{
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}
	

	/**
	 * Checks that the file exists before opening. getReadableDatabase would otherwise create an
	 * empty file, so a missing file just gives an empty array.
	 */
	public JSONArray getTinCanData() {
		JSONArray ret = new JSONArray();
		String qury = "select TinCanObject from ProductTinCanInformation";
		File downloadedFile=new File(LaunchPadConstants.BOOK_SHELF_DATA_PATH + "annotations.sqlite");
		if(downloadedFile.exists()){
			Cursor cursor=null;
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getReadableDatabase();
				cursor=sqliteDatabase.rawQuery(qury, null);
				if(cursor!=null){
					if(cursor.moveToFirst()){
						do{
							try {
								String tinCanObject = cursor.getString(0);
								// The regex matches one literal backslash and removes every one
								// before parsing. For example {\"a\":1} becomes {"a":1}. A
								// backslash that is part of a value is removed as well.
								tinCanObject = tinCanObject.replaceAll("\\\\", "");
								ret.put(new JSONObject(tinCanObject));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}while(cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(cursor !=null){
					cursor.close();
				}
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
		return ret;
	}

	public JSONArray getAssessmentsData() {
		JSONArray ret = new JSONArray();
		String qury = "select assignmentID,modifiedDate from AssessmentInfo";
		
		// Same guard as in getTinCanData: with no file on disk nothing is opened and an empty
		// array is returned.
		File downloadedFile=new File(LaunchPadConstants.BOOK_SHELF_DATA_PATH + "annotations.sqlite");
		if(downloadedFile.exists()){
			Cursor cursor=null;
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getReadableDatabase();
				cursor=sqliteDatabase.rawQuery(qury, null);
				if(cursor!=null){
					if(cursor.moveToFirst()){
						do{
							try {
								ret.put(new JSONObject(cursor.getString(0)));
							} catch (JSONException e) {
								LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
								e.printStackTrace();
							}
						}while(cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
				e.printStackTrace();
			} finally{
				if(cursor !=null){
					cursor.close();
				}
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
		return ret;
	}
	
	/**
	 * Deletes the TinCan row with this Transaction_ID. No matching row means no change.
	 */
	public void deleteTinCanData(String transactionID) {
		
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL("delete from ProductTinCanInformation where Transaction_ID='"+transactionID+"'");
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		} finally{
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Returns true only when ProductTinCanInformation has no rows. If the query throws, count
	 * stays 0, so the method also returns true.
	 */
	public boolean isTinCanSynced(){
		Cursor cursor=null;
		boolean isSynced=false;
		int count= 0;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getReadableDatabase();
			cursor= sqliteDatabase.rawQuery("select count(*) from ProductTinCanInformation",null);
			if(cursor.moveToFirst()){
				count= cursor.getInt(0);
			}
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		} finally{
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		if(count==0)
		{
			return true;
		}
		else{
			return isSynced;
		}
	}
	
	/**
	 * Finds the attachment row whose AttachmentURL still holds localPath for this assignment and
	 * login. It replaces that URL with downloadURL and sets isDirty to 'true', which moves the row
	 * out of the sets counted by getAttachmentToSync and getUnsyncedAttachments.
	 */
	public void setAttachmentDownloadUrl(String downloadURL,String assignmnetID,String loginID,String localPath){
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL("update AttachmentDetails set AttachmentURL = '"+downloadURL+"' , isDirty = 'true' where AssignmentID = '"+assignmnetID+"' AND LoginID = '"+loginID+"' AND AttachmentURL = '"+localPath+"'");
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		} finally{
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}
	
	/**
	 * Returns true when none of the user's attachments for the assignment still has isDirty
	 * 'false'. An assignment with no attachment rows also returns true. An error returns false.
	 */
	public boolean isAllAttachmentsUploaded(String assignmentID,String userName){
		
		Cursor cursor = null;
		boolean isDirty=false;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getReadableDatabase();
			cursor=sqliteDatabase.rawQuery("select count(*) from AttachmentDetails where AssignmentID = '"+assignmentID+"' AND LoginID = '"+userName+"' AND isDirty = 'false'", null);
			if(cursor.moveToFirst()){
				isDirty = (cursor.getInt(0) == 0)? true : false;
			}
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		} finally{
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		
		return isDirty;
	}

	/**
	 * Works in two phases. It first reads TransactionID and TinCanObject from the first matching
	 * assignment row. Then, only if both are non-null and not the text "null", one transaction
	 * copies the object into ProductTinCanInformation with TinCanType 'assignments' and sets the
	 * assignment's TincanObject to SQL NULL. Doing both in one transaction means the object is
	 * either moved or left where it was.
	 */
	public void moveAssignmentTinCanData(String assignmentID, String userName) {
		
		System.out.println("uploading result--------------------IN moveAssignmentTinCanData");
		String transactionID = null;
		String tincanObject = null;
		try {
			// A failed acquire is only logged, and the method goes on.
			SEMAPHORE.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			sqliteDatabase=getReadableDatabase();
			Cursor cursor = sqliteDatabase.rawQuery("select TransactionID , TinCanObject from AssignmentDetails where AssignmentId = '" +assignmentID +"' AND LoginID = '"+userName+"'", null);
			if(cursor.moveToFirst()){
				 transactionID = cursor.getString(0);
				 tincanObject = cursor.getString(1);
			}
			System.out.println("----------------transactionID"+transactionID);
			System.out.println("----------------tincanObject"+tincanObject);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
		}
		// Skips both missing values and the literal text "null". isToInsert and
		// insertUserAssignments also treat that text as absent.
		if(transactionID!=null && tincanObject!=null &&!transactionID.equalsIgnoreCase("null") && !tincanObject.equalsIgnoreCase("null")){
			try {
				sqliteDatabase=getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL("insert or ignore into ProductTinCanInformation " +
						"('TinCanType','Transaction_ID','TinCanObject') values ('assignments','"+transactionID+"','"+tincanObject+"')");
				sqliteDatabase.execSQL("update AssignmentDetails set TincanObject = NULL where AssignmentID = '"+assignmentID+"' AND LoginID = '"+userName+"'");
				sqliteDatabase.setTransactionSuccessful();
				System.out.println("------------------sqliteDatabase.setTransactionSuccessful();");
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
			}
		  
		}
		
		SEMAPHORE.release();
		System.out.println("--------------------SUCESSFULLY MOVED");
	}
	
	/**
	 * Returns every attachment row with isDirty 'false' for all users, with columns 0 to 2 in the
	 * order insertAttachment writes them: assignment id, login, file path. It returns null rather
	 * than an empty list when there are none. It does not take the permit.
	 */
	public List<Attachment> getAttachmentToSync() {
		
		List <Attachment> attachmentDetailsList = null;
		Cursor cs = null;
		try{
		sqliteDatabase=getReadableDatabase();
		 cs= sqliteDatabase.rawQuery("SELECT * FROM AttachmentDetails where isDirty = 'false'", null);
		if(cs.moveToFirst()){
			attachmentDetailsList = new ArrayList<Attachment>();
			Attachment attachmentDetails;
			do{
				attachmentDetails = new Attachment(cs.getString(0),cs.getString(1),cs.getString(2));
				attachmentDetailsList.add(attachmentDetails);
			}while(cs.moveToNext());
		}
		}catch(Exception e){
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		}finally{
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
		}
		return attachmentDetailsList;
	}
	
	/**
	 * Counts the logged-in user's attachments for the assignment that still have isDirty 'false'.
	 * An error gives 0. It does not take the permit.
	 */
	public int getUnsyncedAttachments(String assignmentID) {
		
		Cursor cursor=null;
		int count= 0;
		try {
			sqliteDatabase=getReadableDatabase();
			cursor = sqliteDatabase.rawQuery("select count(*) from AttachmentDetails where "
				+"AssignmentID = '"+assignmentID+"' AND LoginID = '"+LaunchPadConstants.loginnDetails.getUserName()+"' AND isDirty = 'false'", null);
				if(cursor.moveToFirst()){
					count = cursor.getInt(0);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
		}
		
		return count;
	}

	/**
	 * Runs one SQL statement from the caller inside a transaction, under the permit. Failures are
	 * only printed, so callers cannot tell whether it was applied.
	 */
	public void insertInTincan(String query) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL(query);
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	
	/**
	 * Returns false when the statement throws. The finally block still ends the transaction,
	 * closes the database and releases the permit before that false reaches the caller.
	 */
	public boolean upDateAssignmentDetails(String dbQuery) {
	
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL(dbQuery);
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
			return false;
		} finally{
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return true;
	}
	
	/**
	 * New attachments start with isDirty 'false', the state that getAttachmentToSync lists.
	 * setAttachmentDownloadUrl later flips it to 'true'.
	 */
	public void insertAttachment(String assignmnetID,String loginID,String filePath){
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL("insert into AttachmentDetails values ('"+assignmnetID+"','"+loginID+"','"+filePath+"','false')");
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		} finally{
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Returns the SyncStatus of the first matching row for the logged-in user, or null if there is
	 * no row or the query fails.
	 */
	public String getSyncStatusOfAssignment(String assignmentID) {
	
		Cursor cursor=null;
		String syncStatus= null;
		try {
			sqliteDatabase=getReadableDatabase();
			cursor= sqliteDatabase.rawQuery("select SyncStatus from AssignmentDetails where "
					+"AssignmentId = '"+assignmentID+"' AND LoginID = '"+LaunchPadConstants.loginnDetails.getUserName()+"'", null);
			if(cursor.moveToFirst()){
				syncStatus= cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
		}
		return syncStatus;
	}
	
	/**
	 * Clears SyncStatus for the transaction and commits before the select, so the read runs
	 * outside the transaction. It returns {AssignmentID, SubmittedDate} of the first matching row,
	 * or null if none matches or an error occurs. The return inside try still passes through
	 * finally.
	 */
	public String[] setSyncStatusNull(String transactionID) {
	
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL("update AssignmentDetails set SyncStatus = NULL where TransactionID = '"+transactionID+"'");
			sqliteDatabase.setTransactionSuccessful();
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			// Fetching Id
			Cursor cursor= sqliteDatabase.rawQuery("select AssignmentID , SubmittedDate from AssignmentDetails where transactionID = '"+transactionID+"'", null);
			if(cursor.moveToFirst()){
				return new String[] { cursor.getString(cursor.getColumnIndex("AssignmentID")), cursor.getString(cursor.getColumnIndex("SubmittedDate"))};
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return null;
	}

	//TeacherResponseDetails
	public void insertAttachmentAndTeacherResponse() {
		LoginDetailsMgr ldm = LaunchPadConstants.loginnDetails;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			// Deletes only the attachment rows that came from the server, marked 'true'. The
			// re-inserts below mark their rows 'true' too.
			sqliteDatabase.execSQL("delete from AttachmentDetails where isDirty = 'true' AND LoginID = '"+ ldm.getUserName() + "'");
			sqliteDatabase.execSQL("delete from TeacherResponseDetails where LoginID = '"+ ldm.getUserName() + "'");
			for (AssignmentsDAO dao : LaunchPadConstants.assignmentsDAOArrayList) {
				ArrayList<AttachmentDetailsDAO> al = dao.getAttachmentDetailsDAOArrayList();
				ArrayList<TeacherResponseDAO> teacherArr = dao.getTeacherResponseDAOArrayList();
				String score = dao.getScore();
				dao.getMaxAssignmentScore();
				if (al != null) {
					for (AttachmentDetailsDAO dao_2 : al) {
						sqliteDatabase.execSQL("insert or ignore into AttachmentDetails "
							+ "values ('"
							+ dao.getAssignmentId()
							+ "','"
							+ ldm.getUserName()
							+ "','"
							+ dao_2.getFileUrl()
							+ "','true')");
						}
					}
					// An assignment with no teacher responses but with a score still gets one row,
					// with empty response text, so its score, maximum and grade are kept. The
					// positional VALUES are assignment, login, response text, score, timestamp,
					// max score and grade.
					if (teacherArr == null && score != null) {
						sqliteDatabase.execSQL("insert or ignore into TeacherResponseDetails "
								+ "values ('"
								+ dao.getAssignmentId()
								+ "','"
								+ ldm.getUserName()
								+ "','"
								+ ""
								+ "','"
								+ dao.getScore()
								+ "','"
								+ dao.getAssignmentTimeStampData()
								+ "','"
								+ dao.getMaxAssignmentScore()
								+ "','"
								+ dao.getGrade()
								+ "')");
					continue;
				} else if(teacherArr != null){
					
					// Writes one row per teacher response. Each row repeats the assignment-level
					// score, maximum and grade, and only the text and timestamp differ.
					for (TeacherResponseDAO dao_3 : teacherArr) {
						sqliteDatabase.execSQL("insert or ignore into TeacherResponseDetails "
								+ "values ('"
								+ dao.getAssignmentId()
								+ "','"
								+ ldm.getUserName()
								+ "','"
								+ LaunchPadUtilities.getDBOptimizedString(dao_3.getResponseText())
								+ "','"
								+ dao.getScore()
								+ "','"
								+ dao_3.getTimeStampData()
								+ "','"
								+ dao.getMaxAssignmentScore()
								+ "','"
								+ dao.getGrade()
								+ "')");
					}
				}
			}
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME),cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Sets Score, HighScore and Grade to the four-letter text 'null', not SQL NULL, for one
	 * assignment and user. Code that reads these columns has to compare against that text.
	 */
	public void updateTeacherResponseDetails(String Assigmentid ,String Username){
		
		try{
		SEMAPHORE.acquire();
		sqliteDatabase = getWritableDatabase();
		sqliteDatabase.beginTransaction();
		sqliteDatabase.execSQL("update TeacherResponseDetails set Score = 'null', HighScore = 'null', Grade = 'null' where AssignmentID = '"+Assigmentid+"' AND LoginID = '"+Username+"'");
		sqliteDatabase.setTransactionSuccessful();
		}catch(Exception ex){
			ex.getStackTrace();
		}
		finally{
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	
	}

	
	
	/**
	 * First deletes the user's assignment rows whose TinCanObject is the text 'null'. The IS
	 * comparison matches that text but not SQL NULL. Then each DAO gets its own transaction, and
	 * isToInsert chooses insert, update or no action. Each transaction is marked successful in
	 * finally, so a failed statement does not stop the loop.
	 */
	public void insertUserAssignments(String userID) {
		System.out.println("----------uploading result START INSERTING USER ASSIGNMENTS DATA--------------");
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getWritableDatabase();
			sqliteDatabase.execSQL("delete from AssignmentDetails where TinCanObject IS 'null' AND LoginID = '"+userID+"'");
			
			for (AssignmentsDAO obj : LaunchPadConstants.assignmentsDAOArrayList) {
				sqliteDatabase.beginTransaction();
				String dueDateStr = null;
				if(obj.getDueDateString() !=null){
					// Reorders the three parts of a dash-separated date from a-b-c to c-a-b, for
					// example "MM-DD-YYYY" to "YYYY-MM-DD". A string with fewer than three parts
					// throws, and the outer catch ends the whole loop.
					String[] date=obj.getDueDateString().split("-");
					dueDateStr = date[2]+"-"+date[0]+"-"+date[1];
				}
				
				String learnerResponse=LaunchPadUtilities.getDBOptimizedString(obj.getResponseText());
				
				// An empty or "null" response is stored as an empty string, so the column never
				// holds the text null.
				if(learnerResponse==null || learnerResponse.trim().equalsIgnoreCase("null")){
					learnerResponse="";
				}
				System.out.println("learnerResponseText ======== "+learnerResponse);
				String queryStr = "insert or ignore into AssignmentDetails (AssignmentID, LoginID, ProductID, "
					+ "Title, Description, DueDate, SubmittedDate, Status, LearnerResponseText, CreatedDate, ModifiedDate, hasAttachment, TransactionID, TinCanObject,TeacherUserName,TeacherFirstName,TeacherProfileImagePath,TeacherProfileImageAdded,DueStatus) "
					+ "values ('"+obj.getAssignmentId()+"','"+userID+"','"+obj.getProductID()+"','"
					+LaunchPadUtilities.getDBOptimizedString(obj.getTitle())+"','"+LaunchPadUtilities.getDBOptimizedString(obj.getDescription())+"','"+dueDateStr+"','"+obj.getSubmittedDate()+"','"
					+obj.getAssignmentStatus()+"','"+learnerResponse+"','"+obj.getAssignmentStoredOn()+"','"+obj.getAssignmentTimeStampData()
					+"','"+obj.getHasAttachment()+"','"+obj.getTransactionID()+"','"+LaunchPadUtilities.getDBOptimizedString(obj.getTincanObject())+"','"
					+obj.getTeacherUserName()+"','"+obj.getTeacherFirstName()+"','"+obj.getTeacherProfileImagePath()+"','"+obj.getTeacherProfileImageAdded()+"','"+obj.getDueStatus()+"')";

				
				System.out.println("<<-->> assignment"+obj.getTitle());
				try{
					// Runs on the transaction's own handle, because isToInsert receives
					// sqliteDatabase as a parameter instead of opening the database again.
					switch (isToInsert(sqliteDatabase, obj.getAssignmentId(), userID, obj.getAssignmentStoredOn(),obj.getTincanObject())) {
					case DB_INSERT_REQUIRED:
						System.out.println("<<-->>isToInsert DB_INSERT_REQUIRED");
						sqliteDatabase.execSQL(queryStr);
						break;
					case DB_UPDATE_REQUIRED:
						System.out.println("<<-->>isToInsert DB_UPDATE_REQUIRED");
						// Rewrites every column of the existing row. The WHERE clause uses the
						// logged-in user's name, while the SET and isToInsert use userID, so the
						// two must be the same user.
						sqliteDatabase.execSQL("update AssignmentDetails set AssignmentID = '"+obj.getAssignmentId()+"', "
								+"LoginID = '"+userID+"', "
								+"ProductID='"+obj.getProductID()+"',"
								+"Title='"+LaunchPadUtilities.getDBOptimizedString(obj.getTitle())+"',"
								+"Description='"+LaunchPadUtilities.getDBOptimizedString(obj.getDescription())+"',"
								+"DueDate='"+dueDateStr+"',"
								+"SubmittedDate='"+obj.getSubmittedDate()+"',"
								+"Status='"+obj.getAssignmentStatus()+"',"
								+"LearnerResponseText='"+learnerResponse+"',"
								+"CreatedDate='"+obj.getAssignmentStoredOn()+"',"
								+"ModifiedDate='"+obj.getAssignmentTimeStampData()+"',"
								
								+"hasAttachment='"+obj.getHasAttachment()+"',"
								+"TransactionID='"+obj.getTransactionID()+"',"
								+"TinCanObject='"+LaunchPadUtilities.getDBOptimizedString(obj.getTincanObject())+"',"
								+"TeacherUserName='"+obj.getTeacherUserName()+"',"
								+"TeacherFirstName='"+obj.getTeacherFirstName()+"',"
								+"TeacherProfileImagePath='"+obj.getTeacherProfileImagePath()+"',"
								+"TeacherProfileImageAdded='"+obj.getTeacherProfileImageAdded()+"',"
								+"DueStatus='"+obj.getDueStatus()+"'"
								+" where AssignmentID = '"+obj.getAssignmentId()+"' AND LoginID = '"+LaunchPadConstants.loginnDetails.getUserName()+"' ");
						break;
					default:
						System.out.println("<<-->>isToInsert default");
						break;
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// Marked successful even when the insert or update threw. The loop then goes
					// on to the next assignment.
					sqliteDatabase.setTransactionSuccessful();
					LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
				}
			}
		} catch (Exception e) {
			System.out.println("<<-->>isToInsert exception in updation");
			e.printStackTrace();
		}finally{
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * No row for the assignment and login means insert. If a row exists: a null server
	 * tincanObject means update, a local ModifiedDate that is null or "null" means update, and
	 * otherwise a server assignmentStoredOn that is null or "null" means no action, with anything
	 * else an update. For example, a row with ModifiedDate "t1", a non-null tincan and
	 * assignmentStoredOn "null" returns DB_NOACTION_REQUIRED.
	 */
	private int isToInsert(SQLiteDatabase sqliteDatabase, String assignmentId,
			String loginID, String assignmentStoredOn,String tincanObject) {
		
		System.out.println("<<-->>isToInsert assignmentId "+assignmentId);
		String qury="select ModifiedDate from AssignmentDetails where AssignmentID = '"+assignmentId+"' AND LoginID='"+loginID+"'";
		Cursor cursor = sqliteDatabase.rawQuery(qury,null);
		
		if(!cursor.moveToFirst()){
			System.out.println("<<-->>isToInsert DB_INSERT_REQUIRED");
			return DB_INSERT_REQUIRED;
		}else{
			
			if(tincanObject==null){
				System.out.println("<<-->>isToInsert DB_UPDATE_REQUIRED");
				return DB_UPDATE_REQUIRED;
			}
			
			String lastModifiedDate = cursor.getString(0);
			System.out.println("<<-->>isToInsert modifiedDateLocal"+lastModifiedDate);
			if(lastModifiedDate==null || "null".equals(lastModifiedDate)){
				System.out.println("<<-->>isToInsert DB_UPDATE_REQUIRED");
				return DB_UPDATE_REQUIRED;
			}else{
				System.out.println("<<-->>isToInsert modifiedDateServer"+assignmentStoredOn);
				if(assignmentStoredOn==null || "null".equals(assignmentStoredOn)){
					System.out.println("<<-->>isToInsert DB_NOACTION_REQUIRED");
					return DB_NOACTION_REQUIRED;
				}else{
					return DB_UPDATE_REQUIRED;
				}
			}
		}
	}
	
	/**
	 * Returns true only when the first row for the transaction has TinCanType "assignments", the
	 * type moveAssignmentTinCanData writes. No row or an error returns false.
	 */
	public boolean isAssignmentTinCan(String transId){
		Cursor cursor=null;
		boolean isSynced=false;
		System.out.println("------------isAssignmentTinCan");
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getReadableDatabase();
			cursor= sqliteDatabase.rawQuery("select TinCanType from ProductTinCanInformation where Transaction_ID = '"+transId+"'",null);
			if(cursor.moveToFirst()){
				System.out.println("------is TIN can synced is of assignment type---------"+cursor.getString(0));
				return "assignments".equals(cursor.getString(0));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)
			{
				cursor.close();
			}
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return isSynced;
	}
	
	public boolean isAssessmentSynced(String assIdTemp){
		Cursor cursor=null;
		boolean isSynced=false;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase=getReadableDatabase();
			cursor= sqliteDatabase.rawQuery("select isDirty from AssessmentInfo where assignmentID = '"+assIdTemp+"'",null);
			if(cursor.moveToFirst()){
				return "assignments".equals(cursor.getString(0));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)
			{
				cursor.close();
			}
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return isSynced;
	}
	
	
	
	
	/**
	 * Same page lookup as getNotesDataForProductAndPageIndex, but for type '12' notes. pageIndex 0
	 * maps to Page_Num 1, and isCompleteData true includes soft-deleted rows.
	 */
	public JSONArray getNotesDataForOnTapNotes(String productID,String userName,int pageIndex,Boolean isCompleteData) {
		
		String qury="";
		if(isCompleteData){
			qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '12' AND Page_Num = "+(pageIndex+1);
		}else{
			qury="select Product_Data from ProductInformation where ProductID = "+productID+" AND Login_ID = '"+userName.toLowerCase()+"' AND Product_Data_Type = '12' AND Page_Num = "+(pageIndex+1)+" AND Action != 'delete'";
		}
		
		Cursor cursor = null;
		JSONArray annoArray=new JSONArray();
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(qury, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						JSONObject jsonObj;
						try {
							jsonObj=new JSONObject(cursor.getString(0));
							annoArray.put(jsonObj);
						} catch (JSONException e) {
							LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			LaunchPadUtilities.showMessageAlert(-1,cntxt.getResources().getString(R.string.APP_NAME), cntxt.getResources().getString(R.string.ACTION_NOT_COMPLETED),cntxt);
			e.printStackTrace();
		} finally {
			if(sqliteDatabase!=null){
				LaunchPadUtilities.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return annoArray;
		
	}
	/**
	 * Only the three table names listed are accepted. Any other name, or a failure, returns an
	 * empty array. The permit is held while getJSONFromCursor opens and closes the database,
	 * because that method never acquires it.
	 */
	public JSONArray getAssignmentData(String loginID,String assignmentId,String databaseName) {
		JSONArray rel=null;
		try {
			SEMAPHORE.acquire();
			if(databaseName.equals("AssignmentDetails")){
				rel = getJSONFromCursor("SELECT * FROM AssignmentDetails WHERE AssignmentID = '"+assignmentId+"' AND LoginID = '"+loginID+"';","AssignmentDetails");
			}else if(databaseName.equals("AttachmentDetails")){
				rel = getJSONFromCursor("SELECT * FROM AttachmentDetails WHERE AssignmentID = '"+assignmentId+"' AND LoginID = '"+loginID+"';","AttachmentDetails");
			}else if(databaseName.equals("TeacherResponseDetails")){
				rel = getJSONFromCursor("SELECT * FROM TeacherResponseDetails WHERE AssignmentID = '"+assignmentId+"' AND LoginID = '"+loginID+"';","TeacherResponseDetails");
			}	
			
		
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			SEMAPHORE.release();
		}
		
		if(rel==null)
			rel=new JSONArray();
		
		return rel;
	}
	
	/**
	 * Turns each row into a JSONObject keyed by column name. Text values have every "\_" replaced
	 * with "_". A null column is passed to put with a null value, which removes the key in
	 * Android's JSONObject, so null columns are absent from the row object.
	 */
	private JSONArray getJSONFromCursor(String query,String tablename) {
		
		 sqliteDatabase = getReadableDatabase();
		JSONArray resultSet = new JSONArray();
		try {
			Cursor cursor = sqliteDatabase.rawQuery(query, null);
			if(cursor!=null){
				if (cursor.moveToFirst()) { 
					do {
						int totalColumn = cursor.getColumnCount(); 
						JSONObject rowObject = new JSONObject(); 
						for (int i = 0; i < totalColumn; i++) { 
							try {
								if (cursor.getString(i)!= null) {
										rowObject.put(cursor.getColumnName(i),cursor.getString(i).replace("\\_", "_"));
								} else {
									rowObject.put(cursor.getColumnName(i), cursor.getString(i));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} 
						}
						resultSet.put(rowObject);
					} 
					while (cursor.moveToNext());
					cursor.close();
		      
					// For AssignmentDetails, one extra object {"language": deviceLanguageCode} is
					// appended after the rows. Two rows give an array of three, so readers must
					// not treat the last element as a row. It is appended only when at least one
					// row matched.
					if(tablename.equalsIgnoreCase("AssignmentDetails")){
						JSONObject langParamJsonObj = new JSONObject();
						langParamJsonObj.put("language",LaunchPadConstants.deviceLanguageCode);
						resultSet.put(langParamJsonObj);
					}
				}
			} 
		      
		} catch (Exception e) {
			System.out.println("<<--exception-->>");
			e.printStackTrace();
		}finally {
	    	  LaunchPadUtilities.closeDatabase(sqliteDatabase);
	    }
		return resultSet;
	}
}
