/*
 * Shows a swipeable pager of image detail pages, one fragment per comment-content entry in the
 * ImageInfoModel passed through intent extras. When a page is selected, or on the first scroll
 * callback, it builds an AssertModel for that entry and hands it to the page's fragment. For image
 * type 2 it also puts an edit icon in the title bar if the signed-in user owns the image. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, opens
 * SendPresentActivity. That activity's result adds a comment to the visible page and plays an
 * animation, while an edit result code of 1 is passed on to the caller and this activity finishes.
 */
package com.galnerex.weitu.app.ui.asset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.AssertModel;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.enjoyplaying.PresentAnimWindow;
import com.galnerex.weitu.app.ui.enjoyplaying.SendPresentActivity;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;

import java.util.ArrayList;

import org.lcsky.SVProgressHUD;

public class ActivityViewPageImageInfo extends MWTBase2Activity {

    private ViewPager mViewPager;
    /**
     * Holds exactly one fragment per entry of mCircleCommentContentDatas, so a pager position
     * indexes both lists in parallel.
     */
    private ArrayList<AssertImageInfoFragment> mFragmentList = new ArrayList<AssertImageInfoFragment>();
    public static final String ARG_USER_NAME = "ARG_USER_NAME";
    public static final String ARG_USER_ID = "ARG_USER_ID";
    public static final String ARG_ASSETID = "ARG_ASSETID";
    public static final String ARG_PARAM_TYPE = "ARG_PARAM_TYPE";
    public static final String DATAINFO = "DATAINFO";
    public static final String PRESENT = "Present";
    public static final String POSTION = "postion";

    /**
     * Initial pager index, taken from the POSTION extra, and 0 if reading the extras failed.
     */
    private int positon;
    private boolean ispresent;
    private FrameLayout mContainer;
    /**
     * One-shot flag. The pager listener is attached only after setCurrentItem, so the initial page
     * gets no onPageSelected call, and the first onPageScrolled fills that page instead.
     */
    private boolean IsCurrentItem = true;

