package com.prirara.launchpad;

import java.util.TimerTask;

/**
 * Checks on every run whether the login token is still valid, as HomeActivity does on restart:
 * HomeActivity.checkUserToken asks the validateToken service and logs in again when the server
 * rejects the token. HomeActivity schedules this task every 30 minutes and cancels it when its
 * variables are released.
 */
public class TokenValidatorTimerTask extends TimerTask {

	private HomeActivity homeActivity;

	public TokenValidatorTimerTask(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	@Override
	public void run() {
		// The check starts an AsyncTask and may show dialogs, so it runs on the main thread.
		homeActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				homeActivity.checkUserToken();
			}
		});
	}
}
