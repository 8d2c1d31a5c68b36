/*
 * Runs the app's main screen: onCreate handles login-conflict and removed-account flags, adds
 * MQJMainFragment, asks for storage permissions, registers broadcast receivers and reads the
 * music-stream volume. Two menu broadcasts open a popup of shortcuts, and each shortcut goes
 * through an authentication check before it starts a user screen. A present broadcast starts
 * SendPresentActivity, and its result plays an animation. Images returned under request codes 1
 * and 9 are uploaded for a ViSearch search on a worker thread, and the listener callbacks below
 * open the result screen. The music stream is muted in onPause and restored in onResume or onStop,
 * while the back key, the exit broadcast and the exit methods clear cached lists and end the
 * process.
 */
package com.galnerex.galnerex.wallpager.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalmevik.DemoHelper;
import com.hyphenate.util.EMLog;
import com.galnerex.galnerex.wallpager.R;
import com.galnerex.galnerex.wallpager.ui.circle.NewPicCicleIndexFragment;
import com.galnerex.galnerex.wallpager.ui.receiver.HomeWatcherReceiver;
import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.common.StatisticsManger;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.enjoyplaying.PresentAnimWindow;
import com.galnerex.weitu.app.ui.enjoyplaying.SendPresentActivity;
import com.galnerex.weitu.app.ui.search.SerachSimplePicActivity;
import com.galnerex.weitu.app.ui.settings.PhoneFriendActivity;
import com.galnerex.weitu.app.ui.user.MWTFollowerActivity;
import com.galnerex.weitu.app.ui.user.MWTFollowingsActivity;
import com.galnerex.weitu.app.ui.user.MWTImageFlowActivity;
import com.galnerex.weitu.app.ui.user.MyFriendListActivity;
import com.galnerex.weitu.app.ui.user.UserSquareActivity;
import com.galnerex.weitu.app.ui.user.WeiTuLogInActivity;
import com.galnerex.weitu.app.utils.ActivityWriteObject;
import com.galnerex.weitu.app.utils.CicleWriteObject;
import com.galnerex.weitu.app.utils.ErrorUpPic;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.ProgressUtils;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TopPicWriteObject;
import com.galnerex.weitu.app.visearch.DataHelper;
import com.galnerex.weitu.app.visearch.IntentHelper;
import com.galnerex.weitu.app.visearch.SearchAPI;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.visenze.visearch.android.ResultList;
import com.visenze.visearch.android.UploadSearchParams;
import com.visenze.visearch.android.ViSearch;
import com.visenze.visearch.android.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.lcsky.SVProgressHUD;

/**
 * Implements ViSearch.ResultListener so that, after viSearch.setListener(this), the upload
 * searches started by ImageProcessRunnable report back through onSearchResult, onSearchError and
 * onSearchCanceled.
 */
public class MQJMainActivity extends MWTBase2Activity implements ViSearch.ResultListener{

	protected static final String TAG = "MQJMainActivity";
	/**
	 * Request code for the storage permission prompt; onRequestPermissionsResult takes no further
	 * action for results with this code.
	 */
	private static final int PERMISSION_REQUEST = 1;
	/**
	 * Storage permissions checked on every checkPermission call; mPermissionList is cleared and
	 * refilled with just the ones still denied.
	 */
	String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	List<String> mPermissionList = new ArrayList<String>();
	/**
	 * Broadcast action handled by exitReceiver; any broadcast with this action runs exit3 and ends
	 * the process.
	 */
	public static String EXIT = "com.galnerex.weitu.ui.exit";
	private ExitReceiver exitReceiver;

	/**
	 * onActivityResult skips the superclass call only when the request code equals this value and
	 * the result is RESULT_OK.
	 */
	public static final int USERRESULT = 0;
	/**
	 * Component names toggled by setIcon; the alias whose name matches the argument is enabled and
	 * the other one is disabled.
	 */
	private static String ACTIVITY_ALIAS_1 = "com.example.changeicondemo.ActivityAlias1";
	private static String ACTIVITY_ALIAS_2 = "com.example.changeicondemo.ActivityAlias2";
	/**
	 * Tokens passed from the two menu receivers through openResideMenu to setUpMenu, which uses
	 * them to choose the popup layout.
	 */
	private static int HOME = 1;
	private static int CIRCLE = 2;

	public static String STARTMESSAGE = "com.galnerex.startMessage";
	/**
	 * Static, so each registerHomeKeyReceiver call replaces the instance that
	 * unregisterHomeKeyReceiver will later remove.
	 */
	private static HomeWatcherReceiver mHomeKeyReceiver = null;

	/**
	 * Holds the popup built most recently by either init method; the content touch listener sets
	 * it to null after dismissing it.
	 */
	private PopupWindow mPopupwindow;
	private Context mContext;
	/**
	 * The popup buttons are compared by reference in resideOnclick; newfriendButton is reassigned
	 * by whichever popup was built last.
	 */
	private Button likeButton;
	private Button chatButton;
	private Button circleButton;
	private Button newfriendButton;
	private Button friendButton;
	private Button my_followButton;
	private Button myfansButton;

