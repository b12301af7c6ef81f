/*
 * Stores and reads back the data extracted from each book product in one SQLite file: book info,
 * content items, spine order, table of contents, a search index and reader-theme records. Every
 * public method takes the one-permit semaphore and opens the database into the shared
 * sqliteDatabase field. Its finally block closes that handle and releases the permit. Writes run
 * inside one transaction per call, and reads return an empty container, an empty bean or "-1" when
 * nothing matches or an error is caught. Missing values are often stored as the four-character
 * text "null", which the readers and several WHERE clauses test for. Theme rows feed
 * getThemesToUpdateForUser, which fills download state kept on HomeActivity.
 */
package com.prirara.reader;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evderex.R;
import com.prirara.epub_extratctor.BookInfoDataBean;
import com.prirara.epub_extratctor.ContentInfo;
import com.prirara.epub_extratctor.SearchDATFileDataBean;
import com.prirara.epub_extratctor.TOCDataBean;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.ReaderThemeParamDAO;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category Database Handler for SQLite Database interaction
 */
public class NativeReaderDatabaseHandler extends SQLiteOpenHelper {

    /**
     * Semaphore is an integer variable shared between multiple processes.
     * This integer variable is used for mutual exclusion and synchronization
     * purposes so, it is just a normal integer variable but it can only be
     * accessed and manipulated using two special operations: Wait and Signal
     * Wait:	decrements the value of semaphore variable by 1.If the value becomes
     * negative, then the process executing wait() is blocked.
     * Signal:	increments the value of semaphore variable by 1. After the value is
     * incremented, if there are different processes blocked due to wait(),one of
     * those processes is unblocked*/
    //Binary Semaphore
    private final Semaphore semaphore = new Semaphore(1, true);
    /**
     * SQLite is a software library that provides a relational database management system.
     * The lite in SQLiteOpenHelper means lightweight, with lower memory usage and only
     * a few kilobytes of space. It is famous for its serverless, zero-configuration,
     * transactional SQL database engine
     */
    private SQLiteDatabase sqliteDatabase;
    private Activity activity;
    /**
     * Process-wide instance handed out by getInstance; every caller that goes through it shares
     * the same semaphore and the same sqliteDatabase field.
     */
    public static NativeReaderDatabaseHandler nativeReaderDBHandler;

    /**
     * Builds the helper against a database file named NativeReader.db under the book-shelf data
     * path; the file is opened only when a method later calls getWritableDatabase or
     * getReadableDatabase.
     */
    public NativeReaderDatabaseHandler(
            Activity activity) {
        // The schema version comes from the DB_VERSION_NATIVEREADER_SQLITE integer resource, so
        // raising that resource above the version stored in the file is what makes the framework
        // call onUpgrade. The null factory means default cursors.
        super(
                activity,
                LaunchPadConstants.BOOK_SHELF_DATA_PATH + "NativeReader.db",
                null,
                activity.getResources()
                        .getInteger(
                                R.integer.DB_VERSION_NATIVEREADER_SQLITE));
        this.activity = activity;
    }

    /**
     * Creates the instance on the first call only; later calls return that same object and ignore
     * the activity they pass.
     */
    public static NativeReaderDatabaseHandler getInstance(
            Activity activity) {
        if (nativeReaderDBHandler == null) {
            nativeReaderDBHandler = new NativeReaderDatabaseHandler(
                    activity);
        }
        return nativeReaderDBHandler;
    }

    /**
     * Runs no SQL, so the BookInfo, ContentInfo, Spine, TOC and ProductSearch tables used below
     * are not created by this class, and ReaderThemeInfo is created only by updateDBForV3 during
     * an upgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Applies the schema steps from the stored version up to the current one inside a single
     * transaction. For example, a file at version 1 runs updateDBForV1, then updateDBForV2, then
     * updateDBForV3, while a file at version 3 runs only updateDBForV3.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion, int newVersion) {
        try {
            // The framework calls onUpgrade only when the new version is higher, so this test
            // normally passes; it keeps beginTransaction from running for an equal or lower
            // version.
            if (newVersion > oldVersion) {
                db.beginTransaction();
                // Each case applies every later schema step as well
                switch (oldVersion) {
                    case 1:
                        updateDBForV1(db);
                        updateDBForV2(db);
                        updateDBForV3(db);
                        break;
                    case 2:
                        updateDBForV2(db);
                        updateDBForV3(db);
                        break;
                    case 3:
                        updateDBForV3(db);
                        break;

                    // Any stored version other than 1, 2 or 3 runs no step, yet the transaction is
                    // still marked successful below.
                    default:
                        break;
                }
                // Reached only when every step in the chosen case ran without throwing. A failing
                // ALTER or CREATE jumps to the catch and leaves the transaction unmarked before
                // LaunchPadUtilities ends it.
                db.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success path and the failure path, so the transaction begun above
            // is always handed to LaunchPadUtilities to finish.
            LaunchPadUtilities.endSqliteTransaction(db);
            System.out.println("|||--||| end on upgrade");
        }
    }

    /**
     * Adds the SpreadType column that insertBookInfo writes and getBookInfoData reads as the page
     * view type.
     */
    void updateDBForV1(SQLiteDatabase db) {
        db.execSQL("alter table BookInfo add column 'SpreadType' TEXT");
    }

    /**
     * Adds the ImageContent column that insertBookInfo fills from the "contentImageType" map key.
     */
    void updateDBForV2(SQLiteDatabase db) {

        db.execSQL("alter table BookInfo add column 'ImageContent' TEXT");

    }

    /**
     * Creates the theme table with no key or uniqueness constraint, so the same ReaderThemeId can
     * be stored more than once.
     */
    void updateDBForV3(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ReaderThemeInfo ('ReaderThemeId' INTEGER, 'ReaderThemeVersion' INTEGER, 'Theme' INTEGER)");
    }

