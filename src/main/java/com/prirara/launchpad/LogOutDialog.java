/*
 * Shows an options menu as a dialog just below the action bar at the top right, and acts on the
 * option the user taps. onCreate builds the static option list from tenant, login and language
 * settings. onCreateView passes that list to LogOutDialogAdapter and routes each click by
 * comparing the row's text with localized strings. onPause restores the caller's arrow icon and
 * dismisses the dialog. Logout is delegated to HomeActivity when that is the host; otherwise the
 * local logOut clears shared constants and stored preferences, cancels downloads and restarts at
 * LoginActivity. newInstance must run before the dialog is shown, because onPause uses the
 * ImageView it stores.
 */
package com.prirara.launchpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.downloader.DownloadThread;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;
import com.prirara.reader.NativeReaderTinCanHandler;

/**
 * LogOutDialog is a DialogFragment that shows the user options menu (account, about, privacy policy,
 * language and logout) and performs the logout of the user
 */

public class LogOutDialog extends DialogFragment {

	private ListView logoutListView;
	private LogOutDialogAdapter logoutAdapter;
	/**
	 * Static, so it is shared across instances. It is written in onCreate and read in
	 * onCreateView, so it always holds the list built by the most recent onCreate.
	 */
	private static String[] logoutOptionsItems;
	/**
	 * Single shared instance handed out by newInstance; after the first call the same dialog
	 * object is returned each time.
	 */
	private static LogOutDialog logoutDialogInstance;
	/**
	 * Set to false in onCreate and back to true in onPause, so it is false from creation until the
	 * dialog pauses.
	 */
	public static boolean flag = true;
	private Activity mActivity;
	/**
	 * Arrow icon of the caller, replaced on each newInstance call; onPause writes to it, so it
	 * must be set before the dialog pauses.
	 */
	private static ImageView studentDownArrow;
    /**
     * Bundled asset page that showPrivacyPolicyOption opens in PrivacyPolicyFragment.
     */
    public static String privacyPolicyLink = "file:///android_asset/PrivacyHtml/html/privacy-policy.html";

    /**
     * Only the first call creates the dialog; every call overwrites the stored arrow view, so the
     * last caller's icon is the one reset in onPause.
     */
    public static LogOutDialog newInstance(ImageView parentView) {
		if (logoutDialogInstance == null) {
			logoutDialogInstance = new LogOutDialog();
		}
		studentDownArrow = parentView;
		return logoutDialogInstance;

	}

