/*
 * Feeds the reader's drawer an expandable list in which groups are resource categories and
 * children are TeacherResourcesData entries. Group order comes from the header list, and each
 * header title is the key into the child map. Cell colors and images come from the reader
 * activity's theme dictionary. Group icons are chosen by header title and child icons by MIME
 * type, and every image is loaded asynchronously from the theme's imagesPath plus the image name.
 * Each view is cleared before loading, so recycled rows never keep an old icon.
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

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private ReaderLaunchActivity readerAct;
	/**
	 * Each title here must also be a key in the child map. Otherwise getChild and getChildrenCount
	 * get null from the map and throw a NullPointerException.
	 */
	private List<String> _listDataHeader; // header titles
	// child data keyed by header title
	private HashMap<String, List<TeacherResourcesData>> _listDataChild;
	/**
	 * Theme entries for parent and leaf cells. Either one can be null when its key is absent from
	 * the theme, and every use checks for null first, so the layout's default colors stay.
	 */
	private ThemeItem groupItem, childItem;

	public ExpandableListAdapter (ReaderLaunchActivity readerAct, List<String> listDataHeader,
			HashMap<String, List<TeacherResourcesData>> listChildData) {
		this.readerAct = readerAct;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		// If reading the theme fails, the trace is printed and both items stay null, so the list
		// still renders, only without theme colors.
		try {
			groupItem = readerAct.readerThemeParser.themeDict.get("Drawer_Parent_Node_Cell");
			childItem =  readerAct.readerThemeParser.themeDict.get("Drawer_Leaf_Node_Cell");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public Object getChild (int groupPosition, int childPosititon) {
		// A child is found in two steps: the group position gives the header title, the title
		// gives that group's list, and the child position indexes into it.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
	}

	@Override
	public long getChildId (int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView (int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TeacherResourcesData teacherResData = (TeacherResourcesData) getChild(groupPosition,
				childPosition);
		String titleName = teacherResData.getTitle();
		String mimeType = teacherResData.getMimeType();
		// A new row is inflated only when the list has no recycled view to reuse; otherwise the
		// recycled view is filled again.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.readerAct
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item, null);
		}
		RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.item_list_bg);
		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.lblListItem);
		txtListChild.setText(titleName);
		// Theme colors are strings that Color.parseColor must accept, such as "#FFFFFF". A
		// malformed value throws here, because this call is not wrapped in a try.
		if(childItem != null) {
			relativeLayout.setBackgroundColor(Color.parseColor(childItem.getBackgroundColor().getNormalColor()));
			txtListChild.setTextColor(Color.parseColor(childItem.getTextColor().getNormalColor()));
		}
		ImageView iconImageView=(ImageView)convertView.findViewById(R.id.listResoucceIcon);
		// The old bitmap is cleared first so a recycled row never shows the previous row's icon
		// while the async load runs, or when no MIME type matches.
		iconImageView.setImageBitmap(null);
		setChildImageIcon(iconImageView, mimeType);
		return convertView;
	}

	private String formatName (String name) {
		name = name.substring(name.lastIndexOf("/") + 1, name.length()).replaceAll("_", " ");
		return name.substring(0, name.lastIndexOf("."));
	}

	private String getResourceType (String name) {
		return name.substring(name.lastIndexOf("."), name.length());
	}

	@Override
	public int getChildrenCount (int groupPosition) {
		// This is the same two-step lookup as getChild, returning the size of that group's list.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup (int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount () {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId (int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView (int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.readerAct
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}
		ImageView iconImageView = (ImageView) convertView.findViewById(R.id.listGroupIcon);

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.resourceListLayout);
		ImageView parentImageView = (ImageView) convertView.findViewById(R.id.resourceListGroupImage);
		lblListHeader.setText(headerTitle);
		// The group icon is reset the same way before its category icon is chosen.
		iconImageView.setImageBitmap(null);
		setGroupImageIcon(iconImageView, headerTitle);
		// Expanded groups use the theme's selected colors and image, and collapsed ones use the
		// normal set. The resource color is set first as a fallback, and the theme color replaces
		// it when groupItem exists.
		if (isExpanded) {
			relativeLayout.setBackgroundColor(readerAct.getResources().getColor(R.color.reader_cell_open_color));
			if(groupItem != null) {
				lblListHeader.setTextColor(Color.parseColor(groupItem.getTextColor().getSelectedColor()));
				relativeLayout.setBackgroundColor(Color.parseColor(groupItem.getBackgroundColor().getSelectedColor()));
				LaunchPadUtilities.loadBitmapAsynchronously(parentImageView, null,
						readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getSelectedImage());
			}
		} else {
			relativeLayout.setBackgroundColor(readerAct.getResources().getColor(R.color.reader_cell_color));
			if(groupItem != null){
				lblListHeader.setTextColor(Color.parseColor(groupItem.getTextColor().getNormalColor()));
				relativeLayout.setBackgroundColor(Color.parseColor(groupItem.getBackgroundColor().getNormalColor()));
				LaunchPadUtilities.loadBitmapAsynchronously(parentImageView, null,
						readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds () {
		// Returning false tells the list not to rely on ids staying the same across data changes,
		// since ids here are only positions.
		return false;
	}

	@Override
	public boolean isChildSelectable (int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Titles are matched exactly and case-sensitively against seven category names, and any other
	 * title leaves the icon blank. If a theme key is missing, item is null, and the resulting
	 * exception is caught and printed, so the icon stays cleared.
	 */
	void setGroupImageIcon(ImageView iconImageView,String headerTitle) {
		ThemeItem item;
		try{
			if(headerTitle.equals("Image"))
			{
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Parent_Node_Cell_Image");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}else if(headerTitle.equals("Audio"))
			{
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Parent_Node_Cell_Audio");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}else if(headerTitle.equals("Video"))
			{
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Parent_Node_Cell_Video");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}else if(headerTitle.equals("Text"))
			{
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Parent_Node_Cell_Text");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}else if(headerTitle.equals("Web Link"))
			{
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Parent_Node_Cell_Link");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}else if(headerTitle.equals("Document"))
			{
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Parent_Node_Cell_Doc");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}else if(headerTitle.equals("Animation"))
			{
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Parent_Node_Cell_Animation");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Several MIME types share one theme entry: application/doc, application/rtf and
	 * application/msword all use the Word icon, and all three spreadsheet types use the XLS icon.
	 * A null or unmatched MIME type, or a missing theme key, leaves the icon cleared, and any
	 * exception is printed.
	 */
	void setChildImageIcon(ImageView iconImageView,String mimeType) {
		ThemeItem item;
		try{
			if(mimeType.equals("application/doc") || mimeType.equals("application/rtf"))
			{
				// Word and RTF documents show the same icon as application/msword further down.
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Doc_Word");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}else if(mimeType.equals("application/pdf"))
			{
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Doc_PDF");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}else if(mimeType.equals("audio/mpeg") || mimeType.equals("audio/mp3"))
			{
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Audio");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}else if(mimeType.equals("video/mp4"))
			{
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Video");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}else if(mimeType.equals("image/png") || mimeType.equals("image/jpeg") || mimeType.equals("image/jpg"))
			{
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Image");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}else if(mimeType.equals("application/html"))
			{
				// HTML resources are shown with the animation icon.
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Animation");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}else if(mimeType.equals("application/hta"))
			{
				// application/hta resources are shown with the web link icon.
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Link");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}else if(mimeType.equals("application/vnd.ms-powerpoint"))
			{
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Doc_PPT");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}else if(mimeType.equals("text/contentnote") || mimeType.equals("text/plain"))
			{
				// Content notes and plain text share the text icon.
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Text");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}else if(mimeType.equals("application/msword"))
			{
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Doc_Word");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}
			else if(mimeType.equals("application/vnd.ms-excel") || mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") || mimeType.equals("application/vnd.openxmlformats-officedocument"))
			{
				// Both the legacy Excel type and the two OpenXML spreadsheet strings map to the
				// XLS icon.
				item = readerAct.readerThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Doc_XLS");
				LaunchPadUtilities.loadBitmapAsynchronously(iconImageView, null,
						readerAct.readerThemeParser.imagesPath+item.getElementImage().getNormalImage());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
