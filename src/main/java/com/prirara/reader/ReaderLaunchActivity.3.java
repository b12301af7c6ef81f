package com.prirara.reader;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evderex.R;
import com.prirara.epub_extratctor.BookInfoDataBean;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.Orientation;
import com.prirara.reader.theme.ReaderThemeParser;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Reader screen that wires the side drawer menu: section buttons, the shared segment buttons under
 * them, the list views, the page-view radio group and the text-size seek bar.
 */
public class ReaderLaunchActivity extends FragmentActivity implements TextWatcher {

	public LinearLayout menuDetailView;
	public Button pageViewBtn;
	public Button annotationsBtn;
	public Button bookmarksBtn;
	public Button resourceButton;
	public Button tocBtn;
	public Button helpBtn;
	public Button highlightBtn;
	public ListView menuListView;
	public ListView menuListView2;
	public Button subMenu1;
	public Button subMenu2;
	public Button teacherMenu1;
	public Button teacherMenu2;

	public LinearLayout teacherResourcesLayout;
	public LinearLayout smilPlayerLinearLayout;

	public RadioGroup pageViewRadioGroup;
	public RadioButton singlePageViewRadioButton;
	public RadioButton doublePageViewRadioButton;
	public RadioButton autoPageViewRadioButton;

	public TextView annotationsTextView;

	public TextView searchForText;
	public TextView searchTitleText;
	public TextView searchUserText;

	public String bookViewType;
	public String pageViewType;

	public DrawerLayout mDrawerLayout;
	public JSONArray annoArray;

	public LinearLayout searchLinearLayout;
	public boolean isReflowable;
	BookInfoDataBean bookInfoData;

	public JSONArray tocJSONArray;

	public TOCExpandableListAdapter expandableListViewAdapter;

	public MenuListViewAdapter menuListViewAdapter;
	public TextView searchCountTextView;

	ExpandableListView expandableListView;

	public SeekBar pageSeeker;
	public LinearLayout seekerView;

	/**
	 * Set from the seek bar and never below 1, because a released progress of 0 is stored as 1.
	 */
	int chapterFontSize;

	public ReaderThemeParser readerThemeParser;

	/**
	 * When non-null and non-empty, the resources button is shown; it is never hidden here.
	 */
	public HashMap<String, List<TeacherResourcesData>> listDataChild;

	/**
	 * 0 = auto, 1 = single page, 2 = double page; setPageViewForProduct sets it from pageViewType.
	 */
	int pageViewMode;

	TextView seekerText;

	/**
	 * readerThemeParser must already be set, since the page-view button images are themed at the
	 * end. Both menu lists share one adapter, so a change to it shows in both.
	 */
	private void setUpMenuViews() {

		menuDetailView = (LinearLayout) findViewById(R.id.menuDetailView);

		pageViewBtn = (Button) findViewById(R.id.pageViewBtn);
		annotationsBtn = (Button) findViewById(R.id.annoBtn);
		bookmarksBtn = (Button) findViewById(R.id.bookmarkBtn);
		resourceButton = (Button) findViewById(R.id.resourcesBtn);
		tocBtn = (Button) findViewById(R.id.tocBtn);
		helpBtn = (Button) findViewById(R.id.helpBtn);
		highlightBtn = (Button) findViewById(R.id.highlightBtn);
		subMenu1 = (Button) findViewById(R.id.subMenu1);
		subMenu2 = (Button) findViewById(R.id.subMenu2);
		teacherMenu1 = (Button) findViewById(R.id.teacher_Menu1);
		teacherMenu2 = (Button) findViewById(R.id.teacher_Menu2);

		menuListView2 = (ListView) findViewById(R.id.menuListView1);

		searchCountTextView = (TextView) findViewById(R.id.searchCountTextView);

		searchLinearLayout = (LinearLayout) findViewById(R.id.searchLinearLayout);

		annotationsTextView = (TextView) findViewById(R.id.annotationsMessage);

		searchUserText = (TextView) findViewById(R.id.searchUserText);
		searchTitleText = (TextView) findViewById(R.id.searchTitleText);
		searchForText = (TextView) findViewById(R.id.searchForText);
		annotationsTextView = (TextView) findViewById(R.id.annotationsMessage);

		menuListViewAdapter = new MenuListViewAdapter(this);
		menuListView2.setAdapter(menuListViewAdapter);

		menuListView = (ListView) findViewById(R.id.menuListView);
		menuListView.setAdapter(menuListViewAdapter);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		// Null removes the default expand arrow on TOC groups.
		expandableListView.setGroupIndicator(null);
		expandableListViewAdapter = new TOCExpandableListAdapter(this);
		expandableListView.setAdapter(expandableListViewAdapter);

		pageSeeker = (SeekBar) findViewById(R.id.pageSeeker);
		seekerText = (TextView) findViewById(R.id.seekerText);
		seekerView = (LinearLayout) findViewById(R.id.seekerView);

		pageViewRadioGroup = (RadioGroup) findViewById(R.id.pageViewRadioGroup);
		singlePageViewRadioButton = (RadioButton) findViewById(R.id.pageViewRadioSinglePage);
		doublePageViewRadioButton = (RadioButton) findViewById(R.id.pageViewRadioDoublePage);
		autoPageViewRadioButton = (RadioButton) findViewById(R.id.pageViewRadioAutoPage);

		smilPlayerLinearLayout = (LinearLayout) findViewById(R.id.smil_settings_layout);
		teacherResourcesLayout = (LinearLayout) findViewById(R.id.teacher_Menu);

		// All three page buttons start unselected; setPageViewForProduct later marks one as
		// selected.
		readerThemeParser.setAutoPageButtonImage(autoPageViewRadioButton, false);
		readerThemeParser.setOnePageButtonImage(singlePageViewRadioButton,
				false);
		readerThemeParser
				.setTwoPageButtonImage(doublePageViewRadioButton, false);
	}