    /**
     * Insert content info into Database
     */
    public synchronized void insertContent(
            ArrayList<ContentInfo> contentDataBeans) {
        // Writes every ContentInfo in the list as one ContentInfo row inside a single transaction.
        // An exception on any row ends the loop and skips setTransactionSuccessful for the whole
        // batch. An empty list commits an empty transaction.
        try {
            // The permit is held until the finally block. The method is also synchronized on this
            // instance, so callers wait on both the monitor and the semaphore.
            semaphore.acquire();
            // Stored in the shared field so that the finally block closes the same handle this
            // call opened.
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();
            for (int i = 0; i < contentDataBeans.size(); i++) {
                // Mixes bound and inlined values. Seven '?' placeholders take ProductID,
                // ContentID, DataMultiplier, PageHeight, PageWidth, DataVisibility and SpineId, in
                // that order. The text fields are passed through getDBOptimizedString and spliced
                // between quotes. BodyText and HtmlContent concatenate a Java null, which always
                // writes the literal text "null"; getContentInfoData later turns that text back
                // into null.
                sqliteDatabase.execSQL("insert into ContentInfo ('ProductID','ContentID',"
                        + "'Href','Type', 'BodyText', 'HtmlContent', 'SmilFileName', 'DataMultiplier', "
                        + "'PageHeight', 'PageWidth', 'BaseURL', 'Title', 'Caption', 'DataVisibility', 'SpineId') "
                        + "values (?,?,'"
                        + LaunchPadUtilities
                        .getDBOptimizedString(contentDataBeans
                                .get(i).getHref())
                        + "','"
                        + LaunchPadUtilities
                        .getDBOptimizedString(contentDataBeans
                                .get(i).getType())
                        + "','"
                        + null
                        + "','"
                        + null
                        + "','"
                        + LaunchPadUtilities
                        .getDBOptimizedString(contentDataBeans
                                .get(i).getSmilFileName())
                        + "',?,?,?,'"
                        + LaunchPadUtilities
                        .getDBOptimizedString(contentDataBeans
                                .get(i).getBaseURL())
                        + "','"
                        + LaunchPadUtilities
                        .getDBOptimizedString(contentDataBeans
                                .get(i).getTitle())
                        + "','"
                        + LaunchPadUtilities
                        .getDBOptimizedString(contentDataBeans
                                .get(i).getCaption())
                        + "',?,?)",
                        new Object[]{
                                String.valueOf(contentDataBeans.get(i).getProductID()),
                                String.valueOf(contentDataBeans.get(i).getContentID()),
                                String.valueOf(contentDataBeans.get(i).getDataMultiplier()),
                                String.valueOf(contentDataBeans.get(i).getPageHeight()),
                                String.valueOf(contentDataBeans.get(i).getPageWidth()),
                                String.valueOf(contentDataBeans.get(i).getData_visibilty()),
                                String.valueOf(contentDataBeans.get(i).getSpineId())});
            }

            // Marks the batch to be committed only after every row was inserted; the finally block
            // then ends the transaction and closes the database.
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LaunchPadUtilities
                    .endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(sqliteDatabase);
            //Release a permit, returning it to the semaphore.
            semaphore.release();
        }
    }

    /**
     * Insert spine info into Database
     */

    public synchronized void insertSpineData(
            ArrayList<String> contentDataBeans, String productID) {
        // Inserts one Spine row for each ContentID in the list, all under the single productID
        // argument, in one transaction. String.valueOf turns a null productID or a null element
        // into the text "null" rather than a SQL NULL.
        try {
            semaphore.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();
            for (int i = 0; i < contentDataBeans.size(); i++) {
                sqliteDatabase
                        .execSQL("insert into Spine ('ProductID','ContentID') values (?,?)",
                                new Object[]{String.valueOf(productID),
                                        String.valueOf(contentDataBeans.get(i))});
            }

            // Skipped when any insert throws, so a partly written spine is not marked for commit.
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LaunchPadUtilities
                    .endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(sqliteDatabase);
            semaphore.release();
        }
    }

    /**
     * Insert TOC info into Database
     */
    public synchronized void insertTOCData(
            ArrayList<TOCDataBean> tocArrayTocDataBeans) {
        // Writes each TOC entry under its own ProductID. Href and Title are inlined through
        // getDBOptimizedString, while ProductID, Parent1 and Parent2 are bound.
        try {
            semaphore.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();
            // The variable is reused across iterations; each row's values are read from it before
            // the next element replaces it.
            TOCDataBean value = null;
            for (int i = 0; i < tocArrayTocDataBeans.size(); i++) {
                value = tocArrayTocDataBeans.get(i);
                // String.valueOf turns a null Parent1 into the text "null". That is the marker
                // getTOCArray uses to pick top-level entries, and getTOCDict matches children by
                // their Parent1 text.
                sqliteDatabase
                        .execSQL("insert into TOC ('ProductID','Href','Title','Parent1','Parent2') values (?,'"
                                + LaunchPadUtilities
                                .getDBOptimizedString(value
                                        .getHref())
                                + "','"
                                + LaunchPadUtilities
                                .getDBOptimizedString(value.getTitle())
                                + "',?,?)",
                                new Object[]{String.valueOf(value.getProductID()),
                                        String.valueOf(value.getParent1()),
                                        String.valueOf(value.getParent2())});
            }
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LaunchPadUtilities
                    .endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(sqliteDatabase);
            semaphore.release();
        }
    }

