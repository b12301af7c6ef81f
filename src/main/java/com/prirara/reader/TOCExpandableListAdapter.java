/*
 * Feeds an ExpandableListView table of contents from JSON held on ReaderLaunchActivity. Groups
 * come from expandaleGroupArray. A group's children are found by looking up the group object in
 * expandaleDict, and its child count is found the same way in tocDict. Rows show each object's
 * title, read under the key given by the toc_title string resource. When the theme defines the
 * parent and leaf cell items, their colours and images override the layout and resource defaults.
 */
package com.prirara.reader;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.theme.ThemeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class TOCExpandableListAdapter extends BaseExpandableListAdapter {

    ThemeItem groupItem,childItem;

	ReaderLaunchActivity readerAct;

	/**
	 * Leaves readerAct and both theme items unset, although every data method reads through
	 * readerAct.
	 */
	public TOCExpandableListAdapter() {
	};

	public TOCExpandableListAdapter(ReaderLaunchActivity readerLaunchActivity) {
		readerAct = readerLaunchActivity;
        try {
            // If the theme lookup throws, the items stay null and rows keep their layout and
            // resource colours.
            groupItem=readerAct.readerThemeParser.themeDict.get("Drawer_Parent_Node_Cell");
            childItem =readerAct.readerThemeParser.themeDict.get("Drawer_Leaf_Node_Cell");
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object child;
		try {
            // The group object itself is the map key. tocDict must give the same list length for
            // that group, or positions reported by getChildrenCount fail here and return null.
            child=readerAct.expandaleDict.get(
					readerAct.expandaleGroupArray.get(groupPosition)).get(childPosition);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return child;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Positions serve as ids; hasStableIds returns false to match.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		JSONObject childObj = (JSONObject) getChild(groupPosition, childPosition);

		// A recycled row is reused, and a new one is inflated only when none is supplied.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) readerAct
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.reader_list_child,
					null);
		}

        RelativeLayout relativeLayout=(RelativeLayout)convertView.findViewById(R.id.reader_toc_child_bg);
		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.readerListItem);

		try {
			txtListChild.setText(childObj.getString(readerAct.getString(R.string.toc_title)));

            // Theme colour strings must be in a form Color.parseColor accepts.
            if(childItem!=null){

                relativeLayout.setBackgroundColor(Color.parseColor(childItem.getBackgroundColor().getNormalColor()));
                txtListChild.setTextColor(Color.parseColor(childItem.getTextColor().getNormalColor()));
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int childs = 0;
		// A group whose lookup throws reports 0 children, so it shows as a leaf.
		try {
			childs = readerAct.tocDict.get(
					readerAct.expandaleGroupArray.get(groupPosition)).length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childs;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object obj = null;
		try {
			obj = readerAct.expandaleGroupArray.get(groupPosition);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return obj;
	}


	@Override
	public int getGroupCount() {
		return readerAct.expandaleGroupArray.length();
	}


	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;

	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		JSONObject childObj = (JSONObject) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) readerAct
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.reader_list_group,
					null);
		}
		RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.readerListLayout);
		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.readerListHeader);

        ImageView parentImageView=(ImageView)convertView.findViewById(R.id.readerListGroupImage);

		try {
			txtListChild.setText(childObj.getString(readerAct.getString(R.string.toc_title)));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The resource colour is set first and then overwritten when a theme item exists, so it
		// acts only as the fallback. The indicator image is loaded only with a theme, as
		// imagesPath plus the selected or normal image name.
		if (isExpanded) {
			relativeLayout.setBackgroundColor(readerAct.getResources()
					.getColor(R.color.reader_cell_open_color));
            if(groupItem!=null){
                txtListChild.setTextColor(Color.parseColor(groupItem.getTextColor().getSelectedColor()));
                relativeLayout.setBackgroundColor(Color.parseColor(groupItem.getBackgroundColor().getSelectedColor()));

                LaunchPadUtilities.loadBitmapAsynchronously(parentImageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getSelectedImage());
            }
		}

		else {
			relativeLayout.setBackgroundColor(readerAct.getResources()
					.getColor(R.color.reader_cell_color));
            if(groupItem!=null){
                txtListChild.setTextColor(Color.parseColor(groupItem.getTextColor().getNormalColor()));
                relativeLayout.setBackgroundColor(Color.parseColor(groupItem.getBackgroundColor().getNormalColor()));
                LaunchPadUtilities.loadBitmapAsynchronously(parentImageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());

            }

		}

        // Hide the expand indicator for groups without children
        try {
            if (readerAct.tocDict.get(
                    readerAct.expandaleGroupArray.get(groupPosition)).length() == 0) {
                // INVISIBLE keeps the image's space so titles stay aligned. Setting VISIBLE in the
                // other branch is needed because recycled rows may arrive hidden.
                parentImageView.setVisibility(ImageView.INVISIBLE);
            }else{
                parentImageView.setVisibility(ImageView.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
