/*
 * Stores per-user file records for products (local path, download path, checksum, page title) in a
 * local SQLite database with two tables: AnnotationFilesData, looked up by objectID, and
 * AnnotationFilesDataTeacherSubmission, keyed by user, product and hotspot. Callers share one
 * instance, and each data method opens the database through SQLiteOpenHelper, runs its statements
 * and hands the database to LaunchPadUtilities.closeDatabase before returning. Rows go through a
 * life cycle held in text columns. They are inserted with actionType 'INSERT', read for upload
 * while isDirty is 'false', flagged 'DELETE' instead of being removed, and later purged by
 * product, by user or by isDirty 'true'. Teacher rows also carry resourceStatus, which is moved
 * from 'PENDING' to 'SUBMIT'. The read methods take the user from
 * LaunchPadConstants.loginnDetails, the inserts take it from each bean, and the other writes take
 * it as an argument, except clearData and clearTeacherAudioData, which ignore the user.
 */
package com.prirara.reader;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Semaphore;

/**
 * Helper whose constructor is private, so it is reached only through getInstance. Every data
 * method is synchronized on that one instance, so calls from different threads run one after
 * another and never use the shared sqliteDatabase field at the same time. The semaphore is always
 * taken inside that lock.
 */
public class AudioAnnotationsDBHandler extends SQLiteOpenHelper {

    /**
     * Lazily created shared instance. The first getInstance call sets it, and nothing in this
     * class replaces or clears it afterwards.
     */
    private static AudioAnnotationsDBHandler audioAnnotationsDBHandler;

    /**
     * This is a fair semaphore with one permit. The synchronized insert methods and
     * updateTeacherAudioSubmitData hold it from opening the database until it is closed. The read,
     * clear, delete and other update methods do not take it; they are synchronized instead.
     */
    private final Semaphore semaphore = new Semaphore(1, true);
    /**
     * Handle for the call in progress. Every data method reassigns it at its start and passes this
     * field to the transaction and close helpers in its finally block.
     */
    private SQLiteDatabase sqliteDatabase;
    /**
     * The Activity passed to the first getInstance call. The static instance keeps a reference to
     * it for as long as that instance lives.
     */
    private Activity activity;


    private AudioAnnotationsDBHandler (Activity ac) {
        // The database file name is appended directly to the BOOK_SHELF_DATA_PATH prefix, so that
        // prefix must end with a path separator for the file to sit inside that directory. The
        // schema version comes from the integer resource DB_VERSION_ANNOTATIONSDATABASE. When that
        // value rises above the version stored in the file, SQLiteOpenHelper calls onUpgrade the
        // next time the database is opened.
        super(ac, LaunchPadConstants.BOOK_SHELF_DATA_PATH + "AnnotationFilesData.db", null, ac.getResources().getInteger(R.integer.DB_VERSION_ANNOTATIONSDATABASE));
        activity = ac;
    }

    /**
     * Only the first call builds the helper, and later calls return that same object while
     * ignoring their argument. As a result, the database path and the schema version are read
     * once, from the first Activity given.
     */
    public static AudioAnnotationsDBHandler getInstance(Activity ac) {
        if (audioAnnotationsDBHandler == null) {
            audioAnnotationsDBHandler = new AudioAnnotationsDBHandler(ac);
        }
        return audioAnnotationsDBHandler;
    }

