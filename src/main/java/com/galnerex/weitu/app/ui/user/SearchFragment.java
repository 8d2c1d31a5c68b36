/*
 * A FrameLayout search panel that turns the header's search box text into a list of tags and
 * reports them to a SearchFragmentListener. Pressing the keyboard's search action, or tapping a
 * suggestion row, rebuilds tagNames from the space-separated text and hands the list to the
 * listener. It then rewrites the box as the tags joined by single spaces. showShow, showFrame and
 * showTag switch the header between its three layouts, and only showFrame makes the suggestion
 * list visible. The listener set here is also passed to the header view.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.TagSearchData;

import java.util.ArrayList;

public class SearchFragment extends FrameLayout implements View.OnClickListener {
	private ListView mSarchList;
	private EditText mEditSearch;
	private RelativeLayout mLocaEditorSearch;
	private SearchHeaderView mHeaderView;
	private SearchFragmentListener searchFragmentListener;
	private static final String TAG = SearchFragment.class.getSimpleName();
	private AdapterTagSearch mAdapterTageSearch;
	private LinearLayout mScrollViewLayout;
	public static final String SEARCHEDITORCHANGE = "search_editor_change";
	/**
	 * The current tags, rebuilt on each search and replaced wholesale by setTagNames.
	 */
	public ArrayList<String> tagNames = new ArrayList<String>();
	private Context mContext;

	public LinearLayout getmScrollViewLayout() {
		return mScrollViewLayout;
	}

	public SearchFragment(Context context) {
		super(context);
		mContext = context;
		init(mContext);
	}

	public SearchFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	public SearchFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.fragment_search_tag,this, true);
		mSarchList = (ListView) findViewById(R.id.fragmet_search_list);
		mLocaEditorSearch = (RelativeLayout) findViewById(R.id.loca_editor_Search);
		mHeaderView = (SearchHeaderView) findViewById(R.id.loca_editor_Search_fragment);
		showFrame();
		mEditSearch = mHeaderView.getEtSearch();
		mHeaderView.getmCacheSearch().setVisibility(View.VISIBLE);
		mLocaEditorSearch.setVisibility(View.VISIBLE);
		mEditSearch.setOnEditorActionListener(new searchOnclick());
		mEditSearch.setOnClickListener(this);
		mScrollViewLayout = mHeaderView.getmScrollViewLayout();
		mEditSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the box gains focus with text in it, a space is appended so the next typed
				// word starts a new tag: cat becomes "cat ".
				if (hasFocus&&mEditSearch.getText().length()>=1) {
					mEditSearch.setText(mEditSearch.getText().toString()+" ");
				}
			}
		});
		setlistView();
	}

	public void showShow() {
		mSarchList.setVisibility(View.GONE);
		mHeaderView.shoHeadViewShow();
	}

	public void showFrame() {
		mHeaderView.showHeadviewFrame();
		mSarchList.setVisibility(View.VISIBLE);
	}
	
	public void showTag() {
		mHeaderView.showHeadviewTag();
		mSarchList.setVisibility(View.GONE);
	}


	private void setlistView() {
		mAdapterTageSearch = new AdapterTagSearch(getContext(), null);
		mSarchList.setAdapter(mAdapterTageSearch);
		mSarchList.setOnItemClickListener(myOntemClickListener);
		mSarchList.smoothScrollToPosition(1);

	}

	private class searchOnclick implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action is handled; returning false leaves the event to the default
			// handling as well.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// Cleared first, so an empty box shows a toast, leaves tagNames empty and does not
				// call the listener.
				tagNames.clear();
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
				}
				if (TextUtils.isEmpty(v.getText().toString())) {
					Toast.makeText(mContext, "搜索的内容不要为空！", Toast.LENGTH_SHORT)
					.show();
				}else{
					String mTagsearch = v.getText().toString();
					addTagNams(mTagsearch);
					goSearch();
				}

			}

			return false;
		}
	}

	/**
	 * The listener receives the tagNames field itself; the box is then rewritten from the parsed
	 * tags, which collapses extra spaces, so "a  b " becomes "a b".
	 */
	private void goSearch() {
		if (searchFragmentListener != null) {
			searchFragmentListener.SearchEditorChange(tagNames);
		}
		setEditText();
	}

	@Override
	public void onClick(View v) {

	}

	private void strMatch(String mStr) {
		String mMatch = "";
		mStr.matches(mMatch);
	}

	private void addTagNams(String mStr) {
		// Consecutive spaces give empty pieces, which are skipped: "sea  sky" yields sea and sky;
		// tags are appended to whatever tagNames already holds.
		String[] tagName = mStr.split(" ");
		for (int i = 0; i < tagName.length; i++) {
			if (!TextUtils.isEmpty(tagName[i])) {
				tagNames.add(tagName[i]);
			}
		}
	}

	public EditText getmEditSearch() {
		return mEditSearch;
	}

	public void setmSarchList(ListView mSarchList) {
		this.mSarchList = mSarchList;
	}

	public void setSearchFragmentListener(
			SearchFragmentListener searchFragmentListener) {
		this.searchFragmentListener = searchFragmentListener;
		// Both views then report to the same listener.
		mHeaderView.setSearchFragmentListener(searchFragmentListener);
	}
	
	/**
	 * Copies the given names into tagNames and shows them in the box.
	 */
	public void setTagNames(ArrayList<String> tagName){
		tagNames.clear();
		tagNames.addAll(tagName);
		setEditText();
	}
	
	/**
	 * Joins the tags with one space and no trailing space, so sea, sky and sun give "sea sky sun",
	 * then puts the cursor at the end.
	 */
	private void setEditText(){
		String str = "";
		for (int i = 0; i < tagNames.size(); i++) {
			if (i == tagNames.size() - 1) {
				str = str + tagNames.get(i);
			}else if(tagNames.size()==1){
				str = str + tagNames.get(i);
			}else{
				str = str + tagNames.get(i)+" ";
			}
		}
		mEditSearch.setText(str);
		mEditSearch.setSelection(str.length());
	}
	/**
	 * Builds the same text from tagNames as the no-argument version.
	 */
	public void setEditText(String str){
		str = "";
		for (int i = 0; i < tagNames.size(); i++) {
			if (i == tagNames.size() - 1) {
				str = str + tagNames.get(i);
			}else if(tagNames.size()==1){
				str = str + tagNames.get(i);
			}else{
				str = str + tagNames.get(i)+" ";
			}
		}
		mEditSearch.setText(str);
		mEditSearch.setSelection(str.length());
	}

	AdapterView.OnItemClickListener myOntemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Rebuilds the tags from what is typed, then appends the tapped suggestion: typed "sea
			// sky" plus the row sun searches sea, sky and sun.
			tagNames.clear();
			addTagNams(mEditSearch.getText().toString());
			TagSearchData data = (TagSearchData) mAdapterTageSearch.getItem(position);
			tagNames.add(data.getName());
			goSearch();
			
		}
	};

}
