/*
 * Hosts a news list fragment under a "我的收藏" title, and adds it only on first creation because
 * after recreation the fragment manager restores the existing fragment.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.os.Bundle;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.home.NewTouTiaoHomefragnemt;

public class UserNewsFavActivity extends MWTBase2Activity {
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usernewsfavactlay);
		setTitleText("我的收藏");
		setisSlide(true);
		mContext=this;
		if (savedInstanceState == null) {
			NewTouTiaoHomefragnemt newHomefragnemt = NewTouTiaoHomefragnemt.newInstance(-99999, "我的收藏");
			getFragmentManager().beginTransaction().add(R.id.rl_usernewsfav, newHomefragnemt).commit();
		}
	}
}
