/*
 * Builds the signed-in user's bookshelf in the shared LaunchPadConstants.dataDict and viewIds,
 * then refreshes it from the product catalog service. Assigned ids are sent to the service and the
 * reply is parsed into tempDict. Thumbnail work then walks the assigned ids with the
 * thumbnailDownloadIndex cursor. Products already on the shelf are merged in place. New ones get
 * their grid and then list thumbnails fetched one download at a time before they are inserted.
 * Expired unassigned products are purged on a background thread, and the loading mask is hidden
 * 5000 ms after the work ends.
 */
package com.prirara.launchpad;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.evderex.R;
import com.prirara.launchpad.constants.C_RESPONSE_CODES;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.database.LaunchPadSqliteHandler;
import com.prirara.launchpad.downloader.DownloadThread;
import com.prirara.launchpad.mreadoffline.AfterPostExecute;
import com.prirara.launchpad.mreadoffline.MreadOfflineHTTPRequestHandler;
import com.prirara.launchpad.mreadoffline.ProductCatalogService;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.webservices.RequestTask;
import com.prirara.sortfilter.SortingUtils;
import com.prirara.student.StudentCenterFragment;
import com.prirara.student.StudentLeftFragment;
import com.prirara.teacher.TeacherCenterFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller shared by teacher and student centre fragments; isTeacher decides which fragment type
 * it casts to.
 */
public class DRMController implements C_RESPONSE_CODES {

	private HomeActivity activity;
	private boolean isTeacher;
	private Fragment fragment;
	/**
	 * Captured once at construction from the assigned book ids; bounds every walk over assigned
	 * ids until the setter changes it.
	 */
	private int numOfProductsAssigned;
	/**
	 * Latest server records keyed by product id; only products with an http download path or an
	 * external resource are kept.
	 */
	private Map<String, BookData> tempDict;
	/**
	 * Cursor into the assigned product ids that survives between calls, so thumbnail work resumes
	 * where the previous download left off.
	 */
	private int thumbnailDownloadIndex = 0;
	/**
	 * When true, a failed thumbnail download does not show the no-internet alert.
	 */
	public boolean mIsSync;

	/**
	 * Replaces the shared dataDict and viewIds with empty ones, so any shelf state from an earlier
	 * controller is dropped; the fragment's activity must be a HomeActivity.
	 */
	public DRMController(Fragment fragment, boolean isTeacher) {
		this.activity = (HomeActivity) fragment.getActivity();
		this.fragment = fragment;
		this.isTeacher = isTeacher;
		LaunchPadConstants.dataDict = new HashMap<>(1);
		LaunchPadConstants.viewIds = new ArrayList<String>();
		tempDict = new HashMap<>();
		numOfProductsAssigned = LaunchPadConstants.loginnDetails
				.getAssignedBookIds().size();

	}

	/**
	 * Fills dataDict from the database, keyed by bookID so a repeated id keeps its last row, then
	 * loads the display order and sorts with the fragment's SORT_VALUE; the fragment must match
	 * isTeacher or the cast throws.
	 */
	public void getAllBooks() {

		ArrayList<BookData> arr = LaunchPadConstants.dbHelper
				.getAllProductsForLoginedUser();

		for (final BookData bookData : arr) {
			LaunchPadConstants.dataDict.put(bookData.bookID, bookData);
		}

		LaunchPadConstants.viewIds = LaunchPadSqliteHandler.getInstance(
				activity).getDisplayProductIds();

		SortingUtils
				.sortBooks(isTeacher ? ((TeacherCenterFragment) fragment).SORT_VALUE
						: (((StudentCenterFragment) fragment).SORT_VALUE));
	}

