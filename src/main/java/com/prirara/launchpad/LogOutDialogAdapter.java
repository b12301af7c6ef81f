/*
 * Feeds a fixed string array to the options ListView as one text row per string, with each item ID
 * equal to its position. getView inflates a row only when no recycled view is offered and keeps
 * the row's TextView in a DialogHolder tag. LogOutDialog reads that same tag to learn which option
 * was tapped.
 */
package com.prirara.launchpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evderex.R;

/**
 * LogOutDialogAdapter is an adapter used to show the options/items in
 * {@link LogOutDialog}
 **/
public class LogOutDialogAdapter extends BaseAdapter {

	/**
	 * Holds the caller's array as given; its length is the row count.
	 */
	public String[] dialogItems;
	private Context mContext;

	public LogOutDialogAdapter(LogOutDialog logOutDialog, String[] logoutItems,
			Context context) {
		this.dialogItems = logoutItems;
		mContext = context;
	}

	public int getCount() {
		return dialogItems.length;
	}

	public Object getItem(int position) {
		return dialogItems[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View dialog, ViewGroup parent) {
		View view;
		DialogHolder dialogHolder;
		// A recycled row already carries its DialogHolder, so only new rows are inflated and
		// looked up.
		if (dialog == null) {
			dialogHolder = new DialogHolder();
			LayoutInflater inflate = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, and ListView attaches the returned view itself.
			view = inflate.inflate(R.layout.logoutdialog_row, null);
			dialogHolder.textview1 = (TextView) view
					.findViewById(R.id.logoutView1);
			view.setTag(dialogHolder);
		} else {
			view = dialog;
			dialogHolder = (DialogHolder) view.getTag();
		}

		dialogHolder.textview1.setText(dialogItems[position]);

		return view;
	}

	/**
	 * The tag object on each row. textview1 is package-private so that LogOutDialog's click
	 * listener can read the row text.
	 */
	public static class DialogHolder {
		TextView textview1;

	}
}