    /**
     * @category insertProductSearchData()
     */
    public synchronized void insertProductSearchData(
            ArrayList<SearchDATFileDataBean> searchDATFileDataBean,
            String productID) {
        // Builds the search index for one product. Every row gets the productID argument, not a
        // value from the bean. BodyText, BookMarkId and PageRef are inlined through
        // getDBOptimizedString, and SpineIndex and SpineRef are bound.
        try {
            semaphore.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();
            SearchDATFileDataBean value = null;

            for (int i = 0; i < searchDATFileDataBean.size(); i++) {
                value = searchDATFileDataBean.get(i);
                // The six columns written here are the ones the search, page-number and annotation
                // readers below select by name.
                sqliteDatabase
                        .execSQL("insert into ProductSearch ('ProductID','BodyText','BookMarkId','PageRef','SpineIndex', 'SpineRef') values (?,'"
                                + LaunchPadUtilities
                                .getDBOptimizedString(value
                                        .getBodyText())
                                + "','"
                                + LaunchPadUtilities
                                .getDBOptimizedString(value
                                        .getBookMarkId())
                                + "','"
                                + LaunchPadUtilities
                                .getDBOptimizedString(value
                                        .getPageRef())
                                + "',?,?)",
                                new Object[]{String.valueOf(productID),
                                        String.valueOf(value.getSpineIndex()),
                                        String.valueOf(value.getSpineRef())});
            }
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LaunchPadUtilities
                    .endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(sqliteDatabase);
            semaphore.release();
        }
    }

