/*
 * Shows one lesson's detail page and plays its first video in a SurfaceView, with a PopupWindow of
 * playback controls over the video. add() packs the ids into a Bundle, initArgs reads them back,
 * and on first load initView builds the controller and, after 300 ms, calls getWeikeDetail. A
 * successful response fills mWeike, and setView then fills the texts and HTML, reports the play to
 * the server and opens a MediaPlayer. onPrepared sets up the seek bar, starts playback and starts
 * a 100 ms progress loop on mHandler, which also auto-hides the controller. Every player call is
 * guarded by mMediaPlayer and mIsPrepared, and EventBus carries resume positions in and like and
 * play events out.
 */
package com.minobex.landabex.weike;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.custom.SoundView;
import com.minobex.landabex.event.WeikeLoveEvent;
import com.minobex.landabex.event.WeikePlayEvent;
import com.minobex.landabex.login.LoginActivity;
import com.minobex.landabex.mode.Weike;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.mode.response.WeikeDetailResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 微课详情
 */
@EFragment(R.layout.weike_detail_player)
public class WeikeDetailPlayerFragment extends BaseFragment implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	/**
	 * Tag under which add() places the fragment in the activity's container.
	 */
	static final String TAG = "weike_detail_player";
	/**
	 * Message codes handled by mHandler: PROGRESS_CHANGED refreshes the seek bar and played time,
	 * and HIDE_CONTROLER dismisses the control popup.
	 */
	private static final int PROGRESS_CHANGED = 0;
	private static final int HIDE_CONTROLER = 1;
	/**
	 * Delay in milliseconds before the controller hides itself, used by hideControllerDelay and by
	 * the seek bar's release.
	 */
	private static final int TIME = 6868;
	private static int mControlHeight = BaseApplication.getResDimen(R.dimen.video_control_height);
	private static int mTitleHeight = BaseApplication.getResDimen(R.dimen.common_title_height);
	/**
	 * Video area height, set once when the class loads, as 0.536 of the screen width; for example
	 * a width of 1080 gives (int) 578.88 = 578 px.
	 */
	private static int nHeaderHeight = (int) (BaseApplication.mScreenWidth * 0.536F);
	
	@ViewById(R.id.weike_detail_player_root)
    RelativeLayout mRootLayout;
	@ViewById(R.id.weike_detail_player_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.weike_detail_player_video_view)
	SurfaceView mVideoView;
	@ViewById(R.id.weike_detail_player_video_icon)
	ImageView mVideoIcon;
	@ViewById(R.id.weike_detail_player_love_count)
	TextView mLoveCount;
	@ViewById(R.id.weike_detail_player_view_count)
	TextView mViewCount;
	@ViewById(R.id.weike_detail_player_weike_title)
	TextView mWeikeTitle;
	@ViewById(R.id.weike_detail_player_content)
    WebView mContent;
	
	
	@ViewById(R.id.weike_detail_player_layout)
	RelativeLayout mVideoLayout;
	
	
	
	@ViewById(R.id.weike_detail_player_love_icon)
	ImageView mLoveIcon;
	

	/**
	 * Lesson data from the detail request; null until getWeikeDetail succeeds, so setView, share
	 * and the like click all check it first.
	 */
	Weike mWeike;
	
	 public static final int BANNER_DURATION = 3000;

	/* mediaPlayer profile */
	private MediaPlayer mMediaPlayer;
	/**
	 * Obtained in setView only when the lesson has at least one video; playVideo hands it to each
	 * new player as its display.
	 */
	private SurfaceHolder holder;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mCurrentBufferPercentage;
	/**
	 * Cached by getDuration the first time a positive value is read; set to -1 whenever it is
	 * asked before the player is prepared.
	 */
	private int mDuration;
	/**
	 * Position in ms to resume from: saved in onPause or taken from an Integer bus event, and
	 * applied by seekTo in onPrepared.
	 */
	private int mPlayedTime;
	private int mProgress;
	private String path;
	/**
	 * These flags are reset by doCleanUp before every new player; onPrepared sets the ready flags,
	 * and onVideoSizeChanged sets the size flag.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private boolean mIsPrepared;

	@SuppressWarnings("unused")
	private int mSeekWhenPrepared; // value of seekTo request received before mediaPlayer is prepared.
	/**
	 * Records a start() request made before preparation; pause() and a real start() clear it.
	 */
	private boolean mStartWhenPrepared;
	private Bundle extras;

	/******* controler *********/
	private View controlView = null;
	private PopupWindow controlerPop = null;
	private TextView durationTextView = null;
	private TextView playedTextView = null;
	private SeekBar seekBar = null;
	/**
	 * Jump size in ms for the backward and forward buttons, which is 30 seconds.
	 */
	private int mScale = 30000;
	/**** buttons *********/
	private ImageButton fullScreen = null;
	private ImageButton backward = null;
	private ImageButton start = null;
	private ImageButton forward = null;
	private ImageButton sound = null;
	private GestureDetector mGestureDetector = null;
	private AudioManager mAudioManager = null;
	private SoundView mSoundView = null;
	private View extralView = null;
	// 音量缩放比例
	private int maxVolume = 0;
	private int currentVolume = 0;

	/********* check status ********/
	private boolean isControllerShow = true;
	private boolean isPaused = false;
	private boolean isFullScreen = false;
	private boolean isSilent = false;
	private boolean isSoundShow = false;
	/**
	 * While false, the seek bar's secondary progress stays at 0 and a user drag seeks at once;
	 * while true, drags do not seek.
	 */
	private boolean isOnline = false;
	private boolean isChangedVideo = false;
	/**
	 * True when no root view existed yet in onCreateView; initView does its setup only in that
	 * case.
	 */
	boolean mIsFirstLoad = true;
	int mCurrentPosition = 0;

	List<View> mViewList = new ArrayList<View>();

	/**
	 * Y position of the control bar in showController: the bottom edge of the video area below
	 * status and title bars, raised by the bar's height. For example 578 + 75 + 144 - 120 = 677.
	 */
	int heightPosition = nHeaderHeight + BaseApplication.mStatusBarHeight + mTitleHeight - mControlHeight;

	/**
	 * Runs on the thread that creates the fragment, so both messages touch the views on the UI
	 * thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_CONTROLER:
				hideController();
				break;

			case PROGRESS_CHANGED:
				// getCurrentPosition returns 0 until the player is prepared, so the bar rests at
				// the start meanwhile.
				int i = getCurrentPosition();
				seekBar.setProgress(i);

				if (isOnline) {
					int j = getBufferPercentage();
					// The buffer percent is scaled to the bar's range, which onPrepared set to the
					// duration in ms; for example 40 percent of 600000 gives 240000.
					seekBar.setSecondaryProgress(j * seekBar.getMax() / 100);
				} else {
					seekBar.setSecondaryProgress(0);
				}

				// Milliseconds become hh:mm:ss; for example 3725000 ms is 3725 s, so minute 62,
				// hour 1, second 5, then minute 62 % 60 = 2, giving "01:02:05".
				i /= 1000;
				int minute = i / 60;
				int hour = minute / 60;
				int second = i % 60;
				minute %= 60;
				playedTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));

				// Queues the next tick in 100 ms (0 is PROGRESS_CHANGED), so the loop runs until
				// onDestroy removes these messages.
				sendEmptyMessageDelayed(0, 100);
				break;
			}
			super.handleMessage(msg);
		}

	};
	int mWeikeId;
	

	int mPosition;
	

	String mGroupId;
	
	
	  /**
	   * Same as the four-argument add with no group id, which is then sent as null in the
	   * requests.
	   */
	  public static void add(int containerViewId, int weikeId, int poistion) {
	        add( containerViewId,   weikeId,  poistion ,null);
	    }
	  
	  
	   /**
	    * The keys written here are the ones initArgs reads; the cast needs the current activity to
	    * be a BaseActivity.
	    */
	   public static void add(int containerViewId, int weikeId, int poistion,String groupId) {
	        Bundle args = new Bundle();
	        args.putInt("fragment_id", containerViewId);
	        args.putInt("weike_id", weikeId);
	        args.putInt("position", poistion);
	        args.putString("group_id", groupId);
	        // The class named is the subclass that AndroidAnnotations generates for @EFragment,
	        // which binds the @ViewById fields and calls @AfterViews.
	        Fragment newFragment = Fragment.instantiate(BaseApplication.mContext, WeikeDetailPlayerFragment_.class.getName(), args);
	        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, newFragment, WeikeDetailPlayerFragment.TAG);
	    }
	   LayoutInflater mInflater;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Registered before anything else so onEventMainThread can receive Integer positions;
			// onDestroy unregisters.
			EventBus.getDefault().register(this);
			super.onCreate(savedInstanceState);
		}
	  
		 /**
		  * When mRootLayout already exists, it is detached from its old parent and returned again,
		  * keeping the player and views as they were; on first load it returns null and the
		  * generated subclass inflates the layout.
		  */
		 @Override
		    public View onCreateView(LayoutInflater inflater,
		            ViewGroup container, Bundle savedInstanceState) {
		        mInflater = inflater;
		        super.onCreateView(inflater,container,savedInstanceState);
		        LogUtil.d("--mBaseLayout=="+mRootLayout);
		        mIsFirstLoad = mRootLayout == null;
		        if(mRootLayout != null)
		        {
		            ((ViewGroup)mRootLayout.getParent()).removeAllViews();
		        }
		     	        
		        return mRootLayout;
		    }
		 
		 @AfterViews
		    public void initView() {
			 if(mIsFirstLoad)
			 {
		        // Setting any listener, even null, makes the root clickable, so taps on empty
		        // parts of the page are consumed by it.
		        mRootLayout.setOnClickListener(null);
		    
				// Shown while loading; onPrepared hides it and surfaceCreated shows it again.
				mProgressLayout.setVisibility(View.VISIBLE);
		        

				// 设置SurfaceViews大小
				mVideoLayout.getLayoutParams().height = nHeaderHeight;
				// Needs mInflater, which onCreateView has already stored.
				initController();
				// A tap shows the controller and arms the auto-hide, or hides it at once and drops
				// any pending hide.
				mVideoView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isControllerShow) {
							showController();
							hideControllerDelay();
						} else {
							cancelDelayHide();
							hideController();
						}
					}
				});
				// After 300 ms, starts the detail request, and shows the controller if the video
				// view is already on screen, since the popup is anchored to it.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getWeikeDetail();
						if (controlerPop != null && mVideoView.isShown()) {
							// The negative y offset lifts the popup by the bar's height so it sits
							// over the bottom of the video.
							controlerPop.showAsDropDown(mVideoView, 0, -mControlHeight);
						}
					}
				}, 300);
				
				
		        
			 }
		    }

		public void initController() {
			controlView = mInflater.inflate(R.layout.controler, null);
			controlerPop = new PopupWindow(controlView);
			fullScreen = (ImageButton) controlView.findViewById(R.id.fullscreen);
			backward = (ImageButton) controlView.findViewById(R.id.backward);
			start = (ImageButton) controlView.findViewById(R.id.start);
			forward = (ImageButton) controlView.findViewById(R.id.forward);
			sound = (ImageButton) controlView.findViewById(R.id.sound);
			durationTextView = (TextView) controlView.findViewById(R.id.duration);
			playedTextView = (TextView) controlView.findViewById(R.id.has_played);
			// The sound popup is built once, on the first tap; each later tap toggles it, and
			// isSoundShow tracks which state it is in.
			sound.setOnClickListener(new View.OnClickListener() {
				PopupWindow soundPop;

				@Override
				public void onClick(View v) {
					cancelDelayHide();
					if (soundPop == null) {
						initSoundView();
						soundPop = new PopupWindow(mSoundView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					}
					if (isSoundShow) {
						soundPop.dismiss();
					} else {
						// Placed at the right edge, centred vertically, 15 px in from the side.
						soundPop.showAtLocation(mVideoView, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 15, 0);
					}
					isSoundShow = !isSoundShow;
					hideControllerDelay();
				}
			});
			fullScreen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// path is set only in setView, so before a video is known this button does
					// nothing; the current position is passed along.
					if (!TextUtils.isEmpty(path)) {
						MediaPlayerFullScreen.show(getActivity(), getCurrentPosition(), path);
					}
				}
			});
			backward.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clamped at 0; for example at 20000 ms it seeks to 0 rather than -10000.
					seekTo(Math.max(0, getCurrentPosition() - mScale));
				}
			});
			forward.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clamped at mDuration; for example at 590000 of 600000 ms it seeks to 600000.
					seekTo(Math.min(mDuration, getCurrentPosition() + mScale));
				}
			});
			start.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelDelayHide();
					// isPaused is flipped after acting, so each tap alternates between start and
					// pause and swaps the icon.
					if (isPaused) {
						start();
						start.setImageResource(R.drawable.player_pause);
						// 重新开始时隐藏控制器
						hideControllerDelay();
					} else {
						pause();
						start.setImageResource(R.drawable.player_paly);
					}
					isPaused = !isPaused;
				}
			});
			seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Releasing the bar restarts the auto-hide that pressing it cancelled.
					mHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekbar) {
					mHandler.removeMessages(HIDE_CONTROLER);
				}

				@Override
				public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
					// Only drags by the user seek; the handler's setProgress calls report fromUser
					// false, so they never feed back into seekTo.
					if (fromUser) {
						if (!isOnline) {
							seekTo(progress);
						}
					}
				}
			});

		}
		
		public void initSoundView()
		{
			mSoundView = new SoundView(getActivity());
			mSoundView.setOnVolumeChangeListener(new SoundView.OnVolumeChangedListener() {
				@Override
				public void setYourVolume(int index) {
					cancelDelayHide();
					// 这里设置音量
					updateVolume(index);
					hideControllerDelay();
				}
			});

			// The stream is read only here, so these volumes exist only after the sound button was
			// first tapped.
			mAudioManager = (AudioManager) BaseApplication.mContext.getSystemService(Context.AUDIO_SERVICE);
			maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		
		public void setView(){
			if(mWeike != null){
				mWeikeTitle.setText(mWeike.title);
				mLoveCount.setText(mWeike.praiseNum+"");
				// isPraise 1 means the user has liked the lesson, which selects the icon.
				mLoveIcon.setSelected(mWeike.isPraise == 1);
				String viewCountStr = BaseApplication.getResString(R.string.weike_detail_view_count);
				mViewCount.setText(String.format(viewCountStr, mWeike.playNum));
				// The lesson body is HTML text loaded straight into the WebView.
				mContent.loadData(mWeike.detail, "text/html; charset=UTF-8", null);
				// Posted to mHandler, so the video setup runs after setView returns; only the
				// first video of the list is used.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(mWeike.videos != null && mWeike.videos.size() > 0){
							path = mWeike.videos.get(0).videoIdxName;
							holder = mVideoView.getHolder();
							// With the callback added, surfaceCreated will call playVideo again,
							// and surfaceDestroyed will release the player.
							holder.addCallback(WeikeDetailPlayerFragment.this);
							holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
							// Reports the play to the server with type 0 and the first video's id;
							// success posts a WeikePlayEvent.
							playAction(mWeike.videos.get(0).coseIdxId, 0);
					        // Each playVideo releases the previous player first, so the later call
					        // from surfaceCreated replaces this one.
					        playVideo();
						}
					}
				}, 1);
				
			}
		}
		
		/**
		 * In silent mode the stream is set to 0, but currentVolume still records the chosen index
		 * so the button alpha follows the slider.
		 */
		private void updateVolume(int index) {
			if (mAudioManager != null) {
				if (isSilent) {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				} else {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
				}
				currentVolume = index;
				sound.setAlpha(findAlphaFromSound());
			}
		}

		private int findAlphaFromSound() {
			if (mAudioManager != null) {
				// Maps volume 0..max onto alpha 85..204; for example 10 of 15 gives 85 + 1190 / 15
				// = 85 + 79 = 164.
				return 85 + currentVolume * 119 / maxVolume;
			} else {
				// Without an AudioManager the button gets 204, the same as full volume.
				return 204;
			}
		}

		/**
		 * 获取当前缓冲区百分比
		 * 
		 * @return 缓存区百分比
		 */
		public int getBufferPercentage() {
			if (mMediaPlayer != null) {
				return mCurrentBufferPercentage;
			}
			return 0;
		}

		/**
		 * 获得播放的时间
		 * 
		 * @return 返回已经播放的时间
		 */
		public int getCurrentPosition() {
			// The prepared check keeps getCurrentPosition from being asked of a player still
			// preparing, which MediaPlayer does not allow.
			if (mMediaPlayer != null && mIsPrepared) {
				return mMediaPlayer.getCurrentPosition();
			}
			return 0;
		}

		private void hideController() {
			// Does nothing when the popup is already hidden, so it can be called twice safely.
			if (controlerPop.isShowing()) {
				controlerPop.update(0, -mControlHeight, 0, -mControlHeight);
				controlerPop.dismiss();
				isControllerShow = false;
			}
		}
		
		private void hideControllerDelay()
		{
			// Each call queues another hide message; cancelDelayHide removes all of them at once.
			mHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
		}

		private void showController() {
			// Shown under the video first, then moved to y heightPosition at full screen width and
			// the bar's height.
			controlerPop.showAsDropDown(mVideoView, 0, -mControlHeight);
			controlerPop.update(0, heightPosition, BaseApplication.mScreenWidth, mControlHeight);
			isControllerShow = true;
		}

		private void cancelDelayHide() {
			mHandler.removeMessages(HIDE_CONTROLER);
		}

		private void playVideo() {
			// Clears size and ready flags so no call reaches the new player before its own
			// onPrepared.
			doCleanUp();
			try {

				// Create a new media player and set the listeners
				LogUtil.d("------path=="+path);
				mCurrentBufferPercentage = 0;
				// Only one player exists at a time; the old one is released before a new one is
				// built.
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.setDisplay(holder);
				mMediaPlayer.setOnBufferingUpdateListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnVideoSizeChangedListener(this);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// prepareAsync() returns at once and onPrepared runs when the source is ready.
				// Any failure is only logged, and the player field keeps the unprepared instance.
				mMediaPlayer.prepareAsync();

			} catch (Exception e) {
				LogUtil.d("error: " + e.getMessage(), e);
			}
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
			LogUtil.d("onBufferingUpdate percent:" + percent);
			mCurrentBufferPercentage = percent;
		}

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mVideoIcon.setVisibility(View.VISIBLE);
			LogUtil.d("onCompletion called");
			
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			LogUtil.d("onVideoSizeChanged called");
			// A report of zero width or height is ignored, leaving the size flag unset.
			if (width == 0 || height == 0) {
				LogUtil.d("invalid video width(" + width + ") or height(" + height
						+ ")");
				return;
			}
			mIsVideoSizeKnown = true;
			mVideoWidth = width;
			mVideoHeight = height;
			if (mIsVideoReadyToBePlayed) {
			}
		}

		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			// Runs once the async prepare finishes, and from here the player guards let calls
			// through.
			LogUtil.d("onPrepared called" + WeikeDetailPlayerFragment.this);
			mIsVideoReadyToBePlayed = true;
			mIsPrepared = true;
			isFullScreen = false;
			if (isControllerShow) {
				showController();
			}
			int i = getDuration();
			LogUtil.d("onCompletion" + i);
			// The bar's range is the duration in ms, so bar positions and player positions match
			// one to one.
			seekBar.setMax(i);
			i /= 1000;
			int minute = i / 60;
			int hour = minute / 60;
			int second = i % 60;
			minute %= 60;
			durationTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
			// start runs before seekTo, and seekTo then jumps to mPlayedTime, which is 0 on first
			// play or the saved position after a pause or bus event.
			start();
			seekTo(mPlayedTime);
			start.setImageResource(R.drawable.player_pause);
			hideControllerDelay();
			// Starts the progress loop, which then reposts itself every 100 ms.
			mHandler.sendEmptyMessage(PROGRESS_CHANGED);
			hideProgressBar(mProgressLayout);
			
			// Playback is also started here once the size is known, after setting the surface to
			// the video's own size.
			if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
				startVideoPlayback();
			}
		}

		/**
		 * 获得资源时长
		 */
		public int getDuration() {
			if (mMediaPlayer != null && mIsPrepared) {
				if (mDuration > 0) {
					return mDuration;
				}
				mDuration = mMediaPlayer.getDuration();
				return mDuration;
			}
			mDuration = -1;
			return mDuration;
		}

		/**
		 * Before preparation nothing plays; the request is only recorded in mStartWhenPrepared.
		 */
		public void start() {
			if (mMediaPlayer != null && mIsPrepared) {
				mMediaPlayer.start();
				mStartWhenPrepared = false;
			} else {
				mStartWhenPrepared = true;
			}
		}

		public void pause() {
			if (mMediaPlayer != null && mIsPrepared) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
			}
			// Clears any pending start even when the player was not ready.
			mStartWhenPrepared = false;
		}

		/**
		 * Before preparation the position is only stored in mSeekWhenPrepared.
		 */
		public void seekTo(int msec) {
			if (mMediaPlayer != null && mIsPrepared) {
				mMediaPlayer.seekTo(msec);
			} else {
				mSeekWhenPrepared = msec;
			}
		}

		public boolean isPlaying() {
			if (mMediaPlayer != null && mIsPrepared) {
				return mMediaPlayer.isPlaying();
			}
			return false;
		}

		/**
		 * Nulls the player after release, so every guarded getter returns its default until
		 * playVideo builds another.
		 */
		public void stopPlayback() {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			LogUtil.d("surfaceChanged called" + WeikeDetailPlayerFragment.this);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			// The player cannot outlive its surface; when the surface comes back, surfaceCreated
			// builds a new player and onPrepared resumes at mPlayedTime.
			stopPlayback();
			LogUtil.d("surfaceDestroyed called" + WeikeDetailPlayerFragment.this);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			LogUtil.d("surfaceCreated called" + WeikeDetailPlayerFragment.this);
			showProgressBar(mProgressLayout);
			playVideo();
		}

		@Override
		  public void onPause() {
		    // Store the current play position.
		    mPlayedTime = getCurrentPosition();
		    pause();
		    start.setImageResource(R.drawable.player_paly);
		    
		    super.onPause();
		  }

		  @Override
		  public void onResume() {
			  // When the flags ask for it, the automatic start is skipped once; otherwise start()
			  // runs, or is recorded if the player is not ready.
			  if(isChangedVideo && mIsPost){
				  isChangedVideo = false;
			  }else{
				  start();
			  }
			  // Only a player that is really playing gets the pause icon and an auto-hide.
			  if(isPlaying()){
				  start.setImageResource(R.drawable.player_pause);
					hideControllerDelay();
			  }
		    super.onResume();
		  }

		  /**
		   * Receives an Integer posted on the bus on the main thread and keeps it as the resume
		   * position for the next onPrepared.
		   */
		  public void onEventMainThread(Integer position){
				mPlayedTime = position;
				mIsPost = true;
			}
		  
		  boolean mIsPost = false;

		@Override
		public void onDestroy() {
			// Unregisters, closes the popup and removes both message types, which ends the
			// progress loop; the player is stopped here only if it is playing.
			super.onDestroy();
			EventBus.getDefault().unregister(this);
			if (controlerPop.isShowing()) {
				controlerPop.dismiss();
			}
			mHandler.removeMessages(PROGRESS_CHANGED);
			mHandler.removeMessages(HIDE_CONTROLER);
			if (isPlaying()) {
				stopPlayback();
			}
		}

		private void doCleanUp() {
			mVideoWidth = 0;
			mVideoHeight = 0;
			mIsPrepared = false;
			mIsVideoReadyToBePlayed = false;
			mIsVideoSizeKnown = false;
		}

		private void startVideoPlayback() {
			LogUtil.d("--startVideoPlayback execute ==");
			// Sizes the surface buffer to the video's own width and height before starting.
			holder.setFixedSize(mVideoWidth, mVideoHeight);
			mMediaPlayer.start();

		}

		
		/********************************************************************************
	     * 点击事件
	     */
		@Click({R.id.weike_detail_player_back,R.id.weike_detail_player_share,R.id.weike_detail_player_love_icon})
	    public void actionClick(View  view) {
	        switch (view.getId()) {
	            case R.id.weike_detail_player_back:
	                // mFragmentId comes from the args, which initArgs read.
	                backAction(mFragmentId);
	                break;
	            case R.id.weike_detail_player_share:
	                if(mWeike != null){
	                	share(mWeike);
	                }
	                break;
	            case R.id.weike_detail_player_love_icon:
	            	// Without login the like is not toggled; the login screen opens instead.
	            	if(BaseApplication.checkLogin())
		    		{
	            		if(mWeike != null){
	            			// Flips the like and adjusts the count by one before the request; for
	            			// example 5 unliked becomes 6 liked, and liking again gives 5.
	            			mWeike.isPraise = mWeike.isPraise == 1?0:1;
	            			view.setSelected(mWeike.isPraise == 1?true:false);
	            			CommonUtil.loveAnimator(view);
	            			mWeike.praiseNum = mWeike.isPraise == 0?mWeike.praiseNum-1:mWeike.praiseNum+1;
	            			mLoveCount.setText(mWeike.praiseNum+"");
	            			// The coseId goes with type 1 and LOVE_ACTION or UNLOVE_ACTION, chosen
	            			// by the new isPraise.
	            			loveAction(mWeike.coseId, 1, mWeike.isPraise == 0?CONSTANT.UNLOVE_ACTION:CONSTANT.LOVE_ACTION);
	            		}
		    		}else
		    		{
		    			LoginActivity.show();
		    		}
	            	
	            	
	                break;
	            default:
	                break;
	        }
	    }
		
		
		/**
		 * The share image is the first video's picture, and an empty title or summary falls back
		 * to the default string.
		 */
		public void share(Weike weike) {
	        String mDefaultShareStr = BaseApplication.getResString(R.string.community_list_title);
	        String mShareImg = null;
	        
	        if(weike.videos != null && weike.videos.size() > 0){
	        	mShareImg = weike.videos.get(0).imgIdxName;
	        }
	       
	        // The dialog and its view are built once and reused by later shares.
	        if (mShareDialog == null) {
	            mDialogView = (LinearLayout) mInflater.inflate(R.layout.share_pop, null);
	            mShareDialog = buildAlertDialog(mDialogView, CommonUtil.dip2px(20));
	        }
	       
	        // A share tap while the dialog is showing does nothing.
	        if(!mShareDialog.isShowing()){
	            String title;
	            String s;
	            if(TextUtils.isEmpty(weike.title)){
	                title = mDefaultShareStr;
	            }else{
	                title= weike.title;
	            }
	            if(TextUtils.isEmpty(weike.summary)){
	                s = mDefaultShareStr;
	            }else{
	                s = weike.summary;
	            }
	            
	            CommonUtil.showShareDialog(1,mDialogView, mShareDialog, mInflater, mShareImg, title, s, weike.shareUrl);
	        }
	    }
	    
	    Dialog mShareDialog;
	    LinearLayout mDialogView;
	    @SuppressLint("InflateParams")
	    public void showShareDialog() {
	        LinearLayout dialogView= (LinearLayout)mInflater.inflate(R.layout.share_pop,null);
	        if(mShareDialog == null || !mShareDialog.isShowing())
	        {
	            mShareDialog = buildAlertDialog(dialogView,CommonUtil.dip2px(20));
	            TextView qqIcon = (TextView)dialogView.findViewById(R.id.share_pop_qq);
	            TextView qzoneIcon = (TextView)dialogView.findViewById(R.id.share_pop_qzone);
	            TextView wechatIcon = (TextView)dialogView.findViewById(R.id.share_pop_wechat);
	            TextView wechatTimeLineIcon = (TextView)dialogView.findViewById(R.id.share_pop_wechat_timeline);
	            TextView weiboIcon = (TextView)dialogView.findViewById(R.id.share_pop_weibo);
	            qqIcon.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    mShareDialog.dismiss();
	                    ((BaseActivity)getActivity()).logout();
	                }
	            });
	            qzoneIcon.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    mShareDialog.dismiss();
	                }
	            });
	            wechatIcon.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    mShareDialog.dismiss();
	                }
	            });
	            wechatTimeLineIcon.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    mShareDialog.dismiss();
	                }
	            });
	            weiboIcon.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    mShareDialog.dismiss();
	                }
	            });
	            mShareDialog.show();
	        }
	    }
	    
	    
	    /**********************************************************点赞*****************************************************/
		 private void loveAction(int weikeId ,int type,final int isPraise){
		    	// Only a successful response posts a WeikeLoveEvent carrying the new like state
		    	// and mPosition, and only when mPosition is not negative.
		    	BaseListJsonHandler<BaseResponse> response = new BaseListJsonHandler<BaseResponse>(){

		    		@Override
		    		public void onStart() {
		    		}
		    		@Override
		    		public void onSuccess(int statusCode, Header[] headers,
		    				String rawJsonResponse, BaseResponse response) {
		    			super.onSuccess(statusCode, headers, rawJsonResponse,
		    					response);
		    			if(CommonUtil.responseSuccess(response)){
		    				if(CommonUtil.responseSuccess(response)){
		    					if(mPosition>=0){
		    					    WeikeLoveEvent  event = new WeikeLoveEvent();
		    					    event.isPrised = isPraise;
		    					    event.position = mPosition;
		    						EventBus.getDefault().post(event);
		    					}
		    				}
		    				
		    			}
		    		}
		    		@Override
		    		public void onFailure(int statusCode, Header[] headers,
		    				Throwable throwable, String rawJsonData,
		    				BaseResponse errorResponse) {
		    			super.onFailure(statusCode, headers, throwable, rawJsonData,
		    					errorResponse);
		    		}

		    		@Override
		    		protected BaseResponse parseResponse(String rawJsonData,
		    				boolean isFailure) throws Throwable {
		    			// Reads the reply as a plain BaseResponse with mGson.
		    			return mGson.fromJson(rawJsonData, BaseResponse.class);
		    		}
		    		
		    	};
		    	HttpManager.getInstance().loveAction(BaseApplication.mUserNo, type, weikeId, isPraise, mGroupId,response);
		    }
		 
		 /************************************************** 播放 ***************************************************************/
		 private void playAction(int assoId ,int type){
		    	// A successful response posts a WeikePlayEvent with mPosition, again only when
		    	// mPosition is not negative.
		    	BaseListJsonHandler<BaseResponse> response = new BaseListJsonHandler<BaseResponse>(){

		    		@Override
		    		public void onStart() {
		    		}
		    		@Override
		    		public void onSuccess(int statusCode, Header[] headers,
		    				String rawJsonResponse, BaseResponse response) {
		    			super.onSuccess(statusCode, headers, rawJsonResponse,
		    					response);
		    			if(CommonUtil.responseSuccess(response)){
		    			   if(mPosition>=0){
		    				   WeikePlayEvent event = new WeikePlayEvent();
		    				    event.position = mPosition;
		    					EventBus.getDefault().post(event);
		    				}
		    			}
		    		}
		    		@Override
		    		public void onFailure(int statusCode, Header[] headers,
		    				Throwable throwable, String rawJsonData,
		    				BaseResponse errorResponse) {
		    			super.onFailure(statusCode, headers, throwable, rawJsonData,
		    					errorResponse);
		    		}

		    		@Override
		    		protected BaseResponse parseResponse(String rawJsonData,
		    				boolean isFailure) throws Throwable {
		    			return mGson.fromJson(rawJsonData, BaseResponse.class);
		    		}
		    		
		    	};
		    	HttpManager.getInstance().playAction(BaseApplication.mUserNo, type, assoId, mGroupId,response);
		    }
		
		
		/**
		 * mIsLoading stops a second request while one is running; afterLoading clears it on both
		 * success and failure.
		 */
		private void getWeikeDetail(){
		    	if(!mIsLoading){
			    	mIsLoading = true;
			    	BaseListJsonHandler<WeikeDetailResponse> response = new BaseListJsonHandler<WeikeDetailResponse>(){
	
						@Override
						public void onStart() {
						}
	
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, WeikeDetailResponse response) {
							
							super.onSuccess(statusCode, headers, rawJsonResponse,
									response);
							// A failed result leaves mWeike unchanged and shows the server's error
							// message instead.
							if(CommonUtil.responseSuccess(response)){
								mWeike = response.getData();
								setView();
							}else{
								BaseApplication.showToast(response.getErrMsg());
							}
							afterLoading();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								WeikeDetailResponse errorResponse) {
							afterLoading();
							super.onFailure(statusCode, headers, throwable, rawJsonData,
									errorResponse);
						}
	
						@Override
						protected WeikeDetailResponse parseResponse(String rawJsonData,
								boolean isFailure) throws Throwable {
							return mGson.fromJson(rawJsonData, WeikeDetailResponse.class);
						}
			    		
			    	};
			    	HttpManager.getInstance().getWeikeDetail(BaseApplication.mUserNo, mWeikeId, mGroupId, response);
		    	}
		    }
		 
		 
		 public void afterLoading()
	    	{
	    		mIsLoading = false;
	    	}
		
		
		@Override
		public void clear() {


		}

		/**
		 * Reads the keys that add() wrote; a missing int key gives 0 and a missing group id gives
		 * null.
		 */
		@Override
		public void initArgs(Bundle args) {

			if (null != args) {
				mFragmentId = args.getInt("fragment_id");
				mWeikeId = args.getInt("weike_id");
				mPosition = args.getInt("position");
				mGroupId = args.getString("group_id");
			}
		
		}
}
