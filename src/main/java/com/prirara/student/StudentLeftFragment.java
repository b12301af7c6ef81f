/*
 * Builds the student's home left pane and keeps it in step with the server. onCreateView finds the
 * views, wires the list tap and poll listeners, hides each section that MultiTenancyManager turns
 * off, and loads the poll at once when it is visible, while homework fetches and profile picture
 * updates are started from outside. Homework replies go through parseAssignmentsData into the
 * shared LaunchPadConstants.assignmentsDAOArrayList, which the adapter reads on every redraw. Poll
 * replies go through showPoll, and a successful submitPollAnswer fetches the poll again with
 * getPollsData(true). The views and homeActivity are set only in onCreateView, so the fetch, parse
 * and refresh methods must not run before it.
 */
package com.prirara.student;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.AssignmentsDAO;
import com.prirara.launchpad.dao.AttachmentDetailsDAO;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.dao.Poll;
import com.prirara.launchpad.dao.TeacherResponseDAO;
import com.prirara.launchpad.mreadoffline.AfterPostExecute;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.launchpad.mreadoffline.MreadOfflineHTTPRequestHandler;
import com.prirara.launchpad.utilities.ImageCache;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The student's left pane in HomeActivity (R.id.home_left_frag): profile picture and name, the
 * homework list and the poll. The homework list comes from the learner assignments service, is
 * cached in SharedPreferences and stored in the offline database; a tap opens the assignment. The
 * poll comes from the learner poll service; the answer is posted back and the results are drawn
 * as a pie chart.
 */
public class StudentLeftFragment extends Fragment {

	/** The homework box. HomeActivity sets its height to fit the poll below it. */
	public LinearLayout leftLinearLayout;
	/**
	 * Public so that HomeActivity can reach the poll section when it lays out the pane.
	 */
	public LinearLayout pollLinearLayout;
	/**
	 * Public because HomeActivity detaches pollCheckedChangeListener from this group before a
	 * refresh.
	 */
	public RadioGroup pollYesNoRadioGroup;
	public TextView userNameView;
	/** Shows the saved profile picture; HomeActivity posts to it after a sync. */
	public Handler userProfileImageHandler;

	private HomeActivity homeActivity;
	private LaunchPadUtilities launchpadUtils;
	private MreadOfflineDatabaseHandler mreadOfflineDBHandler;
	private ImageView userImageView;
	private ListView listViewAssignments;
	private ListViewAssignmentsAdapter listViewAssignmentsAdapter;
	private ProgressBar assignmentProgressBar;
	private TextView assignmentErrorTextView;
	private TextView pollErrorTextView;
	private LinearLayout pollQuestionLayout;
	private TextView pollQuestionTextView;
	private Button pollSubmitButton;
	private LinearLayout pieChartLayout;
	private TextView yesPercentTextView;
	private TextView noPercentTextView;
	/**
	 * Set from the poll reply being shown and reset to null when the no-poll text is shown;
	 * submitPollAnswer posts whatever it holds at the time.
	 */
	private String pollId;