	/**
	 * With assigned products, the ids are written to the database and then requested from the
	 * catalog service; with none, only cleanup, mask hiding and assignment loading run.
	 */
	public void fetchBooksData(boolean isSync) {
		mIsSync = isSync;
		if (numOfProductsAssigned != 0) {
			List<String> tempIds = LaunchPadConstants.loginnDetails
					.getAssignedBookIds();
			System.out.println("<<DEEP>> 2");
			LaunchPadConstants.dbHelper
					.insertPurchasedProduct((ArrayList<String>) tempIds);

			// Joins ids with trailing commas, e.g. ["a","b"] gives "a,b," and the substring below
			// trims it to "a,b"; Math.max keeps the end index at 0 for an empty list.
			StringBuilder result = new StringBuilder();
			for (String id : tempIds) {
				result.append(id);
				result.append(",");
			}

			// Drop the trailing comma
			String toDownload = result.substring(0,
					Math.max(0, result.length() - 1));

			// The chunk size comes from a string resource parsed as an integer, and the JSON reply
			// is handed to takeActionAfterresult.
			new ProductCatalogService(false, new AfterPostExecute() {
				@Override
				public void takeActionAfterPostExecute(String jsonStr) {
					DRMController.this.takeActionAfterresult(jsonStr);
				}
			}, Integer.valueOf(activity.getResources().getString(
					R.string.PRODUCT_SERVICE_CHUNK_SIZE)))
					.execute(new String[] { toDownload });
		} else {

			// No server date exists here, so expiry checks get null.
			new Thread(new Runnable() {
				public void run() {
					try {
						removeExpiredProducts(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, such as the main thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (isTeacher) {
						((TeacherCenterFragment) fragment).hideMask();
					} else {
						try {
							((StudentCenterFragment) fragment).hideMask();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, 5000);
			loadAssignments();
		}
	}

	/**
	 * Null reply only hides the mask; a JSON reply is parsed, cleanup runs and thumbnail work
	 * starts; text that is not JSON ends in the catch block.
	 */
	public void takeActionAfterresult(String jsonstring) {
		try {
			String serverDate = null;
			if (jsonstring == null) {

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (isTeacher) {
							((TeacherCenterFragment) fragment).hideMask();
						} else {
							try {
								((StudentCenterFragment) fragment).hideMask();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, 5000);

			} else {

				JSONObject output = new JSONObject(jsonstring);

				parseServerResponse(output.getJSONArray("productdetail"));

				activity.toggleActionBarComponents(false);

				int i = 0;
				// Take the server date from the first assigned product that has one
				while (serverDate == null && i < numOfProductsAssigned) {
					try {
						serverDate = tempDict.get(
								LaunchPadConstants.loginnDetails
										.getAssignedProductId(i++)).SYSDate;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Final copy so the background thread can capture the date.
				final String serverDate2 = serverDate;

				new Thread(new Runnable() {
					public void run() {
						try {
							removeExpiredProducts(serverDate2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

				startThumbnailDownloads();
			}

		} catch (JSONException e1) {

			e1.printStackTrace();

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (isTeacher) {
						((TeacherCenterFragment) fragment).hideMask();
					} else {
						try {
							((StudentCenterFragment) fragment).hideMask();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, 5000);

			// The connectivity error marker is not JSON, so it reaches this block; assignments
			// still load from local data.
			if ("CONNECTIVITY_ERROR".equals(jsonstring)) {
				loadAssignments();
			}
		}
	}

	/**
	 * Clears tempDict first so records from an earlier reply do not remain; a malformed element is
	 * skipped alone without ending the loop.
	 */
	public void parseServerResponse(JSONArray arr) {

		LaunchPadUtilities.longInfo(arr.toString());

		tempDict.clear();
		JSONObject server;
		BookData obj;
		boolean isExtResProduct;
		MultiTenancyManager multiTenancyManager = MultiTenancyManager
				.getInstance();
		for (int i = 0; i < arr.length(); i++) {
			try {
				server = arr.getJSONObject(i);
				obj = getBookDataFromServerResponse(server, activity,
						multiTenancyManager.getAppID());
				isExtResProduct = LaunchPadUtilities
						.isExternalResourceProduct(obj);
				// zipDownloadPath is never null after mapping, but it starts with http only when
				// the server's downloadPath does; e.g. a missing downloadPath gives a path
				// starting with "?" and the product is dropped unless it is an external resource.
				if ((null != obj.zipDownloadPath && obj.zipDownloadPath
						.startsWith("http")) || isExtResProduct) {
					tempDict.put(obj.bookID, obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps one catalog JSON object to a BookData, using defaults for absent keys; the
	 * external-resource check runs after only bookID and bookType are set.
	 */
	public static BookData getBookDataFromServerResponse(JSONObject server,
			Activity activity, String appID) {
		BookData obj = new BookData();
		obj.bookID = server.optString("productId");
		obj.bookType = server.optString("productType");
		boolean isExtResProduct = LaunchPadUtilities
				.isExternalResourceProduct(obj);
		obj.metaData = server.optString("renderMetadata");
		obj.bookName = server.optString("title");
		obj.contentAesKey = server.optString("contentAesKey");
		obj.isbn10 = server.optString("isbn10", "");
		obj.isbn13 = server.optString("isbn13", "");
		obj.readingLevel = server.optString("readingLevel", "");
		obj.gridThumbnailPath = server.optString("thumnailImage").replaceAll(
				"\\/", "/");
		obj.listThumbnailPath = server.optString("cartImage").replaceAll("\\/",
				"/");
		obj.thumbnailImgHgt = server.optInt("thumbnailImgHgt");
		obj.thumbnailImgWdt = server.optInt("thumbnailImgWdt");
		obj.authorName = server.optString("author", "");
		obj.totalContent = server.optInt("totalContent");
		obj.ageFrom = server.optString("ageFrom", "-2");
		obj.ageTo = server.optString("ageTo", "-2");
		obj.gradeFrom = server.optString("gradeFrom", "-5");
		obj.gradeTo = server.optString("gradeTo", "-5");
		obj.price = server.optString("price", "-2");
		obj.subject = server.optString("subject");
		obj.subject2 = server.optString("subject2");
		obj.SYSDate = server.optString("sysDate");
		obj.SUBStartDate = server.optString("subStartDate");
		obj.SUBExpiryDate = server.optString("subExpiryDate");
		int defaultOrder = Integer.MAX_VALUE;
		// A missing or zero productOrder becomes Integer.MAX_VALUE; e.g. 3 stays 3, 0 becomes
		// 2147483647.
		obj.productOrder = server.optInt("productOrder", 0) != 0 ? server
				.optInt("productOrder", defaultOrder) : defaultOrder;
		// The download URL is the server path plus query parameters for product id, device type,
		// device UUID, tenant, app id and version.
		obj.zipDownloadPath = new StringBuilder(
				server.optString("downloadPath", "")).append("?productid=")
				.append(obj.bookID).append("&devicetype=android")
				.append("&uuid=")
				.append(LaunchPadUtilities.getDeviceUUID(activity))
				.append("&tenant=").append(LaunchPadConstants.TENANT_MAGIC)
				.append("&appid=").append(appID).append("&version=1.1")
				.toString();
		obj.contentVersion = server.optString("contentVersion", "");
		obj.description = server.optString("description", "");
		obj.listTagName = server.optString("listTagName", "");
		obj.filterArray = server.optJSONArray("filterList");
		obj.readerThemeId = server.optInt("readerThemeId");
		obj.readerThemeVersion = server.optInt("readerThemeVersion");
		obj.theme = server.optInt("theme");

		// A blank content version is stored as "no_version".
		if (obj.contentVersion.trim().equals(""))
			obj.contentVersion = "no_version";

		// forceUpdate is kept as the string "true" or "false".
		obj.forceUpdate = Boolean.toString(server.optBoolean("forceUpdate",
				false));
		// External resources are flagged as downloaded and extracted up front, with eBookPath set
		// to the EXT_RES marker.
		if (isExtResProduct) {
			obj.eBookPath = "EXT_RES";
			obj.isBookDownload = true;
			obj.setProductExtracted("TRUE");
		}
		return obj;
	}

	/**
	 * Products on the shelf are merged synchronously and the loop moves on. A new product starts
	 * its grid thumbnail download and breaks out, so only one download is in flight. Ids absent
	 * from tempDict are skipped.
	 */
	public void startThumbnailDownloads() {
		while (thumbnailDownloadIndex < numOfProductsAssigned) {
			final String bookID = LaunchPadConstants.loginnDetails
					.getAssignedProductId(thumbnailDownloadIndex);
			if (LaunchPadConstants.dataDict.containsKey(bookID)
					&& tempDict.containsKey(bookID)) {
				final BookData bdLatest = tempDict.get(bookID);
				final BookData bdPrevious = LaunchPadConstants.dataDict
						.get(bookID);

				// Extraction state, book path and progress exist only locally, so they are copied
				// into the fresh record before it overwrites the database row.
				bdLatest.setProductExtracted(String.valueOf(bdPrevious
						.isProductExtracted()));

				if (bdPrevious.isProductExtracted()) {
					bdLatest.eBookPath = bdPrevious.eBookPath;
				}
				bdLatest.progress = bdPrevious.progress;

				// The database update runs on its own thread while the in-memory entry is updated
				// here.
				new Thread() {
					public void run() {

						LaunchPadConstants.dbHelper.updateProduct(bdLatest,
								true);
					};
				}.start();

				// The dataDict entry keeps the same object and is updated field by field from the
				// server record.
				bdPrevious.bookType = bdLatest.bookType;
				bdPrevious.metaData = bdLatest.metaData;
				bdPrevious.bookName = bdLatest.bookName;
				bdPrevious.isbn10 = bdLatest.isbn10;
				bdPrevious.isbn13 = bdLatest.isbn13;
				bdPrevious.readingLevel = bdLatest.readingLevel;
				bdPrevious.thumbnailImgHgt = bdLatest.thumbnailImgHgt;
				bdPrevious.thumbnailImgWdt = bdLatest.thumbnailImgWdt;
				bdPrevious.zipDownloadPath = bdLatest.zipDownloadPath;
				bdPrevious.authorName = bdLatest.authorName;
				bdPrevious.UDID = bdLatest.UDID;
				bdPrevious.supportedOrientations = bdLatest.supportedOrientations;
				bdPrevious.tracker = bdLatest.tracker;
				bdPrevious.SYSDate = bdLatest.SYSDate;
				bdPrevious.SUBStartDate = bdLatest.SUBStartDate;
				bdPrevious.SUBExpiryDate = bdLatest.SUBExpiryDate;
				bdPrevious.productOrder = bdLatest.productOrder;

				thumbnailDownloadIndex++;
			} else {
				final BookData BD = tempDict.get(bookID);
				if (BD != null) {
					// Arguments are source URL, target file, product id and category; the list
					// thumbnail is requested only after the grid result succeeds.
					new DownloadThread(this, 0)
							.execute(new String[] {
									BD.gridThumbnailPath,
									LaunchPadConstants.BOOK_SHELF_DATA_PATH
											+ BD.bookID + "_Grid.png",
									BD.bookID, "Thumbnails" });
					thumbnailDownloadIndex++;
					// Stops the walk; thumbnailDownloadedAndMoveOn calls back in here once this
					// product's thumbnails finish.
					break;
				} else {
					thumbnailDownloadIndex++;
				}
			}
		}

		// Example: 3 assigned and the third is new, so the index is 3 after the break and this
		// block runs while its list thumbnail is still pending.
		if ((thumbnailDownloadIndex >= numOfProductsAssigned)) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (isTeacher) {
						((TeacherCenterFragment) fragment).hideMask();
					} else {
						try {
							((StudentCenterFragment) fragment).hideMask();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, 5000);

			if (!isTeacher)
				loadAssignments();
		}
	}

	/**
	 * Handles one thumbnail result, read from its BookID, Path, Status and ResponseCode keys.
	 */
	public void thumbnailDownloadedAndMoveOn(HashMap<String, String> result) {
		final BookData BD = tempDict.get(result.get("BookID"));

		// Assignments load after the final list thumbnail, or at once when the result reports
		// offline.
		if (((thumbnailDownloadIndex >= numOfProductsAssigned) && result.get(
				"Path").endsWith("List.png"))
				|| result.get("ResponseCode").equalsIgnoreCase("Offline")) {
			loadAssignments();
		}

		if (result.get("Status").equals("Error")) {
			// On 404 or -1 the product is skipped (its index was already advanced) and the walk
			// continues; any other error hides the mask and starts no further downloads.
			if (result.get("ResponseCode").equals(String.valueOf(404))
					|| result.get("ResponseCode").equals("-1")) {
				System.out.println("INSIDE RESPONSE CODE 404");

				startThumbnailDownloads();
			} else {

				System.out.println("---ResponseCode---------"
						+ result.get("ResponseCode"));

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (isTeacher) {
							((TeacherCenterFragment) fragment).hideMask();
						} else {
							try {
								((StudentCenterFragment) fragment).hideMask();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, 5000);
				if (!mIsSync)
					LaunchPadUtilities.showMessageAlert(
							-1,
							activity.getString(R.string.APP_NAME),
							activity.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG), activity);
			}

		} else {
			// A finished grid thumbnail triggers the list thumbnail; a finished list thumbnail
			// completes the product.
			if (result.get("Path").endsWith("Grid.png")) {
				new DownloadThread(this, 0)
						.execute(new String[] {
								BD.listThumbnailPath,
								LaunchPadConstants.BOOK_SHELF_DATA_PATH
										+ BD.bookID + "_List.png", BD.bookID,
								"Thumbnails" });
			} else {
				// A new product goes into the database and dataDict; it is placed first in viewIds
				// with a shelf refresh only when no filters are selected.
				if (!LaunchPadConstants.dataDict.containsKey(BD.bookID)) {

					LaunchPadConstants.dbHelper.insertProduct(BD);
					LaunchPadConstants.dbHelper.updateDate(BD);
					LaunchPadConstants.dataDict.put(BD.bookID, BD);
					if (LaunchPadConstants.selectedFilters.size() == 0) {
						LaunchPadConstants.viewIds.add(0, BD.bookID);
						activity.refreshBookShelfData(true);
					}
				}

				// Continues with the next assigned product.
				try {
					startThumbnailDownloads();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each database value is split on commas, with the first part taken as the date checked for
	 * expiry and the second as a file path. Expired products lose their row, both thumbnails and
	 * that file unless it is the text "null".
	 */
	protected void removeExpiredProducts(String serverDate) {
		System.out.println("-------------------removeExpiredProducts started");
		Map<String, String> nonAssignedProduts = LaunchPadConstants.dbHelper
				.getAllNonAssignedProductsFromDB();
		Iterator<String> unassignedProductkeys = nonAssignedProduts.keySet()
				.iterator();

		while (unassignedProductkeys.hasNext()) {
			String productId = unassignedProductkeys.next();
			String[] parts = nonAssignedProduts.get(productId).split(",");
			if (LaunchPadUtilities.isProductExpired(serverDate, parts[0])) {
				LaunchPadConstants.dbHelper
						.deleteProductFromproductsTable(productId);

				LaunchPadUtilities.deleteFile(LaunchPadConstants.BOOK_SHELF_DATA_PATH
						+ productId + "_Grid.png");
				LaunchPadUtilities.deleteFile(LaunchPadConstants.BOOK_SHELF_DATA_PATH
						+ productId + "_List.png");

				if (!parts[1].equalsIgnoreCase("null")) {
					LaunchPadUtilities.deleteFile(parts[1]);
				}
			}
		}

	}

	/**
	 * Runs only when the homework list is visible and the left fragment is present.
	 */
	public void loadAssignments() {
		if (MultiTenancyManager.getInstance().isHomeWorkListVisible()) {
			StudentLeftFragment studentLeftFrag = (StudentLeftFragment) LaunchPadUtilities
					.getFragment(activity, R.id.home_left_frag);
			if (studentLeftFrag != null) {
				studentLeftFrag.getAllAssignmentsData();
			}
		}
	}

	/**
	 * Only login types 1 and 2 sync; the URL uses plain http and carries token, device, tenant,
	 * app and version details, while context is the activity given to RequestTask.
	 */
	public void syncServices(Activity context, String userName)
			throws PackageManager.NameNotFoundException {
		if (LaunchPadConstants.loginnDetails.getLoginType() == 1
				|| LaunchPadConstants.loginnDetails.getLoginType() == 2) {
			String url = "http://"
					+ LaunchPadConstants.ActivateProduct
					+ "?username="
					+ userName
					+ "&token="
					+ LaunchPadConstants.loginnDetails.getToken()
					+ "&devicetype=android&uuid="
					+ LaunchPadUtilities.getDeviceUUID(activity)
					+ "&tenant="
					+ LaunchPadConstants.TENANT_MAGIC
					+ "&appid="
					+ MultiTenancyManager.getInstance().getAppID()
					+ "&deviceName="
					+ LaunchPadConstants.DEVICE_NAME
					+ "&OsVersion="
					+ LaunchPadConstants.OS_VERSION
					+ "&appVersion="
					+ activity.getPackageManager().getPackageInfo(
							activity.getPackageName(), 0).versionName;
			new RequestTask(context, false, "", true, false)
					.execute(new String[] { url });
		}
	}

	public int getNumOfProductsAssigned() {
		return numOfProductsAssigned;
	}

	public void setNumOfProductsAssigned(int numOfProductsAssigned) {
		this.numOfProductsAssigned = numOfProductsAssigned;
	}

	/**
	 * Lets callers restart or skip the thumbnail walk, e.g. 0 rescans every assigned product.
	 */
	public void setThumbnailDownloadIndex(int thumbnailDownloadIndex) {
		this.thumbnailDownloadIndex = thumbnailDownloadIndex;
	}

	/**
	 * Fetches filter data with the login token appended to the URL, saves it as fliters.json in
	 * the shelf folder and reloads filters; a null or connectivity-error reply leaves the saved
	 * file unchanged.
	 */
	public static void fetchFiltersData() {
		String urlPath = (new StringBuilder(
				String.valueOf(LaunchPadConstants.filtersListData)))
				.append(LaunchPadConstants.loginnDetails.getToken()).toString();
		new MreadOfflineHTTPRequestHandler(false, new AfterPostExecute() {
			@Override
			public void takeActionAfterPostExecute(String jsonStr) {
				if (jsonStr != null
						&& !"CONNECTIVITY_ERROR".equals(jsonStr)) {
					LaunchPadUtilities
							.createAndSaveFile(new StringBuilder(
									String.valueOf(LaunchPadConstants.BOOK_SHELF_DATA_PATH))
									.append("fliters.json").toString(), jsonStr);
					LaunchPadUtilities.setFiltersData();
				}
			}
		}, false).execute(new String[] { urlPath });
	}
}