	/**
	 * Written in onCreate and used from the worker thread; uploadSearchParams and imagepath are
	 * set on that thread and read later in onSearchResult.
	 */
	private ViSearch viSearch; 
	private UploadSearchParams uploadSearchParams;
	private String imagepath;

	private ResideMenuCircleReceiver resideMenuCircleReceiver;

	private ResideMenuHomeReceiver resideMenuHomeReceiver;

	private SendPresentBoardcast sendPresentBoardcast;
	public static String PresentBoardcast ="com.galnerex.galnerex.wallpager.ui.MQJMainActivity.PresentBoardcast";

	/**
	 * current holds the music volume captured before muting; volumeMuted makes restoreVolume act
	 * only after a mute in onPause has succeeded.
	 */
	private AudioManager mAudioManager;
	private int max;
	private int current;
	private boolean volumeMuted;

	private UserInfoData userInfoData;

	/**
	 * Read from the intent extra key "tabNubmer" as spelled, defaulting to 0, and returned by
	 * getTabNumber.
	 */
	private int tabNumber = 0;

	private boolean isFirstIn;

	/**
	 * Both flags are written to the saved state and checked in onCreate on recreation when
	 * MWTConfig.isShowLogin is set.
	 */
	public boolean isConflict = false;
	private boolean isCurrentAccountRemoved = false;

	/**
	 * Time of the last back press that opened the exit prompt; it starts at 0, so the first press
	 * always exceeds the 1500 ms window and shows the prompt.
	 */
	private long exitTime;
	private ImageProcessRunnable imageProcessRunnable;

