/*
 * Shows one event's photo circle as a single page in a ViewPager and lets the user add photos to
 * it from a bottom popup. onCreate reads the event id and title from the launching intent and
 * passes the id to the FragmentEventCircle page through its arguments. It then builds the popup
 * before wiring the title bar's right image to open it, so initPopBottom must run before any
 * click. The camera path writes the shot to a fixed external-storage file; onActivityResult
 * decodes it on a worker thread, adds it to the shared Bimp.tempSelectBitmap list and opens
 * MWTUploadPicActivity with the event id, while the album path opens LocalAlbumActivity instead.
 */
package com.galnerex.weitu.app.ui.event;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.photo.ImageItem;
import com.galnerex.weitu.app.ui.photo.PictureUtil;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.galnerex.weitu.app.ui.user.MWTUploadPicActivity;

import java.io.File;

public class ActivityEventCircle extends MWTBase2Activity {

    private ViewPager _viewPager;
    private MQPagerAdapter _viewPagerAdapter;
    private Context mContext;
    private String mEventId;
    private String mEventTitle;
    private PopupWindow popCamera = null;
    private FragmentEventCircle mCircleFragment;
    public static final String EVENTTITLE = "eventid";
    public static final String EVENTID = "eventtitle";
    private static final int TAKE_PICTURE = 1;
	private LinearLayout ll_popup_camera;
	/**
	 * Together with the file name below, this fixes the single path the camera writes to and
	 * onActivityResult reads back, so each new shot overwrites the previous one.
	 */
	String localTempImgDir = "com.galnerex";
    String localTempImgFileName = "galnerex_temp.jpg";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_circle);
        // The fragment is created and given its arguments here, before the adapter hands it to the
        // pager, because a fragment's arguments can only be set before it is added.
        mCircleFragment = new FragmentEventCircle();

        mContext = this;

        Intent eventIntent = getIntent();
        mEventId = eventIntent.getStringExtra(EVENTID);
        mEventTitle = eventIntent.getStringExtra(EVENTTITLE);

        Bundle bundle = new Bundle();
        bundle.putString(EVENTID, mEventId);
        mCircleFragment.setArguments(bundle);


        _viewPager = (ViewPager) findViewById(R.id.chat_event_MainPager);
        // With only one page, the large limit just keeps every page alive; it matters only if
        // getCount grows.
        _viewPager.setOffscreenPageLimit(999);
        _viewPagerAdapter = new MQPagerAdapter(getFragmentManager());
        _viewPager.setAdapter(_viewPagerAdapter);
        setRightImage(R.drawable.ic_add_photo);
        setTitleText(mEventTitle);
		
		// This must run before the right-image listener can fire, because that click handler uses
		// popCamera and ll_popup_camera, which are built here.
		initPopBottom();
		
		setRightImageOnclick();
    }

    private void setRightImageOnclick() {
		rightImage.setOnClickListener(new OnClickListener(){
			 @Override
	           public void onClick(View v) {
				 View parentView = LayoutInflater.from(mContext).inflate(R.layout.activity_event_circle, null);
				 // Slides the popup content in on each show; every dismiss path clears this
				 // animation so that the next show restarts it.
				 ll_popup_camera.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.activity_translate_in));
				 popCamera.showAtLocation(parentView,Gravity.BOTTOM, 0, 0);
	            }
		});
	}
    
    
    public void initPopBottom(){
    	popCamera =new PopupWindow(mContext);
    	View popContent = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindows, null);
    	ll_popup_camera=(LinearLayout)popContent.findViewById(R.id.ll_popup);
        popCamera.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popCamera.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable lets the popup close on outside touches together with
        // setOutsideTouchable.
        popCamera.setBackgroundDrawable(new BitmapDrawable());
        popCamera.setFocusable(true);
        popCamera.setOutsideTouchable(true);
        popCamera.setContentView(popContent);
        /**
		 * 构造按钮，及相关点击事件
		 */
		RelativeLayout parent =(RelativeLayout)popContent.findViewById(R.id.parent);
		Button bt1 =(Button)popContent.findViewById(R.id.item_popupwindows_camera);
		Button bt2 =(Button)popContent.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 =(Button)popContent.findViewById(R.id.item_popupwindows_cancel);
		// A tap on the popup's root layout outside the buttons closes it the same way Cancel does.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popCamera.dismiss();
				ll_popup_camera.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Empties the shared selection list so the new pick starts from an empty list
				// before onActivityResult adds the photo.
				Bimp.tempSelectBitmap.clear();
				photo();
				popCamera.dismiss();
				ll_popup_camera.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bimp.tempSelectBitmap.clear();
				Intent intent = new Intent(mContext,
						LocalAlbumActivity.class);
				intent.putExtra("title", "发布图片");
				// The literal key equals the value of EVENTID, so the album screen receives the
				// event id under the same key that onActivityResult uses for the upload screen.
				intent.putExtra( "eventtitle", mEventId);
				startActivity(intent);
				popCamera.dismiss();
				ll_popup_camera.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popCamera.dismiss();
				ll_popup_camera.clearAnimation();
			}
		});

    }
    
    /**
	 * 通过手机的照相机获取手机的照片
	 */

	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// mkdirs creates the folder when it is absent and its result is ignored, so an existing
		// folder is fine.
		new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir).mkdirs();
		Uri imageUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory()
				+ "/"
				+ localTempImgDir
				+ "/"
				+ localTempImgFileName));
		// EXTRA_OUTPUT makes the camera write the full image to this file, which is why
		// onActivityResult ignores the returned data and reads the file path instead.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a completed capture for this request continues; a cancelled camera or any other
		// request code does nothing.
		if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
			final String path = Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName;
			// Decoding the downscaled bitmap runs on a new thread, away from the UI thread, and
			// the upload screen is started from that thread only after the item is in the list.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					ImageItem takePhoto = new ImageItem();
					takePhoto.setImagePath(path);
					Bitmap bitmap = PictureUtil.getSmallBitmap(path);
					takePhoto.setBitmap(bitmap);
					Bimp.tempSelectBitmap.add(takePhoto);
					Intent intent = new Intent(mContext, MWTUploadPicActivity.class);
					intent.putExtra( EVENTID, mEventId);
					startActivity(intent);
				}
			});
			thread.start();
		}
	}
	
    /**
     * Serves one page, always the fragment instance created in onCreate, so getItem ignores
     * position.
     */
    class MQPagerAdapter extends FragmentPagerAdapter {

        public MQPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            return mCircleFragment;
        }

    }
}
