package com.prirara.launchpad.settingdialog;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.skip.HomeFragmentCenterPanel;
import com.prirara.student.StudentCenterFragment;
import com.prirara.teacher.TeacherCenterFragment;

import java.util.LinkedHashSet;

/**
 * Drop-down of the bookshelf's settings button. The first list turns on selection mode, in which
 * taps on the grid select books. While selection mode is on, the dialog opens on the second list
 * (second_items): select or deselect all books, and archive the selected ones; its header leaves
 * selection mode and goes back to the first list.
 */
public class SettingDialog extends DialogFragment {

	/**
	 * Entries of the selection list. Entry 0 reads Select All or Deselect All; the panels set it
	 * whenever the selection changes, entry 1 archives.
	 */
	public static String[] second_items;

	/**
	 * Static, as in CompleteFilterDialog: the button the dialog is placed under, set by the latest
	 * newInstance call.
	 */
	private static ImageButton settingsButton;

	private HomeActivity homeActivity;
	private FrameLayout containerLayout;
	private ArrayAdapter<String> secondAdapter;

	public static DialogFragment newInstance(ImageButton settingsBtn, HomeActivity activity) {
		SettingDialog dialog = new SettingDialog();
		settingsButton = settingsBtn;
		second_items = new String[] { activity.getString(R.string.SELECT_ALL), activity.getString(R.string.ARCHIVE) };
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
		homeActivity = (HomeActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		containerLayout = new FrameLayout(homeActivity);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// With TOP | RIGHT gravity, x is the gap from the right edge: the dialog's right edge
		// lines up with the settings button's, and its top with the button's bottom.
		getDialog().getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
		WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
		int[] location = new int[2];
		settingsButton.getLocationInWindow(location);
		p.x = settingsButton.getRootView().getWidth() - (location[0] + settingsButton.getWidth());
		p.y = location[1] + settingsButton.getHeight();

		// The panels end selection mode themselves after archiving, so both flags must be on.
		if (LaunchPadConstants.selected_dialog && LaunchPadConstants.isSelectionMode) {
			showSecondList(inflater);
		} else {
			showFirstList(inflater);
		}
		return containerLayout;
	}

	/**
	 * The settings list. Its one entry starts selection mode with nothing selected and closes the
	 * dialog, so the grid can be tapped.
	 */
	private void showFirstList(LayoutInflater inflater) {
		containerLayout.removeAllViews();
		View view = inflater.inflate(R.layout.settingdialog_layout, containerLayout, false);
		ListView settingListView = (ListView) view.findViewById(R.id.settingListView);
		settingListView.setAdapter(new ArrayAdapter<String>(homeActivity, R.layout.settingdialog_row, R.id.tv,
				new String[] { getString(R.string.SELECT_MULTIPLE) }));
		settingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				LaunchPadConstants.isSelectionMode = true;
				LaunchPadConstants.selected_dialog = true;
				LaunchPadConstants.selectionLinkedHashSet.clear();
				second_items[0] = getString(R.string.SELECT_ALL);
				homeActivity.refreshBookShelfData(false);
				dismiss();
			}
		});
		containerLayout.addView(view);
	}

	/**
	 * The selection list, headed by the way back to the settings list.
	 */
	private void showSecondList(final LayoutInflater inflater) {
		containerLayout.removeAllViews();
		View view = inflater.inflate(R.layout.second_settingdialog_layout, containerLayout, false);
		TextView backTextView = (TextView) view.findViewById(R.id.second_setting_textview1);
		backTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LaunchPadConstants.isSelectionMode = false;
				LaunchPadConstants.selected_dialog = false;
				LaunchPadConstants.selectionLinkedHashSet.clear();
				homeActivity.refreshBookShelfData(false);
				showFirstList(inflater);
			}
		});

		ListView secondListView = (ListView) view.findViewById(R.id.secondsetting_list);
		secondAdapter = new ArrayAdapter<String>(homeActivity, R.layout.second_settingdialog_row, R.id.tv, second_items);
		secondListView.setAdapter(secondAdapter);
		secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				switch (position) {
				case 0:
					toggleSelectAll();
					break;
				case 1:
					archiveSelection();
					break;
				}
			}
		});
		containerLayout.addView(view);
	}

	/**
	 * Selects every book on the shelf, or clears the selection when all are selected already.
	 */
	private void toggleSelectAll() {
		if (LaunchPadConstants.selectionLinkedHashSet.size() == LaunchPadConstants.viewIds.size()) {
			LaunchPadConstants.selectionLinkedHashSet.clear();
			second_items[0] = getString(R.string.SELECT_ALL);
		} else {
			LaunchPadConstants.selectionLinkedHashSet.addAll(LaunchPadConstants.viewIds);
			second_items[0] = getString(R.string.DESELECT_ALL);
		}
		secondAdapter.notifyDataSetChanged();
		homeActivity.refreshBookShelfData(false);
	}

	/**
	 * Hands the selection to the panel of the current login type, which archives the books and
	 * then ends selection mode. An empty selection only gets an alert.
	 */
	private void archiveSelection() {
		LinkedHashSet<String> selection = LaunchPadConstants.selectionLinkedHashSet;
		if (selection.size() == 0) {
			LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getString(R.string.ID_NO_ITEM_TO_SELECT_MSG), homeActivity);
			return;
		}
		LaunchPadConstants.selected_dialog = false;
		dismiss();
		switch (LaunchPadConstants.loginnDetails.getLoginType()) {
		case 1:
			((TeacherCenterFragment) LaunchPadUtilities.getFragment(homeActivity, R.id.teacher_center_frag)).archiveSelectedBooks(selection, false);
			break;
		case 2:
			((StudentCenterFragment) LaunchPadUtilities.getFragment(homeActivity, R.id.student_center_frag)).archiveSelectedBooks(selection, false);
			break;
		case 3:
			((HomeFragmentCenterPanel) LaunchPadUtilities.getFragment(homeActivity, R.id.skip_center_frag)).archiveSelectedBooks(selection);
			break;
		}
	}
}
