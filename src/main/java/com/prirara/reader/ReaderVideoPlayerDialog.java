package com.prirara.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evderex.R;

/**
 * Dialog-styled player of the reader for a video resource or a video or audio link of a page:
 * the file path or URL in the "video_path" extra plays in a VideoView with a MediaController.
 * The path is handed back as the result's "path", which the reader records the time spent on.
 */
public class ReaderVideoPlayerDialog extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_panel_reader);
		// A dialog window only wraps its content: the player takes the screen's width.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		String videoPath = getIntent().getStringExtra("video_path");
		videoView = (VideoView) findViewById(R.id.videoviewreader);
		Button closeButton = (Button) findViewById(R.id.reader_ply_close_btn);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoPath(videoPath);
		videoView.requestFocus();
		videoView.start();

		// hand the played path back to the reader
		Intent result = new Intent();
		result.putExtra("path", videoPath);
		setResult(RESULT_OK, result);
	}

	/**
	 * Leaving the player ends playback and closes it, as ReaderAudioPlayer does.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		videoView.stopPlayback();
		finish();
	}
}
