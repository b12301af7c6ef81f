/*
 * Lets a user ask the server for a password reset by username. A submit tap or the Enter key runs
 * sendForgotPasswordRequest, which checks connectivity and input, shows a progress dialog and
 * sends the request. The callback maps the server code through getResponse to a single alert.
 * Around this, the isViewShifted flag pairs each 200-pixel upward shift of the content, made when
 * the field is touched, with one downward shift when the keyboard is hidden or back is pressed, so
 * the layout returns to where it started.
 */
package com.prirara.launchpad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.mreadoffline.AfterPostExecute;
import com.prirara.launchpad.mreadoffline.MreadOfflineHTTPRequestHandler;
import com.prirara.launchpad.utilities.KeyPreImeEditText;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity {

	private EditText userNameEditText;
	private Button sumbitButton;
	private Button cancelButton;
	private ProgressDialog progressDialog;
	/**
	 * Holds the view with id rootlayout, whose background follows the orientation.
	 */
	private RelativeLayout backgroundLayout;
	/**
	 * Holds the view with id contentlayout, which is the view moved up and down for the keyboard.
	 */
	private RelativeLayout rootLayout;
	/**
	 * True while the content sits 200 px above its resting place; it keeps the touch listener from
	 * shifting twice and the hide paths from shifting back when nothing was moved.
	 */
	private boolean isViewShifted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		setUpViews();

		// Any orientation other than landscape, including undefined, gets the portrait background
		// here.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			backgroundLayout
					.setBackgroundResource(R.drawable.login_screen_bg_landscape);
		} else {
			backgroundLayout
					.setBackgroundResource(R.drawable.login_screen_bg_portrait);
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				finish();
			}
		});
		sumbitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					sendForgotPasswordRequest();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		((KeyPreImeEditText) userNameEditText).setOnKeyPreImeListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return onKeyPreIme(keyCode, event);
			}
		});
		// Returns false so the touch still reaches the field and it gains focus; the shift happens
		// only on the first touch until the keyboard is hidden again, so Y goes from 0 to -200 and
		// no further.
		userNameEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!LaunchPadUtilities.isChromebookEnvironment()
						&& !isViewShifted) {
					isViewShifted = true;
					moveViewUpwardForKeyBoard();
				}
				return false;
			}
		});

		// Touching anywhere on the background closes the keyboard and undoes the shift; returning
		// false leaves the event unconsumed.
		findViewById(R.id.rootlayout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});
		// The keyboard stays closed when the screen opens, so the view starts unshifted, matching
		// isViewShifted being false.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void sendForgotPasswordRequest() {
		hideSoftKeyboard();
		if (!LaunchPadUtilities.isInternetAvailable()) {
			LaunchPadUtilities
					.showMessageAlert(
							-1,
							getString(R.string.APP_NAME),
							getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG),
							ForgotPasswordActivity.this);
			return;
		}

		// Trimmed so that a name made only of spaces counts as empty below.
		final String username = userNameEditText.getText().toString().trim();

		if (username.equals("")) {
			LaunchPadUtilities.showMessageAlert(-1,
					getString(R.string.APP_NAME),
					getString(R.string.message_enter_username),
					ForgotPasswordActivity.this);
			return;
		}
		// Any result reaching the callback dismisses this dialog before the result is checked.
		progressDialog = ProgressDialog.show(ForgotPasswordActivity.this, "",
				"");
		MreadOfflineHTTPRequestHandler httpPostHandler = new MreadOfflineHTTPRequestHandler(
				false, new AfterPostExecute() {
					@Override
					public void takeActionAfterPostExecute(String result) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						// A null result, CONNECTIVITY_ERROR, or anything starting with NOT_OK ends
						// here with only the dialog closed and no alert shown.
						if (result != null) {
							if (!result.equals("CONNECTIVITY_ERROR")
									&& !result.startsWith("NOT_OK")) {
								JSONObject response;
								try {
									String userType = "";
									response = new JSONObject(result);
									// get throws if userAccSrvRes is absent, and the catch below
									// then prints the error without showing an alert.
									JSONObject responceMessage = (JSONObject) response
											.get("userAccSrvRes");
									JSONObject userSessionData = responceMessage
											.optJSONObject("userSessionData");
									// userType stays empty when there is no session data, so a
									// success then shows the check-email message.
									if (userSessionData != null) {
										userType += userSessionData
												.optString("userType");
									}

									String code = responceMessage
											.optString("code");
									// optString gives an empty string for a missing code, which
									// makes parseInt throw into the same catch.
									String encryptedMsg = getResponse(code);
									if (encryptedMsg.equals("success")) {
										if (userType
												.equalsIgnoreCase("learner")) {
											LaunchPadUtilities
													.showMessageAlert(
															-1,
															getString(R.string.APP_NAME),
															getString(R.string.message_contact_teacher),
															ForgotPasswordActivity.this);
										} else {
											LaunchPadUtilities
													.showMessageAlert(
															-1,
															getString(R.string.APP_NAME),
															getString(R.string.message_check_email),
															ForgotPasswordActivity.this);
										}
									} else if (encryptedMsg
											.equals("invaliduser")) {
										LaunchPadUtilities
												.showMessageAlert(
														-1,
														getString(R.string.APP_NAME),
														getString(R.string.message_invalid_user),
														ForgotPasswordActivity.this);
									} else if (encryptedMsg
											.equals("requestfail")) {
										LaunchPadUtilities
												.showMessageAlert(
														-1,
														getString(R.string.APP_NAME),
														getString(R.string.message_request_fail),
														ForgotPasswordActivity.this);

									} else {
										// Covers every code getResponse does not map; for example,
										// 500 gives an empty string and shows the default server
										// error.
										LaunchPadUtilities
												.showMessageAlert(
														-1,
														getString(R.string.APP_NAME),
														getString(R.string.ID_DEFAULT_SERVER_ERROR_MESSAGE),
														ForgotPasswordActivity.this);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}, false);

		// The trimmed username is appended as given after the URL prefix, followed by the tenant
		// parameter.
		httpPostHandler.execute(LaunchPadConstants.FORGOT_PASSWORD_URL
				+ username + "&tenant=" + LaunchPadConstants.TENANT_MAGIC);
	}

	/**
	 * Maps a numeric server code to a word: 200 becomes success, 705 and 2020 both become
	 * invaliduser, and anything else becomes an empty string; a non-numeric code throws
	 * NumberFormatException to the caller.
	 */
	private String getResponse(String code) {
		String msg = "";
		int codeVal = Integer.parseInt(code);
		switch (codeVal) {
		case 200:
			msg = "success";
			break;
		case 705:
			msg = "invaliduser";
			break;
		case 2020:
			msg = "invaliduser";
			break;
		}
		return msg;
	}

	private void moveViewUpwardForKeyBoard() {
		// Each call moves 200 px from the current Y, so calls must pair with
		// moveViewDownwardForKeyBoard, which isViewShifted enforces.
		rootLayout.setY(rootLayout.getY() - ((float) 200.0));
	}

	private void moveViewDownwardForKeyBoard() {
		rootLayout.setY(rootLayout.getY() + ((float) 200.0));

	}

	/**
	 * The cancel, submit and background-touch paths call this; the try keeps a failure here from
	 * stopping them, so finish still runs after cancel.
	 */
	public void hideSoftKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					userNameEditText.getApplicationWindowToken(), 0);
			if (!LaunchPadUtilities.isChromebookEnvironment() && isViewShifted) {
				isViewShifted = false;
				moveViewDownwardForKeyBoard();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The back key is seen here, through the field, before the keyboard closes, so the shift
		// is undone as the keyboard goes away; the key goes on to close it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& !LaunchPadUtilities.isChromebookEnvironment() && isViewShifted) {
			isViewShifted = false;
			moveViewDownwardForKeyBoard();
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 66 is KeyEvent.KEYCODE_ENTER, so releasing Enter submits just like the button, and the
		// event still goes on to the default handling.
		if (keyCode == 66) {
			try {
				sendForgotPasswordRequest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	private void setUpViews() {
		sumbitButton = (Button) findViewById(R.id.forgotpass_btnsubmit);
		cancelButton = (Button) findViewById(R.id.forgotpass_btncancel);
		userNameEditText = (EditText) findViewById(R.id.forgotpass_useremail);
		backgroundLayout = (RelativeLayout) findViewById(R.id.rootlayout);
		rootLayout = (RelativeLayout) findViewById(R.id.contentlayout);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Unlike onCreate, an orientation that is neither landscape nor portrait leaves the
		// background unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			backgroundLayout
					.setBackgroundResource(R.drawable.login_screen_bg_landscape);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			backgroundLayout
					.setBackgroundResource(R.drawable.login_screen_bg_portrait);
		}
	}
}
