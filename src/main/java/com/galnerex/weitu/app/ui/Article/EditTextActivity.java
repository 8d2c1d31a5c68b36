/*
 * Text editor screen for one article block. It prefills the field with the old text when
 * EditArticleAdapter set modify mode, and the Done action broadcasts the non-empty new text and
 * closes the screen.
 */
package com.galnerex.weitu.app.ui.Article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

/**
 * Function:编辑文章
 * 
 */
public class EditTextActivity extends MWTBase2Activity {
	private EditText et_text;
	private Context mContext;
	/**
	 * Stays empty in add mode, so the field starts blank.
	 */
	private String oldText = "";
	final public static String OLDTEXT = "OLDTEXT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_edittext);
		mContext = this;
		setActionTitle();
		et_text = (EditText) findViewById(R.id.et_text);
		if (EditArticleAdapter.ADDORMODIFY == 1) {//修改文字
			Intent intent = getIntent();
			oldText = intent.getStringExtra(OLDTEXT);
		}
		
		// Empty blocks send the list's placeholder prompt as old text, so it is cleared rather
		// than shown for editing.
		if("点击添加文字".equals(oldText)){
			oldText = "";
		}

		if (!TextUtils.isEmpty(oldText)) {
			et_text.setText(oldText);
		}
	}

	/**
	 * 拦截删除键的按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A delete-key down event returns true here, so it is not passed on to super.onKeyDown;
		// other keys go through normally.
		if ((keyCode == KeyEvent.KEYCODE_DEL)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setActionTitle() {
		setTitleText("文字编辑    ");
		initLeft();
		setRightText("完成");
		setRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String newText = et_text.getText().toString();

				// Empty text is rejected.
				if (TextUtils.isEmpty(newText)) {
					Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					// Hands the text to refreshContent listeners under the newText extra, then
					// closes this screen.
					intent.setAction("com.galnerex.weitu.app.ui.Article.EditArticleActivity.refreshContent");
					intent.putExtra("newText", newText);
					sendBroadcast(intent);
					finish();
				}

			}
		});
	}

}
