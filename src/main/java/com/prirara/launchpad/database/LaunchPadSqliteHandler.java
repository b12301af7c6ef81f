/*
 * Keeps an Android app's local library in one SQLite file, launchpad.sqlite under
 * LaunchPadConstants.BOOK_SHELF_DATA_PATH, through one shared helper instance. The file holds the
 * Products catalog, purchased ids, per-product filter rows, user collections and notifications.
 * Most public methods are synchronized and take the single SEMAPHORE permit. They then open a
 * connection into the shared sqliteDatabase field, run SQL built by string concatenation (writes
 * inside a transaction), and end the transaction, close the connection and release the permit in
 * finally. Selected Products columns pass through EncrData on write and DecrData on read. Catalog
 * reads are scoped either by LaunchPadConstants.dataDict keys or by the logged-in user's assigned
 * book ids.
 */
package com.prirara.launchpad.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.pullnotifications.Notifications;
import com.prirara.pullnotifications.NotificationsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;

public class LaunchPadSqliteHandler extends SQLiteOpenHelper {
	/**
	 * Kept only so convertToDate can read string resources and show an alert when a stored date
	 * cannot be parsed.
	 */
	private Context context;
	/**
	 * Connection shared between the running method and insertProductFilterMetaData; each method
	 * reassigns it on entry and closes it in finally, and synchronized keeps one thread at a time
	 * working with it.
	 */
	private SQLiteDatabase sqliteDatabase;
	/**
	 * Lazily created by getInstance and then reused for the life of the process, so every caller
	 * shares the same SEMAPHORE and connection field.
	 */
	public static LaunchPadSqliteHandler launchPadSqliteHandler;
	/**
	 * One fair permit, so waiting callers are served in arrival order. A method that already holds
	 * it must not call another method that acquires it, or it would block on itself.
	 */
	private final Semaphore SEMAPHORE = new Semaphore(1, true);
	
	private LaunchPadSqliteHandler(final Context context) {
		// The schema version comes from the integer resource DB_VERSION_LAUNCHPAD_SQLITE; raising
		// that resource above the version stored in the file makes SQLiteOpenHelper call onUpgrade
		// on the next open.
		super(context, (LaunchPadConstants.BOOK_SHELF_DATA_PATH + "launchpad.sqlite"), null, context.getResources().getInteger(R.integer.DB_VERSION_LAUNCHPAD_SQLITE));
		
		System.out.println("--------- !!!!! -----"+LaunchPadConstants.BOOK_SHELF_DATA_PATH + "launchpad.sqlite");
		
		this.context = context;
	}

	/**
	 * The null check has no lock of its own, and only the context of the first call is kept;
	 * contexts passed on later calls are ignored.
	 */
	public static LaunchPadSqliteHandler getInstance(final Context cntx) {

		if (launchPadSqliteHandler == null) {
			launchPadSqliteHandler = new LaunchPadSqliteHandler(cntx);
		}
		
		return launchPadSqliteHandler;
	}
	
