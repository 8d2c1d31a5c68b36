/*
 * Search screen for activity images. A term that is typed or picked from history must parse as a
 * number; it is then sent to ActivityService, and the matching images are listed, each opening
 * Activity_Image_Info when tapped. Past terms are kept in SharedPreferences as one comma-joined
 * string under ACTIVITYSERACH. writeHistory adds to that string on the keyboard search action, and
 * getHistoryList reads it back newest first for the history panel. A successful search with
 * results hides the history panel and shows the result panel in its place.
 */
package com.galnerex.weitu.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.ActivitySearchListResult;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityImageInfo;
import com.galnerex.weitu.app.protocol.service.ActivityService;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.user.CommonSearchViewInfo;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lcsky.SVProgressHUD;

/**
 * 活动搜索主页面
 */
public class ActivitySerach extends MWTBase2Activity {
	/***存储的搜索****/
	public static final String ACTIVITYSERACH = "ACTIVITYSERACH";
	/** 头部搜索框*/
	private CommonSearchViewInfo searchInfo;
	/**存储搜索的对象**/
	private SharedPreferences mySharedPreferences;
	/** 上下文环境*/
	private Context mContext;
	/**搜索栏的容器*/
	private LinearLayout mSerachView;
	/**取消控件*/
	private TextView tv_serachcancel;
	/**已搜索出来的图片信息数据*/
	private ArrayList<ActivityImageInfo> ImageInfos = new ArrayList<ActivityImageInfo>();
	/**列表数据适配器*/
	private ActivitySearchAdapter searchAdapter;
	/**搜索的的历史记录列表*/
	private List<String> historyList;
	/**
	 * Pull-to-refresh wrappers for the two lists; the matching ListView fields below hold their
	 * inner lists, which are used for the divider and footer.
	 */
	private PullToRefreshListView resultListView, historylistview;
	private ListView resultLv,historyLv;
	private boolean flag;
	/** 清空搜索历史*/
	private TextView clear_button;
	/** 底部搜索历史栏*/
	private RelativeLayout search_history;
	/** 搜索的结果*/
	private RelativeLayout search_result;
	/** 搜索中文本框*/
	private EditText  mSearchedText;
	/** 底部搜索历史栏布局视图*/
	private View clearView;
	/** 已经搜索过的内容*/
	private String hisSearch;
	/** 取消视图*/
	private TextView tvchoseId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findsearch);
		mContext = this;
		// Both writeHistory and getHistoryList read this same preferences file, under the key
		// ACTIVITYSERACH.
		mySharedPreferences = getSharedPreferences("ActivitySearch",Context.MODE_PRIVATE);
		// Must run first, because every list and panel used below is looked up in initView.
		initView();
		searchAdapter = new ActivitySearchAdapter(mContext, ImageInfos);
		// The adapter starts on the empty ImageInfos list; SearchData swaps in a new adapter once
		// results arrive.
		resultListView.setAdapter(searchAdapter);
		GoneBar();
		search_result.setVisibility(View.GONE);
		historyLv.setDividerHeight(0);
		// The clear-history row is added as a footer of the inner list, so it scrolls as the last
		// row. Its click position falls past the history entries, and the item listener rejects
		// it.
		clearView=View.inflate(mContext, R.layout.activity_search_foot, null);
		clear_button =(TextView) clearView.findViewById(R.id.clear_button);
		historyLv.addFooterView(clearView);
		addSearchView();
		// getHistoryList also fills hisSearch, which the split below needs; moving this call after
		// the split would leave hisSearch null there.
		historyList = getHistoryList();
		/**弹出输入发**/
		mSearchedText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This listener replaces the empty one set in addSearchView, so tapping the field
				// opens the keyboard.
				SystemUtils.showKey(mSearchedText);	
			}
		});
		//对hisSearch逗号处理
		String[] Searchs = hisSearch.split(",");
		//存放搜索的结果
		historyList = new ArrayList<String>();
		//遍历所有已搜索的词语
		for (int i = 0; i < Searchs.length; i++) {
			historyList.add(Searchs[i]);
		}
		//搜索条目倒序排列
		Collections.reverse(historyList);
		//去掉空字符串
		for (int i = 0; i < historyList.size(); i++) {
			// String.split drops trailing empty strings, so the stored ",a,b," gives ["", "a",
			// "b"]. Reversed, that is [b, a, ""], and this loop removes the leading empty left by
			// the first save. An empty store gives [""], which leaves the list empty.
			if (historyList.get(i).equals("")) {
				historyList.remove(i);
			}
		}
		//没有历史搜索时，隐藏历史栏
		if(historyList.size()<=0){
			// With nothing saved the panel is hidden, so the footer clear button is not shown
			// alone.
			search_history.setVisibility(View.GONE);
		}
		// The adapter reads the historyList field on every redraw rather than a copy.
		historylistview.setAdapter(new HistoryAdapter());
		//历史记录条目点击监听
		historylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Positions are taken as shifted by one, so position 1 is the first
							// history entry. Anything from historyList.size() + 1 upward, such as
							// the clear footer, is ignored.
							if (position < 1 || position > historyList.size()) {
								return;
							}
							String sttr = historyList.get(position - 1);
							/**历史记录搜索**/
							mSearchedText.setText(sttr);
							mSearchedText.setSelection(sttr.length());
								// A history pick searches without calling writeHistory, so the
								// stored order is not changed.
								SearchData(sttr);
									SystemUtils.hideKeyboard(mContext, mSearchedText);
	
							}

						});
		//清空历史搜索记录
		clear_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				// Only the stored string is removed. The in-memory historyList keeps its entries,
				// and hiding the panel is what takes them off the screen.
				editor.remove(ACTIVITYSERACH);
				editor.commit();
				/**去除历史视图**/
				search_history.setVisibility(View.GONE);
			}
		});
		tvchoseId=(TextView) findViewById(R.id.tvchoseId);
		tvchoseId.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemUtils.hideKeyboard(mContext, mSearchedText);
				finish();
				
			}
		});
		// Reads the ImageInfos field at tap time; a successful SearchData sets a new listener over
		// its own copy of the results.
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The same one-position shift as the history list applies here: position 1 is
				// ImageInfos index 0.
				intent.putExtra(Activity_Image_Info.IMAGEINFO, (Serializable) ImageInfos.get(position-1));
				intent.setClass(mContext, Activity_Image_Info.class);
				mContext.startActivity(intent);
			}
		});
		resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	private void initView() {
		resultListView = (PullToRefreshListView) findViewById(R.id.search_result_listview);
		historylistview = (PullToRefreshListView) findViewById(R.id.search_history_listview);
		mSerachView= (LinearLayout) findViewById(R.id.serachfoundId);
		// DISABLED turns off pulling on both lists, so they act as plain lists inside the
		// wrappers.
		historylistview.setMode(PullToRefreshBase.Mode.DISABLED);
		resultListView.setMode(PullToRefreshBase.Mode.DISABLED);
		search_result = (RelativeLayout) findViewById(R.id.search_result);
		search_history = (RelativeLayout) findViewById(R.id.search_history);
		// getRefreshableView gives the inner ListView, which onCreate needs for setDividerHeight
		// and addFooterView.
		resultLv=resultListView.getRefreshableView();
		historyLv=historylistview.getRefreshableView();
	}
	/**
	 * 添加搜索栏
	 */
	private void addSearchView() {
		searchInfo = new CommonSearchViewInfo(mContext);
		searchInfo.showInput();
		searchInfo.setLP();
		searchInfo.setBk();
		searchInfo.setHintColor("#999999");
		searchInfo.setHint(getResources().getString(R.string.activity_search_hint));
        // The cancel text in the search bar closes the screen, hiding the keyboard first.
        tv_serachcancel=searchInfo.getcancelView();
		tv_serachcancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemUtils.hideKeyboard(mContext, mSearchedText);
				finish();
			}
		});
		// mSearchedText is only set here, so the listeners in onCreate that use it must be added
		// after addSearchView runs.
		mSearchedText = searchInfo.getEtSearch();
		mSerachView.addView(searchInfo);
		// The keyboard search action is handled by searchOnclick, which saves the term and then
		// runs SearchData.
		mSearchedText.setOnEditorActionListener(new searchOnclick());
		mSearchedText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
			}
		});
	}

	/**
	 * 添加搜索历史
	 * @param mySharedPreferences
	 * @param seach
	 */
	private void writeHistory(SharedPreferences mySharedPreferences, String seach) {
		// Reads the current comma-joined history. If nothing is stored, the split yields one empty
		// entry, which stays at the front of the list and counts toward the size limit until it is
		// trimmed.
		String history = mySharedPreferences.getString(ACTIVITYSERACH, "");
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		String[] strs = history.split(",");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < strs.length; i++) {
			list.add(strs[i]);
		}

		for (int i = 0; i < list.size(); i++) {
			// Removing an earlier copy of the same term and appending it again moves a repeated
			// search to the newest end.
			if (list.get(i).equals(seach)) {
				list.remove(i);
			}
		}
		list.add(seach);
		// The list is kept whole up to 11 entries. Above that, the loop starts at size minus 11:
		// with 12 entries, index 0, the oldest, is dropped.
		if (list.size() < 11) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				sb.append(list.get(i) + ",");
			}
			editor.putString(ACTIVITYSERACH, sb.toString());
		} else {
			StringBuffer sb = new StringBuffer();
			// 只保留最近的11条
			for (int i = list.size() - 11; i < list.size(); i++) {
				sb.append(list.get(i) + ",");
			}
			editor.putString(ACTIVITYSERACH, sb.toString());
		}
		// commit writes synchronously, so getHistoryList sees the new term straight away.
		editor.commit();
	}
	
	/**
	 * 搜索数据
	 * @param seach
	 */
	private void SearchData(String seach) {
	  // Catches both null and empty input before parsing.
	  if (TextUtils.isEmpty(seach)) {
			SVProgressHUD.showInViewWithoutIndicator(mContext, "输入的内容不要为空!", 2000);
			return ;
	   }
	   long searchNumber;
	   try {
			// Only whole numbers in long range are searched. For example, "00123" becomes 123,
			// while "12ab" or a number too large for a long is rejected with a prompt.
			searchNumber = Long.parseLong(seach);
			} catch (Exception e) {
				SVProgressHUD.showInViewWithoutIndicator(mContext, "请输入图片编号或用户ID号!", 2000);
				return ;
			}
			// This progress HUD stays up until a callback dismisses it: onSuccess, onFailure or
			// onCache.
			SVProgressHUD.showInView(mContext, "搜索中，请稍候...", true);
			ActivityService.getInstall(mContext).getActivitySearchList(searchNumber, new OnAsyncResultListener<ActivitySearchListResult>() {
				public void onSuccess(ActivitySearchListResult reustlt) {
				SystemUtils.hideKeyboard(mContext, mSearchedText);
				SVProgressHUD.dismiss(mContext);
			
				// Results are used only when the result exists, reports success and carries data;
				// every other case prompts again and reopens the keyboard.
				if (reustlt != null && reustlt.success && reustlt.data != null) {
					// The field is replaced even when the list turns out to be empty.
					ImageInfos = reustlt.data;
					if (null != ImageInfos && ImageInfos.size()>=1) {
						searchAdapter = new ActivitySearchAdapter(mContext,ImageInfos);
						resultListView.setAdapter(searchAdapter);
						search_result.setVisibility(View.VISIBLE);
						//历史列表隐藏
						search_history.setVisibility(View.GONE);
						// This local list shadows the field and is captured by the listener below,
						// so taps index into exactly this search's results.
						final ArrayList<ActivityImageInfo> ImageInfos = reustlt.data;
						searchAdapter.SetData(ImageInfos);
						// Replaces the listener set in onCreate.
						resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent = new Intent();
									intent.putExtra(Activity_Image_Info.IMAGEINFO, (Serializable) ImageInfos.get(position-1));
									intent.setClass(mContext, Activity_Image_Info.class);
									mContext.startActivity(intent);
									}
								});
						} else {
							SVProgressHUD.showInViewWithoutIndicator(mContext, "搜索结果为空，请重新输入!",2000);}
					} else {
						SVProgressHUD.showInViewWithoutIndicator(mContext, "搜索结果为空，请重新输入!",2000);
						SystemUtils.showKey(mSearchedText);
					}
				}

				public void onFailure(int code, String message) {
					// On failure the input is cleared and the keyboard reopened, so the user can
					// type a new number.
					SVProgressHUD.dismiss(mContext);
					if (mContext!=null) {
			    	   SVProgressHUD.showInViewWithoutIndicator(mContext, "搜索结果为空，请重新输入!", 2000);
			    	   mSearchedText.setText("");
			    	   search_history.setVisibility(View.GONE);
			    	   SystemUtils.showKey(mSearchedText);
				    	  }
				}

				@Override
				public void onCache(int code, ActivitySearchListResult reustlt) {
					// A cached result only closes the HUD; its data is not shown.
					SVProgressHUD.dismiss(mContext);
				}
			});

	} 
	
	private class searchOnclick implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
			// Only the search key is handled. Other editor actions fall through to the return
			// below.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				SystemUtils.hideKeyboard(mContext, view);
				// Empty input only shows a toast; nothing is saved and no search is made.
				if (view.length() == 0) {
					Toast.makeText(mContext, "输入的内容不要为空！", Toast.LENGTH_SHORT).show();
				} else {
						String seach = view.getText().toString();
						if (seach != null && !seach.isEmpty() && !seach.contains(",")) {
							// The term is saved before the search runs, so non-numeric or failed
							// searches are still kept in history. Terms with a comma are not saved,
							// as the comma-joined stored history cannot hold them.
							writeHistory(mySharedPreferences, seach);
					}
						/**数据搜索**/
						SearchData(seach);
					}
				}
				// Returning false leaves the action unconsumed, so the system's default handling
				// still follows.
				return false;
			}
		}
	
	
