package com.prirara.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.LoginActivity;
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

	@Override
	protected void before() throws Throwable {
		server.start();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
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
		LoginActivity login = signIn(userName, password);
		LaunchPadConstants.loginnDetails.setAssignedBookIds(new java.util.ArrayList<String>(Arrays.asList(assignedIds)));
		SharedPreferenceAutoLoginUtils.setAssignedBookIds(new java.util.ArrayList<String>(Arrays.asList(assignedIds)), login);
		Intent intent = new Intent(login, HomeActivity.class);
		intent.putExtra("keyCode", 200);
		intent.putExtra("isLoginDetailsPresent", false);
		return Robolectric.buildActivity(HomeActivity.class, intent).setup();
	}

	/**
	 * On a student's bookshelf (after openHome): taps the product once to download it, waits until
	 * it is extracted and its reader theme installed, taps it again and returns the Intent of the
	 * screen the app starts to show it.
	 */
	public static Intent downloadAndOpen(HomeActivity home, String productId) throws Exception {
		waitFor(() -> LaunchPadConstants.dataDict != null && LaunchPadConstants.dataDict.get(productId) != null);
		StudentCenterFragment shelf = (StudentCenterFragment) home.getFragmentManager()
				.findFragmentById(R.id.student_center_frag);
		shelf.launchBook(productId);
		BookData book = LaunchPadConstants.dataDict.get(productId);
		waitFor(() -> book.isProductExtracted() && (book.readerThemeId == 0
				|| NativeReaderDatabaseHandler.getInstance(home).checkForThemeExists(book.readerThemeId)));
		shelf.launchBook(productId);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity();
	}
}
