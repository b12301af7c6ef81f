package com.prirara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.evderex.R;
import com.prirara.reader.theme.ThemeItem;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** Read-aloud of a page from its SMIL media overlay (page 1 of 1001: two words, one mp3). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderReadAloudTest {

	@Rule
	public AppSession session = new AppSession();

	/**
	 * The SMIL button reads page 1: its audio is opened from the book, each word is marked while
	 * its clip plays, and the button returns to "play" at the end; in auto mode the reader then
	 * turns to page 2.
	 */
	@Test
	public void smilButtonReadsThePageAloud() throws Exception {
		List<DataSource> audioOpened = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			audioOpened.add(source);
			return new ShadowMediaPlayer.MediaInfo(140, 0);
		});
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		OpenBookInReader.loadPage(reader);
		assertEquals(View.VISIBLE, reader.bookSMILMenuBtn.getVisibility());
		assertTrue(reader.bookSMILMenuBtn.isEnabled());
		assertEquals(reader.getString(R.string.smil_play_btn), reader.smilTextView.getText().toString());
		// the word-highlighting switch shows its selected image while on, its normal one while off
		String images = reader.readerThemeParser.imagesPath;
		ThemeItem highlightSwitch = reader.readerThemeParser.themeDict.get("Drawer_Settings_Switch_Word_Highlighting");
		AppSession.waitFor(() -> switchImage(reader).equals(images + highlightSwitch.getElementImage().getSelectedImage()));
		reader.switchTextHighlight.setChecked(false);
		AppSession.waitFor(() -> switchImage(reader).equals(images + highlightSwitch.getElementImage().getNormalImage()));
		reader.switchTextHighlight.setChecked(true);

		reader.bookSMILMenuBtn.performClick();
		assertEquals(reader.getString(R.string.smil_pause_btn), reader.smilTextView.getText().toString());
		String audio = reader.getCurrentFragment().cInfo.getBaseURL() + "audio/page1.mp3";
		assertTrue(new File(Uri.parse(audio).getPath()).isFile());
		assertEquals(List.of(DataSource.toDataSource(reader, Uri.parse(audio))), audioOpened);
		assertEquals("javascript:HighlightText('w1',1);", ReaderBook.lastScript(reader));
		AppSession.waitFor(() -> "javascript:HighlightText('w2',1);".equals(ReaderBook.lastScript(reader)));
		AppSession.waitFor(() -> reader.getString(R.string.smil_play_btn).equals(reader.smilTextView.getText().toString()));
		assertEquals("javascript:RemoveHighlighting('w2',1);", ReaderBook.lastScript(reader));
		assertEquals(0, reader.pager.getCurrentItem());

		reader.cbAutoManual.setChecked(true);
		reader.bookSMILMenuBtn.performClick();
		AppSession.waitFor(() -> reader.pager.getCurrentItem() == 1);
	}

	private static String switchImage(ReaderLaunchActivity reader) {
		Drawable image = reader.switchTextHighlight.getBackground();
		return image instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) image).getBitmap()).getCreatedFromPath() : "";
	}

	/** Audio the device cannot open is reported as a damaged media file and nothing plays. */
	@Test
	public void unplayableAudioIsReported() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		OpenBookInReader.loadPage(reader);

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		reader.bookSMILMenuBtn.performClick();
		assertEquals(reader.getString(R.string.media_file_corrupted), AppSession.waitForAlert(before));
		assertEquals(reader.getString(R.string.smil_play_btn), reader.smilTextView.getText().toString());
	}

}
