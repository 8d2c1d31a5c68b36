package com.galnerex.weitu.app.ui.asset;

import android.app.Fragment;
import android.os.Bundle;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.search.OnSearchListener;
import com.galnerex.weitu.app.ui.search.SearchOnBack;
import com.galnerex.weitu.app.ui.search.WeiTuSerachFragment;

/**
 * Picture search opened from the galnerex home's search bar. It shows WeiTuSerachFragment with the
 * extras it was started with (WeiTuSerachFragmentISFROM "found" searches pictures) and closes when
 * the search page goes back.
 */
public class Activity_asset_group extends MWTBase2Activity implements OnSearchListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asset_group);
		GoneBar();
		if (savedInstanceState == null) {
			WeiTuSerachFragment serachFragment = new WeiTuSerachFragment();
			Bundle bundle = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
			serachFragment.setArguments(bundle);
			serachFragment.setOnSearchListener(this);
			getFragmentManager().beginTransaction().add(R.id.asset_group_container, serachFragment).commit();
		} else {
			// A restored search page needs this screen as its listener again.
			Fragment restored = getFragmentManager().findFragmentById(R.id.asset_group_container);
			if (restored instanceof WeiTuSerachFragment) {
				((WeiTuSerachFragment) restored).setOnSearchListener(this);
			}
		}
	}

	@Override
	public void onSearchClick() {
	}

	@Override
	public void onSearchResult(SearchOnBack onBack) {
	}

	@Override
	public void onSearchBack() {
		finish();
		overridePendingTransition(R.anim.serachenteralpha, R.anim.serachexitalpha);
	}
}