	/**
	 * Needs setUpMenuViews first, and non-null bookInfoData, its content image type, tocJSONArray,
	 * pageViewType and bookViewType, or this throws.
	 */
	private void setDrawerMenuOptions() {

		if (listDataChild != null && listDataChild.size() > 0) {
			resourceButton.setVisibility(View.VISIBLE);
		}

		if (isReflowable) {
			bookmarksBtn.setVisibility(View.GONE);
		}

		if (bookInfoData.getContentImageType().trim()
				.equalsIgnoreCase("ImageBased")) {
			highlightBtn.setVisibility(View.GONE);
		}

		if (tocJSONArray.length() == 0) {
			tocBtn.setVisibility(View.GONE);
		}

		// Each section button rebinds subMenu1/2 and teacherMenu1/2, so these shared segment
		// buttons act on whichever section was opened last. Setting a listener to null clears the
		// handler left by the previous section.
		tocBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ReaderMenuHelper.setTOCSelect(ReaderLaunchActivity.this);
				ReaderMenuHelper.setSelectedViewForButton(tocBtn,
						ReaderLaunchActivity.this);

				ReaderMenuHelper.hideAllViews(ReaderLaunchActivity.this);
				ReaderMenuHelper.setTOCOption(ReaderLaunchActivity.this);

				subMenu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						ReaderMenuHelper
								.hideAllViews(ReaderLaunchActivity.this);

						ReaderMenuHelper.setTOCOption(ReaderLaunchActivity.this);
					}
				});

				subMenu2.setOnClickListener(null);

				teacherMenu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ReaderMenuHelper
								.hideAllViews(ReaderLaunchActivity.this);

						ReaderMenuHelper.setTOCOption(ReaderLaunchActivity.this);
					}
				});

				teacherMenu2.setOnClickListener(null);
			}
		});

		bookmarksBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReaderMenuHelper.setSelectedViewForButton(bookmarksBtn,
						ReaderLaunchActivity.this);

				ReaderMenuHelper.hideAllViews(ReaderLaunchActivity.this);

				ReaderMenuHelper.setBookmarksOption(ReaderLaunchActivity.this);

				// teacherMenu1 re-sorts annotations with mode 2 and teacherMenu2 with mode 3. The
				// pressed segment is themed with false and the other with true. annoArray is
				// replaced by a new array, so the shared adapter must be notified to redraw.
				teacherMenu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu1, false);

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu2, true);

						annoArray = new JSONArray(
								ReaderSortingUtils
										.sortAnnotations(2, annoArray));

						menuListViewAdapter.notifyDataSetChanged();

					}
				});

				teacherMenu2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu1, true);
						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu2, false);

						annoArray = new JSONArray(
								ReaderSortingUtils
										.sortAnnotations(3, annoArray));

						menuListViewAdapter.notifyDataSetChanged();
					}
				});
			}
		});

		highlightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReaderMenuHelper.setSelectedViewForButton(highlightBtn,
						ReaderLaunchActivity.this);

				ReaderMenuHelper.hideAllViews(ReaderLaunchActivity.this);

				ReaderMenuHelper.setHighlightOption(ReaderLaunchActivity.this);

				subMenu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						ReaderMenuHelper
								.hideAllViews(ReaderLaunchActivity.this);

						ReaderMenuHelper
								.setHighlightOption(ReaderLaunchActivity.this);
					}
				});

				subMenu2.setOnClickListener(null);

				teacherMenu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu1, false);

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu2, true);

						annoArray = new JSONArray(
								ReaderSortingUtils
										.sortAnnotations(2, annoArray));

						menuListViewAdapter.notifyDataSetChanged();

					}
				});

				teacherMenu2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu1, true);
						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu2, false);

						annoArray = new JSONArray(
								ReaderSortingUtils
										.sortAnnotations(3, annoArray));

						menuListViewAdapter.notifyDataSetChanged();
					}
				});
			}
		});

		resourceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReaderMenuHelper.setSelectedViewForButton(resourceButton,
						ReaderLaunchActivity.this);

				ReaderMenuHelper.hideAllViews(ReaderLaunchActivity.this);

				ReaderMenuHelper.setResourcesOption(ReaderLaunchActivity.this);

				// Only login type 1 gets working segments for switching between resources and
				// teacher resources. For every other type, all four segment buttons are cleared
				// and do nothing.
				if (LaunchPadConstants.loginnDetails.getLoginType() == 1) {
					subMenu1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							ReaderMenuHelper
									.hideAllViews(ReaderLaunchActivity.this);

							ReaderMenuHelper
									.setResourcesOption(ReaderLaunchActivity.this);
						}
					});

					subMenu2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							ReaderMenuHelper
									.hideAllViews(ReaderLaunchActivity.this);

							ReaderMenuHelper
									.setTeacherResourcesOption(ReaderLaunchActivity.this);
						}
					});

					teacherMenu1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ReaderMenuHelper
									.hideAllViews(ReaderLaunchActivity.this);

							ReaderMenuHelper
									.setResourcesOption(ReaderLaunchActivity.this);
						}
					});

					teacherMenu2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ReaderMenuHelper
									.hideAllViews(ReaderLaunchActivity.this);

							ReaderMenuHelper
									.setTeacherResourcesOption(ReaderLaunchActivity.this);
						}
					});
				} else {
					subMenu1.setOnClickListener(null);
					subMenu2.setOnClickListener(null);
					teacherMenu1.setOnClickListener(null);
					teacherMenu2.setOnClickListener(null);
				}
			}
		});

		annotationsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReaderMenuHelper.setSelectedViewForButton(annotationsBtn,
						ReaderLaunchActivity.this);

				ReaderMenuHelper.hideAllViews(ReaderLaunchActivity.this);

				ReaderMenuHelper.setNotesOption(ReaderLaunchActivity.this);

				subMenu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						ReaderMenuHelper
								.hideAllViews(ReaderLaunchActivity.this);

						ReaderMenuHelper
								.setNotesOption(ReaderLaunchActivity.this);
					}
				});

				subMenu2.setOnClickListener(null);

				teacherMenu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu1, false);

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu2, true);

						annoArray = new JSONArray(
								ReaderSortingUtils
										.sortAnnotations(2, annoArray));

						menuListViewAdapter.notifyDataSetChanged();

					}
				});

				teacherMenu2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu1, true);
						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu2, false);

						annoArray = new JSONArray(
								ReaderSortingUtils
										.sortAnnotations(3, annoArray));

						menuListViewAdapter.notifyDataSetChanged();

					}
				});
			}
		});

		pageViewBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReaderMenuHelper.setSelectedViewForButton(pageViewBtn,
						ReaderLaunchActivity.this);

				ReaderMenuHelper.hideAllViews(ReaderLaunchActivity.this);

				ReaderMenuHelper.setPageViewOption(ReaderLaunchActivity.this);
			}
		});

		helpBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReaderMenuHelper.setSelectedViewForButton(helpBtn,
						ReaderLaunchActivity.this);

				// Unlike the other sections, help does not call hideAllViews first.
				ReaderMenuHelper.setHelpOption(ReaderLaunchActivity.this);
			}
		});

		// Returning true consumes every touch on the detail panel, so taps do not fall through to
		// the views behind it.
		menuDetailView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Both lists send the clicked position to the same handler.
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ReaderMenuHelper.onMenuItemSelect(ReaderLaunchActivity.this,
						arg2);
			}
		});

		menuListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ReaderMenuHelper.onMenuItemSelect(ReaderLaunchActivity.this,
						arg2);

			}
		});

		// Called before the seek bar setup, so the rotation lock and page-view choice are applied
		// while the menu is built.
		setPageViewForProduct();

		pageSeeker.setProgress(1);

		// Adds to the progress set above, so the bar starts at 1 + 1 = 2, limited by its max.
		pageSeeker.incrementProgressBy(1);

		// While a finger is down, the parents are asked not to intercept touches, so a drag on the
		// bar is not taken as a drawer swipe. The event is still passed to the seek bar. Returning
		// true keeps the gesture here.
		pageSeeker.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Keep the parent from intercepting touch events.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					// Let the parent intercept touch events again.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}

				// Handle SeekBar touch events.
				v.onTouchEvent(event);
				return true;
			}
		});

		pageSeeker
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
						// The text size is applied only when the drag ends, not on each progress
						// change. The drawer closes first.
						mDrawerLayout.closeDrawers();

						// A progress of 0 becomes 1, so the size is never zero. Writing it back
						// makes the bar show 1 as well.
						chapterFontSize = seekBar.getProgress() == 0 ? 1 : seekBar
								.getProgress();
						seekBar.setProgress(chapterFontSize);

						resetTextSize();
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

					}
				});
	}

	/**
	 * "none" gives single page, and "portrait", "landscape" or "both" give double page; in both
	 * cases the radio group is hidden. "auto" and any other value leave auto mode with the group
	 * visible. Matching ignores case.
	 */
	void setPageViewForProduct() {
		pageViewMode = 0;
		if (pageViewType.equalsIgnoreCase("none")) {
			pageViewMode = 1;
			pageViewRadioGroup.setVisibility(View.GONE);
		} else if (pageViewType.equalsIgnoreCase("portrait")
				|| pageViewType.equalsIgnoreCase("landscape")
				|| pageViewType.equalsIgnoreCase("both")) {
			pageViewMode = 2;
			pageViewRadioGroup.setVisibility(View.GONE);
		} else if (pageViewType.equalsIgnoreCase("auto")) {
			pageViewMode = 0;
		}

		// bookViewType decides the rotation lock. Any value other than auto, landscape or portrait
		// leaves rotation unchanged.
		if (bookViewType.equalsIgnoreCase("auto")) {
			Orientation.enableRotation(this);
		} else if (bookViewType.equalsIgnoreCase("landscape")) {
			Orientation.disableRotationLandScape(this);
		} else if (bookViewType.equalsIgnoreCase("portrait")) {
			Orientation.disableRotationPortrait(this);
		}

		// The check and images are set before the change listener is attached. On the first call,
		// setChecked therefore does not trigger changePageView.
		switch (pageViewMode) {
		case 0:
			autoPageViewRadioButton.setChecked(true);
			readerThemeParser.setAutoPageButtonImage(autoPageViewRadioButton,
					true);
			readerThemeParser.setOnePageButtonImage(singlePageViewRadioButton,
					false);
			readerThemeParser.setTwoPageButtonImage(doublePageViewRadioButton,
					false);
			break;
		case 1:
			singlePageViewRadioButton.setChecked(true);
			readerThemeParser.setAutoPageButtonImage(autoPageViewRadioButton,
					false);
			readerThemeParser.setOnePageButtonImage(singlePageViewRadioButton,
					true);
			readerThemeParser
					.setTwoPageButtonImage(doublePageViewRadioButton, false);
			break;

		case 2:
			doublePageViewRadioButton.setChecked(true);
			readerThemeParser.setAutoPageButtonImage(autoPageViewRadioButton,
					false);
			readerThemeParser.setOnePageButtonImage(singlePageViewRadioButton,
					false);
			readerThemeParser
					.setTwoPageButtonImage(doublePageViewRadioButton, true);
			break;

		default:
			break;
		}

		pageViewRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						ReaderMenuHelper.changePageView(
								ReaderLaunchActivity.this, checkedId);
					}
				});

		// Auto page view is offered only when the book view type is "auto" or the book is
		// reflowable.
		if (!bookViewType.equalsIgnoreCase("auto") && !isReflowable) {
			autoPageViewRadioButton.setVisibility(View.GONE);
		}

	}

	@Override
	public void onLowMemory() {
		// Only logs, then defers to the default handling; nothing is released here.
		Log.e("><><><><><", "SYSTEM LOW MEMORY");

		super.onLowMemory();
	}
}
