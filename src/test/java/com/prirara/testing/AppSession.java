package com.prirara.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xml.sax.Attributes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.LoginActivity;
import com.prirara.launchpad.PathConfigXMLParser;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;
import com.prirara.reader.NativeReaderDatabaseHandler;
import com.prirara.student.StudentCenterFragment;
import com.prirara.stubserver.StubServer;

/**
 * Runs the stand-in server around a test and drives the app as a user would: the sign-in goes
 * through LoginActivity against the server, which refuses the licence; tests of the jobs behind
 * that check then set the assigned product ids themselves and open HomeActivity as LoginActivity
 * does after a licensed sign-in.
 */
public class AppSession extends ExternalResource {

	public final StubServer server = new StubServer();

	/**
	 * Starts the server and puts external storage under "target/devices/<letters>/storage/emulated/0",
	 * as on a device: the reader cuts page paths at the storage root, and the shelf removes every
	 * occurrence of a product id from a book's path when it extracts it, so the folder has no digits.
	 */
	@Override
	protected void before() throws Throwable {
		StringBuilder letters = new StringBuilder();
		for (char digit : Long.toString(System.nanoTime()).toCharArray()) {
			letters.append((char) ('a' + digit - '0'));
		}
		ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(
				Paths.get("target", "devices", letters.toString(), "storage", "emulated", "0").toAbsolutePath()));
		server.start();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 90000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * As waitFor, the main looper's clock moving on 100 ms each round too, for the app's delayed
	 * handlers (the reader's recording sync waits two seconds, the shelf's mask comes off 5 s
	 * after its build).
	 */
	public static void waitWithClock(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return condition.call();
		});
	}

	/** True when no thread but the test's own runs the app's code (idle pools and timers do not). */
	public static boolean isAppIdle() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.prirara.") && !frame.getClassName().startsWith("com.prirara.stubserver.")) {
					return false;
				}
			}
		}
		return true;
	}

	/** Waits for an alert other than the given one (a progress dialog is no alert) and returns its message. */
	public static String waitForAlert(AlertDialog previous) throws Exception {
		waitFor(() -> {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			return alert != null && alert != previous && !(alert instanceof ProgressDialog) && alert.isShowing();
		});
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(((TextView) alert.findViewById(android.R.id.message)).getText());
	}

	/** GETs the URL and returns the body; fails on any status but 200. */
	public static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** POSTs the body and returns the answer; fails on any status but 200. */
	public static String post(String url, String contentType, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", contentType);
		connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		assertEquals(url, 200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Reads the tenant settings of PathConfig.xml again, the settings named "name=value" set as given. */
	public static void setTenantSettings(Context context, String... settings) {
		Map<String, String> given = new HashMap<String, String>();
		for (String setting : settings) {
			given.put(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
		}
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(context.getAssets().open("PathConfig.xml"),
					new PathConfigXMLParser() {
						private String element;

						@Override
						public void startElement(String uri, String localName, String qName, Attributes attributes) {
							element = qName;
							super.startElement(uri, localName, qName, attributes);
						}

						@Override
						public void characters(char[] ch, int start, int length) {
							if (given.containsKey(element)) {
								char[] value = given.get(element).toCharArray();
								super.characters(value, 0, value.length);
								element = null;
							} else {
								super.characters(ch, start, length);
							}
						}
					});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Signs in on the login screen and waits for the licensing service's answer (an alert). */
	public LoginActivity signIn(String userName, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edituserName)).setText(userName);
		((EditText) login.findViewById(R.id.editpassword)).setText(password);
		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		login.findViewById(R.id.btnsignin).performClick();
		waitForAlert(previous);
		return login;
	}

	/**
	 * Signs in, then opens the bookshelf with the given assigned products, as LoginActivity does
	 * once the licence is granted.
	 */
	public ActivityController<HomeActivity> openHome(String userName, String password, String... assignedIds)
			throws Exception {
		return openHome(userName, password, () -> {
		}, assignedIds);
	}

	/** As openHome, with beforeHome run after the sign-in, just before HomeActivity is built. */
	public ActivityController<HomeActivity> openHome(String userName, String password, Runnable beforeHome,
			String... assignedIds) throws Exception {
		LoginActivity login = signIn(userName, password);
		LaunchPadConstants.loginnDetails.setAssignedBookIds(new java.util.ArrayList<String>(Arrays.asList(assignedIds)));
		SharedPreferenceAutoLoginUtils.setAssignedBookIds(new java.util.ArrayList<String>(Arrays.asList(assignedIds)), login);
		beforeHome.run();
		Intent intent = new Intent(login, HomeActivity.class);
		intent.putExtra("keyCode", 200);
		intent.putExtra("isLoginDetailsPresent", false);
		return Robolectric.buildActivity(HomeActivity.class, intent).setup();
	}

	/**
	 * On the bookshelf (after openHome): taps the product to download it, waits until it is
	 * extracted and its reader theme installed, taps it again and returns the Intent of the screen
	 * the app starts to show it. The shelf entry is looked up afresh while waiting: the download
	 * replaces it with one built from the catalog, and when that copy is stored after the extraction
	 * (ProductAccess.getProductUpdatedInfo answers asynchronously) the shelf shows the book as not
	 * downloaded again; it is then tapped again, as a user would, once the first download has ended.
	 */
	public static Intent downloadAndOpen(HomeActivity home, String id) throws Exception {
		waitFor(() -> LaunchPadConstants.dataDict != null && LaunchPadConstants.dataDict.get(id) != null);
		Runnable tap = tapOnShelf(home, id);
		BookData[] tapped = { LaunchPadConstants.dataDict.get(id) };
		tap.run();
		File zip = new File(LaunchPadConstants.ProductLocation + id + ".zip");
		waitFor(() -> {
			BookData book = LaunchPadConstants.dataDict.get(id);
			boolean themeReady = book.readerThemeId == 0
					|| NativeReaderDatabaseHandler.getInstance(home).checkForThemeExists(book.readerThemeId);
			// only a state that stays once the app's threads have ended and the main looper has
			// run what they posted counts: a tap on a book while it is still being stored unpacks it twice
			if (book.eBookPath == null && book != tapped[0] && themeReady && !zip.exists()
					&& !LaunchPadConstants.productDownloads.contains(id) && isAppIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				if (LaunchPadConstants.dataDict.get(id) == book && book.eBookPath == null) {
					tapped[0] = book;
					tap.run();
				}
			}
			// the teacher's grid ignores taps on an item until its extraction and theme are done
			return book.isProductExtracted() && book.eBookPath != null && themeReady
					&& !home.bookIDGriditemDisable.contains(id);
		});
		tap.run();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity();
	}

	/** A tap on the product on the student shelf, or on the teacher's book grid. */
	private static Runnable tapOnShelf(HomeActivity home, String id) {
		if (LaunchPadConstants.loginnDetails.getLoginType() == 1) {
			GridView grid = (GridView) home.getFragmentManager().findFragmentById(R.id.teacher_center_frag).getView()
					.findViewById(R.id.gridView);
			return () -> {
				int position = LaunchPadConstants.viewIds.indexOf(id);
				grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
			};
		}
		StudentCenterFragment shelf = (StudentCenterFragment) home.getFragmentManager()
				.findFragmentById(R.id.student_center_frag);
		return () -> shelf.launchBook(id);
	}
}
