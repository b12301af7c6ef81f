/*
 * Shows a small popup where the reader picks one of four highlight colors (codes 1 to 4) and a
 * style (underline or background fill), then creates, updates or deletes a highlight. onCreate
 * casts the host to ReaderLaunchActivity and caches theme entries from its parser. onCreateView
 * binds the views, paints them with theme images and colors, and picks the starting selection
 * either from the activity's toUpdateHighlightObj (editing) or from stored preferences (new).
 * Radio callbacks change colorCode and isUnderligned and swap button art. Save and delete write
 * the shared JSON object to the web view and offline database, and every dismissal stores the last
 * choice back to preferences.
 */
package com.prirara.reader;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.theme.ThemeItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for both radio groups, all three buttons and dismissal, so its
 * state lives in colorCode, isUnderligned, isUpdate and the activity's shared
 * toUpdateHighlightObj.
 */
public class HighLightDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, DialogInterface.OnDismissListener
{

    /**
     * Assigned in onCreate by casting getActivity(), so the dialog has to be shown from a
     * ReaderLaunchActivity or that cast throws ClassCastException; every other method reaches the
     * theme parser, database and current fragment through it.
     */
    ReaderLaunchActivity readerAct;
    private RadioGroup rgHighlightColor;
    private RadioGroup rgHighlightStyle;
    private Button saveBtn;
    private Button deleteBtn;
    private Button closeBtn;
    private RadioButton rbbluedot;
    private RadioButton rbgreendot;
    private RadioButton rbyellowdot;
    private RadioButton rbpinkdot;
    private RadioButton rbunderlinehighlight;
    private RadioButton rbbghighlight;
    private LinearLayout highlightsLayout;
    /**
     * Boxed Boolean that stays null until setUpHighLightPopUpState assigns it; onClick and
     * onDismiss unbox it, so that method must run first, which onCreateView does.
     */
    private Boolean isUpdate;
    /**
     * 1 to 4 match the blue, green, yellow and pink buttons as mapped in onCheckedChanged; 0 means
     * no color button shows its selected image.
     */
    private int colorCode;
    /**
     * true is stored and sent as style 1 (underline), false as style 0 (background highlight).
     */
    private Boolean isUnderligned;
    private TextView titleView, subTitle1View, subTitle2View;

    /**
     * Looked up by key in setThemeItems; a key absent from themeDict leaves the field null, which
     * the per-button setters skip and setPopUpTheme catches.
     */
    ThemeItem bgItem;
    ThemeItem saveItem;
    ThemeItem deleteItem;
    ThemeItem closeItem;
    ThemeItem blueItem;
    ThemeItem greenItem;
    ThemeItem yellowItem;
    ThemeItem pinkItem;
    ThemeItem underlineItem;
    ThemeItem highlightItem;

    ThemeItem titleItem;
    ThemeItem subTitleItem;