    private ImageInfoModel imageInfoModel;
    private ArrayList<CircleCommentContentData> mCircleCommentContentDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset);
        mViewPager = (ViewPager) findViewById(R.id.assetViewPager);
        mContainer = (FrameLayout) findViewById(R.id.container);
        // Must run before initViewPage, which sizes the fragment list from the data read here.
        initGetBundle();
        setTitleText("图 片");
        initViewPage();
        registerjioncircle();
    }


    /**
     * Any exception is swallowed and the fields keep their defaults. For example, a missing
     * POSTION extra throws during the Integer unboxing after imageInfoModel is set, which leaves
     * mCircleCommentContentDatas null and the pager empty.
     */
    private void initGetBundle() {
        try {
            ispresent = getIntent().getBooleanExtra(ActivityViewPageImageInfo.PRESENT, false);
            imageInfoModel = (ImageInfoModel) getIntent().getSerializableExtra(ActivityViewPageImageInfo.DATAINFO);
            positon = (Integer) getIntent().getSerializableExtra(ActivityViewPageImageInfo.POSTION);
            mCircleCommentContentDatas = imageInfoModel.getDatas();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sendPresentBoardcast != null) {
            unregisterReceiver(sendPresentBoardcast);
        }
    }

    private void initViewPage() {
        mFragmentList.clear();
        mContainer.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        // A null data list yields an adapter with zero pages.
        if (mCircleCommentContentDatas != null) {
            for (int i = 0; i < mCircleCommentContentDatas.size(); i++) {
                AssertImageInfoFragment assertImageInfoFragment = new AssertImageInfoFragment();
                mFragmentList.add(assertImageInfoFragment);
            }
        }
        mViewPager.setAdapter(new AssertImagePagerAdapter(getFragmentManager(), mFragmentList));
        SVProgressHUD.dismiss(this);
        // Done before the listener is attached, so this jump fires no onPageSelected.
        mViewPager.setCurrentItem(positon);
        mViewPager.setOnPageChangeListener(myOnPageChageListener);
    }

    ViewPager.OnPageChangeListener myOnPageChageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The first call is handled and then the flag flips to false, so later scrolls rely on
            // onPageSelected alone.
            if (IsCurrentItem) {
                chagePageSelect(position);
                IsCurrentItem = !IsCurrentItem;
            }
        }

        @Override
        public void onPageSelected(int position) {
            chagePageSelect(position);
        }
    };

    /**
     * Fills the fragment at this position with a model built from the matching entry, the user
     * looked up in imageInfoModel, and the model's source type. It then sets up the title-bar edit
     * icon.
     */
    private void chagePageSelect(int position) {
        AssertImageInfoFragment fragment = mFragmentList.get(position);
        AssertModel assertModel = new AssertModel(mCircleCommentContentDatas.get(position).id, 2, mCircleCommentContentDatas.get(position).userId);
        if (mCircleCommentContentDatas != null) {
            Long userId = mCircleCommentContentDatas.get(position).userId;
            // If no user is found, the model's user field is left unset.
            if (imageInfoModel.getUser(userId) != null) {
                assertModel.user = imageInfoModel.getUser(userId);
            }
            assertModel.imageInfo = mCircleCommentContentDatas.get(position);
            assertModel.sourceType = imageInfoModel.getSourceType();
            // Only ever sets the present flag to true; it is never cleared here.
            if (ispresent) {
                fragment.setisPresent(true);
            }
            fragment.setmAssertList(assertModel);
            editorMyImageInfo(imageInfoModel.getImageType(), assertModel.imageInfo.id, userId);
        }
    }


    /**
     * Only image type 2 gets an edit action. For other types the title-bar icon and listener are
     * left as they were.
     */
    private void editorMyImageInfo(final int assertType, final long assertId, final long userId) {
        if (assertType == 2) {
            initRightImage(userId);
            setRightImageListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent editorIntent = new Intent(getApplicationContext(), UpLoadPictureActivity.class);
                    // The asset id is sent as a string, while the type is sent as an int.
                    editorIntent.putExtra(ActivityViewPageImageInfo.ARG_ASSETID, "" + assertId);
                    editorIntent.putExtra(ActivityViewPageImageInfo.ARG_PARAM_TYPE, assertType);
                    editorIntent.putExtra("imageEditor", true);
                    startActivityForResult(editorIntent, START_EDIT);
                }
            });
        }
    }

    /**
     * Three cases: signed in and owner shows the edit icon; signed in and not owner hides it but
     * keeps its space; signed out removes it from the layout. The last two also drop its click
     * listener.
     */
    private void initRightImage(long userId) {
        boolean isAuthen = MWTAuthManager.getInstance().isAuthenticated();
        if (isAuthen) {
            int currentId = MWTUserManager.getInstance().getmCurrentUserId();
            // The int current id is widened to long for this comparison.
            if (userId == currentId) {
                setRightImage(R.drawable.icon_picture_editor);
            } else {
                setRightImageInvisibility();
                removeRightImageClickListener();

            }
        } else {
            setRightImageGone();
            removeRightImageClickListener();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {// 如果结果返回是OK的
            if (requestCode == SendPresentActivity.SendPresentResult) {
                // The animation name, its duration in seconds (default 0) and the present name
                // come back from SendPresentActivity.
                String animation = data.getStringExtra("animation");
                double animationSeconds = data.getDoubleExtra("animationSeconds", 0);
                String presentName = data.getStringExtra("animationname");
                sendPresentComent(presentName);
                PresentAnimWindow window = new PresentAnimWindow(this, R.layout.activity_newother_user, animation, animationSeconds);
                window.showmPopWindow();
            }
        }
        // A successful edit needs no action here. Result code 1 from the editor is forwarded with
        // setResult and this screen closes.
        if (requestCode == START_EDIT && resultCode == RESULT_OK) {
        } else if (requestCode == START_EDIT && resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    private void sendPresentComent(String presentName) {
        // The comment goes to whichever page is showing when the result arrives.
        int currentItem = mViewPager.getCurrentItem();
        AssertImageInfoFragment fragment = mFragmentList.get(currentItem);
        fragment.addComment("送了一个" + presentName);
    }

    private void sendPresent(long userId) {
        Intent intent = new Intent();
        intent.setClass(this, SendPresentActivity.class);
        // The user id is passed as a string extra.
        intent.putExtra(SendPresentActivity.USERID, "" + userId);
        startActivityForResult(intent, SendPresentActivity.SendPresentResult);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
    }

    private void registerjioncircle() {
        sendPresentBoardcast = new SendPresentBoardcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PresentBoardcast);
        registerReceiver(sendPresentBoardcast, filter);
    }

    /**
     * Action that SendPresentBoardcast listens for.
     */
    public static String PresentBoardcast = "com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo.PresentBoardcast";
    protected static final int START_EDIT = 0x1010;
    private SendPresentBoardcast sendPresentBoardcast;

    class SendPresentBoardcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the id as an int with default 0, then widens it to long for sendPresent.
            int userid = intent.getIntExtra("userId", 0);
            sendPresent(userid);
        }

    }
}
