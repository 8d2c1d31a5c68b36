/*
 * Wraps the fragment_common_search layout as a search bar that switches between a static display
 * frame and an input frame. The constructors inflate the layout into this FrameLayout and look up
 * each child view once. The public setters then restyle those views for chat, circle or found
 * screens, resize the root, or set the label text. showShow and showInput toggle the two frames as
 * a pair, so exactly one is visible after either call, and the static flag is shared by every
 * instance.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.utils.SystemUtils;

/**搜索栏，分为不输入的展示状态和可输入状态。
 */
public class CommonSearchView extends FrameLayout  {
	private RelativeLayout mSearchFrameShow;
	private RelativeLayout mSearchFrameInput;
	public static boolean flag=false;
	private RelativeLayout common_search_fragment;
	private TextView showserach;
	private EditText etSearch;
	private ImageView ivDeleteText;
	private ImageView serach_pic;
	private TextView serach_text;
	private RelativeLayout rl_pic_serach;
	private RelativeLayout newrl_serachrl;
	private RelativeLayout rl_serachrl;
	private TextView newserach_text;
	private ImageView newserach_pic;
	public CommonSearchView(Context context) {
		super(context);
		initview(context);
	}
	private void initview(Context context){
		// Inflating with attachToRoot true makes the layout a child of this view, so the
		// findViewById calls below search that tree. Any id missing from the layout leaves its
		// field null, and most setters check for that.
		LayoutInflater.from(context).inflate(R.layout.fragment_common_search, this, true);
		mSearchFrameShow = (RelativeLayout)findViewById(R.id.commom_rlSearchFrameShow);
		mSearchFrameInput = (RelativeLayout)findViewById(R.id.commom_rlSearchFrameInput);
		common_search_fragment = (RelativeLayout)findViewById(R.id.common_search_fragment);
		showserach = (TextView)findViewById(R.id.showserach);
		etSearch = (EditText)findViewById(R.id.etSearch);
		ivDeleteText = (ImageView)findViewById(R.id.ivDeleteText);
		serach_pic = (ImageView)findViewById(R.id.serach_pic);
		serach_text = (TextView)findViewById(R.id.serach_text);
		rl_pic_serach = (RelativeLayout)findViewById(R.id.rl_pic_serach);
		newrl_serachrl = (RelativeLayout)findViewById(R.id.newrl_serachrl);
		rl_serachrl = (RelativeLayout)findViewById(R.id.rl_serachrl);
		newserach_text = (TextView)findViewById(R.id.newserach_text);
		newserach_pic = (ImageView)findViewById(R.id.newserach_pic);
		
	}
	public CommonSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview(context);
	}
	/**
	 * 设置背景图
	 */
	public void setChatBK(){
		if(showserach!=null){
			showserach.setBackgroundResource(R.drawable.chatsearch);
		}
		if(serach_pic!=null){
			serach_pic.setImageResource(R.drawable.chaticon_search);
		}
	}
	public void setFoundBK(){
		if(showserach!=null){
			showserach.setBackgroundResource(R.drawable.chatsearch);
		}
	}
	/**
	 * 显示图片搜索区域并返回它
	 */
	public RelativeLayout getPicSerach(){
		if(rl_pic_serach!=null){
			rl_pic_serach.setVisibility(View.VISIBLE);
			return rl_pic_serach;
		}else{
			return null;
		}
	}
	/**
	 * Hides the original label row, shows the alternate one, and fills it with the circle icon and
	 * a fixed label. None of the five views touched is null-checked, so the layout must contain
	 * all of them.
	 */
	public void setCicleSerach(){
		showserach.setBackgroundResource(R.drawable.ic_cicleserachbg);
		newrl_serachrl.setVisibility(View.VISIBLE);
		rl_serachrl.setVisibility(View.GONE);
		newserach_pic.setImageResource(R.drawable.ic_cicleserach);
		newserach_text.setText("搜索");
	}
	/**
	 * Same swap as setCicleSerach, but with the found-screen background, icon and prompt text.
	 */
	public void setfoundSerach(){
		showserach.setBackgroundResource(R.drawable.ic_doundserachbg);
		newrl_serachrl.setVisibility(View.VISIBLE);
		rl_serachrl.setVisibility(View.GONE);
		newserach_pic.setImageResource(R.drawable.ic_foundserach);
		newserach_text.setText("搜你喜欢的图片");
	}
	/**
	 * 聊天屏宽设置
	 */
	public void setChatLP(Context mContext){
		if(common_search_fragment!=null){
			// Gives the root a MATCH_PARENT width and a height of 32 passed through
			// SystemUtils.dip2px. setLP below does the same with 30.
			android.widget.FrameLayout.LayoutParams  layoutParams = new android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, SystemUtils.dip2px(mContext, 32));
			common_search_fragment.setLayoutParams(layoutParams);
		}
	}
	public void setLP(Context mContext){
		if(common_search_fragment!=null){
			android.widget.FrameLayout.LayoutParams  layoutParams = new android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, SystemUtils.dip2px(mContext, 30));
			common_search_fragment.setLayoutParams(layoutParams);
		}
	}
	/**
	 * 加载后文字信息
	 * @param text
	 */
	public void SetText(String text){
		if(serach_text!=null){
			serach_text.setText(text);
		}
	}
	
	/**
	 * 显示可输入状态
	 */
	public void showInput(){
		mSearchFrameShow.setVisibility(View.GONE);
		mSearchFrameInput.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示不输入状态
	 */
	public void showShow(){
		mSearchFrameShow.setVisibility(View.VISIBLE);
		mSearchFrameInput.setVisibility(View.GONE);
	}
	
	/**显示输入键盘
	 */
	private void showKey(){
		// Moves the caret to the end of the current text so typing continues after any existing
		// query. The focus and cursor calls make the field editable by touch before showSoftInput,
		// with flags 0, asks the input method to open.
		etSearch.setSelection(etSearch.length());
		etSearch.setFocusable(true);
		etSearch.setFocusableInTouchMode(true);
		etSearch.requestFocus();
		etSearch.findFocus();
		etSearch.setCursorVisible(true);
		InputMethodManager inputManager =
	    (InputMethodManager)etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(etSearch,0);
	}
	/**
	 * Exposes the field so callers can read the query or attach their own listeners; this class
	 * attaches none to it.
	 */
	public EditText getEtSearch() {
		return etSearch;
	}
}
