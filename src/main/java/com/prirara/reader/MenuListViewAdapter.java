/*
 * Renders the rows of the reader's side-menu list for one of five views, selected by the
 * activity's currentMenuOption. Options 0 to 3 show annotation-style rows from the activity's
 * annoArray JSON array, and option 4 shows search results from searchResults. The adapter holds no
 * data of its own and reads it all from the activity on every call, so the activity must swap
 * annoArray or searchResults and set currentMenuOption before the list redraws. Row colours and
 * icons come from theme entries that are looked up once in the constructor.
 */
package com.prirara.reader;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.epub_extratctor.SearchDATFileDataBean;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.theme.ThemeItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MenuListViewAdapter extends BaseAdapter {
		
		private ReaderLaunchActivity readerAct;
		/**
		 * Theme entries fetched once at construction. Each may be null if its key is missing or
		 * the lookup failed, and getView then skips that styling. bgItem and textItem read the
		 * same key, as do searchBgItem and searchTextItem.
		 */
		ThemeItem bgItem, dateItem, bookmarksItem, notesItem, highlightsItem, textItem, searchBgItem, searchTextItem, searchMoreItem;
		
		@SuppressWarnings("unused")
		public MenuListViewAdapter() {
			
		}

		public MenuListViewAdapter(ReaderLaunchActivity readerActivity) {
			this.readerAct = readerActivity;
			// A failure part-way through leaves the remaining theme fields null rather than
			// failing construction.
			try {
				bgItem = readerAct.readerThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
				textItem = readerAct.readerThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
				dateItem = readerAct.readerThemeParser.themeDict.get("Drawer_Basic_Node_Cell_SubDetails");
				bookmarksItem = readerAct.readerThemeParser.themeDict.get("Drawer_Bookmarks_Cell_Image");
				notesItem = readerAct.readerThemeParser.themeDict.get("Drawer_Notes_Cell_Image");
				highlightsItem = readerAct.readerThemeParser.themeDict.get("Drawer_Highlights_Cell_Image");
				
				searchBgItem = readerAct.readerThemeParser.themeDict.get("Search_Results_Cell");
				searchMoreItem = readerAct.readerThemeParser.themeDict.get("Search_Results_Cell_SubDetails");
				searchTextItem = readerAct.readerThemeParser.themeDict.get("Search_Results_Cell");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public int getCount() {
			int count = 0;
			
			// Options 0 to 3 all count annoArray, and option 4 counts searchResults. Any other
			// value gives 0 rows.
			switch(readerAct.currentMenuOption) {
			case 0:
				count = readerAct.annoArray.length();
				break;
			case 1:
			case 2:
			case 3:
				count = readerAct.annoArray.length();
				break;
			case 4:
				count = readerAct.searchResults.size();
				break;
			}
			
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Rows read their data straight from the activity by position, so no item object is
			// handed out.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			
			try {
				// Recycled rows are reused as they are, so every field set below has to be reset
				// for each row, or values from an earlier row would show through.
				if (convertView == null) {
					LayoutInflater layoutInflator = LayoutInflater.from(readerAct);
					convertView = layoutInflator.inflate(R.layout.menu_anno_list_row, null);
				}
					RelativeLayout bgLayout = (RelativeLayout) convertView.findViewById(R.id.other_list_bg);
					TextView title = (TextView) convertView.findViewById(R.id.annoText);
					TextView pageNumber = (TextView) convertView.findViewById(R.id.pageNumber);
					TextView date = (TextView) convertView.findViewById(R.id.dateText);
					ImageView iconImage = (ImageView) convertView.findViewById(R.id.iconImageView);			
					// Clears the previous row's icon before an asynchronous load may set a new
					// one. Otherwise a recycled row could briefly show another row's icon.
					iconImage.setImageBitmap(null);
					
					// The drawer colours are applied to every row first, so a row recycled from
					// search mode does not keep the search colours. Case 4 then overrides them.
					if (bgItem != null)
						bgLayout.setBackgroundColor(Color.parseColor(bgItem.getBackgroundColor().getNormalColor()));
					if (textItem != null)
						title.setTextColor(Color.parseColor(textItem.getTextColor().getNormalColor()));
					if (dateItem != null) {
						date.setTextColor(Color.parseColor(dateItem.getTextColor().getNormalColor()));
						pageNumber.setTextColor(Color.parseColor(dateItem.getTextColor().getNormalColor()));
					}
					
					title.setText("");
					pageNumber.setText("");
					date.setText("");
					JSONObject jsonObject ;
					
					switch(readerAct.currentMenuOption) {	
					
					// Table-of-contents style row: only the title is shown, and the icon is
					// removed from the layout.
					case 0:
						try {
							jsonObject = readerAct.annoArray.getJSONObject(position);
							
							iconImage.setVisibility(View.GONE);
							
							title.setText(jsonObject.getString(readerAct.getResources().getString(R.string.TITLE)));
							
							date.setText("");
							pageNumber.setText("");
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					
					case 1:
						// Bookmarks
						iconImage.setVisibility(View.VISIBLE);
						if (bookmarksItem != null)
							LaunchPadUtilities.loadBitmapAsynchronously(iconImage, null, readerAct.readerThemeParser.imagesPath + bookmarksItem.getElementImage().getNormalImage());
						
						// getJSONObject throws JSONException for a position past the end. The
						// outer catch then returns a null view.
						jsonObject = readerAct.annoArray.getJSONObject(position);
						
						String mStr = jsonObject.optString("object_id", "0");
						// object_id defaults to "0" when absent. A non-numeric value throws
						// NumberFormatException here, outside the inner try blocks, and the outer
						// catch only handles JSONException.
						int pageNo = Integer.parseInt(mStr);
						
						// The spine map is keyed by object_id minus one. For example, object_id
						// "12" looks up "11". If the map holds "11" -> "3", the title is the
						// chapter string plus " 3". If there is no entry, it falls back to the raw
						// number, giving " 11".
						String chapNumber = readerAct.annotationsSpineHashMap.get(String.valueOf(pageNo -1));
						
						// Reflowable books label the location as a chapter, and fixed-layout books
						// label it as a page. The number logic is the same in both cases.
						if(readerAct.isReflowable) {
							try {
								if(chapNumber != null) {
									title.setText(readerAct.getResources().getString(R.string.chapter) + " " + chapNumber);
								} else
									title.setText(readerAct.getResources().getString(R.string.chapter) + " " + (Integer.parseInt(jsonObject.optString("object_id", ""))-1));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						} else {
							try {
								if(chapNumber != null) {
									title.setText(readerAct.getResources().getString(R.string.page) + " " + chapNumber);
								} else
									title.setText(readerAct.getResources().getString(R.string.page) + " " + (Integer.parseInt(jsonObject.optString("object_id", ""))-1));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						
						// An empty modifyDate leaves the date blank. Otherwise it is formatted for
						// display.
						String du = jsonObject.optString("modifyDate", "");
						
						if(du.equals(""))
							date.setText(du);
						else
							date.setText(LaunchPadConstants.launchUtils.getPresentableDateForReaderAnno(du));
						
						pageNumber.setText("");
						
						break;
					
					case 2:
						// Highlights
						iconImage.setVisibility(View.VISIBLE);
						if (highlightsItem != null)
							LaunchPadUtilities.loadBitmapAsynchronously(iconImage, null, readerAct.readerThemeParser.imagesPath + highlightsItem.getElementImage().getNormalImage());
						
						jsonObject = readerAct.annoArray.getJSONObject(position);
						String highlightText = jsonObject.optString("body_text", "");
						
						// Highlight body_text may contain markup. Jsoup reduces it to its visible
						// text, whereas notes (case 3) show body_text unchanged.
						Document doc = Jsoup.parse(highlightText);
						title.setText(doc.text());
						
						// For highlights and notes, the location goes in the pageNumber field, not
						// the title. The title holds the highlighted or note text.
						int objPageNo = Integer.parseInt(jsonObject.optString("object_id", "0"));
						String chapNumberStr = readerAct.annotationsSpineHashMap.get(String.valueOf(objPageNo -1));
						if(readerAct.isReflowable) {
							try {
								if(chapNumberStr != null) {
									pageNumber.setText(readerAct.getResources().getString(R.string.chapter) + " " + chapNumberStr);
								} else
									pageNumber.setText(readerAct.getResources().getString(R.string.chapter) + " " + (Integer.parseInt(jsonObject.optString("object_id", ""))-1));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						} else {
							try {
								if(chapNumberStr != null) {
									pageNumber.setText(readerAct.getResources().getString(R.string.page) + " " + chapNumberStr);
								} else
									pageNumber.setText(readerAct.getResources().getString(R.string.page) + " " + (Integer.parseInt(jsonObject.optString("object_id", ""))-1));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						
						String each = jsonObject.optString("modifyDate", "");
						
						if(each.equals(""))
							date.setText(each);
						else
							date.setText(LaunchPadConstants.launchUtils.getPresentableDateForReaderAnno(each));

						break;
						
					case 3:
						// Notes
						iconImage.setVisibility(View.VISIBLE);
						if (notesItem != null)
							LaunchPadUtilities.loadBitmapAsynchronously(iconImage, null, readerAct.readerThemeParser.imagesPath + notesItem.getElementImage().getNormalImage());
						
						jsonObject = readerAct.annoArray.getJSONObject(position);
						title.setText(jsonObject.optString("body_text", ""));
						
						int pageObj = Integer.parseInt(jsonObject.optString("object_id", "0"));
						
						String noteTextStr = readerAct.annotationsSpineHashMap.get(String.valueOf(pageObj -1));
						
						if(readerAct.isReflowable) {
							try {
								if(noteTextStr != null) {
									pageNumber.setText(readerAct.getResources().getString(R.string.chapter) + " " + noteTextStr);
								} else
									pageNumber.setText(readerAct.getResources().getString(R.string.chapter) + " " + (Integer.parseInt(jsonObject.optString("object_id", ""))-1));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						} else {
							try {
								if(noteTextStr != null) {
									pageNumber.setText(readerAct.getResources().getString(R.string.page) + " " + noteTextStr);
								} else
									pageNumber.setText(readerAct.getResources().getString(R.string.page) + " " + (Integer.parseInt(jsonObject.optString("object_id", ""))-1));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						
						String modString = jsonObject.optString("modifyDate", "");
						
						if(modString.equals(""))
							date.setText(modString);
						else
							date.setText(LaunchPadConstants.launchUtils.getPresentableDateForReaderAnno(modString));

						break;
						
					case 4:
						// Search
						try {
							iconImage.setVisibility(View.GONE);
							SearchDATFileDataBean searchContentData = readerAct.searchResults.get(position);
							
							// Both the query and the body are lowercased, so matching ignores
							// case. As a result, the row displays the body text in lowercase.
							String seachString = readerAct.searchString.trim().toLowerCase();
							String bodyString = searchContentData.getBodyText().toLowerCase();
							
							int offSet = bodyString.indexOf(seachString, 0);
							SpannableString spcontentString = new SpannableString(bodyString);
							
							// Marks every non-overlapping match by resuming the search just after
							// each hit. For example, "ab" in "abab" gives spans 0-2 and 2-4.
							while (offSet >= 0) {
								// Fallback highlight colour, used when no search theme entry
								// exists. Otherwise the theme's selected text colour is used.
								String backColor = "#FFA500";
								if(searchTextItem != null)
									backColor = searchTextItem.getTextColor().getSelectedColor();
								spcontentString.setSpan(new BackgroundColorSpan(Color.parseColor(backColor)), offSet, offSet + seachString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								offSet = bodyString.indexOf(seachString, offSet + seachString.length());
				        	}
							
							// Showing a result row also hides the activity's "no results" text and
							// makes the results list and search bar visible.
							readerAct.noSearchContentTextView.setText("");
							readerAct.noSearchContentTextView.setVisibility(View.GONE);
							readerAct.menuListView2.setVisibility(View.VISIBLE);
							readerAct.searchLinearLayout.setVisibility(View.VISIBLE);
							
							if (searchBgItem != null)
								bgLayout.setBackgroundColor(Color.parseColor(searchBgItem.getBackgroundColor().getNormalColor()));
							if (searchTextItem != null)
								title.setTextColor(Color.parseColor(searchTextItem.getTextColor().getNormalColor()));
							if (searchMoreItem != null) {
								date.setTextColor(Color.parseColor(searchMoreItem.getTextColor().getNormalColor()));
								pageNumber.setTextColor(Color.parseColor(searchMoreItem.getTextColor().getNormalColor()));
							}
							title.setText(spcontentString);
							
							// The result's bookmark id is shown after the chapter or page label,
							// depending on the book layout.
							if(readerAct.isReflowable)
								date.setText(readerAct.getResources().getString(R.string.chapter) + " " + searchContentData.getBookMarkId());
							else
								date.setText(readerAct.getResources().getString(R.string.page) + " " + searchContentData.getBookMarkId());
							
							pageNumber.setText("");
							
							readerAct.menuListViewAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
			} catch(JSONException e) {
				e.printStackTrace();
				convertView = null;
			}
			
			return convertView;
		}
	}
