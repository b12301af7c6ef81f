/*
 * Drives a bookshelf product from tap to open: it starts and pauses DownloadThread tasks, reacts
 * to their result maps, unzips on a one-thread executor, indexes ePub content for the native
 * reader, fetches assessment hotspots and reader themes, and launches each product type with the
 * matching activity. Download state lives in static collections on LaunchPadConstants (dataDict,
 * productDownloads, connectionPool and a download-path map), keyed by book ID and shared with the
 * fragments. Background threads report back through Handlers whose msg.what is the book ID parsed
 * as an int. UI calls go to the center fragment picked by login type 1, 2 or 3.
 */
package com.prirara.launchpad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.evderex.R;
import com.prirara.childbrowsers.ChildBrowser;
import com.prirara.epub_extratctor.BookInfoDataBean;
import com.prirara.epub_extratctor.ContentInfo;
import com.prirara.epub_extratctor.EpubExtratctor;
import com.prirara.epub_extratctor.SearchDATFileDataBean;
import com.prirara.epub_extratctor.TOCDataBean;
import com.prirara.launchpad.assessments.AssessmentJsonParser;
import com.prirara.launchpad.assessments.AssessmentVO;
import com.prirara.launchpad.constants.C_RESPONSE_CODES;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.database.LaunchPadFileDecryptionManager;
import com.prirara.launchpad.database.LaunchPadSqliteEncryDecryHandler;
import com.prirara.launchpad.database.LaunchPadSqliteHandler;
import com.prirara.launchpad.downloader.DownloadThread;
import com.prirara.launchpad.mreadoffline.AfterPostExecute;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.launchpad.mreadoffline.MreadOfflineHTTPRequestHandler;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.MagicBoxWebView;
import com.prirara.launchpad.utilities.UnZipper;
import com.prirara.reader.NativeReaderDatabaseHandler;
import com.prirara.reader.ReaderLaunchActivity;
import com.prirara.reader.ReaderThemeDownloadExecutor;
import com.prirara.skip.HomeFragmentCenterPanel;
import com.prirara.student.StudentCenterFragment;
import com.prirara.teacher.TeacherCenterFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mActivity is cast to HomeActivity in most methods, so an instance only works for a fragment
 * hosted by HomeActivity.
 */
@SuppressLint("HandlerLeak")
public class ProductAccess implements C_RESPONSE_CODES {

	private Fragment fragment;
	private Activity mActivity;
	private LaunchPadSqliteHandler dbHelper;
	private LaunchPadUtilities launchpadUtils;
	/**
	 * Intent extra keys used by the reader branch of openProduct.
	 */
	public static final String IS_BOOK = "isbook";
	public static final String BOOK_ID = "bookid";
	/**
	 * Runs on the thread that built this object; msg.what is the book ID as an int, e.g. "123"
	 * arrives as 123 and becomes "123" again for the dataDict lookup, so IDs must be plain decimal
	 * numbers without leading zeros.
	 */
	public Handler unzipAndOpenEbookHandler;
	public Handler unzipFailedHandler;
	/**
	 * Set anew by readerThemeDownloadInit for each theme download; it keeps the last executor.
	 */
	public ReaderThemeDownloadExecutor downloadExecutor;

	/**
	 * Last BookData built by parseServerResponse; the callback in getProductUpdatedInfo reads it
	 * after takeActionAfterresult to write the metadata on a second background thread.
	 */
	private BookData updateBookMetaData;
	/**
	 * Both are set by setePubExtractor and used only within that call; isOPSFolder records whether
	 * an OPS folder exists under the extracted product.
	 */
	private EpubExtratctor extractor;
	private boolean isOPSFolder;
	/**
	 * The TinCan web view and its start time, written by initiatingTINCANForProduct and read by
	 * updateTimeTakenOnProduct, which must run after it.
	 */
	private WebView webview;
	private long startTime;

	public ProductAccess(Fragment fragment, LaunchPadSqliteHandler dbHelper,
			LaunchPadUtilities launchpadUtils,
			MreadOfflineDatabaseHandler mrDBHandler) {
		this.fragment = fragment;
		// getActivity() is read once here, so the fragment must already be attached when this
		// object is built.
		mActivity = this.fragment.getActivity();
		this.dbHelper = dbHelper;
		this.launchpadUtils = launchpadUtils;
		// Handler() without a Looper binds to the constructing thread's looper, which is how the
		// unzip thread in productAccessedFor gets the mask hidden and the book opened back on that
		// thread.
		unzipAndOpenEbookHandler = new Handler() {
			public void handleMessage(Message msg) {

				String bookID = "" + msg.what;
				BookData bookData = LaunchPadConstants.dataDict.get(bookID);
				hideMask();
				// When the app is in the background the mask is still hidden but the book is not
				// opened; the user has to tap it again.
				if (ProductAccess.this.launchpadUtils.isAppInForeGround) {
					openProduct(bookData);
				}
			}
		};

		// Reached when an unzip fails, from productAccessedFor or startUnzip; it undoes the grid
		// and file state for the book, archives it and tells the user.
		unzipFailedHandler = new Handler() {
			public void handleMessage(Message msg) {
				System.out.println("Unzip failed for product ID : " + msg.what);
				// Nothing here, not even hiding the mask, happens while the app is in the
				// background.
				if (ProductAccess.this.launchpadUtils.isAppInForeGround) {
					hideMask();
					Log.e("unzip", "unzip failed");
					String bookId = "" + msg.what;
					BookData bookData = LaunchPadConstants.dataDict.get(bookId);
					byte nLoginType = LaunchPadConstants.loginnDetails
							.getLoginType();
					// Only login types 1 and 2 have a case: they re-enable the grid item and
					// remove the partly extracted folder, e.g. "/p/123.zip" becomes "/p/123"; type
					// 3 goes straight to archiving.
					switch (nLoginType) {
					case 1:
						getTeacherFragmentCenterPanelInstance().homeActivity.bookIDGriditemDisable
								.remove(bookData.bookID);
						if (bookData.eBookPath != null) {
							getTeacherFragmentCenterPanelInstance()
									.removeItemFromPath(
											bookData.eBookPath.replace(".zip",
													""));
						}
						break;
					case 2:
						getStudentFragmentCenterPanelInstance().homeActivity.bookIDGriditemDisable
								.remove(bookData.bookID);
						if (bookData.eBookPath != null) {
							getStudentFragmentCenterPanelInstance()
									.removeItemFromPath(
											bookData.eBookPath.replace(".zip",
													""));
						}
						break;
					}
					// Archiving comes before the refresh so the shelf no longer shows the broken
					// book.
					acrhiveCorruptedContent(bookData.bookID);
					((HomeActivity) mActivity).refreshBookShelfData(false);
					// Login type 2 gets the learner wording; every other type gets the teacher
					// text.
					if (LaunchPadConstants.loginnDetails.getLoginType() == 2) {
						LaunchPadUtilities.showMessageAlert(
								DialogInterface.BUTTON_POSITIVE,
								mActivity.getString(R.string.APP_NAME),
								mActivity
										.getString(R.string.ID_CONTENT_NOT_FOUND_MSG_LEARNER),
								mActivity);
					} else {
						LaunchPadUtilities.showMessageAlert(
								DialogInterface.BUTTON_POSITIVE,
								mActivity.getString(R.string.APP_NAME),
								mActivity
										.getString(R.string.ID_CONTENT_NOT_FOUND_MSG_TEACHER),
								mActivity);
					}

				}

			}
		};
	}

	/**
	 * Called by startUnzip after eBookPath has become the folder path, so the zip path is rebuilt
	 * from it: "/p/123/" is cut at the last slash to "/p/123" and ".zip" is added. Only login
	 * types 1 and 2 pass it to the fragment's removeItemFromPath.
	 */
	public void deleteZipFileForDownloadedProduct(BookData downloadedBook) {
		byte nLoginType = LaunchPadConstants.loginnDetails.getLoginType();

		switch (nLoginType) {
		case 1:

			getTeacherFragmentCenterPanelInstance().removeItemFromPath(
					downloadedBook.eBookPath.substring(0,
							downloadedBook.eBookPath.lastIndexOf("/"))
							+ ".zip");
			break;
		case 2:

			getStudentFragmentCenterPanelInstance().removeItemFromPath(
					downloadedBook.eBookPath.substring(0,
							downloadedBook.eBookPath.lastIndexOf("/"))
							+ ".zip");
			break;

		}
	}

	/**
	 * Handles a 416 reply from onProductDownloadCompleted, where eBookPath has just been set to
	 * the downloaded zip path; stripping ".zip" names the folder to remove. The whole method is
	 * skipped while the app is in the background.
	 */
	public void deleteContentOnDownloadFailError(BookData downloadedBook) {

		if (launchpadUtils.isAppInForeGround) {
			Log.e("Download failed", "Download resume of content failed");
			byte nLoginType = LaunchPadConstants.loginnDetails.getLoginType();

			switch (nLoginType) {
			case 1:
				getTeacherFragmentCenterPanelInstance().homeActivity.bookIDGriditemDisable
						.remove(downloadedBook.bookID);
				getTeacherFragmentCenterPanelInstance().removeItemFromPath(
						downloadedBook.eBookPath.replace(".zip", ""));
				break;
			case 2:
				getStudentFragmentCenterPanelInstance().homeActivity.bookIDGriditemDisable
						.remove(downloadedBook.bookID);
				getStudentFragmentCenterPanelInstance().removeItemFromPath(
						downloadedBook.eBookPath.replace(".zip", ""));
				break;

			}
			// Archiving deleted content
			acrhiveCorruptedContent(downloadedBook.bookID);
			// Remove it from Pool and Download URl map
			LaunchPadConstants.amazonDownloadPathHashMap
					.remove(downloadedBook.bookID);
			// Removing the ID from productDownloads is what lets startDownloadForProduct begin a
			// fresh download on the next tap instead of pausing.
			LaunchPadConstants.productDownloads.remove(downloadedBook.bookID);
			LaunchPadConstants.connectionPool.remove(downloadedBook.bookID);

			((HomeActivity) mActivity).refreshBookShelfData(false);
			if (LaunchPadConstants.loginnDetails.getLoginType() == 2) {
				LaunchPadUtilities.showMessageAlert(
						DialogInterface.BUTTON_POSITIVE,
						mActivity.getString(R.string.APP_NAME),
						mActivity
								.getString(R.string.ID_CONTENT_NOT_FOUND_MSG_LEARNER),
						mActivity);
			} else {
				LaunchPadUtilities.showMessageAlert(
						DialogInterface.BUTTON_POSITIVE,
						mActivity.getString(R.string.APP_NAME),
						mActivity
								.getString(R.string.ID_CONTENT_NOT_FOUND_MSG_TEACHER),
						mActivity);
			}
		}
	}

	/**
	 * Looks up the center fragment for the current login type and shows its progressor for the
	 * book; a missing fragment is skipped and other login types do nothing.
	 */
	private void showProgressor(String bookID) {
		byte nLoginType = LaunchPadConstants.loginnDetails.getLoginType();
		switch (nLoginType) {
		case 1:
			TeacherCenterFragment fragTeacher = (TeacherCenterFragment) LaunchPadUtilities
					.getFragment(((HomeActivity) mActivity),
							R.id.teacher_center_frag);
			if (fragTeacher != null) {
				fragTeacher.showProgressor(bookID);
			}
			break;
		case 2:
			StudentCenterFragment fragStudent = (StudentCenterFragment) LaunchPadUtilities
					.getFragment(((HomeActivity) mActivity),
							R.id.student_center_frag);
			if (fragStudent != null) {
				fragStudent.showProgressor(bookID);
			}
			break;
		case 3:
			HomeFragmentCenterPanel fragSkip = (HomeFragmentCenterPanel) LaunchPadUtilities
					.getFragment(((HomeActivity) mActivity),
							R.id.skip_center_frag);
			if (fragSkip != null) {
				fragSkip.showProgressor(bookID);
			}
			break;

		}
	}