    /**
     * @category All search data list view call
     */
    public synchronized ArrayList<SearchDATFileDataBean> getProductSearchDataAll(
            String productID) {
        // Returns every search-index row of the product, with each column read as a string. It
        // never returns null: no rows, or an exception before the loop, leaves the list empty.
        String query = "select BodyText, BookMarkId, PageRef, SpineIndex, SpineRef"
                + " from ProductSearch where ProductID = ?";

        ArrayList<SearchDATFileDataBean> productSearchDataArrayList = new ArrayList<SearchDATFileDataBean>();

        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();
            Cursor cursor = sqliteDatabase.rawQuery(query, new String[]{String.valueOf(productID)});
            // moveToFirst is false for an empty result, so the loop body never runs and the empty
            // list is returned.
            if (cursor != null && cursor.moveToFirst()) {
                SearchDATFileDataBean searchDATFileDataBean = null;
                // A row whose column read throws is printed and skipped by the inner catch, and
                // the loop still advances, so later rows are kept.
                while (cursor.isAfterLast() == false) {
                    try {
                        searchDATFileDataBean = new SearchDATFileDataBean();
                        searchDATFileDataBean
                                .setBodyText(cursor
                                        .getString(cursor
                                                .getColumnIndex("BodyText")));
                        searchDATFileDataBean
                                .setBookMarkId(cursor
                                        .getString(cursor
                                                .getColumnIndex("BookMarkId")));
                        searchDATFileDataBean
                                .setPageRef(cursor
                                        .getString(cursor
                                                .getColumnIndex("PageRef")));
                        searchDATFileDataBean
                                .setSpineIndex(cursor
                                        .getString(cursor
                                                .getColumnIndex("SpineIndex")));
                        searchDATFileDataBean
                                .setSpineRef(cursor
                                        .getString(cursor
                                                .getColumnIndex("SpineRef")));

                        productSearchDataArrayList
                                .add(searchDATFileDataBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sits outside the inner try, so the cursor advances even when the row failed,
                    // which keeps the loop from spinning on one bad row.
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null)
                LaunchPadUtilities
                        .closeDatabase(sqliteDatabase);
            semaphore.release();
        }
        // Returned after the finally block has closed the database, so the list holds plain
        // strings and no cursor-backed data.
        return productSearchDataArrayList;
    }

    /**
     * @category Search item search call
     */
    public synchronized ArrayList<SearchDATFileDataBean> getProductSearchData(
            String productID, String searchText) {
        // Matches rows whose BodyText contains the search text anywhere, case-insensitively.
        // SQLite's NOCASE folds only ASCII letters, so "sun" matches "Sunrise" but accented
        // capitals are compared as typed.
        String query = "select BodyText, BookMarkId, PageRef, SpineIndex, SpineRef from ProductSearch "
                + "where BodyText COLLATE NOCASE LIKE ?"
                + " and ProductID = ?";

        ArrayList<SearchDATFileDataBean> productSearchDataArrayList = new ArrayList<SearchDATFileDataBean>();

        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();
            // The text is wrapped as "%text%" and bound as a parameter. Any '%' or '_' inside
            // searchText still acts as a LIKE wildcard, and an empty string becomes "%%", which
            // matches every row of the product.
            Cursor cursor = sqliteDatabase.rawQuery(query, new String[]{"%" + searchText + "%", String.valueOf(productID)});
            if (cursor != null && cursor.moveToFirst()) {
                SearchDATFileDataBean searchDATFileDataBean = null;
                while (cursor.isAfterLast() == false) {
                    try {
                        searchDATFileDataBean = new SearchDATFileDataBean();
                        searchDATFileDataBean
                                .setBodyText(cursor
                                        .getString(cursor
                                                .getColumnIndex("BodyText")));
                        searchDATFileDataBean
                                .setBookMarkId(cursor
                                        .getString(cursor
                                                .getColumnIndex("BookMarkId")));
                        searchDATFileDataBean
                                .setPageRef(cursor
                                        .getString(cursor
                                                .getColumnIndex("PageRef")));
                        searchDATFileDataBean
                                .setSpineIndex(cursor
                                        .getString(cursor
                                                .getColumnIndex("SpineIndex")));
                        searchDATFileDataBean
                                .setSpineRef(cursor
                                        .getString(cursor
                                                .getColumnIndex("SpineRef")));

                        productSearchDataArrayList
                                .add(searchDATFileDataBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null)
                LaunchPadUtilities
                        .closeDatabase(sqliteDatabase);
            semaphore.release();
        }
        return productSearchDataArrayList;
    }

    /**
     * @category getPageNumber
     */
    public synchronized String getPageNumber(String productID,
                                             String bookMarkID) {
        // Looks up the SpineIndex of the row with the given bookmark id. It returns "-1" when no
        // row matches or when an error is caught.
        String query = "select SpineIndex from ProductSearch where BookMarkId"
                + " = ? and ProductID = ?";
        // Default result, kept when the cursor is empty. It is a string because SpineIndex is read
        // back as text.
        String spineIndex = "-1";
        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();
            Cursor cursor = sqliteDatabase.rawQuery(query,
                    new String[]{String.valueOf(bookMarkID), String.valueOf(productID)});
            if (cursor != null && cursor.moveToFirst()) {
                // Overwrites spineIndex for every matching row, so with duplicate BookMarkId rows
                // the value returned is the one from the last row visited.
                while (cursor.isAfterLast() == false) {
                    try {
                        spineIndex = cursor
                                .getString(cursor
                                        .getColumnIndex("SpineIndex"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null)
                LaunchPadUtilities
                        .closeDatabase(sqliteDatabase);
            semaphore.release();
        }
        return spineIndex;
    }

    public synchronized String getPageNumberForResources(
            String productID, String spineID) {
        // Same lookup as getPageNumber but keyed by SpineRef. When several rows share a SpineRef,
        // the last row visited wins, and "-1" means no match.
        String query = "select SpineIndex from ProductSearch where SpineRef"
                + " = ? and ProductID = ?";
        String spineIndex = "-1";
        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();
            Cursor cursor = sqliteDatabase.rawQuery(query,
                    new String[]{String.valueOf(spineID), String.valueOf(productID)});
            if (cursor != null && cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    try {
                        spineIndex = cursor
                                .getString(cursor
                                        .getColumnIndex("SpineIndex"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null)
                LaunchPadUtilities
                        .closeDatabase(sqliteDatabase);
            semaphore.release();
        }
        return spineIndex;
    }

    /**
     * @category insert operation in BookInfo table
     */
    public synchronized void insertBookInfo(
            HashMap<String, String> hashMap) {
        // Inserts one BookInfo row from a map with fixed keys: productID, rendertype, title, date,
        // author, language, orientation, contentImageType, viewtype, fontstyle, fontsize and
        // spreadProperty. A missing key binds the text "null" through String.valueOf.
        try {
            semaphore.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();
            // Only title and author are inlined; the other ten values fill the '?' placeholders in
            // column order. The ImageContent and SpreadType columns exist only after the V1 and V2
            // upgrade steps, so on an older schema this insert throws and is not committed.
            sqliteDatabase
                    .execSQL("insert into BookInfo ('ProductID','RenderType',"
                            + "'Title','Date','Author','Language','Orientation','ImageContent','ViewType','FontStyle',"
                            + "'FontSize','SpreadType') values (?,?,'"
                            + LaunchPadUtilities
                            .getDBOptimizedString(hashMap
                                    .get("title"))
                            + "',?,'"
                            + LaunchPadUtilities
                            .getDBOptimizedString(hashMap
                                    .get("author"))
                            + "',?,?,?,?,?,?,?)",
                            new Object[]{
                                    String.valueOf(hashMap.get("productID")),
                                    String.valueOf(hashMap.get("rendertype")),
                                    String.valueOf(hashMap.get("date")),
                                    String.valueOf(hashMap.get("language")),
                                    String.valueOf(hashMap.get("orientation")),
                                    String.valueOf(hashMap.get("contentImageType")),
                                    String.valueOf(hashMap.get("viewtype")),
                                    String.valueOf(hashMap.get("fontstyle")),
                                    String.valueOf(hashMap.get("fontsize")),
                                    String.valueOf(hashMap.get("spreadProperty"))});

            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LaunchPadUtilities
                    .endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(sqliteDatabase);
            semaphore.release();
        }
    }

    /**
     * @category get spine data
     */
    public synchronized ArrayList<String> getSpineData(
            String productID) {
        // Returns the ContentID values stored for the product, in whatever order the query yields
        // them, since no ORDER BY is given.
        String query = "select ContentID from Spine where ProductID = ?";

        ArrayList<String> spineDataArray = new ArrayList<String>();

        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();
            Cursor cursor = sqliteDatabase.rawQuery(query, new String[]{String.valueOf(productID)});
            if (cursor != null && cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    try {
                        // Column 0 is ContentID, the only column selected.
                        spineDataArray.add(cursor.getString(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null)
                LaunchPadUtilities
                        .closeDatabase(sqliteDatabase);
            semaphore.release();
        }
        return spineDataArray;
    }

    /**
     * @category get book info data
     */
    public synchronized BookInfoDataBean getBookInfoData(
            String productID) {
        // Fills a bean from the first BookInfo row of the product. If there is no row, or an error
        // is caught, the returned bean is new and unfilled rather than null.
        String query = "select * from BookInfo where ProductID = ?";

        BookInfoDataBean bookInfoDataBean = new BookInfoDataBean();

        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();
            Cursor cursor = sqliteDatabase.rawQuery(query, new String[]{String.valueOf(productID)});
            // Only the first row is read. Extra rows for the same ProductID, for example after
            // inserting twice without clearData, are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                bookInfoDataBean.setProductID(cursor.getString(cursor
                        .getColumnIndex("ProductID")));
                bookInfoDataBean.setRenderType(cursor.getString(cursor
                        .getColumnIndex("RenderType")));
                bookInfoDataBean
                        .setBookTitle(cursor
                                .getString(cursor
                                        .getColumnIndex("Title")));
                bookInfoDataBean.setDate(cursor.getString(cursor
                        .getColumnIndex("Date")));
                bookInfoDataBean.setAuthor(cursor.getString(cursor
                        .getColumnIndex("Author")));
                bookInfoDataBean.setLanguage(cursor.getString(cursor
                        .getColumnIndex("Language")));
                bookInfoDataBean
                        .setOrientation(cursor.getString(cursor
                                .getColumnIndex("Orientation")));
                bookInfoDataBean.setViewType(cursor.getString(cursor
                        .getColumnIndex("ViewType")));
                bookInfoDataBean.setFontStyle(cursor.getString(cursor
                        .getColumnIndex("FontStyle")));
                bookInfoDataBean.setFontSize(cursor.getString(cursor
                        .getColumnIndex("FontSize")));
                bookInfoDataBean
                        .setPageViewType(cursor.getString(cursor
                                .getColumnIndex("SpreadType")));
                // SpreadType maps to setPageViewType and ImageContent to setContentImageType, the
                // reverse of the key names used in insertBookInfo.
                bookInfoDataBean
                        .setContentImageType(cursor.getString(cursor
                                .getColumnIndex("ImageContent")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null)
                LaunchPadUtilities
                        .closeDatabase(sqliteDatabase);
            semaphore.release();
        }
        return bookInfoDataBean;
    }

    /**
     * @category get content info data
     */
    public synchronized HashMap<String, ContentInfo> getContentInfoData(
            String productID) {

        // Builds a map from ContentID to ContentInfo for every content row of the product. Rows
        // with duplicate ContentIDs overwrite each other, so the last one visited is kept.
        String query = "select ProductID, ContentID, Href, Type, BodyText, HtmlContent, SmilFileName, "
                + "DataMultiplier, PageHeight, PageWidth, BaseURL from ContentInfo where "
                + "ProductID = ?";

        HashMap<String, ContentInfo> contentDict = new HashMap<String, ContentInfo>();

        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();
            Cursor cursor = sqliteDatabase.rawQuery(query, new String[]{String.valueOf(productID)});
            if (cursor != null && cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    try {
                        ContentInfo cInfo = new ContentInfo();
                        // The text "null" written by insertContent is turned back into a Java
                        // null. A real SQL NULL makes getString return null, so equals throws, and
                        // the row is skipped by the inner catch.
                        cInfo.setProductID(cursor.getString(0).equals("null") ? null : cursor.getString(0));
                        cInfo.setContentID(cursor.getString(1).equals("null") ? null : cursor.getString(1));
                        cInfo.setHref(cursor.getString(2).equals("null") ? null : cursor.getString(2));
                        cInfo.setType(cursor.getString(3).equals("null") ? null : cursor.getString(3));
                        cInfo.setBodyText(cursor.getString(4).equals("null") ? null : cursor.getString(4));
                        cInfo.setHtmlContent(cursor.getString(5).equals("null") ? null : cursor.getString(5));
                        cInfo.setSmilFileName(cursor.getString(6).equals("null") ? null : cursor.getString(6));
                        // DataMultiplier must hold integer text; a value such as "null" or "1.5"
                        // throws and the whole row is dropped.
                        cInfo.setDataMultiplier(Integer.parseInt(cursor.getString(7)));
                        // Page sizes are parsed as floats and then truncated, so "612.75" becomes
                        // 612. This lets decimal values pass here, where Integer.parseInt would
                        // throw.
                        cInfo.setPageHeight((int) Float.parseFloat(cursor.getString(8)));
                        cInfo.setPageWidth((int) Float.parseFloat(cursor.getString(9)));
                        cInfo.setBaseURL(cursor.getString(10).equals("null") ? null : cursor.getString(10));

                        // The key is the raw column text, so a row whose ContentID was stored as
                        // "null" is keyed by the string "null" even though its contentID field was
                        // set to null.
                        contentDict.put(cursor.getString(1), cInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null)
                LaunchPadUtilities
                        .closeDatabase(sqliteDatabase);
            semaphore.release();
        }
        return contentDict;
    }


    /**
     * @category get resource data
     */
    public synchronized HashMap<String, ContentInfo> getResourceData(String productID) {

        // Selects only rows whose Type is one of the listed document, media, image or text types,
        // and adds Title, Caption, DataVisibility and SpineId to the fields getContentInfoData
        // reads. The result is keyed by ContentID.
        String query = "select ProductID, ContentID, Href, Type, BodyText, HtmlContent, SmilFileName, "
                + "DataMultiplier, PageHeight, PageWidth, BaseURL, Title, Caption, DataVisibility, SpineId from ContentInfo where "
                + "ProductID = ? "
                + "AND (Type = 'application/doc' OR Type = 'application/pdf' OR Type = 'video/mp4' OR Type = 'image/png' OR Type = 'image/jpeg' OR Type = 'audio/mpeg' OR Type = 'audio/mp3' OR Type = 'text/plain' "
                + "OR Type = 'application/hta' OR Type = 'application/msword' OR Type = 'application/rtf' OR Type = 'application/vnd.ms-excel' OR Type = 'application/vnd.openxmlformats-officedocument.spreadsheetml.sheet' "
                + "OR Type = 'application/vnd.ms-powerpoint' OR Type = 'application/vnd.ms-powerpoint' OR Type = 'application/html' OR Type = 'text/contentnote')";


        HashMap<String, ContentInfo> contentDict = new HashMap<String, ContentInfo>();

        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();
            Cursor cursor = sqliteDatabase.rawQuery(query, new String[]{String.valueOf(productID)});
            if (cursor != null && cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    try {
                        ContentInfo cInfo = new ContentInfo();
                        cInfo.setProductID(cursor.getString(0).equals("null") ? null : cursor.getString(0));
                        cInfo.setContentID(cursor.getString(1).equals("null") ? null : cursor.getString(1));
                        cInfo.setHref(cursor.getString(2).equals("null") ? null : cursor.getString(2));
                        cInfo.setType(cursor.getString(3).equals("null") ? null : cursor.getString(3));
                        cInfo.setBodyText(cursor.getString(4).equals("null") ? null : cursor.getString(4));
                        cInfo.setHtmlContent(cursor.getString(5).equals("null") ? null : cursor.getString(5));
                        cInfo.setSmilFileName(cursor.getString(6).equals("null") ? null : cursor.getString(6));
                        cInfo.setDataMultiplier(Integer.parseInt(cursor.getString(7)));
                        // Unlike getContentInfoData, page sizes here go through Integer.parseInt,
                        // so a stored value such as "612.5" throws and that resource row is
                        // skipped.
                        cInfo.setPageHeight(Integer.parseInt(cursor.getString(8)));
                        cInfo.setPageWidth(Integer.parseInt(cursor.getString(9)));
                        cInfo.setBaseURL(cursor.getString(10).equals("null") ? null : cursor.getString(10));
                        cInfo.setTitle(cursor.getString(11).equals("null") ? null : cursor.getString(11));
                        cInfo.setCaption(cursor.getString(12).equals("null") ? null : cursor.getString(12));
                        cInfo.setData_visibilty(cursor.getString(13).equals("null") ? null : cursor.getString(13));
                        cInfo.setSpineId(cursor.getString(14).equals("null") ? null : cursor.getString(14));
                        // Columns 11 to 14 fill title, caption, visibility and spine id with the
                        // same "null"-to-null conversion used above, so a SQL NULL in any of them
                        // drops the row.
                        contentDict.put(cursor.getString(1), cInfo);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null)
                LaunchPadUtilities
                        .closeDatabase(sqliteDatabase);
            semaphore.release();
        }
        return contentDict;
    }

    /**
     * @category get TOC data array
     */
    public synchronized JSONArray getTOCArray(String productID) {

        // Returns the top-level table-of-contents entries as JSON objects with HREF and TITLE
        // keys. Top level means Parent1 holds the text 'null', the marker insertTOCData writes for
        // a missing parent. A SQL NULL would not match.
        String query = "select ProductID, Href, Title, Parent1, Parent2 from "
                + "TOC where Parent1 = 'null' and ProductID = ?";

        JSONArray tocDictArray = new JSONArray();

        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();
            Cursor cursor = sqliteDatabase.rawQuery(query, new String[]{String.valueOf(productID)});
            if (cursor != null && cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    try {
                        JSONObject tocDict = new JSONObject();
                        // Index 1 is Href and 2 is Title. ProductID, Parent1 and Parent2 are
                        // selected but not copied into the JSON.
                        tocDict.put("HREF", cursor.getString(1));
                        tocDict.put("TITLE", cursor.getString(2));

                        tocDictArray.put(tocDict);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null)
                LaunchPadUtilities
                        .closeDatabase(sqliteDatabase);
            semaphore.release();
        }

        return tocDictArray;
    }

    /**
     * @category get TOC data dictionary
     */
    public synchronized HashMap<JSONObject, JSONArray> getTOCDict(
            JSONArray jsonArray, String productID) {

        // Maps each top-level entry passed in, normally the array from getTOCArray, to a JSON
        // array of its child entries. It runs every query on one readable handle under one
        // semaphore permit.
        HashMap<JSONObject, JSONArray> tocDict = new HashMap<JSONObject, JSONArray>();

        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();

            // One query per top-level entry, so n entries cost n round trips. An exception from
            // getJSONObject or get("TITLE") leaves the loop and returns the entries mapped so far.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray tocDictArray = new JSONArray();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Children are linked by the parent's title text, not by an id, so two top-level
                // entries with the same title receive the same child list.
                String query = "select ProductID, Href, Title, Parent1, Parent2 from "
                        + "TOC where Parent1 = ? and ProductID = ?";
                Cursor cursor = sqliteDatabase.rawQuery(query,
                        new String[]{jsonObject.get("TITLE").toString(),
                                String.valueOf(productID)});
                if (cursor != null && cursor.moveToFirst()) {
                    while (cursor.isAfterLast() == false) {
                        try {
                            JSONObject tocDictJsonObject = new JSONObject();
                            tocDictJsonObject.put("HREF",
                                    cursor.getString(1));
                            tocDictJsonObject.put("TITLE",
                                    cursor.getString(2));
                            tocDictArray.put(tocDictJsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cursor.moveToNext();
                    }
                }
                // Each per-entry cursor is closed before the next query, so only one is open at a
                // time on the shared handle.
                if (cursor != null)
                    cursor.close();
                // The key is the JSONObject taken from the passed array, so lookups in the result
                // must use those same objects. Entries with no children map to an empty array.
                tocDict.put(jsonObject, tocDictArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null)
                LaunchPadUtilities
                        .closeDatabase(sqliteDatabase);
            semaphore.release();
        }
        return tocDict;
    }

    /**
     * @category getAnnotationsSpineHashMap
     */
    public synchronized HashMap<String, String> getAnnotationsSpineHashMap(
            String productID) {

        // Maps SpineIndex to BookMarkId for every search row of the product. Rows sharing a
        // SpineIndex overwrite one another: if "12" has bookmarks "a" then "b", the map holds 12 →
        // "b".
        HashMap<String, String> annotationsSpineHashMap = new HashMap<String, String>();

        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();
            String query = "select BookMarkId, SpineIndex from ProductSearch where ProductID = ?";
            Cursor cursor = sqliteDatabase.rawQuery(query, new String[]{String.valueOf(productID)});
            if (cursor != null && cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    try {
                        // Columns are found by name, so the order in the SELECT does not matter
                        // here.
                        annotationsSpineHashMap
                                .put(cursor
                                        .getString(cursor
                                                .getColumnIndex("SpineIndex")),
                                        cursor.getString(cursor
                                                .getColumnIndex("BookMarkId")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null)
                LaunchPadUtilities
                        .closeDatabase(sqliteDatabase);
            semaphore.release();
        }

        return annotationsSpineHashMap;
    }

    /**
     * @category To clear all data for the product
     */
    public synchronized void clearData(String productID) {
        // Deletes the product's rows from the five book tables in one transaction. ReaderThemeInfo
        // is not touched, because theme rows are not tied to a product.
        try {
            semaphore.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();

            // Each delete has its own try, so a failure in one table, such as a missing table, is
            // printed and the remaining deletes still run.
            try {
                sqliteDatabase
                        .execSQL("delete from BookInfo where ProductID=?",
                                new Object[]{String.valueOf(productID)});
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                sqliteDatabase
                        .execSQL("delete from ContentInfo where ProductID=?",
                                new Object[]{String.valueOf(productID)});
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                sqliteDatabase
                        .execSQL("delete from Spine where ProductID=?",
                                new Object[]{String.valueOf(productID)});
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                sqliteDatabase
                        .execSQL("delete from TOC where ProductID=?",
                                new Object[]{String.valueOf(productID)});
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                sqliteDatabase
                        .execSQL("delete from ProductSearch where ProductID=?",
                                new Object[]{String.valueOf(productID)});
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached even when some deletes failed, because their exceptions were caught inside,
            // so the deletes that did succeed are marked to commit.
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LaunchPadUtilities
                    .endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(sqliteDatabase);
            semaphore.release();
        }
    }

    /**
     * @category This method will check the SMILFileName from contentInfo table to see
     * if smil is present or not.
     */
    public synchronized boolean isSMILPresent(String productID) {

        // Reports whether any content row of the product has a SMIL file name. count stays 0, and
        // the result false, when no row matches or an error is caught.
        boolean status = false;
        int count = 0;
        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();

            // Tests against the text 'null' marker. A SQL NULL compared with != gives NULL, so
            // such rows are not counted either. "==" is SQLite's equality operator.
            String query = "select count(*) from ContentInfo where SmilFileName != 'null' and ProductID == ?";

            Cursor cursor = sqliteDatabase.rawQuery(query, new String[]{String.valueOf(productID)});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null)
                LaunchPadUtilities
                        .closeDatabase(sqliteDatabase);
            semaphore.release();
        }

        // Any positive count, even one row, turns the result true.
        if (count > 0) {
            status = true;
        }

        return status;
    }

    // This method will return the theme ids present in db
    public synchronized ArrayList<Integer> checkThemeDownloadStatus() {
        // Lists every ReaderThemeId stored, in cursor order, with duplicates kept because the
        // result is an ArrayList.
        ArrayList<Integer> themeIDArrayList = new ArrayList<>();
        try {
            semaphore.acquire();
            // Opened with the writable call even though only a read follows; it is closed in
            // finally like the others.
            sqliteDatabase = getWritableDatabase();
            Cursor cursor = sqliteDatabase
                    .rawQuery(
                            "Select * from ReaderThemeInfo",
                            null);
            //Move to first
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    // The column is read as an int, matching the INTEGER type given in
                    // updateDBForV3.
                    themeIDArrayList.add(cursor
                            .getInt(cursor
                                    .getColumnIndex("ReaderThemeId")));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LaunchPadUtilities
                    .closeDatabase(sqliteDatabase);
            semaphore.release();
        }
        return themeIDArrayList;
    }

    // This method will insert or update the theme id, theme version and theme type in the ReaderThemeInfo table
    public synchronized void insertOrUpdateThemeInfoData(
            int readerThemeId, int readerThemeVersion, int theme, boolean updateTheme) {
        // With updateTheme true, it changes only the version of rows with that id, and the theme
        // argument is unused. With false, it inserts a new row. Because the table has no key,
        // passing false for an id already stored adds a second row.
        try {
            semaphore.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();
            // An update that matches no row changes nothing and raises no error, so an id absent
            // from the table stays absent.
            if (updateTheme) {
                sqliteDatabase.execSQL("Update ReaderThemeInfo set ReaderThemeVersion = " + readerThemeVersion + "  where ReaderThemeId = " + readerThemeId);
            } else {
                // Normal text ReaderTheme not exists in Database so Adding
                sqliteDatabase
                        .execSQL("insert into ReaderThemeInfo ('ReaderThemeId','ReaderThemeVersion', 'Theme') values ("
                                + readerThemeId
                                + "," + readerThemeVersion
                                + "," + theme
                                + ")");
            }
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LaunchPadUtilities
                    .endSqliteTransaction(sqliteDatabase);
            LaunchPadUtilities.closeDatabase(sqliteDatabase);
            semaphore.release();
        }
    }

    /**
     * This method will check whether there exists corresponding theme id in db or not
     *
     * @return boolean, if theme exists returns true
     */
    public synchronized boolean checkForThemeExists(int readerThemeId) {
        // Returns true when at least one ReaderThemeInfo row has the given id. The id is an int
        // concatenated into the query, and no bind argument is used.
        boolean themeExistFlag = false;
        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();
            String query = "select "
                    + "* from "
                    + "ReaderThemeInfo" + " where " + "ReaderThemeId"
                    + " = " + readerThemeId;

            Cursor cursor = sqliteDatabase.rawQuery(query, null);
            // moveToFirst succeeding is the whole test; the row's columns are never read.
            if (cursor != null && cursor.moveToFirst()) {
                themeExistFlag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null) {
                LaunchPadUtilities
                        .closeDatabase(sqliteDatabase);
            }
            semaphore.release();
        }
        return themeExistFlag;
    }

    // This method will read the reader theme info data from table and return HashSet Object
    public synchronized HashSet<ReaderThemeParamDAO> getReaderThemeInfoData() {
        // Reads id and version from each theme row into a set of DAOs. The Theme column is not
        // read, and whether duplicates collapse depends on ReaderThemeParamDAO's equality.
        HashSet<ReaderThemeParamDAO> readerThemeDAOArrayList = new HashSet<>();
        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();
            String query = "select "
                    + "* from "
                    + "ReaderThemeInfo";

            Cursor cursor = sqliteDatabase.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // A fresh DAO per row, so a row whose read throws is printed and left out of
                    // the set.
                    ReaderThemeParamDAO paramDAO = new ReaderThemeParamDAO();
                    try {
                        paramDAO.setReaderThemeID(cursor.getInt(cursor.getColumnIndex("ReaderThemeId"))); // ID
                        paramDAO.setReaderThemeVersion(cursor.getInt(cursor.getColumnIndex("ReaderThemeVersion")));
                        readerThemeDAOArrayList.add(paramDAO);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null)
                LaunchPadUtilities
                        .closeDatabase(sqliteDatabase);
            semaphore.release();
        }
        return readerThemeDAOArrayList;
    }

    // This method will read the reader theme ID from table and return HashSet Object
    public synchronized HashSet<Integer> getReaderThemeIDs() {
        // Collects the stored theme ids into a set of Integers, so repeated rows for one id
        // collapse to a single entry.
        HashSet<Integer> readerThemeDAOArrayList = new HashSet<>();
        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();
            String query = "select "
                    + "* from "
                    + "ReaderThemeInfo";

            Cursor cursor = sqliteDatabase.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        readerThemeDAOArrayList.add(cursor.getInt(cursor.getColumnIndex("ReaderThemeId"))); // ID
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase != null)
                LaunchPadUtilities
                        .closeDatabase(sqliteDatabase);
            semaphore.release();
        }
        return readerThemeDAOArrayList;
    }

    // This method collects the themes that need to be downloaded or updated into the home activity's download map
    public synchronized void getThemesToUpdateForUser(
            HashMap<String, BookData> dataDictMap, HomeActivity homeActivity) {

        // Keyed by readerThemeId, so when several extracted eBooks share a theme only the book
        // seen last in dataDictMap's iteration is kept for it.
        HashMap<Integer, BookData> bookIDSet = new HashMap<>();
        for (Map.Entry<String, BookData> dictMap : dataDictMap
                .entrySet()) {
            // Only books that are extracted and whose bookType equals "eBook", ignoring case, take
            // part in theme checks.
            if (dictMap.getValue().isProductExtracted() && dictMap.getValue().bookType.equalsIgnoreCase("eBook")) {
                bookIDSet.put(dictMap.getValue().readerThemeId,
                        dictMap.getValue());
            }
        }
        // These two calls each take and release the semaphore on their own. The semaphore is not
        // re-entrant, so this method must not hold a permit around them. The synchronized monitor
        // is re-entrant, so nesting it is allowed.
        HashSet<ReaderThemeParamDAO> readerThemeDAOArrayList = getReaderThemeInfoData();
        HashSet<Integer> readerThemeIDs = getReaderThemeIDs();

        // Compares every stored theme row with every book theme. With stored {5: v1} and books on
        // theme 5 v2 and theme 7, theme 5 is queued for a version change and theme 7 for a first
        // download.
        for (ReaderThemeParamDAO readerThemeParamDAO : readerThemeDAOArrayList) {
            for (Map.Entry<Integer, BookData> bdMap : bookIDSet
                    .entrySet()) {
                // Same id with a different version means the stored theme is out of date for that
                // book.
                if (readerThemeParamDAO.getReaderThemeID()
                        .equals(bdMap.getKey())
                        && !readerThemeParamDAO.getReaderThemeVersion()
                        .equals(bdMap.getValue().readerThemeVersion)) {
                    // The containsKey test keeps a theme from being queued twice, and the book id
                    // is added to bookIDGriditemDisable only when the theme is newly queued.
                    if (!homeActivity.readerThemeInfoData
                            .containsKey(bdMap.getValue().readerThemeId)) {
                        Log.e("Theme ID Value",
                                "Theme ID value is different  "
                                        + readerThemeParamDAO.getReaderThemeID());
                        homeActivity.bookIDGriditemDisable.add(bdMap.getValue().bookID);
                        homeActivity.readerThemeInfoData.put(
                                readerThemeParamDAO.getReaderThemeID(), bdMap.getValue());
                    } else {
                        Log.e("Theme ID Not Adding",
                                "Theme id already exist in download map");
                    }
                }
                // Runs inside the outer loop, so it is repeated for every stored row. The
                // containsKey check below keeps repeats from adding again.
                if (!readerThemeIDs.contains(bdMap.getKey())) {
                    // Check whether theme id already exists in the download map
                    if (!homeActivity.readerThemeInfoData
                            .containsKey(bdMap.getValue().readerThemeId)) {
                        Log.e("Theme ID Value", "Adding not downloaded theme id  "
                                + String.valueOf(bdMap.getKey()));
                        homeActivity.bookIDGriditemDisable.add(bdMap.getValue().bookID);
                        homeActivity.readerThemeInfoData.put(
                                bdMap.getKey(), bdMap.getValue());
                    } else {
                        Log.e("Theme ID Not Adding",
                                "Theme id already exist in download map");
                    }
                }
            }
        }
        // When no theme is stored, the loops above had no stored rows to visit, so this pass
        // queues every book theme. Unlike the loops, it puts without first checking the download
        // map.
        if (readerThemeIDs.isEmpty()) {
            if (bookIDSet.size() > 0) {
                for (Map.Entry<Integer, BookData> bdMap : bookIDSet
                        .entrySet()) {
                    Log.e("Theme ID Value",
                            "Theme ID value is different  "
                                    + bdMap.getValue().readerThemeId);
                    // Disabling the book's grid item and queuing its theme always happen together,
                    // so each queued theme has a disabled book to go with it.
                    homeActivity.bookIDGriditemDisable.add(bdMap.getValue().bookID);
                    homeActivity.readerThemeInfoData.put(bdMap.getValue().readerThemeId,
                            bdMap.getValue());
                }
            }
        }
        // Prints the whole download map after this call's additions. Entries queued by earlier
        // calls stay in it, because this method only adds.
        System.out.println("Final Map to Update Themes  "
                + homeActivity.readerThemeInfoData);
    }
}