    /**
     * Needs readerAct to be set already, so it is called from onCreate right after the cast; any
     * exception is only printed, leaving later fields unassigned.
     */
    void setThemeItems()
    {
        try
        {
            bgItem = readerAct.readerThemeParser.themeDict.get("Annotation_PopUp_Highlight");
            saveItem = readerAct.readerThemeParser.themeDict.get("Annotation_SaveIcon");
            deleteItem = readerAct.readerThemeParser.themeDict.get("Annotation_DeleteIcon");
            closeItem = readerAct.readerThemeParser.themeDict.get("Annotation_CloseIcon");
            blueItem = readerAct.readerThemeParser.themeDict.get("Annotation_Color1Icon");
            greenItem = readerAct.readerThemeParser.themeDict.get("Annotation_Color2Icon");
            yellowItem = readerAct.readerThemeParser.themeDict.get("Annotation_Color3Icon");
            pinkItem = readerAct.readerThemeParser.themeDict.get("Annotation_Color4Icon");
            underlineItem = readerAct.readerThemeParser.themeDict.get("Annotation_UnderlineIcon");
            highlightItem = readerAct.readerThemeParser.themeDict.get("Annotation_BGIcon");
            
            titleItem = readerAct.readerThemeParser.themeDict.get("Annotation_Title");
            subTitleItem = readerAct.readerThemeParser.themeDict.get("Annotation_Subtitle");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Requests either the selected or the normal image for the blue button and loads it
     * asynchronously into the radio button; a null theme item leaves the button as it was. The
     * green, yellow, pink, underline and background setters below follow the same pattern with
     * their own item and button.
     */
    void setBlueBtnForState(boolean isSelected)
    {
        ThemeItem btnItem = blueItem;

        try
        {
            if (btnItem != null)
            {
                if (isSelected)
                {
                    String imageStr = blueItem.getElementImage().getSelectedImage();
                    LaunchPadUtilities.loadBitmapAsynchronously(null,  rbbluedot,  readerAct.readerThemeParser.imagesPath + imageStr);
                } else
                {
                    String imageStr = blueItem.getElementImage().getNormalImage();
                    LaunchPadUtilities.loadBitmapAsynchronously(null, rbbluedot,  readerAct.readerThemeParser.imagesPath + imageStr);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void setGreenBtnForState(boolean isSelected)
    {
        ThemeItem btnItem = greenItem;

        try
        {
            if (btnItem != null)
            {
                if (isSelected)
                {
                    String imageStr = greenItem.getElementImage().getSelectedImage();
                    LaunchPadUtilities.loadBitmapAsynchronously(null,  rbgreendot, readerAct.readerThemeParser.imagesPath + imageStr);
                } else
                {
                    String imageStr = greenItem.getElementImage().getNormalImage();
                    LaunchPadUtilities.loadBitmapAsynchronously(null, rbgreendot, readerAct.readerThemeParser.imagesPath + imageStr);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void setYellowBtnForState(boolean isSelected)
    {
        ThemeItem btnItem = yellowItem;

        try
        {
            if (btnItem != null)
            {
                if (isSelected)
                {
                    String imageStr = yellowItem.getElementImage().getSelectedImage();
                    LaunchPadUtilities.loadBitmapAsynchronously(null,  rbyellowdot,readerAct.readerThemeParser.imagesPath + imageStr);
                } else
                {
                    String imageStr = yellowItem.getElementImage().getNormalImage();
                    LaunchPadUtilities.loadBitmapAsynchronously(null,  rbyellowdot, readerAct.readerThemeParser.imagesPath + imageStr);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void setPinkBtnForState(boolean isSelected)
    {
        ThemeItem btnItem = pinkItem;

        try
        {
            if (btnItem != null)
            {
                if (isSelected)
                {
                    String imageStr = pinkItem.getElementImage().getSelectedImage();
                    LaunchPadUtilities.loadBitmapAsynchronously(null,  rbpinkdot, readerAct.readerThemeParser.imagesPath + imageStr);
                    
                } else
                {
                    String imageStr = pinkItem.getElementImage().getNormalImage();
                    LaunchPadUtilities.loadBitmapAsynchronously(null,  rbpinkdot, readerAct.readerThemeParser.imagesPath + imageStr);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Together with setBGHighlightBtnForState this is driven only by setSelectedUnderlineState,
     * which always passes opposite values to the two.
     */
    void setUnderlineBtnForState(boolean isSelected)
    {
        ThemeItem btnItem = underlineItem;

        try
        {
            if (btnItem != null)
            {
                if (isSelected)
                {
                    String imageStr = underlineItem.getElementImage().getSelectedImage();
                    LaunchPadUtilities.loadBitmapAsynchronously(null,  rbunderlinehighlight, readerAct.readerThemeParser.imagesPath + imageStr);
                } else
                {
                    String imageStr = underlineItem.getElementImage().getNormalImage();
                    LaunchPadUtilities.loadBitmapAsynchronously(null,  rbunderlinehighlight,  readerAct.readerThemeParser.imagesPath + imageStr);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void setBGHighlightBtnForState(boolean isSelected)
    {
        ThemeItem btnItem = highlightItem;

        try
        {
            if (btnItem != null)
            {
                if (isSelected)
                {
                    String imageStr = highlightItem.getElementImage().getSelectedImage();
                    LaunchPadUtilities.loadBitmapAsynchronously(null,rbbghighlight, readerAct.readerThemeParser.imagesPath + imageStr);
                } else
                {
                    String imageStr = highlightItem.getElementImage().getNormalImage();
                    LaunchPadUtilities.loadBitmapAsynchronously(null,rbbghighlight,  readerAct.readerThemeParser.imagesPath + imageStr);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Paints the starting look: background, close and save art, normal images on all six option
     * buttons, and the delete button in its disabled image and text color. Everything sits in one
     * try block, so a null theme item or a color string that Color.parseColor rejects stops every
     * step after it, while earlier steps stay applied.
     */
    void setPopUpTheme()
    {
        try
        {
        	 String imageStr = bgItem.getElementImage().getNormalImage();
        	 LaunchPadUtilities.loadBitmapLayoutAsynchronously(highlightsLayout,  readerAct.readerThemeParser.imagesPath + imageStr);

            imageStr = closeItem.getElementImage().getNormalImage();
            LaunchPadUtilities.loadBitmapAsynchronously(null,closeBtn, readerAct.readerThemeParser.imagesPath + imageStr);
            
            imageStr = deleteItem.getElementImage().getDisabledImage();
            LaunchPadUtilities.loadBitmapAsynchronously(null,deleteBtn, readerAct.readerThemeParser.imagesPath + imageStr);
            deleteBtn.setTextColor(Color.parseColor(deleteItem.getTextColor().getDisabledColor()));  

            imageStr = saveItem.getElementImage().getNormalImage();
            LaunchPadUtilities.loadBitmapAsynchronously(null,saveBtn, readerAct.readerThemeParser.imagesPath + imageStr);

            imageStr = blueItem.getElementImage().getNormalImage();
            LaunchPadUtilities.loadBitmapAsynchronously(null,rbbluedot, readerAct.readerThemeParser.imagesPath + imageStr);

            imageStr = greenItem.getElementImage().getNormalImage();
            LaunchPadUtilities.loadBitmapAsynchronously(null,rbgreendot, readerAct.readerThemeParser.imagesPath + imageStr);

            imageStr = yellowItem.getElementImage().getNormalImage();
            LaunchPadUtilities.loadBitmapAsynchronously(null,rbyellowdot, readerAct.readerThemeParser.imagesPath + imageStr);

            imageStr = pinkItem.getElementImage().getNormalImage();
            LaunchPadUtilities.loadBitmapAsynchronously(null,rbpinkdot, readerAct.readerThemeParser.imagesPath + imageStr);

            imageStr = underlineItem.getElementImage().getNormalImage();
            LaunchPadUtilities.loadBitmapAsynchronously(null,rbunderlinehighlight, readerAct.readerThemeParser.imagesPath + imageStr);

            imageStr = highlightItem.getElementImage().getNormalImage();
            LaunchPadUtilities.loadBitmapAsynchronously(null,rbbghighlight, readerAct.readerThemeParser.imagesPath + imageStr);
            
            String colorStr = saveItem.getTextColor().getNormalColor();
            saveBtn.setTextColor(Color.parseColor(colorStr));

            colorStr = deleteItem.getTextColor().getDisabledColor();
            deleteBtn.setTextColor(Color.parseColor(colorStr));
            
            // Title and both subtitles take their text color from the theme, the two subtitles
            // sharing one color string.
            colorStr = titleItem.getTextColor().getNormalColor();
            titleView.setTextColor(Color.parseColor(colorStr));

            colorStr = subTitleItem.getTextColor().getNormalColor();
            subTitle1View.setTextColor(Color.parseColor(colorStr));
            subTitle2View.setTextColor(Color.parseColor(colorStr));      

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * STYLE_NO_FRAME with theme 0 removes the default dialog frame so the themed layout background
     * fills the window; theme items are cached here because onCreateView needs them immediately.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        readerAct = (ReaderLaunchActivity) this.getActivity();
        setThemeItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View v;
        v = inflater.inflate(R.layout.native_reader_highlights_view, container, false);
        // getDialog() is used before the view is returned, so this fragment must be shown as a
        // dialog; tapping outside cancels it, which still ends in onDismiss and saves the current
        // choice.
        Dialog dialog = getDialog();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        // Order matters: views must be bound before setPopUpTheme touches them, and
        // setUpHighLightPopUpState runs last so its selected images are requested after the normal
        // ones set by the theme pass.
        initializeAndSetListeners(v);
        setPopUpTheme();
        setUpHighLightPopUpState();

        return v;
    }

    /**
     * Sizes the window only after the dialog starts, converting a fixed 386 by 184 dp box to
     * pixels; at density 2.0 that is 772 by 368 pixels, the int cast dropping any fraction.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        Display display = readerAct.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics (metrics);
    
        dialog.getWindow().setLayout((int)(386*metrics.density), (int)(184*metrics.density)); 
    }

    /**
     * Resets the choice to no color and background style before binding views, so every opening
     * starts from known defaults until setUpHighLightPopUpState overrides them.
     */
    private void initializeAndSetListeners(View v)
    {
        isUnderligned = false;
        colorCode = 0;
        highlightsLayout = (LinearLayout) v.findViewById(R.id.highlightLayout);
        rgHighlightColor = (RadioGroup) v.findViewById(R.id.rghighlightcolor);
        rgHighlightStyle = (RadioGroup) v.findViewById(R.id.rghighlightstyle);

        saveBtn = (Button) v.findViewById(R.id.saveBtn);
        deleteBtn = (Button) v.findViewById(R.id.deleteBtn);
        closeBtn = (Button) v.findViewById(R.id.closebtn);

        rbbluedot = (RadioButton) v.findViewById(R.id.rbbluedot);
        rbgreendot = (RadioButton) v.findViewById(R.id.rbgreendot);
        rbyellowdot = (RadioButton) v.findViewById(R.id.rbyellowdot);
        rbpinkdot = (RadioButton) v.findViewById(R.id.rbpinkdot);
        rbunderlinehighlight = (RadioButton) v.findViewById(R.id.rbunderlinehighlight);
        rbbghighlight = (RadioButton) v.findViewById(R.id.rbbghighlight);

        titleView = (TextView) v.findViewById(R.id.titleView);
        subTitle1View = (TextView) v.findViewById(R.id.tvchangecolor);
        subTitle2View= (TextView) v.findViewById(R.id.tvchangestyle);

        rgHighlightColor.setOnCheckedChangeListener(this);
        rgHighlightStyle.setOnCheckedChangeListener(this);

        closeBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        // Save stays enabled in both modes; only the delete button's enabled state depends on
        // whether a highlight is being edited.
        saveBtn.setEnabled(true);
    }

    /**
     * Selection is shown only by swapping images; the radio buttons' checked state is not set
     * here, so no onCheckedChanged callback fires during setup.
     */
    void setUpHighLightPopUpState()
    {
        // A non-null toUpdateHighlightObj means an existing highlight was tapped, so the popup
        // opens in edit mode with delete enabled and its normal art.
        if (readerAct.toUpdateHighlightObj != null)
        {
            isUpdate = true;
            // optInt returns 0 for a missing or non-numeric "color", and 0 leaves every color
            // button unselected; any "style" other than 1 counts as background.
            colorCode = readerAct.toUpdateHighlightObj.optInt("color");
            isUnderligned = readerAct.toUpdateHighlightObj.optInt("style") == 1 ? true : false;
            setSelectedColor();
            setSelectedUnderlineState();
            deleteBtn.setEnabled(true);
            try
            {
                String btnImageData = deleteItem.getElementImage().getNormalImage();
                LaunchPadUtilities.loadBitmapAsynchronously(null, deleteBtn, readerAct.readerThemeParser.imagesPath + btnImageData);
                deleteBtn.setTextColor(Color.parseColor(deleteItem.getTextColor().getNormalColor()));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            isUpdate = false;
            // New highlights start from the last choice stored in preferences by onDismiss.
            isUnderligned = SharedPreferencesUtil.getHighlightStyle(readerAct) == 1 ? true : false;
            colorCode = SharedPreferencesUtil.getHighlightColor(readerAct);
            // A negative stored value becomes 0, so for example -1 shows no color as selected
            // rather than falling into a switch case.
            colorCode = colorCode < 0 ? 0 : colorCode;
            setSelectedColor();
            setSelectedUnderlineState();
            deleteBtn.setEnabled(false);
            try
            {
                String btnImageData = deleteItem.getElementImage().getDisabledImage();
                LaunchPadUtilities.loadBitmapAsynchronously(null,deleteBtn,readerAct.readerThemeParser.imagesPath + btnImageData);
                deleteBtn.setTextColor(Color.parseColor(deleteItem.getTextColor().getDisabledColor()));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by both radio groups; the checked id alone tells which group fired. Any other id,
     * including the -1 a group reports when cleared, is ignored and leaves the state unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        switch (checkedId)
        {
            case R.id.rbbluedot:
                colorCode = 1;
                setSelectedColor();
                break;
            case R.id.rbgreendot:
                colorCode = 2;
                setSelectedColor();
                break;
            case R.id.rbyellowdot:
                colorCode = 3;
                setSelectedColor();
                break;
            case R.id.rbpinkdot:
                colorCode = 4;
                setSelectedColor();
                break;
            case R.id.rbunderlinehighlight:
                isUnderligned = true;
                setSelectedUnderlineState();
                break;
            case R.id.rbbghighlight:
                isUnderligned = false;
                setSelectedUnderlineState();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps exactly one of the two style buttons in its selected image.
     */
    void setSelectedUnderlineState()
    {
        if (isUnderligned)
        {
            setUnderlineBtnForState(true);
            setBGHighlightBtnForState(false);
        } else
        {
            setUnderlineBtnForState(false);
            setBGHighlightBtnForState(true);
        }
    }

    /**
     * For codes 1 to 4 exactly one color button gets its selected image and the other three their
     * normal image; for 0 or any other value nothing is reloaded, so the buttons keep whatever art
     * they last received.
     */
    void setSelectedColor()
    {
        switch (colorCode)
        {
            case 1:
                setBlueBtnForState(true);
                setGreenBtnForState(false);
                setYellowBtnForState(false);
                setPinkBtnForState(false);
                break;
            case 2:
                setBlueBtnForState(false);
                setGreenBtnForState(true);
                setYellowBtnForState(false);
                setPinkBtnForState(false);
                break;
            case 3:
                setBlueBtnForState(false);
                setGreenBtnForState(false);
                setYellowBtnForState(true);
                setPinkBtnForState(false);
                break;
            case 4:
                setBlueBtnForState(false);
                setGreenBtnForState(false);
                setYellowBtnForState(false);
                setPinkBtnForState(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Fetched before the switch because both save and delete reach into the current page's web
        // view and highlight arrays.
        ReaderFragment readerFragment = readerAct. getCurrentFragment();
        switch (v.getId())
        {
            case R.id.deleteBtn:
            {
                //Delete the highlight
                if (isUpdate)
                {   
                    try
                    {
                        // The object is tagged with action "delete" and a fresh modifyDate before
                        // it is handed to the database, then the same object is used to remove the
                        // mark from the web view.
                        readerAct.toUpdateHighlightObj.put("action", "delete");
                        // The timestamp is formatted with the device's default locale in the
                        // shared DATE_FORMAT_2 pattern; the same approach is used in the update
                        // path.
                        final SimpleDateFormat curFormater = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2, Locale.getDefault());
                        Date currentDate = new Date();
                        readerAct.toUpdateHighlightObj.putOpt("modifyDate", curFormater.format(currentDate));
                        readerAct.mreadOfflineDBHandler.deleteHighlightForProductAndUser(readerAct.toUpdateHighlightObj);
                        readerFragment.readerWebView.removeHighlightFor(readerAct.toUpdateHighlightObj);
                        // After deletion the fragment's cached highlight and note arrays are
                        // reloaded from the database for pageIndex, and for pageIndex + 1 when
                        // cInfo2 is present, so both shown pages reflect the removal.
                        if(readerFragment.cInfo != null) 
                        {
                        	readerFragment.highlightsArray = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID, LaunchPadConstants.loginnDetails.getUserName(), readerFragment.pageIndex,false);
    		        		readerFragment.notesArray = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID, LaunchPadConstants.loginnDetails.getUserName(), readerFragment.pageIndex,false);
                        }
                        if(readerFragment.cInfo2 != null)
                        {
                        	readerFragment.highlights2Array = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID, LaunchPadConstants.loginnDetails.getUserName(), readerFragment.pageIndex+1,false);
    		        		readerFragment.notes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID, LaunchPadConstants.loginnDetails.getUserName(), readerFragment.pageIndex+1,false);
                        }
                        // Cleared only when no JSONException occurred; if one did, onDismiss still
                        // clears it because isUpdate is true.
                        readerAct.toUpdateHighlightObj = null; 
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                dismiss();
            }
            break; 
            case R.id.closebtn:
                dismiss();
            break;
            case R.id.saveBtn:
            {
                if (isUpdate)
                {
                    try
                    {
                        // The title encodes color and style, e.g. colorCode 3 with underline gives
                        // "selectioncolor3_underline", and colorCode 2 without gives
                        // "selectioncolor2".
                        String title = "selectioncolor";
                        readerAct.toUpdateHighlightObj.put("color", colorCode);
                        title = title + colorCode;
                        readerAct.toUpdateHighlightObj.put("action", "update");
                        final SimpleDateFormat curFormater = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2, Locale.getDefault());
                        Date currentDate = new Date();
                        // "date" and "modifyDate" receive the same formatted time from one Date
                        // instance.
                        readerAct.toUpdateHighlightObj.putOpt("date", curFormater.format(currentDate));
                        readerAct.toUpdateHighlightObj.putOpt("modifyDate", curFormater.format(currentDate));
                        if (isUnderligned)
                        {
                            readerAct.toUpdateHighlightObj.put("style",1);
                            title = title + "_underline";
                        }
                        else
                        {
                            readerAct.toUpdateHighlightObj.put("style",0);
                        }
                        readerAct.toUpdateHighlightObj.putOpt("title", title);
                        // The web view is updated before the database with the same mutated
                        // object, and a JSONException part way through skips both calls.
                        readerFragment.readerWebView.updateTextHighlight(readerAct.toUpdateHighlightObj);
                        readerAct.mreadOfflineDBHandler.updateHighlightForProductAndUser(readerAct.toUpdateHighlightObj);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Cleared even if building the update failed, so a failed edit is dropped
                    // rather than left for the next popup.
                    readerAct.toUpdateHighlightObj = null;
                    dismiss();
                }
                else
                {
                    //Save the highlight
                    readerAct.toUpdateHighlightObj = null;
                    // A new JSON object is built from scratch, with one generated transaction id
                    // used for both "transactionId" and "id"; putOpt skips a key whose value is
                    // null.
                    readerAct.toUpdateHighlightObj = new JSONObject();
                    try
                    {
                        String transactionID = LaunchPadUtilities.getTransactionId(LaunchPadConstants.loginnDetails.getGuid());
                        readerAct.toUpdateHighlightObj.putOpt("transactionId", transactionID);
                        readerAct.toUpdateHighlightObj.putOpt("id", transactionID);
                        readerAct.toUpdateHighlightObj.put("color", colorCode);
                        String title = "selectioncolor" + colorCode;
                        if (isUnderligned)
                        {
                            readerAct.toUpdateHighlightObj.put("style",1);
                            title = title + "_underline";
                        }
                        else
                        {
                            readerAct.toUpdateHighlightObj.put("style",0);
                        }
                        readerAct.toUpdateHighlightObj.putOpt("title",title);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Hands the object, color and style to the web view to apply to the current
                    // text selection, then ends the selection bar; unlike the update path, the new
                    // object is left in toUpdateHighlightObj.
                    readerFragment.readerWebView.startTextHighlight(readerAct.toUpdateHighlightObj, colorCode, isUnderligned);
                    readerAct.selectionModeBar.finish();
                    dismiss();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Runs after every close path, including save, delete, the close button and outside taps, so
     * the color and style on screen become the defaults for the next new highlight, e.g. pink
     * underlined stores color 4 and style 1.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (isUpdate)
        {
            // Only edit mode clears the shared object here; in create mode it is kept so the
            // object built in onClick stays in the activity.
            readerAct.toUpdateHighlightObj = null;
            SharedPreferencesUtil.setHighlightColor(readerAct, colorCode);
            SharedPreferencesUtil.setHighlightStyle(readerAct, isUnderligned  ?  1 : 0);
        }
        else
        {
            SharedPreferencesUtil.setHighlightColor(readerAct, colorCode);
            SharedPreferencesUtil.setHighlightStyle(readerAct, isUnderligned  ?  1 : 0);
        }
        // The superclass call is made last so the fragment is torn down only after preferences are
        // written.
        super.onDismiss(dialog);
    }
}
