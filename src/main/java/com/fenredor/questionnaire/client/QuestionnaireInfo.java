/*
 * Holds one questionnaire's id, name, page URL, gift text, callback URL and finished flag, and
 * turns them into a JSON string.
 */
package com.fenredor.questionnaire.client;

import com.fenredor.questionnaire.client.impl.JSONUtil;

public class QuestionnaireInfo {

	private String id;
	private String name;
	private String url;
	private String giftInfo;
	private String callbackUrl;
	/**
	 * Starts false; only setQuestionnaireFinished changes it.
	 */
	private boolean questionnaireFinished = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setGiftInfo(String giftInfo) {
		this.giftInfo = giftInfo;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public boolean isQuestionnaireFinished() {
		return questionnaireFinished;
	}

	public void setQuestionnaireFinished(boolean questionnaireFinished) {
		this.questionnaireFinished = questionnaireFinished;
	}

	/**
	 * Keys and values alternate for JSONUtil; null fields drop out of the JSON, while the boolean
	 * always appears.
	 */
	public String toJsonString() {
		return JSONUtil.buildJSONObject(new Object[] { "id", id, "name", name, "url", url, "giftInfo", giftInfo,
				"callbackUrl", callbackUrl, "questionnaireFinished", questionnaireFinished }).toString();
	}
}
