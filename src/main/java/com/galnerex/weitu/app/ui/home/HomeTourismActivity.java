/*
 * Hosts a two-page pager of HomeTourismFragment instances, the first for the internal category and
 * the second for abroad, each given one part of the comma-separated "feedId" extra. Two buttons
 * and the pager's page-change listener keep the same state in step: clicking a button moves the
 * pager, and any page change marks the matching button selected, with _currentActiveButton
 * recording which one is active. onCreate wires the adapter and listener before the final
 * switchToFragmentA call so that the first page and button start selected.
 */
package com.galnerex.weitu.app.ui.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.user.NoScrollViewPager;

public class HomeTourismActivity extends MWTBase2Activity {

    private MyPagerAdapter mAdapter;
    private NoScrollViewPager mPager;

    private Button followerBtn;
    private Button followingBtn;
    private Button _currentActiveButton;
    /**
     * Both buttons get the same background, so only their selected state, set in the switch
     * methods and the listener, tells them apart.
     */
    private int _buttonBackgroundDrawable = R.drawable.btn_blue;

    private String mFeedId;
    private String mCategoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acitivity_home_tourism);

        findViewById(R.id.tourism_pager);

        //从上一个页面获取参数
        Intent intent = getIntent();
        // Must hold at least two comma-separated parts: "12,34" gives page 0 the id "12" and page
        // 1 the id "34". With fewer parts, building page 1 throws ArrayIndexOutOfBoundsException,
        // and a null extra makes the split throw NullPointerException.
        mFeedId = intent.getStringExtra("feedId");
        mCategoryName = intent.getStringExtra("categoryName");

        setTitleText(mCategoryName);

        //设置Fragment适配器
        mAdapter = new MyPagerAdapter(getFragmentManager());
        //定义Button的布局
        followerBtn = (Button) findViewById(R.id.tourism_ButtonA);
        followingBtn = (Button) findViewById(R.id.tourism_ButtonB);

        //获取Fragment切换容器
        mPager = (NoScrollViewPager) findViewById(R.id.tourism_pager);
        mPager.setAdapter(mAdapter);

        //设置Button布局
        followerBtn.setBackgroundResource(_buttonBackgroundDrawable);
        followingBtn.setBackgroundResource(_buttonBackgroundDrawable);

        //setSelected功能可以与selector方式接合
        //设置start active，就是Button选中时的情况
        followerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToFragmentA();
            }
        });

        followingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToFragmentB();
            }
        });

        //更新页面时使用
        mPager.setOnPageChangeListener(myOnPageChangeListener);

        //设置并定义初始的情况
        switchToFragmentA();
    }

    //点击Button A时跳转页面的动作
    private void switchToFragmentA(){
        // _currentActiveButton starts null, so the call from onCreate always runs; after that,
        // tapping the button that is already active does nothing.
        if (_currentActiveButton != followerBtn){
            _currentActiveButton = followerBtn;
            followerBtn.setSelected(true);
            followingBtn.setSelected(false);
            mPager.setCurrentItem(0);
        }
    }

    //点击Button B时的跳转
    private void switchToFragmentB(){
        if (_currentActiveButton != followingBtn){
            _currentActiveButton = followingBtn;
            followerBtn.setSelected(false);
            followingBtn.setSelected(true);
            mPager.setCurrentItem(1);
        }
    }

    //页面跳转时，按钮的更新
    ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Any position other than 0 counts as the second button, and with two pages that can
            // only be position 1.
            if (position == 0)
            {
                _currentActiveButton = followerBtn;
                followerBtn.setSelected(true);
                followingBtn.setSelected(false);
            }
            else
            {
                _currentActiveButton = followingBtn;
                followerBtn.setSelected(false);
                followingBtn.setSelected(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * MyPagerAdapter 定义 Fragment适配器
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Fixed at two to match the two feed ids that getItem splits out.
         */
        private int mCount = 2;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        //更新Fragment的依赖视图
        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null; the count of two keeps the pager from
            // asking for them.
            HomeTourismFragment f = null;

            if(position == 0){
                String    feedId = mFeedId.split(",")[0];
                f = HomeTourismFragment.newInstance(HomeTourismFragment.INTERNAL,feedId);
            }else if(1 == position){
                String    feedId = mFeedId.split(",")[1];
                f = HomeTourismFragment.newInstance(HomeTourismFragment.ABROAD,feedId);
            }
            return f;
        }

        @Override
        public int getCount() {
            return mCount;
        }

    }

}
