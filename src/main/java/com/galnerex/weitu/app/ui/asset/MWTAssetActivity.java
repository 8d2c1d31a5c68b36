package com.galnerex.weitu.app.ui.asset;

import android.os.Bundle;
import android.view.View;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

/**
 * Image detail screen: hosts one MWTAssetFragment built from the extras ARG_ASSETID,
 * ARG_PARAM_TYPE (1 stock image, 2 user image), ARG_USER_ID, ARG_USER_NAME, IMAGEINFO (the image
 * size), IMAGEURL, searchKey, ImageTag and ACTIVITYSOURCE.
 */
public class MWTAssetActivity extends MWTBase2Activity {

	/** Request code of the picture editor; MWTAssetFragment reloads the picture when it returns. */
	public static final int START_EDIT = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asset);
		setTitleText("图片详情");
		findViewById(R.id.assetViewPager).setVisibility(View.GONE);
		findViewById(R.id.container).setVisibility(View.VISIBLE);

		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				extras = new Bundle();
			}
			String assetId = extras.getString("ARG_ASSETID");
			int imageType = extras.getInt("ARG_PARAM_TYPE", 1);
			String userName = extras.getString("ARG_USER_NAME");
			int source = extras.getInt("ACTIVITYSOURCE", 0);
			String imageUrl = extras.getString("IMAGEURL");
			String searchKey = extras.getString("searchKey", "");
			String imageTag = extras.getString("ImageTag", "");
			MWTAssetFragment fragment = MWTAssetFragment.newInstance(source, assetId, imageType,
					getUserId(extras.get("ARG_USER_ID")), userName, getContentData(extras.get("IMAGEINFO")),
					imageUrl, false, searchKey, imageTag);
			getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	/**
	 * Callers send the owner's id as an int, a long or a string.
	 */
	private long getUserId(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				return Long.parseLong((String) value);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	private CircleCommentContentData getContentData(Object value) {
		if (value instanceof CircleCommentContentData) {
			return (CircleCommentContentData) value;
		}
		return null;
	}
}
