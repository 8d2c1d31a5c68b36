/*
 * Displays a server-rendered HTML preview of a picture story in a WebView. The right title text
 * passes the same story and edit flag on to SettingArticleActivity. onCreate registers a
 * BroadcastReceiver for the FINISHCAST action, which closes the screen when such a broadcast
 * arrives, and onDestroy unregisters it.
 */
package com.galnerex.weitu.app.ui.found;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.ArticleUserModel;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.ui.Article.SettingArticleActivity;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

/**
 * Preview of a picture story before it is published. Shows the HTML the server made from the
 * story (extra HTML); "下一步" goes on to SettingArticleActivity with the story (ARTICLEUSERMODEL)
 * and the Edit flag. SettingArticleActivity closes this screen by broadcast once the story is
 * saved.
 */
public class ArticlePreviewActivity extends MWTBase2Activity {

	/**
	 * Action of the broadcast that closes this screen; the receiver's filter holds only this
	 * action.
	 */
	public static final String FINISHCAST = ".ui.found.ArticlePreviewActivity.finish";

	private ArticleUserModel articleUserModel;
	private boolean editboolean;
	private FinishBroadCast finishBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_preview_activity);
		setTitleText("预览");
		initLeft();
		setRightText("下一步");
		setRightTextColor("#dd4916");

		// The story is passed on unchanged and is null if the caller did not set the extra.
		articleUserModel = (ArticleUserModel) getIntent().getSerializableExtra("ARTICLEUSERMODEL");
		editboolean = getIntent().getBooleanExtra("Edit", false);
		String html = getIntent().getStringExtra("HTML");

		WebView webView = (WebView) findViewById(R.id.article_preview_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new WebViewClient());
		// Without the HTML extra the WebView stays blank, but the next step still works.
		if (!TextUtils.isEmpty(html)) {
			// Relative links and resources inside the HTML resolve against the server base URL.
			webView.loadDataWithBaseURL(NetRequestParams.BASETURL, html, "text/html", "UTF-8", null);
		}

		setRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArticlePreviewActivity.this, SettingArticleActivity.class);
				intent.putExtra("ARTICLEUSERMODEL", articleUserModel);
				intent.putExtra("Edit", editboolean);
				startActivity(intent);
			}
		});

		finishBroadCast = new FinishBroadCast();
		registerReceiver(finishBroadCast, new IntentFilter(FINISHCAST));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onCreate that stopped before the receiver was registered.
		if (finishBroadCast != null) {
			unregisterReceiver(finishBroadCast);
		}
	}

	class FinishBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast matching FINISHCAST finishes the activity, and the intent's content is
			// not read.
			finish();
		}
	}
}
