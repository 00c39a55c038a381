/*
 * Shows a title bar with the "title" extra and loads the "url" extra in an embedded WebView with
 * JavaScript on; the back button closes the screen.
 */
package com.selrezo.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selrezo.app.R;

/**
 * 网页页面：标题栏下显示"url"页面（关于我们、活动、扫描结果、推送）
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		// JavaScript is enabled so pages that depend on scripts can run.
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());
		// A missing "url" extra gives a null URL here.
		webView.loadUrl(intent.getStringExtra("url"));
	}
}
