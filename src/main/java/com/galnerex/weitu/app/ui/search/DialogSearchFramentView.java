/*
 * Hosts a one-page ViewPager whose only page is an MWTDialogSearchFragment. newInsatall packs a
 * keyword and asset IDs into the arguments, which init reads back before building the pager.
 */
package com.galnerex.weitu.app.ui.search;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnerex.weitu.R;

public class DialogSearchFramentView extends Fragment {


    private ViewPager mDiloagViewPager;
    /**
     * Keyword and asset IDs from the arguments; null when newInsatall was given none.
     */
    private  String mKey;
    private String[] mAsserts;
    private ViewAdapter mViewAdapter;
    private MWTDialogSearchFragment mSearchFragment;

    /**
     * Each argument is stored only when present: an empty keyword or a null array leaves its key
     * out, so reading it back later yields null.
     */
    public static DialogSearchFramentView newInsatall(String key, String[] asserts){
        DialogSearchFramentView dialogSearchFramentView = new DialogSearchFramentView();
        Bundle bundle = new Bundle();
        if( ! TextUtils.isEmpty(key)){
            bundle.putString("ARG_KEYWORD", key);
        }
        if(asserts !=null) {
            bundle.putStringArray("ARG_ASSETIDS", asserts);
        }
        dialogSearchFramentView.setArguments(bundle);
        return dialogSearchFramentView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_search_fragment,container,false);
        init(view);
        return view;
    }





    /**
     * Order matters: the pager must be found and the page fragment built before the adapter is set
     * on the pager.
     */
    private void init(View view){
        initFindById(view);
        initgetArguments();
        construct();
        inintViewPagerAdapter();
    }
    private void initgetArguments(){
        mKey = getArguments().getString("ARG_KEYWORD");
        mAsserts = getArguments().getStringArray("ARG_ASSETIDS");
    }
    private void construct(){
        mSearchFragment = new MWTDialogSearchFragment();
    }
    private void inintViewPagerAdapter(){
        // Uses getChildFragmentManager, so the page lives and goes with this fragment.
        mViewAdapter = new ViewAdapter(getChildFragmentManager());
        mDiloagViewPager.setAdapter(mViewAdapter);
    }
    private void initFindById(View view){
        mDiloagViewPager = (ViewPager) view.findViewById(R.id.diloagSearchViewPager);
    }

    class ViewAdapter extends FragmentPagerAdapter{


        public ViewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the same instance built in construct for every position; with getCount at 1
            // only position 0 is requested.
            return mSearchFragment;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
}
