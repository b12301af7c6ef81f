package com.prirara.reader.ontapnote;

import android.content.ClipData;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.HTMLPageCreator;
import com.prirara.reader.NoteFragment;
import com.prirara.reader.ReaderFragment;
import com.prirara.reader.ReaderLaunchActivity;

/**
 * On tap note item drag and drop on reader page logic handler class.
 * 
 */
public class NoteDragHandler implements View.OnLongClickListener, View.OnTouchListener,
		View.OnDragListener {

	// variable to hold activity instance
	private ReaderLaunchActivity activity;
	// variable to check if a long click has happened or not
	private boolean isLongClicked;
	// variable to save the instance of menu item image i.e. draggable image
	private ImageView imageViewNoteMenuItem;

	/**
	 * Instantiates a new note drag handler.
	 * 
	 * @param readerLaunchActivity
	 *            the instance of main activity
	 */
	public NoteDragHandler(ReaderLaunchActivity readerLaunchActivity) {

		this.activity = readerLaunchActivity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View ,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// called on touching the page
		activity.cancelSearch();
		// to dismiss popup
		activity.dismissMoreOptionsPopup();
		// to close drawer
		activity.closeDrawer();

		// to stop audio
		activity.resetSMIL();
		// The side effects above (search, popup, drawer, audio) run on every touch event, even
		// when on-tap notes are off.
		if (!activity.isOnTapNoteEnabled()) {
			return false;
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_UP:
			System.out
					.println("image view note menu item--------ACTION_UP");
			// The long press sets this flag, so the ACTION_UP that ends a long press opens no note
			// and only clears the flag for the next tap.
			if (!this.isLongClicked) {

				// creating fragment instance
				ReaderFragment readerFragment = activity.getCurrentFragment();
				// setting the initial zoom
				readerFragment.setInitialZoomForPage();
				// creating image view
				ImageView imageView = new ImageView(activity
						.getApplicationContext());
				final ReaderFragment readerfrag = activity.getCurrentFragment();
				// setting image view
				readerfrag.onTapUtils.setTapNoteImageFor(imageView, true);
				// getting page height and width
				double[] setPageHeightWidth = readerFragment.setPageHeightWidth();
				// setting coordinates
				float coordinatesX = (float) (setPageHeightWidth[0] - LaunchPadUtilities
						.convertDpToPixel(50, activity));
				float coordinatesY = LaunchPadUtilities.convertDpToPixel(120,
						activity);

				int pageNumberToHighlight = 1;

				// In two-page view with no content for the second page, the icon goes to the right
				// edge of the left half, with page offset 1.
				if (HTMLPageCreator.isTwoPageView(readerFragment.readerAct)
						&& readerFragment.cInfo2 == null) {
					// two page view without content for the second page
					pageNumberToHighlight = 1;
					coordinatesX = (float) (setPageHeightWidth[0] / 2 - LaunchPadUtilities
							.convertDpToPixel(50, activity));
				} else if (HTMLPageCreator.isTwoPageView(readerFragment.readerAct)
						&& !activity.isReflowable) {
					// In a fixed-layout two-page spread, the icon stays at the right edge and
					// belongs to the right-hand page.
					pageNumberToHighlight = 2;
				}
				if (activity.isReflowable) {
					// Reflowable content scrolls sideways, so the scroll offset is added to get a
					// position in the document.
					coordinatesX += readerFragment.readerWebView.getScrollX();
				}
				readerFragment.onTapUtils.addOnTapNoteImageView(imageView, coordinatesX,
						coordinatesY, readerFragment.pageIndex + pageNumberToHighlight, true);
				if (HTMLPageCreator.isTwoPageView(readerFragment.readerAct) &&
						!activity.isReflowable && readerFragment.cInfo2 != null){
					// After the icon is placed, x is made relative to the right-hand page. With a
					// width of 1600 px, x goes from 1500 to 700.
					coordinatesX = (float) (coordinatesX - setPageHeightWidth[0]/2);
				}
				

				// storing details in bundle
				NoteFragment noteFragment = new NoteFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("ontapnote", true);
				bundle.putFloat("coord_x", coordinatesX);
				bundle.putFloat("coord_y", coordinatesY);
				// This stores the page offset (1 or 2), not an absolute page index.
				bundle.putInt("page_index", pageNumberToHighlight);
				noteFragment.setArguments(bundle);
				// showing the dialog
				noteFragment.show(activity.getFragmentManager(), "noteDialog");

			} else {
				this.isLongClicked = false;
			}
			break;
		}
		// The touch is never consumed, so the long-click listener still gets the gesture.
		return false;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	@Override
	public boolean onLongClick(View view) {

		activity.resetSMIL();
		if (activity.isOnTapNoteEnabled()
				&& view.equals(this.imageViewNoteMenuItem)) {
			this.isLongClicked = true;
			// The drag starts from a posted runnable 10 ms after this callback has returned true.
			this.imageViewNoteMenuItem.postDelayed(new Runnable() {

				@Override
				public void run() {

					View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(
							NoteDragHandler.this.imageViewNoteMenuItem);
					// The clip data is empty; the string "notemenuitem" is passed as the drag's
					// local state.
					ClipData clipData = ClipData.newPlainText("", "");

					NoteDragHandler.this.imageViewNoteMenuItem.startDrag(
							clipData, dragShadowBuilder, "notemenuitem", 0);

				}
			}, 10);

			// Returning true consumes the long press, and only for the note icon while on-tap
			// notes are enabled.
			return true;
		}
		return false;
	}

	/**
	 * Sets the image view note menu item.
	 * 
	 * @param imageViewNoteMenuItem
	 *            instance of menu item image view
	 */
	public void setImageViewNoteMenuItem(ImageView imageViewNoteMenuItem) {
		this.imageViewNoteMenuItem = imageViewNoteMenuItem;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnDragListener#onDrag(android.view.View,
	 * android.view.DragEvent)
	 */
	@Override
	public boolean onDrag(View view, DragEvent event) {

		activity.resetSMIL();
		// Returning true for the icon keeps it receiving events for the rest of the drag; other
		// views decline.
		if (view.equals(this.imageViewNoteMenuItem)) {
			switch (event.getAction()) {

			case DragEvent.ACTION_DRAG_STARTED:
				// setting the initial zoom
				activity.getCurrentFragment().setInitialZoomForPage();
				break;
			}
			return true;
		}
		return false;

	}

}
