package com.prirara.launchpad.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import android.app.Activity;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.testing.AppTestRunner;

/** The LaunchPadUtilities members the login, bookshelf, homework and notification jobs rest on. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LaunchPadUtilitiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void errorMessagesForTheCodesTheScreensCheck() {
		int[][] codes = { { 3001, R.string.ID_ERROR_CODE_3001 }, { 3003, R.string.ID_ERROR_CODE_3003_MSG },
				{ 3004, R.string.ID_ERROR_CODE_3004_MSG }, { 3005, R.string.ID_SESSION_EXPIRED_MSG },
				{ 779, R.string.ID_ERROR_CODE_779_MSG }, { 780, R.string.ID_ERROR_CODE_780 }, { 784, R.string.ID_ERROR_CODE_784 },
				{ 1104, R.string.ID_ERROR_CODE_1104_MSG }, { 10000, R.string.ID_ERROR_CODE_10000_MSG },
				{ 416, R.string.ID_DEFAULT_SERVER_ERROR_MESSAGE } };
		for (int[] code : codes) {
			assertEquals("code " + code[0], activity.getString(code[1]), LaunchPadUtilities.getErrorMessage(code[0], activity));
		}
	}

	@Test
	public void valuesForQuotedSqlLiterals() {
		assertEquals("Mia''s garden", LaunchPadUtilities.getDBOptimizedString("Mia's garden"));
		assertNull(LaunchPadUtilities.getDBOptimizedString(null));
	}

	@Test
	public void datesAreShownAsNearbyDayNamesOrTheDate() throws Exception {
		LaunchPadUtilities utilities = LaunchPadUtilities.getLaunchPadUtilitiesInstance(activity);
		SimpleDateFormat dueDate = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_3, Locale.US);
		Calendar day = Calendar.getInstance();
		assertEquals("Today", utilities.getPresentableDate(dueDate.format(day.getTime())));
		day.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals("Tomorrow", utilities.getPresentableDate(dueDate.format(day.getTime())));
		day.add(Calendar.DAY_OF_MONTH, -2);
		assertEquals("Yesterday", utilities.getPresentableDate(dueDate.format(day.getTime())));
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(dueDate.parse("12/31/2099")),
				utilities.getPresentableDate("12/31/2099"));
		assertEquals("soon", utilities.getPresentableDate("soon"));

		SimpleDateFormat createdOn = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_8, Locale.US);
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(createdOn.parse("2024-03-04T09:15:00")) + ", "
				+ DateFormat.getTimeInstance(DateFormat.SHORT).format(createdOn.parse("2024-03-04T09:15:00")),
				utilities.getPresentableDateTime("2024-03-04T09:15:00"));

		String modified = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2, Locale.US).format(Calendar.getInstance().getTime());
		assertEquals("Today", utilities.getPresentableDateForReaderAnno(modified));
	}

	@Test
	public void databaseTemplateIsCopiedOnceAndAnExistingDatabaseKept() throws Exception {
		File fresh = folder.newFolder("fresh");
		LaunchPadUtilities.copyFile("launchpad.sqlite", activity, fresh.getPath() + "/");
		try (InputStream asset = activity.getAssets().open("launchpad.sqlite")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(fresh, "launchpad.sqlite").toPath()));
		}

		File used = folder.newFolder("used");
		File database = new File(used, "launchpad.sqlite");
		Files.write(database.toPath(), "the user's data".getBytes("UTF-8"));
		LaunchPadUtilities.copyFile("launchpad.sqlite", activity, used.getPath() + "/");
		assertEquals("the user's data", new String(Files.readAllBytes(database.toPath()), "UTF-8"));
	}
}
