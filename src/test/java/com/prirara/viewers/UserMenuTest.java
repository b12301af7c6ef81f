/*
 * Tests the action bar's user menu on a large landscape screen by signing in through the
 * AppSession rule and driving the screens the way a user would. Each test opens the shelf, waits
 * on Shelf.ready until product 1001 can be tapped and the app is idle, then opens the menu by
 * clicking the user arrow. It chooses rows by their label and checks the fragment, started Intent
 * or stored credentials that result. Every ActivityController the tests build goes into opened, so
 * pauseScreens can pause it afterwards.
 */
package com.prirara.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.AboutMagicBoxDialogFragment;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.LoginActivity;
import com.prirara.launchpad.ProductLaunchActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;
import com.prirara.testing.PostRecordingWebView;

/**
 * The user menu of the action bar and logging out from it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class UserMenuTest {

	@Rule
	public AppSession session = new AppSession();

	/** Screens opened by a test; paused after it, as leaving them would, so the menu closes. */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/**
	 * JUnit runs this after every test, a failed one included, so a menu left open by one test
	 * does not reach the next.
	 */
	@After
	public void pauseScreens() {
		for (ActivityController<?> screen : opened) {
			screen.pause();
		}
	}

	private HomeActivity openHome(String user, String password) throws Exception {
		ActivityController<HomeActivity> home = session.openHome(user, password, "1001");
		opened.add(home);
		// On the first call for this HomeActivity, Shelf.ready waits for every shelf thumbnail and
		// then 5.5 s of real time. It then waits until 1001 is shown, no mask or sign-in work is
		// active and the app is idle, so the menu is used on a settled shelf.
		Shelf.ready(home.get(), "1001");
		return home.get();
	}

	/**
	 * A school learner's menu offers about, privacy policy and logout (one language: no
	 * language choice); about shows the version and links to the about page, privacy shows the
	 * bundled policy.
	 */
	@Test
	public void menuShowsAboutAndPrivacyPolicy() throws Exception {
		HomeActivity home = openHome("student1", "student123");
		// The comparison is by exact order and count, so an extra row such as Account or a
		// language choice would fail it.
		assertEquals(Arrays.asList(home.getString(R.string.about), home.getString(R.string.privacy_policy),
				home.getString(R.string.LOGOUT)), items(openMenu(home, home.studentDownArrow)));

		choose(home, R.string.about);
		AboutMagicBoxDialogFragment about = (AboutMagicBoxDialogFragment) home.getFragmentManager()
				.findFragmentByTag("aboutMagicBoxFragment");
		assertEquals(home.getString(R.string.version) + " 1.0", about.versionTextView.getText().toString());
		about.poweredTextView.performClick();
		// getNextStartedActivity also removes the Intent from the shadow's queue, so later checks
		// see only Intents started after this one.
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(LaunchPadConstants.GET_MAGICBOX_URL, browser.getDataString());
		// This fetches the linked page itself and checks its title, so a wrong URL fails here and
		// not only on the constant.
		assertTrue(AppSession.get(browser.getDataString()).contains("About this learning platform"));
		about.closeButton.performClick();
		// Lets the close run on the main looper before the menu is opened again.
		ShadowLooper.idleMainLooper();

		openMenu(home, home.studentDownArrow);
		choose(home, R.string.privacy_policy);
		DialogFragment policy = (DialogFragment) home.getFragmentManager().findFragmentByTag("privacypolicyfragment");
		WebView page = (WebView) policy.getView().findViewById(R.id.privacyPolicyWebView);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals("file:///android_asset/PrivacyHtml/html/privacy-policy.html", url);
		// AssetManager.open throws when the asset is absent, so this line proves the policy page
		// is bundled with the app.
		home.getAssets().open(url.substring("file:///android_asset/".length())).close();

		// turned, the screen is made again with the policy still showing
		home = (HomeActivity) opened.get(0).recreate().get();
		policy = (DialogFragment) home.getFragmentManager().findFragmentByTag("privacypolicyfragment");
		page = (WebView) policy.getView().findViewById(R.id.privacyPolicyWebView);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
	}

	/** An individual user's menu starts with Account, the portal's account page, signed in. */
	@Test
	@Config(shadows = PostRecordingWebView.class)
	public void individualUserOpensAccountPage() throws Exception {
		HomeActivity home = openHome("reader1", "reader123");
		assertEquals(home.getString(R.string.Account), items(openMenu(home, home.studentDownArrow)).get(0));
		choose(home, R.string.Account);

		// The Account row starts ProductLaunchActivity, and setup runs its create, start and
		// resume so the WebView has posted before it is inspected.
		Intent intent = shadowOf(home).getNextStartedActivity();
		ProductLaunchActivity account = Robolectric.buildActivity(ProductLaunchActivity.class, intent).setup().get();
		// PostRecordingWebView is registered by this test's @Config, which makes Shadow.extract
		// return that shadow; it keeps the URL and body of the last POST.
		PostRecordingWebView page = Shadow.extract(account.findViewById(R.id.blogview));
		assertEquals(LaunchPadConstants.URL_ADMIN, page.postedUrl);
		String form = new String(page.postedData, StandardCharsets.UTF_8);
		assertTrue(form, form.endsWith("&landingPage=accountdetail.htm"));
		// Posting the same form again checks that it carries the user's valid credentials, because
		// only a successful portal sign-in page names the user.
		assertTrue(AppSession.post(page.postedUrl, "application/x-www-form-urlencoded", form)
				.contains("Signed in to the portal as Lena Brooks"));
	}

	/** Logout on the shelf forgets the session and its cached filters and returns to sign-in. */
	@Test
	public void logoutFromShelfReturnsToSignIn() throws Exception {
		HomeActivity home = openHome("student1", "student123");
		File filters = new File(LaunchPadConstants.BOOK_SHELF_DATA_PATH + "fliters.json");
		// Waits until the app has written the filters cache, so the later check that it is gone
		// shows that logout removed it.
		Shelf.waitFor(filters::isFile);

		openMenu(home, home.studentDownArrow);
		choose(home, R.string.LOGOUT);
		assertSignedOut(home);
		assertFalse(filters.exists());
		assertTrue(home.isFinishing());
	}

	/** Logout from the menu of a product page does the same from there. */
	@Test
	public void logoutFromProductPageReturnsToSignIn() throws Exception {
		HomeActivity home = openHome("student1", "student123");
		// The product page is opened straight from an Intent built here, not by tapping the shelf,
		// so no download is involved.
		Intent intent = new Intent(home, ProductLaunchActivity.class).putExtra("IsLandscapeOnly", false)
				.putExtra("ProductID", "1001").putExtra("isInkpad", true);
		ActivityController<ProductLaunchActivity> screen = Robolectric.buildActivity(ProductLaunchActivity.class, intent).setup();
		// Stored so that pauseScreens also pauses the product page.
		opened.add(screen);
		ProductLaunchActivity productPage = screen.get();

		openMenu(productPage, productPage.findViewById(R.id.studentDownArrow));
		choose(productPage, R.string.LOGOUT);
		assertSignedOut(productPage);
		// Logout also clears the stored Clever key, which reads back as the empty string.
		assertEquals("", SharedPreferenceAutoLoginUtils.getCleverKey(productPage));
	}

	private static void assertSignedOut(Activity activity) {
		// Each caller starts from a fresh Intent queue, so the next started activity is the one
		// the logout launched.
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("FROM_LOGOUT", false));
		// FLAG_ACTIVITY_CLEAR_TASK makes Android clear the task before sign-in starts, so Back
		// cannot return to the signed-out screens.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals(null, SharedPreferenceAutoLoginUtils.getLoginDdetils(activity).get("token"));
		assertEquals("", SharedPreferenceAutoLoginUtils.getUserLoginDetails(activity, "passWord"));
		assertEquals("", SharedPreferenceAutoLoginUtils.getAESEncryptionKey(activity));
	}

	/** Taps the user arrow of the action bar and returns the menu's list. */
	private static ListView openMenu(Activity activity, View arrow) {
		arrow.performClick();
		// Idling lets the dialog fragment commit; before that, findFragmentByTag would not find
		// "logoutDialog".
		ShadowLooper.idleMainLooper();
		DialogFragment menu = (DialogFragment) activity.getFragmentManager().findFragmentByTag("logoutDialog");
		return (ListView) menu.getView().findViewById(R.id.settingListView);
	}

	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built afresh by the adapter with no convertView, so labels are read even
			// for rows not laid out on screen.
			items.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.logoutView1)).getText().toString());
		}
		return items;
	}

	/** Taps the row of the open menu that shows the given text. */
	private static void choose(Activity activity, int text) {
		ListView list = (ListView) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("logoutDialog"))
				.getView().findViewById(R.id.settingListView);
		// Rows are found by label, so the test keeps working if the menu's order changes; a label
		// the menu lacks gives position -1.
		int position = items(list).indexOf(activity.getString(text));
		// The row position is passed as the item id as well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Lets the chosen action run, including any dialog or activity it starts, before the
		// caller checks the result.
		ShadowLooper.idleMainLooper();
	}
}