	/**
	 * Catches every exception, so a failed lookup or cast cannot stop its callers,
	 * onProductDownloadCompleted and the UI-thread Runnable in hideProgessorAndViewProduct.
	 */
	private void hideProductExtractProgressor(BookData bd) {
		try {
			byte nLoginType = LaunchPadConstants.loginnDetails.getLoginType();
			switch (nLoginType) {
			case 1:
				TeacherCenterFragment fragTeacher = (TeacherCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.teacher_center_frag);
				if (fragTeacher != null) {
					fragTeacher.hideProductExtractProgressor(bd);
				}
				break;
			case 2:
				StudentCenterFragment fragStudent = (StudentCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.student_center_frag);
				if (fragStudent != null) {
					fragStudent.hideProductExtractProgressor(bd);
				}
				break;
			case 3:
				HomeFragmentCenterPanel fragSkip = (HomeFragmentCenterPanel) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.skip_center_frag);
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * downloadDone is passed through: onProductDownloadCompleted sends true after a finished
	 * download and false after any error.
	 */
	private void hideProgressor(String bookID, boolean downloadDone) {
		byte nLoginType = LaunchPadConstants.loginnDetails.getLoginType();
		switch (nLoginType) {
		case 1:
			TeacherCenterFragment fragTeacher = (TeacherCenterFragment) LaunchPadUtilities
					.getFragment(((HomeActivity) mActivity),
							R.id.teacher_center_frag);
			if (fragTeacher != null) {
				fragTeacher.hideProgressor(bookID, downloadDone);
			}
			break;
		case 2:
			StudentCenterFragment fragStudent = (StudentCenterFragment) LaunchPadUtilities
					.getFragment(((HomeActivity) mActivity),
							R.id.student_center_frag);
			if (fragStudent != null) {
				fragStudent.hideProgressor(bookID, downloadDone);
			}
			break;
		case 3:
			HomeFragmentCenterPanel fragSkip = (HomeFragmentCenterPanel) LaunchPadUtilities
					.getFragment(((HomeActivity) mActivity),
							R.id.skip_center_frag);
			if (fragSkip != null) {
				fragSkip.hideProgressor(bookID, downloadDone);
			}
			break;

		}
	}

	/**
	 * Shows the first-use preparing mask while productAccessedFor unzips a product; hideMask,
	 * called from unzipAndOpenEbookHandler or unzipFailedHandler, removes it.
	 */
	private void showMessageForPreparingContent() {
		byte nLoginType = LaunchPadConstants.loginnDetails.getLoginType();
		switch (nLoginType) {
		case 1:
			TeacherCenterFragment fragTeacher = (TeacherCenterFragment) LaunchPadUtilities
					.getFragment(((HomeActivity) mActivity),
							R.id.teacher_center_frag);
			if (fragTeacher != null) {
				fragTeacher
						.showMaskWithMessage(mActivity
								.getString(R.string.ID_BOOK_PREPARED_FIRST_USE_MSG));
			}
			break;
		case 2:
			StudentCenterFragment fragStudent = (StudentCenterFragment) LaunchPadUtilities
					.getFragment(((HomeActivity) mActivity),
							R.id.student_center_frag);
			if (fragStudent != null) {
				fragStudent
						.showMaskWithMessage(mActivity
								.getString(R.string.ID_BOOK_PREPARED_FIRST_USE_MSG));
			}
			break;
		case 3:
			HomeFragmentCenterPanel fragSkip = (HomeFragmentCenterPanel) LaunchPadUtilities
					.getFragment(((HomeActivity) mActivity),
							R.id.skip_center_frag);
			if (fragSkip != null) {
				fragSkip.showMaskWithMessage(mActivity
						.getString(R.string.ID_BOOK_PREPARED_FIRST_USE_MSG));
			}
			break;

		}
	}

	/**
	 * Only a regular file is deleted; a missing path or a directory is left alone and the result
	 * of delete is ignored.
	 */
	private void deleteZipFile(String zipFilePath) {
		File fileToDelete = new File(zipFilePath);
		if (fileToDelete.isFile()) {
			fileToDelete.delete();
		}
	}

	/**
	 * Key handed to readers and players. It is reset to "" at the start of productAccessedFor and
	 * openProduct and filled by DecrData only when a stored AES key exists; dialog callbacks write
	 * it later, so the value seen is from the last writer.
	 */
	private String decryptionKEY = "";

	/**
	 * Entry point for a tap on a product. A null eBookPath means nothing is on disk, so the tap
	 * starts or pauses a download. Otherwise eBooks not marked "readerseparated" go to
	 * ReaderLaunchActivity with request code 102, and every other product is unzipped first if
	 * still a zip, or handed to checkForUpdate.
	 */
	public void productAccessedFor(final BookData bookData, final int objectId) {

		decryptionKEY = "";

		if (bookData.eBookPath == null) {
			startDownloadForProduct(bookData);
		} else {

			// Collapses the expanded menu item, if any, before any launch.
			if (LaunchPadConstants.menuItem != null) {
				LaunchPadConstants.menuItem.collapseActionView();
			}

			if (bookData.bookType.equalsIgnoreCase("eBook")
					&& !bookData.metaData.startsWith("readerseparated")) {

				// When isChromebookEnvironment() is true, a book whose stored render type is
				// "true" is refused with a toast. Any exception here, such as a null bookInfo, is
				// printed and the launch goes on.
				if (LaunchPadUtilities.isChromebookEnvironment()) {
					NativeReaderDatabaseHandler dbHandler = NativeReaderDatabaseHandler
							.getInstance(mActivity);
					BookInfoDataBean bookInfo = dbHandler
							.getBookInfoData(bookData.bookID);
					boolean rendertype = false;
					try {
						if (bookInfo.getRenderType().equalsIgnoreCase("true")) {
							rendertype = true;
						} else {
							rendertype = false;
						}
						if (rendertype) {
							Toast.makeText(mActivity,
									R.string.no_reflowable_support,
									Toast.LENGTH_LONG).show();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// Update prompt only when all three version fields are set and the new version is
				// not empty. Example: contentVersion "2", newContentVersion "3" with forceUpdate
				// "true" gives the forced dialog (Update or Cancel, no launch); with "false" it
				// gives Update or Not now; equal versions, or a value such as "TRUE" since the
				// compare is case-sensitive, take the last branch and launch.
				if (bookData.newContentVersion != null
						&& bookData.contentVersion != null
						&& bookData.forceUpdate != null
						&& !bookData.newContentVersion.equals("")) {
					if (!bookData.contentVersion
							.equals(bookData.newContentVersion)
							&& bookData.forceUpdate.equals("true")) {
						AlertDialog.Builder updateBookBuilder = new AlertDialog.Builder(
								mActivity);
						updateBookBuilder.setTitle(mActivity.getResources()
								.getString(R.string.update));
						updateBookBuilder.setMessage(mActivity.getResources()
								.getString(R.string.message_force_update));
						updateBookBuilder.setPositiveButton(mActivity
								.getResources().getString(R.string.update),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										if (LaunchPadUtilities
												.isInternetAvailable()) {
											// Calls archiveSelectedBooks with true for this book
											// alone, unlike acrhiveCorruptedContent which passes
											// false.
											acrhiveAndDownloadContent(bookData.bookID);
										} else {
											LaunchPadUtilities
													.showMessageAlert(
															DialogInterface.BUTTON_POSITIVE,
															mActivity
																	.getString(R.string.APP_NAME),
															mActivity
																	.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG),
															mActivity);
										}
									}
								});
						updateBookBuilder.setNeutralButton(mActivity
								.getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						updateBookBuilder.show();
						return;
					} else if (!bookData.contentVersion
							.equals(bookData.newContentVersion)
							&& bookData.forceUpdate.equals("false")) {
						AlertDialog.Builder updateBookBuilder = new AlertDialog.Builder(
								mActivity);
						updateBookBuilder.setTitle(mActivity.getResources()
								.getString(R.string.update));
						updateBookBuilder
								.setMessage(mActivity
										.getResources()
										.getString(
												R.string.message_non_force_update));
						updateBookBuilder.setPositiveButton(
								mActivity.getString(R.string.update),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										if (LaunchPadUtilities
												.isInternetAvailable()) {
											// The shared selection is replaced by this one ID
											// before getFragmentArchiveAction, which archives
											// whatever that set holds; clearing first keeps
											// earlier selections out of it.
											LaunchPadConstants.selectionLinkedHashSet
													.clear();
											LaunchPadConstants.selectionLinkedHashSet
													.add(bookData.bookID);
											getFragmentArchiveAction();
										} else {
											LaunchPadUtilities
													.showMessageAlert(
															DialogInterface.BUTTON_POSITIVE,
															mActivity
																	.getString(R.string.APP_NAME),
															mActivity
																	.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG),
															mActivity);
										}

									}
								});

						updateBookBuilder.setNeutralButton(mActivity
								.getResources().getString(R.string.not_now),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Not now opens the current copy with the same theme
										// check, key decryption and launch as the no-update path
										// below.
										boolean isThemeExist = NativeReaderDatabaseHandler
												.getInstance(mActivity)
												.checkForThemeExists(
														bookData.readerThemeId);
										if (!isThemeExist) {
											showThemeNotAvailableDialog();
											return;
										}
										if (!LaunchPadSqliteHandler
												.getInstance(mActivity)
												.getAESKey(bookData.bookID)
												.equals("")) {
											try {
												decryptionKEY = DecrData(LaunchPadSqliteHandler
														.getInstance(mActivity)
														.getAESKey(
																bookData.bookID));
											} catch (Exception e) {
												Toast.makeText(
														mActivity,
														R.string.decr_fail,
														Toast.LENGTH_LONG)
														.show();
												return;
											}
										}
										Intent readerIntent = new Intent(
												mActivity,
												ReaderLaunchActivity.class);
										readerIntent.putExtra("BookPath",
												bookData.eBookPath);
										readerIntent.putExtra("BookID",
												bookData.bookID);
										readerIntent.putExtra("EncryptionKey",
												decryptionKEY);
										readerIntent.putExtra("Object_ID",
												objectId);

										int themeID = bookData.readerThemeId;
										readerIntent.putExtra("ReaderThemeID",
												themeID + "");
										System.out
												.println("BD.readerThemeId >>>>>>>>>>  "
														+ bookData.readerThemeId);
										// The launched book is recorded in
										// LaunchPadConstants.bookDataLaunched; the reader is
										// started from the fragment, so request code 102 returns
										// to that fragment's onActivityResult.
										LaunchPadConstants.bookDataLaunched = bookData;
										fragment.startActivityForResult(
												readerIntent, 102);
										// The access date is written after the launch has been
										// requested.
										dbHelper.updateDate(bookData);
									};
								});

						updateBookBuilder.show();

						return;
					} else {
						// Versions match or forceUpdate is neither "true" nor "false": open at
						// once, returning so the shared launch code below does not run a second
						// time.
						boolean isThemeExist = NativeReaderDatabaseHandler
								.getInstance(mActivity).checkForThemeExists(
										bookData.readerThemeId);
						if (!isThemeExist) {
							showThemeNotAvailableDialog();
							return;
						}
						if (!LaunchPadSqliteHandler.getInstance(mActivity)
								.getAESKey(bookData.bookID).equals("")) {
							try {
								decryptionKEY = DecrData(LaunchPadSqliteHandler
										.getInstance(mActivity).getAESKey(
												bookData.bookID));
							} catch (Exception e) {
								Toast.makeText(mActivity, R.string.decr_fail,
										Toast.LENGTH_LONG).show();
								return;
							}
						}
						Intent readerIntent = new Intent(mActivity,
								ReaderLaunchActivity.class);
						readerIntent.putExtra("BookPath", bookData.eBookPath);
						readerIntent.putExtra("BookID", bookData.bookID);
						readerIntent.putExtra("EncryptionKey", decryptionKEY);
						readerIntent.putExtra("Object_ID", objectId);
						readerIntent.putExtra("ReaderThemeID",
								"" + bookData.readerThemeId);
						System.out.println("BD.readerThemeId >>>>>>>>>>  "
								+ bookData.readerThemeId);
						LaunchPadConstants.bookDataLaunched = bookData;
						fragment.startActivityForResult(readerIntent, 102);
						dbHelper.updateDate(bookData);

						return;
					}
				} else {
					// No version info: only the theme check runs here, and key decryption and
					// launch follow below the if.
					boolean isThemeExist = NativeReaderDatabaseHandler
							.getInstance(mActivity).checkForThemeExists(
									bookData.readerThemeId);
					if (!isThemeExist) {
						showThemeNotAvailableDialog();
						return;
					}
				}

				// The stored AES key is decrypted only when one is present; a decryption failure,
				// including DecrData's exception for a missing app key, shows decr_fail and stops
				// the launch.
				if (!LaunchPadSqliteHandler.getInstance(mActivity).getAESKey(
						bookData.bookID).equals("")) {
					try {
						decryptionKEY = DecrData(LaunchPadSqliteHandler
								.getInstance(mActivity).getAESKey(
										bookData.bookID));
					} catch (Exception e) {
						Toast.makeText(mActivity, R.string.decr_fail,
								Toast.LENGTH_LONG).show();
						return;
					}
				}
				// Extras for ReaderLaunchActivity: folder path, ID, key, the caller's objectId and
				// the theme ID as a string.
				Intent readerIntent = new Intent(mActivity,
						ReaderLaunchActivity.class);
				readerIntent.putExtra("BookPath", bookData.eBookPath);
				readerIntent.putExtra("BookID", bookData.bookID);
				readerIntent.putExtra("EncryptionKey", decryptionKEY);
				readerIntent.putExtra("Object_ID", objectId);
				readerIntent.putExtra("ReaderThemeID",
						"" + bookData.readerThemeId);
				System.out.println("BD.readerThemeId >>>>>>>>>>  "
						+ bookData.readerThemeId);
				LaunchPadConstants.bookDataLaunched = bookData;
				fragment.startActivityForResult(readerIntent, 102);
				dbHelper.updateDate(bookData);
			} else {

				// Non-reader products can still be zipped after download; a path ending in "zip"
				// is extracted on a new thread while the preparing mask shows.
				if (bookData.eBookPath.endsWith("zip")) {

					showMessageForPreparingContent();

					new Thread() {
						public void run() {
							UnZipper unZipper = new UnZipper(
									bookData.eBookPath,
									LaunchPadConstants.ProductLocation);
							boolean flag = unZipper.unzip();
							if (flag) {
								deleteZipFile(bookData.eBookPath);
								// On success the zip is deleted and the path becomes the folder,
								// "/p/123.zip" turning into "/p/123/"; replaceAll reads ".zip" as
								// a regular expression, so the dot matches any character.
								bookData.eBookPath = bookData.eBookPath
										.replaceAll(".zip", "/");
								// The database write runs on its own thread, so the handler may
								// open the book before the new path is saved.
								new Thread() {
									public void run() {
										LaunchPadConstants.dbHelper
												.updateProduct(bookData, false);
									};
								}.start();

								// Both handlers receive the book ID as msg.what, so bookID must
								// parse as an int or this thread ends with NumberFormatException.
								unzipAndOpenEbookHandler
										.sendEmptyMessage(Integer
												.parseInt(bookData.bookID));
							} else {
								unzipFailedHandler.sendEmptyMessage(Integer
										.parseInt(bookData.bookID));
							}
						};
					}.start();
				} else {
					// Already extracted: checkForUpdate decides between an update dialog and
					// openProduct.
					checkForUpdate(bookData);
				}
			}
		}
	}

	/**
	 * Not cancelable, and OK only closes the dialog; the product is not opened.
	 */
	private void showThemeNotAvailableDialog() {
		AlertDialog.Builder themeErrorBuilder = new AlertDialog.Builder(
				mActivity);
		themeErrorBuilder.setTitle(mActivity.getResources().getString(
				R.string.APP_NAME));
		themeErrorBuilder.setMessage(mActivity.getResources().getString(
				R.string.Theme_not_available_message));
		themeErrorBuilder.setNeutralButton(mActivity.getResources().getString(
				R.string.Theme_not_available_dialog_OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		themeErrorBuilder.setCancelable(false);
		themeErrorBuilder.show();
	}

	/**
	 * Same version rules as the eBook branch of productAccessedFor, but Not now and the
	 * no-version-info case call openProduct instead of starting the reader activity; a forced
	 * update offers only Update or Cancel.
	 */
	public void checkForUpdate(final BookData bookData) {
		if (bookData.newContentVersion != null
				&& bookData.contentVersion != null
				&& bookData.forceUpdate != null
				&& !bookData.newContentVersion.equals("")) {
			if (!bookData.contentVersion.equals(bookData.newContentVersion)
					&& bookData.forceUpdate.equals("true")) {
				AlertDialog.Builder updateBookBuilder = new AlertDialog.Builder(
						mActivity);
				updateBookBuilder.setTitle(mActivity.getResources().getString(
						R.string.update));
				updateBookBuilder.setMessage(mActivity.getResources()
						.getString(R.string.message_force_update));
				updateBookBuilder.setPositiveButton(
						mActivity.getResources().getString(R.string.update),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								if (LaunchPadUtilities.isInternetAvailable()) {
									acrhiveAndDownloadContent(bookData.bookID);
								} else {
									LaunchPadUtilities
											.showMessageAlert(
													DialogInterface.BUTTON_POSITIVE,
													mActivity
															.getString(R.string.APP_NAME),
													mActivity
															.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG),
													mActivity);
								}
							}
						});
				updateBookBuilder.setNeutralButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				updateBookBuilder.show();
				return;
			} else if (!bookData.contentVersion
					.equals(bookData.newContentVersion)
					&& bookData.forceUpdate.equals("false")) {
				AlertDialog.Builder updateBookBuilder = new AlertDialog.Builder(
						mActivity);
				updateBookBuilder.setTitle(mActivity.getResources().getString(
						R.string.update));
				updateBookBuilder
						.setMessage(mActivity.getResources().getString(
								R.string.message_non_force_update));
				updateBookBuilder.setPositiveButton(
						mActivity.getResources().getString(R.string.update),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								if (LaunchPadUtilities.isInternetAvailable()) {
									LaunchPadConstants.selectionLinkedHashSet
											.clear();
									LaunchPadConstants.selectionLinkedHashSet
											.add(bookData.bookID);
									getFragmentArchiveAction();
								} else {
									LaunchPadUtilities
											.showMessageAlert(
													DialogInterface.BUTTON_POSITIVE,
													mActivity
															.getString(R.string.APP_NAME),
													mActivity
															.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG),
													mActivity);
								}

							}
						});

				updateBookBuilder.setNeutralButton(mActivity.getResources()
						.getString(R.string.not_now),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								openProduct(bookData);
							};
						});

				updateBookBuilder.show();

				return;
			}
		} else {
			openProduct(bookData);
		}
	}

	/**
	 * A product counts as available only when it and its eBookPath are non-null, the same test
	 * productAccessedFor uses to decide on downloading.
	 */
	public static boolean checkForBookAvailable(final BookData bookData) {
		if (bookData == null || bookData.eBookPath == null) {
			return false;
		}
		return true;
	}

	/**
	 * Only the student fragment's hideMask is wrapped in try/catch; errors from the teacher or
	 * type 3 fragment reach the caller.
	 */
	private void hideMask() {
		byte nLoginType = LaunchPadConstants.loginnDetails.getLoginType();
		switch (nLoginType) {
		case 1:
			TeacherCenterFragment fragTeacher = (TeacherCenterFragment) LaunchPadUtilities
					.getFragment(((HomeActivity) mActivity),
							R.id.teacher_center_frag);
			if (fragTeacher != null) {
				fragTeacher.hideMask();
			}
			break;
		case 2:
			StudentCenterFragment fragStudent = (StudentCenterFragment) LaunchPadUtilities
					.getFragment(((HomeActivity) mActivity),
							R.id.student_center_frag);
			if (fragStudent != null) {
				try {
					fragStudent.hideMask();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case 3:
			HomeFragmentCenterPanel fragSkip = (HomeFragmentCenterPanel) LaunchPadUtilities
					.getFragment(((HomeActivity) mActivity),
							R.id.skip_center_frag);
			if (fragSkip != null) {
				fragSkip.hideMask();
			}
			break;

		}
	}

	/**
	 * Walks a copy of productDownloads because pauseDownloadingProduct removes IDs from the
	 * original; the shelf is refreshed once after all are paused, and an exception stops the loop
	 * and is printed.
	 */
	public void pauseAllDownloadingProducts() {
		try {
			ArrayList<String> downloadItemIds = new ArrayList<String>(
					LaunchPadConstants.productDownloads);

			for (String bookId : downloadItemIds) {
				BookData bd = LaunchPadConstants.dataDict.get(bookId);
				pauseDownloadingProduct(bd);
			}
			((HomeActivity) mActivity).refreshBookShelfData(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the book on a new thread, then cancels its DownloadThread and untracks it. When the
	 * download-path map holds the ID, all three collections drop it; when that map is empty, only
	 * productDownloads and connectionPool do; when the map is non-empty without the ID, nothing is
	 * cancelled or removed.
	 */
	public void pauseDownloadingProduct(final BookData BD) {
		new Thread() {
			public void run() {
				LaunchPadConstants.dbHelper.updateProduct(BD, false);
			};
		}.start();
		if (LaunchPadConstants.amazonDownloadPathHashMap
				.containsKey(BD.bookID)) {
			DownloadThread downloadThread = LaunchPadConstants.connectionPool
					.get(BD.bookID);
			// The https test only adds log lines; cancelling is the same either way.
			if (BD.zipDownloadPath.startsWith("https")) {
				System.out
						.println("GOING TO REMOVE DOWNLOADER OBJECT  "
								+ downloadThread);
				System.out
						.println("AMAZON DOWNLOAD BOOK URL >>>> "
								+ LaunchPadConstants.amazonDownloadPathHashMap
										.get(BD.bookID));
			}
			if (!downloadThread.isCancelled()) {
				downloadThread.cancelDownload();
			}
			LaunchPadConstants.amazonDownloadPathHashMap.remove(BD.bookID);
			LaunchPadConstants.productDownloads.remove(BD.bookID);
			LaunchPadConstants.connectionPool.remove(BD.bookID);
		} else {
			if (LaunchPadConstants.amazonDownloadPathHashMap != null
					&& LaunchPadConstants.amazonDownloadPathHashMap.size() == 0) {
				DownloadThread downloadThread = LaunchPadConstants.connectionPool
						.get(BD.bookID);
				if (!downloadThread.isCancelled()) {
					downloadThread.cancelDownload();
				}
				LaunchPadConstants.productDownloads.remove(BD.bookID);
				LaunchPadConstants.connectionPool.remove(BD.bookID);
			}
		}
	}

	/**
	 * Ten threads shared by every DownloadThread task started here and by the redirect restart,
	 * the same number as the higher download limit in startDownloadForProduct.
	 */
	private ExecutorService threadPoolExecutor = Executors
			.newFixedThreadPool(10);

	/**
	 * Works as a toggle: a tap on a book already downloading pauses it; otherwise a new download
	 * starts if the limit allows.
	 */
	public void startDownloadForProduct(final BookData BD) {
		if (LaunchPadConstants.productDownloads.contains(BD.bookID)) {
			pauseDownloadingProduct(BD);
			((HomeActivity) mActivity).refreshBookShelfData(false);
		} else {

			// At most 10 parallel downloads, 2 when isChromebookEnvironment() is true; with 2
			// running there, size 2 is not below 2 and the max-limit alert shows instead.
			int productDownloadLimit = 10;
			if (LaunchPadUtilities.isChromebookEnvironment()) {
				productDownloadLimit = 2;
			}

			if (LaunchPadConstants.productDownloads.size() < productDownloadLimit) {
				try {
					// progress -1 marks a book never started; its product info is requested again
					// and the reply is handled in getProductUpdatedInfo's callback, then progress
					// becomes 0 for the new download.
					if (BD.progress == -1) {
						getProductUpdatedInfo(BD.bookID);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (BD.progress == -1) {
					BD.progress = 0;
				}
				// The progressor shows and the ID is tracked before the task starts, so a second
				// tap finds it in productDownloads and pauses.
				showProgressor(BD.bookID);

				LaunchPadConstants.productDownloads.add(BD.bookID);

				// Arguments: source URL with the login token appended as "&token=", so "path?id=5"
				// becomes "path?id=5&token=T"; target file ProductLocation + ID + ".zip"; the book
				// ID; and "Book".
				DownloadThread downloader = (DownloadThread) new DownloadThread(
						this, 1).executeOnExecutor(
						threadPoolExecutor,
						new String[] {
								BD.zipDownloadPath + "&token="
										+ LaunchPadConstants.loginnDetails.getToken(),
								LaunchPadConstants.ProductLocation + BD.bookID
										+ ".zip", BD.bookID, "Book" });
				// connectionPool maps the ID to its task so pausing and redirect handling can
				// cancel it.
				LaunchPadConstants.connectionPool.put(BD.bookID, downloader);
				if (BD.zipDownloadPath.startsWith("https")) {
					System.out.println("PUTTING AMAZON DOWNLOAD THREAD IN POOL  "
							+ downloader);
				}
			} else {
				LaunchPadUtilities.showMessageAlert(
						DialogInterface.BUTTON_POSITIVE,
						mActivity.getString(R.string.APP_NAME),
						mActivity.getString(R.string.ID_MAX_DOWNLOAD_LIMIT_MSG),
						mActivity);
			}
		}
	}

	/**
	 * Builds ProductURL?tenant=…&version=1.0&productids=ID&username=… and fetches it with
	 * MreadOfflineHTTPRequestHandler. The callback stores the parsed product and then writes
	 * updateBookMetaData as metadata; both writes run on separate new threads, so their order is
	 * not fixed.
	 */
	public void getProductUpdatedInfo(String bookID) {
		final StringBuilder url = new StringBuilder(
				LaunchPadConstants.ProductURL);
		url.append("?tenant=");
		url.append(LaunchPadConstants.TENANT_MAGIC);
		url.append("&version=");
		url.append("1.0");
		url.append("&productids=");
		url.append(bookID);
		url.append("&username=");
		url.append(LaunchPadConstants.loginnDetails.getUserName());
		Log.e("Updating book metadata", url.toString());
		MreadOfflineHTTPRequestHandler jsonFetcher = new MreadOfflineHTTPRequestHandler(
				false, new AfterPostExecute() {
					@Override
					public void takeActionAfterPostExecute(String jsonstring) {
						takeActionAfterresult(jsonstring);
						if (updateBookMetaData != null) {
							new Thread() {
								public void run() {
									LaunchPadSqliteHandler.getInstance(
											mActivity).updateProductMetaData(
											updateBookMetaData);
								};
							}.start();
						}
					}
				}, false);
		jsonFetcher.execute(new String[] { url.toString() });
	}

	/**
	 * Reads only the first entry of the "productdetail" array; a null reply is ignored, and a
	 * missing key or an empty array raises JSONException, which is printed.
	 */
	public void takeActionAfterresult(String jsonString) {

		try {
			if (jsonString != null) {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray dataArray = jsonObject
						.getJSONArray("productdetail");
				final BookData parseServerResponse = parseServerResponse(dataArray
						.getJSONObject(0));
				if (parseServerResponse != null) {
					new Thread() {
						public void run() {
							LaunchPadConstants.dbHelper.updateProduct(
									parseServerResponse, false);
						}
					}.start();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts one product JSON object through DRMController with the tenant's app ID. The result
	 * is stored in updateBookMetaData and that field is what is returned; when the conversion
	 * throws, the field is not reassigned.
	 */
	public BookData parseServerResponse(JSONObject jsonObject) {
		BookData bookData = null;
		MultiTenancyManager multiTenancyManager = MultiTenancyManager
				.getInstance();
		try {
			bookData = DRMController.getBookDataFromServerResponse(jsonObject,
					mActivity, multiTenancyManager.getAppID());
			updateBookMetaData = bookData;
			System.out.println("------- aes data --------- "
					+ bookData.bookID);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return updateBookMetaData;
	}

	/**
	 * Forwards download progress data to the role's fragment; a null map or activity, or a missing
	 * fragment, is ignored.
	 */
	public void updateProgress(final HashMap<String, String> elementInfo) {
		byte nLoginType = LaunchPadConstants.loginnDetails.getLoginType();
		switch (nLoginType) {
		case 1:
			if (elementInfo != null && mActivity != null) {
				TeacherCenterFragment fragTeacher = (TeacherCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.teacher_center_frag);
				if (fragTeacher != null) {
					fragTeacher.updateProgress(elementInfo);
				}
			}
			break;
		case 2:
			if (elementInfo != null && mActivity != null) {
				StudentCenterFragment fragStudent = (StudentCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.student_center_frag);
				if (fragStudent != null) {
					fragStudent.updateProgress(elementInfo);
				}
			}
			break;

		case 3:
			if (elementInfo != null && mActivity != null) {
				HomeFragmentCenterPanel fragSkip = (HomeFragmentCenterPanel) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.skip_center_frag);
				if (fragSkip != null) {
					fragSkip.updateProgress(elementInfo);
				}
			}
			break;

		}
	}

	/**
	 * Handles a DownloadThread's result map. A redirect path starting with "https" restarts the
	 * download there; Status "Error" is sorted by ResponseCode; any other status is a finished
	 * download that is recorded and then passed on to assessments and unzipping.
	 */
	@SuppressLint("NewApi")
	public void onProductDownloadCompleted(HashMap<String, String> HMap) {
		if (HMap.containsKey("redirectPath")
				&& HMap.get("redirectPath").startsWith("https")) {
			try {
				System.out.println(">>>>>>>>>>>> <<<<<<<<<<<<<");
				// The old task is stopped both ways, cancel(true) and cancelDownload, before a
				// task for the redirect URL takes its connectionPool slot; productDownloads keeps
				// the ID, so the book still counts as downloading.
				BookData downloadedBook = LaunchPadConstants.dataDict.get(HMap
						.get("BookID"));
				DownloadThread downloadThread = LaunchPadConstants.connectionPool
						.get(downloadedBook.bookID);
				if (downloadThread != null) {
					if (!downloadThread.isCancelled()) {
						downloadThread.cancel(true);
						downloadThread.cancelDownload();
					}
				}

				LaunchPadConstants.connectionPool.remove(downloadedBook.bookID);
				// The redirect URL is used as given, without the token query added in
				// startDownloadForProduct, and writes to the same zip path.
				DownloadThread downloader = (DownloadThread) new DownloadThread(
						this, 1).executeOnExecutor(threadPoolExecutor,
						new String[] {
								HMap.get("redirectPath"),
								LaunchPadConstants.ProductLocation
										+ downloadedBook.bookID + ".zip",
								downloadedBook.bookID, "Book" });

				LaunchPadConstants.connectionPool.put(downloadedBook.bookID,
						downloader);
				System.out
						.println("PUTTING AMAZON DOWNLOAD THREAD OBJECT  =====  "
								+ downloader);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (LaunchPadConstants.dataDict == null) {
				System.out
						.println("-----------LaunchPadConstants.dataDict is null");
			}
			final BookData downloadedBook = LaunchPadConstants.dataDict
					.get(HMap.get("BookID"));
			// Error results: 416 is HTTP's range-not-satisfiable reply and is handled as broken
			// content; "Offline", "-1", "200" and "206" only untrack the book; any other code
			// resets progress, archives the book and tells the user.
			if (HMap.get("Status").equals("Error")) {

				if (HMap.get("ResponseCode").equals("416")) {
					// eBookPath is set to the reported zip path so
					// deleteContentOnDownloadFailError removes the right folder.
					downloadedBook.eBookPath = HMap.get("Path");
					deleteContentOnDownloadFailError(downloadedBook);
				} else if (HMap.get("ResponseCode").equals("Offline")
						|| HMap.get("ResponseCode").equals(
								String.valueOf(206))
						|| HMap.get("ResponseCode").equals(
								String.valueOf(200))
						|| HMap.get("ResponseCode").equals("-1")) {

					if (LaunchPadConstants.productDownloads
							.contains(downloadedBook.bookID)) {

						// One alert per batch: when two downloads fail offline, the first callback
						// sees size 2 and stays silent, the second sees size 1 and alerts. No
						// alert while the user is exiting, and the download-path map is cleared
						// only together with the alert.
						if (LaunchPadConstants.productDownloads.size() == 1
								&& !LaunchPadConstants.isUserExit) {
							String errorCode = HMap.get("SERVER_ERROR_CODE");
							// A server error code is turned into text by getErrorMessage, so it
							// must be numeric for parseInt.
							if (errorCode != null) {
								LaunchPadUtilities.showMessageAlert(
										DialogInterface.BUTTON_POSITIVE,
										mActivity.getString(R.string.APP_NAME),
										LaunchPadUtilities.getErrorMessage(
												Integer.parseInt(errorCode),
												mActivity), mActivity);
							} else {
								LaunchPadUtilities
										.showMessageAlert(
												DialogInterface.BUTTON_POSITIVE,
												mActivity
														.getString(R.string.APP_NAME),
												mActivity
														.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG),
												mActivity);
							}
							LaunchPadConstants.amazonDownloadPathHashMap.clear();
						}

						LaunchPadConstants.productDownloads
								.remove(downloadedBook.bookID);
						LaunchPadConstants.connectionPool
								.remove(downloadedBook.bookID);
					}
				} else {

					// For other codes progress returns to 0 and is saved on a new thread before
					// the user is told the content was not found.
					downloadedBook.progress = 0;

					new Thread() {
						public void run() {
							LaunchPadConstants.dbHelper.updateProduct(
									downloadedBook, false);
						}
					}.start();

					if (LaunchPadConstants.productDownloads
							.contains(downloadedBook.bookID)) {
						if (HMap.get("ResponseCode") != null) {
							acrhiveCorruptedContent(downloadedBook.bookID);
						}
						if (LaunchPadConstants.loginnDetails.getLoginType() == 2) {
							LaunchPadUtilities
									.showMessageAlert(
											DialogInterface.BUTTON_POSITIVE,
											mActivity
													.getString(R.string.APP_NAME),
											mActivity
													.getString(R.string.ID_CONTENT_NOT_FOUND_MSG_LEARNER),
											mActivity);
						} else {
							LaunchPadUtilities
									.showMessageAlert(
											DialogInterface.BUTTON_POSITIVE,
											mActivity
													.getString(R.string.APP_NAME),
											mActivity
													.getString(R.string.ID_CONTENT_NOT_FOUND_MSG_TEACHER),
											mActivity);
						}
						LaunchPadConstants.productDownloads
								.remove(downloadedBook.bookID);
						LaunchPadConstants.connectionPool
								.remove(downloadedBook.bookID);
					}
					((HomeActivity) mActivity).refreshBookShelfData(false);
				}
				// Every error path ends with the progressor hidden as not done.
				hideProgressor(downloadedBook.bookID, false);

			} else {
				// Success: the reported path of the zip becomes eBookPath and progress 100, and
				// the book is untracked before the shelf refresh so it no longer shows as
				// downloading.
				downloadedBook.eBookPath = HMap.get("Path");
				downloadedBook.progress = 100;
				LaunchPadConstants.productDownloads.remove(downloadedBook.bookID);
				LaunchPadConstants.connectionPool.remove(downloadedBook.bookID);
				hideProgressor(downloadedBook.bookID, true);
				new Thread() {
					public void run() {
						LaunchPadConstants.dbHelper.updateProduct(
								downloadedBook, false);
					}
				}.start();
				((HomeActivity) mActivity).refreshBookShelfData(false);
				hideProductExtractProgressor(downloadedBook);
				// Unzipping starts from getAssessmentJsonData, after the hotspot request when
				// assessments are on, or at once otherwise.
				getAssessmentJsonData(downloadedBook);
			}
		}

	}

	/**
	 * When the tenant shows assessments, fetches hotspot data for the book and stores it only if
	 * the reply's object.code is "200". The finally block starts the unzip whether the reply was
	 * null, bad or good, so the download is extracted once the request calls back.
	 */
	public void getAssessmentJsonData(final BookData downloadedBook) {

		if (MultiTenancyManager.getInstance().isAssessmentsVisible()) {
			System.out
					.println("assessment url : "
							+ LaunchPadConstants.ASSESSMENT_HOTSPOT_DOWNLOAD
							+ downloadedBook.bookID + "&tenant="
							+ LaunchPadConstants.TENANT_MAGIC + "&userName="
							+ LaunchPadConstants.loginnDetails.getUserName());
			MreadOfflineHTTPRequestHandler requestHandler = new MreadOfflineHTTPRequestHandler(
					false, new AfterPostExecute() {

						@Override
						public void takeActionAfterPostExecute(
								final String jsonStr) {
							try {
								if (jsonStr != null) {
									// Parsing and the database insert run on another thread;
									// startUnzip in finally does not wait for the hotspots to be
									// stored.
									new Thread() {
										public void run() {
											try {
												JSONObject resultObject = new JSONObject(
														jsonStr)
														.getJSONObject("object");
												if (resultObject
														.optString("code")
														.equals("200")) {
													AssessmentJsonParser aJsonParser = new AssessmentJsonParser();
													ArrayList<AssessmentVO> assessmentArray = aJsonParser
															.parseServerResponse(jsonStr);
													MreadOfflineDatabaseHandler
															.getInstance(
																	mActivity)
															.insertAssessmentsHotSpotInfo(
																	assessmentArray);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										};
									}.start();
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								startUnzip(downloadedBook);
							}
						}
					}, false);
			requestHandler
					.execute(new String[] { LaunchPadConstants.ASSESSMENT_HOTSPOT_DOWNLOAD
							+ downloadedBook.bookID
							+ "&tenant="
							+ LaunchPadConstants.TENANT_MAGIC
							+ "&userName="
							+ LaunchPadConstants.loginnDetails.getUserName() });
		} else {
			startUnzip(downloadedBook);
		}
	}

	/**
	 * A single worker: unzips run one at a time in the order queued, and a theme download inside
	 * startUnzip holds up the next book's unzip.
	 */
	private ThreadPoolExecutor unzipThreadPoolExecutor = (ThreadPoolExecutor) Executors
			.newFixedThreadPool(1);

	/**
	 * Extracts the downloaded zip into ProductLocation on the unzip executor. On success it
	 * switches eBookPath to the folder, indexes it for the native reader, marks it extracted,
	 * deletes the zip, saves, and fetches its reader theme when needed before refreshing the
	 * shelf; on failure unzipFailedHandler gets the book ID.
	 */
	public void startUnzip(final BookData downloadedBook) {

		unzipThreadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {
				System.out.println("UNZIPPING BOOK >>>>>>>>>>>>>>  "
						+ downloadedBook.bookName);
				System.out.println("BD.eBookPath   " + downloadedBook.eBookPath);
				UnZipper unZipper = new UnZipper(downloadedBook.eBookPath,
						LaunchPadConstants.ProductLocation);
				boolean flag = unZipper.unzip();
				if (flag) {
					System.out.println("UNZIP DONE >>>>>>>>>>>>>>  "
							+ downloadedBook.bookName);
					// With no dbHelper the book stays unzipped but none of the steps below run, so
					// the shelf is not refreshed from here.
					if (LaunchPadConstants.dbHelper != null) {
						downloadedBook.eBookPath = downloadedBook.eBookPath
								.replaceAll(".zip", "/");

						try {
							// Paths for the extractor: from "/p/123/" the zip is "/p/123.zip"
							// (last character cut, ".zip" added) and removing every occurrence of
							// the ID gives the parent "/p//". Any indexing error is printed and
							// the book is still marked extracted.
							setePubExtractor(
									downloadedBook.eBookPath.substring(0,
											downloadedBook.eBookPath.length() - 1)
											+ ".zip",
									downloadedBook.eBookPath.replace(
											downloadedBook.bookID, ""),
									downloadedBook.bookID, downloadedBook);
						} catch (Exception e) {
							e.printStackTrace();
						}

						downloadedBook.setProductExtracted("TRUE");
						deleteZipFileForDownloadedProduct(downloadedBook);
						new Thread() {
							public void run() {
								if (LaunchPadConstants.dbHelper != null
										&& downloadedBook != null) {
									LaunchPadConstants.dbHelper.updateProduct(
											downloadedBook, false);
								}
							};
						}.start();

						// Download the reader theme for this book if needed

						int themeID = downloadedBook.readerThemeId;

						String bookType = downloadedBook.bookType;

						// A theme is fetched only online, only for eBooks, and only when its ID is
						// neither in the downloaded list nor already in HomeActivity's
						// readerThemeInfoData.
						if (LaunchPadUtilities.isInternetAvailable()
								&& bookType.trim().equalsIgnoreCase("eBook")
								&& !NativeReaderDatabaseHandler.getInstance(
										mActivity)
										.checkThemeDownloadStatus()
										.contains(themeID)
								&& !((HomeActivity) mActivity).readerThemeInfoData
										.containsKey(themeID)) {
							// The map entry marks the theme as in progress; finally clears it,
							// resets currentThemeDownloadingID to -1, re-enables the grid item and
							// refreshes, whether the download worked or threw.
							try {
								((HomeActivity) mActivity).readerThemeInfoData
										.put(downloadedBook.readerThemeId,
												downloadedBook);

								// Runs synchronously on the unzip thread and calls
								// hideProgessorAndViewProduct itself, so on this path the refresh
								// can run twice.
								readerThemeDownloadInit(downloadedBook);

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								((HomeActivity) mActivity).currentThemeDownloadingID = -1;
								((HomeActivity) mActivity).readerThemeInfoData
										.remove(downloadedBook.readerThemeId);
								((HomeActivity) mActivity).bookIDGriditemDisable
										.remove(downloadedBook.bookID);
								hideProgessorAndViewProduct(downloadedBook);
							}
						} else {
							Log.e("Reader Theme",
									"Reader Theme Already Exist for this Book or not able to download");
							hideProgessorAndViewProduct(downloadedBook);
						}

					}
				} else {
					// A failed unzip leaves the zip and eBookPath unchanged and is handled on the
					// handler's thread.
					unzipFailedHandler.sendEmptyMessage(Integer
							.parseInt(downloadedBook.bookID));
				}

			}
		});

	}

	/**
	 * Downloads, unpacks and registers a reader theme on the calling thread. The folder is
	 * themeZipPath + theme ID, so ID 7 gives a folder "7" holding "7.zip". isThemeUpdate is read
	 * before anything changes, so a failed first download removes the folder while a failed update
	 * keeps it.
	 */
	public void readerThemeDownloadInit(BookData bookdata) throws Exception {
		Log.e("Reader Theme Download Init", "Reader Theme downloading Start");
		((HomeActivity) mActivity).currentThemeDownloadingID = bookdata.readerThemeId;
		// Creating Zip and Extrcation path if not present

		File themeFolder = new File(((HomeActivity) mActivity).themeZipPath
				+ bookdata.readerThemeId);
		if (!themeFolder.exists()) {
			themeFolder.mkdirs();
			Log.e("Reader Theme Download Init",
					"Making a new directory for new theme download");

		}
		// first it will check for same theme that is coming for update is
		// already exists or not. If it is already exist then we will update
		// theme zip file otherwise we will first get new file. In the end we
		// will delete zipped file.
		boolean isThemeUpdate = NativeReaderDatabaseHandler
				.getInstance(mActivity).checkForThemeExists(
						bookdata.readerThemeId);

		// URL is READER_THEME_DOWNLOAD_URL + theme ID with tenantId and devicetype (the density
		// ID); the other two arguments are both the theme ID as a string.
		downloadExecutor = new ReaderThemeDownloadExecutor(
				LaunchPadConstants.READER_THEME_DOWNLOAD_URL
						+ bookdata.readerThemeId + "&tenantId="
						+ LaunchPadConstants.TENANT_MAGIC + "&devicetype="
						+ HomeActivity.DEVICE_DENSITY_ID, ""
						+ bookdata.readerThemeId, "" + bookdata.readerThemeId);
		// The folder is emptied before the download, so files from an earlier version of the theme
		// are gone before the new zip arrives.
		emptyThemeDownloadFolder(themeFolder);
		// startThemeDownload returns a status map; only Status "Downloaded" with ResponseCode
		// "200", compared ignoring case, counts as success.
		HashMap<String, String> respMap = downloadExecutor
				.startThemeDownload();
		// If download is successful or not
		if (respMap.get("Status").equalsIgnoreCase("Downloaded")
				&& respMap.get("ResponseCode").equalsIgnoreCase("200")) {
			// Unzip theme
			UnZipper unZipper = new UnZipper(((HomeActivity) mActivity).themeZipPath
					+ bookdata.readerThemeId
					+ "/"
					+ bookdata.readerThemeId + ".zip",
					((HomeActivity) mActivity).themeZipPath
							+ bookdata.readerThemeId + "/");
			boolean unzipThemeSuccessful = unZipper.unzip();
			if (unzipThemeSuccessful) {
				// processing version.json for theme download
				File processJson = new File(
						((HomeActivity) mActivity).themeZipPath
								+ bookdata.readerThemeId + "/version.json");
				// version.json sets the stored theme ID and version, overwriting the book's
				// values; a missing file skips registration. optString gives "" for a missing key,
				// so parseInt throws, and that or a JSONException is not caught here and leaves
				// the method.
				if (processJson.exists()) {
					StringBuilder text = new StringBuilder();
					try {
						BufferedReader br = new BufferedReader(new FileReader(
								processJson));
						String line;
						while ((line = br.readLine()) != null) {
							text.append(line);
							text.append('\n');
						}
						br.close();

						JSONObject masterJSONOBJECT = new JSONObject(
								text.toString());
						bookdata.readerThemeId = Integer
								.parseInt(masterJSONOBJECT
										.optString("readerThemeId"));
						bookdata.readerThemeVersion = Integer
								.parseInt(masterJSONOBJECT
										.optString("readerThemeVersion"));

						NativeReaderDatabaseHandler
								.getInstance(mActivity)
								.insertOrUpdateThemeInfoData(
										bookdata.readerThemeId,
										bookdata.readerThemeVersion,
										bookdata.theme, isThemeUpdate);

						Log.e("Theme Download",
								"Reader Theme downloaded successfully");

					} catch (IOException e) {
						// On a read error only a first-time theme folder is removed; an updated
						// theme keeps its folder.
						if (!isThemeUpdate) {
							if (themeFolder.exists()) {
								removeItemFromPath(themeFolder);
							}
						}
						Log.e("Theme Unzip Error", "Error while reading version.json Not able to process json");
						e.printStackTrace();
					}
				}
			} else {
				Log.e("Theme Unzip Error", "Not able to unzip downloaded reader theme");
				if (!isThemeUpdate) {
					if (themeFolder.exists()) {
						removeItemFromPath(themeFolder);
					}
				}
			}
			hideProgessorAndViewProduct(bookdata);
		} else {
			Log.e("Theme Download Error", "Not able to download reader theme");
			if (!isThemeUpdate) {
				if (themeFolder.exists()) {
					removeItemFromPath(themeFolder);
				}
			}
			hideProgessorAndViewProduct(bookdata);
		}
		File zipFilePath = new File(((HomeActivity) mActivity).themeZipPath
				+ bookdata.readerThemeId + "/" + bookdata.readerThemeId
				+ ".zip");
		if (zipFilePath.exists()) {
			Log.e("Theme Download", "Deleting zip file after unzipping");
			zipFilePath.delete();
		}

	}

	/**
	 * Deletes the entries directly inside the folder, then the folder; File.delete does not remove
	 * a non-empty directory, so a nested folder with files survives and so does the parent.
	 * Synchronized on this object, like emptyThemeDownloadFolder.
	 */
	public synchronized void removeItemFromPath(File currentFile) {
		Log.e("Reader Theme Download Error", "Deleting actual theme download folder, error occured while downloading");
		if (currentFile.isDirectory()) {
			String[] children = currentFile.list();
			for (int i = 0; i < children.length; i++) {
				new File(currentFile, children[i]).delete();
			}
		}
		currentFile.delete();
	}

	/**
	 * Same one-level delete as removeItemFromPath but keeps the folder itself; a path that is not
	 * a directory is left alone.
	 */
	public synchronized void emptyThemeDownloadFolder(File currentFile) {
		Log.e("Reader Theme Download Update", "Updating theme zip");
		if (currentFile.isDirectory()) {
			String[] children = currentFile.list();
			for (int i = 0; i < children.length; i++) {
				new File(currentFile, children[i]).delete();
			}
		}
	}

	public void hideProgessorAndViewProduct(final BookData downloadedBook) {
		// Posted to the UI thread because callers run on the unzip executor; the extract
		// progressor is hidden before and again after the shelf refresh.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProductExtractProgressor(downloadedBook);
				((HomeActivity) mActivity).refreshBookShelfData(false);
				hideProductExtractProgressor(downloadedBook);
			}
		});
	}

	/**
	 * Parses the extracted ePub and rewrites its rows in the native reader database: content
	 * items, spine, table of contents, book info and search text. productPath is the zip path and
	 * destPath the parent folder; whether destPath + productID + "/OPS" exists is passed to
	 * setContentStructuture and setContentStructureForSearch.
	 */
	public void setePubExtractor(String productPath, String destPath,
			String productID, BookData bookData) throws Exception {

		extractor = new EpubExtratctor(productPath, destPath, productID);
		isOPSFolder = new File(destPath + productID + "/OPS").exists();
		// setContentStructuture returns a positional list: 0 content map, 1 spine list, 2 render
		// type, 3 direction/nav, 4 layout, 5 spread, 6 image flag; the casts below depend on that
		// order.
		ArrayList<Object> setContentStructutureAL = extractor
				.setContentStructuture(isOPSFolder, bookData.contentAesKey);

		HashMap<String, ContentInfo> contentInfoData = (HashMap<String, ContentInfo>) setContentStructutureAL
				.get(0);

		ArrayList<String> spineArray = (ArrayList<String>) setContentStructutureAL
				.get(1);
		boolean renderType = (Boolean) setContentStructutureAL.get(2);

		String directionNav = (String) setContentStructutureAL.get(3);
		String layoutType = (String) setContentStructutureAL.get(4);
		String spreadProperty = (String) setContentStructutureAL.get(5);
		String isImage = (String) setContentStructutureAL.get(6);

		ArrayList<ContentInfo> insertDataArray = new ArrayList<ContentInfo>();

		try {

			@SuppressWarnings("rawtypes")
			Iterator iterator = contentInfoData.entrySet().iterator();
			while (iterator.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, ContentInfo> pairs = (Map.Entry<String, ContentInfo>) iterator
						.next();
				ContentInfo ci = (ContentInfo) pairs.getValue();
				// Keeps only content whose type is in this list; all but the last two compare
				// ignoring case, and those two must match exactly. Types not listed, such as
				// "text/css", are not stored.
				if (ci.getType().equalsIgnoreCase("application/xhtml+xml")
						|| ci.getType().equalsIgnoreCase(
								"application/smil+xml")
						|| ci.getType().equalsIgnoreCase("audio/mpeg")
						|| ci.getType().equalsIgnoreCase("video/mp4")
						|| ci.getType().equalsIgnoreCase("application/pdf")
						|| ci.getType().equalsIgnoreCase("application/doc")
						|| ci.getType().equalsIgnoreCase("image/png")
						|| ci.getType().equalsIgnoreCase("image/jpeg")
						|| ci.getType().equalsIgnoreCase("audio/mp3")
						|| ci.getType().equalsIgnoreCase("text/plain")
						|| ci.getType().equalsIgnoreCase("application/hta")
						|| ci.getType().equalsIgnoreCase("application/msword")
						|| ci.getType().equalsIgnoreCase("application/rtf")
						|| ci.getType().equalsIgnoreCase(
								"application/vnd.ms-excel")
						|| ci.getType().equalsIgnoreCase(
								"application/vnd.ms-powerpoint")
						|| ci.getType().equalsIgnoreCase("application/html")
						|| ci.getType().equalsIgnoreCase("text/contentnote")
						|| ci.getType()
								.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
						|| ci.getType().equals(
								"application/vnd.openxmlformats-officedocument")) {

					insertDataArray.add(ci);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayList<TOCDataBean> tOCDataArray = new ArrayList<TOCDataBean>();
		try {

			ArrayList<Object> setTOCforePubAL = extractor
					.setTOCforePub(extractor.tocContentInfo);
			if (setTOCforePubAL.size() > 0) {

				// Element 0 holds the top-level TOC entries, stored with no parents.
				JSONArray tocArray = (JSONArray) setTOCforePubAL.get(0);
				for (int i = 0; i < tocArray.length(); i++) {
					JSONObject eleOBJ = (JSONObject) tocArray.get(i);

					TOCDataBean tDataBean = new TOCDataBean();
					tDataBean.setProductID(productID);
					tDataBean.setHref(eleOBJ.get("HREF").toString());
					tDataBean.setTitle(eleOBJ.get("TITLE").toString());
					tDataBean.setParent1(null);
					tDataBean.setParent2(null);
					tDataBean.setContentID(extractor.tocContentInfo
							.getContentID());
					tOCDataArray.add(tDataBean);
				}
			}

			// Element 1 maps each parent entry to its children; each child stores the parent's
			// TITLE as parent1. Only two levels are stored, so parent2 is always null, and HashMap
			// order leaves the order of parents unspecified.
			if (setTOCforePubAL.size() > 1) {
				HashMap<JSONObject, JSONArray> tocDic = (HashMap<JSONObject, JSONArray>) setTOCforePubAL
						.get(1);
				@SuppressWarnings("rawtypes")
				Iterator it = tocDic.entrySet().iterator();
				while (it.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<JSONObject, JSONArray> pairs = (Map.Entry<JSONObject, JSONArray>) it
							.next();
					JSONArray values = (JSONArray) pairs.getValue();
					JSONObject parent = (JSONObject) pairs.getKey();
					for (int i = 0; i < values.length(); i++) {
						JSONObject eleOBJ = (JSONObject) values.get(i);

						TOCDataBean tDataBean = new TOCDataBean();
						tDataBean.setProductID(productID);
						tDataBean.setHref(eleOBJ.get("HREF").toString());
						tDataBean.setTitle(eleOBJ.get("TITLE").toString());
						tDataBean.setParent1(parent.get("TITLE").toString());
						tDataBean.setParent2(null);
						tDataBean.setContentID(extractor.tocContentInfo
								.getContentID());
						tOCDataArray.add(tDataBean);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Book info row: language, fontstyle and fontsize are stored as "", and rendertype is the
		// boolean as text, e.g. "true".
		HashMap<String, String> bookInfoDic = new HashMap<String, String>();
		bookInfoDic.put("productID", productID);
		bookInfoDic.put("rendertype", renderType + "");
		bookInfoDic.put("title", bookData.bookName);
		bookInfoDic.put("date", bookData.SYSDate);
		bookInfoDic.put("author", bookData.authorName);
		bookInfoDic.put("language", "");
		bookInfoDic.put("orientation", layoutType);
		bookInfoDic.put("contentImageType", isImage);
		bookInfoDic.put("viewtype", directionNav);
		bookInfoDic.put("fontstyle", "");
		bookInfoDic.put("fontsize", "");
		bookInfoDic.put("spreadProperty", spreadProperty);

		ArrayList<SearchDATFileDataBean> searchArray = extractor
				.setContentStructureForSearch(isOPSFolder, productID);

		// a product downloaded again keeps one copy of its pages, contents and search text
		NativeReaderDatabaseHandler.getInstance(mActivity).clearData(productID);
		if (insertDataArray != null) {
			NativeReaderDatabaseHandler.getInstance(mActivity).insertContent(
					insertDataArray);
		}
		if (spineArray != null) {
			NativeReaderDatabaseHandler.getInstance(mActivity).insertSpineData(
					spineArray, productID);
		}
		if (tOCDataArray != null) {
			NativeReaderDatabaseHandler.getInstance(mActivity).insertTOCData(
					tOCDataArray);
		}
		if (bookInfoDic != null) {
			NativeReaderDatabaseHandler.getInstance(mActivity).insertBookInfo(
					bookInfoDic);
		}
		if (searchArray != null) {

			NativeReaderDatabaseHandler.getInstance(mActivity)
					.insertProductSearchData(searchArray, productID);
		}

	}

	/**
	 * Decrypts a stored content key with the app's AES key.
	 * 
	 * @param value
	 *            encrypted content key
	 * @return decrypted content key
	 * */
	public String DecrData(String value) throws Exception {
		// Throws CustomDecryptionException before any decrypting when the app key is null or the
		// value is null or blank, e.g. "  "; every caller catches it like any other failure, shows
		// decr_fail and stops.
		if (LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY == null
				|| value == null || value.trim().equals("")) {
			throw (new CustomDecryptionException());
		} else {
			String decrVal = LaunchPadSqliteEncryDecryHandler.decrypt(
					LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY, value);
			return decrVal;
		}
	}

	/**
	 * Carries no message or cause; only its type marks a missing key or blank value.
	 */
	class CustomDecryptionException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	// ////////////DECRYPTION////////////

	// Variable declared to perform Encryption and Decryption

	private File encryptedContentInput;
	/**
	 * decryptedContentInput is read by the launch handler after a success message;
	 * launchDecryptedProductHandler is replaced by openProduct before each decryptContent call.
	 */
	private File decryptedContentInput;
	private LaunchPadFileDecryptionManager decryptionManager;
	private Handler launchDecryptedProductHandler;

	/**
	 * Decrypts the file at path into a file under the app's cache directory and reports through
	 * launchDecryptedProductHandler: 0 on success, the book ID on any failure.
	 * decryptedContentInput is a field, so the handler reads the file written last.
	 */
	private void decryptContent(final String path,
			final String AppTempDecryptedFilePath, final String decryptionKEY,
			final String BookID) {

		// The file fields are assigned on this new thread and read by the handler on its own
		// thread once the message arrives.
		Thread decryptionThread = new Thread() {
			public void run() {
				try {
					decryptionManager = new LaunchPadFileDecryptionManager();

					encryptedContentInput = new File(path);
					decryptedContentInput = new File(mActivity.getCacheDir(),
							AppTempDecryptedFilePath);
					decryptionManager.decrypt(encryptedContentInput,
							decryptedContentInput, decryptionKEY);
					launchDecryptedProductHandler.sendEmptyMessage(0);
				} catch (InvalidKeyException e) {
					e.printStackTrace();

					// All four catches report the same way; InvalidKeyException must come before
					// GeneralSecurityException because it is a subclass, and Java rejects a
					// subclass catch after its parent. BookID must parse as an int here too.
					launchDecryptedProductHandler.sendEmptyMessage(Integer
							.parseInt(BookID));

				} catch (GeneralSecurityException e) {
					e.printStackTrace();

					launchDecryptedProductHandler.sendEmptyMessage(Integer
							.parseInt(BookID));

				} catch (IOException e) {
					e.printStackTrace();

					launchDecryptedProductHandler.sendEmptyMessage(Integer
							.parseInt(BookID));

				} catch (Exception e) {
					e.printStackTrace();

					launchDecryptedProductHandler.sendEmptyMessage(Integer
							.parseInt(BookID));

				}
			}
		};

		decryptionThread.start();
	}

	/**
	 * Archives one book through the role fragment: types 1 and 2 call archiveSelectedBooks with
	 * false, type 3 the one-argument form. Any failure, including a missing fragment, is printed
	 * and ignored; a new set is built each call, so the shared selection is untouched.
	 */
	public void acrhiveCorruptedContent(String BookID) {

		LinkedHashSet<String> bookID = new LinkedHashSet<String>();
		byte nLoginType = LaunchPadConstants.loginnDetails.getLoginType();
		switch (nLoginType) {
		case 1:
			try {
				TeacherCenterFragment fragment = (TeacherCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.teacher_center_frag);
				bookID.add(BookID);
				fragment.archiveSelectedBooks(bookID, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				StudentCenterFragment fragment = (StudentCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.student_center_frag);
				bookID.add(BookID);
				fragment.archiveSelectedBooks(bookID, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				HomeFragmentCenterPanel fragment = (HomeFragmentCenterPanel) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.skip_center_frag);
				bookID.add(BookID);
				fragment.archiveSelectedBooks(bookID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Same as acrhiveCorruptedContent but passes true to archiveSelectedBooks for types 1 and 2;
	 * the forced-update dialogs call it.
	 */
	public void acrhiveAndDownloadContent(String BookID) {
		LinkedHashSet<String> bookIDLS = new LinkedHashSet<String>();
		byte nLoginType = LaunchPadConstants.loginnDetails.getLoginType();
		switch (nLoginType) {
		case 1:
			try {
				TeacherCenterFragment fragment = (TeacherCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.teacher_center_frag);
				bookIDLS.add(BookID);
				fragment.archiveSelectedBooks(bookIDLS, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				StudentCenterFragment fragment = (StudentCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.student_center_frag);
				bookIDLS.add(BookID);
				fragment.archiveSelectedBooks(bookIDLS, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				HomeFragmentCenterPanel fragment = (HomeFragmentCenterPanel) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.skip_center_frag);
				bookIDLS.add(BookID);
				fragment.archiveSelectedBooks(bookIDLS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Archives whatever LaunchPadConstants.selectionLinkedHashSet holds, passing true; the
	 * non-forced update dialogs fill that set with a single ID just before.
	 */
	public void getFragmentArchiveAction() {
		byte nLoginType = LaunchPadConstants.loginnDetails.getLoginType();
		switch (nLoginType) {
		case 1:
			try {
				TeacherCenterFragment fragment = (TeacherCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.teacher_center_frag);
				fragment.archiveSelectedBooks(
						LaunchPadConstants.selectionLinkedHashSet, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				StudentCenterFragment fragment = (StudentCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.student_center_frag);
				fragment.archiveSelectedBooks(
						LaunchPadConstants.selectionLinkedHashSet, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				HomeFragmentCenterPanel fragment = (HomeFragmentCenterPanel) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.skip_center_frag);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Shows the first-use mask while openProduct decrypts audio or video; hideProductLaunchingMask
	 * is called by the handler when decryption ends.
	 */
	private void showProductLaunchingMask() {
		String title = mActivity
				.getString(R.string.ID_BOOK_PREPARED_FIRST_USE_MSG);
		byte nLoginType = LaunchPadConstants.loginnDetails.getLoginType();
		switch (nLoginType) {
		case 1:
			try {
				TeacherCenterFragment fragment = (TeacherCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.teacher_center_frag);
				fragment.showMaskWithMessage(title);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				StudentCenterFragment fragment = (StudentCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.student_center_frag);
				fragment.showMaskWithMessage(title);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				HomeFragmentCenterPanel fragment = (HomeFragmentCenterPanel) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.skip_center_frag);
				fragment.showMaskWithMessage(title);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	private void hideProductLaunchingMask() {
		byte nLoginType = LaunchPadConstants.loginnDetails.getLoginType();
		switch (nLoginType) {
		case 1:
			try {
				TeacherCenterFragment fragment = (TeacherCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.teacher_center_frag);
				fragment.hideMask();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				StudentCenterFragment fragment = (StudentCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.student_center_frag);
				fragment.hideMask();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				HomeFragmentCenterPanel fragment = (HomeFragmentCenterPanel) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.skip_center_frag);
				fragment.hideMask();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Starts the activity from the role fragment with request code 101 so the result returns to
	 * that fragment; only types 1 and 2 start anything. openProduct uses it when a user name is
	 * set and loadActivity otherwise.
	 */
	private void loadActivityForResult(Intent intent) {
		byte nLoginType = LaunchPadConstants.loginnDetails.getLoginType();
		switch (nLoginType) {
		case 1:
			try {
				TeacherCenterFragment fragment = (TeacherCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.teacher_center_frag);
				fragment.startActivityForResult(intent, 101);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				StudentCenterFragment fragment = (StudentCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.student_center_frag);
				fragment.startActivityForResult(intent, 101);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Same lookup without a result, also for types 1 and 2 only.
	 */
	private void loadActivity(Intent intent) {
		byte nLoginType = LaunchPadConstants.loginnDetails.getLoginType();
		switch (nLoginType) {
		case 1:
			try {
				TeacherCenterFragment fragment = (TeacherCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.teacher_center_frag);
				fragment.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				StudentCenterFragment fragment = (StudentCenterFragment) LaunchPadUtilities
						.getFragment(((HomeActivity) mActivity),
								R.id.student_center_frag);
				fragment.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Opens an extracted product by its bookType, compared ignoring case. A stored AES key is
	 * decrypted first and a failure stops here. Audio and video with a key are decrypted to the
	 * cache before playback; games and simulations run an index page; external resources go to a
	 * browser; PDFs to a viewer app; other types run in a reader page in ProductLaunchActivity or
	 * ChildBrowser.
	 */
	public void openProduct(final BookData BD) {
		decryptionKEY = "";
		String aesKey = LaunchPadSqliteHandler.getInstance(mActivity)
				.getAESKey(BD.bookID);
		if (!aesKey.equals("")) {
			try {
				decryptionKEY = DecrData(aesKey);
			} catch (Exception e) {
				Toast.makeText(mActivity, R.string.decr_fail,
						Toast.LENGTH_LONG).show();

				return;
			}
		}
		// "'audio'".replace("'", "") is simply "audio"; the same pattern names each type below.
		if (BD.bookType.equalsIgnoreCase("'audio'".replace("'", ""))) {

			// The TinCan page is started only for a logged-in user and, when TinCan is enabled,
			// records startTime for updateTimeTakenOnProduct.
			if (LaunchPadConstants.loginnDetails.getUserName() != null) {
				initiatingTINCANForProduct(BD);
			}

			if (decryptionKEY != null && !decryptionKEY.equals("")) {
				try {

					showProductLaunchingMask();
					// Built on the calling thread, replacing any earlier handler; msg.what 0 means
					// decryption worked, anything else is the book ID, which gets archived.
					launchDecryptedProductHandler = new Handler() {
						public void handleMessage(android.os.Message msg) {
							hideProductLaunchingMask();
							if (msg.what != 0) {
								acrhiveCorruptedContent(msg.what + "");
							} else {
								// The audio player page receives the decrypted cache file and the
								// title as query values through LaunchPadConstants.launchPath.
								LaunchPadConstants.launchPath = "file:///android_asset/AudioPlayer/audio.htm?productPath="
										+ decryptedContentInput.getPath()
										+ "&productTitle=" + BD.bookName;
								System.out
										.println(LaunchPadConstants.launchPath);
								Intent intent = new Intent(mActivity,
										ProductLaunchActivity.class);
								intent.putExtra("IsLandscapeOnly", false);

								if (LaunchPadConstants.loginnDetails
										.getUserName() != null) {
									loadActivityForResult(intent);
								} else {
									loadActivity(intent);
								}

								dbHelper.updateDate(BD);
							}

						};
					};

					// eBookPath is the product folder with a trailing "/": "/p/123/" gives
					// "/p/123/123.mp3". The decrypted copy goes to
					// "/Android/.tempFilesMusic/123.mp3" under the app's cache directory.
					decryptContent(BD.eBookPath + BD.bookID + ".mp3",
							"/Android/.tempFilesMusic/" + BD.bookID + ".mp3",
							decryptionKEY, BD.bookID);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// Without a key the player reads the mp3 in place at eBookPath + ID + ".mp3".
				LaunchPadConstants.launchPath = "file:///android_asset/AudioPlayer/audio.htm?productPath="
						+ BD.eBookPath
						+ BD.bookID
						+ ".mp3&productTitle="
						+ BD.bookName;
				System.out.println(LaunchPadConstants.launchPath);
				Intent intent = new Intent(mActivity,
						ProductLaunchActivity.class);
				intent.putExtra("IsLandscapeOnly", false);

				if (LaunchPadConstants.loginnDetails.getUserName() != null) {
					loadActivityForResult(intent);
				} else {
					loadActivity(intent);
				}

				dbHelper.updateDate(BD);
			}

		} else if (BD.bookType.equalsIgnoreCase("'video'".replace("'", ""))) {

			if (LaunchPadConstants.loginnDetails.getUserName() != null) {
				initiatingTINCANForProduct(BD);
			}

			if (decryptionKEY != null && !decryptionKEY.equals("")) {
				try {

					showProductLaunchingMask();
					launchDecryptedProductHandler = new Handler() {
						public void handleMessage(android.os.Message msg) {
							hideProductLaunchingMask();
							if (msg.what != 0) {
								acrhiveCorruptedContent(msg.what + "");
							} else {
								// ProductVideoActivity gets the absolute path of the decrypted
								// copy, which sits in the same cache subfolder as audio.
								Intent intent = new Intent(mActivity,
										ProductVideoActivity.class);
								intent.putExtra("video_path",
										decryptedContentInput
												.getAbsolutePath());

								if (LaunchPadConstants.loginnDetails
										.getUserName() != null) {
									loadActivityForResult(intent);
								} else {
									loadActivity(intent);
								}

								dbHelper.updateDate(BD);
							}

						};
					};

					decryptContent(BD.eBookPath + BD.bookID + ".mp4",
							"/Android/.tempFilesMusic/" + BD.bookID + ".mp4",
							decryptionKEY, BD.bookID);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Intent intent = new Intent(mActivity,
						ProductVideoActivity.class);
				// Without a key the mp4 plays from the product folder.
				intent.putExtra("video_path", BD.eBookPath + BD.bookID + ".mp4");
				if (LaunchPadConstants.loginnDetails.getUserName() != null) {
					loadActivityForResult(intent);
				} else {
					loadActivity(intent);
				}

				dbHelper.updateDate(BD);
			}

		} else if (BD.bookType.equalsIgnoreCase("'game'".replace("'", ""))) {

			if (LaunchPadConstants.loginnDetails.getUserName() != null) {
				initiatingTINCANForProduct(BD);
			}

			// Looks for an index page in eBookPath, then in eBookPath + ID + "/", with index.htm
			// winning when both exist. With "/p/123/" that is "/p/123/index.htm", then
			// "/p/123/123/index.htm"; no page at either level archives the book and stops.
			File launch_html = new File(BD.eBookPath + "index.html");
			File launch_htm = new File(BD.eBookPath + "index.htm");
			String launchPath;
			if (launch_html.exists() || launch_htm.exists()) {
				if (launch_htm.exists()) {
					launchPath = "file:///" + BD.eBookPath + "index.htm";
				} else {
					launchPath = "file:///" + BD.eBookPath + "index.html";
				}
			} else {
				launch_html = new File(BD.eBookPath + BD.bookID
						+ "/index.html");
				launch_htm = new File(BD.eBookPath + BD.bookID
						+ "/index.htm");
				if (launch_html.exists() || launch_htm.exists()) {
					if (launch_htm.exists()) {
						launchPath = "file:///" + BD.eBookPath + BD.bookID
								+ "/index.htm";
					} else {
						launchPath = "file:///" + BD.eBookPath + BD.bookID
								+ "/index.html";
					}
				} else {
					acrhiveCorruptedContent(BD.bookID);
					return;
				}
			}
			LaunchPadConstants.launchPath = launchPath;

			Intent intent = new Intent(mActivity, ProductLaunchActivity.class);
			// Games open locked to landscape and flagged with IsGame.
			intent.putExtra("IsLandscapeOnly", true);
			intent.putExtra("IsGame", true);

			if (LaunchPadConstants.loginnDetails.getUserName() != null) {
				loadActivityForResult(intent);
			} else {
				loadActivity(intent);
			}

			dbHelper.updateDate(BD);
		} else if (BD.bookType.equalsIgnoreCase("'simulation'".replace("'", ""))) {

			if (LaunchPadConstants.loginnDetails.getUserName() != null) {
				initiatingTINCANForProduct(BD);
			}
			File launch_html = new File(BD.eBookPath + "index.html");
			File launch_htm = new File(BD.eBookPath + "index.htm");
			String launchPath;

			if (launch_html.exists() || launch_htm.exists()) {
				if (launch_htm.exists()) {
					launchPath = "file:///" + BD.eBookPath + "index.htm";
				} else {
					launchPath = "file:///" + BD.eBookPath + "index.html";
				}
			} else {

				// Unlike games, the nested folder falls back to index.html without checking that
				// it exists, and nothing is archived.
				if (new File(BD.eBookPath + BD.bookID + "/index.htm").exists()) {
					launchPath = "file:///" + BD.eBookPath + BD.bookID
							+ "/index.htm";
				} else {
					launchPath = "file:///" + BD.eBookPath + BD.bookID
							+ "/index.html";
				}
			}
			LaunchPadConstants.launchPath = launchPath;

			Intent intent = new Intent(mActivity, ProductLaunchActivity.class);
			// Simulations are landscape-only but not flagged as games.
			intent.putExtra("IsLandscapeOnly", true);

			if (LaunchPadConstants.loginnDetails.getUserName() != null) {
				loadActivityForResult(intent);
			} else {
				loadActivity(intent);
			}

			dbHelper.updateDate(BD);

		} else if ("'EXT_RESOURCE'".contains(BD.bookType)) {

			// Needs a connection; the resource URL with the login token and product ID opens
			// through a browser chooser, and the access date is not updated.
			if (LaunchPadUtilities.isInternetAvailable() == false) {
				LaunchPadUtilities.showMessageAlert(
						DialogInterface.BUTTON_POSITIVE,
						mActivity.getString(R.string.APP_NAME),
						mActivity
								.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG),
						mActivity);
				return;
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse(LaunchPadConstants.EXT_RESOURCE_LAUNCH_PATH
								+ "?token="
								+ LaunchPadConstants.loginnDetails.getToken()
								+ "&productid=" + BD.bookID));
				Intent browserInt = Intent.createChooser(intent,
						mActivity.getString(R.string.SELECT_BROWSER));
				mActivity.startActivity(browserInt);
			}

		} else if (BD.bookType.equalsIgnoreCase("'epub'".replace("'", ""))) {

			dbHelper.updateDate(BD);

		} else if (BD.bookType.equalsIgnoreCase("'pdf'".replace("'", ""))) {

			// PDFs are refused with a toast when isChromebookEnvironment() is true; otherwise
			// eBookPath + ID + ".pdf" is offered to apps that view application/pdf.
			if (LaunchPadUtilities.isChromebookEnvironment()) {
				Toast.makeText(mActivity, R.string.no_pdf_support,
						Toast.LENGTH_LONG).show();
			} else {

				if (LaunchPadConstants.loginnDetails.getUserName() != null) {
					initiatingTINCANForProduct(BD);
				}

				File file = new File(BD.eBookPath + BD.bookID + ".pdf");

				try {

					Intent intent = new Intent(Intent.ACTION_VIEW);

					intent.setDataAndType(Uri.fromFile(file), "application/pdf");

					if (LaunchPadConstants.loginnDetails.getUserName() != null) {
						loadActivityForResult(intent);
					} else {
						loadActivity(intent);
					}

				} catch (ActivityNotFoundException e) {
					launchpadUtils.askToDownloadApp(mActivity, true);
				} catch (Exception e) {
					e.printStackTrace();
				}

				dbHelper.updateDate(BD);
			}
		} else {
			String launchPath = null, path = "";
			// Classic reader path: the launch URL goes to LaunchPadConstants.url and the folder to
			// launchPath and BOOK_LAUNCH_PATH for ChildBrowser; without a user name the query keys
			// are sent with no values.
			if (BD.metaData.startsWith("readerseparated")) {

				if (LaunchPadConstants.loginnDetails.getUserName() != null) {
					try {
						launchPath = "file:///"
								+ LaunchPadConstants.BOOK_SHELF_DATA_PATH
								+ "classicreader/index.html?userName="
								+ LaunchPadConstants.loginnDetails
										.getUserName()
								+ "&url="
								+ LaunchPadConstants.ActivateProduct
								+ "&productType="
								+ "eBook"
								+ "&tenant="
								+ LaunchPadConstants.TENANT_MAGIC
								+ "&productID="
								+ BD.bookID
								+ "&productTitle="
								+ BD.bookName
								+ "&isNative=true"
								+ "&deviceName="
								+ LaunchPadConstants.DEVICE_NAME
								+ "&OsVersion="
								+ LaunchPadConstants.OS_VERSION
								+ "&appVersion="
								+ mActivity.getPackageManager()
										.getPackageInfo(
												mActivity.getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}

				} else {
					launchPath = "file:///"
							+ LaunchPadConstants.BOOK_SHELF_DATA_PATH
							+ "classicreader/index.html?userName="
							+ "&tenant=" + "&url=" + "&productType="
							+ "&productID=" + "&productTitle=";
				}

				path = BD.eBookPath;

				LaunchPadConstants.launchPath = path;
				LaunchPadConstants.BOOK_LAUNCH_PATH = path;
				// ContentId is the ID as an int, so the ID must be numeric.
				LaunchPadConstants.ContentId = Integer.parseInt(BD.bookID);
				// contentPath drops "/ID/" from the folder: "/p/123/" becomes "/p".
				LaunchPadConstants.contentPath = path.replaceAll("/"
						+ BD.bookID + "/", "");
				LaunchPadConstants.url = launchPath;

				Intent intent = new Intent(mActivity, ChildBrowser.class);
				mActivity.startActivity(intent);

				dbHelper.updateDate(BD);
			}

			else {

				if (LaunchPadConstants.loginnDetails.getUserName() != null) {

					MultiTenancyManager multiTenancymg = MultiTenancyManager
							.getInstance();
					try {
						// Reader page URL carries user, product, tenant, server, the TinCan and
						// offline flags, the decrypted key in "key", and device and app versions.
						LaunchPadConstants.launchPath = "file:///"
								+ LaunchPadConstants.BOOK_SHELF_DATA_PATH
								+ "reader/index.html?isNative="
								+ "true"
								+ "&userName="
								+ LaunchPadConstants.loginnDetails
										.getUserName()
								+ "&url="
								+ LaunchPadConstants.ActivateProduct
								+ "&productID="
								+ BD.bookID
								+ "&productType="
								+ BD.bookType
								+ "&productTitle="
								+ BD.bookName
								+ "&tenant="
								+ LaunchPadConstants.TENANT_MAGIC
								+ "&id="
								+ BD.bookID
								+ "&domain="
								+ LaunchPadConstants.SERVER_BASE_URL
								+ "&protocol=normal"
								+ "&isTinCanEnable="
								+ multiTenancymg.isTinCanEnable()
								+ "&isMReadOfflineEnable="
								+ multiTenancymg.isMReadOfflineEnable()
								+ "&key="
								+ decryptionKEY
								+ "&deviceName="
								+ LaunchPadConstants.DEVICE_NAME
								+ "&OsVersion="
								+ LaunchPadConstants.OS_VERSION
								+ "&appVersion="
								+ mActivity.getPackageManager()
										.getPackageInfo(
												mActivity.getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}

				} else {
					// Without a user name only id, isNative, protocol and key have values; the
					// other keys are sent empty.
					LaunchPadConstants.launchPath = "file:///"
							+ LaunchPadConstants.BOOK_SHELF_DATA_PATH
							+ "reader/index.html?id="
							+ BD.bookID
							+ "&isNative="
							+ "true"
							+ "&userName="
							+ "&url="
							+ "&productID="
							+ "&productType="
							+ "&productTitle=" + "&tenant=" + "&domain="
							+ "&protocol=normal"
							+ "&key=" + decryptionKEY;
				}

				Intent intent = new Intent(mActivity,
						ProductLaunchActivity.class);
				intent.putExtra("IsLandscapeOnly", false);
				intent.putExtra(IS_BOOK, true);
				intent.putExtra(BOOK_ID, BD.bookID);
				// The request code is the book ID as an int, e.g. "123" gives 123, so the result
				// reaching the fragment carries the book ID.
				fragment.startActivityForResult(intent,
						Integer.parseInt(BD.bookID));
				dbHelper.updateDate(BD);
			}
		}
	}

	/**
	 * Only when the tenant enables TinCan: builds a MagicBoxWebView not attached to any layout
	 * here, tags it with the product type, exposes JavaScriptInterface1 as JS_INTERFACE, records
	 * startTime and loads the page from getTinCanHTMLURL. The view stays in webview for
	 * updateTimeTakenOnProduct.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initiatingTINCANForProduct(BookData valueBD) {
		if (MultiTenancyManager.getInstance().isTinCanEnable()) {
			webview = new MagicBoxWebView(mActivity, null);
			webview.setTag(valueBD.bookType);
			JavaScriptInterface1 jsInterface = new JavaScriptInterface1();
			webview.addJavascriptInterface(jsInterface, "JS_INTERFACE");
			startTime = System.currentTimeMillis();
			String type = (String) webview.getTag();
			System.out.println("-----TINCAN statement--------" + " type: "
					+ type);
			String imagePathOnSDCARD = null;
			try {
				imagePathOnSDCARD = LaunchPadUtilities
						.getTinCanHTMLURL(
								type,
								valueBD.bookID,
								valueBD.bookName,
								LaunchPadUtilities.wifiIpAddress(this.mActivity),
								this.mActivity);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			webview.loadUrl(imagePathOnSDCARD);
		}
	}

	public class JavaScriptInterface1 {
		@JavascriptInterface
		public void insertTinCanStatement(String tinCanStmt) {
			// The statement arrives URL-encoded and must be JSON after UTF-8 decoding. Its id is
			// quoted by doubling single quotes, so a'b becomes a''b, the full text goes through
			// getDBOptimizedString, and TinCanType is left empty.
			try {
				String decodedTinCanStatement = URLDecoder.decode(tinCanStmt,
						"UTF-8");
				System.out.println("-----TINCAN statement--------"
						+ decodedTinCanStatement);
				JSONObject jsonObj = new JSONObject(decodedTinCanStatement);
				MreadOfflineDatabaseHandler
						.getInstance(mActivity)
						.insertInTincan(
								"insert into ProductTincanInformation ('TinCanType','Transaction_ID','TinCanObject') values ('','"
										+ jsonObj.optString("id").replace("'", "''")
										+ "','"
										+ LaunchPadUtilities
												.getDBOptimizedString(decodedTinCanStatement)
										+ "')");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when no fragment with that ID is attached to the activity.
	 */
	private TeacherCenterFragment getTeacherFragmentCenterPanelInstance() {
		FragmentManager fragmentManager = mActivity.getFragmentManager();
		TeacherCenterFragment fragmentCenterPanel = (TeacherCenterFragment) fragmentManager
				.findFragmentById(R.id.teacher_center_frag);
		return fragmentCenterPanel;
	}

	private StudentCenterFragment getStudentFragmentCenterPanelInstance() {
		FragmentManager fragmentManager = mActivity.getFragmentManager();
		StudentCenterFragment fragmentCenterPanel = (StudentCenterFragment) fragmentManager
				.findFragmentById(R.id.student_center_frag);
		return fragmentCenterPanel;
	}

	/**
	 * Seconds since startTime, truncated: 9,500 ms gives 9, which is sent to the page's
	 * AnalyticsManager with the type tag; 4,999 ms gives 4 and nothing is sent.
	 * initiatingTINCANForProduct must have set webview first; webview is released afterwards in
	 * either case.
	 */
	public void updateTimeTakenOnProduct() {
		if (MultiTenancyManager.getInstance().isTinCanEnable()) {
			long endtime = System.currentTimeMillis();
			int timeTaken = (int) ((endtime - startTime) / 1000L);
			if (timeTaken > 4) {
				String script = "javascript:AnalyticsManager.setProductTimeSpentData('"
						+ timeTaken + "', '" + webview.getTag() + "')";
				webview.loadUrl(script);
			}
			webview = null;
		}
	}

}
