/*
 * A dialog holding the questionnaire WebView; reaching the callback URL dismisses it instead of
 * finishing an activity.
 */
package com.fenredor.questionnaire.client.impl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class QuestionnaireDialog extends Dialog {

	public QuestionnaireDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(QuestionnaireActivity.createWebView(getContext(), new Runnable() {
			public void run() {
				dismiss();
			}
		}));
	}
}
