/*
 * Shows one content note of the current reader page as a centered dialog. The note is looked up by
 * the "transactionid" argument. onCreateView sets up the window, the layout, opsFolderPath and the
 * data bean, and onActivityCreated then fills the view according to the note type. Each type wires
 * a tap action: it may launch a viewer activity, play audio in place, open a document through
 * ACTION_VIEW, or hand off to the activity's audio recorder or player, and most actions report a
 * resource attempt to nativeReaderTinCanHandler. The audio MediaPlayer is shared by the setup
 * code, the completion callback and onDestroy, which releases it and reports time spent.
 */
package com.prirara.launchpad.reader.contentnotes;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.ProductVideoActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.WebViewPopUp;
import com.prirara.reader.AudioAnnotationsDBHandler;
import com.prirara.reader.ReaderLaunchActivity;

import java.io.File;
import java.util.HashMap;

public class ContentNoteDisplayWindow extends DialogFragment implements OnClickListener , OnCompletionListener {
	
	/**
	 * Host activity, cast in onCreateView, so any other host activity throws ClassCastException;
	 * it supplies the product, the current page fragment, the tracking handler and the recorder
	 * state.
	 */
	private ReaderLaunchActivity readerAct;
	/**
	 * The note being shown; setContentNoteData, the click handlers and onDestroy all dereference
	 * it, so it must be set in onCreateView first.
	 */
	private ContentNoteDataBean contentNoteDataBean;

	/**
	 * Set only for audio notes, and only when MediaPlayer.create succeeds; onDestroy releases it
	 * and sets it back to null.
	 */
	private MediaPlayer mpAudio;
	/**
	 * Absolute folder of the unpacked book; note paths for local media, images and documents are
	 * relative to it.
	 */
	private String opsFolderPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getActivity is valid here because onCreateView runs while the fragment is attached.
		readerAct = (ReaderLaunchActivity) getActivity();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		View contentNoteLayout = inflater.inflate(R.layout.content_note_display_view,null);
		contentNoteLayout.findViewById(R.id.close_content_note).setOnClickListener(this);
		
		// Example: productID "P1" with isOPSFolder true gives <external
		// storage>/Android/data/<package>/content/en/P1/OPS/, so a note path "media/a.mp3"
		// resolves to .../P1/OPS/media/a.mp3.
		opsFolderPath = Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+LaunchPadConstants.APP_PACKAGE_NAME+"/content/en/"+ readerAct.productID +"/"+(readerAct.isOPSFolder?"OPS/":"OEBPS/");
		
		// The current page fragment owns the notes of its page; the transaction id from the
		// arguments selects one of them.
		contentNoteDataBean = readerAct.getCurrentFragment().getContentNotesDataBean(getArguments().getString("transactionid"));
		
