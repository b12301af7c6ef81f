/*
 * Shows a dialog that lists filter groups and their options from the shared static
 * LaunchPadConstants.filterJsonArray. The user toggles options there, and each selected option is
 * mirrored as a tagged chip in the filter strip of whichever center fragment the login type
 * selects (teacher, student or skip). The selection itself lives in
 * LaunchPadConstants.selectedFilters, which drives the adapter's check marks and the select-all
 * label. Every change also calls HomeActivity.refreshBookShelfData(false). newInstance must be
 * given the anchor view before the dialog is shown, and the dialog dismisses itself whenever it
 * pauses.
 */
package com.prirara.filters;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.skip.HomeFragmentCenterPanel;
import com.prirara.student.StudentCenterFragment;
import com.prirara.teacher.TeacherCenterFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteFilterDialog extends DialogFragment {

	/**
	 * Holds no data of its own; it reads filterJsonArray and selectedFilters by position, so
	 * notifyDataSetChanged after each toggle is what refreshes the check marks and the select-all
	 * label.
	 */
	FilterListAdapter filterAdapter;
	/**
	 * Captured in onCreate and later cast to HomeActivity, so the host activity must be a
	 * HomeActivity for chip lookup and the shelf refresh to work.
	 */
	private Activity mActivity;
	ExpandableListView expandableListView;
	/**
	 * Static, so it is shared by every instance and overwritten by each newInstance call; only
	 * onCreateView reads it, and only for login type 3.
	 */
	static View parentView;
	
	/**
	 * Keeps the anchor in the static field instead of fragment arguments, so it must be set again
	 * before any new dialog is shown.
	 */
	public static CompleteFilterDialog newInstance(View view) {
		CompleteFilterDialog f = new CompleteFilterDialog();
		parentView = view;
		return f;
	}

	/**
	 * While the dialog is attached, the host's btnFilter shows the selected drawable; onDetach
	 * puts back the hover drawable, so the host layout must contain R.id.btnFilter.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		ImageButton btnFilterDrop = (ImageButton) activity
				.findViewById(R.id.btnFilter);
		btnFilterDrop.setImageResource(R.drawable.product_option_select_filter);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		ImageButton btnFilterDrop = (ImageButton) getActivity().findViewById(
				R.id.btnFilter);
		btnFilterDrop.setImageResource(R.drawable.productmenu_hover);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Holo_Light_Dialog);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.filter_layout_complete, container,
				false);
		expandableListView = (ExpandableListView) v
				.findViewById(R.id.expandableListView);
		expandableListView.setGroupIndicator(null);
		// With TOP|RIGHT gravity, the WindowManager x offset counts from the right edge of the
		// screen and y from the top.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
		// ColorDrawable(0) is fully transparent, so only the inflated layout's own background is
		// drawn.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// The offsets below are written into the window's attribute object before onCreateView
		// returns; if no density string matches, x and y keep their default values.
		WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();

		// Position the dialog next to the filter button: 2 = student, 3 = skip, otherwise teacher
		byte loginType = LaunchPadConstants.loginnDetails.getLoginType();
		if (loginType == 2) {
			// The base point comes from StudentCenterFragment.dialogX/dialogY plus a per-density
			// nudge. For example, at high density with dialogX 600 and dialogY 80, the result is x
			// 608 and y 70.
			if (HomeActivity.DEVICE_DENSITY
					.equalsIgnoreCase(HomeActivity.DENSITY_LOW)) {
				p.x = StudentCenterFragment.dialogX - 10;
				p.y = StudentCenterFragment.dialogY + 5;

			} else if (HomeActivity.DEVICE_DENSITY
					.equalsIgnoreCase(HomeActivity.DENSITY_MEDIUM)) {
				p.x = StudentCenterFragment.dialogX - 8;
				p.y = StudentCenterFragment.dialogY + 5;

			} else if (HomeActivity.DEVICE_DENSITY
					.equalsIgnoreCase(HomeActivity.DENSITY_HIGH)) {
				p.x = StudentCenterFragment.dialogX + 8;
				p.y = StudentCenterFragment.dialogY - 10;

			} else if (HomeActivity.DEVICE_DENSITY
					.equalsIgnoreCase(HomeActivity.DENSITY_XHIGH)) {
				p.x = StudentCenterFragment.dialogX + 10;
				p.y = StudentCenterFragment.dialogY - 10;

			} else if (HomeActivity.DEVICE_DENSITY
					.equalsIgnoreCase(HomeActivity.DENSITY_XXHIGH)) {
				p.x = StudentCenterFragment.dialogX - 10;
				p.y = StudentCenterFragment.dialogY + 5;

			}
		} else if (loginType == 3) {
			// The offset is derived from the anchor's width minus 25dp. For example, with left 0,
			// right 800 and a 1.5 density factor, 25dp is 37.5, cast to 37, giving x 763; y is the
			// anchor's top plus 100 plus its height.
			p.x = parentView.getRight() - parentView.getLeft()
					- (int) LaunchPadUtilities.convertDpToPixel(25, mActivity);
			p.y = parentView.getTop() + 100 + parentView.getHeight();
		} else {
			if (HomeActivity.DEVICE_DENSITY
					.equalsIgnoreCase(HomeActivity.DENSITY_LOW)) {
				p.x = TeacherCenterFragment.dialogX - 10;
				p.y = TeacherCenterFragment.dialogY + 5;

			} else if (HomeActivity.DEVICE_DENSITY
					.equalsIgnoreCase(HomeActivity.DENSITY_MEDIUM)) {
				p.x = TeacherCenterFragment.dialogX - 8;
				p.y = TeacherCenterFragment.dialogY;

			} else if (HomeActivity.DEVICE_DENSITY
					.equalsIgnoreCase(HomeActivity.DENSITY_HIGH)) {
				p.x = TeacherCenterFragment.dialogX + 8;
				p.y = TeacherCenterFragment.dialogY - 10;

			} else if (HomeActivity.DEVICE_DENSITY
					.equalsIgnoreCase(HomeActivity.DENSITY_XHIGH)) {
				p.x = TeacherCenterFragment.dialogX + 10;
				p.y = TeacherCenterFragment.dialogY - 25;

			} else if (HomeActivity.DEVICE_DENSITY
					.equalsIgnoreCase(HomeActivity.DENSITY_XXHIGH)) {
				p.x = TeacherCenterFragment.dialogX - 10;
				p.y = TeacherCenterFragment.dialogY + 5;

			}
		}

		// The adapter is attached only after the window is positioned; the click handlers below
		// rely on filterAdapter being non-null.
		filterAdapter = new FilterListAdapter();
		expandableListView.setAdapter(filterAdapter);

		setExpandableClickEvents();
		return v;
	}

	void setExpandableClickEvents() {
		// expandable group click
		expandableListView
				.setOnGroupClickListener(new OnGroupClickListener() {
					// Returning false leaves the default expand and collapse behaviour in place.
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return false;
					}
				});

		// child group click
		expandableListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPos, int childPos, long id) {

				ImageView checkMarkView = (ImageView) v
						.findViewById(R.id.checkMarkFilters);
				try {
					ArrayList<JSONObject> jsonArray = (ArrayList<JSONObject>) LaunchPadConstants.filterJsonArray
							.get(groupPos).get("filterList");

					JSONObject childJsonObj = jsonArray.get(childPos);
					boolean isAdded = checkForSelectedFilter(childJsonObj);
					if (!isAdded) {
						// Add path: build the chip tagged with the option, make a tap on the chip
						// remove it, put it in the strip, show the check mark, record the
						// selection and refresh the shelf.
						View view = addButtonToView(
								childJsonObj.getString("name"), childJsonObj);
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								removeFilter(v);
							}
						});
						addButtonInScroller(view);
						checkMarkView.setVisibility(View.VISIBLE);
						LaunchPadConstants.selectedFilters.add(childJsonObj);

						resetGridViewForFilters();

					} else {
						// Remove path: find the chip by its tag; removeFilter then drops both the
						// chip and the selection and refreshes the shelf.
						View view = getButtonFromScroller(childJsonObj);
						removeFilter(view);
						checkMarkView.setVisibility(View.GONE);
					}
					// Rebinds the group rows too, so the select-all label flips when the last
					// missing option is added or the first one is removed.
					filterAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Returning true marks the click as consumed.
				return true;
			}

		});

	}

	/**
	 * Membership is by identity, so an equal-looking JSONObject built elsewhere is not treated as
	 * selected.
	 */
	public boolean checkForSelectedFilter(JSONObject filterObj) {
		boolean isAdded = false;
		if ((LaunchPadConstants.selectedFilters).contains(filterObj)) {
			isAdded = true;
		}
		return isAdded;
	}

	public void onPause() {
		super.onPause();
		// Uses the state-loss variant because onPause can run after state is saved; the dialog is
		// not kept across a pause.
		dismissAllowingStateLoss();
	}

	/**
	 * The view's tag must be the JSONObject set in addButtonToView. The chip is removed from the
	 * strip first, then the selection is dropped, and the shelf refreshes once per call.
	 */
	private void removeFilter(View v) {
		removeButtonFromScroller(v);

		JSONObject jsonObj = (JSONObject) v.getTag();

		LaunchPadConstants.selectedFilters.remove(jsonObj);

		resetGridViewForFilters();
	}

	/**
	 * Looks up the chip tagged with jsonObj in the active fragment's strip. It returns null when
	 * the fragment isn't found or the login type is not 1, 2 or 3.
	 */
	private View getButtonFromScroller(JSONObject jsonObj) {
		LinearLayout filterLinearLayout;
		View view = null;

		switch (LaunchPadConstants.loginnDetails.getLoginType()) {
		case 1: {
			TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities
					.getFragment((HomeActivity) mActivity,
							R.id.teacher_center_frag);
			if (teacherCenterFragment != null) {
				filterLinearLayout = teacherCenterFragment.filterLinearLayout;
				view = filterLinearLayout.findViewWithTag(jsonObj);
			}

		}
			break;
		case 2: {
			StudentCenterFragment studentCenterFragment = (StudentCenterFragment) LaunchPadUtilities
					.getFragment((HomeActivity) mActivity,
							R.id.student_center_frag);
			if (studentCenterFragment != null) {
				filterLinearLayout = studentCenterFragment.filterLinearLayout;
				view = filterLinearLayout.findViewWithTag(jsonObj);
			}

		}
			break;
		case 3: {

			HomeFragmentCenterPanel homeFragmentCentralPanel = (HomeFragmentCenterPanel) LaunchPadUtilities
					.getFragment((HomeActivity) mActivity,
							R.id.skip_center_frag);
			if (homeFragmentCentralPanel != null) {
				filterLinearLayout = homeFragmentCentralPanel.filterLinearLayout;
				view = filterLinearLayout.findViewWithTag(jsonObj);
			}
		}
			break;
		default:
			break;
		}

		return view;
	}

	/**
	 * Add tag text to the filter scroller
	 */
	private View addButtonToView(String title, JSONObject jsonObj) {
		// Builds a chip: a horizontal LinearLayout holding one TextView. The margin is set on the
		// same params object already attached to the chip, which gives a 10px left gap between
		// chips in the strip.
		LinearLayout linearLayout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		layoutParams.setMargins(10, 0, 0, 0);
		linearLayout.setBackgroundResource(R.drawable.filteroptionoff);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView textView = new TextView(mActivity);
		textView.setTextSize(14);
		textView.setPadding(10, 5, 5, 0);
		textView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Equal min and max width give every chip a 100px text area; longer names are cut to one
		// line with an ellipsis at the end.
		textView.setMaxWidth(100);
		textView.setMinWidth(100);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTextColor(mActivity.getResources().getColor(
				R.color.colordisbaletextaudio));
		textView.setSingleLine();

		// Strips apostrophes, then upper-cases the first character, so "'math'" becomes "Math"; a
		// title that is empty after stripping makes substring throw.
		String s = title.replaceAll("'", "");
		textView.setText(s.substring(0, 1).toUpperCase() + s.substring(1));

		linearLayout.addView(textView);
		// The tag is the key used later by findViewWithTag and removeFilter.
		linearLayout.setTag(jsonObj);

		return linearLayout;
	}

	/**
	 * Add the filter text in filter scroller
	 */
	private void addButtonInScroller(View button) {

		// Adds the chip, then shows the scroll arrows once the strip holds more chips than fit:
		// more than 9 in landscape or 5 in portrait for teacher and skip, and more than 7 or 3 for
		// student. For example, the 4th student chip in portrait gives count 4 > 3, so both arrows
		// appear; this method never hides them.
		switch (LaunchPadConstants.loginnDetails.getLoginType()) {
		case 1: {
			TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities
					.getFragment((HomeActivity) mActivity,
							R.id.teacher_center_frag);
			if (teacherCenterFragment != null) {
				LinearLayout filterLinearLayout = teacherCenterFragment.filterLinearLayout;

				filterLinearLayout.addView(button);
				Configuration configuration = mActivity.getResources()
						.getConfiguration();
				if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if ((filterLinearLayout).getChildCount() > 9) {
						teacherCenterFragment.filterLeftArrowButton
								.setVisibility(View.VISIBLE);
						teacherCenterFragment.filterRightArrowButton
								.setVisibility(View.VISIBLE);
					}
				} else {
					if ((filterLinearLayout).getChildCount() > 5) {
						teacherCenterFragment.filterLeftArrowButton
								.setVisibility(View.VISIBLE);
						teacherCenterFragment.filterRightArrowButton
								.setVisibility(View.VISIBLE);
					}
				}

			}

		}
			break;
		case 2: {
			StudentCenterFragment studentCenterFragment = (StudentCenterFragment) LaunchPadUtilities
					.getFragment((HomeActivity) mActivity,
							R.id.student_center_frag);
			if (studentCenterFragment != null) {
				LinearLayout filterLinearLayout = studentCenterFragment.filterLinearLayout;

				filterLinearLayout.addView(button);
				Configuration configuration = mActivity.getResources()
						.getConfiguration();
				if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if ((filterLinearLayout).getChildCount() > 7) {
						studentCenterFragment.filterLeftArrowButton
								.setVisibility(View.VISIBLE);
						studentCenterFragment.filterRightArrowButton
								.setVisibility(View.VISIBLE);
					}
				} else {
					if ((filterLinearLayout).getChildCount() > 3) {
						studentCenterFragment.filterLeftArrowButton
								.setVisibility(View.VISIBLE);
						studentCenterFragment.filterRightArrowButton
								.setVisibility(View.VISIBLE);
					}
				}

			}

		}
			break;
		case 3: {
			HomeFragmentCenterPanel homeFragmentCentralPanel = (HomeFragmentCenterPanel) LaunchPadUtilities
					.getFragment((HomeActivity) mActivity,
							R.id.skip_center_frag);
			if (homeFragmentCentralPanel != null) {
				LinearLayout filterLinearLayout = homeFragmentCentralPanel.filterLinearLayout;

				filterLinearLayout.addView(button);
				Configuration configuration = mActivity.getResources()
						.getConfiguration();
				if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if ((filterLinearLayout).getChildCount() > 9) {
						homeFragmentCentralPanel.filterLeftArrowButton
								.setVisibility(View.VISIBLE);
						homeFragmentCentralPanel.filterRightArrowButton
								.setVisibility(View.VISIBLE);
					}
				} else {
					if ((filterLinearLayout).getChildCount() > 5) {
						homeFragmentCentralPanel.filterLeftArrowButton
								.setVisibility(View.VISIBLE);
						homeFragmentCentralPanel.filterRightArrowButton
								.setVisibility(View.VISIBLE);
					}
				}

			}

		}
			break;
		default:
			break;
		}

	}

	/**
	 * Remove tag text from the scroller
	 */
	private void removeButtonFromScroller(View v) {

		// Removes the chip and hides the arrows using the mirror of the add thresholds, so for
		// teacher in landscape the arrows are visible exactly while the count is 10 or more. For
		// example, removing the 10th chip leaves 9 < 10, so both arrows become invisible.
		switch (LaunchPadConstants.loginnDetails.getLoginType()) {
		case 1: {
			TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities
					.getFragment((HomeActivity) mActivity,
							R.id.teacher_center_frag);
			if (teacherCenterFragment != null) {
				LinearLayout filterLinearLayout = teacherCenterFragment.filterLinearLayout;

				filterLinearLayout.removeView(v);

				Configuration configuration = mActivity.getResources()
						.getConfiguration();
				if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (filterLinearLayout.getChildCount() < 10) {
						teacherCenterFragment.filterLeftArrowButton
								.setVisibility(View.INVISIBLE);
						teacherCenterFragment.filterRightArrowButton
								.setVisibility(View.INVISIBLE);
					}
				} else {
					if (filterLinearLayout.getChildCount() < 6) {
						teacherCenterFragment.filterLeftArrowButton
								.setVisibility(View.INVISIBLE);
						teacherCenterFragment.filterRightArrowButton
								.setVisibility(View.INVISIBLE);
					}
				}
			}

		}
			break;
		case 2: {
			StudentCenterFragment studentCenterFragment = (StudentCenterFragment) LaunchPadUtilities
					.getFragment((HomeActivity) mActivity,
							R.id.student_center_frag);
			if (studentCenterFragment != null) {
				LinearLayout filterLinearLayout = studentCenterFragment.filterLinearLayout;

				filterLinearLayout.removeView(v);

				Configuration configuration = mActivity.getResources()
						.getConfiguration();
				if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (filterLinearLayout.getChildCount() < 8) {
						studentCenterFragment.filterLeftArrowButton
								.setVisibility(View.INVISIBLE);
						studentCenterFragment.filterRightArrowButton
								.setVisibility(View.INVISIBLE);
					}
				} else {
					if (filterLinearLayout.getChildCount() < 4) {
						studentCenterFragment.filterLeftArrowButton
								.setVisibility(View.INVISIBLE);
						studentCenterFragment.filterRightArrowButton
								.setVisibility(View.INVISIBLE);
					}
				}
			}

		}
			break;
		case 3: {
			HomeFragmentCenterPanel homeFragmentCentralPanel = (HomeFragmentCenterPanel) LaunchPadUtilities
					.getFragment((HomeActivity) mActivity,
							R.id.skip_center_frag);
			if (homeFragmentCentralPanel != null) {
				LinearLayout filterLinearLayout = homeFragmentCentralPanel.filterLinearLayout;

				filterLinearLayout.removeView(v);

				Configuration configuration = mActivity.getResources()
						.getConfiguration();
				if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (filterLinearLayout.getChildCount() < 10) {
						homeFragmentCentralPanel.filterLeftArrowButton
								.setVisibility(View.INVISIBLE);
						homeFragmentCentralPanel.filterRightArrowButton
								.setVisibility(View.INVISIBLE);
					}
				} else {
					if (filterLinearLayout.getChildCount() < 6) {
						homeFragmentCentralPanel.filterLeftArrowButton
								.setVisibility(View.INVISIBLE);
						homeFragmentCentralPanel.filterRightArrowButton
								.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
			break;
		default:
			break;
		}

	}

	/**
	 * Requires the host to be a HomeActivity; the false argument is passed through unchanged.
	 */
	private void resetGridViewForFilters() {
		((HomeActivity) mActivity).refreshBookShelfData(false);
	}

	/**
	 * Each group is a HashMap with a "title" String and a "filterList" ArrayList of JSONObject.
	 * getGroup and getChild return null and all ids are 0, because the views read their data
	 * directly from filterJsonArray by position.
	 */
	private class FilterListAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return LaunchPadConstants.filterJsonArray.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			@SuppressWarnings("unchecked")
			ArrayList<JSONObject> jsonArray = (ArrayList<JSONObject>) LaunchPadConstants.filterJsonArray
					.get(groupPosition).get("filterList");
			return jsonArray.size();

		}

		@Override
		public Object getGroup(int groupPosition) {

			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {

			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return 0;
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		/********* Create a view for the group at groupPosition *******/
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inf = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inf
						.inflate(R.layout.filter_list_group, null);
			}

			TextView txtListChild = (TextView) convertView
					.findViewById(R.id.readerListHeader);
			ImageView parentImageView = (ImageView) convertView
					.findViewById(R.id.readerListGroupImage);
			TextView selectBtn = (TextView) convertView
					.findViewById(R.id.selectionBtn);
			// The group position is stored as a String tag and parsed back in
			// selectionAllClickListener; it is reset on every bind because convert views are
			// reused across groups.
			selectBtn.setTag(groupPosition + "");
			selectBtn.setOnClickListener(selectionAllClickListener);

			// This hidden state is temporary; the size check further down decides the final
			// visibility of the indicator.
			parentImageView.setVisibility(View.INVISIBLE);
			// get HashMap from jsonArray
			HashMap<String, Object> childObj = LaunchPadConstants.filterJsonArray
					.get(groupPosition);

			txtListChild.setText((String) childObj.get("title"));
			// The select-all control is shown only while the group is expanded, and the indicator
			// icon switches between less and more.
			if (isExpanded) {
				selectBtn.setVisibility(View.VISIBLE);
				parentImageView.setBackgroundResource(R.drawable.toc_less_icon);
			} else {
				selectBtn.setVisibility(View.INVISIBLE);
				parentImageView.setBackgroundResource(R.drawable.toc_more_icon);
			}

			@SuppressWarnings("unchecked")
			ArrayList<JSONObject> jsonArray = (ArrayList<JSONObject>) childObj
					.get("filterList");
			// For an empty filterList, containsAll is true, so an empty group shows the
			// deselect-all text.
			if (LaunchPadConstants.selectedFilters.containsAll(jsonArray)) {
				selectBtn.setText(R.string.filters_deselect_all);

			} else {
				selectBtn.setText(R.string.filters_select_all);

			}

			if (((ArrayList<JSONObject>) childObj.get("filterList")).size() == 0) {
				parentImageView.setVisibility(View.INVISIBLE);
			} else {
				parentImageView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		/******** Create a view for the child at childPosition *******/
		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inf = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inf
						.inflate(R.layout.filter_list_child, null);
			}

			TextView txtListChild = (TextView) convertView
					.findViewById(R.id.readerListItem);
			ImageView checkMarkView = (ImageView) convertView
					.findViewById(R.id.checkMarkFilters);

			// getString("name") throws JSONException if the key is missing; the row then keeps
			// whatever text the reused view last held.
			try {
				ArrayList<JSONObject> jsonArray = (ArrayList<JSONObject>) LaunchPadConstants.filterJsonArray
						.get(groupPosition).get("filterList");

				JSONObject childJsonObj = jsonArray.get(childPosition);
				txtListChild.setText(childJsonObj.getString("name"));
				boolean isAdded = checkForSelectedFilter(childJsonObj);
				if (isAdded) {
					checkMarkView.setVisibility(View.VISIBLE);
				} else {
					checkMarkView.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Select or deselect all filters of a group
	 */
	OnClickListener selectionAllClickListener = new OnClickListener() {
		@SuppressWarnings("unchecked")
		public void onClick(View v) {
			TextView txtView = (TextView) v;
			int groupPosition = Integer.parseInt((String) txtView.getTag());
			ArrayList<JSONObject> jsonArray = (ArrayList<JSONObject>) LaunchPadConstants.filterJsonArray
					.get(groupPosition).get("filterList");

			if (LaunchPadConstants.selectedFilters.containsAll(jsonArray)) {
				// Each removeFilter call refreshes the shelf by itself, and one more refresh
				// follows after the loop.
				for (JSONObject jsonObject : jsonArray) {

					if ((LaunchPadConstants.selectedFilters)
							.contains(jsonObject)) {
						View view = getButtonFromScroller(jsonObject);
						removeFilter(view);
					}
				}
			} else {
				// A failing getString stops the loop partway; the options already added in this
				// pass stay selected, and their chips stay in the strip.
				try {
					for (JSONObject jsonObject : jsonArray) {
						if (!(LaunchPadConstants.selectedFilters)
								.contains(jsonObject)) {
							View view = addButtonToView(
									jsonObject.getString("name"), jsonObject);
							view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									removeFilter(v);
								}
							});
							addButtonInScroller(view);
							LaunchPadConstants.selectedFilters
									.add(jsonObject);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The add path refreshes only here, once for the whole group, and rebinds the list so
			// the check marks and the label match the new selection.
			resetGridViewForFilters();
			filterAdapter.notifyDataSetChanged();
		}
	};

}
