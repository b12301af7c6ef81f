/*
 * Brings up the activities the manifest declares, in a session like a real one: student1 signed
 * in, product 1001 downloaded and the homework list fetched. Intents are gathered per activity
 * class. Some are built by hand with the extras the app's callers put, and some are taken from
 * what the app itself starts. The set of classes is first compared with the manifest's, so every
 * declared activity needs an Intent here. Each Intent is then built with Robolectric's setup, and
 * all failures are collected so that one run reports every one of them.
 */
package com.prirara.viewers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;

import com.evderex.R;
import com.prirara.childbrowsers.ChildBrowser;
import com.prirara.childbrowsers.CustumVideoPanel;
import com.prirara.launchpad.AssignmentsActivity;
import com.prirara.launchpad.DocumentsWebViewActivity;
import com.prirara.launchpad.ForgotPasswordActivity;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.LaunchPadSplash;
import com.prirara.launchpad.LoginActivity;
import com.prirara.launchpad.ProductLaunchActivity;
import com.prirara.launchpad.ProductVideoActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.WebViewPopUp;
import com.prirara.reader.ReaderAudioPlayer;
import com.prirara.reader.ReaderVideoPlayerDialog;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/**
 * Every activity of the manifest comes up (created, started, resumed, its layout inflated) with the
 * extras its callers put, in a signed-in student's session with a downloaded book.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ManifestActivitiesTest {

	@Rule
	public AppSession session = new AppSession();

	@Test
	public void everyManifestActivityComesUp() throws Exception {
		HomeActivity home = session.openHome("student1", "student123", "1001").get();
		Shelf.download(home, "1001");
		// The extracted book's folder, used for the page and the image the viewers open.
		String bookPath = LaunchPadConstants.dataDict.get("1001").eBookPath;
		String page = "file://" + bookPath + "OPS/page1.xhtml";
		// One mp3 from the test data serves as the audio source and as every video source.
		String track = new File("stubs/data/products/1002/1002.mp3").getAbsolutePath();
		// Robolectric's media framework reads no media; it is told each clip's length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Gives the metadata retriever the same 2000 ms length the player reports.
		ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// launchAssignment(0, ...) below reads the first assignment, so the list must be loaded
		// first.
		Shelf.waitFor(() -> LaunchPadConstants.assignmentsDAOArrayList != null && !LaunchPadConstants.assignmentsDAOArrayList.isEmpty());

		// Keyed by activity class name in insertion order, so activities are built in the order
		// they were added.
		Map<String, List<Intent>> intents = new LinkedHashMap<String, List<Intent>>();
		add(intents, new Intent(home, LaunchPadSplash.class));
		add(intents, new Intent(home, LoginActivity.class).putExtra("FROM_LOGOUT", true));
		add(intents, new Intent(home, ForgotPasswordActivity.class));
		LaunchPadUtilities.launchAssignment(0, home);
		// The assignment screen's Intent is the one the app started, so it carries the app's own
		// extras.
		add(intents, shadowOf(home).getNextStartedActivity());
		// Shelf.open returns the Intent the app starts to show the downloaded book.
		add(intents, Shelf.open(home, "1001"));
		// ProductLaunchActivity is opened three ways: for the book with its inkpad, as an
		// assessment and for an individual account.
		add(intents, new Intent(home, ProductLaunchActivity.class).putExtra("IsLandscapeOnly", false)
				.putExtra("ProductID", "1001").putExtra("isInkpad", true));
		add(intents, new Intent(home, ProductLaunchActivity.class).putExtra("IsLandscapeOnly", false).putExtra("isAssessment", true));
		add(intents, new Intent(home, ProductLaunchActivity.class).putExtra(home.getString(R.string.isIndAccount), true));
		add(intents, new Intent(home, WebViewPopUp.class).putExtra("LoadURL", page));
		add(intents, new Intent(home, WebViewPopUp.class).putExtra(home.getString(R.string.is_contentnote_image), true)
				.putExtra(home.getString(R.string.content_note_image_path), bookPath + "1001_Grid.png"));
		add(intents, new Intent(home, ReaderAudioPlayer.class).putExtra("audio_path", track).putExtra("audio_name", "page1"));
		add(intents, new Intent(home, ReaderVideoPlayerDialog.class).putExtra("video_path", track));
		add(intents, new Intent(home, ProductVideoActivity.class).putExtra("video_path", track));
		add(intents, new Intent(home, DocumentsWebViewActivity.class).putExtra("docpath", "http://docs.google.com/gview?url=" + page));
		// ChildBrowser's Intent carries no extras; the page is set in the static
		// LaunchPadConstants.url before it is built.
		LaunchPadConstants.url = page;
		add(intents, new Intent(home, ChildBrowser.class));
		add(intents, new Intent(home, CustumVideoPanel.class).putExtra("vedioPath", track));

		TreeSet<String> manifest = new TreeSet<String>();
		for (ActivityInfo activity : home.getPackageManager().getPackageInfo(home.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			manifest.add(activity.name);
		}
		// TreeSets compare by name whatever the order. A declared activity with no Intent here
		// fails the assertion, and so does an Intent for an undeclared one.
		TreeSet<String> covered = new TreeSet<String>(intents.keySet());
		covered.add(HomeActivity.class.getName()); // opened by the session
		assertEquals(manifest, covered);

		StringBuilder failures = new StringBuilder();
		for (List<Intent> callers : intents.values()) {
			for (Intent intent : callers) {
				try {
					// Each activity is built through create, start and resume with its Intent.
					// Throwable is caught so that errors as well as exceptions are recorded and
					// the loop goes on.
					Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
							.setup();
				} catch (Throwable e) {
					StringWriter trace = new StringWriter();
					e.printStackTrace(new PrintWriter(trace));
					// Each failure records the Intent, its extras and the full stack trace.
					failures.append(intent).append(' ').append(intent.getExtras()).append(":\n").append(trace).append('\n');
				}
			}
		}
		// Compared with the empty string so that a failing run prints every collected failure.
		assertEquals("", failures.toString());
	}

	/**
	 * Appends the Intent to its class's list, creating the list with that class's first Intent.
	 */
	private static void add(Map<String, List<Intent>> intents, Intent intent) {
		String name = intent.getComponent().getClassName();
		if (!intents.containsKey(name)) {
			intents.put(name, new ArrayList<Intent>());
		}
		intents.get(name).add(intent);
	}
}
