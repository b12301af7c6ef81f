/*
 * Manages the note icons drawn over a fixed-layout page in the reader's web view, plus a script
 * hook for reflowable books. Each note is a JSONObject in one of the fragment's two arrays (left
 * page and right page), and its ImageView is tagged with that same object, so findViewWithTag
 * links the stored note to the icon on screen. Stored coordinates are relative to the screen size
 * saved with the note. populateOntapNotes scales them to the current page and adds the icons,
 * resetAllOnTapNotesOnZoom moves them to match the zoom, and updateOnTapNoteLocation scales a
 * dropped position back and saves it.
 */
package com.prirara.reader;

import android.content.res.Configuration;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.theme.ThemeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class OnTapNoteUtils {
	
	/**
	 * Shared state lives on the fragment and activity: the two note arrays, the web view, page
	 * sizes, zoom factors and the theme items for the icons.
	 */
	ReaderFragment readerFrag;
	ReaderLaunchActivity readerAct;
	
	// constructor
	public OnTapNoteUtils(ReaderFragment frag,ReaderLaunchActivity act){
		
		this.readerAct = act;
		this.readerFrag = frag;
	}
	
	
	/**
	 * Hides the note icons without removing them; resetAllOnTapNotesOnZoom makes them visible
	 * again. Does nothing in reflowable mode.
	 */
	public void hideAllOnTapNotes() {

        if (!readerAct.isReflowable) {

            if (readerFrag.onTapNotesArray != null) {

                View v;

                int len = readerFrag.onTapNotesArray.length();

                for (int i = 0; i < len; i++) {

                    try {
                        v = readerFrag.readerWebView.findViewWithTag(readerFrag.onTapNotesArray
                                .get(i));

                        // Returning here stops the whole method, so once one note has no icon,
                        // later notes in this array and every note in the second array stay as
                        // they were.
                        if (v == null) {
                            return;
                        }

                        v.setVisibility(View.GONE);

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }

            if (readerFrag.onTapNotes2Array != null) {

                View v;

                int len = readerFrag.onTapNotes2Array.length();

                for (int i = 0; i < len; i++) {

                    try {
                        v = readerFrag.readerWebView.findViewWithTag(readerFrag.onTapNotes2Array
                                .get(i));

                        if (v == null) {
                            return;
                        }

                        v.setVisibility(View.GONE);

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
        }
    }

	/**
	 * Moves every existing icon to its scaled, zoomed position and makes it visible; notes whose
	 * icon is not found are skipped. The page width is halved in double-page mode so each note
	 * maps onto a single page.
	 */
	public void resetAllOnTapNotesOnZoom() {

        if (!readerAct.isReflowable) {

            float currScale = readerFrag.readerWebView.getScale();

            JSONObject noteObj;

            boolean isDoublePage = HTMLPageCreator.isTwoPageView(readerAct);

            double pageHrWrSpan[] = readerFrag.setPageHeightWidth();

            int pageWidth = (int) pageHrWrSpan[0];

            if (isDoublePage) pageWidth = pageWidth >> 1;

            System.out.println("----------NotesOnZoom-------readerFrag.readerWebView.getScale()" + currScale);

            if (readerFrag.onTapNotesArray != null) {

                int len = readerFrag.onTapNotesArray.length();

                View v;

                for (int i = 0; i < len; i++) {

                    try {

                        noteObj = (JSONObject) readerFrag.onTapNotesArray.get(i);

                        // optDouble gives NaN for a missing key and (int) NaN is 0, so a missing
                        // or sub-1 saved width falls back to the fragment's page width.
                        double screenWidth = noteObj.optDouble("screenWidth");
                        int iScreenWidth = (int) screenWidth;
                        if (iScreenWidth == 0) {
                            screenWidth = readerFrag.pageWidth;
                        }

                        double screenHeight = noteObj.optDouble("screenHeight");
                        int iScreenHeight = (int) screenHeight;
                        if (iScreenHeight == 0) {
                            screenHeight = readerFrag.pageHeight;
                        }

                        String xPos = noteObj.optString("coord_x", "").replace("px", "");
                        String yPos = noteObj.optString("coord_y", "").replace("px", "");

                        v = readerFrag.readerWebView.findViewWithTag(noteObj);

                        if (v != null) {

                            AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) v
                                    .getLayoutParams();

                            // Position = note coordinate scaled from its saved screen width to the
                            // page width, then multiplied by the web view scale and divided by
                            // currScaleFactor. Example: x 100 saved at width 400 on an 800 page
                            // gives 200; at scale 1.5 and factor 1 that is 300. The coordinate
                            // must be numeric once "px" is removed, or parseDouble throws
                            // NumberFormatException, which the JSONException handler does not
                            // catch.
                            int adjX = (int) ((int) (recorrectOnTapCoordX(Double.parseDouble(xPos), screenWidth,
                                            pageWidth) * currScale) / readerFrag.currScaleFactor);
                            param.x = adjX;

                            int adjY = (int) ((int) (recorrectOnTapCoordY(Double.parseDouble(yPos), screenHeight,
                                            pageHrWrSpan[1]) * currScale) / readerFrag.currScaleFactor);
                            param.y = adjY;

                            v.setLayoutParams(param);
                            v.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }

            if (readerFrag.onTapNotes2Array != null) {

                int len = readerFrag.onTapNotes2Array.length();

                View v;

                for (int i = 0; i < len; i++) {

                    try {

                        noteObj = (JSONObject) readerFrag.onTapNotes2Array.get(i);

                        double screenWidth = noteObj.optDouble("screenWidth");
                        int iScreenWidth = (int) screenWidth;
                        if (iScreenWidth == 0) {
                            screenWidth = readerFrag.pageWidth;
                        }

                        double screenHeight = noteObj.optDouble("screenHeight");
                        int iScreenHeight = (int) screenHeight;
                        if (iScreenHeight == 0) {
                            screenHeight = readerFrag.pageHeight;
                        }

                        String xPos = noteObj.optString("coord_x", "").replace("px", "");
                        String yPos = noteObj.optString("coord_y", "").replace("px", "");

                        v = readerFrag.readerWebView.findViewWithTag(noteObj);

                        if (v != null) {

                            AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) v
                                    .getLayoutParams();

                            // Right-page notes are shifted by one zoomed page width. With page
                            // 800, scale 1.5 and factor 1, basePos is 1200, so the example x of
                            // 300 lands at 1500.
                            float basePos = (pageWidth * currScale)
                                    / readerFrag.currScaleFactor;

                            int adjX = (int) ((int) (recorrectOnTapCoordX(Double.parseDouble(xPos),
                                            screenWidth, pageWidth) * currScale) / readerFrag.currScaleFactor);
                            param.x = (int) (adjX + basePos);

                            int adjY = (int) ((int) (recorrectOnTapCoordY(Double.parseDouble(yPos), screenHeight,
                                            pageHrWrSpan[1]) * currScale) / readerFrag.currScaleFactor);
                            param.y = adjY;

                            v.setLayoutParams(param);
                            v.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

	/**
	 * Only in reflowable mode, calls the page script createSpanTapNoteReflowable with the id and
	 * raw coordinates quoted as string arguments.
	 */
	public void createSpanTagForOnTapNote(String noteId, String xPos, String yPos) {

        if (readerAct.isReflowable) {

            readerFrag.readerWebView.loadUrl("javascript:createSpanTapNoteReflowable("
							+ "'" + noteId + "'"
							+ ","
							+ "'" + xPos + "'"
							+ ","
							+ "'" + yPos + "'" + ")");
        }
    }

	/**
	 * Index 1 appends to the left-page array. Any other index appends to the right-page array, but
	 * only if that array exists; otherwise the note is dropped.
	 */
	public void addOnTapNote(int index, JSONObject onTapNote) {

        if (index == 1)
            readerFrag.onTapNotesArray.put(onTapNote);
        else {
            if (readerFrag.onTapNotes2Array != null)
                readerFrag.onTapNotes2Array.put(onTapNote);
        }
    }

	/**
	 * Removes each note's icon from the web view for both arrays. The arrays keep their entries,
	 * so populateOntapNotes can recreate the icons.
	 */
	public void deleteAllOnTapNotes() {

        View v;

        if (readerFrag.onTapNotesArray != null) {

            int len = readerFrag.onTapNotesArray.length();

            for (int i = 0; i < len; i++) {

                try {

                    System.out.println("-------deleteAllOnTapNotes at index----" + i);

                    // getJSONObject returns the stored instance, and findViewWithTag compares tags
                    // with equals, which JSONObject does not override, so only the icon tagged
                    // with this same object matches.
                    v = readerFrag.readerWebView.findViewWithTag(readerFrag.onTapNotesArray
                            .getJSONObject(i));

                    readerFrag.readerWebView.removeView(v);

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }

        if (readerFrag.onTapNotes2Array != null) {

            int len = readerFrag.onTapNotes2Array.length();

            for (int i = 0; i < len; i++) {

                try {

                    System.out.println("-------deleteAllOnTapNotes at index----" + i);

                    v = readerFrag.readerWebView.findViewWithTag(readerFrag.onTapNotes2Array
                            .getJSONObject(i));

                    readerFrag.readerWebView.removeView(v);

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }
    }
	
	/* Update OnTapNote location and store it */
	void updateOnTapNoteLocation(JSONObject note, float px, float py, float new_x, float new_y) {

        try {

            // Converts the on-screen drop point back to the page's reference size by scaling from
            // the displayed width (half of it in double-page layouts) to readerFrag.pageWidth.
            // This is the inverse of the scaling in populateOntapNotes. The coordinates are stored
            // as plain numeric strings without "px", and the note is then saved through the
            // offline database handler. Any failure is only logged.
            double pageHrWrSpan[] = readerFrag.setPageHeightWidth();

            // view mode 2 is double page, view mode 0 is auto (double page in landscape)
            if (readerAct.pageViewMode == ReaderLaunchActivity.TWO_PAGE_MODE
                    || (readerAct.pageViewMode == ReaderLaunchActivity.AUTO_PAGE_MODE && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)) {

                note.put("coord_x", String.valueOf(recorrectOnTapCoordX(px, ((int) pageHrWrSpan[0]) / 2, (int) readerFrag.pageWidth)));
                note.put("coord_y", String.valueOf(recorrectOnTapCoordY(py, (int) pageHrWrSpan[1], (int) readerFrag.pageHeight)));

            } else {

                note.put("coord_x", String.valueOf(recorrectOnTapCoordX(px, (int) pageHrWrSpan[0], (int) readerFrag.pageWidth)));
                note.put("coord_y", String.valueOf(recorrectOnTapCoordY(py, (int) pageHrWrSpan[1], (int) readerFrag.pageHeight)));
            }

            readerAct.mreadOfflineDBHandler.updateNoteForProductAndUser(note);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/* Remove the targeted image view */
    public void removeOnTapImageView(Object obj) {

        // Matches by tag with equals, so pass the same note object or tag string that the icon
        // carries.
        View v = readerFrag.readerWebView.findViewWithTag(obj);

        if (v != null) {

            readerFrag.readerWebView.removeView(v);
        }
    }
    
    /* Un-highlight the currently highlighted imageView */
    public void unhighlighImageView() {
        // Restores the normal icon on the view the fragment marked as highlighted; the field
        // itself is not cleared here.
        if (readerFrag.currImageViewHighLighted != null) {
            setTapNoteImageFor(readerFrag.currImageViewHighLighted, false);
        }
    }
	
	/* Set default or touched tapNote image */
	public void setTapNoteImageFor(ImageView iView, boolean isDown) {

        // The null check uses tapNoteItem for both states. The pressed image comes from
        // tapNoteTransitionItem, and any exception from a missing theme element is caught and
        // logged. Images load asynchronously from the theme's image directory.
        ThemeItem themeItem = readerFrag.tapNoteItem;


        try {

            if (themeItem != null) {

                String drawableImageName;

                if (isDown) {

                    drawableImageName = readerFrag.tapNoteTransitionItem.getElementImage().getNormalImage();

                    LaunchPadUtilities.loadBitmapAsynchronously(iView, null, readerAct.readerThemeParser.imagesPath + drawableImageName);

                } else {

                    drawableImageName = readerFrag.tapNoteItem.getElementImage().getNormalImage();

                    LaunchPadUtilities.loadBitmapAsynchronously(iView, null, readerAct.readerThemeParser.imagesPath + drawableImageName);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

	// set note completed image for on tap notes
	public void setNoteCompletedImage(JSONObject noteObj) {

        // Finds the icon still carrying the placeholder tag "imageview", which
        // addOnTapNoteImageView gives untagged icons. The icon gets the normal image and is then
        // retagged with the finished note, so later lookups find it by the note object.
        ImageView imgView = (ImageView) readerFrag.readerWebView
                .findViewWithTag("imageview");
        
        setTapNoteImageFor(imgView, false);
        
        imgView.setTag(noteObj);
    }
	
	/* Re-correct position for adding image */
    public double recorrectOnTapCoordX(double imgPos, double imgResolution, double newResolution) {

        System.out.println("----origPos X---" + imgPos);
        System.out.println("----resolutionOld---" + imgResolution);
        System.out.println("----resolutionNew---" + newResolution);

        double ret = (imgPos * newResolution) / imgResolution;

        System.out.println("----correctedX---" + ret);

        return ret;
    }

    /* Re-correct position for adding image */
    public double recorrectOnTapCoordY(double imgPos, double imgResolution, double newResolution) {

        System.out.println("----origPos Y---" + imgPos);
        System.out.println("----resolutionOld---" + imgResolution);
        System.out.println("----resolutionNew---" + newResolution);

        double ret = (imgPos * newResolution) / imgResolution;

        System.out.println("----correctedY---" + ret);

        return ret;
    }
	
	/* Populates the on tap notes for the page.
	 *  Gets JSONObject from array and finds view from webview with this tag  */
	public void populateOntapNotes() {

        ImageView imgView;

        JSONObject noteObj;

        if (readerFrag.cInfo != null) {

            int len = readerFrag.onTapNotesArray.length();

            for (int i = 0; i < len; i++) {

                try {

                    noteObj = readerFrag.onTapNotesArray.getJSONObject(i);

                    View v = readerFrag.readerWebView.findViewWithTag(noteObj);

                    if (v == null) {

                        imgView = new ImageView(readerAct
                                .getApplicationContext());

                        setTapNoteImageFor(imgView, false);

                        imgView.setTag(noteObj);

                        double pageHrWrSpan[] = readerFrag.setPageHeightWidth();

                        System.out.println("---------populateOntapNotes------------" + noteObj);

                        double screenWidth = noteObj.optDouble("screenWidth");
                        int iScreenWidth = (int) screenWidth;
                        if (iScreenWidth == 0) {
                            screenWidth = readerFrag.pageWidth;
                        }

                        double screenHeight = noteObj.optDouble("screenHeight");
                        int iScreenHeight = (int) screenHeight;
                        if (iScreenHeight == 0) {
                            screenHeight = readerFrag.pageHeight;
                        }

                        // we have to convert to 'float' here since 'float' is
                        // what addOnTapNoteImageView(...) takes
                        float x_coord_new, y_coord_new;

                        String x_coord = noteObj.optString("coord_x", "");
                        String y_coord = noteObj.optString("coord_y", "");

                        // In double-page view the left note is scaled to half the page-span width,
                        // because the icon is placed within the left page only.
                        if (HTMLPageCreator.isTwoPageView(readerAct)) {

                            x_coord_new = (float) recorrectOnTapCoordX(Double
									.parseDouble(x_coord.replace("px", "")),
									screenWidth, pageHrWrSpan[0] / 2);

                            y_coord_new = (float) recorrectOnTapCoordY(Double
									.parseDouble(y_coord.replace("px", "")),
									screenHeight, pageHrWrSpan[1]);

                            // Keeps the icon inside the page by treating it as a 50 by 75 dp box.
                            // Example: page height 1000 px and 75 dp = 150 px, so a y of 900 is
                            // pulled back to 850.
                            float maxHeight = LaunchPadUtilities.convertDpToPixel(
                                    75.0F, readerAct
                                            .getApplicationContext());
                            float maxWidth = LaunchPadUtilities.convertDpToPixel(
                                    50.0F, readerAct
                                            .getApplicationContext());

                            if ((int) y_coord_new >= (int) pageHrWrSpan[1] - maxHeight)
                                y_coord_new = (float) (pageHrWrSpan[1] - maxHeight);

                            if ((int) x_coord_new >= (int) pageHrWrSpan[0] / 2 - maxWidth)
                                x_coord_new = (float) (pageHrWrSpan[0] / 2 - maxWidth);

                            addOnTapNoteImageView(imgView, x_coord_new,
                                    y_coord_new, readerFrag.pageIndex + 1, false);

                        } else {

                            x_coord_new = (float) recorrectOnTapCoordX(Double
									.parseDouble(x_coord.replace("px", "")),
									screenWidth, pageHrWrSpan[0]);

                            y_coord_new = (float) recorrectOnTapCoordY(Double
									.parseDouble(y_coord.replace("px", "")),
									screenHeight, pageHrWrSpan[1]);

                            float maxHeight = LaunchPadUtilities.convertDpToPixel(
                                    75.0F, readerAct
                                            .getApplicationContext());
                            float maxWidth = LaunchPadUtilities.convertDpToPixel(
                                    50.0F, readerAct
                                            .getApplicationContext());

                            if ((int) y_coord_new >= (int) (pageHrWrSpan[1] - maxHeight))
                                y_coord_new = (float) (pageHrWrSpan[1] - maxHeight);

                            if ((int) x_coord_new >= (int) pageHrWrSpan[0] - maxWidth)
                                x_coord_new = (float) (pageHrWrSpan[0] - maxWidth);

                            addOnTapNoteImageView(imgView, x_coord_new,
                                    y_coord_new, readerFrag.pageIndex + 1, false);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (readerFrag.cInfo2 != null) {

            int len = readerFrag.onTapNotes2Array.length();

            for (int i = 0; i < len; i++) {

                try {

                    noteObj = readerFrag.onTapNotes2Array.getJSONObject(i);

                    View v = readerFrag.readerWebView.findViewWithTag(noteObj);

                    if (v == null) {

                        imgView = new ImageView(readerAct
                                .getApplicationContext());

                        setTapNoteImageFor(imgView, false);

                        imgView.setTag(noteObj);

                        double pageHrWrSpan[] = readerFrag.setPageHeightWidth();

                        double screenWidth = noteObj.optDouble("screenWidth");
                        int iScreenWidth = (int) screenWidth;
                        if (iScreenWidth == 0) {
                            screenWidth = readerFrag.pageWidth;
                        }

                        double screenHeight = noteObj.optDouble("screenHeight");
                        int iScreenHeight = (int) screenHeight;
                        if (iScreenHeight == 0) {
                            screenHeight = readerFrag.pageHeight;
                        }

                        // we have to convert to 'float' here since 'float' is
                        // what addOnTapNoteImageView(...) takes
                        float x_coord_new, y_coord_new;

                        String x_coord = noteObj.optString("coord_x", "");
                        String y_coord = noteObj.optString("coord_y", "");

                        // Right-page notes always scale to half the span width and are not
                        // clamped. Passing pageIndex + 2 makes addOnTapNoteImageView add the
                        // right-page offset.
                        x_coord_new = (float) recorrectOnTapCoordX(Double
								.parseDouble(x_coord.replace("px", "")),
								screenWidth, pageHrWrSpan[0] / 2);

                        y_coord_new = (float) recorrectOnTapCoordY(Double
								.parseDouble(y_coord.replace("px", "")),
								screenHeight, pageHrWrSpan[1]);

                        addOnTapNoteImageView(imgView, x_coord_new, y_coord_new,
                                readerFrag.pageIndex + 2, false);

                        // The raw stored coordinates go to the script; the call has an effect only
                        // in reflowable mode.
                        createSpanTagForOnTapNote(
                                noteObj.optString("transactionId"),
                                noteObj.optString("coord_x"),
                                noteObj.optString("coord_y"));
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }
    }
	
	/*
	 * Adds the note to webview according to drop position and
	 * page width for double page mode, halves the width to add
	 * image to page 
	 */
	public void addOnTapNoteImageView(ImageView imgView,
									  float x, float y, int pageNo, boolean calledForDefaultNote) {

        // Places the icon at (x, y) in the web view's absolute layout. In double-page view, a
        // pageNo equal to pageIndex + 2 adds half the span width so the icon lands on the right
        // page; calledForDefaultNote skips that offset.
        float newX;

        double pageHrWrSpan[] = readerFrag.setPageHeightWidth();

        float rightPageOffset = 0;

        if (HTMLPageCreator.isTwoPageView(readerAct) == true && !calledForDefaultNote) {

            if (pageNo == (readerFrag.pageIndex + 2)) {
                rightPageOffset = (int) (pageHrWrSpan[0] / 2);
            }

            newX = x + rightPageOffset;

        } else {

            newX = x;
        }

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, (int) newX, (int) y);

        readerFrag.readerWebView.addView(imgView, params);

        // The fragment handles touch, long-click and drag for every icon, so it must implement all
        // three listener interfaces; long-click is enabled so dragging can start.
        imgView.setOnTouchListener(readerFrag);
        imgView.setOnLongClickListener(readerFrag);
        imgView.setOnDragListener(readerFrag);
        imgView.setLongClickable(true);

        // Icons that arrive untagged get the placeholder tag that setNoteCompletedImage looks for.
        if (imgView.getTag() == null) imgView.setTag("imageview");
    }

	
}
