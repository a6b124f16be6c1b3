package com.pelvelix.view;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelvelix.dddd.R;

/**
 * Plays a voice file or URL while shown. The dialog closes when playback ends or fails, and
 * closing it (stop button, back, outside touch) stops playback; complete() is called once then.
 */
public class VoicePlayDialog extends Dialog implements android.view.View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface VoicePlayComplete {
		void complete();
	}

	private Activity activity;
	private String path;
	private VoicePlayComplete playComplete;
	private MediaPlayer player;

	public VoicePlayDialog(Activity activity, String path, VoicePlayComplete playComplete) {
		super(activity, R.style.tipdialog);
		this.activity = activity;
		this.path = path;
		this.playComplete = playComplete;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_voice_play);
		Button stop = (Button) findViewById(R.id.stopBtn);
		stop.setOnClickListener(this);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void show() {
		super.show();
		// Started after show() so a failure can dismiss the dialog.
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, activity.getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
			dismiss();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		dismiss();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(activity, activity.getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
		dismiss();
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every dismiss, including when playback failed to start.
		if (player != null) {
			player.release();
			player = null;
			if (playComplete != null) {
				playComplete.complete();
			}
		}
	}

	public void onClick(View view) {
		dismiss();
	}
}