		return contentNoteLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so getView returns the inflated layout and contentNoteDataBean
		// and opsFolderPath are already set.
		setContentNoteData(getView(), readerAct);
	}
	
	/**
	 * Fills the shared layout for the bean's note type: it sets the label, shows the matching
	 * media view and installs the click handlers. Each handler reads the bean again when tapped.
	 */
	private void setContentNoteData(final View contentNoteDataView, final ReaderLaunchActivity readerAct) {
		TextView labelTextView = (TextView) contentNoteDataView.findViewById(R.id.tvLabel);
		TextView tvcaption = (TextView) contentNoteDataView.findViewById(R.id.tvcaption);
		
		RelativeLayout rl_rec_layout = (RelativeLayout) contentNoteDataView.findViewById(R.id.recButtonsLayout);
		
		boolean isHavingcaption = contentNoteDataBean.isHavingCaption();
		boolean isHavingtitle = contentNoteDataBean.isHavingTitle();
		
		// With neither a title nor a caption, the caption row is removed and the background is
		// swapped for the plain note background.
		if(!isHavingcaption && !isHavingtitle){
			contentNoteDataView.findViewById(R.id.tvcaption).setVisibility(View.GONE);
			contentNoteDataView.findViewById(R.id.rlwhitebg).setBackgroundResource(R.drawable.contentnotebg);
		}else{
			// Example: title "Map" with an empty caption gives "Map\n", which trim reduces to
			// "Map". A caption with no title loses its leading newline in the same way.
			String targetText = contentNoteDataBean.getContentNoteTitle() + "\n" + contentNoteDataBean.getCaptionText();
			tvcaption.setText(targetText.trim());
		}
		
		// Any type not listed reaches the default branch, which throws IllegalArgumentException
		// while the dialog is being built.
		switch (contentNoteDataBean.getContentNoteType()) {
		case ContentNoteContants.CONTENT_NOTE_TYPE_TEXT:
			labelTextView.setText(readerAct.getString(R.string.content_note_label_text));
			contentNoteDataView.findViewById(R.id.flmediaview).setVisibility(View.GONE);
			contentNoteDataView.findViewById(R.id.lineview).setVisibility(View.GONE);
			break;
		case ContentNoteContants.CONTENT_NOTE_TYPE_VIDEO:
			labelTextView.setText(readerAct.getString(R.string.content_note_label_video));
			// tvothers is one shared view reused by the video, audio, document and link types;
			// each type sets its own icon and handler.
			TextView tvothersvideo = (TextView) contentNoteDataView.findViewById(R.id.tvothers);
			tvothersvideo.setVisibility(View.VISIBLE);
			tvothersvideo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.resource_video, 0, 0);
			tvothersvideo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// YouTube paths are passed on unchanged. Other video paths are local and get
					// opsFolderPath prepended. Both branches record the attempt, start the
					// activity with the video request code, and close this dialog.
					if(contentNoteDataBean.isYouTubeVideo()){
						readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("video", contentNoteDataBean.getContentNotePath());
						Intent intent = new Intent(readerAct,ProductVideoActivity.class);
						intent.putExtra("video_path", contentNoteDataBean.getContentNotePath());
						intent.putExtra(readerAct.getString(R.string.key_content_note_path),contentNoteDataBean.getContentNotePath());
						readerAct.startActivityForResult(intent, ContentNoteContants.REQUEST_CODE_CONTENT_NOTE_VIDEO);
						dismiss();
					}else{
						readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("video", contentNoteDataBean.getContentNotePath());
						Intent intent = new Intent(readerAct,ProductVideoActivity.class);
						intent.putExtra("video_path", opsFolderPath+contentNoteDataBean.getContentNotePath());
						intent.putExtra(readerAct.getString(R.string.key_content_note_path),contentNoteDataBean.getContentNotePath());
						readerAct.startActivityForResult(intent, ContentNoteContants.REQUEST_CODE_CONTENT_NOTE_VIDEO);
						dismiss();
					}
				}
			});
			break;
		case ContentNoteContants.CONTENT_NOTE_TYPE_AUDIO:
			labelTextView.setText(readerAct.getString(R.string.content_note_label_audio));
			String[] audioPath = contentNoteDataBean.getContentNotePath().split("/");
			String audioFileName = audioPath[audioPath.length - 1];
			TextView tvothersaudio = (TextView) contentNoteDataView.findViewById(R.id.tvothers);
			tvothersaudio.setVisibility(View.VISIBLE);
			tvothersaudio.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.content_note_audio_icon, 0, 0);
			
			// MediaPlayer.create returns an already prepared player, or null when the file cannot
			// be opened; every later use checks for null.
			mpAudio = MediaPlayer.create(readerAct, Uri.parse(opsFolderPath+contentNoteDataBean.getContentNotePath()));

			if(mpAudio !=  null){
				// The completion callback is this fragment's onCompletion, which rewinds the
				// player so the next tap plays from the start.
				mpAudio.setOnCompletionListener(this);
			}
			// without caption or title the audio starts playing right away
			if(!contentNoteDataBean.isHavingCaption() && !contentNoteDataBean.isHavingTitle() && mpAudio != null) {
				mpAudio.start();
				readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("audio", contentNoteDataBean.getContentNotePath());
			}	
			
		tvothersaudio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while playing restarts the clip from zero without recording anything. A
				// tap while stopped or paused starts playback and records an attempt.
				if (mpAudio != null) {
					if (mpAudio.isPlaying()) {
						mpAudio.pause();
						mpAudio.seekTo(0);
						mpAudio.start();
					} else {
						mpAudio.start();
						readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("audio", contentNoteDataBean.getContentNotePath()); 
					}
				}	
			}
		});
		break;
		case ContentNoteContants.CONTENT_NOTE_TYPE_IMAGE:
			labelTextView.setText(readerAct.getString(R.string.content_note_label_image));
			ImageView ivcontentnotesimage = (ImageView) contentNoteDataView.findViewById(R.id.ivcontentnote);
			ivcontentnotesimage.setVisibility(View.VISIBLE);
			// decodeFile returns null for a missing or undecodable file, and setImageBitmap(null)
			// then leaves the image view empty.
			Bitmap noteimages = BitmapFactory.decodeFile(opsFolderPath+contentNoteDataBean.getContentNotePath());
			ivcontentnotesimage.setImageBitmap(noteimages);
			// The tap is handled in onClick under the ivcontentnote id, which opens the full image
			// viewer.
			ivcontentnotesimage.setOnClickListener(this);
			break;
		case ContentNoteContants.CONTENT_NOTE_TYPE_DOCUMENT:
			labelTextView.setText(readerAct.getString(R.string.content_note_label_document));
			String[] documentPath = contentNoteDataBean.getContentNotePath().split("/");
			// The extension of the last path segment picks both the icon and the MIME type; the
			// branches are tested in the order word, pdf, powerpoint, excel.
			String documentName = documentPath[documentPath.length - 1];
			TextView tvothersdocument = (TextView) contentNoteDataView.findViewById(R.id.tvothers);
			tvothersdocument.setVisibility(View.VISIBLE);
			if (documentName.endsWith(".doc") || documentName.endsWith("docx")|| documentName.endsWith("rtf") || documentName.endsWith("txt")) {
				tvothersdocument.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.note_word, 0, 0);
				tvothersdocument.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The absolute path is rebuilt the same way as opsFolderPath. The dialog
						// is dismissed after the viewer is launched, and the attempt is recorded
						// after that through the readerAct field.
						openContentNoteResource("application/msword",Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+ LaunchPadConstants.APP_PACKAGE_NAME+"/content/en/"+ readerAct.productID +"/"+(readerAct.isOPSFolder?"OPS/":"OEBPS/")+contentNoteDataBean.getContentNotePath());
						dismiss();
						readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", contentNoteDataBean.getContentNotePath()); 
					}
				});
			} else if (documentName.endsWith(".pdf")) {
				tvothersdocument.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.note_pdf, 0, 0);
				tvothersdocument.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openContentNoteResource("application/pdf",Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+ LaunchPadConstants.APP_PACKAGE_NAME+"/content/en/"+ readerAct.productID +"/"+(readerAct.isOPSFolder?"OPS/":"OEBPS/")+contentNoteDataBean.getContentNotePath());
						dismiss();
						readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", contentNoteDataBean.getContentNotePath()); 
					}
				});
			} else if (documentName.endsWith(".ppt") || documentName.endsWith(".pptx")) {
				tvothersdocument.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.note_ppt, 0, 0);
				tvothersdocument.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openContentNoteResource("application/vnd.ms-powerpoint",Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+ LaunchPadConstants.APP_PACKAGE_NAME+"/content/en/"+ readerAct.productID +"/"+(readerAct.isOPSFolder?"OPS/":"OEBPS/")+contentNoteDataBean.getContentNotePath());
						dismiss();
						readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", contentNoteDataBean.getContentNotePath()); 
					}
				});
			} else if (documentName.endsWith(".xls") || documentName.endsWith("xlsx")) {
				tvothersdocument.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.note_xls, 0, 0);
				tvothersdocument.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openContentNoteResource("application/vnd.ms-excel",Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+ LaunchPadConstants.APP_PACKAGE_NAME+"/content/en/"+ readerAct.productID +"/"+(readerAct.isOPSFolder?"OPS/":"OEBPS/")+contentNoteDataBean.getContentNotePath());
						dismiss();
						readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", contentNoteDataBean.getContentNotePath()); 
					}
				});
			} else {
				// Any other extension shows this alert as soon as the dialog is filled; tvothers
				// then stays visible with no icon and no click handler.
				LaunchPadUtilities.showMessageAlert(-1,readerAct.getString(R.string.APP_NAME),"Unsupported document type.", readerAct);
			}
			break;
		case ContentNoteContants.CONTENT_NOTE_TYPE_LINK:
			labelTextView.setText(readerAct.getString(R.string.content_note_label_weblink));
			TextView tvothersWebLink = (TextView) contentNoteDataView.findViewById(R.id.tvothers);
			tvothersWebLink.setClickable(true) ;
			String tvtitletext = contentNoteDataBean.getContentNoteTitle().trim();
			int tvpathcount = (tvtitletext+"\n"+contentNoteDataBean.getContentNotePath().trim()).length();
			Spannable wordtoSpan = new SpannableString(tvtitletext+"\n"+contentNoteDataBean.getContentNotePath().trim());
			wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0,tvtitletext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan.setSpan(new ForegroundColorSpan(readerAct.getResources().getColor(R.color.url_color)), tvtitletext.length()+1, tvpathcount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvothersWebLink.setText(wordtoSpan);
			tvothersWebLink.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first is fine because readerAct is a field and stays set after
					// the dialog closes.
					dismiss();
					Intent intent = new Intent(readerAct,WebViewPopUp.class);
					intent.putExtra("LoadURL",contentNoteDataBean.getContentNotePath());
					intent.putExtra(readerAct.getString(R.string.key_content_note_path),contentNoteDataBean.getContentNotePath());
					// The request code identifies this result in the activity, as the image
					// viewer's and the video's do theirs.
					readerAct.startActivityForResult(intent, ContentNoteContants.REQUEST_CODE_CONTENT_NOTE_LINK);
					readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("link", contentNoteDataBean.getContentNotePath()); 
				}
			});
			break;
		// There are three paths. If a recording already exists for this hot spot, the player
		// opens. If a recorder is active, it is torn down. Otherwise the recording prompt is shown
		// inside this dialog.
		case ContentNoteContants.CONTENT_NOTE_TYPE_TEACHER_RECORDING:
			rl_rec_layout.setVisibility(View.VISIBLE);
			// The activity's list holds the hot spot IDs that already have a teacher recording.
			if(readerAct.audioTeacherRecDataBeansArrayList.contains(contentNoteDataBean.getHotSpotID())){
				dismiss();
				readerAct.hotSpotID = contentNoteDataBean.getHotSpotID();
				// Stored audio info comes from the database; the bean's transaction id, duration,
				// hot spot ID and title are then added to, or overwrite, the same map before it is
				// passed to the player.
				HashMap<String,String> hmap = AudioAnnotationsDBHandler.getInstance(readerAct).getAudioInfoForHotSpot(readerAct.productID, contentNoteDataBean.getHotSpotID());
				hmap.put("transactionId", contentNoteDataBean.getTransactionId());
				hmap.put("recDuration", contentNoteDataBean.getAudioRecDuration());
				hmap.put("hotSpotID", contentNoteDataBean.getHotSpotID());
				hmap.put("recTitle", contentNoteDataBean.getContentNoteTitle());
				readerAct.showAudioPlayerDialog(hmap.get("fileLocalPath"), hmap.get("objectID"), hmap.get("pageTitle"), readerAct.TEACHER_AUDIO_REC, hmap);
			}else{
				// While a recorder exists, opening the note only closes this dialog and dismisses
				// the recorder and player; any exception is printed and ignored.
				if(readerAct.readerAudioRecorder != null){
					dismiss();
					try {
						readerAct.dismissAudioRecorderAndPlayer();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// An open page audio player is closed before the recording prompt is shown,
					// and the dialog stays open.
					if(readerAct.readerPageAudioPlayer != null){
						try {
							readerAct.dismissAudioRecorderAndPlayer();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					System.out.println("audio hotspot id ======== "+contentNoteDataBean.getHotSpotID());
					labelTextView.setText(contentNoteDataBean.getContentNoteTitle().trim());
					contentNoteDataView.findViewById(R.id.flmediaview).setVisibility(View.GONE);
					
					final RelativeLayout relativeLayout = (RelativeLayout) contentNoteDataView.findViewById(R.id.blueRelativeLayout);
					Button cancelButton = (Button) contentNoteDataView.findViewById(R.id.cancel);
					Button startRecordingButton = (Button) contentNoteDataView.findViewById(R.id.start);
					TextView timeLimitTextView = (TextView) contentNoteDataView.findViewById(R.id.timeTextbottom);
					TextView caption = (TextView) contentNoteDataView.findViewById(R.id.recTitle);
					
					timeLimitTextView.setVisibility(View.VISIBLE);
					contentNoteDataView.findViewById(R.id.tvcaption).setVisibility(View.GONE);
					contentNoteDataView.findViewById(R.id.rlwhitebg).setBackgroundResource(R.drawable.contentnotebg);
					
					relativeLayout.setVisibility(View.VISIBLE);
					
					// Example: a duration of "2" gives the time-limit text, a space, "2", a space
					// and the minutes text.
					timeLimitTextView.setText(getResources().getString(R.string.rec_time_limit) + " " + contentNoteDataBean.getAudioRecDuration() + " " + getResources().getString(R.string.minutes));
					caption.setText(contentNoteDataBean.getCaptionText().trim());
					
					startRecordingButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The dialog closes before the activity opens its recorder for
								// this bean.
								dismiss();
								readerAct.showAudioRecorderDialog(contentNoteDataBean);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
				}
			}
			break;
		default:
			throw new IllegalArgumentException("illegal content note type");
		}
	}
	/**
	 * Opens a document with an external app through an ACTION_VIEW intent. The intent carries a
	 * file URI and the MIME type given by the caller, and NO_HISTORY keeps the viewer out of the
	 * back stack.
	 */
	public void openContentNoteResource(String filetype,String filepath) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = filetype;
		// The regex matches a single backslash, so every backslash is removed; for example
		// "docs\a.pdf" becomes "docsa.pdf".
		File mediaStorageDir = new File((filepath).replaceAll("\\\\", ""));
		intent.setDataAndType(Uri.fromFile(mediaStorageDir),type);
		try{
			readerAct.startActivity(intent);
		}catch(ActivityNotFoundException anfe){
			anfe.printStackTrace();
			LaunchPadUtilities.getLaunchPadUtilitiesInstance(readerAct).askToDownloadApp(readerAct, false);
		}
	}
	@Override
	public void onClick(View v) {
		// Only the close button and the note image are handled here; any other view id does
		// nothing.
		switch (v.getId()) {
		case R.id.close_content_note:
			dismiss();
			break;
		case R.id.ivcontentnote:
			Intent intent = new Intent(readerAct, WebViewPopUp.class);
			intent.putExtra(readerAct.getString(R.string.is_contentnote_image), true);
			// The viewer gets the absolute path, while the relative path is passed as a separate
			// key so the result can be matched to the note.
			intent.putExtra(readerAct.getString(R.string.content_note_image_path), opsFolderPath+""+contentNoteDataBean.getContentNotePath());
			intent.putExtra(readerAct.getString(R.string.key_content_note_path),contentNoteDataBean.getContentNotePath());
			readerAct.startActivityForResult(intent, ContentNoteContants.REQUEST_CODE_CONTENT_NOTE_IMAGE);
			readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("image", contentNoteDataBean.getContentNotePath());
			dismiss();
			break;
		
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Pausing and seeking to zero keeps the player alive and prepared, so a later tap can
		// start it again without recreating it.
		mp.pause();
		mp.seekTo(0);
	}
	
	
	@Override
	public void onDestroy() {
		// The player is released at most once, because the field is set to null afterwards. Audio
		// time spent is reported only if a player was created, while video time spent is reported
		// on every destroy.
		if(contentNoteDataBean.getContentNoteType() == ContentNoteContants.CONTENT_NOTE_TYPE_AUDIO){
			if (mpAudio != null) {
				mpAudio.release();
				readerAct.nativeReaderTinCanHandler.setProductResourceTimeSpend("audio", contentNoteDataBean.getContentNotePath());
				mpAudio = null;
			}
		}else if(contentNoteDataBean.getContentNoteType() == ContentNoteContants.CONTENT_NOTE_TYPE_VIDEO){
			readerAct.nativeReaderTinCanHandler.setProductResourceTimeSpend("video", contentNoteDataBean.getContentNotePath());
		}
		super.onDestroy();
	}
}
