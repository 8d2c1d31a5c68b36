/*
 * Opens a list screen whose content depends on the launching intent. The intent's extras are read
 * into fields, the title is chosen from them, and a fragment is added into R.id.rl_ciclecatory.
 * The "关注" entry gets a FriendCircleFragment with no arguments, and every other entry gets a
 * CircleFragment configured by the bundle that initBundle builds.
 */
package com.galnerex.weitu.app.ui.circle;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.utils.SystemUtils;

/**
 *
 * 类区分不同的列表
 */
public class CicleCatoryActivity extends MWTBase2Activity {

	private String Action;
	private int Position, gender;
	private boolean isgps, isMp4, iscate;// 查询不同类型的列表
	private Context mContext;
	private double longitude, latitude;// 经纬度
	private int type ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.ciclecatorylayout);
		
		getIntentdata();
		
	
		// The title calls run in order and the last matching one wins, so gender overrides the
		// action text; for example, ACTION "广场" with GENDER 2 ends with the title "美女".
		setTitleText(Action);
		
		//关注显示为圈子
		if (Action.equals("关注")) {
			setTitleText("圈子");
		}
		
		if (Action.equals("广场")) {
			setTitleText("全景");
		}
		
		if (gender == 1) {
			setTitleText("帅哥");
		}

		if (gender == 2) {
			setTitleText("美女");
		}

		initBundle();
		// On recreation the fragment manager restores the earlier fragment itself, so adding only
		// on a fresh start avoids a second copy in the container.
		if (savedInstanceState == null) {
			addFragment();
		}

	}

	private void addFragment() {
		if (Action.equals("关注")) {
			FriendCircleFragment fragment = new FriendCircleFragment();
			FragmentTransaction fTransaction = getFragmentManager()
					.beginTransaction();
			fTransaction.add(R.id.rl_ciclecatory, fragment).commit();
		} else {
			CircleFragment fragment = new CircleFragment();
			fragment.setArguments(initBundle());
			FragmentTransaction fTransaction = getFragmentManager()
					.beginTransaction();
			fTransaction.add(R.id.rl_ciclecatory, fragment).commit();

		}

	}

	/**
	 * Missing extras fall back to 0, 0.0 or false; ACTION has no default and is null when the
	 * extra is absent.
	 */
	private void getIntentdata() {
		Intent intent = getIntent();
		Action = intent.getStringExtra("ACTION");
		Position = intent.getIntExtra("POSITION", 0);
		longitude = intent.getDoubleExtra("LONGITUDE", 0);
		latitude = intent.getDoubleExtra("LATITUDE", 0);
		isgps = intent.getBooleanExtra("ISGPS", false);
		gender = intent.getIntExtra("GENDER", 0);
		isMp4 = intent.getBooleanExtra("ISMP4", false);
		type = intent.getIntExtra("TYPE",0);
		iscate = intent.getBooleanExtra("BOOLEAN", false);
		
	}

	/**
	 * 构建传给列表的参数
	 * 
	 * @return
	 */
	private Bundle initBundle() {

		Bundle bundle = new Bundle();
		bundle.putInt("POSITION", Position);
		bundle.putInt("GENDER", gender);

		
		// Only the "距离" entry passes coordinates, and only when the network or GPS check passes;
		// otherwise zero is stored under both keys.
		if (Action.equals("距离")) {// 不同入口设置坐标
			if (SystemUtils.checkNet(mContext)
					|| SystemUtils.checkGps(mContext)) {
				bundle.putDouble("LATITUDE", latitude);
				bundle.putDouble("LONGITUDE", longitude);
			} else {
				bundle.putInt("LATITUDE", 0);
				bundle.putInt("LONGITUDE", 0);
			}

			bundle.putBoolean("ISGPS", true);
		} else if (Action.equals("视频")) {

			bundle.putBoolean("ISMP4", true);
			bundle.putInt("TYPE",type);

		} else {
			bundle.putString("ACTION", Action);
		}


		// Always true, whatever the incoming BOOLEAN extra held.
		bundle.putBoolean("BOOLEAN", true);
		return bundle;

	}

}
