/*
 * Routes a tapped notification to an assignment, product, assessment or inkpad screen, depending
 * on which screen opened the notification dialog. Each static method reads the dialog's activity
 * and its two origin flags, isFromAssignmentActivity and isFromProdcutLaunchActivity. Assignments
 * and products are looked up in the shared LaunchPadConstants data by the notification's entity
 * id. When the item is missing, not downloaded, or the device is offline, the method shows an
 * alert instead of navigating.
 */
package com.prirara.pullnotifications;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.evderex.R;
import com.prirara.launchpad.AssignmentsActivity;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.ProductAccess;
import com.prirara.launchpad.ProductLaunchActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.AssignmentsDAO;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.student.AssignmentsLeftFragment;
import com.prirara.student.StudentCenterFragment;
import com.prirara.student.StudentLeftFragment;

public class ProductLaunchUtils {

	/**
	 * The origin flags are tested in order: assignment screen, then product launch screen, then
	 * the home screen as the fallback. In every branch the assignment is found by its entity id
	 * turned into a string, and an index of -1 means it was not found, which shows the not-found
	 * alert.
	 */
	static void launchAssignment(final NotificationDialog notiDialog, final Notifications notiObj) {
		if (notiDialog.isFromAssignmentActivity) {
			AssignmentsActivity assignmentAct = (AssignmentsActivity) notiDialog.activity;
			AssignmentsLeftFragment assignLeftFrag = (AssignmentsLeftFragment) assignmentAct.getAssignmentLeftFragment();
			int foundIndex = notiDialog.notificationManager.getAssignmentDAOIndex("" + notiObj.getEntityDetailsId());
			if (foundIndex == -1) {
				Resources res = assignmentAct.getResources();
				LaunchPadUtilities.showMessageAlert(-1, res.getString(R.string.APP_NAME), res.getString(R.string.ID_ASSIGNMENT_NOT_FOUND_MSG),
						notiDialog.activity);
				return;
			}
			// The index has to be stored before the DAO is read, because the DAO is taken from the
			// shared list at this same index.
			assignLeftFrag.selectedIndex = foundIndex;

			AssignmentsDAO assignDAO =  LaunchPadConstants.assignmentsDAOArrayList.get(assignLeftFrag.selectedIndex);

			// A prompt-type assignment is loaded together with its product, and this happens only
			// when a product id is present.
			if (assignDAO.getIsPromptType()) {

				if (assignDAO.getProductID() != null) {

					// getChildAt counts only visible rows, so the first visible position is
					// subtracted: selectedIndex 7 with first visible 5 gives child 2. The result
					// is null when the row is scrolled off screen, and then only the adapter
					// refresh runs.
					View row = assignLeftFrag.listViewAssignments.getChildAt(assignLeftFrag.selectedIndex - assignLeftFrag.listViewAssignments.getFirstVisiblePosition());
					if (row != null)
						row.setBackgroundColor(assignmentAct.getResources().getColor(R.color.white));
					assignLeftFrag.listViewAssignmentsAdapter.notifyDataSetChanged();

					assignmentAct.setLoadingAssignment(assignDAO);

					// The book's availability is passed as a string, for example "true", built
					// from the BookData stored under the assignment's product id.
					assignmentAct.loadAssignmentsPage(true, "" + ProductAccess.checkForBookAvailable(LaunchPadConstants.dataDict.get(assignDAO.getProductID())), assignDAO.getProductID(), assignDAO.getTitle());

				}

			} else {

				View row = assignLeftFrag.listViewAssignments.getChildAt(assignLeftFrag.selectedIndex - assignLeftFrag.listViewAssignments.getFirstVisiblePosition());
				if (row != null)
					row.setBackgroundColor(assignmentAct.getResources().getColor(R.color.white));
				assignLeftFrag.listViewAssignmentsAdapter.notifyDataSetChanged();

				assignmentAct.setLoadingAssignment(assignDAO);
				// A non-prompt assignment carries no product, so empty strings stand in for the
				// availability, product id and title.
				assignmentAct.loadAssignmentsPage(false, "", "", "");
			}

		} else if (notiDialog.isFromProdcutLaunchActivity) {

			int assignmentIndex = notiDialog.notificationManager.getAssignmentDAOIndex("" + notiObj.getEntityDetailsId());
			if (assignmentIndex != -1)
				LaunchPadUtilities.launchAssignment(assignmentIndex, notiDialog.activity);
			else {
				Resources res = notiDialog.activity.getResources();
				LaunchPadUtilities.showMessageAlert(-1, res.getString(R.string.APP_NAME), res.getString(R.string.ID_ASSIGNMENT_NOT_FOUND_MSG),
				notiDialog.activity);
			}

		} else {

			Resources res = notiDialog.getResources();
			// The activity is cast to HomeActivity here. If the left fragment is not found,
			// nothing happens at all, and no alert is shown.
			StudentLeftFragment studentLeftFragment = (StudentLeftFragment) LaunchPadUtilities.getFragment((HomeActivity) notiDialog.activity, R.id.home_left_frag);
			if (studentLeftFragment != null) {

				int assignmentIndex = notiDialog.notificationManager.getAssignmentDAOIndex("" + notiObj.getEntityDetailsId());

				if (assignmentIndex != -1)
					studentLeftFragment.launchAssignment(assignmentIndex);
				else
					LaunchPadUtilities.showMessageAlert(-1, res.getString(R.string.APP_NAME), res.getString(R.string.ID_ASSIGNMENT_NOT_FOUND_MSG),
					notiDialog.activity);

			}
		}
	}