	/**
	 * Item rules: Account appears only for individual logins, Privacy policy only when the tenant
	 * shows it, and Change language only when more than one language is supported; About and
	 * Logout always appear. For example, an individual login with the policy visible and two
	 * languages gives five items: Account, About, Privacy policy, Change language, Logout. A
	 * non-individual login with the policy hidden and one language gives only About and Logout.
	 */
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
		// Kept here so that the click handlers, logOut and logOutTinCanStatement can use it after
		// the dialog is dismissed.
		mActivity = getActivity();
		flag = false;
        if(MultiTenancyManager.getInstance().isPrivacyPolicyVisible()){
            if (LaunchPadConstants.loginnDetails.isIndividualLogin()) {
                if (LaunchPadConstants.LANGUAGE_SUPPORT_COUNT > 1)
                    logoutOptionsItems = new String[]{
                            mActivity.getResources().getString(R.string.Account),
                            mActivity.getResources().getString(R.string.about),
                            mActivity.getResources().getString(R.string.privacy_policy),
                            mActivity.getResources().getString(R.string.change_lang),
                            mActivity.getResources().getString(R.string.LOGOUT)};
                else
                    logoutOptionsItems = new String[]{
                            mActivity.getResources().getString(R.string.Account),
                            mActivity.getResources().getString(R.string.about),
                            mActivity.getResources().getString(R.string.privacy_policy),
                            mActivity.getResources().getString(R.string.LOGOUT)};
            }
            else {
                if (LaunchPadConstants.LANGUAGE_SUPPORT_COUNT > 1)
                    logoutOptionsItems = new String[]{
                            (mActivity.getResources()
                                    .getString(R.string.about)),
                            mActivity.getResources().getString(R.string.privacy_policy),
                            (mActivity.getResources()
                                    .getString(R.string.change_lang)),
                            (mActivity.getResources()
                                    .getString(R.string.LOGOUT))};
                else
                    logoutOptionsItems = new String[]{
                            (mActivity.getResources()
                                    .getString(R.string.about)),
                            mActivity.getResources().getString(R.string.privacy_policy),
                            (mActivity.getResources()
                                    .getString(R.string.LOGOUT))};
            }
        }
        else {
            if (LaunchPadConstants.loginnDetails.isIndividualLogin()) {
                if (LaunchPadConstants.LANGUAGE_SUPPORT_COUNT > 1)
                    logoutOptionsItems = new String[]{
                            mActivity.getResources().getString(R.string.Account),
                            mActivity.getResources().getString(R.string.about),
                            mActivity.getResources().getString(R.string.change_lang),
                            mActivity.getResources().getString(R.string.LOGOUT)};
                else
                    logoutOptionsItems = new String[]{
                            mActivity.getResources().getString(R.string.Account),
                            mActivity.getResources().getString(R.string.about),
                            mActivity.getResources().getString(R.string.LOGOUT)};
            } else {
                if (LaunchPadConstants.LANGUAGE_SUPPORT_COUNT > 1)
                    logoutOptionsItems = new String[]{
                            (mActivity.getResources()
                                    .getString(R.string.about)),
                            (mActivity.getResources()
                                    .getString(R.string.change_lang)),
                            (mActivity.getResources()
                                    .getString(R.string.LOGOUT))};
                else
                    logoutOptionsItems = new String[]{
                            (mActivity.getResources()
                                    .getString(R.string.about)),
                            (mActivity.getResources()
                                    .getString(R.string.LOGOUT))};
            }
        }

	}

	
	/**
	 * Puts back the arrow icon that matches the login role, then dismisses. Dismissing here means
	 * the menu does not reappear when the activity resumes.
	 */
	public void onPause() {
		super.onPause();
		flag = true;
		switch (LaunchPadConstants.loginnDetails.getLoginType()) {
		case LoginDetailsMgr.LOGINTYPE_TEACHER:
			studentDownArrow
					.setImageResource(R.drawable.user_login_teach);
			break;
		case LoginDetailsMgr.LOGINTYPE_STUDENT:
			studentDownArrow.setImageResource(R.drawable.user_login);
			break;

		default:
			studentDownArrow
					.setImageResource(R.drawable.user_login_teach);
			break;
		}

		// The state-loss variant is used because onPause can run after the host has saved its
		// state.
		dismissAllowingStateLoss();
	}

	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.logoutdialog_layout, container,
				false);
		// These window settings run on the dialog created by onCreateDialog, which happens before
		// onCreateView, so getDialog() is available here.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		getDialog().getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
		// A transparent window background means only the row layout is visible, with no default
		// dialog frame.
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams Params = getDialog().getWindow()
				.getAttributes();
		Params.gravity = Gravity.TOP | Gravity.RIGHT;
		TypedValue tv = new TypedValue();
		// With resolveRefs set to true, tv.resourceId points at the dimension resource, which
		// getDimensionPixelSize converts to pixels. For example, 56dp at density 2.0 gives y =
		// 112, which places the menu right under the action bar.
		mActivity.getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true);
		int actionBarHeight = getResources().getDimensionPixelSize(
				tv.resourceId);
		Params.y = actionBarHeight;

		logoutListView = (ListView) v.findViewById(R.id.settingListView);
		logoutAdapter = new LogOutDialogAdapter(this, logoutOptionsItems,
				getActivity());
		logoutListView.setAdapter(logoutAdapter);
		logoutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The option is identified by its displayed text rather than its position, because
				// positions shift with the options present in the list. The match ignores case,
				// and the first branch whose string matches wins.
				final String viewTag = (String) ((LogOutDialogAdapter.DialogHolder) view.getTag()).textview1.getText();
				if(mActivity.getResources().getString(R.string.Account).equalsIgnoreCase(viewTag)){
					
					// Account requires internet access; without it only an alert is shown.
					// ProductLaunchActivity opens only when the host is HomeActivity, and the
					// dialog is dismissed in every case.
					if (LaunchPadUtilities.isInternetAvailable() == false) {
						LaunchPadUtilities
								.showMessageAlert(
										-1,
										mActivity
												.getString(R.string.APP_NAME),
										mActivity
												.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG),
										mActivity);
					} else if(mActivity instanceof HomeActivity){
						Intent intent = new Intent(mActivity, ProductLaunchActivity.class);
						intent.putExtra(mActivity.getString(R.string.isIndAccount), true);
						mActivity.startActivity(intent);
					}
					
					dismissAllowingStateLoss();
				}else if (mActivity.getResources().getString(R.string.about).equalsIgnoreCase(viewTag)) {
					// Dismissed before the About fragment is shown, so only one dialog is on
					// screen.
					dismissAllowingStateLoss();
					showAboutMagicBoxFragment(mActivity);
				}else if (mActivity.getResources().getString(R.string.privacy_policy).equalsIgnoreCase(viewTag)) {
					showPrivacyPolicyOption(mActivity);
				}else if (mActivity.getResources().getString(R.string.change_lang)
                        .equalsIgnoreCase(viewTag)) {

					// After a confirmation alert, this opens the system language screen; the
					// options menu is closed first.
					dismissAllowingStateLoss();
					AlertDialog.Builder mDialoglang = new AlertDialog.Builder(
							mActivity);
					mDialoglang.setTitle(R.string.APP_NAME);

					mDialoglang.setMessage(R.string.supported_language);
					mDialoglang.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							// Below API 20 the public locale-settings action is used; from API 20
							// onwards the Settings app's LanguageSettings activity is started by
							// its explicit class name.
							if (Build.VERSION.SDK_INT < 20) {
								// this is for api level below 20
                                Intent launchLocaleSettingsIntent = new Intent(
                                        Settings.ACTION_LOCALE_SETTINGS);
                                mActivity.startActivity(launchLocaleSettingsIntent);
							}else{
								// this is for api level 20 and above
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.setClassName("com.android.settings",
										"com.android.settings.LanguageSettings");
								mActivity.startActivity(intent);
							}

						}

					});
					// The empty listener is enough, because an AlertDialog button closes the alert
					// on its own.
					mDialoglang.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}

					});
					mDialoglang.show();
				}  else if (mActivity.getResources().getString(R.string.LOGOUT)
                        .equalsIgnoreCase(viewTag)) {
					// Logout is handled by HomeActivity when it is the host, otherwise by this
					// dialog's logOut.
					if(mActivity instanceof HomeActivity){
						((HomeActivity)mActivity).logOut();
					}else{
						logOut();
					}
					
					// Runs after either logout path, so these stored entries are cleared whichever
					// activity hosts the dialog.
					SharedPreferenceAutoLoginUtils.removeLoginDetails(mActivity);
					SharedPreferenceAutoLoginUtils.resetAESEncryptionKey(mActivity);
					SharedPreferenceAutoLoginUtils.resetPollData(mActivity);
					SharedPreferenceAutoLoginUtils.clearProfileImage(mActivity);
					SharedPreferenceAutoLoginUtils.resetNotificationsData(mActivity);
					SharedPreferenceAutoLoginUtils.resetAssignmentsData(mActivity);
					SharedPreferenceAutoLoginUtils.resetUserLoginDetails(mActivity);
				}

			}
		});

		return v;

	}
	
	/**
	 * Does nothing while LaunchPadConstants.isMaskInFront is true. The logout statement is built
	 * from the current login type before any stored login data is removed.
	 */
	protected void logOut() {
		if (LaunchPadConstants.isMaskInFront == false) {
			// Deleting cache files on selection of logout option from drop-down

			LaunchPadUtilities
					.deleteFile(LaunchPadConstants.BOOK_SHELF_DATA_PATH
							+ "fliters.json");
			logOutTinCanStatement();
			LaunchPadConstants.isUserExit = true;
			LaunchPadConstants.IS_ECOM_TYPE=false;
			LaunchPadConstants.isSelectionMode = false;
			LaunchPadConstants.selected_dialog = false;
			// Clears any multi-select state, so the next user starts with no selection.
			LaunchPadConstants.selectionLinkedHashSet.clear();
			if (LaunchPadConstants.assignmentsDAOArrayList != null) {
				LaunchPadConstants.assignmentsDAOArrayList.clear();
			}
			// The list is emptied before its reference is dropped, so any other holder of the same
			// list also sees it empty.
			LaunchPadConstants.assignmentsDAOArrayList = null;

			SharedPreferenceAutoLoginUtils.removeLoginDetails(mActivity);
			SharedPreferenceAutoLoginUtils.resetAESEncryptionKey(mActivity);
			SharedPreferenceAutoLoginUtils.resetPollData(mActivity);
			SharedPreferenceAutoLoginUtils.clearProfileImage(mActivity);
			SharedPreferenceAutoLoginUtils.resetNotificationsData(mActivity);
			SharedPreferenceAutoLoginUtils.resetAssignmentsData(mActivity);
			SharedPreferenceAutoLoginUtils.resetUserLoginDetails(mActivity);
			SharedPreferenceAutoLoginUtils.resetCleverKey(mActivity);
			// Runs after the session data is cleared and before navigation, so downloads started
			// for this user stop.
			cancelAllDownloads();
			LoginActivity.backFlag = true;

			Intent loginIntent = new Intent(mActivity, LoginActivity.class);
			// Indicate To Login Screen when user is logged out.
			loginIntent.putExtra("FROM_LOGOUT", true);
			// CLEAR_TASK with NEW_TASK removes every activity in the current task, so Back cannot
			// return to screens of the logged-out session.
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Uses the Fragment's startActivity, so the dialog must still be attached to its
			// activity at this point.
			startActivity(loginIntent);
		}
	}
	
	

	/**
	 * cancelAllDownloads is used to cancel the download all the current
	 * downloads and remove the thread for download from the connection pool
	 */

	public void cancelAllDownloads() {
		System.out.println("------INSIDE cancelAllDownloads--------");
		// Each ID in productDownloads is looked up in connectionPool, and only threads that exist
		// and are not yet cancelled get cancelDownload. Because the try wraps the whole loop, an
		// exception ends the loop and later IDs are skipped.
		if (LaunchPadConstants.productDownloads != null)
		{
			try {

				for (String bID : LaunchPadConstants.productDownloads)
				{
					System.out.println("------CANCELLING--------" + bID);
					DownloadThread dThread = LaunchPadConstants.connectionPool
							.get(bID);

					if (dThread != null && !dThread.isCancelled()) {
						dThread.cancelDownload();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("------OUTSIDE cancelAllDownloads--------");
		}
	}
	

	/**
	 * The role is sent as "teacher" or "learner" with the verb "logout", the device address and
	 * UUID, and the tenant app and device names. Other login types produce no handler, and the
	 * handler is not kept.
	 */
	public void logOutTinCanStatement(){
		if (LaunchPadConstants.loginnDetails
				.getLoginType() == LoginDetailsMgr.LOGINTYPE_TEACHER) {
			// TinCan Integration For Teacher Login Mode - Signout Function.
			NativeReaderTinCanHandler t_canHandler = new NativeReaderTinCanHandler(
					mActivity, "teacher",
					LaunchPadUtilities.wifiIpAddress(mActivity),
					LaunchPadUtilities.getDeviceUUID(mActivity), "logout",
					MultiTenancyManager.getInstance().getAppName(), MultiTenancyManager.getInstance().getDeviceType());
		} else if (LaunchPadConstants.loginnDetails
				.getLoginType() == LoginDetailsMgr.LOGINTYPE_STUDENT) {
			NativeReaderTinCanHandler t_canHandler = new NativeReaderTinCanHandler(
					mActivity, "learner",
					LaunchPadUtilities.wifiIpAddress(mActivity),
					LaunchPadUtilities.getDeviceUUID(mActivity), "logout",
					MultiTenancyManager.getInstance().getAppName(), MultiTenancyManager.getInstance().getDeviceType());
		}
	}

    /**
     * The menu is closed first so that the policy page is the only dialog showing.
     */
    public void showPrivacyPolicyOption(Activity readerAct) {
        dismissAllowingStateLoss();
        loadLinkInFragment(privacyPolicyLink,readerAct);
    }

    /**
     * In one transaction this removes any fragment tagged "privacypolicyfragment", adds the step
     * to the back stack and shows a new non-cancelable PrivacyPolicyFragment; show commits the
     * transaction. It is static, so it works without a LogOutDialog instance.
     */
    public static void loadLinkInFragment(String link,Activity readerAct ) {
        FragmentTransaction ft = readerAct.getFragmentManager().beginTransaction();
        Fragment prev = readerAct.getFragmentManager().findFragmentByTag("privacypolicyfragment");
        if (prev != null) {
            ft.remove(prev);
        }
        // for backstack
        ft.addToBackStack(null);

        // create and show the dialog
        PrivacyPolicyFragment policyFragment = new PrivacyPolicyFragment(link);
        policyFragment.setCancelable(false);
        policyFragment.show(ft, "privacypolicyfragment");
    }

	/**
	 * Same pattern as loadLinkInFragment, using the "aboutMagicBoxFragment" tag. Any earlier
	 * instance is removed, so at most one About dialog is shown.
	 */
	public static void showAboutMagicBoxFragment(Activity readerAct) {
		FragmentTransaction ft = readerAct.getFragmentManager().beginTransaction();
		Fragment prev = readerAct.getFragmentManager().findFragmentByTag("aboutMagicBoxFragment");
		if (prev != null) {
			ft.remove(prev);
		}
		// for backstack
		ft.addToBackStack(null);

		// create and show the dialog
		AboutMagicBoxDialogFragment aboutMagicBoxFragment = new AboutMagicBoxDialogFragment();
        aboutMagicBoxFragment.setCancelable(false);
		aboutMagicBoxFragment.show(ft, "aboutMagicBoxFragment");
	}

}
