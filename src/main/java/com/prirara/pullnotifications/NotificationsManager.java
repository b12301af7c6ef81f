package com.prirara.pullnotifications;

import android.util.Log;

import com.prirara.launchpad.constants.LaunchPadConstants;

import java.util.ArrayList;
import java.util.List;

public class NotificationsManager 
{
	private List<Notifications> notificationList = new ArrayList<Notifications>();
	private int unreadNotificationsCount;

	protected void addNotification(Notifications notification) // from web service
	{
		notificationList.add(notification);
	}

	// Count Of Notifications
	public int getNotificationCount() {
		return notificationList.size();
	}

	protected void deleteAllNotifications() {
		Log.e("Clear Notifications","All notifications clear");
		notificationList.clear();
	}

	public int getUnreadNotificationsCount() {
		return unreadNotificationsCount;
	}

	protected void setUnreadNotifications(int unreadNotifications) {
		this.unreadNotificationsCount = unreadNotifications;
	}
	
	protected void reduceUnreadNotificationsCount() {
		unreadNotificationsCount = unreadNotificationsCount - 1;
	}
	
	// notification at respective position
	public Notifications getNotificationAtIndex(int index) {
		return notificationList.get(index);
	}

	protected int getAssignmentDAOIndex(String assignmentID) {
		for (int index = 0 , count = LaunchPadConstants.assignmentsDAOArrayList.size(); index < count; index++) {
			if (LaunchPadConstants.assignmentsDAOArrayList.get(index).getAssignmentId().equals(assignmentID))
				return index;
		}
		return -1;
	}
	
	
}
