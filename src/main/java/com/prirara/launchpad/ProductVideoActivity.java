package com.prirara.launchpad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evderex.R;

/**
 * Full-screen player of a video product (ProductAccess) or of a content note's video
 * (ContentNoteDisplayWindow), given as file path or URL in the "video_path" extra. It plays in a
 * VideoView with a MediaController; a YouTube page, which a VideoView cannot play, is shown in a
 * web view instead. A content note's path (extra key_content_note_path) is handed back as the
 * result, so the reader can record the time spent on the note.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProductVideoActivity extends Activity {

	private VideoView videoView;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_fullscreen_layout);

		String videoPath = getIntent().getStringExtra("video_path");
		videoView = (VideoView) findViewById(R.id.videoview);
		webView = (WebView) findViewById(R.id.webView);
		Button closeButton = (Button) findViewById(R.id.btn_close_player);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Same test as ContentNoteDataBean.isYouTubeVideo.
		if (videoPath.indexOf("www.youtube.com") != -1) {
			videoView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(videoPath);
		} else {
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
			videoView.setVideoPath(videoPath);
			videoView.requestFocus();
			videoView.start();
		}

		String contentNotePath = getIntent().getStringExtra(getString(R.string.key_content_note_path));
		if (contentNotePath != null) {
			Intent intent = new Intent();
			intent.putExtra(getString(R.string.key_content_note_path), contentNotePath);
			setResult(RESULT_OK, intent);
		}
	}

	/**
	 * Leaving the player ends playback and closes it, as CustumVideoPanel does.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		videoView.stopPlayback();
		finish();
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