	/**
	 * A choice only enables the submit button; HomeActivity removes this listener before a
	 * refresh, and showPoll sets it again after clearing the choice.
	 */
	private RadioGroup.OnCheckedChangeListener pollCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// clearCheck reports a checkedId of -1, so clearing the choice disables the submit
			// button again.
			pollSubmitButton.setEnabled(checkedId != -1);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.student_left_fragment, container, false);
		// The cast means this fragment only works inside HomeActivity; any other host fails here
		// with a ClassCastException.
		homeActivity = (HomeActivity) getActivity();
		launchpadUtils = LaunchPadUtilities.getLaunchPadUtilitiesInstance(homeActivity);
		mreadOfflineDBHandler = MreadOfflineDatabaseHandler.getInstance(homeActivity.getApplicationContext());

		LinearLayout profileLayout = (LinearLayout) result.findViewById(R.id.profilepiclayout);
		userImageView = (ImageView) result.findViewById(R.id.user_image);
		userNameView = (TextView) result.findViewById(R.id.usertext);
		leftLinearLayout = (LinearLayout) result.findViewById(R.id.homeworkbox);
		listViewAssignments = (ListView) result.findViewById(R.id.listviewassignments);
		assignmentProgressBar = (ProgressBar) result.findViewById(R.id.progressbarassignmentload);
		assignmentErrorTextView = (TextView) result.findViewById(R.id.student_left_frag_assignment_error_text);
		pollLinearLayout = (LinearLayout) result.findViewById(R.id.pollLayout);
		pollErrorTextView = (TextView) result.findViewById(R.id.student_left_frag_poll_error_text);
		pollQuestionLayout = (LinearLayout) result.findViewById(R.id.pollQuestionLayout);
		pollQuestionTextView = (TextView) result.findViewById(R.id.pollQuestionTextView);
		pollYesNoRadioGroup = (RadioGroup) result.findViewById(R.id.pollRadioGroup);
		pollSubmitButton = (Button) result.findViewById(R.id.pollSubmitButton);
		pieChartLayout = (LinearLayout) result.findViewById(R.id.piechart_lay);
		yesPercentTextView = (TextView) result.findViewById(R.id.yesTextViewPercent);
		noPercentTextView = (TextView) result.findViewById(R.id.noTextViewPercent);

		// Created with no Looper, so it runs on the thread that calls onCreateView, the main
		// thread, and may update userImageView. The message's content is ignored: each message
		// just reads the stored picture again.
		userProfileImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String imageString = SharedPreferenceAutoLoginUtils.getProfileImage(homeActivity);
				// An empty stored string means no picture, and the view keeps the image from its
				// layout. If the bytes are not an image, decodeByteArray returns null and the view
				// is cleared.
				if (!imageString.equals("")) {
					byte[] imageBytes = Base64.decode(imageString, Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					userImageView.setImageBitmap(bitmap);
				}
			}
		};

		// showAssignmentsError, refreshListViewAssignment and the adapter's getView read the
		// shared list without a null check, so it is created before any of them can run.
		if (LaunchPadConstants.assignmentsDAOArrayList == null) {
			LaunchPadConstants.assignmentsDAOArrayList = new ArrayList<AssignmentsDAO>();
		}
		listViewAssignmentsAdapter = new ListViewAssignmentsAdapter();
		listViewAssignments.setAdapter(listViewAssignmentsAdapter);
		listViewAssignments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Taps are ignored while isMaskInFront is set.
				if (!LaunchPadConstants.isMaskInFront) {
					launchAssignment(position);
				}
			}
		});

		pollSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPollAnswer();
			}
		});

		MultiTenancyManager multiTenancyManager = MultiTenancyManager.getInstance();
		if (multiTenancyManager.isProfilePicVisible()) {
			setUserName();
			// The message is queued, not handled now, so the picture is set after onCreateView has
			// returned.
			userProfileImageHandler.sendEmptyMessage(0);
		} else {
			profileLayout.setVisibility(View.GONE);
		}
		if (!multiTenancyManager.isHomeWorkListVisible()) {
			leftLinearLayout.setVisibility(View.GONE);
		}
		if (multiTenancyManager.isPollViewVisible()) {
			// false marks the first load, so a failed fetch falls back to the cached poll instead
			// of keeping an empty pane.
			getPollsData(false);
		} else {
			pollLinearLayout.setVisibility(View.GONE);
		}
		return result;
	}

	/**
	 * First names longer than 15 characters are cut to 14 and end with "...".
	 */
	private void setUserName() {
		String name = LaunchPadConstants.loginnDetails.getFirstName();
		if (name != null) {
			// A 20-character name becomes its first 14 characters plus "...", 17 in all. A name of
			// exactly 15 passes unchanged, and a name already ending in "." is never cut, whatever
			// its length.
			if (name.length() > 15 && !name.endsWith(".")) {
				name = name.substring(0, 14) + "...";
			}
			userNameView.setText(name);
		}
	}

	/**
	 * Fetches the homework list of the user. A good reply is cached and parsed into the list and
	 * the database; otherwise the list stays as it is and the error text is shown if it is empty.
	 */
	public void getAllAssignmentsData() {
		if (LaunchPadUtilities.isInternetAvailable()) {
			assignmentProgressBar.setVisibility(View.VISIBLE);
			new MreadOfflineHTTPRequestHandler(false, new AfterPostExecute() {
				@Override
				public void takeActionAfterPostExecute(String jsonStr) {
					assignmentProgressBar.setVisibility(View.GONE);
					// Replies equal to CONNECTIVITY_ERROR or starting with NOT_OK are failures and
					// are not parsed.
					if (jsonStr != null && !jsonStr.equals("CONNECTIVITY_ERROR") && !jsonStr.startsWith("NOT_OK")) {
						try {
							// Only code 200 is cached and parsed. A missing "object" key throws
							// and, like any other code, ends in showAssignmentsError. The cache is
							// written before parsing, so a 200 reply with a broken assignments
							// array still replaces the cached copy.
							if (new JSONObject(jsonStr).getJSONObject("object").optInt("code") == 200) {
								SharedPreferenceAutoLoginUtils.saveAssignmentsData(homeActivity, jsonStr);
								parseAssignmentsData(jsonStr, true);
								// The return skips the error path below, which every other outcome
								// reaches.
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					showAssignmentsError();
				}
			}, false).execute(new String[] { "http://" + LaunchPadConstants.SERVER_BASE_URL + "/services/learner/assignments?userName="
					+ LaunchPadConstants.loginnDetails.getUserName() + "&tenant=" + LaunchPadConstants.TENANT_MAGIC + "&token="
					+ LaunchPadConstants.loginnDetails.getToken() });
		} else {
			showAssignmentsError();
		}
	}

	private void showAssignmentsError() {
		// A failure shows the error only when there is nothing to show; a list left from an
		// earlier load stays on screen with no message.
		if (LaunchPadConstants.assignmentsDAOArrayList.size() == 0) {
			assignmentErrorTextView.setText(R.string.ERROR_IN_FETCHING_HOMEWORK);
			assignmentErrorTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills LaunchPadConstants.assignmentsDAOArrayList from a homework reply
	 * {"object":{"code":..,"pendingAssignmentCount":..,"assignments":[..]}} whose assignment keys
	 * are AssignmentsDAO's property names. A fresh reply from the server (isFromServer) is also
	 * stored in the offline database, which the assignment page reads.
	 */
	public void parseAssignmentsData(String jsonStr, boolean isFromServer) {
		// Built in a new list that replaces the shared one whatever happens: a JSONException
		// part-way leaves the entries read before it, and a reply without "object" gives an empty
		// list.
		ArrayList<AssignmentsDAO> assignments = new ArrayList<AssignmentsDAO>();
		try {
			// optJSONArray gives null for a missing or non-array key, which also leads to an empty
			// list rather than an exception.
			JSONArray jsonArray = new JSONObject(jsonStr).getJSONObject("object").optJSONArray("assignments");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					assignments.add(getAssignment(jsonArray.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LaunchPadConstants.assignmentsDAOArrayList = assignments;

		if (isFromServer) {
			// Only fresh server replies reach the database; a cached reply (isFromServer false)
			// just refills the lists.
			mreadOfflineDBHandler.insertUserAssignments(LaunchPadConstants.loginnDetails.getUserName());
			mreadOfflineDBHandler.insertAttachmentAndTeacherResponse();
		}
		refreshListViewAssignment();
		// Both the home list and the list of an open assignments screen are redrawn from the same
		// shared list.
		refreshListViewAssignmentInAssignmentActivity();
	}

	private AssignmentsDAO getAssignment(JSONObject json) throws JSONException {
		AssignmentsDAO dao = new AssignmentsDAO();
		dao.setAssignmentId(getString(json, "assignmentId"));
		dao.setDescription(getString(json, "description"));
		dao.setDueDate(getString(json, "dueDate"));
		dao.setAssignmentCode(getString(json, "assignmentCode"));
		dao.setAssignmentTimeStampData(getString(json, "assignmentTimeStampData"));
		dao.setAssignmentStoredOn(getString(json, "assignmentStoredOn"));
		dao.setResponseText(getString(json, "responseText"));
		dao.setAssignmentStatus(getString(json, "assignmentStatus"));
		dao.setTeacherUserName(getString(json, "teacherUserName"));
		dao.setTeacherFirstName(getString(json, "teacherFirstName"));
		dao.setTeacherProfileImagePath(getString(json, "teacherProfileImagePath"));
		// optBoolean gives false for a missing key or a value it cannot read as a boolean, and
		// also accepts the text "true" or "false".
		dao.setTeacherProfileImageAdded(json.optBoolean("teacherProfileImageAdded"));
		dao.setDueStatus(json.optBoolean("dueStatus"));
		dao.setDueDateString(getString(json, "dueDateString"));
		dao.setProductID(getString(json, "productID"));
		dao.setSubmittedDate(getString(json, "submittedDate"));
		dao.setHasAttachment(getString(json, "hasAttachment"));
		dao.setTitle(getString(json, "title"));
		dao.setTransactionID(getString(json, "transactionID"));
		dao.setTincanObject(getString(json, "tincanObject"));
		dao.setScore(getString(json, "score"));
		dao.setMaxAssignmentScore(getString(json, "maxAssignmentScore"));
		dao.setGrade(getString(json, "grade"));
		dao.setLearnerGUID(getString(json, "learnerGUID"));
		dao.setIsPromptType(json.optBoolean("isPromptType"));

		// Lists the reply leaves out stay null, which the database code tells apart from empty.
		JSONArray attachmentArray = json.optJSONArray("attachmentDetailsDAOArrayList");
		if (attachmentArray != null) {
			ArrayList<AttachmentDetailsDAO> attachments = new ArrayList<AttachmentDetailsDAO>();
			for (int i = 0; i < attachmentArray.length(); i++) {
				JSONObject attachmentJson = attachmentArray.getJSONObject(i);
				AttachmentDetailsDAO attachment = new AttachmentDetailsDAO();
				attachment.setContentType(getString(attachmentJson, "contentType"));
				attachment.setAttachmentDescription(getString(attachmentJson, "attachmentDescription"));
				attachment.setDisplay(getString(attachmentJson, "display"));
				attachment.setFileUrl(getString(attachmentJson, "fileUrl"));
				attachment.setLength(getString(attachmentJson, "length"));
				attachment.setSha2(getString(attachmentJson, "sha2"));
				attachments.add(attachment);
			}
			dao.setAttachmentDetailsDAOArrayList(attachments);
		}
		JSONArray responseArray = json.optJSONArray("teacherResponseDAOArrayList");
		if (responseArray != null) {
			ArrayList<TeacherResponseDAO> responses = new ArrayList<TeacherResponseDAO>();
			for (int i = 0; i < responseArray.length(); i++) {
				JSONObject responseJson = responseArray.getJSONObject(i);
				TeacherResponseDAO response = new TeacherResponseDAO();
				response.setResponseText(getString(responseJson, "responseText"));
				response.setScore(getString(responseJson, "score"));
				response.setTimeStampData(getString(responseJson, "timeStampData"));
				responses.add(response);
			}
			dao.setTeacherResponseDAOArrayList(responses);
		}
		return dao;
	}

	/**
	 * A missing key or JSON null gives null, as the callers of AssignmentsDAO test for null.
	 */
	private static String getString(JSONObject json, String key) {
		// A key set to JSON null or missing gives null; optString turns other values into text, so
		// {"score":5} gives "5".
		return json.isNull(key) ? null : json.optString(key);
	}

	/**
	 * Redraws the homework list; an empty list shows the no-homework text.
	 */
	public void refreshListViewAssignment() {
		// The one error view shows either this no-homework text or the fetch error, depending on
		// which path set it last.
		if (LaunchPadConstants.assignmentsDAOArrayList.size() == 0) {
			assignmentErrorTextView.setText(R.string.ID_NO_ASSIGNMENT_MSG);
			assignmentErrorTextView.setVisibility(View.VISIBLE);
		} else {
			assignmentErrorTextView.setVisibility(View.GONE);
		}
		listViewAssignmentsAdapter.notifyDataSetChanged();
	}

	/**
	 * Redraws the list of the open AssignmentsActivity, if there is one.
	 */
	public void refreshListViewAssignmentInAssignmentActivity() {
		if (LaunchPadConstants.assignmentActivity != null) {
			// The cast assumes the screen's left fragment is an AssignmentsLeftFragment; a null
			// fragment is skipped.
			AssignmentsLeftFragment assignmentsLeftFragment = (AssignmentsLeftFragment) LaunchPadConstants.assignmentActivity.getAssignmentLeftFragment();
			if (assignmentsLeftFragment != null) {
				assignmentsLeftFragment.refreshListViewAssignment();
			}
		}
	}

	/**
	 * Opens the assignment at this position of LaunchPadConstants.assignmentsDAOArrayList.
	 */
	public void launchAssignment(int position) {
		// position indexes the shared list, which is the list the adapter shows, so a row and its
		// assignment match.
		LaunchPadUtilities.launchAssignment(position, homeActivity);
	}

	/**
	 * Fetches the current poll. The last reply is kept in SharedPreferences: on the first load it
	 * is shown when the fetch fails or the device is offline; a failed refresh (isSync) keeps what
	 * is shown.
	 */
	public void getPollsData(final boolean isSync) {
		if (LaunchPadUtilities.isInternetAvailable()) {
			new MreadOfflineHTTPRequestHandler(false, new AfterPostExecute() {
				@Override
				public void takeActionAfterPostExecute(String jsonStr) {
					if (jsonStr != null && !jsonStr.equals("CONNECTIVITY_ERROR") && !jsonStr.startsWith("NOT_OK")) {
						// Any non-failure reply is cached before it is checked. A
						// {"object":{"code":404}} reply therefore replaces the earlier cached poll
						// and shows the no-poll text.
						SharedPreferenceAutoLoginUtils.savePollData(homeActivity, jsonStr);
						showPoll(jsonStr);
					} else if (isSync) {
						// A failed refresh only puts back the listener that submitPollAnswer
						// removed; the poll and the choice stay as they were.
						pollYesNoRadioGroup.setOnCheckedChangeListener(pollCheckedChangeListener);
					} else {
						// The cached reply may be null when nothing was ever saved, which showPoll
						// handles as no poll.
						showPoll(SharedPreferenceAutoLoginUtils.getPollsData(homeActivity));
					}
				}
			}, false).execute(new String[] { "http://" + LaunchPadConstants.SERVER_BASE_URL + "/services/learner/poll?userName="
					+ LaunchPadConstants.loginnDetails.getUserName() + "&tenant=" + LaunchPadConstants.TENANT_MAGIC + "&token="
					+ LaunchPadConstants.loginnDetails.getToken() });
		} else if (isSync) {
			pollYesNoRadioGroup.setOnCheckedChangeListener(pollCheckedChangeListener);
		} else {
			showPoll(SharedPreferenceAutoLoginUtils.getPollsData(homeActivity));
		}
	}

	/**
	 * Shows a poll reply {"object":{"code":200,"poll":{..}}} whose poll keys are pollId, question
	 * and Poll's property names: the question with a cleared yes/no choice, and the results so far
	 * as percentages and a pie chart. Any other reply shows the no-poll text.
	 */
	private void showPoll(String jsonStr) {
		// The listener is detached while the choice is cleared, then submit is disabled directly
		// and the listener restored, so the reset does not go through the listener.
		pollYesNoRadioGroup.setOnCheckedChangeListener(null);
		pollYesNoRadioGroup.clearCheck();
		pollSubmitButton.setEnabled(false);
		pollYesNoRadioGroup.setOnCheckedChangeListener(pollCheckedChangeListener);
		// null: nothing fetched yet and nothing cached
		if (jsonStr != null) {
			try {
				JSONObject object = new JSONObject(jsonStr).getJSONObject("object");
				if (object.optInt("code") == 200) {
					JSONObject pollJson = object.getJSONObject("poll");
					// A missing pollType defaults to RADIO_BTN; a name that is not a PollType
					// constant throws and reaches the catch below.
					Poll poll = new Poll(pollJson.optLong("pollPercentCorrect"), pollJson.optString("pollName"),
							Poll.PollType.valueOf(pollJson.optString("pollType", Poll.PollType.RADIO_BTN.name())));
					pollId = pollJson.optString("pollId");
					pollQuestionTextView.setText(pollJson.optString("question"));
					// Math.round works on the float share, so 62.5 shows as "63%".
					yesPercentTextView.setText(Math.round(poll.getPollPercentCorrect()) + "%");
					noPercentTextView.setText(Math.round(poll.getPollPercentIncorrect()) + "%");
					// The old chart is removed first so that a refresh replaces it instead of
					// adding a second one.
					pieChartLayout.removeAllViews();
					pieChartLayout.addView(new PieChartView(homeActivity, new float[] { poll.getPollPercentCorrect(), poll.getPollPercentIncorrect() }),
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					pollQuestionLayout.setVisibility(View.VISIBLE);
					pollErrorTextView.setVisibility(View.GONE);
					return;
				}
			} catch (Exception e) {
				// not a poll reply (JSONException, or an unknown pollType)
				e.printStackTrace();
			}
		}
		// Reached on a null, non-200 or unparsable reply.
		pollId = null;
		pollQuestionLayout.setVisibility(View.GONE);
		pollErrorTextView.setText(R.string.ID_ERROR_CODE_2028_NO_POLL_INFO);
		pollErrorTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts the chosen answer ("yes" or "no") and fetches the poll again, with the new results,
	 * when the server accepts it.
	 */
	private void submitPollAnswer() {
		if (!LaunchPadUtilities.isInternetAvailable()) {
			// Nothing is posted while offline; the user only gets an alert.
			LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG), homeActivity);
			return;
		}
		JSONObject body = new JSONObject();
		try {
			JSONObject answer = new JSONObject();
			answer.put("userName", LaunchPadConstants.loginnDetails.getUserName());
			answer.put("pollId", pollId);
			// Any choice other than the yes button is sent as "no".
			answer.put("answer", pollYesNoRadioGroup.getCheckedRadioButtonId() == R.id.pollYesRadio ? "yes" : "no");
			body.put("object", answer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Disabled while the post runs so that repeated taps do not send the answer twice.
		pollSubmitButton.setEnabled(false);
		new MreadOfflineHTTPRequestHandler(true, new AfterPostExecute() {
			@Override
			public void takeActionAfterPostExecute(String jsonStr) {
				try {
					// A null reply, a missing "object" key or a code other than 200 all end in the
					// alert below.
					if (jsonStr != null && new JSONObject(jsonStr).getJSONObject("object").optInt("code") == 200) {
						// Until the new fetch ends, a change of choice does not enable submit;
						// both outcomes of getPollsData(true) set the listener again.
						pollYesNoRadioGroup.setOnCheckedChangeListener(null);
						getPollsData(true);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Enabled again so the user can retry with the same choice.
				pollSubmitButton.setEnabled(true);
				LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getString(R.string.ACTION_NOT_COMPLETED), homeActivity);
			}
		}, false).execute(new String[] { "http://" + LaunchPadConstants.SERVER_BASE_URL + "/services/learner/poll/answer", body.toString() });
	}

	/**
	 * Rows of the homework list: title, description, cover of the assignment's product and its
	 * due, submitted or sending state.
	 */
	private class ListViewAssignmentsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The null check protects getCount only; getItem and getView assume the list exists,
			// which onCreateView ensures.
			return LaunchPadConstants.assignmentsDAOArrayList == null ? 0 : LaunchPadConstants.assignmentsDAOArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return LaunchPadConstants.assignmentsDAOArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only fresh rows get the fixed setup below. Everything set per row is set in each
			// branch, so a reused row keeps nothing from its last assignment.
			if (convertView == null) {
				convertView = LayoutInflater.from(homeActivity).inflate(R.layout.student_listview_assignments_item, parent, false);
				convertView.findViewById(R.id.verticalsidebar).setVisibility(View.GONE);
				convertView.findViewById(R.id.arrowicon).setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(getResources().getColor(R.color.studentassignmentleftfraglistview));
			}
			AssignmentsDAO asDAO = LaunchPadConstants.assignmentsDAOArrayList.get(position);
			TextView asNameView = (TextView) convertView.findViewById(R.id.assignmentTitle);
			TextView asDescriptionView = (TextView) convertView.findViewById(R.id.assignmentDescription);
			TextView asDueDateView = (TextView) convertView.findViewById(R.id.dueDateView);
			ImageView asImageView = (ImageView) convertView.findViewById(R.id.assignmentImageView);

			asNameView.setText(asDAO.getTitle());
			asDescriptionView.setText(asDAO.getDescription());

			// A pending sync status means the assignment is still being sent.
			asDueDateView.setTypeface(Typeface.DEFAULT);
			// A pending send is checked first, so it shows "sending" even for an assignment
			// already marked submitted.
			if (mreadOfflineDBHandler.getSyncStatusOfAssignment(asDAO.getAssignmentId()) != null) {
				asDueDateView.setText(R.string.sending);
				asDueDateView.setTextColor(getResources().getColor(R.color.RED));
				asDueDateView.setTypeface(Typeface.DEFAULT_BOLD);
			} else if (asDAO.getAssignmentStatus() != null && asDAO.getAssignmentStatus().equalsIgnoreCase("submitted")) {
				asDueDateView.setTextColor(getResources().getColor(R.color.GREY));
				String date;
				// With no submitted date from the server, today's date in DATE_FORMAT_3 is shown
				// instead.
				if (asDAO.getSubmittedDate() == null) {
					date = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_3, Locale.getDefault()).format(new Date());
				} else {
					// yyyy-MM-ddTHH:mm:ss becomes MM/dd/yyyy
					String[] dateComponents = asDAO.getSubmittedDate().split("T")[0].split("-");
					date = dateComponents[1] + "/" + dateComponents[2] + "/" + dateComponents[0];
				}
				// The label is the SUBMITTED text followed directly by the formatted date.
				asDueDateView.setText(getString(R.string.SUBMITTED) + launchpadUtils.getPresentableDate(date));
			} else if (asDAO.getDueDateString() != null) {
				asDueDateView.setTextColor(getResources().getColor(R.color.RED));
				// Dashes become slashes before formatting, so a due date "a-b-c" is passed on as
				// "a/b/c".
				asDueDateView.setText(getString(R.string.DUE) + launchpadUtils.getPresentableDate(asDAO.getDueDateString().replace("-", "/")));
			} else {
				asDueDateView.setText("");
			}

			// An assignment without a product shows no cover image.
			if (asDAO.getProductID() == null) {
				asImageView.setVisibility(View.GONE);
			} else {
				asImageView.setVisibility(View.VISIBLE);
				// The cover is read from BOOK_SHELF_DATA_PATH plus the product id plus
				// "_List.png", so product "P1" maps to "<path>P1_List.png".
				asImageView.setImageBitmap(ImageCache.getImage(LaunchPadConstants.BOOK_SHELF_DATA_PATH + asDAO.getProductID() + "_List.png"));
			}
			return convertView;
		}
	}
}
