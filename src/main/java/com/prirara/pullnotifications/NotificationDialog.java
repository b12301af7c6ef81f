/*
 * Shows the user's notifications in a dialog anchored under the application's notification image
 * button, and replaces the list with a detail view when a row is tapped. onCreate picks up the
 * host activity and the shared NotificationsManager. onAttach and onDetach switch that button
 * between its pressed and unpressed backgrounds. onCreateView builds the list, sets the empty and
 * server-error labels from NotificationWebServices flags, and positions the window. A row tap
 * marks an unread notification as read at the server when online, then calls
 * showNotificationdetails, which swaps the dialog's content in place; its back button puts the
 * saved list view back.
 */
package com.prirara.pullnotifications;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evderex.R;
import com.prirara.launchpad.ApplicationLaunchpad;
import com.prirara.launchpad.AssignmentsActivity;
import com.prirara.launchpad.ProductLaunchActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.utilities.ImageCache;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

/**
 * A dialog fragment that lists the notifications and shows the details of a selected one.
 */

public class NotificationDialog extends DialogFragment {

	/**
	 * Static pointer to the instance whose view was most recently built in onCreateView; it is
	 * separate from notiDialogFragInstance, which onCreate sets.
	 */
	public static NotificationDialog notificationDialog = null;
	protected NotificationsManager notificationManager;
	/**
	 * The notification most recently tapped in the list; each row click overwrites it before it is
	 * passed to showNotificationdetails.
	 */
	public Notifications notification;
	/**
	 * Computed once in onCreate from the host activity's type; together with the next flag it only
	 * selects the horizontal offset of the dialog window in onCreateView.
	 */
	protected boolean isFromAssignmentActivity;
	protected boolean isFromProdcutLaunchActivity;
	/**
	 * Shown when the manager holds no notifications or the feed is unavailable, but hidden again
	 * whenever the server-error label is shown.
	 */
	public TextView notificationErrorTextView;
	public TextView internalServerErrorTextView;
	/**
	 * Built over the same NotificationsManager the click handler indexes into, so a row position
	 * is also a manager index.
	 */
	public ListViewAdapter notificationListViewAdapter;
	/**
	 * Root of the list layout, kept so the detail view's back button can make it the dialog
	 * content again after showNotificationdetails replaced it.
	 */
	private View rootViewNotificationsList;
	/**
	 * Host activity captured in onCreate; onDetach and showNoHomeworkSupport read this field
	 * instead of asking the fragment again.
	 */
	public Activity activity;
	public static NotificationDialog notiDialogFragInstance = null;

