/*
 * Hosts one of two child search screens inside the S_FOUSerach frame and tears it down when search
 * is closed. The ISFROM argument picks the child: "found" shows the picture search
 * (MWTDialogSearchFragment) and "chat" shows the user search (WeiTuSerachUserFragment). Closing
 * can start from the back button or from a CLOSESERACH broadcast, which the user search's cancel
 * button sends. Both paths hide the keyboard of the shown child, wait 500 ms, call onSearchBack on
 * the listener, then remove that child. setOnSearchListener has to be called before onCreateView,
 * because the listener is handed to the picture child at that point and the back path calls it
 * directly.
 */
package com.galnerex.weitu.app.ui.search;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.lang.reflect.Field;

public class WeiTuSerachFragment extends Fragment {

    private FrameLayout S_FOUSerach;
    private TextView newtv;

    String keyword;
    String[] assetIDs;
    String isFrom;
    public static final String ISFROM = "WeiTuSerachFragmentISFROM";
    public static final String CLOSESERACH = "com.galnerex.weitu.app.ui.search.back";
    private RelativeLayout rl_back;

    boolean isMore = false;
    public static final String ISFROMMORE = "com.galnerex.weitu.app.ui.search.more";
    private MWTDialogSearchFragment mwtDialogSearchFragment;
    private WeiTuSerachUserFragment userFragment;

    private OnSearchListener onSearchListener;
    private Context mCotext;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for the keyboard helper that the close paths call later from callbacks.
        mCotext = getActivity();
        View view = inflater.inflate(R.layout.weituserach, container, false);