	@Override
	public void onConfigure(SQLiteDatabase db) {
		// onConfigure runs on every connection before onCreate, onUpgrade or onOpen, so each
		// connection this helper opens uses write-ahead logging, which lets reads proceed while a
		// write transaction is open.
		db.enableWriteAheadLogging();
		super.onConfigure(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only prints the version and creates no tables, so the Products, PurchasedProducts,
		// Product_Collection and User_Notifications tables the other methods query do not come
		// from this method.
		System.out.println("db version ============  "+db.getVersion());
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) 
	{
		// Each upgrade step only adds columns or tables, so the steps run only when moving to a
		// higher version.
		if(newVersion > oldVersion)
		{
			try
			{
				// All steps of one upgrade share one transaction, so a failing ALTER leaves
				// setTransactionSuccessful unreached and the steps run before it are not marked
				// successful either.
				db.beginTransaction();
				
				// Each case lists every later step in order, so the cases act as a fall-through
				// chain. For example, oldVersion 4 runs V4, V5 and V6 in turn, and oldVersion 1, 2
				// or 3 also runs V3 first. An oldVersion above 6 matches no case, and the empty
				// transaction is still marked successful.
				switch (oldVersion) 
				{
					case 1: case 2: case 3:
						upgradeDataBaseSupportForV3(db);
						upgradeDataBaseSupportForV4(db);
						upgradeDataBaseSupportForV5(db);
						upgradeDataBaseSupportForV6(db);
						break;
					case 4:
						upgradeDataBaseSupportForV4(db);
						upgradeDataBaseSupportForV5(db);
						upgradeDataBaseSupportForV6(db);
						break;
					case 5:
						upgradeDataBaseSupportForV5(db);
						upgradeDataBaseSupportForV6(db);
						break;
					case 6:
						upgradeDataBaseSupportForV6(db);
						break;
				}
				
				db.setTransactionSuccessful();
				
				System.out.println("<<<--->>> setTransactionSuccessful()");
			}
			catch (Exception ex)
			{
				System.out.println("|||--||| LaunchPadSqliteHandler exception");
				// The exception is printed and not rethrown, so onUpgrade returns normally to
				// SQLiteOpenHelper even when a step failed.
				ex.printStackTrace();
			}
			
			finally {
				// Runs whether or not a step threw, so the transaction begun above is always
				// handed to endSqliteTransaction.
				LaunchPadUtilities.endSqliteTransaction(db);
				System.out.println("<<<--->>> endSqliteTransaction");
			}
				
			
		}
	}
	
	/**
	 * Adds the reader theme columns to the Products table
	 * @param db
	 */
	private void upgradeDataBaseSupportForV6(SQLiteDatabase db)
	{
		// SQLite only allows ADD COLUMN with NOT NULL when a non-null default is given; the
		// DEFAULT 0 fills these four columns with 0 for rows already present.
		db.execSQL("ALTER TABLE Products "+"ADD COLUMN 'ReaderThemeId' INTEGER NOT NULL DEFAULT 0");
		db.execSQL("ALTER TABLE Products "+"ADD COLUMN 'ReaderThemeVersion' INTEGER NOT NULL DEFAULT 0");
		db.execSQL("ALTER TABLE Products "+"ADD COLUMN 'Theme' INTEGER NOT NULL DEFAULT 0");
		db.execSQL("ALTER TABLE Products "+"ADD COLUMN 'ReaderThemeNewVersion' INTEGER NOT NULL DEFAULT 0");
	}
	
	private void upgradeDataBaseSupportForV5(SQLiteDatabase db)
	{
		// Description and Keywords are searched by the LIKE queries. ProductFilters gets one TEXT
		// column per filter name, which insertProductFilterMetaData fills by column name and
		// getFilterQueryString reads by GroupType.
		db.execSQL("ALTER TABLE Products "+"ADD COLUMN 'Description' text");
		db.execSQL("ALTER TABLE Products "+"ADD COLUMN 'Keywords' text");
		db.execSQL("CREATE TABLE ProductFilters ('ProductID' TEXT, 'grade' TEXT, 'subjects' TEXT, 'readinglevel' TEXT, 'theme' TEXT, 'dralevel' TEXT, 'readingearly' TEXT, 'readingguided' TEXT, 'contentgroup' TEXT, 'popularcat' TEXT)");
	}
	
	private void upgradeDataBaseSupportForV4(SQLiteDatabase db)
	{
		// NewContentVersion defaults to '' so rows from before this step read back as an empty
		// string, not null, in getNewBookVersion and updateProduct.
		db.execSQL("ALTER TABLE Products "+"ADD COLUMN 'ContentVersion' text");
		db.execSQL("ALTER TABLE Products "+"ADD COLUMN 'ForceUpdate' text");
		db.execSQL("ALTER TABLE Products "+"ADD COLUMN 'NewContentVersion' text  NOT NULL DEFAULT ''");
	}
	
	private void upgradeDataBaseSupportForV3(SQLiteDatabase db)
	{
		// Added columns go to the end of Products, so the order of these upgrade steps fixes the
		// tail of the positional INSERT value lists: ProductOrder, ContentVersion, ForceUpdate,
		// NewContentVersion, Description, Keywords, then the four reader theme columns.
		db.execSQL("ALTER TABLE Products "+"ADD COLUMN 'ProductOrder' INTEGER NOT NULL DEFAULT 0");
	}
	
	/**
	 * A null or empty list returns before the permit is taken. Each id is put into the SQL text as
	 * written, without quotes, so it must already be a valid SQL value such as a number. INSERT OR
	 * IGNORE skips a row a table constraint rejects instead of aborting the loop.
	 */
	public synchronized void insertPurchasedProduct(final ArrayList<String> arr) {
		if(arr == null || arr.size() == 0){
			return;
		}
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			
			// All ids go in one transaction; an exception stops the loop before
			// setTransactionSuccessful, so the batch is not marked successful as a whole.
			sqliteDatabase.beginTransaction();
			for(String strBookID : arr) {
				String queryStr = "Insert OR IGNORE into PurchasedProducts values ("+strBookID+")";
				sqliteDatabase.execSQL(queryStr);
			}
			sqliteDatabase.setTransactionSuccessful();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}
	
	/**
	 * Deletes all rows of Products and inserts the given products
	 * 
	 * @param arr
	 */
	public synchronized boolean updateAlldata(final HashMap<String, BookData> arr) {
		if(arr == null || arr.size() == 0){
			return false;
		}
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			
			// The delete shares the transaction with the inserts, so if an insert throws, the
			// emptying of the table is not marked successful either.
			sqliteDatabase.execSQL("delete from Products");
			
			// HashMap iteration order is unspecified, so rows go in in arbitrary order; display
			// order is carried by the ProductOrder value, not by insertion order.
			for(String strBookID : arr.keySet()) {
				// The INSERT has no column list, so values must follow the table's column order.
				// Position 0 is the id, 2 metaData, 3 title, 9 and 10 thumbnail height and width,
				// 14 ProductPath, 22 tracker, 23 ModifiedDate from datetime() and 24 subject,
				// matching the cursor indexes in getAllProducts. Numbers are turned into text with
				// +"" before EncrData, so for example a height of 120 is stored as encrypted "120"
				// and later restored with Integer.parseInt(DecrData(...)).
				String queryStr = "Insert or Ignore into Products values ('"+
						arr.get(strBookID).bookID+"','"+
						arr.get(strBookID).bookType+"','"+
						EncrData(arr.get(strBookID).metaData)+"','"+
						arr.get(strBookID).bookName.replace("'", "''")+"','"+
						arr.get(strBookID).isbn10+"','"+
						arr.get(strBookID).isbn13+"','"+
						EncrData(arr.get(strBookID).readingLevel)+"','"+
						EncrData(arr.get(strBookID).gridThumbnailPath)+"','"+
						EncrData(arr.get(strBookID).listThumbnailPath)+"','"+EncrData(arr.get(strBookID).thumbnailImgHgt+"")+"','"+
						EncrData(arr.get(strBookID).thumbnailImgWdt+"")+"','"+
						EncrData(arr.get(strBookID).isBookThumbnailDownload+"")+"','"+
						arr.get(strBookID).isBookDownload+"','"+
						EncrData(arr.get(strBookID).zipDownloadPath)+"','"+
						arr.get(strBookID).eBookPath+"','"+
						arr.get(strBookID).progress + "','"+
						arr.get(strBookID).totalSize +"','"+
						arr.get(strBookID).authorName.replace("'", "''") +"','"+
						arr.get(strBookID).UDID +"','"+
						arr.get(strBookID).isArchived + "','"+
						EncrData(arr.get(strBookID).totalContent+"") + "','"+
						arr.get(strBookID).supportedOrientations + "','"+
						EncrData(arr.get(strBookID).tracker+"")+"',"+"datetime(),'"+
						arr.get(strBookID).subject+"','"+
						arr.get(strBookID).gradeFrom+"','"+
						arr.get(strBookID).gradeTo+"','"+
						arr.get(strBookID).ageFrom+"','"+
						arr.get(strBookID).ageTo+"','"+
						EncrData(arr.get(strBookID).price)+"','"+
						arr.get(strBookID).subject2+"','"+
						EncrData(arr.get(strBookID).contentAesKey)+"','"+
						EncrData(arr.get(strBookID).SYSDate)+"','"+
						EncrData(arr.get(strBookID).SUBStartDate)+"','"+
						EncrData(arr.get(strBookID).SUBExpiryDate)+"','"+
						String.valueOf(arr.get(strBookID).isProductExtracted()) + "','"+
						arr.get(strBookID).productOrder+"','"+arr.get(strBookID).contentVersion+"','"+arr.get(strBookID).forceUpdate+"', '', '"+
						LaunchPadUtilities.getDBOptimizedString(arr.get(strBookID).description) + "','"+
						LaunchPadUtilities.getDBOptimizedString(arr.get(strBookID).listTagName)+"',"+
						arr.get(strBookID).readerThemeId + ","+
						arr.get(strBookID).readerThemeVersion +","+
						arr.get(strBookID).theme +",0)";
				sqliteDatabase.execSQL(queryStr);
				sqliteDatabase.execSQL(queryStr);
			}
			sqliteDatabase.setTransactionSuccessful();
			// The return happens inside try, but finally still ends the transaction, closes the
			// connection and releases the permit before the caller receives true.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return false;
	}
	
	/**
	 * Inserts new product to the table Products
	 * @param obj
	 */
	public synchronized void insertProduct(BookData obj)
	{
		try 
		{
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			
			// With a non-empty key set, the encrypted-column variant is used; otherwise every
			// value is written as plain text.
			if (LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY != null && !LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY.equals("")) {
				
				String queryStr = "Insert or Ignore into Products values ('"+obj.bookID+"','"+
						obj.bookType+"','"+
						EncrData(obj.metaData)+"','"+
						LaunchPadUtilities.getDBOptimizedString(obj.bookName) +"','"+
						obj.isbn10+"','"+
						obj.isbn13+"','"+
						EncrData(obj.readingLevel)+"','"+
						EncrData(obj.gridThumbnailPath)+"','"+
						EncrData(obj.listThumbnailPath)+"','"+
						EncrData(obj.thumbnailImgHgt+"")+"','"+
						EncrData(obj.thumbnailImgWdt+"")+"','"+
						EncrData(obj.isBookThumbnailDownload+"") +"','"+
						obj.isBookDownload+"',"+"'"+
						EncrData(obj.zipDownloadPath)+"','"+
						obj.eBookPath+"','"+
						obj.progress+"','"+
						obj.totalSize+"','"+
						LaunchPadUtilities.getDBOptimizedString(obj.authorName) +"','"+
						obj.UDID+"','"+
						obj.isArchived+"','"+
						EncrData(obj.totalContent+"") + "','"+
						obj.supportedOrientations + "','"+
						EncrData(obj.tracker+"")+"',"+"datetime(),'"+
						obj.subject+"','"+
						obj.gradeFrom+"','"+
						obj.gradeTo+"','"+
						obj.ageFrom+"','"+
						obj.ageTo+"','"+
						EncrData(obj.price)+"','"+
						obj.subject2+"','"+
						EncrData(obj.contentAesKey)+"','"+
						EncrData(obj.SYSDate)+"','"+
						EncrData(obj.SUBStartDate)+"','"+
						EncrData(obj.SUBExpiryDate)+"','"+
						String.valueOf(obj.isProductExtracted()) + "','"+
						obj.productOrder+"','"+obj.contentVersion+"','"+obj.forceUpdate+"', '', '"+
						LaunchPadUtilities.getDBOptimizedString(obj.description) + "','"+
						LaunchPadUtilities.getDBOptimizedString(obj.listTagName)+"',"+
						obj.readerThemeId + ","+
						obj.readerThemeVersion +","+
						obj.theme +",0"+
						")";
				
				
					sqliteDatabase.execSQL(queryStr);
				
			} else {
				
				// Plain variant: Java string concatenation turns a null String into the text null.
				// For example, a null eBookPath is stored as 'null', which the readers map back to
				// null through equals("null"), and a thumbnail height of 120 is stored as '120'.
				String queryStr = "Insert or Ignore into Products values ('"+obj.bookID+"','"+
						obj.bookType+"','"+
						obj.metaData+"','"+
						LaunchPadUtilities.getDBOptimizedString(obj.bookName) +"','"+
						obj.isbn10+"','"+
						obj.isbn13+"','"+
						obj.readingLevel+"','"+
						obj.gridThumbnailPath+"','"+
						obj.listThumbnailPath+"','"+
						obj.thumbnailImgHgt+"','"+
						obj.thumbnailImgWdt+"','"+
						obj.isBookThumbnailDownload +"','"+
						obj.isBookDownload+"',"+"'"+
						obj.zipDownloadPath+"','"+
						obj.eBookPath+"','"+
						obj.progress+"','"+
						obj.totalSize+"','"+
						LaunchPadUtilities.getDBOptimizedString(obj.authorName) +"','"+
						obj.UDID+"','"+
						obj.isArchived+"','"+
						obj.totalContent + "','"+
						obj.supportedOrientations + "','"+
						obj.tracker+"',"+"datetime(),'"+
						obj.subject+"','"+
						obj.gradeFrom+"','"+
						obj.gradeTo+"','"+
						obj.ageFrom+"','"+
						obj.ageTo+"','"+
						obj.price+"','"+
						obj.subject2+"','"+
						obj.contentAesKey+"','"+
						obj.SYSDate+"','"+
						obj.SUBStartDate+"','"+
						obj.SUBExpiryDate+"','"+
						String.valueOf(obj.isProductExtracted()) + "','"+
						obj.productOrder+"','"+obj.contentVersion+"','"+obj.forceUpdate+"', '', '"+
						LaunchPadUtilities.getDBOptimizedString(obj.description) + "','"+
						LaunchPadUtilities.getDBOptimizedString(obj.listTagName)+"',"+
						obj.readerThemeId + ","+
						obj.readerThemeVersion +","+
						obj.theme +",0"+
						")";
					sqliteDatabase.execSQL(queryStr);
				
			}
			
			// Runs before setTransactionSuccessful so the product row and its filter rows are
			// committed together.
			if(obj.filterArray != null) {
				insertProductFilterMetaData(obj.bookID, obj.filterArray);
			}
			sqliteDatabase.setTransactionSuccessful();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}
	
	/**
	 * Overwrites every descriptive column of the row with this ProductId. NewContentVersion is
	 * reset to '' and ReaderThemeNewVersion to 0, and ModifiedDate is left alone. An id with no
	 * row changes nothing and raises no error.
	 */
	public synchronized void updateProductMetaData(BookData obj)
	{
		try 
		{
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			
			// Same key test as insertProduct, so the encrypted columns are written in the same
			// form that insertProduct used for the row.
			if (LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY != null && !LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY.equals("")) {
				
				// ProductOrder is the one value written without quotes, so it lands as a number;
				// all other values, numbers included, are quoted text.
				String queryStr = "Update Products set PRODUCT_TYPE='"+obj.bookType+
						"', PRODUCT_RENDER_METADATA='"+EncrData(obj.metaData)+
						"', Title='"+LaunchPadUtilities.getDBOptimizedString(obj.bookName)+
						"', ISBN10='"+obj.isbn10+
						"', ISBN13='"+obj.isbn13+
						"', ReadingLevel='"+EncrData(obj.readingLevel)+
						"', GridThumbnailPath='"+EncrData(obj.gridThumbnailPath)+
						"', ListThumbnailPath='"+EncrData(obj.listThumbnailPath)+
						"', ThumbnailHeight='"+EncrData(obj.thumbnailImgHgt+"")+
						"', ThumbnailWidth='"+EncrData(obj.thumbnailImgWdt+"")+
						"', isThumbnailDownloaded='"+EncrData(obj.isBookThumbnailDownload+"")+
						"', isProductDownloaded='"+obj.isBookDownload+
						"', ProductServerPath='"+EncrData(obj.zipDownloadPath)+
						"', ProductPath='"+obj.eBookPath+
						"', Downloaded='"+obj.progress+
						"', TotalSize='"+obj.totalSize+
						"', Author='"+LaunchPadUtilities.getDBOptimizedString(obj.authorName)+
						"', UDID='"+obj.UDID+
						"', isArchived='"+obj.isArchived+"'"+
						", TotalContent='"+EncrData(obj.totalContent + "")+"'"+
						", SupportedOrientations='"+obj.supportedOrientations+"'"+
						", Tracker='"+EncrData(obj.tracker+"")+"'"+
						",GradeFrom='"+obj.gradeFrom+"'"+
						",AgeFrom='"+obj.ageFrom+"'"+
						",AgeTo='"+obj.ageTo+"'"+
						", SUBJECT='"+obj.subject+"'"+
						", SUBJECT2='"+obj.subject2+"'"+
						", GradeTo='"+obj.gradeTo+"'"+
						", SYSDate='"+EncrData(obj.SYSDate)+"'"+
						", SUBStartDate='"+EncrData(obj.SUBStartDate)+"'"+
						", SUBExpiryDate='"+EncrData(obj.SUBExpiryDate)+
						"', isProductExtracted='"+ String.valueOf(obj.isProductExtracted())+
						"',ProductOrder="+obj.productOrder+
						", ContentVersion='"+obj.contentVersion+
						"', ForceUpdate='"+obj.forceUpdate+"'"+
						", NewContentVersion= '', Description='"+LaunchPadUtilities.getDBOptimizedString(obj.description)+
						"', Keywords='"+LaunchPadUtilities.getDBOptimizedString(obj.listTagName) +"', ReaderThemeId = "+obj.readerThemeId+", "+
						"ReaderThemeVersion = "+obj.readerThemeVersion+", Theme = " +obj.theme +", ReaderThemeNewVersion = 0 where ProductId = '"+obj.bookID+"'";
				
				sqliteDatabase.execSQL(queryStr);
				
			} else {
				String queryStr = "Update Products set PRODUCT_TYPE='"+obj.bookType+
						"', PRODUCT_RENDER_METADATA='"+obj.metaData+
						"', Title='"+LaunchPadUtilities.getDBOptimizedString(obj.bookName)+
						"', ISBN10='"+obj.isbn10+
						"', ISBN13='"+obj.isbn13+
						"', ReadingLevel='"+obj.readingLevel+
						"', GridThumbnailPath='"+obj.gridThumbnailPath+
						"', ListThumbnailPath='"+obj.listThumbnailPath+
						"', ThumbnailHeight='"+obj.thumbnailImgHgt+
						"', ThumbnailWidth='"+obj.thumbnailImgWdt+
						"', isThumbnailDownloaded='"+obj.isBookThumbnailDownload+
						"', isProductDownloaded='"+obj.isBookDownload+
						"', ProductServerPath='"+obj.zipDownloadPath+
						"', ProductPath='"+obj.eBookPath+
						"', Downloaded='"+obj.progress+
						"', TotalSize='"+obj.totalSize+
						"', Author='"+LaunchPadUtilities.getDBOptimizedString(obj.authorName)+
						"', UDID='"+obj.UDID+
						"', isArchived='"+obj.isArchived+"'"+
						", TotalContent='"+obj.totalContent+"'"+
						", SupportedOrientations='"+obj.supportedOrientations+"'"+
						", Tracker='"+obj.tracker+"'"+
						",GradeFrom='"+obj.gradeFrom+"'"+
						",AgeFrom='"+obj.ageFrom+"'"+
						",AgeTo='"+obj.ageTo+"'"+
						", SUBJECT='"+obj.subject+"'"+
						", SUBJECT2='"+obj.subject2+"'"+
						", GradeTo='"+obj.gradeTo+"'"+
						", SYSDate='"+obj.SYSDate+"'"+
						", SUBStartDate='"+obj.SUBStartDate+"'"+
						", SUBExpiryDate='"+obj.SUBExpiryDate+
						"', isProductExtracted='"+ String.valueOf(obj.isProductExtracted())+
						"',ProductOrder="+obj.productOrder+", ContentVersion='"+obj.contentVersion+
						"', ForceUpdate='"+obj.forceUpdate+"'"+
						", NewContentVersion= '', Description='"+LaunchPadUtilities.getDBOptimizedString(obj.description)+
						"', Keywords='"+LaunchPadUtilities.getDBOptimizedString(obj.listTagName) +"', ReaderThemeId = "+obj.readerThemeId+", "+
						"ReaderThemeVersion = "+obj.readerThemeVersion+", Theme = " +obj.theme +", ReaderThemeNewVersion = 0 where ProductId = '"+obj.bookID+"'";
				
				sqliteDatabase.execSQL(queryStr);
			}
			
			// Replaces the product's filter rows in the same transaction, so the row update and
			// the filter rows succeed or fail as one unit.
			if(obj.filterArray != null) {
				insertProductFilterMetaData(obj.bookID, obj.filterArray);
			}
			
			sqliteDatabase.setTransactionSuccessful();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}
	
	
	/**
	 * Replaces the filter rows of the given product in ProductFilters.
	 * The filter name is the column and each value of its comma separated range
	 * becomes its own row, e.g.
	 * 
	 * <br>
	 * ProductID | subjects
	 * 
	 * <br>
	 * 9780000112 | Math
	 * <br>
	 * 9780000112 | Science
	 */
	public synchronized void insertProductFilterMetaData(String productID, JSONArray jsonArray) {
		String filtersStr = "";
		// Existing rows for the product are removed first, so a filter dropped from jsonArray does
		// not linger from an earlier call.
		sqliteDatabase.execSQL("Delete from ProductFilters where ProductID = ?", new Object[] { productID });
		try {
			for(int index = 0; index < jsonArray.length(); index ++) {
				JSONObject obj = jsonArray.optJSONObject(index);
				if(obj != null) {
					// Each entry names a column and a comma-separated range. For example,
					// {"name":"subjects","range":"Math,Science"} yields two rows, (id, Math) and
					// (id, Science), with the other columns null. A blank range is skipped, and
					// range parts are not trimmed, so "Math, Science" stores " Science".
					String rangeObj=obj.optString("range", "");
					if(!rangeObj.trim().equalsIgnoreCase("")) {
					
					String[] rangeArr = rangeObj.split(",");
					for(int j=0; j<rangeArr.length; j++) {
						
					    // The column name comes from the JSON and can only be embedded as an
					    // identifier, hence quoteIdentifier, while the product id and value are
					    // bound as parameters.
					    filtersStr = "INSERT or IGNORE INTO ProductFilters(ProductID"+", "+quoteIdentifier(obj.optString("name"))+") values (?, ?)";

						sqliteDatabase.execSQL(filtersStr, new Object[] { productID, rangeArr[j] });

					}	
					
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Wraps a name in double quotes and doubles any embedded double quote, so subjects becomes
	 * "subjects" and a"b becomes "a""b", which SQLite then reads as one column name.
	 */
	private static String quoteIdentifier(final String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * Encrypts the data being saved to sqlite
	 * @param value
	 * @return
	 */
	private String EncrData(String value)
	{
		try
		{
			// A null or blank value is returned as is, so empty text stays empty in the table and
			// never reaches the cipher.
			if(value != null && !value.trim().equals(""))
			{
				if (LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY != null
						&& LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY != "") 
				{
					// value is replaced only after encrypt returns, so when encryption throws, the
					// original plain text is returned and stored.
					value = LaunchPadSqliteEncryDecryHandler.encrypt(LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY, value);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return value;
	}
	
	/**
	 * Decrypts the information while retrieving data from sqlite
	 * @param value
	 * @return
	 */
	private String DecrData(String value) 
	{

		try 
		{
			// Skips null, blank and the text "null", so the 'null' placeholder written for null
			// fields reaches the readers' equals("null") checks unchanged.
			if (LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY != null && value != null && !value.trim().equals("") && !value.trim().equals("null")) 
			{
				// Any exception from decrypt is swallowed and the stored text is returned as read,
				// so a value that does not decrypt comes back unchanged.
				value = LaunchPadSqliteEncryDecryHandler.decrypt(LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY, value);
			}
			
		} catch (Exception e) {
		}

		return value;
	}
	
	/**
	 * isFromCatalogService selects which columns the update may touch; all four variants reset
	 * ReaderThemeNewVersion to 0 and store the derived NewContentVersion.
	 */
	public synchronized void updateProduct(final BookData obj, final boolean isFromCatalogService) {
		
		try 
		{
			System.out.println("obj.contentVersion ============== "+obj.contentVersion);
			// Both version reads take and release the permit themselves, so they must run before
			// this method acquires it; synchronized is reentrant, so these nested calls on the
			// same thread do not block.
			String bookVersion = getNewBookVersion(obj.bookID);
			if(obj.isProductExtracted()){
				String ver = getBookVersion(obj.bookID);
				// For an extracted product whose incoming version is non-empty and differs from
				// the stored one, the stored version becomes NewContentVersion. For example,
				// stored ContentVersion "2" and incoming "3" write NewContentVersion "2". In every
				// other case the stored NewContentVersion is kept.
				if(!obj.contentVersion.equals("")  && !ver.equals(obj.contentVersion)){bookVersion = ver;}
			}
			
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			System.out.println("bookVersion ===========  "+bookVersion);
			
			final String queryStr;
			// catalog updates leave thumbnail paths, download state and archive state untouched
			if(!isFromCatalogService)
			{
				// Both extracted variants leave ProductAuth unchanged, while both non-extracted
				// variants overwrite it with the encrypted contentAesKey.
				if(obj.isProductExtracted()){
					
					// The non-catalog variants do not set GradeFrom, GradeTo, AgeFrom, AgeTo,
					// SUBJECT or SUBJECT2, so those keep their stored values.
					queryStr = "Update Products set PRODUCT_TYPE='"+obj.bookType+
							"', PRODUCT_RENDER_METADATA='"+EncrData(obj.metaData)+
							"', Title='"+obj.bookName.replace("'", "''")+
							"', ISBN10='"+obj.isbn10+
							"', ISBN13='"+obj.isbn13+
							"', ReadingLevel='"+EncrData(obj.readingLevel)+
							"', GridThumbnailPath='"+EncrData(obj.gridThumbnailPath)+
							"', ListThumbnailPath='"+EncrData(obj.listThumbnailPath)+
							"', ThumbnailHeight='"+EncrData(obj.thumbnailImgHgt+"")+
							"', ThumbnailWidth='"+EncrData(obj.thumbnailImgWdt+"")+
							"', isThumbnailDownloaded='"+EncrData(obj.isBookThumbnailDownload+"")+
							"', isProductDownloaded='"+obj.isBookDownload+
							"', ProductServerPath='"+EncrData(obj.zipDownloadPath)+
							"', ProductPath='"+obj.eBookPath+
							"', Downloaded='"+obj.progress+
							"', TotalSize='"+obj.totalSize+
							"', Author='"+obj.authorName.replace("'", "''")+
							"', UDID='"+obj.UDID+
							"', isArchived='"+obj.isArchived+"'"+
							", TotalContent='"+EncrData(obj.totalContent+"")+"'"+
							", SupportedOrientations='"+obj.supportedOrientations+"'"+
							", Tracker='"+EncrData(obj.tracker+"")+"'"+
							", SYSDate='"+EncrData(obj.SYSDate)+"'"+
							", SUBStartDate='"+EncrData(obj.SUBStartDate)+"'"+
							", SUBExpiryDate='"+EncrData(obj.SUBExpiryDate)+
							"', isProductExtracted='"+ String.valueOf(obj.isProductExtracted())+
							"',ProductOrder="+obj.productOrder+
							", ContentVersion='"+obj.contentVersion+
							"', ForceUpdate='"+obj.forceUpdate+"'"+
							", NewContentVersion='"+bookVersion + "', Description='"+LaunchPadUtilities.getDBOptimizedString(obj.description)+
							"', Keywords='"+LaunchPadUtilities.getDBOptimizedString(obj.listTagName) +"', ReaderThemeId = "+obj.readerThemeId+", "+
									"ReaderThemeVersion = "+obj.readerThemeVersion+", Theme = " +obj.theme +", ReaderThemeNewVersion = 0 where ProductId = '"+obj.bookID+"'";
				}
				else
				{
					queryStr = "Update Products set PRODUCT_TYPE='"+obj.bookType+
							"', PRODUCT_RENDER_METADATA='"+EncrData(obj.metaData)+
							"', Title='"+obj.bookName.replace("'", "''")+
							"', ISBN10='"+obj.isbn10+
							"', ISBN13='"+obj.isbn13+
							"', ReadingLevel='"+EncrData(obj.readingLevel)+
							"', GridThumbnailPath='"+EncrData(obj.gridThumbnailPath)+
							"', ListThumbnailPath='"+EncrData(obj.listThumbnailPath)+
							"', ThumbnailHeight='"+EncrData(obj.thumbnailImgHgt+"")+
							"', ThumbnailWidth='"+EncrData(obj.thumbnailImgWdt+"")+
							"', isThumbnailDownloaded='"+EncrData(obj.isBookThumbnailDownload+"")+
							"', isProductDownloaded='"+obj.isBookDownload+
							"', ProductServerPath='"+EncrData(obj.zipDownloadPath)+
							"', ProductPath='"+obj.eBookPath+
							"', Downloaded='"+obj.progress+
							"', TotalSize='"+obj.totalSize+
							"', Author='"+obj.authorName.replace("'", "''")+
							"', UDID='"+obj.UDID+
							"', isArchived='"+obj.isArchived+"'"+
							", TotalContent='"+EncrData(obj.totalContent+"")+"'"+
							", SupportedOrientations='"+obj.supportedOrientations+"'"+
							", Tracker='"+EncrData(obj.tracker+"")+"'"+
							", SYSDate='"+EncrData(obj.SYSDate)+"'"+
							", SUBStartDate='"+EncrData(obj.SUBStartDate)+"'"+
							", SUBExpiryDate='"+EncrData(obj.SUBExpiryDate)+
							"', isProductExtracted='"+ String.valueOf(obj.isProductExtracted())+
							"',ProductOrder="+obj.productOrder+
							", ContentVersion='"+obj.contentVersion+
							"', ForceUpdate='"+obj.forceUpdate+"'"+
							", NewContentVersion='"+bookVersion + "', ProductAuth ='"+EncrData(obj.contentAesKey)+
							"', Description='"+LaunchPadUtilities.getDBOptimizedString(obj.description)+
							"', Keywords='"+LaunchPadUtilities.getDBOptimizedString(obj.listTagName) +
							"', ReaderThemeId = "+obj.readerThemeId+", "+
							"ReaderThemeVersion = "+obj.readerThemeVersion+
							", Theme = " +obj.theme +
							", ReaderThemeNewVersion = 0 " +
							"where ProductId = '"+obj.bookID+"'";
				}
			}
			else
			{
				if(obj.isProductExtracted()){
					// The catalog variants set GradeFrom, GradeTo, SUBJECT and SUBJECT2 but leave
					// AgeFrom and AgeTo, TotalSize, Downloaded, ProductPath and TotalContent as
					// stored.
					queryStr = "Update Products set PRODUCT_TYPE='"+obj.bookType+
							"', PRODUCT_RENDER_METADATA='"+EncrData(obj.metaData)+
							"', Title='"+obj.bookName.replace("'", "''")+
							"', ISBN10='"+obj.isbn10+
							"', ISBN13='"+obj.isbn13+
							"', ReadingLevel='"+EncrData(obj.readingLevel)+
							"',ThumbnailHeight='"+EncrData(obj.thumbnailImgHgt+"")+
							"', ThumbnailWidth='"+EncrData(obj.thumbnailImgWdt+"")+
							"',ProductServerPath='"+EncrData(obj.zipDownloadPath)+
							"', Author='"+obj.authorName.replace("'", "''")+
							"', GradeFrom='"+obj.gradeFrom+"'"+
							", SUBJECT='"+obj.subject+"'"+
							", SUBJECT2='"+obj.subject2+"'"+
							", GradeTo='"+obj.gradeTo+"'"+
							", UDID='"+obj.UDID +
							"',SupportedOrientations='"+obj.supportedOrientations+"'"+
							", Tracker='"+EncrData(obj.tracker+"")+"'"+
							", SYSDate='"+EncrData(obj.SYSDate)+"'"+
							", SUBStartDate='"+EncrData(obj.SUBStartDate)+"'"+
							", SUBExpiryDate='"+EncrData(obj.SUBExpiryDate)+
							"', isProductExtracted='"+ String.valueOf(obj.isProductExtracted())+
							"',ProductOrder="+obj.productOrder+
							", ContentVersion='"+obj.contentVersion+
							"', ForceUpdate='"+obj.forceUpdate+"'"+
							", NewContentVersion='"+bookVersion + "', Description='"+LaunchPadUtilities.getDBOptimizedString(obj.description)+
							"', Keywords='"+LaunchPadUtilities.getDBOptimizedString(obj.listTagName) +"', ReaderThemeId = "+obj.readerThemeId+", "+
							"ReaderThemeVersion = "+obj.readerThemeVersion+", Theme = " +obj.theme +", ReaderThemeNewVersion = 0 where ProductId = '"+obj.bookID+"'";
				}
				else
				{
					queryStr = "Update Products set PRODUCT_TYPE='"+obj.bookType+
							"', PRODUCT_RENDER_METADATA='"+EncrData(obj.metaData)+
							"', Title='"+obj.bookName.replace("'", "''")+
							"', ISBN10='"+obj.isbn10+
							"', ISBN13='"+obj.isbn13+
							"', ReadingLevel='"+EncrData(obj.readingLevel)+
							"',ThumbnailHeight='"+EncrData(obj.thumbnailImgHgt+"")+
							"', ThumbnailWidth='"+EncrData(obj.thumbnailImgWdt+"")+
							"',ProductServerPath='"+EncrData(obj.zipDownloadPath)+
							"', Author='"+obj.authorName.replace("'", "''")+
							"', GradeFrom='"+obj.gradeFrom+"'"+
							", SUBJECT='"+obj.subject+"'"+
							", SUBJECT2='"+obj.subject2+"'"+
							", GradeTo='"+obj.gradeTo+"'"+
							", UDID='"+obj.UDID+
							"',SupportedOrientations='"+obj.supportedOrientations+"'"+
							", Tracker='"+EncrData(obj.tracker+"")+"'"+
							", SYSDate='"+EncrData(obj.SYSDate)+"'"+
							", SUBStartDate='"+EncrData(obj.SUBStartDate)+"'"+
							", SUBExpiryDate='"+EncrData(obj.SUBExpiryDate)+
							"', isProductExtracted='"+ String.valueOf(obj.isProductExtracted())+
							"',ProductOrder="+obj.productOrder+
							", ContentVersion='"+obj.contentVersion+
							"', ForceUpdate='"+obj.forceUpdate+"'"+
							", NewContentVersion='"+bookVersion + "', ProductAuth ='"+EncrData(obj.contentAesKey)+
								"', Description='"+LaunchPadUtilities.getDBOptimizedString(obj.description)+
								"', Keywords='"+LaunchPadUtilities.getDBOptimizedString(obj.listTagName) +"', ReaderThemeId = "+obj.readerThemeId+", "+
								"ReaderThemeVersion = "+obj.readerThemeVersion+", Theme = " +obj.theme +
								", ReaderThemeNewVersion = 0"+" where ProductId = '"+obj.bookID+"'";
						
				}
			}
			// The object and LaunchPadConstants.dataDict are updated before the SQL runs, so the
			// in-memory map already holds the new object even if execSQL then throws.
			obj.newContentVersion = bookVersion;
			//update the new product in hash Map
			LaunchPadConstants.dataDict.put(obj.bookID, obj);
			
			sqliteDatabase.execSQL(queryStr);
			
			// Filter rows are replaced inside the same transaction as the row update.
			if(obj.filterArray != null) {
				insertProductFilterMetaData(obj.bookID, obj.filterArray);
			}
			sqliteDatabase.setTransactionSuccessful();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}
	
	/**
	 * Works in two separate permit holds: the first stamps ModifiedDate with SQLite's datetime(),
	 * the current UTC time as YYYY-MM-DD HH:MM:SS, and the second reads that value back into
	 * obj.lastModified. Another caller may run between the two.
	 */
	public synchronized void updateDate(BookData obj)
	{
		try 
		{
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			
			sqliteDatabase.execSQL("Update Products set ModifiedDate = datetime()  where ProductId = "+obj.bookID);
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		
		try
		{
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();

			Cursor cur = sqliteDatabase.rawQuery("select ModifiedDate from Products where Productid = " + obj.bookID, null);
			
			if(cur.moveToFirst())
			{
				// convertToDate parses with LaunchPadConstants.DATE_FORMAT_1 and yields null,
				// after showing an alert, when the text does not match it.
				obj.lastModified = convertToDate(cur.getString(cur.getColumnIndex("ModifiedDate")));
			}
		}
		catch (final Exception e) 
		{
			e.printStackTrace();
		} 
		finally
		{
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}
	
	/**
	 * Loads every Products row. An exception on any row ends the loop, and the rows read before it
	 * are still returned.
	 */
	public synchronized ArrayList<BookData> getAllProducts() {

		ArrayList<BookData> arr = new ArrayList<BookData>();

		try {
			
			SEMAPHORE.acquire();
			
			sqliteDatabase = getReadableDatabase();
			Cursor cursor = sqliteDatabase.rawQuery("Select * from Products", null);

			// The first 25 fields are read by position, which relies on the column order shared
			// with the positional INSERTs; later fields are read by column name.
			if (cursor.moveToFirst()) {

				do {
					final BookData obj = new BookData();
					// The text null maps back to null. A true SQL NULL would make getString return
					// null and the equals call throw, ending the loop.
					obj.bookID = cursor.getString(0).equals("null") ? null : cursor.getString(0);
					obj.bookType = cursor.getString(1).equals("null") ? null : cursor.getString(1);
					obj.metaData = DecrData(cursor.getString(2)).equals("null") ? null : DecrData(cursor.getString(2));
					obj.bookName = cursor.getString(3).equals("null") ? null : cursor.getString(3);
					obj.isbn10 = cursor.getString(4).equals("null") ? null : cursor.getString(4);
					obj.isbn13 = cursor.getString(5).equals("null") ? null : cursor.getString(5);
					obj.readingLevel = DecrData(cursor.getString(6)).equals("null") ? null : DecrData(cursor.getString(6));
					obj.gridThumbnailPath = DecrData(cursor.getString(7)).equals("null") ? null : DecrData(cursor.getString(7));
					obj.listThumbnailPath = DecrData(cursor.getString(8)).equals("null") ? null : DecrData(cursor.getString(8));
					// Unlike getAllProductsForLoginedUser, these parses are not wrapped, so one
					// non-numeric height, width, content count or tracker ends reading of all
					// later rows.
					obj.thumbnailImgHgt = Integer.parseInt(DecrData(cursor.getString(9)));
					obj.thumbnailImgWdt = Integer.parseInt(DecrData(cursor.getString(10)));
					obj.isBookThumbnailDownload = DecrData(cursor.getString(11)).equals("true");
					obj.isBookDownload = cursor.getString(12).equals("true");
					obj.zipDownloadPath = DecrData(cursor.getString(13)).equals("null") ? null : DecrData(cursor.getString(13));
					obj.eBookPath = cursor.getString(14).equals("null") ? null : cursor.getString(14);
					obj.progress = cursor.getInt(15);
					obj.totalSize = cursor.getInt(16);
					obj.authorName = cursor.getString(17).equals("null") ? null : cursor.getString(17);
					obj.UDID = cursor.getString(18).equals("null") ? null : cursor.getString(18);
					obj.isArchived = cursor.getString(19).equals("true");
					obj.totalContent = Integer.parseInt(DecrData(cursor.getString(20)));
					obj.supportedOrientations = cursor.getString(21).equals("null") ? null : cursor.getString(21);
					obj.tracker = Integer.parseInt(DecrData(cursor.getString(22)));
					obj.lastModified = convertToDate(cursor.getString(23));
					obj.subject = cursor.getString(24).equals("null") ? null : cursor.getString(24);
					obj.contentAesKey = DecrData(cursor.getString(cursor.getColumnIndex("ProductAuth"))).equals("null")? null : DecrData(cursor.getString(cursor.getColumnIndex("ProductAuth")));
					
					obj.SYSDate = DecrData(cursor.getString(cursor.getColumnIndex("SYSDate")));
					obj.SUBStartDate = DecrData(cursor.getString(cursor.getColumnIndex("SUBStartDate")));
					obj.SUBExpiryDate = DecrData(cursor.getString(cursor.getColumnIndex("SUBExpiryDate")));
					// setProductExtracted receives the stored text, which the writers produce with
					// String.valueOf(isProductExtracted()), for example "true".
					obj.setProductExtracted(cursor.getString(cursor.getColumnIndex("isProductExtracted")));
					obj.productOrder = cursor.getInt(cursor.getColumnIndex("ProductOrder"));
					obj.contentVersion = cursor.getString(cursor.getColumnIndex("ContentVersion"));
					obj.newContentVersion = cursor.getString(cursor.getColumnIndex("NewContentVersion"));
					obj.forceUpdate = cursor.getString(cursor.getColumnIndex("ForceUpdate"));
					obj.description = cursor.getString(cursor.getColumnIndex("Description"));
					obj.listTagName = cursor.getString(cursor.getColumnIndex("Keywords"));
					obj.readerThemeId = cursor.getInt(cursor.getColumnIndex("ReaderThemeId"));
					obj.readerThemeVersion = cursor.getInt(cursor.getColumnIndex("ReaderThemeVersion"));
					obj.theme = cursor.getInt(cursor.getColumnIndex("Theme"));
					obj.readerThemeNewVersion = cursor.getInt(cursor.getColumnIndex("ReaderThemeNewVersion"));
					arr.add(obj);
				} while (cursor.moveToNext());
			}
		} 
		catch (final Exception e) {
			e.printStackTrace();
		} 
		finally 
		{
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

		return arr;
	}
	
	/**
	 * A new SimpleDateFormat is built on each call. Any failure, including a null or non-matching
	 * date, shows an alert from the app name and ACTION_NOT_COMPLETED strings and returns null.
	 */
	private Date convertToDate(final String date)
	{
		try {
			return (new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_1)).parse(date);
		} catch (Throwable e) {
			LaunchPadUtilities.showMessageAlert(-1, context.getResources().getString(R.string.APP_NAME), 
												context.getResources().getString(R.string.ACTION_NOT_COMPLETED), 
												context);
			e.printStackTrace();
		}
	
		return null;
	}
	
	/**
	 * Pending means the stored ProductPath text is 'null'. Ids come from dataDict's key set:
	 * Set.toString gives "[101, 205]", and stripping the brackets leaves "101, 205" for the IN
	 * list, unquoted, so the ids must already be valid SQL values.
	 */
	public synchronized ArrayList<String> getAllPending() {

		ArrayList<String> arr = new ArrayList<String>();

		try {
			
			SEMAPHORE.acquire();
			
			sqliteDatabase = getReadableDatabase();
			Cursor cursor = sqliteDatabase
					.rawQuery("Select ProductId from Products where ProductPath == 'null' and ProductId IN ("+LaunchPadConstants.dataDict.keySet().toString().replace("[", "").replace("]", "")+")", null);

			if (cursor.moveToFirst()) {

				do {
					arr.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

		return arr;
	}
	
	/**
	 * The complement of getAllPending over the same dataDict ids, keeping rows whose ProductPath
	 * is anything other than the text 'null'.
	 */
	public synchronized ArrayList<String> getAllDownloaded() {

		ArrayList<String> arr = new ArrayList<String>();

		try {
			
			SEMAPHORE.acquire();
			
			sqliteDatabase = getReadableDatabase();
			Cursor cursor = sqliteDatabase
					.rawQuery("Select ProductId from Products where ProductPath != 'null' and ProductId IN ("+LaunchPadConstants.dataDict.keySet().toString().replace("[", "").replace("]", "")+")", null);


			if (cursor.moveToFirst()) {

				do {
					arr.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

		return arr;
	}
	
	/**
	 * Searches five columns with case-insensitive LIKE over all Products rows, not only assigned
	 * ones. All five are written as plain text by every insert and update here, so matching works
	 * on the stored values.
	 */
	public synchronized ArrayList<String> getProductIdsForText(final String search) {
		
		// Single quotes are doubled so the text cannot end the SQL string literal.
		final String searchText = search.replace("'", "''").replace("%", "\\%").replace("_", "\\_");
		
		ArrayList<String> arr = new ArrayList<String>();

		try {
			
			SEMAPHORE.acquire();
			
			sqliteDatabase = getReadableDatabase();
			final Cursor cursor = sqliteDatabase.rawQuery("SELECT ProductId FROM Products WHERE " +
					"Title LIKE '%%"+searchText+"%%' OR " +
					"Author LIKE '%%"+searchText+"%%' OR " +
					"Description LIKE '%%"+searchText+"%%' OR " +
					"Keywords LIKE '%%"+searchText+"%%' OR " +
					"ISBN13 LIKE '%%"+searchText+"%%'", null);
			
			if (cursor.moveToFirst()) {
				do {
					arr.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

		return arr;
	}
	
	/**
	 * Purchased counts PurchasedProducts rows, while Pending and Available count Products rows by
	 * ProductPath, without the dataDict limit that getAllPending uses. All three values are stored
	 * as strings, and the map is filled only after all three queries succeed, so a failure returns
	 * an empty map.
	 */
	public synchronized HashMap<String, String> countFromAllProducts() {
		int pending = 0, total = 0, available = 0;
		final HashMap<String, String> dict = new HashMap<String, String>(3);

		try {
			SEMAPHORE.acquire();
			
			sqliteDatabase = getReadableDatabase();
			Cursor cursor = sqliteDatabase.rawQuery("Select count(*) from PurchasedProducts", null);
			if (cursor.moveToFirst()) {
				total = cursor.getInt(0);
			}

			cursor = sqliteDatabase.rawQuery("Select count(*) from Products where ProductPath == 'null'", null);
			if (cursor.moveToFirst()) {
				pending = Integer.parseInt(cursor.getString(0));
			}

			cursor = sqliteDatabase.rawQuery("Select count(*) from Products where ProductPath != 'null'", null);
			if (cursor.moveToFirst()) {
				available = Integer.parseInt(cursor.getString(0));
			}

			dict.put("Purchased", total+"");
			dict.put("Pending", pending+"");
			dict.put("Available", available+"");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

		return dict;

	}

	/**
	 * Columns are read by position: 0 id, 1 name, 2 last-updated time, 3 comma-separated product
	 * ids. The text null in name or ids becomes null.
	 */
	public synchronized ArrayList<CollectionData> getAllCollections()
	{
		final ArrayList<CollectionData> array = new ArrayList<CollectionData>();

		try {
		
			SEMAPHORE.acquire();
			
			sqliteDatabase = getReadableDatabase();
			final Cursor cursor = sqliteDatabase.rawQuery("Select * from Product_Collection",null);
			
			if(cursor.moveToFirst()) {
				do{
					final CollectionData obj = new CollectionData();
					obj.collectionId         = cursor.getInt(0);
					obj.collectionName       = cursor.getString(1).equals("null") ? null : cursor.getString(1);
					obj.collectionDate       = convertToDate(cursor.getString(2));
					obj.collectionProductIds = cursor.getString(3).equals("null") ? null : getArrayFromCSV(cursor.getString(3));
					array.add(obj);
				} while(cursor.moveToNext());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

		return array;
	}
	
	/**
	 * converts comma separated array to java ArrayList
	 * @param csv - String containing all productID's
	 * @return
	 */
	private ArrayList<String> getArrayFromCSV(final String csv) {
		final ArrayList<String> arr = new ArrayList<String>();

		if (!csv.equals("")) {
			final String[] values = csv.split(",");
			for (String string : values) {
				arr.add(string.trim());
			}
		}

		return arr;
	}
	
	/**
	 * The new row starts with PRODUCT_IDS '' so getAllCollections reads it as an empty list. Its
	 * id is assigned by the table, not here.
	 */
	public synchronized void addNewCollection(final String collectionName) {
		try {
			
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			
			sqliteDatabase.execSQL("Insert into Product_Collection(COLLECTION_NAME, LAST_UPDATED, PRODUCT_IDS) values "
					+ "('"+collectionName.replace("'", "''")+"',datetime(),'')");
			
			sqliteDatabase.setTransactionSuccessful();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
		}
	}
	
	/**
	 * Writes the list as its toString without brackets, so [101, 205] is stored as "101, 205", the
	 * form getArrayFromCSV trims back. A null name concatenates to the text null, which
	 * getAllCollections maps back to null.
	 */
	public synchronized void updateCollection(final CollectionData obj) {
		try {
			
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL("Update Product_Collection set PRODUCT_IDS='"+obj.collectionProductIds.toString().replace("[", "").replace("]", "")+
								   "', COLLECTION_NAME='"+(obj.collectionName == null ? null : obj.collectionName.replace("'", "''"))+
								   "', LAST_UPDATED = datetime() where PRODUCT_COLLECTION_ID = "+obj.collectionId);
			sqliteDatabase.setTransactionSuccessful();

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
		}
	}
	
	/**
	 * Deletes by the numeric collection id; an id with no row changes nothing.
	 */
	public synchronized void deleteCollection(final CollectionData obj) {
		try {
			
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL("Delete from Product_Collection where PRODUCT_COLLECTION_ID = "+obj.collectionId);
			sqliteDatabase.setTransactionSuccessful();

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
		}
	}
	
	/**
	 * Same column mapping as getAllProducts, limited to the ids from
	 * loginnDetails.getAssignedBookIds().
	 */
	public synchronized ArrayList<BookData> getAllProductsForLoginedUser() {
		System.out.println("<<<--->>> getAllProductsForLoginedUser"+Thread.currentThread().getName());

		final ArrayList<BookData> arr = new ArrayList<BookData>();

		try {
			
			SEMAPHORE.acquire();
			
			sqliteDatabase = getReadableDatabase();
			Cursor cursor = sqliteDatabase.rawQuery("Select * from Products where ProductId IN ("+LaunchPadConstants.loginnDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "")+")", null);

			System.out.println("cursor size "+cursor.getCount());
			if (cursor.moveToFirst()) {

				do {
					BookData obj = new BookData();
					obj.bookID = cursor.getString(0).equals("null") ? null : cursor.getString(0);
					obj.bookType = cursor.getString(1).equals("null") ? null : cursor.getString(1);
					obj.metaData = DecrData(cursor.getString(2)).equals("null") ? null : DecrData(cursor.getString(2));
					obj.bookName = cursor.getString(3).equals("null") ? null : cursor.getString(3);
					obj.isbn10 = cursor.getString(4).equals("null") ? null : cursor.getString(4);
					obj.isbn13 = cursor.getString(5).equals("null") ? null : cursor.getString(5);
					obj.readingLevel = DecrData(cursor.getString(6)).equals("null") ? null : DecrData(cursor.getString(6));
					obj.gridThumbnailPath = DecrData(cursor.getString(7)).equals("null") ? null : DecrData(cursor.getString(7));
					obj.listThumbnailPath = DecrData(cursor.getString(8)).equals("null") ? null : DecrData(cursor.getString(8));
					// Each parse here has its own catch, so a bad value leaves that field at its
					// default and the row is still added.
					try {
						obj.thumbnailImgHgt = Integer.parseInt(DecrData(cursor.getString(9)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						obj.thumbnailImgWdt = Integer.parseInt(DecrData(cursor.getString(10)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					obj.isBookThumbnailDownload = DecrData(cursor.getString(11)).equals("true");
					obj.isBookDownload = cursor.getString(12).equals("true");
					obj.zipDownloadPath = DecrData(cursor.getString(13)).equals("null") ? null : DecrData(cursor.getString(13));
					try {
						obj.eBookPath = cursor.getString(14).equals("null") ? null : cursor.getString(14);
					} catch (Exception e) {
						e.printStackTrace();
					}
					obj.progress = cursor.getInt(15);
					obj.totalSize = cursor.getInt(16);
					obj.authorName = cursor.getString(17).equals("null") ? null : cursor.getString(17);
					obj.UDID = cursor.getString(18).equals("null") ? null : cursor.getString(18);
					obj.isArchived = cursor.getString(19).equals("true");
					try {
						obj.totalContent = Integer.parseInt(DecrData(cursor.getString(20)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					obj.supportedOrientations = cursor.getString(21).equals("null") ? null : cursor.getString(21);
					try {
						obj.tracker = Integer.parseInt(DecrData(cursor.getString(22)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					obj.lastModified = convertToDate(cursor.getString(23));
					obj.subject = cursor.getString(24).equals("null") ? null : cursor.getString(24);
					obj.contentAesKey = DecrData(cursor.getString(cursor.getColumnIndex("ProductAuth"))).equals("null")? null : DecrData(cursor.getString(cursor.getColumnIndex("ProductAuth")));
					
					obj.SYSDate = DecrData(cursor.getString(cursor.getColumnIndex("SYSDate")));
					obj.SUBStartDate = DecrData(cursor.getString(cursor.getColumnIndex("SUBStartDate")));
					obj.SUBExpiryDate = DecrData(cursor.getString(cursor.getColumnIndex("SUBExpiryDate")));
					obj.setProductExtracted(cursor.getString(cursor.getColumnIndex("isProductExtracted")));
					obj.productOrder = cursor.getInt(cursor.getColumnIndex("ProductOrder"));
					obj.contentVersion = cursor.getString(cursor.getColumnIndex("ContentVersion"));
					obj.newContentVersion = cursor.getString(cursor.getColumnIndex("NewContentVersion"));
					obj.forceUpdate = cursor.getString(cursor.getColumnIndex("ForceUpdate"));
					obj.description = cursor.getString(cursor.getColumnIndex("Description"));
					obj.listTagName = cursor.getString(cursor.getColumnIndex("Keywords"));
					obj.readerThemeId = cursor.getInt(cursor.getColumnIndex("ReaderThemeId"));
					obj.readerThemeVersion = cursor.getInt(cursor.getColumnIndex("ReaderThemeVersion"));
					obj.theme = cursor.getInt(cursor.getColumnIndex("Theme"));
					obj.readerThemeNewVersion = cursor.getInt(cursor.getColumnIndex("ReaderThemeNewVersion"));
					arr.add(obj);
				} while (cursor.moveToNext());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

		return arr;
	}
	
	/**
	 * Same five-column match as getProductIdsForText, joined by AND to the assigned-id list, so
	 * only the student's books can match.
	 */
	public synchronized ArrayList<String> getProductIdsForTextForStudent(final String search) {
		
		final String searchText = search.replace("'", "''").replace("%", "\\%").replace("_", "\\_");

		ArrayList<String> arr = new ArrayList<String>();

		try {
			
			SEMAPHORE.acquire();
			
			sqliteDatabase = getReadableDatabase();
			final Cursor cursor = sqliteDatabase.rawQuery("SELECT ProductId FROM Products WHERE (Title LIKE '%%"+searchText+"%%' OR " +
								"Author LIKE '%%"+searchText+"%%'" +
								"OR ISBN13 LIKE '%%"+searchText+"%%'" +
								"OR Description LIKE '%%"+searchText+"%%'" +
								"OR Keywords LIKE '%%"+searchText+"%%')" +
								" AND (ProductId IN ("+LaunchPadConstants.loginnDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "")+"))", null);
			
			if (cursor.moveToFirst()) {
				do {
					arr.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	
		return arr;
	}
	
	/**
	 * The ids here are rows that exist locally and are in the assigned list; an assigned id with
	 * no Products row is not returned.
	 */
	public synchronized ArrayList<String> getAllProductIdsForStudent() {
		
		ArrayList<String> arr = new ArrayList<String>();

		try {
			
			SEMAPHORE.acquire();
			
			sqliteDatabase = getReadableDatabase();
			final Cursor cursor = sqliteDatabase.rawQuery("Select ProductId from Products where ProductId IN ("+LaunchPadConstants.loginnDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "")+")", null);
			if (cursor.moveToFirst()) {
				do {
					arr.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

		return arr;
	}

	
	/**
	 * Maps each local product outside the assigned list to "expiry,path", with both parts passed
	 * through DecrData. ProductPath is plain text, so it comes back unchanged, and a product not
	 * downloaded gives "expiry,null".
	 */
	public synchronized Map<String,String> getAllNonAssignedProductsFromDB() 
	{
		Map<String,String> nonAssignedProducts = new HashMap<String,String>();
		Cursor cursor = null;
		try 
		{
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery("Select ProductId , SUBExpiryDate , ProductPath from Products where ProductId NOT" +
					" IN ("+LaunchPadConstants.loginnDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "")+")", null);
			if (cursor.moveToFirst()) 
			{
				do 
				{
					nonAssignedProducts.put(cursor.getString(cursor.getColumnIndex("ProductId")),DecrData(cursor.getString(cursor.getColumnIndex("SUBExpiryDate")))+","+DecrData(cursor.getString(cursor.getColumnIndex("ProductPath"))));
				} while (cursor.moveToNext());
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			// This method closes its cursor before closing the connection.
			if(cursor != null)
				cursor.close();
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return nonAssignedProducts;
	}
	
	/**
	 * Removes only the Products row; rows in ProductFilters, PurchasedProducts and collections
	 * that carry the same id stay.
	 */
	public synchronized void deleteProductFromproductsTable(String productId)
	{
		try 
		{
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL("delete from Products where ProductId = '"+productId+"'");
			sqliteDatabase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally{
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}
	
	
	/**
	 * Replaces the whole User_Notifications table with the manager's current list in one
	 * transaction. Free-text fields go through getDBOptimizedString; ids, flags and dates are
	 * embedded as they are.
	 */
	public synchronized void insertNotifications(NotificationsManager notificationManager)
	{
		Notifications notification;
		// The count is taken once before the loop, so the loop visits indexes 0 to count-1 of the
		// manager as it was at that moment.
		int notificationCount = notificationManager.getNotificationCount();
		try 
		{
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			
			sqliteDatabase.execSQL("delete from User_Notifications");
			
			for(int i=0; i<notificationCount; i++)
			{
				notification = notificationManager.getNotificationAtIndex(i);
				String queryStr = "insert into User_Notifications"+
						" ('EntityAuthor', 'NotificationTypeDescription'," +
						"'NotificationTypeTitle','NotificationTypeID', " +
						"'NotificationCategory', 'EntityID', " +
						"'NotificationGroup', 'EntityTitle', 'EntityType', " +
						"'EntityDescription', 'ActionURL', 'ActionName', " +
						"'NotificationIsRead', 'NotificationCreatedDate', " +
						"'NotificationCreatorUserName', 'NotificationDescription', " +
						"'NotificationType', 'NotificationID', 'NotificationTitle')"+
						" values ('"+LaunchPadUtilities.getDBOptimizedString(notification.getEntityDetailsEntityAuthor())+"','"+
						LaunchPadUtilities.getDBOptimizedString(notification.getEntityDetailsDescription())+"','"+
						LaunchPadUtilities.getDBOptimizedString(notification.getEntityDetailsTitle())+"','"+
						notification.getEntityDetailsId()+"','"+
						notification.getNotificationCategory()+"','"+
						notification.getEntityDetailsEntityId()+"','"+
						notification.getNotificationGroup()+"','"+
						LaunchPadUtilities.getDBOptimizedString(notification.getEntityDetailsEntityTitle())+"','"+
						notification.getEntityDetailsType()+"','"+
						LaunchPadUtilities.getDBOptimizedString(notification.getEntityDetailsEntityDescription())+"','"+
						notification.getEntityActionActionURL()+"','"+
						LaunchPadUtilities.getDBOptimizedString(notification.getEntityActionActionName())+"','"+
						notification.isRead()+"','"+
						notification.getCreatedOn()+"','"+
						LaunchPadUtilities.getDBOptimizedString(notification.getCreatorUserName())+"','"+
						LaunchPadUtilities.getDBOptimizedString(notification.getDescription())+"','"+
						notification.getNotificationType()+"','"+
						notification.getNotificationId()+"','"+
						LaunchPadUtilities.getDBOptimizedString(notification.getTitle())+"')";
				
				sqliteDatabase.execSQL(queryStr);
			}
			sqliteDatabase.setTransactionSuccessful();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally 
		{
			LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}
	
	/**
	 * Returns 0 when no row has this id or the query fails.
	 */
	public synchronized int getBookSize(final BookData bookData) {
		
		int size = 0;
		try {
			
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			Cursor cursor = sqliteDatabase.rawQuery("Select TotalSize from Products where ProductId = '"+bookData.bookID+"'", null);
			if(cursor.moveToFirst())
				size = cursor.getInt(cursor.getColumnIndex("TotalSize"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		
		return size;
	}
	
	/**
	 * Returns "" when no row matches. updateProduct calls it before taking its own permit, since
	 * this method takes the permit itself.
	 */
	public synchronized String getBookVersion(String bookID) {
		
		String bookVersion = "";
		try {
			
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			Cursor cursor = sqliteDatabase.rawQuery("Select ContentVersion from Products where ProductId = '"+bookID+"'", null);
			if(cursor.moveToFirst())
				bookVersion = cursor.getString(cursor.getColumnIndex("ContentVersion"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally { 
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		
		return bookVersion;
	}
	
	/**
	 * Returns "" for a missing row; rows from before the NewContentVersion column also give ""
	 * through that column's default.
	 */
	public synchronized String getNewBookVersion(String bookID) {
		
		String bookVersion = "";
		try {
			
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			Cursor cursor = sqliteDatabase.rawQuery("Select NewContentVersion from Products where ProductId = '"+bookID+"'", null);
			if(cursor.moveToFirst())
				bookVersion = cursor.getString(cursor.getColumnIndex("NewContentVersion"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		
		return bookVersion;
	}
	
	/**
	 * Returns ProductAuth as stored, without DecrData, so a value written through EncrData reaches
	 * the caller still encrypted.
	 */
	public synchronized String getAESKey(String bookID) {
		
		String aesKey= "";
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			Cursor cursor = sqliteDatabase.rawQuery("Select ProductAuth from Products where ProductId = '"+bookID+"'", null);
			if(cursor.moveToFirst())
				aesKey = cursor.getString(cursor.getColumnIndex("ProductAuth"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		
		return aesKey;
	}
	
	
	/**
	 * The permit is held across building and running the query. The two builder methods take no
	 * permit, so calling them here does not block.
	 */
	public synchronized ArrayList<String> getDisplayProductIds() {
		
		try {
			SEMAPHORE.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		final String filterString = getFilterQueryString();
		final String searchString = getSearchQueryString(LaunchPadConstants.searchText);
		String queryString = "";
		
		// With filters, the search query becomes a subquery ANDed onto the last SELECT of the
		// INTERSECT chain. Because INTERSECT keeps only ids present in every part, the result is
		// still the ids matching all filters and the search.
		if(filterString != null && !filterString.equalsIgnoreCase("")) {
			queryString = filterString + " AND ProductID IN( " + searchString+")";
		} else {
			// No filters, or only a DownloadStatus filter with both values selected, leaves the
			// search query alone, which still limits results to assigned ids.
			queryString = searchString;
		}
		ArrayList<String> arr = new ArrayList<String>();
		
		try {
			sqliteDatabase = getReadableDatabase();
			Cursor cursor = sqliteDatabase.rawQuery(queryString, null);
			if (cursor.moveToFirst()) {
				do {
					arr.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			LaunchPadUtilities.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		
		return arr;
	}
	
	/**
	 * Builds the query for the product ids assigned to the logged in user,
	 * narrowed by the search text when it is not empty
	 * @param searchText
	 * @return
	 */
	public String getSearchQueryString(final String searchText) {
		// searchText must not be null. An empty text gives only the assigned-id condition; for
		// example, "cat" yields "SELECT DISTINCT ProductId FROM Products WHERE (Title LIKE
		// '%%cat%%' OR ...) AND (ProductId IN (101, 205))".
		String queryString = "";
		
		if(!searchText.equalsIgnoreCase("")) {
			
			final String likeText = searchText.replace("'", "''");
			
			queryString = "(Title LIKE '%%"+likeText+"%%' OR " +
					"Author LIKE '%%"+likeText+"%%' OR " +
					"Description LIKE '%%"+likeText+"%%' OR " +
					"Keywords LIKE '%%"+likeText+"%%' OR " +
					"ISBN13 LIKE '%%"+likeText+"%%')";
		}
		
		String assignedIds = "(ProductId IN ("+LaunchPadConstants.loginnDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "")+"))";	
				
		queryString = "SELECT DISTINCT ProductId FROM Products WHERE "+((!queryString.equalsIgnoreCase("")) ? queryString+" AND "+assignedIds : assignedIds);
		
		return queryString;
	}
	
	
	/**
	 * Builds one query per selected filter group and joins them with INTERSECT,
	 * or returns null when no filter is selected
	 * @return
	 */
	public String getFilterQueryString() {
		
		// Returns null, not "", when nothing is selected, which getDisplayProductIds checks for.
		if(LaunchPadConstants.selectedFilters.size() == 0)
			return null;
		
		String queryStr = "";
		HashMap<String, String> selectedFilters = new HashMap<String, String>();
		
		// Entries sharing a GroupType merge into one quoted IN list (OR within a group). For
		// example, subjects "Math" and subjects "Science" become 'Math','Science', and each value
		// has its single quotes doubled.
		for (JSONObject jsonObj : LaunchPadConstants.selectedFilters) {
			
			final String key = jsonObj.optString("GroupType", "");
			String value = selectedFilters.get(key);
			
			final String[] rangeArr = jsonObj.optString("range", "").split(",");
			String range = "";
			for(int i=0; i<rangeArr.length; i++) {
				
				if(range.equalsIgnoreCase("")) {
					range = "'"+rangeArr[i].replace("'", "''")+"'";
				} else {
					range += ",'"+rangeArr[i].replace("'", "''")+"'";
				}
			}
			
			if(value == null) {
				value = range;
			} else{
				value += ","+range;
			}
			selectedFilters.put(key, value);
		}
		
		// Each group becomes its own SELECT, and INTERSECT joins them (AND across groups). For
		// example, subjects and grade give the ids having both a matching subjects row and a
		// matching grade row. HashMap order does not change an INTERSECT result.
		for (String key : selectedFilters.keySet()) {
			String localQueryStr = "";
			// DownloadStatus is answered from Products.ProductPath rather than from
			// ProductFilters; selecting both of its values matches every product, so the group is
			// skipped.
			if(key.equalsIgnoreCase("DownloadStatus")) {
				 final String range = selectedFilters.get(key);
				if ((range.contains("'PendingDownload'"))
						&& (range.contains("'Downloaded'"))){ // both are present, so this filter excludes nothing
					continue;
				}
				if(range.contains("'PendingDownload'")) {
					localQueryStr = "SELECT DISTINCT ProductId FROM Products WHERE ProductPath == 'null'";
				}
				if(range.contains("'Downloaded'")) {
					localQueryStr = "SELECT DISTINCT ProductId FROM Products WHERE ProductPath != 'null'";
				}
			}
			else {
				// The group name is used as a ProductFilters column, so it must equal a filter
				// name that insertProductFilterMetaData wrote into a column.
				localQueryStr = "SELECT DISTINCT ProductID FROM ProductFilters WHERE (" +
								quoteIdentifier(key) +
								" IN ("+ (selectedFilters.get(key)) + "))";
			}
			if(queryStr.equalsIgnoreCase("")) {
				queryStr = localQueryStr;
			} else {
				queryStr += " INTERSECT " + localQueryStr;
			}
		}
		Log.e(">>>>>",queryStr);
		return queryStr;
	}
	
	/**
	 * Turns "a,b" into each part passed through getDBOptimizedString and wrapped in single quotes,
	 * joined by commas. The regex ,$ then strips the one trailing comma the loop leaves.
	 */
	String getDBOptimizedFilter(String str)
	{
		String resultStr = "";
		String[] arr = str.split(",");
		for (int i = 0; i < arr.length; i++) 
		{
			resultStr += "'"+LaunchPadUtilities.getDBOptimizedString(arr[i])+"',";
		}
		
		return resultStr.replaceAll(",$", "");
	}
}