	/**
	 * This method returns an instance of the fragment NotificationDialog Class it is used to create
	 * this fragment instance
	 * 
	 * @return NotificationDialog instance
	 */
	public static NotificationDialog newInstance() {
		// Every action button dismisses through notiDialogFragInstance rather than through this
		// instance. onCreate points the field at each instance that is created, including one the
		// system recreates after a configuration change.
		notiDialogFragInstance = new NotificationDialog();
		return notiDialogFragInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notiDialogFragInstance = this;
		activity = getActivity();
		// The application object must be an ApplicationLaunchpad, because the cast fails for any
		// other application class; the same cast is used to reach the notification image button.
		notificationManager = ((ApplicationLaunchpad) activity.getApplication())
				.getNotificationManager();
		isFromAssignmentActivity = (activity instanceof AssignmentsActivity);
		isFromProdcutLaunchActivity = (activity instanceof ProductLaunchActivity);
		// setStyle must run before the dialog is created, which is why it sits in onCreate;
		// STYLE_NO_TITLE removes the dialog's title bar.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public void onAttach(Activity activity) {
		// The shared notification button shows its pressed background for as long as the dialog is
		// attached; onDetach restores the unpressed one.
		super.onAttach(activity);
		((ApplicationLaunchpad) activity.getApplication()).getImageButton().setBackgroundResource(
				R.drawable.notificationbgrectpressed);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		((ApplicationLaunchpad) activity.getApplication()).getImageButton().setBackgroundResource(
				R.drawable.notificationbgrectunpressed);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the DialogFragment installs the returned view
		// as the dialog content itself.
		rootViewNotificationsList = inflater.inflate(R.layout.notification_layout, container,
				false);
		ListView listView = (ListView) rootViewNotificationsList.findViewById(R.id.listView);

		notificationErrorTextView = (TextView) rootViewNotificationsList
				.findViewById(R.id.notification_no_data_textview);
		internalServerErrorTextView = (TextView) rootViewNotificationsList
				.findViewById(R.id.notification_server_internal_error_textview);
		// Label precedence: an empty list or an unavailable feed shows the no-data label, but a
		// server error overrides both. For example, a count of 0 with internalServerError true
		// leaves only the server-error label visible.
		if (notificationManager.getNotificationCount() == 0) {
			notificationErrorTextView.setVisibility(View.VISIBLE);
		}
		if (!NotificationWebServices.isNotificationsFeedsAvailable) {
			notificationErrorTextView.setVisibility(View.VISIBLE);
		}
		if (NotificationWebServices.internalServerError) {
			internalServerErrorTextView.setVisibility(View.VISIBLE);
			internalServerErrorTextView.setText(activity
					.getString(R.string.ID_DEFAULT_SERVER_ERROR_MESSAGE));
			notificationErrorTextView.setVisibility(View.GONE);
		}

		// A transparent window background means only the layout's own background is drawn around
		// the list.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		notificationListViewAdapter = new ListViewAdapter(activity, notificationManager);
		listView.setAdapter(notificationListViewAdapter);
		notificationDialog = this;
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is used directly as a manager index, which holds only while
				// the adapter lists the manager's notifications in the same order.
				notification = notificationManager.getNotificationAtIndex(position);
				// The server update is only attempted for unread notifications while online, and
				// the dialog is passed along with the id. The detail view is shown whether or not
				// the update runs.
				if (!notification.isRead() && LaunchPadUtilities.isInternetAvailable()) {
					NotificationWebServices.updateNotificationStatusAtServer(
							Integer.toString(notification.getNotificationId()),
							NotificationDialog.this);
				}
				showNotificationdetails(notification);

			}
		});
		Window window = getDialog().getWindow();
		// With TOP|RIGHT gravity, p.x is an offset from the right edge of the screen and p.y an
		// offset from the top.
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		WindowManager.LayoutParams p = window.getAttributes();
		View notifButton = ((ApplicationLaunchpad) activity.getApplication()).getImageButton();

		TypedValue tv = new TypedValue();
		// Resolves the theme's action bar size to a resource and reads it in pixels, so the dialog
		// starts just below the action bar.
		activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
		// The offset is 80dp for the assignments and product-launch activities and 15dp for any
		// other host. For example, with the button's right edge at 1000px and a density factor of
		// 2, 80dp is 160px and p.x becomes 840.
		if (isFromAssignmentActivity || isFromProdcutLaunchActivity) {
			p.x = notifButton.getRight()
					- (int) LaunchPadUtilities.convertDpToPixel(80.0f, activity);

		} else {
			p.x = notifButton.getRight()
					- (int) LaunchPadUtilities.convertDpToPixel(15.0f, activity);

		}
		p.y = actionBarHeight;
		window.setAttributes(p);

		return rootViewNotificationsList;
	}

	protected void showNotificationdetails(final Notifications notification) {

		// Only notifications in the "external" group (case-insensitive) get a detail view; any
		// other group returns here and the list stays on screen.
		if (notification.getNotificationGroup().equalsIgnoreCase("external")) {
			String notificationCategory = notification.getNotificationCategory();
			// Assignment notifications are skipped when either the left view or the homework list
			// is hidden. Question and Assessment notifications are skipped when assessments are
			// hidden.
			if ((notificationCategory.equalsIgnoreCase("Assignment") || notificationCategory
					.equalsIgnoreCase("AssignmentQuestion"))
					&& (!MultiTenancyManager.getInstance().isLeftViewVisible() || !MultiTenancyManager
							.getInstance().isHomeWorkListVisible())) {
				return;
			}

			if ((notificationCategory.equalsIgnoreCase("Question") || notificationCategory
					.equalsIgnoreCase("Assessment"))
					&& !MultiTenancyManager.getInstance().isAssessmentsVisible()) {
				return;
			}

			// The detail layout is inflated without a parent and set as content of the same
			// Dialog. This replaces the list rather than opening a second dialog, and the list
			// view survives in rootViewNotificationsList.
			LayoutInflater layoutInflator = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View notificationDetailsView = layoutInflator.inflate(
					R.layout.notificationdetailslayout, null);
			final Dialog notificationListDialog = getDialog();
			notificationListDialog.setContentView(notificationDetailsView);

			TextView title = (TextView) notificationDetailsView.findViewById(R.id.title);
			TextView description = (TextView) notificationDetailsView.findViewById(R.id.content);
			TextView message = (TextView) notificationDetailsView.findViewById(R.id.message);
			TextView date = (TextView) notificationDetailsView.findViewById(R.id.content_date);
			ImageView imgThumbnail = (ImageView) notificationDetailsView
					.findViewById(R.id.productthumbnail);
			TextView entityDetailsTitle = (TextView) notificationDetailsView
					.findViewById(R.id.entitydetailstitle);
			TextView entityDetailsAuthor = (TextView) notificationDetailsView
					.findViewById(R.id.entitydetailsauthor);
			TextView entityDetailsDescription = (TextView) notificationDetailsView
					.findViewById(R.id.entitydetailsdescription);

			Button btnEntityAction = (Button) notificationDetailsView
					.findViewById(R.id.entityactionbtn);

			Resources res = activity.getResources();
			// The four assignment and assessment categories share this branch; the notification
			// type picks the button label and listener, and the shared tail fills in the title,
			// description and entity details.
			if (notificationCategory.equalsIgnoreCase("Assignment")
					|| notificationCategory.equalsIgnoreCase("AssignmentQuestion")
					|| notificationCategory.equalsIgnoreCase("Question")
					|| notificationCategory.equalsIgnoreCase("Assessment")) {

				// Stays null for delete-assignment and for unrecognised types, where the button is
				// also hidden. Setting a null listener leaves the button without an action.
				OnClickListener onEntityActionClickListener = null;
				String notificationType = notification.getNotificationType();
				if (notificationType.equalsIgnoreCase("edit-assignment")) {
					btnEntityAction
							.setText(res.getString(R.string.ID_NOTIFICATION_VIEW_ASSIGNMENT));

					onEntityActionClickListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							// On a Chromebook the toast is only a warning: the dialog is still
							// dismissed and the assignment is still launched.
							if (LaunchPadUtilities.isChromebookEnvironment()) {
								showNoHomeworkSupport();
							}
							notiDialogFragInstance.dismiss();
							ProductLaunchUtils.launchAssignment(NotificationDialog.this,
									notification);
						}
					};

				}

				else if (notificationType.equalsIgnoreCase("delete-assignment")) {
					btnEntityAction.setVisibility(View.GONE);
				}

				else if (notificationType.equalsIgnoreCase("create-assignment")) {
					btnEntityAction
							.setText(res.getString(R.string.ID_NOTIFICATION_VIEW_ASSIGNMENT));

					onEntityActionClickListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (LaunchPadUtilities.isChromebookEnvironment()) {
								showNoHomeworkSupport();
							}
							notiDialogFragInstance.dismiss();
							ProductLaunchUtils.launchAssignment(NotificationDialog.this,
									notification);
						}
					};
				}

				else if (notificationType.equalsIgnoreCase("evaluate-assignment")
						|| notificationType.equalsIgnoreCase("evaluate-prompt")
						|| notificationType.equalsIgnoreCase("evaluate-assessment")) {
					// For evaluate types, the category picks the target: Assignment launches the
					// assignment with the Chromebook check, Assessment launches the assessment,
					// and AssignmentQuestion or Question opens the inkpad with the entity id as a
					// string.
					btnEntityAction.setText(res.getString(R.string.ID_NOTIFICATION_VIEW_SCORE));
					if (notificationCategory.equalsIgnoreCase("Assignment")) {
						onEntityActionClickListener = new OnClickListener() {

							@Override
							public void onClick(View v) {

								if (LaunchPadUtilities.isChromebookEnvironment()) {
									showNoHomeworkSupport();
								}
								notiDialogFragInstance.dismiss();
								ProductLaunchUtils.launchAssignment(NotificationDialog.this,
										notification);

							}

						};
					} else if (notificationCategory.equalsIgnoreCase("Assessment")) {
						btnEntityAction.setText(res.getString(R.string.ID_NOTIFICATION_VIEW_SCORE));

						onEntityActionClickListener = new OnClickListener() {

							@Override
							public void onClick(View v) {
								notiDialogFragInstance.dismiss();
								ProductLaunchUtils.launchAssessment(NotificationDialog.this,
										notification);
							}
						};
					} else {
						onEntityActionClickListener = new OnClickListener() {

							@Override
							public void onClick(View v) {
								notiDialogFragInstance.dismiss();
								ProductLaunchUtils.launchInkpad(NotificationDialog.this,
										String.valueOf(notification.getEntityDetailsEntityId()));
							}
						};
					}
				}

				else if (notificationType.equalsIgnoreCase("feedback-assignment")
						|| notificationType.equalsIgnoreCase("feedback-prompt")
						|| notificationType
								.equalsIgnoreCase("feedback-assessment")) {
					// Feedback types use the feedback label, except that the Assessment category
					// overwrites it with the score label before setting its listener.
					btnEntityAction.setText(res.getString(R.string.ID_NOTIFICATION_VIEW_FEEDBACK));

					if (notificationCategory.equalsIgnoreCase("Assignment")) {
						onEntityActionClickListener = new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (LaunchPadUtilities.isChromebookEnvironment()) {
									showNoHomeworkSupport();
								}
								notiDialogFragInstance.dismiss();
								ProductLaunchUtils.launchAssignment(NotificationDialog.this,
										notification);

							}
						};
					} else if (notificationCategory.equalsIgnoreCase("Assessment")) {
						btnEntityAction.setText(res.getString(R.string.ID_NOTIFICATION_VIEW_SCORE));
						onEntityActionClickListener = new OnClickListener() {

							@Override
							public void onClick(View v) {
								notiDialogFragInstance.dismiss();
								ProductLaunchUtils.launchAssessment(NotificationDialog.this,
										notification);
							}
						};
					} else {
						onEntityActionClickListener = new OnClickListener() {

							@Override
							public void onClick(View v) {
								notiDialogFragInstance.dismiss();
								ProductLaunchUtils.launchInkpad(NotificationDialog.this,
										String.valueOf(notification.getEntityDetailsEntityId()));
							}
						};
					}
				}

				else if (notificationType.equalsIgnoreCase("update-assignment")) {
					btnEntityAction
							.setText(res.getString(R.string.ID_NOTIFICATION_VIEW_ASSIGNMENT));
					onEntityActionClickListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (LaunchPadUtilities.isChromebookEnvironment()) {
								showNoHomeworkSupport();
							}
							notiDialogFragInstance.dismiss();
							ProductLaunchUtils.launchAssignment(NotificationDialog.this,
									notification);
						}
					};
				}

				else if (notificationType.equalsIgnoreCase("assign-assessment")) {
					// Unlike the other action buttons, this listener launches the assessment
					// without dismissing the dialog first.
					btnEntityAction.setText(res.getString(R.string.ID_NOTIFICATION_VIEW_ASSESSMENT));
					onEntityActionClickListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							ProductLaunchUtils.launchAssessment(NotificationDialog.this,
									notification);
						}
					};

				}

				else {
					btnEntityAction.setVisibility(View.GONE);
				}

				btnEntityAction.setOnClickListener(onEntityActionClickListener);

				// The entity title "product" or "assignment" (any case) is replaced by a localized
				// string; any other title is shown exactly as received.
				if (notification.getEntityDetailsTitle().equalsIgnoreCase("product")) {
					title.setText(res.getString(R.string.content));
				}

				else if (notification.getEntityDetailsTitle().equalsIgnoreCase("assignment")) {
					title.setText(res.getString(R.string.homework));
				}

				else {
					title.setText(notification.getEntityDetailsTitle());
				}

				// The trailing newline adds spacing below the description in the detail layout.
				description.setText(notification.getEntityDetailsDescription() + "\n");
				date.setText(notification.getCreatedOn());
				String entityID = String.valueOf(notification.getEntityDetailsEntityId());

				// An entity id of 0 hides the whole entity-details block, so no thumbnail lookup
				// happens. For example, id 0 becomes the string "0" and takes this branch.
				if (entityID.equals("0")) {
					notificationDetailsView.findViewById(R.id.entitydetails).setVisibility(
							View.GONE);
				} else {
					entityDetailsTitle.setText(notification.getEntityDetailsEntityTitle());
					String author = notification.getEntityDetailsEntityAuthor();
					// An empty author hides the author view. In this branch a non-empty author is
					// shown as is, without the "by" prefix the Product and Collaboration branches
					// add.
					if (author.equals("")) {
						entityDetailsAuthor.setVisibility(View.GONE);
					} else {
						entityDetailsAuthor.setText(author);
					}

					// The thumbnail is read from the bookshelf data path plus the entity id and
					// "_List.png". For example, id 42 gives the path followed by "42_List.png".
					Bitmap thumbnail = ImageCache
							.getImage(LaunchPadConstants.BOOK_SHELF_DATA_PATH
									+ entityID
									+ "_List.png");
					// Without a thumbnail, the image view is hidden and the description gets two
					// trailing newlines instead of one, to add spacing in the layout.
					if (thumbnail == null) {
						imgThumbnail.setVisibility(View.GONE);
						entityDetailsDescription
								.setText(notification.getEntityDetailsEntityDescription() + "\n\n");
					} else {
						imgThumbnail.setImageBitmap(thumbnail);
						entityDetailsDescription.setText(notification
								.getEntityDetailsEntityDescription() + "\n");
					}
				}

			} else if (notificationCategory.equalsIgnoreCase("Product")) {
				// For Product notifications, product-assign opens the product and product-unassign
				// hides the button. Any other type leaves the button as the layout defines it,
				// with no listener set here.
				String notificationType = notification.getNotificationType();

				if (notificationType.equalsIgnoreCase("product-assign")) {
					btnEntityAction
							.setText(res.getString(R.string.ID_NOTIFICATION_VIEW_PRODUCT));
					btnEntityAction.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ProductLaunchUtils.launchProduct(NotificationDialog.this, notification);
						}
					});
				}

				else if (notificationType.equalsIgnoreCase("product-unassign")) {
					btnEntityAction.setVisibility(View.GONE);
				}

				if (notification.getEntityDetailsTitle().equalsIgnoreCase("product")) {
					title.setText(res.getString(R.string.content));
				}

				else if (notification.getEntityDetailsTitle().equalsIgnoreCase("assignment")) {
					title.setText(res.getString(R.string.homework));
				}

				else {
					title.setText(notification.getEntityDetailsTitle());
				}

				description.setText(notification.getEntityDetailsDescription() + "\n");
				date.setText(notification.getCreatedOn());

				// Unlike the assignment branch, this branch does not check for an entity id of 0;
				// the entity block is always filled in.
				entityDetailsTitle.setText(notification.getEntityDetailsEntityTitle());
				String author = notification.getEntityDetailsEntityAuthor();
				if (author.equals("")) {
					entityDetailsAuthor.setVisibility(View.GONE);
				} else {
					entityDetailsAuthor.setText(res.getString(R.string.AUTHOR_BY) + " " + author);
				}

				Bitmap thumbnail = ImageCache.getImage(LaunchPadConstants.BOOK_SHELF_DATA_PATH
						+ notification.getEntityDetailsEntityId()
						+ "_List.png");
				if (thumbnail == null) {
					imgThumbnail.setVisibility(View.GONE);
					entityDetailsDescription.setText(notification
							.getEntityDetailsEntityDescription() + "\n\n");
				} else {
					imgThumbnail.setImageBitmap(thumbnail);
					entityDetailsDescription.setText(notification
							.getEntityDetailsEntityDescription() + "\n");
				}

			} else if (notificationCategory.equalsIgnoreCase("Collaboration")) {
				String notificationType = notification.getNotificationType();

				// Created, updated and commented collaborations open through launchProduct; the
				// deleted types hide the button.
				if (notificationType.equalsIgnoreCase("created_collaboration")
						|| notificationType
								.equalsIgnoreCase("updated_collaboration")
						|| notificationType.equalsIgnoreCase("updated_comment")
						|| notificationType.equalsIgnoreCase("added_comment")) {
					btnEntityAction
							.setText(res.getString(R.string.ID_NOTIFICATION_VIEW_COLLABORATION));
					btnEntityAction.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ProductLaunchUtils.launchProduct(NotificationDialog.this, notification);
						}
					});
				}

				else if (notificationType.equalsIgnoreCase("deleted_comment")
						|| notificationType
								.equalsIgnoreCase("deleted_collaboration")) {
					btnEntityAction.setVisibility(View.GONE);
				}

				// Collaboration titles are always shown exactly as received, without the product
				// or assignment mapping.
				title.setText(notification.getEntityDetailsTitle());

				// The message view is made visible only when the notification carries a non-empty
				// message.
				if (!notification.getMessage().equalsIgnoreCase("")) {
					message.setVisibility(View.VISIBLE);
					message.setText(notification.getMessage());
				}
				description.setText(notification.getEntityDetailsDescription() + "\n");
				date.setText(notification.getCreatedOn());

				entityDetailsTitle.setText(notification.getEntityDetailsEntityTitle());
				String author = notification.getEntityDetailsEntityAuthor();
				if (author.equals("")) {
					entityDetailsAuthor.setVisibility(View.GONE);
				} else {
					entityDetailsAuthor.setText(res.getString(R.string.AUTHOR_BY) + " " + author);
				}

				Bitmap thumbnail = ImageCache.getImage(LaunchPadConstants.BOOK_SHELF_DATA_PATH
						+ notification.getEntityDetailsEntityId()
						+ "_List.png");
				if (thumbnail == null) {
					imgThumbnail.setVisibility(View.GONE);
					entityDetailsDescription.setText(notification
							.getEntityDetailsEntityDescription() + "\n\n");
				} else {
					imgThumbnail.setImageBitmap(thumbnail);
					entityDetailsDescription.setText(notification
							.getEntityDetailsEntityDescription() + "\n");
				}

			} else {

				// Other external categories use the notification's own title and description
				// instead of its entity details. They also hide the action button and the entity
				// block, and an empty title hides the title view.
				String groupsTitle = notification.getTitle();
				if (groupsTitle.isEmpty()) {
					title.setVisibility(View.GONE);
				} else {
					title.setText(groupsTitle);
				}

				description.setText(notification.getDescription() + "\n");
				date.setText(notification.getCreatedOn());
				btnEntityAction.setVisibility(View.GONE);
				notificationDetailsView.findViewById(R.id.entitydetails).setVisibility(View.GONE);
			}

			// Going back restores the notification list in the same dialog
			View backButton = notificationDetailsView.findViewById(R.id.btnback);
			// Every touch event on the back button restores the list, not just a completed click.
			// Returning true consumes the event.
			backButton.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					notificationListDialog.setContentView(rootViewNotificationsList);
					return true;
				}
			});
		}
	}

	/**
	 * Shows a long toast saying homework is not supported, using the activity captured in onCreate
	 * as its context.
	 */
	private void showNoHomeworkSupport() {
		Toast.makeText(activity, getResources().getString(R.string.no_homework_support),
				Toast.LENGTH_LONG).show();
	}
}
