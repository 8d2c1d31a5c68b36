/*
 * Puts a MWTFeedFlowFragment, built from the intent's feed id, into the layout's FragmentContainer
 * view under the title "图片".
 */
package com.galnerex.weitu.app.ui.index;

import android.os.Bundle;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.feed.MWTFeedFlowFragment;

/**
 * The pictures of the feed whose id arrives in the "feed" extra.
 */
public class MWTPicActivity extends MWTBase2Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mwtpic);
		setTitleText("图片");
		// After recreation the fragment manager restores the existing fragment, so one is added
		// only on first creation; otherwise the restored one would be replaced by a fresh one.
		if (savedInstanceState == null) {
			String feedId = getIntent().getStringExtra("feed");
			getFragmentManager().beginTransaction()
					.replace(R.id.FragmentContainer, MWTFeedFlowFragment.newInstance(feedId)).commit();
		}
	}
}
