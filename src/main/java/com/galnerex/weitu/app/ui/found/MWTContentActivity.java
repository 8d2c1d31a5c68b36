/*
 * Shows a web page in a WebView with a progress bar, taking the URL, title and share data from
 * intent extras. The share icon appears only when a share URL was given, and it hands title, text,
 * cover and URL to UmengShareUtils. The back key moves through the page history before leaving,
 * and onDestroy stops and destroys the WebView.
 */
package com.galnerex.weitu.app.ui.found;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

/**
 * In-app web page: an article, an advert or an activity page. Extras: contentUrl (the page),
 * caption (the title), and for sharing shareUrl, content (the summary) and imageUrl (the cover).
 */
public class MWTContentActivity extends MWTBase2Activity {

	private WebView webView;
	private ProgressBar progressBar;
	private String contentUrl;
	private String shareUrl;
	private String content;
	private String imageUrl;
	private String caption;
	private UmengShareUtils umengShareUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mwt_content_activity);
		contentUrl = getIntent().getStringExtra("contentUrl");
		shareUrl = getIntent().getStringExtra("shareUrl");
		content = getIntent().getStringExtra("content");
		imageUrl = getIntent().getStringExtra("imageUrl");
		caption = getIntent().getStringExtra("caption");
		// An empty caption leaves the title blank until the page reports a title of its own.
		setTitleText(TextUtils.isEmpty(caption) ? "" : caption);

		umengShareUtils = UmengShareUtils.getInstall(this);
		// Without a share URL the share icon is hidden, so share never runs with an empty link.
		if (TextUtils.isEmpty(shareUrl)) {
			setRightImageGone();
		} else {
			setRightImage(R.drawable.webshare);
			setRightImageListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});
		}

		progressBar = (ProgressBar) findViewById(R.id.content_progress);
		webView = (WebView) findViewById(R.id.content_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links stay in this page.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides once progress reaches 100 and shows again while a later load is
				// below 100.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A caption from the intent always wins over the page's own title.
				if (TextUtils.isEmpty(caption) && !TextUtils.isEmpty(title)) {
					setTitleText(title);
				}
			}
		});
		// With no contentUrl, nothing is loaded.
		if (!TextUtils.isEmpty(contentUrl)) {
			webView.loadUrl(contentUrl);
		}
	}

	private void share() {
		// When there is no caption the app name becomes the title. When there is no content, the
		// title is reused as the share text.
		String title = TextUtils.isEmpty(caption) ? getString(R.string.app_name) : caption;
		String text = TextUtils.isEmpty(content) ? title : content;
		umengShareUtils.shareContentImageUri(title, text, imageUrl, shareUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first goes back inside the page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// After destroy the WebView must not be used, which is why this comes last in the
			// activity's life.
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}
}
