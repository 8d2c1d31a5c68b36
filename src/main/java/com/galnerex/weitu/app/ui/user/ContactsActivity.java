/*
 * Hosts a four-page screen of device contacts, friends, followers and following in a ViewPager,
 * with a search header that opens the search screen and a cell that sends a friend invitation.
 * onCreate builds the header, binds the tab views, wires the listeners, creates the four fragments
 * with their pager adapter, and then asks the friend manager to sync following and follower data.
 * Tab taps and page swipes both go through switchSelect, which starts each list's first load,
 * highlights the chosen tab and moves the pager. The adapter writes back whichever fragment
 * instance the pager actually attaches, so switchSelect always calls loads on live fragments.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.ui.ContactListFragment;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.search.SerachActivity;
import com.galnerex.weitu.app.ui.settings.AdaterInviteFriend;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends MWTBase2Activity {

    private Context mContext;
    private ViewPager vp_main;
    private MyAdapter myAdapter;
    private RelativeLayout addFriendRL, contactsRL, friendsRL, followerRL, followingRL;
    private RelativeLayout rl_contacts_search;
    private UmengShareUtils umengShareUtils;
    /**
     * The two id arrays are index-aligned with each other and with the pager pages: 0 contacts, 1
     * friends, 2 followers, 3 following; switchSelect depends on this order.
     */
    private int[] ids_textview = {R.id.tv_contacts, R.id.tv_friends, R.id.tv_follower, R.id.tv_following};
    private int[] ids_line = {R.id.tv_contacts_line, R.id.tv_friends_line, R.id.tv_follower_line, R.id.tv_following_line};
    private List<TextView> myTexts;
    private List<TextView> myLines;
    private List<Fragment> myFragments;
    private FriendsFragment friendsFragment;
    private FollowerFragment followerFragment;
    private FollowingFragment followingFragment;
    private String userID = "";
    /**
     * Each flag marks that its list has already been asked to load, so selecting the tab again
     * does not reload it; nothing clears them, so each list loads at most once per activity
     * instance.
     */
    private boolean friendFlag, followingFlag, followerFlag;
    /**
     * Maps each header cell to the page index it selects; the invite cell is debounced against
     * quick double taps before sharing.
     */
    View.OnClickListener MyOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.addFriendRL) {
                if (!SystemUtils.isFastDoubleClick()) {
                    share();
                }
            } else if (id == R.id.contactsRL) {
                switchSelect(0);
            } else if (id == R.id.friendsRL) {
                switchSelect(1);
            } else if (id == R.id.followerRL) {
                switchSelect(2);
            } else if (id == R.id.followingRL) {
                switchSelect(3);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        mContext = this;
        // userID is null when the starting Intent has no "userID" extra; it is later handed to the
        // follower and following fragments.
        userID = getIntent().getStringExtra("userID");
        setTitleText("通讯录");
        addSearchHeader();
        // initView must run before addListener and initData, which use the cell fields and vp_main
        // it assigns.
        initView();
        addListener();
        initData();
        // Runs after the fragments exist; the null argument means no callback is passed for the
        // sync result.
        refreshContacts();
    }

    private void refreshContacts() {
        MyFriendManager.getInstall().syncFollowingFollower(mContext, null);
    }

    private void initView() {
        addFriendRL = (RelativeLayout) findViewById(R.id.addFriendRL);
        contactsRL = (RelativeLayout) findViewById(R.id.contactsRL);
        friendsRL = (RelativeLayout) findViewById(R.id.friendsRL);
        followerRL = (RelativeLayout) findViewById(R.id.followerRL);
        followingRL = (RelativeLayout) findViewById(R.id.followingRL);
        myTexts = new ArrayList<TextView>();
        for (int i = 0; i < ids_textview.length; i++) {
            myTexts.add((TextView) findViewById(ids_textview[i]));
        }

        myLines = new ArrayList<TextView>();
        for (int i = 0; i < ids_line.length; i++) {
            myLines.add((TextView) findViewById(ids_line[i]));
        }
        vp_main = (ViewPager) findViewById(R.id.vp_main);
        // A limit this large keeps every page attached once created, so the pager never destroys a
        // fragment and the loaded-once flags stay accurate.
        vp_main.setOffscreenPageLimit(999);
    }

    private void addSearchHeader() {
        rl_contacts_search = (RelativeLayout) findViewById(R.id.rl_contacts_search);
        // The search view is only for display; the click is handled on its container, so a tap
        // anywhere in the header opens the search screen with a "chat" origin extra and fade
        // transitions.
        CommonSearchView searchHeaderView = new CommonSearchView(mContext);
        rl_contacts_search.addView(searchHeaderView);
        searchHeaderView.showShow();
        searchHeaderView.setChatBK();
        searchHeaderView.setChatLP(mContext);
        rl_contacts_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SerachActivity.class);
                intent.putExtra("WeiTuSerachFragmentISFROM", "chat");
                startActivity(intent);
                overridePendingTransition(R.anim.serachenteralpha,
                        R.anim.serachexitalpha);
            }
        });
    }

    private void addListener() {
        addFriendRL.setOnClickListener(MyOnClick);
        contactsRL.setOnClickListener(MyOnClick);
        friendsRL.setOnClickListener(MyOnClick);
        followerRL.setOnClickListener(MyOnClick);
        followingRL.setOnClickListener(MyOnClick);

        // Swipes also go through switchSelect, so first-time loading and tab highlighting happen
        // whether the page changes by swipe or by tap.
        vp_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switchSelect(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        myFragments = new ArrayList<Fragment>();

        // The contacts page receives a "source" argument of 1 for ContactListFragment to read.
        ContactListFragment contactFrg = new ContactListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("source", 1);
        contactFrg.setArguments(bundle);
        myFragments.add(contactFrg);

        friendsFragment = new FriendsFragment();
        myFragments.add(friendsFragment);

        // Followers and following both get the same userID and differ only in the last constructor
        // argument, 1 versus 0.
        followerFragment = new FollowerFragment(mContext, userID, 1);
        myFragments.add(followerFragment);

        followingFragment = new FollowingFragment(mContext, userID, 0);
        myFragments.add(followingFragment);

        // The order of myFragments fixes the page order, matching the tab id arrays.
        myAdapter = new MyAdapter(getFragmentManager());
        vp_main.setAdapter(myAdapter);
    }

    /**
     * Example: the first selection of position 2 calls loadFollowers and sets followerFlag, then
     * tab 2 turns red with its underline shown while tabs 0, 1 and 3 turn black with underlines
     * gone; position 0 never triggers a load.
     */
    private void switchSelect(int position) {
        // Each list is loaded only the first time its tab is selected
        if (position == 1 && !friendFlag) {
            friendsFragment.loadFollowing();
            friendFlag = !friendFlag;
        } else if (position == 2 && !followerFlag) {
            followerFragment.loadFollowers();
            followerFlag = !followerFlag;
        } else if (position == 3 && !followingFlag) {
            followingFragment.loadFollowing();
            followingFlag = !followingFlag;
        }
        for (int i = 0; i < ids_textview.length; i++) {
            if (i == position) {
                myTexts.get(i).setTextColor(getResources().getColor(R.color.contacts_select_red));
                myLines.get(i).setVisibility(View.VISIBLE);
            } else {
                // Opaque black for unselected tab labels.
                myTexts.get(i).setTextColor(0xff000000);
                myLines.get(i).setVisibility(View.GONE);
            }
            // Keeps the pager in step with a selection that came from a tab tap.
            vp_main.setCurrentItem(position);
        }
    }

    /**
     * Nothing is shared when pleaseLoad returns true, which happens alongside its login prompt;
     * with no current user the invite carries id 0 and no image.
     */
    private void share() {
        if (!TiplandingDialogUtil.pleaseLoad(mContext, "请登录后使用该功能")) {
            umengShareUtils = UmengShareUtils.getInstall(this);
            UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
            int mCurrentUserId = 0;
            String imageUrl = "";
            if (userInfoData != null) {
                mCurrentUserId = userInfoData.id;
                if (!TextUtils.isEmpty(userInfoData.avatar)) {
                    imageUrl = userInfoData.avatar;
                }
            }
            String caption = "示例app邀请好友";
            String caption_circle = AdaterInviteFriend.inviteCircleFriend;
            // The invite text embeds the sharer's numeric id, e.g. id 1024 gives "…ID：1024，…", so
            // invitees can search for and follow them.
            String content = "我在里面的ID：" + mCurrentUserId + "，搜索关注我，一起玩吧～";
            String shareUrl = "http://app.sample-share.example";
            umengShareUtils.inviteFriends(caption, caption_circle, content, imageUrl, shareUrl);
        }
    }

    /**
     * Serves pages straight from myFragments, so the count is four.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return myFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return myFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The FragmentManager can hand back an existing fragment, for example one restored
            // after recreation, instead of the one from getItem; storing it in the list and typed
            // fields keeps later load calls on the attached instance.
            Object item = super.instantiateItem(container, position);
            myFragments.set(position, (Fragment) item);
            if (position == 1) {
                friendsFragment = (FriendsFragment) item;
            } else if (position == 2) {
                followerFragment = (FollowerFragment) item;
            } else if (position == 3) {
                followingFragment = (FollowingFragment) item;
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only delegates to the base adapter.
            super.destroyItem(container, position, object);
        }
    }
}