	/**
	 * Requests only the permissions not yet granted, in a single call. For example, with READ
	 * granted and WRITE denied, only WRITE is requested; when both are granted, no prompt appears.
	 */
	private void checkPermission() {
		mPermissionList.clear();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);
			}
		}
		if (!mPermissionList.isEmpty()) {
			// This local array shadows the permissions field and holds only the denied entries.
			String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);
			ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);
		}
	}

	/**
	 * 申请权限回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Routes by request code: the storage request needs no follow-up, and the location request
		// is forwarded to the circle fragment held by the pager adapter, but only when that
		// fragment exists.
		switch (requestCode) {
			case PERMISSION_REQUEST:
				break;
			case NewPicCicleIndexFragment.LOCATION_REQUEST:
				NewPicCicleIndexFragment fragment = MQJMainPagerAdapter.getNewPicCicleIndexFragment();
				if(fragment != null){
					fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		tabNumber = getIntent().getIntExtra("tabNubmer", 0);
		// When login is enabled, a restored state that was flagged for a removed account or a
		// conflict finishes this screen and opens login before any layout is set; the
		// removed-account case also logs out first.
		if(MWTConfig.isShowLogin) {
			if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
				DemoHelper.getInstance().logout(false,null);
				finish();
				startActivity(new Intent(MQJMainActivity.this, WeiTuLogInActivity.class));
				return;
			} else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
				finish();
				startActivity(new Intent(MQJMainActivity.this, WeiTuLogInActivity.class));
				return;
			}
		}
		// Intent flags show the matching dialog once; the show flags prevent repeats, and
		// onNewIntent applies the same checks for later intents.
		if (getIntent().getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			showConflictDialog();
		} else if (getIntent().getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
		setContentView(R.layout.activity_main);
		checkPermission();
		getActionBar().hide();
		regborad();
		float i = mContext.getResources().getDisplayMetrics().density;
		Log.e(TAG,"缩放比例："+i);
		// The fragment is added only on first creation; on recreation the fragment manager
		// restores it, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, new MQJMainFragment()).commit();
		}
		// Registers the two menu receivers on a background thread; see loadResideMenue.
		loadResideMenue();
		registerHomeKeyReceiver(mContext);
		// max and current are read here; onPause later overwrites current with the volume it saves
		// before muting.
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		max = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		current = mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
		registerjioncircle();
		// Clears the same four cached lists that the exit paths clear, so each launch starts
		// without leftovers.
		CicleWriteObject.getCicleWriteObject(mContext).deleteSdList();
		ActivityWriteObject.getActivityWriteObject(mContext).deleteSdList();
		TopPicWriteObject.getTopPicWriteObject(mContext).deleteSdList();
		ErrorUpPic.getCicleWriteObject(mContext).deleteSdList();
		// The instance comes from SearchAPI.getInstance inside a try; the listener is attached
		// right after it.
		try
		{
			viSearch = SearchAPI.getInstance();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		viSearch.setListener(this);
	}

	/**
	 * Asks the StatisticsManger singleton to upload the statistics it has collected.
	 */
	private void initStatistics(){
		StatisticsManger.getInstall(mContext).uploadStatistics();
	}

	private void testService() {

	}

	/**
	 * Registers the home menu receiver and then the circle menu receiver on a newly started thread
	 * instead of the main thread.
	 */
	private void loadResideMenue() {
		new Thread(){
			public void run() {
				receiveHomeResideMenu();
				receiveCircleResideMenu();
			};
		}.start();
	}

	 /**
	  * The Umeng SSO handler for the request code gets every result first. Code 1 then searches on
	  * a fixed temp image, code 9 searches on the "path" extra, and other codes handle the present
	  * animation and pass on to the superclass.
	  */
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		 /**使用SSO授权必须添加如下代码 */  
		 UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;  
		 if(ssoHandler != null){  
			 ssoHandler.authorizeCallBack(requestCode, resultCode, data);  
		 }

		 // Code 1 reads the image from the fixed file com.galnerex/galnerex_temp.jpg under
		 // external storage, shows the progress HUD, and starts the upload on its own worker.
		 if(requestCode == 1&& resultCode == Activity.RESULT_OK) {
			 viSearch.setListener(this);
			 SVProgressHUD.showInView(MQJMainActivity.this, "搜索中,请稍后", true);
			 Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/com.galnerex/galnerex_temp.jpg"));
			 imageProcessRunnable = new ImageProcessRunnable(imageUri);
			 imageProcessRunnable.start();
		 }else if(requestCode == 9&& resultCode == Activity.RESULT_OK) {
			 if(data != null){
				 viSearch.setListener(this);
				 SVProgressHUD.showInView(MQJMainActivity.this, "搜索中,请稍后", true);
				String path = data.getStringExtra("path");
				Uri imageUri = Uri.fromFile(new File(path));
				 imageProcessRunnable = new ImageProcessRunnable(imageUri);
				 imageProcessRunnable.start();
			 }
		 }else {
			 // A present result carries an animation name and a duration in seconds (0 when
			 // missing), which PresentAnimWindow plays over the main layout.
			 if(requestCode == SendPresentActivity.SendPresentResult&& resultCode == Activity.RESULT_OK)
			 {
				 String animation = data.getStringExtra("animation");
				 double animationSeconds = data.getDoubleExtra("animationSeconds",0);
				 PresentAnimWindow presentAnimWindow=new PresentAnimWindow(MQJMainActivity.this, R.layout.activity_main, animation,animationSeconds);
				 presentAnimWindow.showmPopWindow();
			 }
			 // Every result except USERRESULT with RESULT_OK is also passed to the superclass.
			 if(requestCode != USERRESULT || resultCode != Activity.RESULT_OK) {
				 super.onActivityResult(requestCode, resultCode, data);
			 }
		 }
	 }

	/**
	 * Wraps one image URI and runs the ViSearch upload off the main thread; the outcome comes back
	 * later through the ResultListener methods.
	 */
	private class ImageProcessRunnable implements Runnable {

		public ImageProcessRunnable(Uri uri) {
			_uri = uri;
		}

		@Override
		public void run() {
			// Builds the search image from the file path with HIGH resize settings, and records
			// the path and parameters on the activity for onSearchResult.
			final Image image = new Image(_uri.getPath(), Image.ResizeSettings.HIGH);
			imagepath=_uri.getPath();
			uploadSearchParams = new UploadSearchParams(image);
			// Applies DataHelper's search settings with the "all" argument before the upload.
			DataHelper.setSearchParams(uploadSearchParams, "all");
			viSearch.uploadSearch(uploadSearchParams);
		}

		/**
		 * Creates and starts the thread only when none exists yet, so a second call on the same
		 * instance does nothing; onActivityResult builds a new instance for each search.
		 */
		public void start() {
			if (thread == null) {
				thread = new Thread(this, "photo load from gallery in worker thread");

				thread.start();
			}
		}

		/**
		 * Blocks until the worker thread ends if it is still running; it waits and does not
		 * interrupt.
		 */
		public void stop() throws InterruptedException {
			if (thread != null && thread.isAlive()) {
				thread.join();
			}
		}
		private Uri _uri;
		private Thread thread;
	}

	 /**
	  * Builds the popup for HOME or CIRCLE and shows it at the top-left, 74 dp down after
	  * conversion by SystemUtils.dip2px; any other value shows nothing.
	  */
	 private void setUpMenu(int intValue) {
		if(intValue==HOME)
		{
			initHomePopupWindowView();
			if(mPopupwindow!=null){
				mPopupwindow.showAtLocation(View.inflate(mContext, R.layout.activity_main, null), Gravity.TOP|Gravity.LEFT, 0,SystemUtils.dip2px(mContext, 74));
			}
		}else if(intValue==CIRCLE)
		{
			initCirclePopupWindowView();
			if(mPopupwindow!=null){
				mPopupwindow.showAtLocation(View.inflate(mContext, R.layout.activity_main, null), Gravity.TOP|Gravity.LEFT, 0,SystemUtils.dip2px(mContext, 74));
			}
		}

	}

	/**
	 * Each flag is set at the start of its dialog method and never reset here, so each dialog
	 * appears at most once per activity instance.
	 */
	private boolean isConflictDialogShow;
	private boolean isAccountRemovedDialogShow;
	private AlertDialog.Builder conflictBuilder;
	private AlertDialog.Builder accountRemovedBuilder;
	private AlertDialog conflictDialog;

	/**
	 * Logs out first, then, unless the activity is finishing, shows a dialog that cannot be
	 * cancelled. isConflict becomes true only after the show succeeds, and any exception is logged
	 * instead of thrown.
	 */
	private void showConflictDialog(){
		isConflictDialogShow = true;
		DemoHelper.getInstance().logout(false,null);
		String st = getResources().getString(R.string.Logoff_notification);
		if (!MQJMainActivity.this.isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(MQJMainActivity.this);
				conflictBuilder.setTitle(st);
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								MQJMainActivity.this.conflictBuilder = null;
						Intent intent = new Intent(MQJMainActivity.this, WeiTuLogInActivity.class);
						// CLEAR_TASK with NEW_TASK makes the login screen the only activity in a
						// fresh task.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
				conflictBuilder.setCancelable(false);
				conflictDialog = conflictBuilder.create();
				conflictDialog.show();
				isConflict = true;
			} catch (Exception e) {
				EMLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
			}

		}
	}

	/**
	 * Works like showConflictDialog, but OK starts login without clearing the task, and
	 * isCurrentAccountRemoved is set once the dialog has been shown.
	 */
	private void showAccountRemovedDialog() {
		isAccountRemovedDialogShow = true;
		DemoHelper.getInstance().logout(false,null);
		String st5 = getResources().getString(R.string.Remove_the_notification);
		if (!MQJMainActivity.this.isFinishing()) {
			try {
				if (accountRemovedBuilder == null)
					accountRemovedBuilder = new AlertDialog.Builder(MQJMainActivity.this);
				accountRemovedBuilder.setTitle(st5);
				accountRemovedBuilder.setMessage(R.string.em_user_remove);
				accountRemovedBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								accountRemovedBuilder = null;
						    Intent intent = new Intent(MQJMainActivity.this, WeiTuLogInActivity.class);
							startActivity(intent);
					}
				});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
				isCurrentAccountRemoved = true;
			} catch (Exception e) {
				EMLog.e(TAG,"---------color userRemovedBuilder error" + e.getMessage());
			}

		}
	}
	/**
	 * Applies the same conflict and account-removed checks as onCreate when this instance is
	 * reused for a new intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			showConflictDialog();
		} else if (intent.getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
	}
	public int getTabNumber() {
		return tabNumber;
	}

	/**
	 * Receivers that are created lazily are unregistered only when present; exitReceiver and the
	 * home receiver are registered in onCreate and are always removed. The conflict dialog is
	 * dismissed if its builder was not cleared by OK.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(resideMenuHomeReceiver!=null)
		{
			unregisterReceiver(resideMenuHomeReceiver);
		}
		if(resideMenuCircleReceiver!=null)
		{
			unregisterReceiver(resideMenuCircleReceiver);
		}
		if(sendPresentBoardcast!=null)
		{
			unregisterReceiver(sendPresentBoardcast);	
		}
		unregisterHomeKeyReceiver(mContext);
		unregisterReceiver(exitReceiver);
		if (conflictBuilder != null) {
			if (conflictDialog != null) conflictDialog.dismiss();
			conflictBuilder = null;
		}
	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Undoes the mute from onPause. For example, if pause saved 7 and muted, resume sets the
	 * volume back to 7 and clears the flag, so a later onStop has nothing to do.
	 */
	@Override
	public void onResume() {
		super.onResume();
		restoreVolume();

	}
	/**
	 * Covers the case of pause followed by stop without a resume, so the music stream is not left
	 * at 0 while the screen is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		restoreVolume();
	}

	/**
	 * These two flags are what onCreate reads back to send a recreated screen to login.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean("account_removed", isCurrentAccountRemoved);
	}

	/**
	 * Sends the broadcast action com.galnerex.weitu.userLogout to whatever receivers listen for
	 * it.
	 */
	private void senduserLogoutBroadcast()
	{
		Intent intent = new Intent();
		intent.setAction("com.galnerex.weitu.userLogout");
		sendBroadcast(intent);
	}

	/**
	 * Volume keys send the SOUND broadcast and still reach the superclass. The back key never
	 * reaches the superclass: it goes to exit() and the method returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			Intent intent=new Intent();
			intent.setAction("com.galnerex.weitu.app.ui.Video.SOUND");
			mContext.sendBroadcast(intent);
		}
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			exit();

		} else {
			if (keyCode == KeyEvent.KEYCODE_HOME) {
				Log.i("------", "KeyEvent.KEYCODE_HOME");
			}
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends when system dialogs close,
	 * for example on a home key press.
	 */
	private static void registerHomeKeyReceiver(Context context) {
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	/**
	 * Unregisters only when a receiver was created.
	 */
	private static void unregisterHomeKeyReceiver(Context context) {
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}

	/**
	 * Dismisses the HUD, saves the current music volume and sets the stream to 0. If anything
	 * throws, volumeMuted stays unchanged, so restoreVolume will not write a stale value.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SVProgressHUD.dismiss(this);
		try
		{
			AudioManager a=(AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			current = a.getStreamVolume( AudioManager.STREAM_MUSIC );
			a.setStreamVolume( AudioManager.STREAM_MUSIC, 0, 0 );
			volumeMuted = true;
		} catch (Exception e)
		{
		}
	}

	/**
	 * Writes back the saved volume only after a successful mute and clears the flag, so repeated
	 * calls after one restore do nothing.
	 */
	private void restoreVolume() {
		if (!volumeMuted) return;
		try {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
			volumeMuted = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Uses a 2000 ms double-press window. A press 2000 ms or more after exitTime shows the prompt
	 * for 2, resets the timer and reports exit statistics. For example, with exitTime at 10000, a
	 * press at 11500 is 1500 ms later, so it clears the caches, finishes and kills the process.
	 */
	public void exit2(){
		if((System.currentTimeMillis()-exitTime) > 2000){
			ProgressUtils.showDialog(mContext, "再按一次退出应用", 2);
			exitTime = System.currentTimeMillis();
			StatisticsManger.getInstall(mContext).stopApp("e", null);
			StatisticsManger.getInstall(mContext).exitApp();
		} else {
			ImageLoaderManager.getImageLoaderManager(mContext).clearMemoryCache();
			CicleWriteObject.getCicleWriteObject(mContext).deleteSdList();
			ActivityWriteObject.getActivityWriteObject(mContext).deleteSdList();
			TopPicWriteObject.getTopPicWriteObject(mContext).deleteSdList();
			ErrorUpPic.getCicleWriteObject(mContext).deleteSdList();
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Counts the key events delivered to the exit prompt dialog; exit() resets it to 0 each time
	 * it shows the prompt.
	 */
	int count = 0;
	/**
	 * Acts only when more than 1500 ms have passed since the last prompt. Within that window the
	 * activity does nothing, and the dialog's key listener takes the presses instead.
	 */
	public void exit(){
		if((System.currentTimeMillis()-exitTime) > 1500){
			count = 0;
			ProgressUtils.showDialog(mContext, "再按一次退出应用", (float)1.5);
			exitTime = System.currentTimeMillis();
			StatisticsManger.getInstall(mContext).stopApp("e", null);
			StatisticsManger.getInstall(mContext).exitApp();
			ProgressUtils.onKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// count rises on every key event the dialog delivers, key-down and key-up
					// alike, and the exit runs when the event that brings it to 2 is a back key.
					count++;
					if (keyCode ==  KeyEvent.KEYCODE_BACK&&count==2) {
						// 退出逻辑
						ImageLoaderManager.getImageLoaderManager(mContext).clearMemoryCache();
						CicleWriteObject.getCicleWriteObject(mContext).deleteSdList();
						ActivityWriteObject.getActivityWriteObject(mContext).deleteSdList();
						TopPicWriteObject.getTopPicWriteObject(mContext).deleteSdList();
						ErrorUpPic.getCicleWriteObject(mContext).deleteSdList();
						// Restores the saved music volume before System.exit, because onPause may
						// have muted it and onResume and onStop will not run after the exit.
						mAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, current, 0 );
						finish();
						System.exit(0);
						return true;
					}
					return false;
				}
			});
		}
	}
	/**
	 * Performs the full cleanup with no confirmation: it clears the image memory cache and the
	 * four lists, restores the volume, finishes and exits the JVM.
	 */
	public void exit3(){
		ImageLoaderManager.getImageLoaderManager(mContext).clearMemoryCache();
		CicleWriteObject.getCicleWriteObject(mContext).deleteSdList();
		ActivityWriteObject.getActivityWriteObject(mContext).deleteSdList();
		TopPicWriteObject.getTopPicWriteObject(mContext).deleteSdList();
		ErrorUpPic.getCicleWriteObject(mContext).deleteSdList();
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
		finish();
		System.exit(0);
	}

	/**
	 * Registered in regborad for the EXIT action and unregistered in onDestroy.
	 */
	public class ExitReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			exit3();
		}

	}

	/**
	 * 清空所有缓存视频
	 */
	private void deleteVideos() {
		// Creates the download folder if it is missing, then passes it to deleteVideo.
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "/com.galnerex/GalneRex/Video/downLoad");
		if(!dir.exists())
			dir.mkdirs();
		deleteVideo(dir);
	}


	/**
	 * Deletes a file directly and deletes a directory only when it has no entries, including when
	 * listFiles returns null. A directory with entries only has its children processed; it is
	 * removed on a later call, once it is found empty.
	 */
	private void deleteVideo(File file){
		if(file.isFile()){
			file.delete();
		}else if(file.isDirectory()){
			File[] files = file.listFiles();
			if(files == null || files.length == 0){
				file.delete();
				return;
			} else {
				for(int i = 0; i < files.length; i ++){
					deleteVideo(files[i]);
				}
			}
		}
	}

	/**
	 * Dismisses the HUD whenever the activity finishes, whichever path led there.
	 */
	@Override
	public void finish() {
		super.finish();
		SVProgressHUD.dismiss(mContext);
	}

	/**
	 * An unauthenticated user is sent to login with request code 1. With no cached user, a refresh
	 * starts and its callbacks only manage the HUD. The user is then read again, and
	 * UserSquareActivity opens only if a user is present at that point, with the id as a string.
	 */
	private void startMyCircle()
	{
		MWTAuthManager am = MWTAuthManager.getInstance();

		if (!am.isAuthenticated()) {
			Intent intent = new Intent(mContext, WeiTuLogInActivity.class);
			startActivityForResult(intent, 1);
		} else {

			UserInfoData currentUser = MWTUserManager.getInstance()
					.getmCurrentUser();
			if (currentUser == null) {
				SVProgressHUD.showInView(MQJMainActivity.this, "获取用户信息中...", true);
				MWTUserManager.getInstance().refreshCurrentUserInfo(mContext,
						new MWTCallback() {

							@Override
							public void success() {
								SVProgressHUD
										.dismiss(MQJMainActivity.this);

							}

							@Override
							public void failure(MWTError error) {
								SVProgressHUD
										.showInViewWithoutIndicator(
												MQJMainActivity.this,
												error.getMessageWithPrompt("获取用户信息失败"),
												1000);
							}
						});

			}

			currentUser = MWTUserManager.getInstance().getmCurrentUser();
			if (currentUser != null) {
				Intent i = new Intent(mContext, UserSquareActivity.class );
				if (currentUser != null) {
					i.putExtra("userID", "" + currentUser.id);
					mContext.startActivity(i);
				}
			}
		}
	}


	
	/**
	 * An overload separate from startActivity(Intent). When no user is cached, the refresh success
	 * callback opens MWTImageFlowActivity itself and the method returns early. Here "userID" holds
	 * the raw id, not a string.
	 */
	private void startActivity(final int type)
	{
		MWTAuthManager am = MWTAuthManager.getInstance();

		if (!am.isAuthenticated()) {
			Intent intent = new Intent(mContext, WeiTuLogInActivity.class);
			startActivityForResult(intent, 1);
		} else {

			UserInfoData currentUser = MWTUserManager.getInstance()
					.getmCurrentUser();
			if (currentUser == null) {
				SVProgressHUD.showInView(mContext, "获取用户信息中...", true);
				MWTUserManager.getInstance().refreshCurrentUserInfo(mContext,
						new MWTCallback() {

							@Override
							public void success() {
								SVProgressHUD
										.dismiss(mContext);
								UserInfoData user = MWTUserManager.getInstance().getmCurrentUser();
								if (user != null) {
									Intent i = new Intent(mContext, MWTImageFlowActivity.class );
									i.putExtra("type", type);
									i.putExtra("userID", user.id);
									mContext.startActivity(i);
								}

							}

							@Override
							public void failure(MWTError error) {
								SVProgressHUD
										.showInViewWithoutIndicator(
												mContext,
												error.getMessageWithPrompt("获取用户信息失败"),
												1000);
							}
						});
				return;
			}

			currentUser = MWTUserManager.getInstance().getmCurrentUser();
			if (currentUser != null) {
				Intent i = new Intent(mContext, MWTImageFlowActivity.class );
				i.putExtra("type", type);
				if (currentUser != null) {
					i.putExtra("userID", currentUser.id);
					mContext.startActivity(i);
				}
			}
		}
	}
	


	/**
	 * Registers ResideMenuHomeReceiver for the com.quangjing.openresideMenu action; onDestroy
	 * removes it when it exists.
	 */
	private void receiveHomeResideMenu()
	{
		MWTUserManager.getInstance().isLoaded();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.quangjing.openresideMenu");
		resideMenuHomeReceiver = new ResideMenuHomeReceiver();
		registerReceiver(resideMenuHomeReceiver, intentFilter);
	}

	/**
	 * Registers ResideMenuCircleReceiver for the com.quangjing.circle.openresideMenu action.
	 */
	private void receiveCircleResideMenu()
	{
		MWTUserManager.getInstance().isLoaded();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.quangjing.circle.openresideMenu");
		resideMenuCircleReceiver = new ResideMenuCircleReceiver();
		registerReceiver(resideMenuCircleReceiver, intentFilter);
	}

	/**
	 * Shows the popup only for an authenticated user; everyone else is sent to login with request
	 * code 1.
	 */
	private void openResideMenu(int intValue)
	{

		MWTAuthManager am = MWTAuthManager.getInstance();

		if (!am.isAuthenticated()) {
			Intent intent = new Intent(mContext, WeiTuLogInActivity.class);// 跳转登录页面
			startActivityForResult(intent, 1);
		} else {
			setUpMenu(intValue);
		}
	}

	/**
	 * Reads the "userId" int extra (0 when missing), widens it to long and starts
	 * SendPresentActivity.
	 */
	class SendPresentBoardcast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			int userid = intent.getIntExtra("userId", 0);
			sendPresent(userid);
		}

	}

	/**
	 * 拉起应用
	 */
	private void sendBroadcast()
	{
		// This no-argument overload broadcasts STARTMESSAGE; it is separate from
		// Context.sendBroadcast(Intent).
		Intent intent = new Intent();
		intent.setAction(STARTMESSAGE);
		mContext.sendBroadcast(intent);
	}

	/**
	 * The screen opens only when a current user was already cached on entry; the refresh path only
	 * shows and hides the HUD.
	 */
	private void startFollowingsActivity()
	{
		MWTAuthManager am = MWTAuthManager.getInstance();

		if (!am.isAuthenticated()) {
			Intent intent = new Intent(mContext, WeiTuLogInActivity.class);// 跳转登录页面
			startActivityForResult(intent, 1);
		} else {

			UserInfoData currentUser = MWTUserManager.getInstance()
					.getmCurrentUser();
			if (currentUser == null) {
				SVProgressHUD.showInView(mContext, "获取用户信息中...", true);
				MWTUserManager.getInstance().refreshCurrentUserInfo(mContext,
						new MWTCallback() {

							@Override
							public void success() {
								SVProgressHUD
										.dismiss(mContext);

							}

							@Override
							public void failure(MWTError error) {
								SVProgressHUD
										.showInViewWithoutIndicator(
												mContext,
												error.getMessageWithPrompt("获取用户信息失败"),
												1000);
							}
						});

			}

			Intent i = new Intent(mContext, MWTFollowingsActivity.class);
			if (currentUser != null) {
				i.putExtra("userID", "" + currentUser.id);
				// Both the followings and the followers launches pass this extra with the value 0.
				i.putExtra("MWTFollowingsActivity", 0);
				mContext.startActivity(i);
			}
		}
	}

	/**
	 * Follows the same pattern as startFollowingsActivity, but opens MWTFollowerActivity.
	 */
	private void startFollowerActivity() {

		MWTAuthManager am = MWTAuthManager.getInstance();

		if (!am.isAuthenticated()) {
			Intent intent = new Intent(mContext, WeiTuLogInActivity.class);// 跳转登录页面
			startActivityForResult(intent, 1);
		} else {

			UserInfoData currentUser = MWTUserManager.getInstance()
					.getmCurrentUser();
			if (currentUser == null) {
				SVProgressHUD.showInView(mContext, "获取用户信息中...", true);
				MWTUserManager.getInstance().refreshCurrentUserInfo(mContext,
						new MWTCallback() {

							@Override
							public void success() {
								SVProgressHUD
										.dismiss(mContext);

							}

							@Override
							public void failure(MWTError error) {
								SVProgressHUD
										.showInViewWithoutIndicator(
												mContext,
												error.getMessageWithPrompt("获取用户信息失败"),
												1000);
							}
						});

			}

			Intent i = new Intent(mContext, MWTFollowerActivity.class);
			if (currentUser != null) {
				i.putExtra("userID", "" + currentUser.id);
				i.putExtra("MWTFollowingsActivity", 0);
				mContext.startActivity(i);
			}
		}
	}

	/**
	 * Builds a new PopupWindow on every call, with its width from pop_width and wrapped height.
	 * Focusable plus outside-touchable lets an outside touch dismiss it. A touch on the content
	 * dismisses it and clears the field, and returning false leaves the event unconsumed.
	 */
	public void initHomePopupWindowView() {
		View customView = getLayoutInflater().inflate(R.layout.home_popwindow, null, false);
		mPopupwindow = new PopupWindow(customView,(int)getResources().getDimension(R.dimen.pop_width),ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupwindow.setAnimationStyle(R.style.AnimationFade);
		mPopupwindow.setFocusable(true);
		mPopupwindow.setOutsideTouchable(true);
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(mPopupwindow!=null&&mPopupwindow.isShowing()){
					mPopupwindow.dismiss();
					mPopupwindow=null;
				}

				return false;
			}
		});
		// These four buttons come from the home layout and share resideOnclick.
		likeButton = (Button) customView.findViewById(R.id.likeButton);
		chatButton = (Button) customView.findViewById(R.id.chatButton);
		circleButton = (Button) customView.findViewById(R.id.circleButton);
		newfriendButton = (Button) customView.findViewById(R.id.newfriendButton);
		likeButton.setOnClickListener(resideOnclick);
		chatButton.setOnClickListener(resideOnclick);
		circleButton.setOnClickListener(resideOnclick);
		newfriendButton.setOnClickListener(resideOnclick);
	}

	/**
	 * Matches the home version but uses circle_popwindow, whose buttons include its own
	 * newfriendButton.
	 */
	public void initCirclePopupWindowView() {
		View customView = getLayoutInflater().inflate(R.layout.circle_popwindow, null, false);
		mPopupwindow = new PopupWindow(customView,(int)getResources().getDimension(R.dimen.pop_width),ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupwindow.setAnimationStyle(R.style.AnimationFade);
		mPopupwindow.setFocusable(true);
		mPopupwindow.setOutsideTouchable(true);
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(mPopupwindow!=null&&mPopupwindow.isShowing()){
					mPopupwindow.dismiss();
					mPopupwindow=null;
				}

				return false;
			}
		});
		friendButton = (Button) customView.findViewById(R.id.friendButton);
		my_followButton = (Button) customView.findViewById(R.id.my_followButton);
		myfansButton = (Button) customView.findViewById(R.id.myfansButton);
		newfriendButton = (Button) customView.findViewById(R.id.newfriendButton);
		friendButton.setOnClickListener(resideOnclick);
		my_followButton.setOnClickListener(resideOnclick);
		myfansButton.setOnClickListener(resideOnclick);
		newfriendButton.setOnClickListener(resideOnclick);
	}

	/**
	 * Matches the clicked view against the stored buttons by reference and then dismisses the
	 * popup; a friend-list click opens a screen only if a current user is cached.
	 */
	View.OnClickListener resideOnclick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v == likeButton){
				startActivity(MWTImageFlowActivity.TYPE_LIKED);
			}else if(v == chatButton){
				startActivity(MWTImageFlowActivity.TYPE_COMMENTED);
			}else if(v == circleButton){
				startMyCircle();
			}else if(v == newfriendButton){
				Intent intent=new Intent(mContext,PhoneFriendActivity.class);
				// With an Intent argument this resolves to Activity.startActivity, not the int
				// overload above.
				startActivity(intent);
			}else if(v == friendButton){

				Intent intent = new Intent();
				intent.setClass(mContext, MyFriendListActivity.class);
				userInfoData = MWTUserManager.getInstance().getmCurrentUser();
				if (userInfoData != null) {
					intent.putExtra(MyFriendListActivity.MyFriendListUSERID, ""+userInfoData.id);
					startActivity(intent);
				}
			}else if(v == myfansButton){
				startFollowerActivity();
			}else if(v == my_followButton){
				startFollowingsActivity();
			}
            mPopupwindow.dismiss();
		}
	};

	/**
	 * Each receiver is bound to one menu type and hands it to openResideMenu on the main thread.
	 */
	private class ResideMenuHomeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			openResideMenu(HOME);
		}
	}

	private class ResideMenuCircleReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			openResideMenu(CIRCLE);
		}
	}

	/**
	 * Enables just the alias equal to the argument and disables the other; when neither matches,
	 * both end up disabled. DONT_KILL_APP keeps the process running across the change.
	 */
	private void setIcon(String ACTIVITY_ALIAS) {
		PackageManager pm = mContext.getPackageManager();
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		pm.setComponentEnabledSetting(new ComponentName(mContext,
						ACTIVITY_ALIAS_1),
				ACTIVITY_ALIAS_1.equals(ACTIVITY_ALIAS)?
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(new ComponentName(mContext,
						ACTIVITY_ALIAS_2),
				ACTIVITY_ALIAS_2.equals(ACTIVITY_ALIAS) ?
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Registers exitReceiver for EXIT; this must run before onDestroy, which unregisters it
	 * unconditionally.
	 */
	private void regborad() {

		exitReceiver = new ExitReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(EXIT);
		registerReceiver(exitReceiver, filter);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}


	/**
	 * Passes the id as a string and starts SendPresentActivity for a result under
	 * SendPresentResult, which onActivityResult turns into the present animation; the screen
	 * slides in from the bottom.
	 */
	private void sendPresent(long otheruserID)
	{
		Intent intent = new Intent();
		intent.setClass(MQJMainActivity.this, SendPresentActivity.class);
		intent.putExtra(SendPresentActivity.USERID, "" + otheruserID);
		startActivityForResult(intent, SendPresentActivity.SendPresentResult);
		overridePendingTransition(R.anim.slide_in_from_bottom,
				R.anim.slide_out_to_bottom);
	}
	/**
	 * Registers the receiver that turns PresentBoardcast broadcasts into sendPresent calls.
	 */
	private void registerjioncircle()
	{
		sendPresentBoardcast = new SendPresentBoardcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PresentBoardcast);
		registerReceiver(sendPresentBoardcast, filter);
	}

	/**
	 * Hands the result page and search parameters to SerachSimplePicActivity through IntentHelper
	 * keys rather than intent extras; only the image path travels as an extra.
	 */
	@Override
	public void onSearchResult(ResultList resultListOnePage) {
		SVProgressHUD.dismiss(MQJMainActivity.this);
		Intent intent = new Intent(MQJMainActivity.this, SerachSimplePicActivity.class);
		IntentHelper.addObjectForKey(resultListOnePage, SerachSimplePicActivity.StringresultListOnePage);
		IntentHelper.addObjectForKey(uploadSearchParams, SerachSimplePicActivity.StringUploadSearchParams);
		intent.putExtra("imagepath",imagepath);
		startActivity(intent);
	}

	/**
	 * Dismisses the HUD and shows the library's error message as a short toast.
	 */
	@Override
	public void onSearchError(String errorMessage) {
		SVProgressHUD.dismiss(MQJMainActivity.this);
		SystemUtils.showToastShort(MQJMainActivity.this,errorMessage);
	}

	@Override
	public void onSearchCanceled() {
		SVProgressHUD.dismiss(MQJMainActivity.this);

	}


	/**
	 * The Umeng service is created with the activity; onActivityResult asks its config for the SSO
	 * handler.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * The initial capacity of 10 is only a hint; the list grows as fragments register.
	 */
	private ArrayList<MyFragmentOnTouchListener> onTouchListeners = new ArrayList<MQJMainActivity.MyFragmentOnTouchListener>(10);
	/**
	 * Every registered listener sees each touch event before normal dispatch. Null entries are
	 * skipped, and the listeners' return values do not change the result.
	 */
	@Override  
	public boolean dispatchTouchEvent(MotionEvent ev) {
		for (MyFragmentOnTouchListener listener : onTouchListeners) {
			if (listener != null) {
				listener.onTouch(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface MyFragmentOnTouchListener {
		public boolean onTouch(MotionEvent ev);
	}

	/**
	 * Adds the listener without checking for duplicates, so a listener registered twice is called
	 * twice per event.
	 */
	public void registerMyOnTouchListener(MyFragmentOnTouchListener myFragmentOnTouchListener) {
		onTouchListeners.add(myFragmentOnTouchListener);
	}

	/**
	 * Removes one occurrence; a listener that was never registered leaves the list unchanged.
	 */
	public void unregisterMyOnTouchListener(MyFragmentOnTouchListener myFragmentOnTouchListener) {
		onTouchListeners.remove(myFragmentOnTouchListener);
	}



}
