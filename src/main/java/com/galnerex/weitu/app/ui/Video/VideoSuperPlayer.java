/*
 * Plays a video file through a MediaPlayer onto an inner TextureView, fits it to the view with its
 * aspect ratio kept, and lets a tap on the video switch the music-stream volume on or off. The
 * caller sets a callback and calls loadAndPlay with a player and a file; once the texture's
 * surface exists, play attaches listeners and that surface and starts looping playback. When the
 * video or the view changes size, a transform matrix recenters the frame, and destroying the
 * surface closes and releases the player. A broadcast receiver, registered on construction or
 * attach and unregistered on detach, redraws the sound icon from the current volume. The static
 * SOUND flag is shared by every instance.
 */
package com.galnerex.weitu.app.ui.Video;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnerex.weitu.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoSuperPlayer extends RelativeLayout implements TextureView.SurfaceTextureListener {

	public static final String SETSOUND = "com.galnerex.weitu.app.ui.Video.SOUND";

	private final int TIME_SHOW_CONTROLLER = 5000;

	private final int TIME_UPDATE_PLAY_TIME = 1000;

	private final int MSG_HIDE_CONTROLLER = 10;

	private final int MSG_UPDATE_PLAY_TIME = 11;

	private VideoMediaController.PageType mCurrPageType = VideoMediaController.PageType.SHRINK;

	private File file;

	private TextureView mSuperVideoView;

	private View mProgressBarView;

	private View mCloseBtnView;

	private ImageView iv_sound;

	private AudioManager audioManager;

	private Context mContext;

	private Surface mSurface = null;

	private Timer mUpdateTimer;

	private TimerTask mTimerTask;

	private MediaPlayer mPlayer;

	private VideoPlayCallbackImpl mVideoPlayCallback;

	private int progressSec = 0;

	private ReceiveBroadCast receiveBroadCast;

	/**
	 * Next state for setSOUND: true means the next tap turns sound on, and it is flipped after
	 * each tap.
	 */
	public static boolean SOUND = true;

	@SuppressLint("HandlerLeak")
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Needs setVideoPlayCallback to have been called first, since the callback is used
			// without a null check.
			case R.id.video_close_view:
				mVideoPlayCallback.onCloseVideo();
				break;

			default:
				break;
			}
		}
	};

	private VideoMediaController.MediaControlImpl mMediaControl = new VideoMediaController.MediaControlImpl() {

		@Override
		public void alwaysShowController() {
		}

		@Override
		public void onPlayTurn() {

			if (mPlayer.isPlaying()) {
				pausePlay();
			} else {
				startPlayVideo();
			}
		}

		@Override
		public void onPageTurn() {
			mVideoPlayCallback.onSwitchPageType();
		}

		@Override
		public void onProgressTurn(VideoMediaController.ProgressState currState, int currPrecent) {
			switch (currState) {
			case START:
				break;

			case STOP:
				break;

			default:
				break;
			}
		}
	};

	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mPlayer.start();
			
		}
	};

	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {

			stopUpdateTimer();
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// OnCompletion. The player is rebuilt from file and passed to play, which keeps the new
		// non-null player and rewires its listeners and surface; any failure is swallowed.
		public boolean onError(MediaPlayer player, int arg1, int arg2) {
			try {

				if (mPlayer != null) {
					try {
						mPlayer.stop();
					} catch (Exception e) {
					}
					mPlayer.release();
					mPlayer = null;
					mPlayer = MediaPlayer.create(mContext, Uri.parse(file.toString()));
					play(file);
				}
			} catch (Exception e) {
			}
			return true;
		}
	};

	public VideoSuperPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		// initView must run before recevieceBroast because registration uses mContext; reversed,
		// the swallowed exception would leave receiveBroadCast set but unregistered, and
		// onAttachedToWindow would then never register it.
		initView(context);
		recevieceBroast();
	}

	public TextureView getSuperVideoView() {
		return mSuperVideoView;
	}

	public VideoSuperPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		initView(context);
		recevieceBroast();
	}

	public VideoSuperPlayer(Context context) {
		super(context);
		setFocusable(true);
		initView(context);
		recevieceBroast();
	}

	public void setPageType(VideoMediaController.PageType pageType) {
		mCurrPageType = pageType;
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl mVideoPlayCallback) {
		this.mVideoPlayCallback = mVideoPlayCallback;
	}

	public interface VideoPlayCallbackImpl {
		public void onCloseVideo();

		public void onSwitchPageType();

		public void onPlayFinish();

	}

	private class AnimationImp implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	};

	public void pausePlay() {
		mPlayer.pause();

	}

	public void stopPlay() {
		pausePlay();
		stopUpdateTimer();
	}

	/**
	 * 继续播放
	 */
	public void resume() {
		startPlayVideo();
	}

	/**
	 * 关闭播放器
	 */
	public void close() {
		// Null-safe, unlike pausePlay: the player is released and dropped, and a later play(file)
		// would have to create a new one.
		stopUpdateTimer();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		iv_sound.setVisibility(View.GONE);
		mSuperVideoView.setVisibility(View.GONE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor has already registered on first attach, so this only re-registers after
		// onDetachedFromWindow cleared the field, avoiding a double registration.
		if (receiveBroadCast == null) {
			recevieceBroast();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (receiveBroadCast != null) {
			// unregisterReceiver throws if the receiver is not registered, for example when the
			// registration at construction failed.
			try {
				mContext.unregisterReceiver(receiveBroadCast);
			} catch (Exception e) {
			}
			receiveBroadCast = null;
		}
		super.onDetachedFromWindow();
	}

	private void recevieceBroast() {

		try {

			receiveBroadCast = new ReceiveBroadCast();
			final IntentFilter filter = new IntentFilter();
			filter.addAction(SETSOUND);
			mContext.registerReceiver(receiveBroadCast, filter);

		} catch (Exception e) {
		}
	}

	public class ReceiveBroadCast extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Reads the live STREAM_MUSIC volume instead of SOUND, so the icon follows volume
			// changes made outside this view: 0 shows the muted icon, anything else the sound
			// icon.
			int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (current == 0) {
				iv_sound.setVisibility(View.VISIBLE);
				iv_sound.setImageResource(R.drawable.nosound);
			} else {
				iv_sound.setVisibility(View.VISIBLE);
				iv_sound.setImageResource(R.drawable.sound);
			}
		}
	}

	public void setSOUND() {
		// With SOUND true, the volume is set to 10 and the flag becomes false, so the next tap
		// sets it to 0; a first tap after load unmutes, because SOUND starts true.
		if (SOUND) { // 有声音
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
			iv_sound.setVisibility(View.VISIBLE);
			iv_sound.setImageResource(R.drawable.sound);

		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			iv_sound.setVisibility(View.VISIBLE);
			iv_sound.setImageResource(R.drawable.nosound);
		}
		SOUND = !SOUND;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView(Context context) {
		mContext = context;
		inflate(context, R.layout.super_video_view, this);
		mSuperVideoView = (TextureView) findViewById(R.id.video_view);
		mSuperVideoView.setScaleX(1.00001f);

		mSuperVideoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSOUND();
			}
		});
		mProgressBarView = findViewById(R.id.progressbar);
		mCloseBtnView = findViewById(R.id.video_close_view);
		iv_sound = (ImageView) findViewById(R.id.iv_sound);
		mCloseBtnView.setVisibility(View.INVISIBLE);
		mCloseBtnView.setOnClickListener(mOnClickListener);
		mProgressBarView.setVisibility(View.GONE);
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mSuperVideoView.setSurfaceTextureListener(this);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	public void loadAndPlay(MediaPlayer player, final File file, int playTime, boolean full) {
		this.file = file;
		mProgressBarView.setVisibility(View.GONE);
		mSuperVideoView.setVisibility(View.VISIBLE);
		if (file != null) {
			mPlayer = player;
			// Starts the clip muted on the music stream; the non-full branch shows the matching
			// muted icon.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 20 - 16);

			// The full branch resumes the given player directly; the other branch runs play, and
			// if the texture surface does not yet exist, mSurface is still null here and
			// onSurfaceTextureAvailable attaches it later with a second play.
			if (full) {
				startPlayVideo();
				mProgressBarView.setVisibility(View.GONE);
			} else {
				play(file);
				iv_sound.setVisibility(View.VISIBLE);
				iv_sound.setImageResource(R.drawable.nosound);
			}
		}
	}

	private void play(File file) {
		try {

			if (mPlayer == null) {
				// MediaPlayer.create returns an already prepared player, which is why start can
				// follow without waiting for onPrepared.
				mPlayer = MediaPlayer.create(mContext, Uri.parse(file.toString()));
			}
			mPlayer.setOnCompletionListener(mOnCompletionListener);
			mPlayer.setOnErrorListener(mErrorListener);
			mPlayer.setSurface(mSurface);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
			mPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
			mPlayer.setScreenOnWhilePlaying(true);
			mPlayer.setLooping(true);
			mPlayer.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int mVideoWidth;
	int mVideoHeight;

	MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
			// Reads the dimensions back from the player rather than from the parameters; they feed
			// the fit-to-view matrix.
			mVideoHeight = player.getVideoHeight();
			mVideoWidth = player.getVideoWidth();
			updateTextureViewSizeCenter();
		}
	};

	private void startPlayVideo(int sec) {
		if (sec > 0) {
			// seekTo takes milliseconds, and zero or negative values skip the seek; this overload
			// does not start playback.
			mPlayer.seekTo(sec);
		}

		requestLayout();
		invalidate();
	}

	private void startPlayVideo() {
		mPlayer.start();
		resetUpdateTimer();

		requestLayout();
		invalidate();
	}

	public int getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	private void resetUpdateTimer() {
		// Any running timer is cancelled first so two timers never run together; the task then
		// fires at once and every TIME_UPDATE_PLAY_TIME (1000) ms.
		stopUpdateTimer();
		// Timer.schedule throws on a null task
		if (mTimerTask == null) {
			return;
		}
		mUpdateTimer = new Timer();
		mUpdateTimer.schedule(mTimerTask, 0, TIME_UPDATE_PLAY_TIME);
	}

	private void stopUpdateTimer() {
		if (mUpdateTimer != null) {
			mUpdateTimer.cancel();
			mUpdateTimer = null;
		}

		if (mTimerTask != null) {
			// A cancelled TimerTask cannot be scheduled again, so the field is cleared and a fresh
			// task is needed before the next reset.
			mTimerTask.cancel();
			mTimerTask = null;
		}

	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Wraps the texture in a Surface for MediaPlayer and only then starts play, which attaches
		// it.
		mSurface = new Surface(surface);
		play(file);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		updateTextureViewSizeCenter();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		close();
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture itself, after the player
		// and Surface are already released.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	private void updateTextureViewSizeCenter() {

		// TextureView stretches the frame to the view, so the matrix first scales by video/view
		// size to restore native size, then centers it, then scales uniformly about the center by
		// the smaller ratio. For a 1080x1920 view and 1920x1080 video: sx = 0.5625, sy ≈ 1.78, so
		// scale by 0.5625, giving a centered 1080x607.5 frame.
		float sx = (float) getWidth() / (float) mVideoWidth;
		float sy = (float) getHeight() / (float) mVideoHeight;

		Matrix matrix = new Matrix();
		// Integer division on the offsets: here (1080-1920)/2 = -420 and (1920-1080)/2 = 420.
		matrix.preTranslate((getWidth() - mVideoWidth) / 2, (getHeight() - mVideoHeight) / 2);
		matrix.preScale(mVideoWidth / (float) getWidth(), mVideoHeight / (float) getHeight());

		if (sx >= sy) {
			matrix.postScale(sy, sy, getWidth() / 2, getHeight() / 2); // 把视频非等比例缩放转化为等比例缩放
		} else {
			matrix.postScale(sx, sx, getWidth() / 2, getHeight() / 2); // 把视频非等比例缩放转化为等比例缩放
		}

		mSuperVideoView.setTransform(matrix);
		postInvalidate();
	}
}