    /**
     * Creates nothing. On a brand-new database file SQLiteOpenHelper calls this method instead of
     * onUpgrade, so the teacher submission table below is made only when an existing file moves up
     * from version 1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Applies the schema step for the stored version inside one transaction and prints a trace
     * line when it ends.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The work is done only when the version actually rises. Otherwise the method just runs
        // the closing steps in the else branch.
        if(newVersion > oldVersion) {
            try {
                // Keeping the step inside a transaction means the table creation either commits
                // whole or is rolled back when the transaction ends unmarked.
                db.beginTransaction();
                // Each case ends with break, so only the step for the exact stored version runs.
                // For example, a jump from version 1 straight to 3 still runs only the case 1
                // step, and any stored version other than 1 changes nothing.
                switch (oldVersion) {

                    case 1:
                        // The primary key is (userID, productID, hotSpotID), so each user has at
                        // most one row per hotspot in a product. A plain insert of a second row
                        // for the same user U, product P and hotspot H fails with a constraint
                        // error, while "insert or replace" swaps out the old row. pageTitle and
                        // hotSpotID are NOT NULL, so each writer must supply them.
                        db.execSQL("CREATE TABLE 'AnnotationFilesDataTeacherSubmission'('userID' TEXT NOT NULL, 'productID' TEXT NOT NULL, 'objectID' TEXT NOT NULL, 'transactionID' TEXT, 'hotSpotID' TEXT NOT NULL, 'resourceTitle' TEXT, 'resourceDescription' TEXT, 'resourceDuration' TEXT, 'resourceStatus' TEXT, 'visibilityToTeacher' TEXT, 'pageTitle'\tTEXT NOT NULL, 'fileDownloadPath' TEXT, 'fileLocalPath'\tTEXT, 'fileChecksum' TEXT, 'actionType'\tTEXT, 'resourceRecordingDataType' TEXT, 'resourceRecordingType' TEXT, 'resourceType' TEXT, 'isDirty' TEXT NOT NULL DEFAULT false, PRIMARY KEY(userID,productID,hotSpotID))");
                        break;

                    default:
                        break;
                }
                // Reached only when the statement did not throw. A transaction that ends without
                // this mark rolls back.
                db.setTransactionSuccessful();
            } catch (SQLException localSQLException) {
                // A failed CREATE is printed but not rethrown, so the open continues and the new
                // version number is still recorded by SQLiteOpenHelper.
                localSQLException.printStackTrace();
            } finally {
                // Runs in finally so that the transaction begun above is ended on both the success
                // path and the failure path.
                LaunchPadUtilities.endSqliteTransaction(db);
                System.out.println("|||--||| end on upgrade");
            }
        } else {
            // Hands the database to the same helper and prints the same trace line as the upgrade
            // path.
            LaunchPadUtilities.endSqliteTransaction(db);
            System.out.println("|||--||| end on upgrade");
        }
    }

    // Values are bound as text; a null value is stored as the text "null".
    public synchronized void insertAudioContentInfoData(
            ArrayList<ContentAudioPageDataBean> audioDataBeanArrayList) {
        // Adds one AnnotationFilesData row per bean, in list order, inside a single transaction.
        try {
            // Blocks until the single permit is free and takes it before any database handle is
            // opened. If the wait is interrupted, the exception goes to the catch below and
            // nothing is written.
            semaphore.acquire();
            sqliteDatabase = AudioAnnotationsDBHandler.this.getWritableDatabase();
            // One transaction covers the whole batch. If the third of five inserts throws,
            // setTransactionSuccessful is skipped and none of the five rows remains once the
            // transaction is ended.
            sqliteDatabase.beginTransaction();

            // An empty list runs no statements, and the transaction commits with nothing in it. A
            // null list throws on size(), which the outer catch prints.
            for(int i = 0; i < audioDataBeanArrayList.size(); i++) {
                // Each of the 11 columns is bound by position to one of the 11 placeholders, so
                // the column list and the array must stay in the same order. The reads and purges
                // compare actionType with 'INSERT' or 'DELETE' and isDirty with 'false' or 'true'
                // as exact text. String.valueOf of each getter must therefore yield exactly those
                // words for the row to be found.
                sqliteDatabase
                        .execSQL("insert into AnnotationFilesData ("
                                + "'userID',"
                                + "'productID',"
                                + "'objectID',"
                                + "'transactionID', "
                                + "'pageTitle', "
                                + "'fileDownloadPath', "
                                + "'fileLocalPath', "
                                + "'fileChecksum', "
                                + "'actionType', "
                                + "'resourceType', "
                                + "'isDirty') values (?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[] {
                                        String.valueOf(audioDataBeanArrayList.get(i).getUserID()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getProductID()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getObjectID()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getTransactionID()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getPageTitle()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getFileDownloadPath()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getFileLocalPath()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getFileChecksum()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getActionType()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getResourceType()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getIsDirty())
                                });
            }
            // Marks the batch for commit only after every row went in.
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller cannot tell whether the rows
            // were stored.
            e.printStackTrace();
        } finally {
            // The order in finally matters: the transaction is ended before the database is handed
            // to the close helper, and the permit is released only after both. The next semaphore
            // holder therefore starts after the close step.
            LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(AudioAnnotationsDBHandler.this.sqliteDatabase);
            // Releasing in finally returns the permit even when an insert failed, so later inserts
            // do not block forever.
            semaphore.release();
        }
    }


    public synchronized void insertTeacherRecAudioContentInfoData(
            ArrayList<ContentAudioPageDataBean> audioDataBeanArrayList) {
        // Adds one teacher submission row per bean in a single transaction, using a plain insert.
        // A bean whose user, product and hotspot already exist breaks the primary key, and then
        // the whole batch rolls back.
        try {
            // Same permit handling as insertAudioContentInfoData.
            semaphore.acquire();
            sqliteDatabase = AudioAnnotationsDBHandler.this.getWritableDatabase();
            sqliteDatabase.beginTransaction();

            // The loop runs once per bean, and an empty list commits nothing.
            for(int i = 0; i < audioDataBeanArrayList.size(); i++) {
                // There are 19 columns but only 14 placeholders. resourceDescription,
                // resourceDuration, visibilityToTeacher, resourceRecordingDataType and
                // resourceRecordingType are always written as empty text. The bean's
                // getResourceName fills resourceTitle and getStatus fills resourceStatus. For
                // example, the sixth bound value lands in resourceTitle, and the seventh lands in
                // resourceStatus after the two literal '' columns.
                sqliteDatabase
                        .execSQL("insert into AnnotationFilesDataTeacherSubmission ("
                                + "'userID',"
                                + "'productID',"
                                + "'objectID',"
                                + "'transactionID', "
                                + "'hotSpotID', "
                                + "'resourceTitle', "
                                + "'resourceDescription', "
                                + "'resourceDuration', "
                                + "'resourceStatus', "
                                + "'visibilityToTeacher', "
                                + "'pageTitle', "
                                + "'fileDownloadPath', "
                                + "'fileLocalPath', "
                                + "'fileChecksum', "
                                + "'actionType', "
                                + "'resourceRecordingDataType', "
                                + "'resourceRecordingType', "
                                + "'resourceType', "
                                + "'isDirty') values (?,?,?,?,?,?,'','',?,'',?,?,?,?,?,'','',?,?)",
                                new Object[] {
                                        String.valueOf(audioDataBeanArrayList.get(i).getUserID()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getProductID()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getObjectID()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getTransactionID()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getHotspotId()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getResourceName()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getStatus()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getPageTitle()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getFileDownloadPath()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getFileLocalPath()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getFileChecksum()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getActionType()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getResourceType()),
                                        String.valueOf(audioDataBeanArrayList.get(i).getIsDirty())
                                });
            }
            // Reached only if every insert in the batch succeeded.
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ends the transaction, closes the database and then returns the permit, in the same
            // order as the other inserts.
            LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(AudioAnnotationsDBHandler.this.sqliteDatabase);
            semaphore.release();
        }
    }


    /**
     * Writes one AnnotationFilesData row with "insert or replace" inside its own transaction while
     * holding the permit.
     */
    public synchronized void insertPageAudioData(ContentAudioPageDataBean audioPageDataBean){
        try {
            semaphore.acquire();
            sqliteDatabase = AudioAnnotationsDBHandler.this.getWritableDatabase();
            sqliteDatabase.beginTransaction();

            // With "insert or replace", SQLite deletes any existing row that clashes with the new
            // one on a unique or primary key before inserting. A repeat call for the same key
            // therefore leaves one row instead of failing. The column and bind order match
            // insertAudioContentInfoData.
            sqliteDatabase
                    .execSQL("insert or replace into AnnotationFilesData ("
                            + "'userID',"
                            + "'productID',"
                            + "'objectID',"
                            + "'transactionID', "
                            + "'pageTitle', "
                            + "'fileDownloadPath', "
                            + "'fileLocalPath', "
                            + "'fileChecksum', "
                            + "'actionType', "
                            + "'resourceType', "
                            + "'isDirty') values (?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[] {
                                    String.valueOf(audioPageDataBean.getUserID()),
                                    String.valueOf(audioPageDataBean.getProductID()),
                                    String.valueOf(audioPageDataBean.getObjectID()),
                                    String.valueOf(audioPageDataBean.getTransactionID()),
                                    String.valueOf(audioPageDataBean.getPageTitle()),
                                    String.valueOf(audioPageDataBean.getFileDownloadPath()),
                                    String.valueOf(audioPageDataBean.getFileLocalPath()),
                                    String.valueOf(audioPageDataBean.getFileChecksum()),
                                    String.valueOf(audioPageDataBean.getActionType()),
                                    String.valueOf(audioPageDataBean.getResourceType()),
                                    String.valueOf(audioPageDataBean.getIsDirty())
                            });

            // Marks the single write for commit.
            sqliteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ends the transaction and closes the database before the permit is released, as in
            // the batch inserts.
            LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(AudioAnnotationsDBHandler.this.sqliteDatabase);
            semaphore.release();
        }
    }

    /**
     * Writes one teacher submission row with "insert or replace", so a row that already exists for
     * the same user, product and hotspot is swapped out rather than rejected.
     */
    public synchronized void insertTeacherAudioData(ContentAudioPageDataBean audioPageDataBean){
        try {
            semaphore.acquire();
            sqliteDatabase = AudioAnnotationsDBHandler.this.getWritableDatabase();
            sqliteDatabase.beginTransaction();

            // Only 13 columns are listed. Because replace deletes the old row first, the unlisted
            // columns (resourceTitle, resourceDescription, resourceDuration, visibilityToTeacher,
            // resourceRecordingDataType, resourceRecordingType) come back as NULL. For example, a
            // title stored by insertTeacherRecAudioContentInfoData for user U, product P and
            // hotspot H is lost when this method is called for U, P and H.
            sqliteDatabase
                    .execSQL("insert or replace into AnnotationFilesDataTeacherSubmission ("
                            + "'userID',"
                            + "'productID',"
                            + "'objectID',"
                            + "'transactionID', "
                            + "'pageTitle', "
                            + "'fileDownloadPath', "
                            + "'fileLocalPath', "
                            + "'fileChecksum', "
                            + "'hotSpotID', "
                            + "'resourceStatus', "
                            + "'actionType', "
                            + "'resourceType', "
                            + "'isDirty') values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[] {
                                    String.valueOf(audioPageDataBean.getUserID()),
                                    String.valueOf(audioPageDataBean.getProductID()),
                                    String.valueOf(audioPageDataBean.getObjectID()),
                                    String.valueOf(audioPageDataBean.getTransactionID()),
                                    String.valueOf(audioPageDataBean.getPageTitle()),
                                    String.valueOf(audioPageDataBean.getFileDownloadPath()),
                                    String.valueOf(audioPageDataBean.getFileLocalPath()),
                                    String.valueOf(audioPageDataBean.getFileChecksum()),
                                    String.valueOf(audioPageDataBean.getHotspotId()),
                                    String.valueOf(audioPageDataBean.getStatus()),
                                    String.valueOf(audioPageDataBean.getActionType()),
                                    String.valueOf(audioPageDataBean.getResourceType()),
                                    String.valueOf(audioPageDataBean.getIsDirty())
                            });

            // Marks the replace for commit.
            sqliteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing order matches the other permit-holding writes.
            LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(AudioAnnotationsDBHandler.this.sqliteDatabase);
            semaphore.release();
        }
    }



    /*
        Update Audio Submit info
     */

    public synchronized void updateTeacherAudioSubmitData(String submitValue, String hotSpotId, String productID){
        // Sets resourceStatus to submitValue on the teacher row of the logged-in user for the
        // given product and hotspot. If no row matches, nothing changes.
        try {
            semaphore.acquire();
            sqliteDatabase = AudioAnnotationsDBHandler.this.getWritableDatabase();
            sqliteDatabase.beginTransaction();

            // Bind order follows the SQL (status, product, hotspot, user), not the method's
            // parameter order (submitValue, hotSpotId, productID). Callers must pass the hotspot
            // second and the product third.
            sqliteDatabase
                    .execSQL("update AnnotationFilesDataTeacherSubmission SET resourceStatus = ?" + " where " + "productID=? AND " +
                            "hotSpotID = ?" + " AND " + "userID = ?",
                            new Object[] {
                                    String.valueOf(submitValue),
                                    String.valueOf(productID),
                                    String.valueOf(hotSpotId),
                                    String.valueOf(LaunchPadConstants.loginnDetails.getUserName())
                            });

            // Reached only if the user lookup and the update both succeeded. A null loginnDetails
            // throws inside the try and is printed here instead of reaching the caller.
            sqliteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ends the transaction and closes the database before the permit is given back.
            LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(AudioAnnotationsDBHandler.this.sqliteDatabase);
            semaphore.release();
        }
    }



    /**
     * Returns the logged-in user's AnnotationFilesData rows for the product that are still marked
     * isDirty 'false' and actionType 'INSERT'.
     */
    public synchronized ArrayList<ContentAudioPageDataBean> getAudioFilesDataToUpload(String productID){
        // These rows are the complement of what clearSyncedDataForUser purges (isDirty 'true').
        // Rows flagged 'DELETE' by updateDeleteFileInfoFromTable drop out of this list.
        String query  = "select * from AnnotationFilesData where productID = ? AND " +
                "isDirty = 'false' AND userID = ?" +
                " AND actionType  = 'INSERT'";
        // The user name is read outside the try, so LaunchPadConstants.loginnDetails must be set
        // before this call. Otherwise the exception reaches the caller.
        String[] selectionArgs = {String.valueOf(productID),
                String.valueOf(LaunchPadConstants.loginnDetails.getUserName())};

        // The same list object is returned on every path, so callers get an empty list, never
        // null, when nothing matches or the query fails.
        ArrayList<ContentAudioPageDataBean> audioPageDataBeansArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getReadableDatabase();
            // Both values are bound as arguments, so quotes in a product ID or user name cannot
            // alter the SQL.
            cursor = sqliteDatabase.rawQuery(query, selectionArgs);
            // moveToFirst is false for an empty result, so the loop is skipped and the list is
            // returned empty from the end of the method.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentAudioPageDataBean bookInfoDataBean = new ContentAudioPageDataBean();
                    // Each row has its own try, so a row that fails to map is printed and left out
                    // while the remaining rows are still read.
                    try {
                        // getColumnIndex returns -1 for a column that is not in the result, and
                        // getString(-1) then throws. Any missing column therefore drops the whole
                        // row through the catch below.
                        bookInfoDataBean.setActionType(cursor.getString(cursor
                                .getColumnIndex("actionType")));
                        bookInfoDataBean.setFileChecksum(cursor.getString(cursor
                                .getColumnIndex("fileChecksum")));
                        bookInfoDataBean.setFileDownloadPath(cursor.getString(cursor
                                .getColumnIndex("fileDownloadPath")));
                        bookInfoDataBean.setFileLocalPath(cursor
                                .getString(cursor.getColumnIndex("fileLocalPath")));
                        bookInfoDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
                        bookInfoDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
                        bookInfoDataBean.setPageTitle(cursor.getString(cursor
                                .getColumnIndex("pageTitle")));
                        bookInfoDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
                        bookInfoDataBean.setResourceType(cursor.getString(cursor
                                .getColumnIndex("resourceType")));
                        bookInfoDataBean.setTransactionID(cursor.getString(cursor
                                .getColumnIndex("transactionID")));
                        bookInfoDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
                        audioPageDataBeansArrayList.add(bookInfoDataBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Advancing sits outside the per-row try, so a row that failed still moves the
                    // cursor and the loop cannot spin on it.
                    cursor.moveToNext();
                }
                // Returning inside the try still runs the finally block, so the cursor and the
                // database are released before the list reaches the caller.
                return audioPageDataBeansArrayList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database is handed to the close helper, because a
            // cursor reads through its database.
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                LaunchPadUtilities.closeDatabase(sqliteDatabase);
            }
        }
        // Reached when the result was empty or the query threw; the list holds whatever rows were
        // collected before the failure.
        return audioPageDataBeansArrayList;

    }

    /**
     * Same selection as getAudioFilesDataToUpload, but against the teacher submission table. Each
     * bean also carries the row's resourceStatus and hotSpotID.
     */
    public synchronized ArrayList<ContentAudioPageDataBean> getTeacherRecordingAudioFilesDataToUpload(String productID){
        // Only rows with isDirty 'false' and actionType 'INSERT' for the logged-in user are
        // returned. clearTeacherSyncedDataForUser removes the isDirty 'true' rows.
        String query  = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND " +
                "isDirty = 'false' AND userID = ?" +
                " AND actionType  = 'INSERT'";
        // loginnDetails must be non-null here, since this line runs outside the try.
        String[] selectionArgs = {String.valueOf(productID),
                String.valueOf(LaunchPadConstants.loginnDetails.getUserName())};

        ArrayList<ContentAudioPageDataBean> audioPageDataBeansArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getReadableDatabase();
            cursor = sqliteDatabase.rawQuery(query, selectionArgs);
            // An empty result skips the loop and ends at the final return with an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentAudioPageDataBean bookInfoDataBean = new ContentAudioPageDataBean();
                    // As in the other readers, a row with an unreadable column is skipped rather
                    // than ending the whole read.
                    try {
                        bookInfoDataBean.setActionType(cursor.getString(cursor
                                .getColumnIndex("actionType")));
                        bookInfoDataBean.setFileChecksum(cursor.getString(cursor
                                .getColumnIndex("fileChecksum")));
                        bookInfoDataBean.setFileDownloadPath(cursor.getString(cursor
                                .getColumnIndex("fileDownloadPath")));
                        bookInfoDataBean.setFileLocalPath(cursor
                                .getString(cursor.getColumnIndex("fileLocalPath")));
                        bookInfoDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
                        bookInfoDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
                        bookInfoDataBean.setPageTitle(cursor.getString(cursor
                                .getColumnIndex("pageTitle")));
                        bookInfoDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
                        bookInfoDataBean.setResourceType(cursor.getString(cursor
                                .getColumnIndex("resourceType")));
                        bookInfoDataBean.setTransactionID(cursor.getString(cursor
                                .getColumnIndex("transactionID")));
                        bookInfoDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
                        // resourceStatus and hotSpotID exist only in the teacher table, which is
                        // why this reader sets them and the AnnotationFilesData readers do not.
                        bookInfoDataBean.setStatus(cursor.getString(cursor.getColumnIndex("resourceStatus")));
                        bookInfoDataBean.setHotspotId(cursor.getString(cursor.getColumnIndex("hotSpotID")));
                        audioPageDataBeansArrayList.add(bookInfoDataBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                // Returned from inside the try; the finally block still closes the cursor and the
                // database.
                return audioPageDataBeansArrayList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                LaunchPadUtilities.closeDatabase(sqliteDatabase);
            }
        }
        return audioPageDataBeansArrayList;

    }


    /**
     * Lists the logged-in user's teacher rows for the product whose resourceStatus is still
     * 'PENDING' and whose actionType is 'INSERT'.
     */
    public synchronized ArrayList<ContentAudioPageDataBean> getTeacherRecordingAudioFilesForUpdateStatus(String productID){
        // A row leaves this list once updateSubmitStatusForAudioFile sets it to 'SUBMIT', or once
        // updateDeleteTeacherAudioFileInfoFromTable flags it 'DELETE'. isDirty is not checked
        // here.
        String query  = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND " +
                "resourceStatus = 'PENDING' AND userID = ?" +
                " AND actionType  = 'INSERT'";
        // Requires loginnDetails to be set, since this line runs before the try.
        String[] selectionArgs = {String.valueOf(productID),
                String.valueOf(LaunchPadConstants.loginnDetails.getUserName())};

        ArrayList<ContentAudioPageDataBean> audioPageDataBeansArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getReadableDatabase();
            cursor = sqliteDatabase.rawQuery(query, selectionArgs);
            // No match gives an empty list, not null.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentAudioPageDataBean bookInfoDataBean = new ContentAudioPageDataBean();
                    try {
                        bookInfoDataBean.setActionType(cursor.getString(cursor
                                .getColumnIndex("actionType")));
                        bookInfoDataBean.setFileChecksum(cursor.getString(cursor
                                .getColumnIndex("fileChecksum")));
                        bookInfoDataBean.setFileDownloadPath(cursor.getString(cursor
                                .getColumnIndex("fileDownloadPath")));
                        bookInfoDataBean.setFileLocalPath(cursor
                                .getString(cursor.getColumnIndex("fileLocalPath")));
                        bookInfoDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
                        bookInfoDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
                        bookInfoDataBean.setPageTitle(cursor.getString(cursor
                                .getColumnIndex("pageTitle")));
                        bookInfoDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
                        bookInfoDataBean.setResourceType(cursor.getString(cursor
                                .getColumnIndex("resourceType")));
                        bookInfoDataBean.setTransactionID(cursor.getString(cursor
                                .getColumnIndex("transactionID")));
                        bookInfoDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
                        // Status and hotspot are copied so that callers can pass them to the
                        // update methods keyed by hotspot.
                        bookInfoDataBean.setStatus(cursor.getString(cursor.getColumnIndex("resourceStatus")));
                        bookInfoDataBean.setHotspotId(cursor.getString(cursor.getColumnIndex("hotSpotID")));
                        audioPageDataBeansArrayList.add(bookInfoDataBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                // Early return inside the try; cleanup still happens in finally.
                return audioPageDataBeansArrayList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                LaunchPadUtilities.closeDatabase(sqliteDatabase);
            }
        }
        return audioPageDataBeansArrayList;

    }


    /**
     * Maps hotSpotID to a bean for every 'INSERT' teacher row of the logged-in user in the
     * product, whatever its isDirty or status.
     */
    public synchronized HashMap<String, ContentAudioPageDataBean> getAllSubmitedTeacherAudioRecDataForUser(String productID){

        // The query fixes both product and user, and the primary key is (userID, productID,
        // hotSpotID). Each hotSpotID therefore occurs at most once, so no map entry is ever
        // overwritten.
        String query  = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND userID = ?" +
                " AND actionType  = 'INSERT'";
        // loginnDetails must be set before calling, as the lookup happens outside the try.
        String[] selectionArgs = {String.valueOf(productID),
                String.valueOf(LaunchPadConstants.loginnDetails.getUserName())};

        // An empty map is returned, never null, when nothing matches or the query fails.
        HashMap<String, ContentAudioPageDataBean> audioPageDataBeansMap = new HashMap<>();
        Cursor cursor = null;
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getReadableDatabase();
            cursor = sqliteDatabase.rawQuery(query, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentAudioPageDataBean bookInfoDataBean = new ContentAudioPageDataBean();
                    try {
                        bookInfoDataBean.setActionType(cursor.getString(cursor
                                .getColumnIndex("actionType")));
                        bookInfoDataBean.setFileChecksum(cursor.getString(cursor
                                .getColumnIndex("fileChecksum")));
                        bookInfoDataBean.setFileDownloadPath(cursor.getString(cursor
                                .getColumnIndex("fileDownloadPath")));
                        bookInfoDataBean.setFileLocalPath(cursor
                                .getString(cursor.getColumnIndex("fileLocalPath")));
                        bookInfoDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
                        bookInfoDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
                        bookInfoDataBean.setPageTitle(cursor.getString(cursor
                                .getColumnIndex("pageTitle")));
                        bookInfoDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
                        bookInfoDataBean.setResourceType(cursor.getString(cursor
                                .getColumnIndex("resourceType")));
                        bookInfoDataBean.setTransactionID(cursor.getString(cursor
                                .getColumnIndex("transactionID")));
                        bookInfoDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
                        bookInfoDataBean.setHotspotId(cursor.getString(cursor.getColumnIndex("hotSpotID")));
                        bookInfoDataBean.setStatus(cursor.getString(cursor.getColumnIndex("resourceStatus")));
                        // The key is read from the row a second time; it is the same value just
                        // stored in the bean.
                        audioPageDataBeansMap.put(cursor.getString(cursor.getColumnIndex("hotSpotID")), bookInfoDataBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                // Returned inside the try; the cursor and database are still released by finally.
                return audioPageDataBeansMap;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                LaunchPadUtilities.closeDatabase(sqliteDatabase);
            }
        }
        return audioPageDataBeansMap;
    }


    /**
     * Returns every 'INSERT' row of the logged-in user for the product from AnnotationFilesData,
     * whether or not isDirty is 'true'.
     */
    public synchronized ArrayList<ContentAudioPageDataBean> getAllAudioFilesData(String productID){
        String query  = "select * from AnnotationFilesData where productID = ? AND userID = ?" + " AND actionType = 'INSERT'";
        // Built outside the try, so a null loginnDetails reaches the caller as an exception.
        String[] selectionArgs = {String.valueOf(productID),
                String.valueOf(LaunchPadConstants.loginnDetails.getUserName())};

        ArrayList<ContentAudioPageDataBean> audioPageDataBeansArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getReadableDatabase();
            cursor = sqliteDatabase.rawQuery(query, selectionArgs);
            // Empty results fall through to the final return with an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentAudioPageDataBean bookInfoDataBean = new ContentAudioPageDataBean();
                    // Only the eleven AnnotationFilesData columns are copied, and a row missing
                    // any of them is skipped.
                    try {
                        bookInfoDataBean.setActionType(cursor.getString(cursor
                                .getColumnIndex("actionType")));
                        bookInfoDataBean.setFileChecksum(cursor.getString(cursor
                                .getColumnIndex("fileChecksum")));
                        bookInfoDataBean.setFileDownloadPath(cursor.getString(cursor
                                .getColumnIndex("fileDownloadPath")));
                        bookInfoDataBean.setFileLocalPath(cursor
                                .getString(cursor.getColumnIndex("fileLocalPath")));
                        bookInfoDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
                        bookInfoDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
                        bookInfoDataBean.setPageTitle(cursor.getString(cursor
                                .getColumnIndex("pageTitle")));
                        bookInfoDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
                        bookInfoDataBean.setResourceType(cursor.getString(cursor
                                .getColumnIndex("resourceType")));
                        bookInfoDataBean.setTransactionID(cursor.getString(cursor
                                .getColumnIndex("transactionID")));
                        bookInfoDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
                        audioPageDataBeansArrayList.add(bookInfoDataBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                // Returned inside the try; finally still runs.
                return audioPageDataBeansArrayList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                LaunchPadUtilities.closeDatabase(sqliteDatabase);
            }
        }
        return audioPageDataBeansArrayList;

    }

    /**
     * Teacher-table counterpart of getAllAudioFilesData: every 'INSERT' row of the logged-in user
     * for the product, with hotspot and status copied as well.
     */
    public synchronized ArrayList<ContentAudioPageDataBean> getAllTeacherRecordingAudioFilesData(String productID){
        String query  = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND userID = ?" + " AND actionType = 'INSERT'";
        // Requires a non-null loginnDetails, as this line is outside the try.
        String[] selectionArgs = {String.valueOf(productID),
                String.valueOf(LaunchPadConstants.loginnDetails.getUserName())};

        ArrayList<ContentAudioPageDataBean> audioPageDataBeansArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getReadableDatabase();
            cursor = sqliteDatabase.rawQuery(query, selectionArgs);
            // No rows gives an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentAudioPageDataBean bookInfoDataBean = new ContentAudioPageDataBean();
                    try {
                        bookInfoDataBean.setActionType(cursor.getString(cursor
                                .getColumnIndex("actionType")));
                        bookInfoDataBean.setFileChecksum(cursor.getString(cursor
                                .getColumnIndex("fileChecksum")));
                        bookInfoDataBean.setFileDownloadPath(cursor.getString(cursor
                                .getColumnIndex("fileDownloadPath")));
                        bookInfoDataBean.setFileLocalPath(cursor
                                .getString(cursor.getColumnIndex("fileLocalPath")));
                        bookInfoDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
                        bookInfoDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
                        bookInfoDataBean.setPageTitle(cursor.getString(cursor
                                .getColumnIndex("pageTitle")));
                        bookInfoDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
                        bookInfoDataBean.setResourceType(cursor.getString(cursor
                                .getColumnIndex("resourceType")));
                        bookInfoDataBean.setTransactionID(cursor.getString(cursor
                                .getColumnIndex("transactionID")));
                        bookInfoDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
                        // hotSpotID and resourceStatus are copied here because they exist only in
                        // the teacher table.
                        bookInfoDataBean.setHotspotId(cursor.getString(cursor.getColumnIndex("hotSpotID")));
                        bookInfoDataBean.setStatus(cursor.getString(cursor.getColumnIndex("resourceStatus")));
                        audioPageDataBeansArrayList.add(bookInfoDataBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                // Returned from inside the try; cleanup runs in finally.
                return audioPageDataBeansArrayList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                LaunchPadUtilities.closeDatabase(sqliteDatabase);
            }
        }
        return audioPageDataBeansArrayList;

    }


    /**
     * Lists the logged-in user's AnnotationFilesData rows for the product that
     * updateDeleteFileInfoFromTable has flagged 'DELETE'. deleteFileDataFromTable later removes
     * such rows by objectID.
     */
    public synchronized ArrayList<ContentAudioPageDataBean> getAllAudioFilesDataToDelete(String productID){
        String query  = "select * from AnnotationFilesData where productID = ? AND userID = ?" + " AND actionType = 'DELETE'";
        // A null loginnDetails throws here, before the try.
        String[] selectionArgs = {String.valueOf(productID),
                String.valueOf(LaunchPadConstants.loginnDetails.getUserName())};

        ArrayList<ContentAudioPageDataBean> audioPageDataBeansArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getReadableDatabase();
            cursor = sqliteDatabase.rawQuery(query, selectionArgs);
            // An empty result returns an empty list from the end of the method.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentAudioPageDataBean bookInfoDataBean = new ContentAudioPageDataBean();
                    try {
                        bookInfoDataBean.setActionType(cursor.getString(cursor
                                .getColumnIndex("actionType")));
                        bookInfoDataBean.setFileChecksum(cursor.getString(cursor
                                .getColumnIndex("fileChecksum")));
                        bookInfoDataBean.setFileDownloadPath(cursor.getString(cursor
                                .getColumnIndex("fileDownloadPath")));
                        bookInfoDataBean.setFileLocalPath(cursor
                                .getString(cursor.getColumnIndex("fileLocalPath")));
                        bookInfoDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
                        bookInfoDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
                        bookInfoDataBean.setPageTitle(cursor.getString(cursor
                                .getColumnIndex("pageTitle")));
                        bookInfoDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
                        bookInfoDataBean.setResourceType(cursor.getString(cursor
                                .getColumnIndex("resourceType")));
                        bookInfoDataBean.setTransactionID(cursor.getString(cursor
                                .getColumnIndex("transactionID")));
                        bookInfoDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
                        audioPageDataBeansArrayList.add(bookInfoDataBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                // Returned inside the try; finally still closes the cursor and the database.
                return audioPageDataBeansArrayList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                LaunchPadUtilities.closeDatabase(sqliteDatabase);
            }
        }
        return audioPageDataBeansArrayList;

    }

    /**
     * Lists the teacher rows flagged 'DELETE' by updateDeleteTeacherAudioFileInfoFromTable for the
     * logged-in user. Because hotSpotID is copied, deleteTeacherFileDataFromTable can then remove
     * each row by its primary key.
     */
    public synchronized ArrayList<ContentAudioPageDataBean> getAllTeacherAudioFilesDataToDelete(String productID){
        String query  = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND userID = ?" + " AND actionType = 'DELETE'";
        // loginnDetails must be set, since this runs outside the try.
        String[] selectionArgs = {String.valueOf(productID),
                String.valueOf(LaunchPadConstants.loginnDetails.getUserName())};

        ArrayList<ContentAudioPageDataBean> audioPageDataBeansArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getReadableDatabase();
            cursor = sqliteDatabase.rawQuery(query, selectionArgs);
            // Empty results give an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentAudioPageDataBean bookInfoDataBean = new ContentAudioPageDataBean();
                    try {
                        bookInfoDataBean.setActionType(cursor.getString(cursor
                                .getColumnIndex("actionType")));
                        bookInfoDataBean.setFileChecksum(cursor.getString(cursor
                                .getColumnIndex("fileChecksum")));
                        bookInfoDataBean.setFileDownloadPath(cursor.getString(cursor
                                .getColumnIndex("fileDownloadPath")));
                        bookInfoDataBean.setFileLocalPath(cursor
                                .getString(cursor.getColumnIndex("fileLocalPath")));
                        bookInfoDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
                        bookInfoDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
                        bookInfoDataBean.setPageTitle(cursor.getString(cursor
                                .getColumnIndex("pageTitle")));
                        bookInfoDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
                        bookInfoDataBean.setResourceType(cursor.getString(cursor
                                .getColumnIndex("resourceType")));
                        bookInfoDataBean.setTransactionID(cursor.getString(cursor
                                .getColumnIndex("transactionID")));
                        bookInfoDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
                        bookInfoDataBean.setHotspotId(cursor.getString(cursor.getColumnIndex("hotSpotID")));
                        bookInfoDataBean.setStatus(cursor.getString(cursor.getColumnIndex("resourceStatus")));
                        audioPageDataBeansArrayList.add(bookInfoDataBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                // Returned from inside the try; finally does the cleanup.
                return audioPageDataBeansArrayList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                LaunchPadUtilities.closeDatabase(sqliteDatabase);
            }
        }
        return audioPageDataBeansArrayList;

    }


    /*
      Getting all pages that contains audio files
    */

    public synchronized ArrayList<String> getAudioFilesDataForPages(String productID){
        // Collects only the objectID of each 'INSERT' row of the logged-in user for the product.
        // Being a list, an objectID stored in several rows appears once per row.
        String query  = "select * from AnnotationFilesData where productID = ? AND userID = ?" + " AND actionType = 'INSERT'";
        // Evaluated outside the try, so loginnDetails must be non-null.
        String[] selectionArgs = {String.valueOf(productID),
                String.valueOf(LaunchPadConstants.loginnDetails.getUserName())};

        ArrayList<String> audioPageDataBeansArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getReadableDatabase();
            cursor = sqliteDatabase.rawQuery(query, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        // A row whose objectID cannot be read is printed and skipped, and the
                        // cursor still advances below.
                        audioPageDataBeansArrayList.add(cursor.getString(cursor.getColumnIndex("objectID")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                // Returned inside the try; finally still releases the cursor and the database.
                return audioPageDataBeansArrayList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                LaunchPadUtilities.closeDatabase(sqliteDatabase);
            }
        }
        return audioPageDataBeansArrayList;

    }


    /*
      Getting all hotSpots with audio for this product
    */

    public synchronized HashSet<String> getAudioFilesForTeacherRecording(String productID){
        // Gathers the hotSpotIDs of the logged-in user's 'INSERT' teacher rows for the product
        // into a set. Given the primary key, each hotspot already appears at most once for a user
        // and product.
        String query  = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND userID = ?" + " AND actionType = 'INSERT'";
        // loginnDetails must be set, because this line is outside the try.
        String[] selectionArgs = {String.valueOf(productID),
                String.valueOf(LaunchPadConstants.loginnDetails.getUserName())};

        HashSet<String> audioPageDataBeansArrayList = new HashSet<String>();
        Cursor cursor = null;
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getReadableDatabase();
            cursor = sqliteDatabase.rawQuery(query, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        // Adding to a HashSet gives no order, so callers should not rely on the
                        // order of iteration.
                        audioPageDataBeansArrayList.add(cursor.getString(cursor.getColumnIndex("hotSpotID")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                // Returned inside the try; finally closes the cursor and the database.
                return audioPageDataBeansArrayList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                LaunchPadUtilities.closeDatabase(sqliteDatabase);
            }
        }
        return audioPageDataBeansArrayList;

    }

    /**
     * Collects the objectID of each 'INSERT' teacher row of the logged-in user for the product.
     * Two hotspots on the same object give that objectID twice, since this is a list.
     */
    public synchronized ArrayList<String> getTeacherAudioFilesDataForPages(String productID){
        String query  = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND userID = ?" + " AND actionType = 'INSERT'";
        // Requires a non-null loginnDetails, as this runs before the try.
        String[] selectionArgs = {String.valueOf(productID),
                String.valueOf(LaunchPadConstants.loginnDetails.getUserName())};

        ArrayList<String> audioPageDataBeansArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getReadableDatabase();
            cursor = sqliteDatabase.rawQuery(query, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        // A row whose objectID cannot be read is skipped, and the loop goes on.
                        audioPageDataBeansArrayList.add(cursor.getString(cursor.getColumnIndex("objectID")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                // Returned inside the try; cleanup still runs.
                return audioPageDataBeansArrayList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                LaunchPadUtilities.closeDatabase(sqliteDatabase);
            }
        }
        return audioPageDataBeansArrayList;

    }


 /*
    Getting audio file path for particular pageID
 */

    public synchronized String getAudioFilePathForPages(String productID, String objectID){

        // Without a logged-in user this returns the empty string without touching the database.
        // Callers can therefore tell "no user" ("") apart from "no row or failure" (null).
        if (LaunchPadConstants.loginnDetails == null) {
            return "";
        }

        // actionType is not filtered, so a row already flagged 'DELETE' still yields its path.
        String query  = "select * from AnnotationFilesData where productID = ? AND objectID = ?" +
                " AND userID = ?";
        String[] selectionArgs = {String.valueOf(productID), String.valueOf(objectID),
                String.valueOf(LaunchPadConstants.loginnDetails.getUserName())};
        Cursor cursor = null;
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getReadableDatabase();
            cursor = sqliteDatabase.rawQuery(query, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                // Returns the first row's fileLocalPath, which may itself be null if that column
                // is null.
                while (!cursor.isAfterLast()) {
                    try {
                        return cursor.getString(cursor.getColumnIndex("fileLocalPath"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only a row whose column read threw moves on to the next row, and the
                        // loop stops once the cursor passes the last row.
                        cursor.moveToNext();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                LaunchPadUtilities.closeDatabase(sqliteDatabase);
            }
        }
        // Reached when no row matched, every row failed to read, or the query threw.
        return null;

    }


    /**
     * Finds the pageTitle of the logged-in user's AnnotationFilesData row for the product whose
     * fileLocalPath equals filePath, matched as exact text.
     */
    public synchronized String getAudioPageTitle(String productID, String filePath){
        String query  = "select * from AnnotationFilesData where productID = ? AND fileLocalPath = ? " +
                "AND userID = ?";
        // Unlike getAudioFilePathForPages, there is no login check here, and the lookup is outside
        // the try. A null loginnDetails therefore throws to the caller.
        String[] selectionArgs = {String.valueOf(productID), String.valueOf(filePath),
                String.valueOf(LaunchPadConstants.loginnDetails.getUserName())};
        Cursor cursor = null;
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getReadableDatabase();
            cursor = sqliteDatabase.rawQuery(query, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        // The first matching row wins, whatever its actionType.
                        return cursor.getString(cursor.getColumnIndex("pageTitle"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only a failed read advances to the next row.
                        cursor.moveToNext();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                LaunchPadUtilities.closeDatabase(sqliteDatabase);
            }
        }
        // null means no matching row, no readable row, or a failed query.
        return null;

    }

    /**
     * Reads fileLocalPath, objectID and pageTitle for one hotspot of the logged-in user from the
     * teacher table.
     */
    public synchronized HashMap<String, String> getAudioInfoForHotSpot(String productID, String hotSpotId){

        // Returned as is when nothing matches, so callers get an empty map rather than null.
        HashMap<String, String> infoHashMap = new HashMap<>();

        // No actionType filter, so a hotspot flagged 'DELETE' is still reported. The primary key
        // means at most one row can match.
        String query  = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND hotSpotID = ?" +
                " AND userID = ?";
        // loginnDetails must be set before calling, since this line is outside the try.
        String[] selectionArgs = {String.valueOf(productID), String.valueOf(hotSpotId),
                String.valueOf(LaunchPadConstants.loginnDetails.getUserName())};
        Cursor cursor = null;
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getReadableDatabase();
            cursor = sqliteDatabase.rawQuery(query, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        infoHashMap.put("fileLocalPath", cursor.getString(cursor.getColumnIndex("fileLocalPath")));
                        infoHashMap.put("objectID", cursor.getString(cursor.getColumnIndex("objectID")));
                        infoHashMap.put("pageTitle", cursor.getString(cursor.getColumnIndex("pageTitle")));
                        // Returns after the first row, with all three keys filled; a value may be
                        // null if its column is null.
                        return infoHashMap;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If a column read throws, the map may already hold some keys, and the
                        // loop tries the next row.
                        cursor.moveToNext();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                LaunchPadUtilities.closeDatabase(sqliteDatabase);
            }
        }
        // An empty map signals no row or a failed query, while a partly filled map comes from a
        // failed read.
        return infoHashMap;

    }


    /*
      Remove audio data
  */

    public synchronized void clearData(String productID){
        // Deletes every AnnotationFilesData row for the product, for all users. Unlike the
        // inserts, it does not take the semaphore and relies only on the method lock.
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getWritableDatabase();
            sqliteDatabase.beginTransaction();
            // The inner try catches a failing delete, so setTransactionSuccessful still runs and
            // an empty transaction is committed. The caller cannot see that the delete failed.
            try {
                sqliteDatabase.execSQL("delete from AnnotationFilesData where productID=?",
                        new Object[] {String.valueOf(productID)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
            // Ends the transaction before the database goes to the close helper.
            LaunchPadUtilities.closeDatabase(AudioAnnotationsDBHandler.this.sqliteDatabase);
        }
    }

    /**
     * Removes every teacher submission row for the product, for every user, without taking the
     * semaphore.
     */
    public synchronized void clearTeacherAudioData(String productID){
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getWritableDatabase();
            sqliteDatabase.beginTransaction();
            try {
                // A failing delete is caught here, so the transaction is still marked successful
                // with no changes in it.
                sqliteDatabase.execSQL("delete from AnnotationFilesDataTeacherSubmission where productID=?",
                        new Object[] {String.valueOf(productID)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Same closing order as clearData.
            LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(AudioAnnotationsDBHandler.this.sqliteDatabase);
        }
    }


    /*
      Remove all data for specific user
  */

    public synchronized void clearDataForUser(String productID, String userID){
        // Deletes the given user's AnnotationFilesData rows for the product, whatever their
        // actionType or isDirty. The user comes from the argument, not from loginnDetails.
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getWritableDatabase();
            sqliteDatabase.beginTransaction();
            try {
                // Both values are bound, and String.valueOf turns a null argument into the text
                // "null", which matches only a row stored with that text.
                sqliteDatabase.execSQL("delete from AnnotationFilesData where productID=? AND userID = ?",
                        new Object[] {String.valueOf(productID), String.valueOf(userID)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction ends before the database is closed.
            LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(AudioAnnotationsDBHandler.this.sqliteDatabase);
        }
    }


    /*
      Remove all data that is updated to server for specific user
  */

    public synchronized void clearSyncedDataForUser(String productID, String userID){
        // Removes only the given user's AnnotationFilesData rows for the product whose isDirty is
        // exactly 'true', and leaves rows with 'false' for getAudioFilesDataToUpload.
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getWritableDatabase();
            sqliteDatabase.beginTransaction();
            try {
                // The match is by text, so a row whose isDirty holds any other spelling is kept.
                sqliteDatabase.execSQL("delete from AnnotationFilesData where productID=? AND userID = ? AND isDirty = 'true'",
                        new Object[] {String.valueOf(productID), String.valueOf(userID)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Committed even if the delete above threw, because the inner catch swallows the
            // error.
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(AudioAnnotationsDBHandler.this.sqliteDatabase);
        }
    }

    /**
     * Teacher-table counterpart of clearSyncedDataForUser: only isDirty 'true' rows of the given
     * user and product are deleted.
     */
    public synchronized void clearTeacherSyncedDataForUser(String productID, String userID){
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this.getWritableDatabase();
            sqliteDatabase.beginTransaction();
            try {
                // Rows with isDirty 'false' stay and are still returned by
                // getTeacherRecordingAudioFilesDataToUpload.
                sqliteDatabase.execSQL("delete from AnnotationFilesDataTeacherSubmission where productID=? AND userID = ? AND isDirty = 'true'",
                        new Object[] {String.valueOf(productID), String.valueOf(userID)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ends the transaction and then closes the database.
            LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(AudioAnnotationsDBHandler.this.sqliteDatabase);
        }
    }

    /*
      Update the audio db table for deleting values
  */

    public synchronized void updateDeleteFileInfoFromTable(String productId, String objectId, String userId){
        // Flags the matching AnnotationFilesData rows as 'DELETE' instead of removing them. They
        // then leave every 'INSERT' query and appear in getAllAudioFilesDataToDelete until
        // deleteFileDataFromTable removes them.
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this
                    .getWritableDatabase();
            sqliteDatabase.beginTransaction();
            try {
                // Bind order is product, object, user, matching the three placeholders. No row
                // matching leaves the table unchanged.
                sqliteDatabase
                        .execSQL("update AnnotationFilesData SET " + "actionType = 'DELETE'" + " where " + "productID=? AND " +
                                "objectID = ?" + " AND " + "userID = ?",
                                new Object[] {String.valueOf(productId), String.valueOf(objectId), String.valueOf(userId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Marked successful even when the update threw, since the inner catch handles that
            // case.
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
            // Closing order matches the other writers.
            LaunchPadUtilities.closeDatabase(AudioAnnotationsDBHandler.this.sqliteDatabase);
        }
    }

    /*
       Update the status in AnnotationFilesDataTeacherSubmission db for submitting audio file
      */

    public synchronized void updateSubmitStatusForAudioFile(String productId, String hotSpotId, String userId){
        // Moves a teacher row's resourceStatus to 'SUBMIT', which takes it out of
        // getTeacherRecordingAudioFilesForUpdateStatus.
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this
                    .getWritableDatabase();
            sqliteDatabase.beginTransaction();
            try {
                // Only rows still marked 'INSERT' are updated. A hotspot already flagged 'DELETE'
                // keeps its old status, and at most one row can match the primary key.
                sqliteDatabase
                        .execSQL("update AnnotationFilesDataTeacherSubmission SET " + "resourceStatus = 'SUBMIT'" + " where " + "productID=? AND " +
                                "hotSpotID = ?" + " AND " + "userID = ?" + " AND " + "actionType = 'INSERT'",
                                new Object[] {String.valueOf(productId), String.valueOf(hotSpotId), String.valueOf(userId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Committed even if the update failed inside the inner try.
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
            // Ends the transaction, then closes the database.
            LaunchPadUtilities.closeDatabase(AudioAnnotationsDBHandler.this.sqliteDatabase);
        }
    }


    /*
    Update the teacher audio db table for deleting values
    */

    public synchronized void updateDeleteTeacherAudioFileInfoFromTable(String productId, String hotSpotId, String userId){
        // Flags the teacher row for this user, product and hotspot as 'DELETE'. It then leaves all
        // 'INSERT' queries and appears in getAllTeacherAudioFilesDataToDelete.
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this
                    .getWritableDatabase();
            sqliteDatabase.beginTransaction();
            try {
                // Once flagged, the row is no longer matched by updateSubmitStatusForAudioFile,
                // whose filter requires 'INSERT'.
                sqliteDatabase
                        .execSQL("update AnnotationFilesDataTeacherSubmission SET " + "actionType = 'DELETE'" + " where " + "productID=? AND " +
                                "hotSpotID = ?" + " AND " + "userID = ?",
                                new Object[] {String.valueOf(productId), String.valueOf(hotSpotId), String.valueOf(userId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Committed even when the inner update threw.
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
            // The transaction ends before the database is closed.
            LaunchPadUtilities.closeDatabase(AudioAnnotationsDBHandler.this.sqliteDatabase);
        }
    }


    /*
      Delete the row which contain audio path
  */

    public synchronized void deleteFileDataFromTable(String productId, String objectId, String userId){
        // Physically removes the AnnotationFilesData rows for this product, object and user,
        // whatever their actionType or isDirty.
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this
                    .getWritableDatabase();
            sqliteDatabase.beginTransaction();
            try {
                // Bind order is product, object, user. Every row matching all three goes, whether
                // it was flagged 'DELETE' or not.
                sqliteDatabase
                        .execSQL("delete from AnnotationFilesData where " + "productID=? AND " +
                                "objectID = ?" + " AND " + "userID = ?",
                                new Object[] {String.valueOf(productId), String.valueOf(objectId), String.valueOf(userId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Marked successful even if the delete threw inside the inner try.
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
            // Ends the transaction before the close helper runs.
            LaunchPadUtilities.closeDatabase(AudioAnnotationsDBHandler.this.sqliteDatabase);
        }
    }

    /*
   Delete the row from AnnotationFilesDataTeacherSubmission which contain audio path
*/

    public synchronized void deleteTeacherFileDataFromTable(String productId, String hotSpotId, String userId){
        // Physically removes the teacher row keyed by this user, product and hotspot. The primary
        // key means at most one row is deleted.
        try {
            sqliteDatabase = AudioAnnotationsDBHandler.this
                    .getWritableDatabase();
            sqliteDatabase.beginTransaction();
            try {
                // Bound in the order product, hotspot, user, matching the placeholders. A row
                // flagged 'DELETE' or still marked 'INSERT' is removed alike.
                sqliteDatabase
                        .execSQL("delete from AnnotationFilesDataTeacherSubmission where " + "productID=? AND " +
                                "hotSpotID = ?" + " AND " + "userID = ?",
                                new Object[] {String.valueOf(productId), String.valueOf(hotSpotId), String.valueOf(userId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Committed even when the inner delete failed, because its catch swallows the error.
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LaunchPadUtilities.endSqliteTransaction(sqliteDatabase);
            // Ends the transaction, then hands the database to the close helper.
            LaunchPadUtilities.closeDatabase(AudioAnnotationsDBHandler.this.sqliteDatabase);
        }
    }

}
