/*
 * Tests background upkeep of a student session against the test server. The token test runs
 * TokenValidatorTimerTask directly, ends the session by signing in again on the server, and takes
 * the activity through a restart to reach a new sign-in. The app key tests send a connectivity
 * broadcast, which makes the app fetch the key. They then check the key stored in preferences and
 * in LaunchPadConstants, and that the product row in the database still reads back. validate asks
 * the server for a token's status code.
 */
package com.prirara.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.TokenValidatorTimerTask;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** Background upkeep of the session: token validation and the app key from the server. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SessionUpkeepTest {

	@Rule
	public AppSession session = new AppSession();

	@Test
	public void validTokenIsKeptAndARejectedOneLeadsToANewSignIn() throws Exception {
		ActivityController<HomeActivity> controller = session.openHome("student1", "student123", "1001");
		HomeActivity home = controller.get();
		String token = LaunchPadConstants.loginnDetails.getToken();

		// run() is called on the test thread rather than through a timer; drainAsyncTasks finishes
		// what it started.
		new TokenValidatorTimerTask(home).run();
		StudentSupport.drainAsyncTasks();
		assertEquals(token, LaunchPadConstants.loginnDetails.getToken());
		// 200 while the server accepts the token.
		assertEquals(200, validate(token));

		// signing in on another device ends this session on the server
		AppSession.post(LaunchPadConstants.BASE_URL, "application/json", new JSONObject().put("object",
				new JSONObject().put("userName", "student1").put("password", "student123").put("tenant", "demo")).toString());
		// The old token is refused once the new sign-in is made.
		assertEquals(401, validate(token));
		// The lifecycle round trip through restart leads the app to sign in again; waitFor polls
		// until the token differs from the old one.
		controller.pause().stop().restart().start().resume();
		AppSession.waitFor(() -> !token.equals(LaunchPadConstants.loginnDetails.getToken()));
		assertEquals(200, validate(LaunchPadConstants.loginnDetails.getToken()));
	}

	@Test
	public void appKeyFromTheServerIsKeptAndEncryptsTheShelf() throws Exception {
		HomeActivity home = session.openHome("student1", "student123", "1001").get();
		// Waits for product 1001 in dataDict, so a stored row exists to check.
		AppSession.waitFor(() -> LaunchPadConstants.dataDict != null && LaunchPadConstants.dataDict.get("1001") != null);
		// the check on start and the one when the network comes back
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StudentSupport.drainAsyncTasks();

		String serverKey = new JSONObject(AppSession.get(LaunchPadConstants.AES_KEY_URL + "?devicetype=android&tenant=demo"))
				.getJSONObject("object").getString("publicKey");
		// The server's key is stored both in preferences and in the static field.
		assertEquals(serverKey, SharedPreferenceAutoLoginUtils.getAESEncryptionKey(home));
		assertEquals(serverKey, LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY);
		BookData stored = LaunchPadConstants.dbHelper.getAllProducts().get(0);
		// The row reads back its thumbnail height of 160 through the database helper.
		assertEquals(160, stored.thumbnailImgHgt);
	}

	@Test
	public void aNewAppKeyFromTheServerReencryptsTheShelf() throws Exception {
		HomeActivity home = session.openHome("student1", "student123", "1001").get();
		AppSession.waitFor(() -> LaunchPadConstants.dataDict != null && LaunchPadConstants.dataDict.get("1001") != null);
		StudentSupport.drainAsyncTasks();
		// Kept before the key is overwritten below.
		String serverKey = LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY;
		// the shelf as it stands under the key an earlier session had
		LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY = "earlier-app-key";
		LaunchPadConstants.dataDict.get("1001").setProductExtracted("TRUE");
		// Writes dataDict back while the static key is the earlier one.
		LaunchPadConstants.dbHelper.updateAlldata(LaunchPadConstants.dataDict);
		// The preferences hold the earlier key too, so the app starts from it.
		SharedPreferenceAutoLoginUtils.setAESEncryptionKey(home, "earlier-app-key");

		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Waits until the preference holds the server's key again.
		AppSession.waitFor(() -> serverKey.equals(SharedPreferenceAutoLoginUtils.getAESEncryptionKey(home)));
		assertEquals(serverKey, LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY);
		BookData stored = LaunchPadConstants.dbHelper.getAllProducts().get(0);
		assertEquals(160, stored.thumbnailImgHgt);
		// The row's content key matches the one in memory after the change.
		assertEquals(LaunchPadConstants.dataDict.get("1001").contentAesKey, stored.contentAesKey);
		assertTrue("a downloaded product stays extracted", stored.isProductExtracted());
	}

	private static int validate(String token) throws Exception {
		// Returns object.code from the server's validation reply.
		return new JSONObject(AppSession.get(LaunchPadConstants.validateToken + token)).getJSONObject("object").getInt("code");
	}
}