        // With no arguments, isFrom stays null, no child is added and the title is left as it is
        // in the layout.
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("NEWSERACHRESULT");
            assetIDs = bundle.getStringArray("NEWSERACHRESULTLIST");
            isFrom = bundle.getString(ISFROM);
            isMore = bundle.getBoolean(ISFROMMORE);
        }

        // Order matters: newtv must exist before the title is set, and both children must exist
        // before PIC or CHAT hands one to a transaction.
        inItView(view);
        inItFragment();

        // Only the exact values "found" and "chat" show a child. Any other value leaves the frame
        // empty.
        if (!TextUtils.isEmpty(isFrom)) {
            if (isFrom.equals("found")) {
                newtv.setText("图片");
                PIC();
            } else if (isFrom.equals("chat")) {
                newtv.setText("用户");
                CHAT();
            }

        }

        // Registered once per created view and unregistered in onDestroyView, so each view
        // lifetime holds one receiver.
        recevieceBroast();
        return view;
    }

    private void PIC() {
        // Uses the host's fragment manager rather than a child manager, so the child sits beside
        // this fragment. commit is asynchronous, so the replace runs after onCreateView returns
        // and the S_FOUSerach frame is in place.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.S_FOUSerach, mwtDialogSearchFragment);
        tx.commit();
    }

    private void CHAT() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.S_FOUSerach, userFragment);
        tx.commit();
    }


    /**
     * The picture child gets arguments only when keyword is non-empty, and isMore travels under
     * the key "serachmore". The listener is copied now, so calling setOnSearchListener later does
     * not reach this child.
     */
    private void inItFragment() {
        mwtDialogSearchFragment = new MWTDialogSearchFragment();
        if (!TextUtils.isEmpty(keyword)) {
            Bundle data = new Bundle();
            data.putString("NEWSERACHRESULT", keyword);
            data.putStringArray("NEWSERACHRESULTLIST", assetIDs);
            data.putBoolean("serachmore", isMore);
            mwtDialogSearchFragment.setArguments(data);
        }
        mwtDialogSearchFragment.setOnSearchListener(onSearchListener);

        // The user child gets no arguments; it reads its search key from its own text field.
        userFragment = new WeiTuSerachUserFragment();
    }


    private void inItView(View view) {
        newtv = (TextView) view.findViewById(R.id.newtv);
        S_FOUSerach = (FrameLayout) view.findViewById(R.id.S_FOUSerach);

        // Setting a listener makes the frame clickable, so taps on empty parts of it are taken
        // here instead of reaching views behind it.
        S_FOUSerach.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {

                                           }
                                       }
        );

        rl_back = (RelativeLayout) view.findViewById(R.id.rl_back);
        rl_back.setOnClickListener(BackClick);
    }


    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Example: with isFrom "chat", this hides the keyboard for the user child's text field, then
     * 500 ms later calls onSearchBack and removes userFragment.
     */
    View.OnClickListener BackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ("found".equals(isFrom)) {
                if (mwtDialogSearchFragment.getmSearchedText() != null) {
                    SystemUtils.hideKeyboard(mCotext, mwtDialogSearchFragment.getmSearchedText());
                }
            } else if ("chat".equals(isFrom)) {
                if (userFragment.getmSearchedText() != null) {
                    SystemUtils.hideKeyboard(mCotext, userFragment.getmSearchedText());
                }
            }
            // The listener call and the removal run 500 ms after the keyboard hide request, on the
            // main thread's handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSearchListener.onSearchBack();
                    FragmentManager fm = WeiTuSerachFragment.this.getFragmentManager();
                    // If this fragment is detached during the delay, there is no manager and
                    // nothing is removed, but onSearchBack has already run.
                    if (fm == null) {
                        return;
                    }
                    FragmentTransaction tx = fm.beginTransaction();
                    // For any other isFrom, an empty transaction is committed.
                    if (!TextUtils.isEmpty(isFrom)) {
                        if (isFrom.equals("found")) {
                            tx.remove(mwtDialogSearchFragment);
                        } else if (isFrom.equals("chat")) {
                            tx.remove(userFragment);
                        }
                    }
                    tx.commit();
                }
            }, 500);
        }
    };


    View.OnClickListener PicClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    View.OnClickListener UserClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };


    /**
     * Must be set before onCreateView, since inItFragment copies it into the picture child then.
     */
    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    @Override
    public void onDestroyView() {
        // Resetting to null keeps a repeated call from unregistering twice.
        if (receiveBroadCast != null) {
            getActivity().unregisterReceiver(receiveBroadCast);
            receiveBroadCast = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the private child fragment manager through reflection
        try {
            // The field is looked up by name on the platform Fragment class. If it is absent or
            // not writable, the checked exception is rethrown unchecked and detach fails.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    private ReceiveBroadCast receiveBroadCast;

    private void recevieceBroast() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLOSESERACH);
        getActivity().registerReceiver(receiveBroadCast, intentFilter);
    }

    /**
     * Runs the same close sequence as BackClick, but only when a listener is set. Unlike the back
     * path, it skips the removal rather than returning early when the manager is gone.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (onSearchListener != null) {
                if ("found".equals(isFrom)) {
                    if (mwtDialogSearchFragment.getmSearchedText() != null) {
                        SystemUtils.hideKeyboard(mCotext, mwtDialogSearchFragment
                                .getmSearchedText());
                    }
                } else if ("chat".equals(isFrom)) {
                    if (userFragment.getmSearchedText() != null) {
                        SystemUtils.hideKeyboard(mCotext, userFragment.getmSearchedText());
                    }
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSearchListener.onSearchBack();
                        FragmentManager fm = WeiTuSerachFragment.this.getFragmentManager();
                        if (fm != null) {
                            FragmentTransaction tx = fm.beginTransaction();
                            if (!TextUtils.isEmpty(isFrom)) {
                                if (isFrom.equals("found")) {
                                    tx.remove(mwtDialogSearchFragment);
                                } else if (isFrom.equals("chat")) {
                                    tx.remove(userFragment);
                                }
                            }
                            tx.commit();
                        }

                    }
                }, 500);

            }
        }
    }


    /**
     * Position 0 maps to the picture child and any other position maps to the user child, with a
     * fixed count of two pages.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return mwtDialogSearchFragment;
            } else {
                return userFragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }


}
