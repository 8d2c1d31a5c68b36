/*
 * Hosts a CirclePromptFragment that lists notifications, with a right title text that clears the
 * list. The fragment is created in onCreate, and onStart asks it to refresh, so the list reloads
 * each time the screen becomes visible.
 */
package com.galnerex.weitu.app.ui.circle;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

public class CirclePromptActivity extends MWTBase2Activity implements View.OnClickListener{

	private FragmentTransaction mFragmentTransaction;
	private FragmentManager mFragmentManager;
	private CirclePromptFragment mCirclePromptFragment;
	private  Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_prompt);
		mContext = this;
		init();
	
	}	
	@Override
	protected void onStart() {
		super.onStart();
		// mCirclePromptFragment is set in onCreate, which runs before the first onStart.
		mCirclePromptFragment.performRefresh();
	}
	private void init(){
		initFragment();
		setTitle();
		
	}
	private void setTitle(){
		setTitleText("消 息         ");
		setRightText("清空");
		setRightTextListener(this);
	}
	private void initFragment(){
		mFragmentManager =getFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mCirclePromptFragment = new CirclePromptFragment();
		mFragmentTransaction.replace(R.id.promept_container, mCirclePromptFragment);
		mFragmentTransaction.commit();
	}
	/**
	 * 清空
	 */
	@Override
	public void onClick(View v) {
		v.getId();
		// The right title text is the only view this listener is set on, so any click clears the
		// list.
		mCirclePromptFragment.CleanList();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
