/*
 * Search header with three display states: a plain show bar, an editable search frame with its
 * search button, and a tag strip. Only one of the three panels is visible at a time, chosen by
 * shoHeadViewShow, showHeadviewFrame or showHeadviewTag, and construction starts in the show
 * state. Taps on the bar, the tag strip and its contents ask the SearchFragmentListener to open
 * search, and the search button calls Searchcache. A text watcher shows the delete icon only while
 * the box has text.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.utils.SystemUtils;

public class SearchHeaderView extends FrameLayout implements View.OnClickListener,
		TextWatcher {
	private Context mContext;
	private EditText etSearch;
	private ImageView ivDeleteText;
	private SearchFragmentListener searchFragmentListener;
	private static final String TAG = SearchHeaderView.class.getSimpleName();
	private RelativeLayout mRelativeSearch;
	private RelativeLayout mSearchFrame;
	private RelativeLayout mSearchShow;
	private TextView mCacheSearch;
	private int scroll;
	private HorizontalScrollView scrollView;
	private TextView textView;
	private RelativeLayout mShowTag;
	private LinearLayout mScrollViewLayout;
	
	public LinearLayout getmScrollViewLayout() {
		return mScrollViewLayout;
	}

	public RelativeLayout getmShowTag() {
		return mShowTag;
	}

	public SearchHeaderView(Context context) {
		super(context);
		init(context);
	}

	public SearchHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Views are looked up after inflating into this view, then each clickable part gets this class
	 * as its listener, so all taps route through onClick.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.fragment_search,this, true);
		
			mContext = context;
			ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
			mRelativeSearch = (RelativeLayout) findViewById(R.id.top);
			etSearch = (EditText) findViewById(R.id.header_etSearch);
			mCacheSearch = (TextView) findViewById(R.id.btnSearch);
			mSearchFrame = (RelativeLayout) findViewById(R.id.rlSearchFrameDelete);
			mSearchShow = (RelativeLayout) findViewById(R.id.rlSearchFrameShow);
			mShowTag = (RelativeLayout) findViewById(R.id.showTag);
			mScrollViewLayout=(LinearLayout) findViewById(R.id.scrollView_layout);
			textView = (TextView) findViewById(R.id.test);
			scrollView = (HorizontalScrollView) findViewById(R.id.scrollView_search);
			shoHeadViewShow();
			ivDeleteText.setOnClickListener(this);
			etSearch.setOnClickListener(this);
			mRelativeSearch.setOnClickListener(this);
			etSearch.addTextChangedListener(this);
			mCacheSearch.setOnClickListener(this);
			mShowTag.setOnClickListener(this);
			scrollView.setOnClickListener(this);
			textView.setOnClickListener(this);
			mScrollViewLayout.setOnClickListener(this);
	}

	/**
	 * Only the show panel stays visible.
	 */
	public void shoHeadViewShow() {
		mSearchShow.setVisibility(View.VISIBLE);
		mSearchFrame.setVisibility(View.GONE);
		mCacheSearch.setVisibility(View.GONE);
		mShowTag.setVisibility(View.GONE);
	}

	/**
	 * The search frame plus its button; this is the only state that shows mCacheSearch.
	 */
	public void showHeadviewFrame() {
		mSearchShow.setVisibility(View.GONE);
		mShowTag.setVisibility(View.GONE);
		mSearchFrame.setVisibility(View.VISIBLE);
		mCacheSearch.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the tag strip stays visible.
	 */
	public void showHeadviewTag() {
		mSearchShow.setVisibility(View.GONE);
		mSearchFrame.setVisibility(View.GONE);
		mShowTag.setVisibility(View.VISIBLE);
		mCacheSearch.setVisibility(View.GONE);
	}

	public void hidemCacheSearch() {
		mCacheSearch.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivDeleteText:
			// Clearing the text also hides this icon through afterTextChanged.
			etSearch.setText("");
			break;
		case R.id.etSearch:

			break;
		case R.id.top:
		// The bar and the tag strip both request search mode, as do the strip's label and layout
		// below; with no listener they do nothing, and with one the cursor moves to the end of the
		// existing text.
		case R.id.showTag:
			if (searchFragmentListener != null) {
				searchFragmentListener.SearchClick();
				etSearch.setSelection(etSearch.length());
			}
			break;

		case R.id.test:
			if (searchFragmentListener != null) {
				searchFragmentListener.SearchClick();
				etSearch.setSelection(etSearch.length());
			}
			break;
		case R.id.scrollView_layout:
			if (searchFragmentListener != null) {
				searchFragmentListener.SearchClick();
				etSearch.setSelection(etSearch.length());
			}
			break;
		case R.id.btnSearch:
			// The box is cleared only when a listener exists, but the keyboard is hidden either
			// way.
			if (searchFragmentListener != null) {
				searchFragmentListener.Searchcache();
				etSearch.setText("");
			}
			SystemUtils.hideKeyboard(mContext, etSearch);
			break;
		case R.id.scrollView_search:

			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty text hides the delete icon and any text shows it.
		if (s.length() == 0) {
			ivDeleteText.setVisibility(View.GONE);
		} else {
			ivDeleteText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public RelativeLayout getmSearchFrame() {
		return mSearchFrame;
	}

	public RelativeLayout getmSearchShow() {
		return mSearchShow;
	}

	public TextView getmCacheSearch() {
		return mCacheSearch;
	}

	public EditText getEtSearch() {
		return etSearch;
	}

	public ImageView getIvDeleteText() {
		return ivDeleteText;
	}

	public void setSearchFragmentListener(
			SearchFragmentListener searchFragmentListener) {
		this.searchFragmentListener = searchFragmentListener;
	}

}
