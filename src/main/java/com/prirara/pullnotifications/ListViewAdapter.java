/*
 * Binds notification entries from a NotificationsManager to list rows, reusing row views through a
 * holder kept in each view's tag. The row count and each row's data come from the manager by
 * position, and unread entries are drawn in bold with a different date colour. The title line is
 * hidden for empty titles, and two title values map to localized strings. A message line appears
 * only for collaboration entries that have a message.
 */
package com.prirara.pullnotifications;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evderex.R;

class ListViewAdapter extends BaseAdapter {
    private Activity activity;
    private NotificationsManager notificationManager;

	public int getCount() {
		return notificationManager.getNotificationCount();
	}

	public ListViewAdapter(Activity activity, NotificationsManager notificationManager) {
		this.activity = activity;
		this.notificationManager = notificationManager;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the position itself rather than a notification, so callers must look the entry up
	 * through the manager.
	 */
	public Object getItem(int position) {
		return position;
	}

    @SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		NotifyItem holder;

		// Inflates and caches the four text views only for new rows; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.notify_listitem, null, false);
			holder = new NotifyItem();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			holder.contentDate = (TextView) convertView.findViewById(R.id.content_date);
			holder.messageText = (TextView) convertView.findViewById(R.id.message);
			convertView.setTag(holder);
		} else {
			holder = (NotifyItem) convertView.getTag();

		}

		try {
			Notifications notifications = null;
			try {
				// When the lookup throws, notifications stays null and the row keeps whatever text
				// the recycled view already held.
				notifications = notificationManager.getNotificationAtIndex(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Visibility and typefaces are set on every bind because a recycled row may still
			// carry another entry's state.
			holder.title.setVisibility(View.VISIBLE);
			if (notifications != null) {
				if (!notifications.isRead()) {
					holder.title.setTypeface(null, Typeface.BOLD);
					holder.contentText.setTypeface(null, Typeface.BOLD);
					holder.messageText.setTypeface(null, Typeface.BOLD);
					holder.contentDate.setTypeface(null, Typeface.BOLD);
					holder.contentDate.setTextColor(activity.getResources().getColor(R.color.COLOR_NOTIFICATION_DATE_BOLD));
				} else {

					holder.title.setTypeface(null, Typeface.NORMAL);
					holder.messageText.setTypeface(null, Typeface.NORMAL);
					holder.contentText.setTypeface(null, Typeface.NORMAL);
					holder.contentDate.setTypeface(null, Typeface.NORMAL);
					holder.contentDate.setTextColor(activity.getResources().getColor(R.color.COLOR_NOTIFICATION_DATE_UNBOLD));
				}
				// Hidden by default and shown below only for collaboration messages, so a recycled
				// row never shows a stale message.
				holder.messageText.setVisibility(View.GONE);

				String title = notifications.getTitle();
				// An empty title hides the title line and lets the content use three lines;
				// matching on the other titles ignores case, so PRODUCT and product both show
				// R.string.content.
				if (title.equals("")) {
					holder.title.setVisibility(View.GONE);
					holder.contentText.setMaxLines(3);
				} else if (title.equalsIgnoreCase("product")) {
					holder.title.setText(activity.getString(R.string.content));
				} else if (title.equalsIgnoreCase("Homework")) {
					holder.title.setText(activity.getString(R.string.homework));
				} else {
					holder.title.setText(title);
				}

				if (notifications.getNotificationCategory().equalsIgnoreCase("Collaboration") && !notifications.getMessage().equalsIgnoreCase("")) {
					holder.messageText.setVisibility(View.VISIBLE);
					holder.messageText.setText(notifications.getMessage());
				}

				holder.contentText.setText(notifications.getDescription());

				holder.contentDate.setText(notifications.getCreatedOn());
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
