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
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.utilities.WebViewPopUp;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/**
 * The drawer's book resources (items of 1001's manifest with a title and data-visibilty 0)
 * and, for teachers, the teacher resources (data-visibilty 1).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderResourcesTest {

	@Rule
	public AppSession session = new AppSession();

	/** A student sees the image and the audio resource; the image opens in a pop-up, the audio in the player. */
	@Test
	public void studentOpensBookResources() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		assertEquals(View.VISIBLE, reader.resourceButton.getVisibility());

		reader.resourceButton.performClick();
		ExpandableListView list = reader.expandableListView;
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(List.of("Image: Seed diagram", "Audio: Garden song"), rows(list));

		Intent image = tapChild(reader, 0);
		assertEquals(WebViewPopUp.class.getName(), image.getComponent().getClassName());
		String imageUrl = image.getStringExtra("LoadURL");
		assertTrue(imageUrl, imageUrl.startsWith("file://") && new File(imageUrl.substring(7)).isFile()
				&& imageUrl.endsWith("/1001/OPS/resources/seed-diagram.png"));

		Intent audio = tapChild(reader, 1);
		assertEquals(ReaderAudioPlayer.class.getName(), audio.getComponent().getClassName());
		assertTrue(new File(audio.getStringExtra("audio_path")).isFile());
		assertTrue(audio.getStringExtra("audio_path").endsWith("/1001/OPS/resources/garden-song.mp3"));
	}

	/** A teacher gets a second segment with the teacher-only document, which opens in a viewer app. */
	@Test
	public void teacherSeesTeacherResources() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "teacher1", "teacher123").get();
		reader.resourceButton.performClick();
		assertEquals(List.of("Image: Seed diagram", "Audio: Garden song", "Document: Teaching notes"),
				rows(reader.expandableListView));

		reader.subMenu2.performClick();
		assertEquals(List.of("Document: Teaching notes"), rows(reader.expandableListView));
		Intent viewer = tapChild(reader, 0);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("text/plain", viewer.getType());
		assertTrue(new File(viewer.getData().getPath()).isFile());
		assertTrue(viewer.getData().getPath().endsWith("/1001/OPS/resources/teaching-notes.txt"));
	}

	/** "Group: child" for every child of the list, as its rows show them. */
	private static List<String> rows(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			String group = ((TextView) adapter.getGroupView(g, false, null, list).findViewById(R.id.lblListHeader))
					.getText().toString();
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				rows.add(group + ": " + ((TextView) adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1,
						null, list).findViewById(R.id.lblListItem)).getText());
			}
		}
		return rows;
	}

	/** Expands the group and taps its first child; returns the screen the reader starts. */
	private static Intent tapChild(ReaderLaunchActivity reader, int group) {
		ExpandableListView list = reader.expandableListView;
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
		list.performItemClick(null, flat, list.getItemIdAtPosition(flat));
		ShadowLooper.idleMainLooper();
		return shadowOf(reader).getNextStartedActivity();
	}
}
