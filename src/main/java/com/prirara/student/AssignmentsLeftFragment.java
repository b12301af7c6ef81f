/*
 * Shows the student's assignment list in a left-hand panel and passes the tapped assignment to the
 * hosting AssignmentsActivity. onCreateView inflates the panel and makes a tap on its layout hide
 * the keyboard. onActivityCreated then finds the ListView in the activity and wires the adapter
 * and click handling. Rows come from LaunchPadConstants.assignmentsDAOArrayList. The shared
 * selectedIndex field ties the click handler to getView: clicks set it, and each row is styled as
 * selected or not by comparing its position against it. Each row shows a sending, submitted or
 * due-date line according to the offline sync status and the assignment status.
 */
package com.prirara.student;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.AssignmentsActivity;
import com.prirara.launchpad.ProductAccess;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.AssignmentsDAO;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.launchpad.utilities.ImageCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AssignmentsLeftFragment extends Fragment
{

	public ListView listViewAssignments;
	public ListViewAssignmentsAdapter listViewAssignmentsAdapter;
	private AssignmentsActivity activity;
	private ArrayList<String> tempIds;
	public LinearLayout leftLinearLayout;
	public View leftFragmentView;
	public int selectedIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		leftFragmentView = inflater.inflate(R.layout.assignments_left_fragment,
				container);
		// The cast requires the host to be an AssignmentsActivity; the click handler calls its
		// setLoadingAssignment and loadAssignmentsPage.
		activity = (AssignmentsActivity) getActivity();
		tempIds = new ArrayList<String>();
		leftLinearLayout = (LinearLayout) leftFragmentView.findViewById(R.id.linearlayoutassigt);
		leftLinearLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				hideSoftKeyboard();
			}
		});

		return leftFragmentView;
	}

	/**
	 * This needs listViewAssignments to be found first, so it is called only from
	 * onActivityCreated. Restoring selectedIndex scrolls the list back to the last selected row.
	 */
	private void loadAssignmentList()
	{

		listViewAssignmentsAdapter = new ListViewAssignmentsAdapter();
		listViewAssignments.setAdapter(listViewAssignmentsAdapter);
		refreshListViewAssignment();
		listViewAssignments.setSelection(selectedIndex);
		listViewAssignments.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{

				// Every visible row is reset to the unselected color before the tapped row is
				// marked, so only one row appears selected.
				int count = listViewAssignments.getChildCount();
				for (int i = 0; i < count; i++)
				{
					View childView = listViewAssignments.getChildAt(i);
					if (childView != null)
					{
						childView.setBackgroundColor(getResources().getColor(
								R.color.studentassignmentleftfraglistview));
					}
				}
				selectedIndex = arg2;

				// A prompt-type assignment opens only when it has a product ID. Without one, the
				// tap changes selectedIndex and the row colors but loads no page.
				if (LaunchPadConstants.assignmentsDAOArrayList.get(
						selectedIndex).getIsPromptType())
				{
					if (LaunchPadConstants.assignmentsDAOArrayList.get(
							selectedIndex).getProductID() != null)
					{
						arg1.setBackgroundColor(getResources().getColor(
								R.color.white));

						// notifyDataSetChanged makes getView restyle every row against the new
						// selectedIndex, so the divider line and arrow follow the selection.
						listViewAssignmentsAdapter.notifyDataSetChanged();
						activity.setLoadingAssignment(LaunchPadConstants.assignmentsDAOArrayList
								.get(selectedIndex));
						// The second argument is the result of ProductAccess.checkForBookAvailable
						// for the assignment's book, turned into a string by concatenating it with
						// "".
						activity.loadAssignmentsPage(true, ""
								+ ProductAccess.checkForBookAvailable(LaunchPadConstants.dataDict
										.get(LaunchPadConstants.assignmentsDAOArrayList
												.get(selectedIndex)
												.getProductID())),
								LaunchPadConstants.assignmentsDAOArrayList
										.get(selectedIndex).getProductID(),
								LaunchPadConstants.assignmentsDAOArrayList
										.get(selectedIndex).getTitle());
					}
				}
				else
				{

					arg1.setBackgroundColor(getResources().getColor(
							R.color.white));

					listViewAssignmentsAdapter.notifyDataSetChanged();
					activity.setLoadingAssignment(LaunchPadConstants.assignmentsDAOArrayList
							.get(selectedIndex));
					// Non-prompt assignments load the page with the flag false and empty strings
					// for the availability, product ID and title.
					activity.loadAssignmentsPage(false, "", "", "");
				}
			}
		});

	}

	/**
	 * This copies the current viewIds into tempIds and then redraws the rows from
	 * assignmentsDAOArrayList.
	 */
	public void refreshListViewAssignment()
	{
		tempIds.clear();
		tempIds.addAll(LaunchPadConstants.viewIds);
		listViewAssignmentsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The ListView is looked up in the activity's view hierarchy, not the fragment's inflated
		// view, so the activity must already have its content by this point.
		listViewAssignments = (ListView) activity
				.findViewById(R.id.listviewassignments);
		loadAssignmentList();
		
	}
	
	public class ListViewAssignmentsAdapter extends BaseAdapter
	{
		private MreadOfflineDatabaseHandler mreadOfflineDBHandler;

		public ListViewAssignmentsAdapter()
		{
			// The adapter holds a single handler instance, which it asks for each row's pending
			// sync status.
			mreadOfflineDBHandler = MreadOfflineDatabaseHandler
					.getInstance(activity.getApplicationContext());
		}

		@Override
		public int getCount()
		{
			// A null assignment list shows as an empty list instead of failing.
			return LaunchPadConstants.assignmentsDAOArrayList == null ? 0
					: LaunchPadConstants.assignmentsDAOArrayList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return LaunchPadConstants.assignmentsDAOArrayList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.student_listview_assignments_item, null);
			}
			AssignmentsDAO asDAO = LaunchPadConstants.assignmentsDAOArrayList
					.get(position);
			TextView asNameView = null, asDescriptionView = null, asDueDateView = null;
			ImageView asImageView = null, arrowView = null;
			View lineView = null;

			if (asDAO != null)
			{
				asNameView = (TextView) convertView
						.findViewById(R.id.assignmentTitle);
				asDescriptionView = (TextView) convertView
						.findViewById(R.id.assignmentDescription);
				asDueDateView = (TextView) convertView
						.findViewById(R.id.dueDateView);
				asImageView = (ImageView) convertView
						.findViewById(R.id.assignmentImageView);
				lineView = convertView.findViewById(R.id.verticalsidebar);
				arrowView = (ImageView) convertView.findViewById(R.id.arrowicon);
				asDescriptionView.setText(asDAO.getDescription());

				// a sync status means the assignment is still being sent
				String syncStatus = mreadOfflineDBHandler.getSyncStatusOfAssignment(asDAO.getAssignmentId());
				
				// A non-null sync status takes priority over the submitted and due-date text, and
				// shows a bold red "sending" label.
				if (syncStatus != null)
				{
					asDueDateView.setText(R.string.sending);
					asDueDateView.setTextColor(activity.getResources().getColor(R.color.RED));
					asDueDateView.setTypeface(Typeface.DEFAULT_BOLD);
				}
				else
				{
					if (asDAO.getAssignmentStatus() != null && asDAO.getAssignmentStatus().equalsIgnoreCase("submitted"))
					{
						asDueDateView.setTextColor(activity.getResources().getColor(R.color.GREY));
						if (asDAO.getSubmittedDate() == null) // no submitted date, so the current device date is shown
						{ 
							String dateString = null;
							// The device's current date is formatted with DATE_FORMAT_3 and passed
							// through getPresentableDate.
							SimpleDateFormat sdf = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_3, Locale.getDefault());
							dateString = sdf.format(new Date());
							asDueDateView.setText(getString(R.string.SUBMITTED)
									+ LaunchPadConstants.launchUtils.getPresentableDate(dateString));
						}
						else
						{
						    // submitted date is in the form yyyy-MM-ddTHH:mm:ss...
							String[] dateComponets = asDAO.getSubmittedDate().split("T")[0].split("-"); 
							// The date part before "T" is split on "-" and reordered from
							// yyyy-MM-dd to MM-dd-yyyy, then turned into MM/dd/yyyy for
							// getPresentableDate.
							String date = dateComponets[1] + "-"+ dateComponets[2]+ "-"+ dateComponets[0];
							asDueDateView.setText(getString(R.string.SUBMITTED)
									+ LaunchPadConstants.launchUtils.getPresentableDate(date.replace("-", "/")));
						}
					}
					else if (asDAO.getDueDateString() != null)
					{
						asDueDateView.setTextColor(activity.getResources().getColor(R.color.RED));
						asDueDateView.setText(getString(R.string.DUE)
								+ LaunchPadConstants.launchUtils.getPresentableDate(asDAO.getDueDateString().replace("-","/")));
					}
					else
					{
						asDueDateView.setText("");
					}

					// A recycled row may still be bold from the sending state, so the typeface is
					// reset whenever that state does not apply.
					if (asDueDateView.getTypeface() == Typeface.DEFAULT_BOLD)
					{
						asDueDateView.setTypeface(Typeface.DEFAULT);
					}
				}

				asNameView.setText(asDAO.getTitle());
				// Assignments without a product ID hide the book thumbnail. Otherwise the
				// thumbnail loads from BOOK_SHELF_DATA_PATH + productID + "_List.png".
				if (asDAO.getProductID() == null)
				{
					asImageView.setVisibility(View.GONE);
				}
				else
				{
					asNameView.setVisibility(View.VISIBLE);
					asImageView.setVisibility(View.VISIBLE);
					asImageView
							.setImageBitmap( ImageCache.getImage(LaunchPadConstants.BOOK_SHELF_DATA_PATH
											+ asDAO.getProductID() + "_List.png"));
				}
			}
			// The selected row gets a white background, a visible divider line, a visible arrow,
			// and highlighted text. All other rows get the list color, black text, and no divider
			// line or arrow.
			if (position == selectedIndex)
			{
				convertView.setBackgroundColor(getResources().getColor(
						R.color.white));
				lineView.setVisibility(View.VISIBLE);
				arrowView.setVisibility(View.VISIBLE);
				if (asNameView != null)
				{
					asNameView.setTextColor(getResources().getColor(
							R.color.assignmentleftview));
				}
				if (asDescriptionView != null)
				{
					asDescriptionView.setTextColor(getResources().getColor(
							R.color.assignmentleftview));
				}
			}
			else
			{
				lineView.setVisibility(View.GONE);
				arrowView.setVisibility(View.GONE);
				convertView
						.setBackgroundColor(getResources()
								.getColor(
										R.color.studentassignmentleftfraglistview));
				if (asNameView != null)
				{
					asNameView.setTextColor(getResources().getColor(
							R.color.black));
				}
				if (asDescriptionView != null)
				{
					asDescriptionView.setTextColor(getResources().getColor(
							R.color.black));
				}
			}
			return convertView;

		}

	}

	public void hideSoftKeyboard()
	{
		try
		{
			// Any failure here, such as the fragment having no view yet, is caught and logged, so
			// a tap never crashes.
			InputMethodManager mImm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mImm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
