/*
 * Shows the questionnaire page full screen in a WebView, and builds that WebView for the dialog as
 * well; the close action passed in ends whichever one holds it.
 */
package com.fenredor.questionnaire.client.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenredor.questionnaire.client.QuestionnaireInfo;

public class QuestionnaireActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createWebView(this, new Runnable() {
			public void run() {
				finish();
			}
		}));
	}

	/**
	 * 问卷页面，玩家提交后跳到callbackUrl时结束问卷并关闭。
	 */
	static WebView createWebView(Context context, final Runnable close) {
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				QuestionnaireInfo qInfo = QuestionnaireServiceImpl.instance.getQuestionnaireInfo();
				// A prefix match, so a callback of .../done also matches .../done?x=1; with no
				// info or no callback URL nothing closes.
				if (qInfo != null && qInfo.getCallbackUrl() != null && url.startsWith(qInfo.getCallbackUrl())) {
					// The finish report runs on its own thread so this page callback returns at
					// once.
					new Thread(new Runnable() {
						public void run() {
							QuestionnaireServiceImpl.instance.doQuestionnaireFinish();
						}
					}, "QUESTIONNAIRE_THREAD").start();
					close.run();
				}
			}
		});
		webView.loadUrl(QuestionnaireServiceImpl.instance.buildQuestionnaireUrl());
		return webView;
	}
}
