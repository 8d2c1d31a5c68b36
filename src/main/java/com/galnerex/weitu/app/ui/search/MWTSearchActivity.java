package com.galnerex.weitu.app.ui.search;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

/**
 * Shows the pictures found for a keyword. The caller has already searched: the extras
 * ARG_KEYWORD and ARG_ASSETIDS carry the keyword and the IDs of the pictures found, which
 * MWTAssetManager holds. The result page (MWTDialogSearchFragment) shows them, loads further pages
 * for the same keyword and lets the user search again.
 */
public class MWTSearchActivity extends MWTBase2Activity implements OnSearchListener {

    private MWTDialogSearchFragment mSearchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwtsearch);
        String keyword = getIntent().getStringExtra(MWTDialogSearchFragment.ARG_KEYWORD);
        String[] assetIDs = getIntent().getStringArrayExtra(MWTDialogSearchFragment.ARG_ASSETIDS);
        setTitleText(TextUtils.isEmpty(keyword) ? "搜索结果" : keyword);
        setRightImageGone();

        Bundle args = new Bundle();
        args.putString(MWTDialogSearchFragment.SERACHRESULT, keyword);
        // No ID array is sent as an empty result, so the page shows its "nothing found" image.
        args.putStringArray(MWTDialogSearchFragment.SERACHRESULTLIST,
                assetIDs == null ? new String[0] : assetIDs);
        mSearchFragment = (MWTDialogSearchFragment) getFragmentManager().findFragmentById(R.id.mwtsearch_container);
        if (mSearchFragment == null) {
            mSearchFragment = new MWTDialogSearchFragment();
            mSearchFragment.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.mwtsearch_container, mSearchFragment).commit();
        }
        mSearchFragment.setOnSearchListener(this);
    }

    @Override
    public void onSearchClick() {
    }

    @Override
    public void onSearchResult(SearchOnBack onBack) {
        if (onBack != null) {
            mSearchFragment.setAsset(onBack.getKey(), onBack.getAssetIDs());
        }
    }

    @Override
    public void onSearchBack() {
        finish();
    }
}
