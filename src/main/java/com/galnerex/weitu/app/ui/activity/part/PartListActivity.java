/*
 * Shows the ticket parts of one activity: onCreate builds a pull-to-refresh staggered grid with a
 * header, reads the activity id from the intent and asks CircleManager.partList for data. A
 * successful result is stored in partListData, and initPartListData fills the header (logo,
 * summary, tabs of introduction entries) and hands the parts to PartListAdapter; pulling down
 * repeats the request. Tabs, tv_descriptions and partIntroduceDatas are built together in the same
 * order, and changeSelect relies on that index match when a tab is tapped.
 */
package com.galnerex.weitu.app.ui.activity.part;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.ActivityPartsData;
import com.galnerex.weitu.app.protocol.PartIntroduceData;
import com.galnerex.weitu.app.protocol.PartListData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.PartListResult;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TextParser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartListActivity extends MWTBase2Activity {
	private Context mContext;
	private PullToRefreshStaggeredGridView gridview_advert;
	private PartListAdapter advertAdapter;
	private List<Object> objects;
	private List<TextView> tv_descriptions = new ArrayList<>();
	public List<ActivityPartsData> activityParts = new ArrayList<>();

	private View headView;
	private ImageView iv_logo;
	private TextView tv_des;
	private ImageView iv_background;

	private RelativeLayout introduceRL;
	private LinearLayout titleLL;
	private TextView tv_content;

	private TextView tv_warn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advert);
		mContext = this;
		initTitleBar();
		// initView must run first: it looks up the grid and attaches the header, and initData and
		// addListener both use that grid.
		initView();
		initData();
		addListener();
	}

	private void initTitleBar() {
		setTitleText("雪场抢票");
	}

	private long activityId;

	private void initView() {

		containerRL = (RelativeLayout) findViewById(R.id.containerRL);
		iv_background = (ImageView) findViewById(R.id.iv_background);

		gridview_advert = (PullToRefreshStaggeredGridView) findViewById(R.id.gridview_advert);
		gridview_advert.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 只能从顶部刷新
		initHeadView();
	}

	private void initHeadView() {
		headView = View.inflate(mContext, R.layout.header_advert, null);
		iv_logo = (ImageView) headView.findViewById(R.id.iv_logo);
		tv_des = (TextView) headView.findViewById(R.id.tv_des);
		introduceRL = (RelativeLayout) headView.findViewById(R.id.introduceRL);
		titleLL = (LinearLayout) headView.findViewById(R.id.titleLL);
		tv_content = (TextView) headView.findViewById(R.id.tv_content);
		tv_warn = (TextView) headView.findViewById(R.id.tv_warn);

		initTip();

		gridview_advert.getRefreshableView().addHeaderView(headView);
	}

	private void initTip() {
		String str = "  本活动由示例主办方举办并全权负责，如有任何问题，请联系示例主办方客服。";
		// One space is appended before the text goes through EaseSmileUtils.getSmiledText; the
		// result is copied into a SpannableString so the icon span can be added.
		Spannable span = EaseSmileUtils.getSmiledText(mContext, str + " ");
		SpannableString msp = new SpannableString(span);
		Drawable drawable1 = getResources().getDrawable(R.drawable.icon_tip);
		drawable1.setBounds(0, 0, SystemUtils.sp2px(mContext, 12), SystemUtils.sp2px(mContext, 12));
		ImageSpan span3 = new ImageSpan(drawable1);
		// The leading space is replaced by the tip icon
		msp.setSpan(span3, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_warn.setText(msp);
		tv_warn.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void initData() {
		// Long.parseLong throws NumberFormatException if the ACTIVITY_ID extra is missing or not a
		// number, so the starting screen must pass it as a numeric string.
		activityId = Long.parseLong(this.getIntent().getStringExtra(Activity_Info.ACTIVITY_ID));
		partList();
		objects = new ArrayList<Object>();
		for (int i = 0; i < 10; i++) {
			objects.add(1);
		}
		advertAdapter = new PartListAdapter(mContext);
		gridview_advert.getRefreshableView().setAdapter(advertAdapter);
	}

	private RelativeLayout containerRL;

	private void addListener() {
		gridview_advert.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				// Pull-down reruns the same request; setMode limits the grid to this direction, so
				// onPullUpToRefresh stays empty.
				partList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
			}
		});
	}

	private PartListData partListData;

	private List<PartIntroduceData> partIntroduceDatas = new ArrayList<>();

	private RelativeLayout titleClickRL;

	View.OnClickListener MyOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.titleClickRL) {
				int position = (int) v.getTag();
				changeSelect(position);
			}
		}
	};

	/**
	 * Shows only the description label of the tapped tab; e.g. with three tabs and position 1,
	 * labels 0 and 2 become GONE and 1 VISIBLE. tv_content keeps its previous text when the chosen
	 * entry's description is empty.
	 */
	private void changeSelect(int position) {
		for (int i = 0; i < partIntroduceDatas.size(); i++) {
			if (position == i) {
				tv_descriptions.get(i).setVisibility(View.VISIBLE);
			} else {
				tv_descriptions.get(i).setVisibility(View.GONE);
			}
		}
		if (!TextUtils.isEmpty(partIntroduceDatas.get(position).description)) {
			tv_content.setText(partIntroduceDatas.get(position).description);
		}
		advertAdapter.notifyDataSetChanged();
	}

	private void partList() {

		CircleManager.getInstall(mContext).partList(activityId, new OnAsyncResultListener<PartListResult>() {

			@Override
			public void onSuccess(PartListResult reustlt) {
				if (reustlt != null && reustlt.data != null) {
					partListData = reustlt.data;
					initPartListData();
				}
				// Each of the three callbacks stops the refresh indicator whether or not data came
				// back; a null result or null data leaves the screen as it was.
				gridview_advert.onRefreshComplete();

			}

			@Override
			public void onFailure(int code, String message) {
				gridview_advert.onRefreshComplete();
			}

			@Override
			public void onCache(int code, PartListResult reustlt) {
				// A cached result is not applied; only the refresh indicator is stopped.
				gridview_advert.onRefreshComplete();
			}
		});
	}

	private void initPartListData() {
		if (partListData != null) {
			int logo_width = SystemUtils.getDisplayWidth(mContext)[0];
			// The logo keeps a 750:322 aspect at full screen width; multiplying before dividing
			// keeps precision, e.g. 1080 * 322 / 750 = 463.
			int logo_height = logo_width * 322 / 750;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(logo_width, logo_height);
			iv_logo.setLayoutParams(params);
			if (!TextUtils.isEmpty(partListData.partLogoUrl)) {
				Picasso.get().load(partListData.partLogoUrl).config(Bitmap.Config.RGB_565).into(iv_logo);
			}

			if (!TextUtils.isEmpty(partListData.partSummary)) {
				String partSummary = partListData.partSummary;
				if (partSummary.contains("#QJ#")) {
					// Segments between #QJ# markers are shown larger and highlighted
					TextParser textParser = new TextParser();
					// Text before the first marker sits at even index 0, so odd indexes are the
					// marked segments: "A#QJ#B#QJ#C" gives A, B, C with only B highlighted, and
					// "#QJ#B" gives "" and B, keeping B at odd index 1.
					String[] summarys = partSummary.split("#QJ#");
					for (int i = 0; i < summarys.length; i++) {
						if (i % 2 == 0) {
							textParser.append(summarys[i], 14, 0xFFFFFFFF);
						} else {
							textParser.append(summarys[i], 18, Color.parseColor("#ffea00"));
						}
					}
					textParser.parse(tv_des);
				} else {
					tv_des.setText(partListData.partSummary);
				}
			}

			// Everything derived from the previous result is cleared first, so a refresh rebuilds
			// the tabs instead of appending a second set.
			partIntroduceDatas.clear();
			tv_descriptions.clear();
			titleLL.removeAllViews();
			if (!TextUtils.isEmpty(partListData.partIntroduce)) {
				// The catch sits outside the loop, so if parsing fails part-way the entries read
				// before the bad element are kept and still get tabs; optString gives an empty
				// string for a missing key.
				try {
					JSONArray jsonarray = new JSONArray(partListData.partIntroduce);
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject obj = jsonarray.getJSONObject(i);
						PartIntroduceData partIntroduceData = new PartIntroduceData();
						partIntroduceData.title = obj.optString("title");
						partIntroduceData.description = obj.optString("description");
						partIntroduceDatas.add(partIntroduceData);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Tabs split the screen width minus dip2px(24) evenly, and Math.max avoids
				// division by zero when no entry was parsed; e.g. 1080 px, a margin of 72 px and
				// three entries give 336 px each.
				int img_width = (SystemUtils.getDisplayWidth(mContext)[0]
						- SystemUtils.dip2px(mContext, 12 * 2)) / Math.max(1, partIntroduceDatas.size());
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(img_width,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				for (int i = 0; i < partIntroduceDatas.size(); i++) {
					// One view per entry is inflated, all sharing the same LayoutParams object,
					// and each tab's index is stored as its tag for MyOnClick.
					View view = View.inflate(mContext, R.layout.layout_advert_activity, null);
					titleClickRL = (RelativeLayout) view.findViewById(R.id.titleClickRL);
					titleClickRL.setLayoutParams(layoutParams);
					TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
					TextView tv_description = (TextView) view.findViewById(R.id.tv_description);

					if (!TextUtils.isEmpty(partIntroduceDatas.get(i).title)) {
						tv_title.setText(partIntroduceDatas.get(i).title);
						tv_description.setText(partIntroduceDatas.get(i).title);
					}
					tv_descriptions.add(tv_description);
					titleClickRL.setTag(i);
					titleClickRL.setOnClickListener(MyOnClick);
					titleLL.addView(view);
				}

				// The first tab starts selected, mirroring changeSelect(0) without the adapter
				// refresh, and tv_content shows its description if it has one.
				for (int i = 0; i < partIntroduceDatas.size(); i++) {
					if (i == 0) {
						tv_descriptions.get(i).setVisibility(View.VISIBLE);
					} else {
						tv_descriptions.get(i).setVisibility(View.GONE);
					}
				}
				if (!partIntroduceDatas.isEmpty() && !TextUtils.isEmpty(partIntroduceDatas.get(0).description)) {
					tv_content.setText(partIntroduceDatas.get(0).description);
				}

			} else {
				// Without introduction text the whole tab and content block is hidden.
				introduceRL.setVisibility(View.GONE);
			}

			// A null part list keeps the parts from the previous load; the list reference itself
			// is handed to the adapter, not copied.
			if (partListData.activityParts != null) {
				activityParts = partListData.activityParts;
			}

			advertAdapter.setDatas(activityParts);
		}
	}
}
