/*
 * A full-screen landscape player that show starts with a start position and a path. The position
 * travels through the intent, the saved instance state and mPosition; onPause refreshes mPosition
 * from the player before posting it, and the prepare and resume steps seek back to it.
 */
package com.minobex.landabex.weike;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.utils.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * 全屏播放: plays the video at path in landscape from the given position. On leaving, the position
 * reached is posted on EventBus as an Integer, which WeikeDetailPlayerFragment resumes from.
 */
public class MediaPlayerFullScreen extends Activity {

	VideoView mVideoView;
	int mPosition;

	public static void show(FragmentActivity activity, int position, String path) {
		Intent intent = new Intent(activity, MediaPlayerFullScreen.class);
		intent.putExtra("position", position);
		intent.putExtra("path", path);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.mediaplayer_demo);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mPosition = getIntent().getIntExtra("position", 0);
		if (savedInstanceState != null) {
			// After the activity is recreated, the saved position replaces the one from the
			// intent.
			mPosition = savedInstanceState.getInt("position", mPosition);
		}
		String path = getIntent().getStringExtra("path");
		LogUtil.d("--fullscreen path==" + path + " position==" + mPosition);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Each time the player becomes prepared it seeks to mPosition, so playback
				// continues from the latest saved point.
				mVideoView.seekTo(mPosition);
				mVideoView.start();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				BaseApplication.showToast("视频播放失败");
				// Returning true marks the error as handled, so VideoView shows no default error
				// dialog of its own.
				return true;
			}
		});
		if (path != null) {
			mVideoView.setVideoPath(path);
		}
	}

	@Override
	protected void onPause() {
		// While not playing and still at position 0, for example before preparing, the old
		// mPosition is kept instead of being overwritten with 0.
		if (mVideoView.isPlaying() || mVideoView.getCurrentPosition() > 0) {
			mPosition = mVideoView.getCurrentPosition();
		}
		mVideoView.pause();
		// The position is posted on every pause, not only when leaving, so the receiver gets each
		// pause point.
		EventBus.getDefault().post(Integer.valueOf(mPosition));
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume seeks and starts again; with no path set there is nothing to play.
		mVideoView.seekTo(mPosition);
		mVideoView.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", mPosition);
	}
}