	/**
	 * The shared dialog instance is dismissed first, so any alert or navigation that follows shows
	 * without the dialog. A missing BookData and a null eBookPath each produce their own alert.
	 */
	static void launchProduct(final NotificationDialog notiDialog, final Notifications notiObj) {

		NotificationDialog.notiDialogFragInstance.dismiss();
		BookData bd = LaunchPadConstants.dataDict.get(String.valueOf(notiObj.getEntityDetailsId()));
		if (bd == null) {
			Resources res = notiDialog.activity.getResources();
			LaunchPadUtilities.showMessageAlert(-1, res.getString(R.string.APP_NAME), res.getString(R.string.ID_PRODUCT_NOT_FOUND_MSG),
					notiDialog.activity);
		}
		else {
			if(bd.eBookPath == null) {
				Resources res = notiDialog.activity.getResources();
				LaunchPadUtilities.showMessageAlert(-1, res.getString(R.string.APP_NAME), res.getString(R.string.ID_PRODUCT_NOT_DOWNLOAD_MSG),
						notiDialog.activity);
			} else {

				// Coming from the assignment or product launch screen, the method only finishes
				// that activity. From home, the student center fragment opens the book, passing
				// the entity detail object id.
				if(notiDialog.isFromAssignmentActivity || notiDialog.isFromProdcutLaunchActivity) {
					notiDialog.activity.finish();
				}else {
					((StudentCenterFragment) LaunchPadUtilities.getFragment((HomeActivity) notiDialog.activity, R.id.student_center_frag))
							.getProdAccess().productAccessedFor(bd, notiObj.getEntityDetailObjectID());
				}
			}

		}
	}
	/**
	 * Network access is required. When offline, the live-internet alert is shown and the dialog
	 * stays open.
	 */
	static void launchAssessment(final NotificationDialog notiDialog, final Notifications notiObj) {

		if(LaunchPadUtilities.isInternetAvailable())
		{

			// The product launch screen is already in front, so the assessment is loaded in place
			// rather than started as a new activity.
			if (notiDialog.isFromProdcutLaunchActivity)
			{
				((ProductLaunchActivity)notiDialog.activity).loadAssessment();
				notiDialog.dismiss();
			}
			else
			{
				// Starts ProductLaunchActivity in assessment mode for this entity id, with request
				// code 100 so the caller's onActivityResult can recognize the result.
				Intent intent = new Intent(notiDialog.activity, ProductLaunchActivity.class);
				intent.putExtra("IsLandscapeOnly", false);
				intent.putExtra("isAssessment", true);
				intent.putExtra("id", notiObj.getEntityDetailsId());
				notiDialog.activity.startActivityForResult(intent, 100);
				notiDialog.dismiss();
			}
		}else
		{
			Resources res = notiDialog.activity.getResources();
			LaunchPadUtilities.showMessageAlert(-1, res.getString(R.string.APP_NAME), res.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG),
					notiDialog.activity);
		}

	}
	/**
	 * A null bookID does nothing. Otherwise the inkpad screen is started, and then the calling
	 * activity is finished when it is the assignment or product launch screen.
	 */
	static void launchInkpad(final NotificationDialog notiDialog, String bookID) {

		if(bookID != null) {
			if (LaunchPadUtilities.isInternetAvailable())
			{
				Intent intent = new Intent(notiDialog.activity, ProductLaunchActivity.class);
				intent.putExtra("IsLandscapeOnly", false);
				intent.putExtra("ProductID", bookID);
				intent.putExtra("isInkpad", true);
				notiDialog.activity.startActivityForResult(intent, 100);
				if(notiDialog.isFromAssignmentActivity || notiDialog.isFromProdcutLaunchActivity) {
					notiDialog.activity.finish();
				}
			}
			else
			{
				LaunchPadUtilities.showMessageAlert(-1, notiDialog.activity.getString(R.string.APP_NAME), notiDialog.activity.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG), notiDialog.activity);
			}
		}
	}
}
