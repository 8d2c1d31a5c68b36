package com.galnerex.weitu.app.ui.search;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

/**
 * The keyword search screen. It hosts WeiTuSerachFragment, which shows the picture search
 * (MWTDialogSearchFragment) when the "WeiTuSerachFragmentISFROM" extra is "found" and the user
 * search when it is "chat". "ISHOT" true shows the hot-word row, false the full hot-word grid.
 * A keyword with its asset IDs ("NEWSERACHRESULT", "NEWSERACHRESULTLIST") opens with those
 * results. The screen closes when the search page is closed.
 */
public class SerachActivity extends MWTBase2Activity implements OnSearchListener {

    private WeiTuSerachFragment serachFragment;
    private boolean isHot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach);
        // The search page brings its own back button and title.
        GoneBar();

        Intent intent = getIntent();
        isHot = intent.getBooleanExtra("ISHOT", false);

        Bundle args = new Bundle();
        args.putString(WeiTuSerachFragment.ISFROM, intent.getStringExtra(WeiTuSerachFragment.ISFROM));
        args.putString(MWTDialogSearchFragment.SERACHRESULT,
                intent.getStringExtra(MWTDialogSearchFragment.SERACHRESULT));
        args.putStringArray(MWTDialogSearchFragment.SERACHRESULTLIST,
                intent.getStringArrayExtra(MWTDialogSearchFragment.SERACHRESULTLIST));
        args.putBoolean(WeiTuSerachFragment.ISFROMMORE,
                intent.getBooleanExtra(WeiTuSerachFragment.ISFROMMORE, false));

        if (savedInstanceState == null) {
            serachFragment = new WeiTuSerachFragment();
            serachFragment.setArguments(args);
        } else {
            serachFragment = (WeiTuSerachFragment) getFragmentManager().findFragmentById(R.id.serach_container);
        }
        // Must be set before the fragment creates its view, which hands it to the picture search.
        serachFragment.setOnSearchListener(this);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.serach_container, serachFragment).commit();
        }
    }

    /**
     * The picture search page is created inside WeiTuSerachFragment. As it attaches, it gets this
     * screen (its cancel button closes it when the box is empty) and the hot-word flag.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof MWTDialogSearchFragment) {
            MWTDialogSearchFragment searchPage = (MWTDialogSearchFragment) fragment;
            searchPage.setActicity(this);
            Bundle args = searchPage.getArguments();
            if (args == null) {
                args = new Bundle();
                searchPage.setArguments(args);
            }
            args.putBoolean("ISHOT", isHot);
        }
    }

    @Override
    public void onSearchClick() {
    }

    @Override
    public void onSearchResult(SearchOnBack onBack) {
    }

    /** The search page was closed by its back button or the user search's cancel. */
    @Override
    public void onSearchBack() {
        finish();
        overridePendingTransition(R.anim.serachenteralpha, R.anim.serachexitalpha);
    }
}