/**
 * 搜索历史
 * @return
 */
private List<String> getHistoryList() {
	//存放搜索历史
	hisSearch = mySharedPreferences.getString(ACTIVITYSERACH, "");
	//对hisSearch逗号处理
	String[] Searchs = hisSearch.split(",");
	// Besides returning the list, this sets the hisSearch and historyList fields, which onCreate
	// relies on.
	historyList = new ArrayList<String>();
	//遍历所有已搜索的词语
	for (int i = 0; i < Searchs.length; i++) {
		historyList.add(Searchs[i]);
	}
	//搜索条目倒序排列
	Collections.reverse(historyList);
	//去除空字符串
	for (int i = 0; i < historyList.size(); i++) {
		if (historyList.get(i).equals("")) {
			historyList.remove(i);
		}
	}
	return historyList;
}

class HistoryAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		// A null list counts as empty.
		return historyList != null ? historyList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not served from here; the click listener reads historyList directly by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Standard view-holder reuse: the TextView is looked up once per inflated row and kept in
		// the row's tag.
		HistoryHolder historyHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.activity_search_item, null);
			historyHolder = new HistoryHolder();
			historyHolder.item_textview = (TextView) convertView.findViewById(R.id.item_textview);
			convertView.setTag(historyHolder);
		} else {
			historyHolder = (HistoryHolder) convertView.getTag();
		}
		
		historyHolder.item_textview.setText(historyList.get(position));
		return convertView;
	}
 }
class HistoryHolder {
	TextView item_textview;
}
@Override
protected void onDestroy() {
	super.onDestroy();
 }
}
