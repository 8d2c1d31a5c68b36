/*
 * Builds a search bar from the same layout with three mutually exclusive frames: a static display
 * frame, a text input with a clear icon, and a horizontal strip of removable tags. Clicks on the
 * frames and on the clear icon route through onClick, which switches frames, opens the keyboard or
 * clears the query. afterTextChanged shows the clear icon only while the field holds text. Tags
 * arrive as one space-separated string and are split into tagsArrayList. Each tag gets a view
 * cached by name in tagBeanMap, and updateViewTag lays them out and reports every change through
 * OnTagFlowLinstener, both as a list and as a rejoined string.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索栏，分为不输入的展示状态、可输入状态和标签流状态。
 */
public class CommonSearchViewInfo extends FrameLayout implements
		View.OnClickListener, TextWatcher {
	private RelativeLayout mSearchFrameShow;
	private RelativeLayout mSearchFrameInput;
	public static boolean flag = false;
	private AutoCompleteTextView etSearch;
	private ImageView ivDeleteText;
	private RelativeLayout mFlowFrame;
	private HorizontalScrollView mTagFlowScrollview;
	private LinearLayout mTagLinearLayout;
	private Context mContext;
	private ArrayList<String> tagsArrayList;
	private final int tagBackgroud[] = { R.drawable.icon_red_body,
			R.drawable.icon_red_delete };
	/**
	 * Caches one tag view per name. Entries survive when the list is replaced, so a name seen
	 * before reuses its old view, and only deletePictureTag removes entries.
	 */
	private Map<String, LinearLayout> tagBeanMap = new HashMap<String, LinearLayout>();
	private OnTagFlowLinstener onTagFlowLinstener;
	private RelativeLayout mCommonSearchRoot;
	private TextView tv_serachcancel;

	public CommonSearchViewInfo(Context context) {
		super(context);
		initview(context);
	}

	public CommonSearchViewInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview(context);
	}

	private void initview(Context context) {
		LayoutInflater.from(context).inflate(R.layout.fragment_common_search,
				this, true);
		mContext = context;
		mSearchFrameShow = (RelativeLayout) findViewById(R.id.commom_rlSearchFrameShow);
		mSearchFrameInput = (RelativeLayout) findViewById(R.id.commom_rlSearchFrameInput);
		etSearch = (AutoCompleteTextView) findViewById(R.id.etSearch);
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		mFlowFrame = (RelativeLayout) findViewById(R.id.commom_rlFlowFrame);
		mTagFlowScrollview = (HorizontalScrollView) findViewById(R.id.tag_scrollView_layout);
		mTagLinearLayout = (LinearLayout) findViewById(R.id.tag_linearLayout);
		mCommonSearchRoot = (RelativeLayout) findViewById(R.id.common_search_fragment);
		tv_serachcancel = (TextView) findViewById(R.id.tv_serachcancel);

		mSearchFrameShow.setOnClickListener(this);
		mSearchFrameInput.setOnClickListener(this);
		mFlowFrame.setOnClickListener(this);
		ivDeleteText.setOnClickListener(this);
		// This object is the text watcher; only afterTextChanged does any work, toggling the clear
		// icon.
		etSearch.addTextChangedListener(this);
	}

	public void setHint(String content) {
		if (null != etSearch) {
			etSearch.setHint(content);
		}
	}

	public void setHintColor(String color) {
		if (null != etSearch) {
			// Sets the hint colour. Color.parseColor throws
			// IllegalArgumentException on strings it cannot parse, such as "".
			etSearch.setHintTextColor(Color.parseColor(color));
		}
	}

	public void setLP() {
		if (null != mCommonSearchRoot) {
			android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, SystemUtils.dip2px(mContext, 32));
			mCommonSearchRoot.setLayoutParams(layoutParams);
		}
	}

	public void setBk() {
		if (etSearch != null) {
			etSearch.setBackgroundResource(R.drawable.weitunewsreachhome);
		}
	}

	/**
	 * Returns null when the layout has no tv_serachcancel view.
	 */
	public TextView getcancelView() {
		if (tv_serachcancel != null) {
			return tv_serachcancel;
		} else {
			return null;
		}
	}

	/**
	 * 显示可输入状态
	 */
	public void showInput() {
		mSearchFrameShow.setVisibility(View.GONE);
		mSearchFrameInput.setVisibility(View.VISIBLE);
		mFlowFrame.setVisibility(View.GONE);
	}

	/**
	 * 显示不输入状态
	 */
	public void showShow() {
		mSearchFrameShow.setVisibility(View.VISIBLE);
		mSearchFrameInput.setVisibility(View.GONE);
		mFlowFrame.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Switching on the view id works because every clickable part registered this same
		// listener in initview. An id not listed here falls through with no effect.
		switch (v.getId()) {
		case R.id.commom_rlSearchFrameShow:
			// The flag belongs to the class, so setting it here changes it for every instance, and
			// nothing in this class resets it.
			flag = true;
			showInput();
			SystemUtils.showKey(etSearch);
			break;
		case R.id.commom_rlSearchFrameInput:
			break;
		case R.id.ivDeleteText:
			// Emptying the text fires afterTextChanged with length 0, which hides this clear icon
			// before the clear broadcast is sent.
			etSearch.setText("");
			ClearSearchUser();
			break;
		case R.id.commom_rlFlowFrame:
			// Tapping the tag strip swaps it for the input frame and focuses the field with the
			// keyboard open.
			showFlowFrame(false);
			showKey();
			break;
		}
	}

	/**
	 * 显示输入键盘
	 */
	private void showKey() {
		etSearch.setSelection(etSearch.length());
		etSearch.setFocusable(true);
		etSearch.setFocusableInTouchMode(true);
		etSearch.requestFocus();
		etSearch.findFocus();
		etSearch.setCursorVisible(true);
		InputMethodManager inputManager = (InputMethodManager) etSearch
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(etSearch, 0);
	}

	public void showSystemKey() {
		if (etSearch != null) {
			SystemUtils.showKey(etSearch);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() == 0) {
			ivDeleteText.setVisibility(View.GONE);
		} else {
			ivDeleteText.setVisibility(View.VISIBLE);
		}
	}
	
	

	/**
	 * Installs an editor action listener that returns false for every action, so the editor's
	 * default handling still runs.
	 */
	public void setmSearchFrameShow() {
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				return false;
			}
		});
	}

	/**
	 * Always hides the display frame. The tag strip and input frame are swapped only when both
	 * exist: true shows the strip, false shows the input.
	 */
	public void showFlowFrame(boolean flag) {
		if (mSearchFrameShow != null) {
			mSearchFrameShow.setVisibility(View.GONE);
		}
		if (mFlowFrame != null && mSearchFrameInput != null) {
			if (flag) {
				mFlowFrame.setVisibility(View.VISIBLE);
				mSearchFrameInput.setVisibility(View.GONE);
			} else {
				mSearchFrameInput.setVisibility(View.VISIBLE);
				mFlowFrame.setVisibility(View.GONE);
			}
		}
	}

	public AutoCompleteTextView getEtSearch() {
		return etSearch;
	}

	public void setEtSearchText(String searchText) {
		// A null string is ignored rather than clearing the field. Any text that is set still
		// triggers afterTextChanged.
		if (null != etSearch && null != searchText) {
			etSearch.setText(searchText);
		}
	}

	public void setRootBackgroud(int backgroudId) {
		mCommonSearchRoot.setBackgroundResource(backgroudId);
	}

	private void setTagsArrayList(ArrayList<String> tagList) {
		this.tagsArrayList = tagList;
		initTagInfo();
	}

	/**
	 * 更新list
	 * 
	 * @param addTag
	 */
	public void addTagsArrayList(String addTag) {
		if (tagsArrayList == null) {
			tagsArrayList = new ArrayList<String>();
		}
		tagsArrayList.clear();
		tagsArrayList.addAll(splitList(addTag));
		initTagInfo();
	}

	@SuppressWarnings("deprecation")
	private LinearLayout setTagView(String tagName) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.item_search_recogntion_color_tag, null, true);
		LinearLayout.LayoutParams vwMargin = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		vwMargin.setMargins(0, 0, SystemUtils.dip2px(mContext, 6), 0);
		view.setLayoutParams(vwMargin);

		TextView tagContent = (TextView) view
				.findViewById(R.id.TagSearchContent);
		TextView tagDelete = (TextView) view
				.findViewById(R.id.TagSearchDelete);
		// An empty name gets a bare view with no text and no delete handler, so that tag cannot be
		// removed by tapping.
		if (!TextUtils.isEmpty(tagName)) {
			tagContent.setText(tagName);
			// The delete control carries the tag name as its view tag, which onTagDeleteClick
			// reads back to know which entry to remove.
			tagDelete.setTag(tagName);
			tagDelete.setOnClickListener(onTagDeleteClick);
		}
		return view;
	}

	View.OnClickListener onTagDeleteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			deletePictureTag((String) v.getTag());
		}
	};

	/**
	 * Reports the reduced list as a joined string through onDeteleChange, then updateViewTag
	 * redraws and fires the list and string callbacks too. With an empty or null list nothing is
	 * removed, but the strip is still redrawn.
	 */
	private void deletePictureTag(String tagName) {
		if (null != tagsArrayList && tagsArrayList.size() > 0) {
			// Every occurrence of the name is dropped. The cached view is also dropped, so
			// the tag gets a fresh view if it is added again.
			tagsArrayList.removeAll(Collections.singleton(tagName));
			// 删除local
			tagBeanMap.remove(tagName);

			if (onTagFlowLinstener != null) {
				String changeData = splitString(tagsArrayList);
				onTagFlowLinstener.onDeteleChange(changeData);
			}
		}
		updateViewTag();
	}

	/**
	 * Only the first 20 tags get views here. Extra names stay in the list but are shown only if a
	 * view for them survives from an earlier list. A view is inflated for each of the 20 even when
	 * its name is already cached, and in that case the new view is discarded.
	 */
	private synchronized void initTagInfo() {
		int tagNumber = 20;
		if (tagsArrayList != null) {
			tagNumber = tagsArrayList.size() > 20 ? 20 : tagsArrayList.size();
			for (int i = 0; i < tagNumber; i++) {
				String tagName = tagsArrayList.get(i);
				LinearLayout view = setTagView(tagName);
				if (!tagBeanMap.containsKey(tagName)) {
					tagBeanMap.put(tagName, view);
				}
			}
			updateViewTag();
		}
	}

	private synchronized void updateViewTag() {
		if (mTagLinearLayout != null) {
			// Removing every child first resets each cached view's parent to null, so the parent
			// check below lets the view be added again. A name repeated in the list finds its view
			// already attached, so it is shown only once.
			mTagLinearLayout.removeAllViews();
			for (int i = 0; i < tagsArrayList.size(); i++) {
				LinearLayout view = tagBeanMap.get(tagsArrayList.get(i));
				// 超出数量上限或重复的标签没有可添加的视图
				if (view != null && view.getParent() == null) {
					mTagLinearLayout.addView(view);
				}
			}
			if (onTagFlowLinstener != null) {
				onTagFlowLinstener.onListDataChange(tagsArrayList);
				String changeData = splitString(tagsArrayList);
				onTagFlowLinstener.onStringDataChange(changeData);
			}
		} else {
			// When the strip view is absent, the list is emptied and both data callbacks report an
			// empty result.
			tagsArrayList.clear();
			onTagFlowLinstener.onListDataChange(tagsArrayList);
			onTagFlowLinstener.onStringDataChange("");
		}
	}

	public void setOnTagFlowLinstener(OnTagFlowLinstener onTagFlowLinstener) {
		this.onTagFlowLinstener = onTagFlowLinstener;
	}

	public interface OnTagFlowLinstener {
		public void onListDataChange(ArrayList<String> listData);

		public void onStringDataChange(String changeData);

		public void onDeteleChange(String changeData);
	}

	/**
	 * Joins non-empty tags with single spaces and trims the trailing one. For example, ["red", "",
	 * "sky"] gives "red sky ", and lastIndexOf then cuts it at index 7 to "red sky"; a list
	 * holding only empty strings gives "".
	 */
	private String splitString(ArrayList<String> tagList) {
		String outputStr = "";
		for (int i = 0; i < tagList.size(); i++) {
			String data = tagList.get(i);
			if (!TextUtils.isEmpty(data)) {
				outputStr = outputStr + data + " ";
			}
		}
		if (!TextUtils.isEmpty(outputStr)) {
			int lastIndes = outputStr.lastIndexOf(" ");
			outputStr = outputStr.substring(0, lastIndes);
		}
		return outputStr;
	}

	/**
	 * Null or empty input gives an empty list, and a string with no space becomes a single
	 * element. Otherwise String.split drops trailing empty pieces but keeps leading and inner
	 * ones, so " a b " gives ["", "a", "b"].
	 */
	private ArrayList splitList(String tagList) {
		ArrayList<String> outputArray = new ArrayList<String>();
		String[] mapList;
		if (!TextUtils.isEmpty(tagList)) {
			int snapIndex = tagList.indexOf(" ");
			if (snapIndex == -1) {
				outputArray.add(tagList);
			} else {
				mapList = tagList.split(" ");
				for (String mStr : mapList) {
					outputArray.add(mStr);
				}
			}

		}
		return outputArray;
	}

	/**
	 * Sends an implicit broadcast with this action and no extras, so receivers registered for it
	 * elsewhere can react to the cleared query.
	 */
	private void ClearSearchUser() {
		Intent intent = new Intent("com.galnerex.weitu.app.ui.search.clear");
		mContext.sendBroadcast(intent);
	}
}
