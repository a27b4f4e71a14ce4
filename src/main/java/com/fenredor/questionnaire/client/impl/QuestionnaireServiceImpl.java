/*
 * Fetches one questionnaire from a server and shows it, keeping it as shared state on a single
 * instance. freshQuestionnaire builds a JSON request from the role info, encrypts it with a key
 * derived from the game id, posts it, decrypts the reply into a QuestionnaireInfo and tells the
 * handler. The show methods open UI only while a fetched, unfinished questionnaire is held.
 * doQuestionnaireFinish marks it finished and fetches again so that the next request reports the
 * finished id. Fetching and showing are synchronized on the instance, so a refresh and a show
 * never interleave.
 */
package com.fenredor.questionnaire.client.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.fenredor.data.client.utils.EncryptUtil;
import com.fenredor.data.client.utils.HttpUtil;
import com.fenredor.data.client.utils.MD5Util;
import com.fenredor.questionnaire.client.QRoleInfo;
import com.fenredor.questionnaire.client.QuestionnaireHandler;
import com.fenredor.questionnaire.client.QuestionnaireInfo;
import com.fenredor.questionnaire.client.QuestionnaireService;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireServiceImpl implements QuestionnaireService {

	public static final String VERSION = "1.2.1";
	/**
	 * Charset used for the bytes that are encrypted and for the text of the decrypted reply.
	 */
	private static String ENCODING = "UTF-8";
	/**
	 * The single instance; the constructor is private, so callers go through this field.
	 */
	public static QuestionnaireService instance = new QuestionnaireServiceImpl();

	private QRoleInfo role = null;
	private QuestionnaireInfo questionnaireInfo = null;
	private QuestionnaireHandler handler = null;

	private QuestionnaireServiceImpl() {
		// Holds the same QRoleInfo object rather than a snapshot, so role changes made later
		// appear in later requests.
		this.role = QRoleInfo.instance;
	}

	/**
	 * Runs the fetch on a new thread named QUESTIONNAIRE_THREAD so the caller does not wait on the
	 * network; only a failure to start the thread is logged here.
	 */
	public void freshQuestionnaireAsync() {
		try {
			Thread t = new Thread(new Runnable() {
				public void run() {
					freshQuestionnaire();
				}
			}, "QUESTIONNAIRE_THREAD");
			t.start();
		} catch (Exception e) {
			Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when freshQuestionnaire()", e);
		}
	}

	/**
	 * The held questionnaire is replaced by whatever this fetch yields, so a network failure or an
	 * empty reply clears it and the show methods then do nothing. If parsing throws, the outer
	 * catch skips both the assignment and the handler call, and the previous info stays.
	 */
	public synchronized void freshQuestionnaire() {
		try {
			String data = buildFreshRequestData();
			Log.i(QuestionnaireServiceImpl.class.getName(), "freshQuestionnaire request data:" + data);
			String url = QuestionnaireConfig.getUrl();
			String responseString = null;
			try {
				// Network errors are caught here, so an unreachable server gives a null response
				// instead of ending the refresh.
				responseString = HttpUtil.httpPost(data.getBytes(), url, 5000);
			} catch (Throwable e) {
				Log.e(QuestionnaireServiceImpl.class.getName(), "error", e);
			}

			QuestionnaireInfo newQInfo = null;
			if (!TextUtils.isEmpty(responseString)) {
				newQInfo = jsonStr2QuestionnaireInfo(responseString);
			}
			this.questionnaireInfo = newQInfo;

			if (this.questionnaireInfo != null) {
				Log.i(QuestionnaireServiceImpl.class.getName(),
						"freshQuestionnaire response data:" + this.questionnaireInfo.toJsonString());
			}

			doQuestionnaireFreshed();

		} catch (Throwable e) {
			Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when freshQuestionnaire()", e);
		}
	}

	/**
	 * Does nothing, and does not notify the handler, when there is no activity or no unfinished
	 * questionnaire.
	 */
	private synchronized void showByActivity(Activity fromActivity) {
		if (fromActivity != null && questionnaireInfo != null && !questionnaireInfo.isQuestionnaireFinished()) {
			Intent intent = new Intent(fromActivity, QuestionnaireActivity.class);
			fromActivity.startActivity(intent);
			if (this.handler != null) {
				this.handler.doQuestionnaireOpened();
			}
		}
	}

	@Override
	public void setHandler(QuestionnaireHandler handler) {
		this.handler = handler;
	}

	public QuestionnaireInfo getQuestionnaireInfo() {
		return questionnaireInfo;
	}

	public QRoleInfo getRole() {
		return role;
	}

	/**
	 * Requires questionnaireInfo to be non-null; it is read here without a check. A second call
	 * after finishing does nothing, so the handler and the refetch fire only once per
	 * questionnaire.
	 */
	public void doQuestionnaireFinish() {
		if (!this.questionnaireInfo.isQuestionnaireFinished()) {

			questionnaireInfo.setQuestionnaireFinished(true);

			if (this.handler != null) {
				this.handler.doQuestionnaireFinished();
			}

			// 这里传递已经提交的问卷id，告知服务器。
			freshQuestionnaire();
		}
	}

	private void doQuestionnaireFreshed() {
		if (this.handler != null) {
			this.handler.doQuestionnaireFreshed();
		}
	}

	/**
	 * Returns null unless both qnId and url are present and non-empty. For example, a reply with
	 * qnId "7" but no url yields null, which the refresh then stores.
	 */
	private QuestionnaireInfo jsonStr2QuestionnaireInfo(String responseString) throws JSONException {
		QuestionnaireInfo result = null;
		String decodeResponseString = decode(responseString);
		JSONObject responseJson = new JSONObject(decodeResponseString);
		QuestionnaireInfo qInfo = new QuestionnaireInfo();
		if (responseJson.has("giftInfo")) {
			qInfo.setGiftInfo(responseJson.getString("giftInfo"));
		}
		if (responseJson.has("url")) {
			qInfo.setUrl(responseJson.getString("url"));
		}
		if (responseJson.has("qnId")) {
			qInfo.setId(responseJson.getString("qnId"));
		}
		if (responseJson.has("name")) {
			qInfo.setName(responseJson.getString("name"));
		}
		if (responseJson.has("callbackUrl")) {
			qInfo.setCallbackUrl(responseJson.getString("callbackUrl"));
		}
		if (!TextUtils.isEmpty(qInfo.getId()) && !TextUtils.isEmpty(qInfo.getUrl())) {
			result = qInfo;
		}
		return result;
	}

	/**
	 * The role JSON gains finishedQnId only once the held questionnaire is finished; the whole
	 * object is encrypted into userInfo and sent as {"userInfo":…, "appId": game id,
	 * "cryptType":"1"}.
	 */
	private String buildFreshRequestData() {
		JSONObject jsonData = buildRoleInfoJsonData();
		if (questionnaireInfo != null && questionnaireInfo.isQuestionnaireFinished()) {
			JSONUtil.buildJSONObject(jsonData, "finishedQnId", questionnaireInfo.getId());
		}
		String jsonString = jsonData.toString();
		String encryptedString = encode(jsonString);
		JSONObject requestJson = new JSONObject();
		JSONUtil.buildJSONObject(requestJson, new Object[] { "userInfo", encryptedString, "appId",
				QuestionnaireConfig.getGameId(), "cryptType", "1" });
		return requestJson.toString();
	}

	/**
	 * Drops any earlier "?ext" suffix before adding a fresh one, so "page?ext=old" becomes
	 * "page?ext=" plus the newly encrypted role info. A suffix at index 0 is not stripped because
	 * extPos must be above 0.
	 */
	public String buildQuestionnaireUrl() {
		String questionnaireUrl = null;
		QuestionnaireInfo qInfo = this.getQuestionnaireInfo();
		if (qInfo != null) {
			String url = qInfo.getUrl();
			if (url != null) {
				int extPos = url.indexOf("?ext");
				if (extPos > 0) {
					url = url.substring(0, extPos);
				}
				questionnaireUrl = url + "?ext=" + encode(buildRoleInfoString());
			}
		}
		return questionnaireUrl;
	}

	private JSONObject buildRoleInfoJsonData() {
		return JSONUtil.buildJSONObject(new Object[] { "gameId", QuestionnaireConfig.getGameId(), "channel",
				QuestionnaireConfig.getChannel(), "roleInfo", this.role });
	}

	private String buildRoleInfoString() {
		String result = null;
		JSONObject jsonData = buildRoleInfoJsonData();
		if (jsonData != null) {
			result = jsonData.toString();
		}
		return result;
	}

	/**
	 * Uses URL-safe Base64 with no line wraps so the result can go into a query string as it is;
	 * returns null if encryption fails.
	 */
	private String encode(String data) {
		String key = getKey();
		byte[] bs;
		try {
			bs = EncryptUtil.encrypt(data.getBytes(ENCODING), key);
		} catch (Exception e) {
			Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when encode()", e);
			return null;
		}
		return Base64.encodeToString(bs, Base64.URL_SAFE | Base64.NO_WRAP);
	}

	/**
	 * Reverses encode with the same key; returns null on any failure instead of throwing.
	 */
	private String decode(String data) {
		String result = null;
		try {
			String key = getKey();
			byte[] bytes = Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP);
			bytes = EncryptUtil.decrypt(bytes, key);
			result = new String(bytes, ENCODING);
		} catch (Exception e) {
			Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when decode()", e);
		}
		return result;
	}

	/**
	 * Both directions use this key: the lowercased MD5 of the game id joined with a fixed salt, so
	 * the server must derive the same value.
	 */
	private String getKey() {
		String appId = QuestionnaireConfig.getGameId();
		return MD5Util.md5(appId + "YOUR_QUESTIONNAIRE_KEY_SALT").toLowerCase();
	}
	
	/**
	 * Only exactly 100 by 100 opens the full activity; any other pair goes to the sized dialog.
	 */
	@Override
	public void showQuestionnaireDialog(Activity fromActivity, int widthPercent, int heightPercent) {
		if (widthPercent == 100 && heightPercent == 100) {
			showByActivity(fromActivity);
		} else {
			showByDialog(fromActivity, widthPercent, heightPercent);
		}
	}

	/**
	 * Percentages over 100 throw inside the try, so they are only logged and no dialog stays open.
	 * The size is applied after show(), and any failure dismisses a dialog that was already
	 * created.
	 */
	private synchronized void showByDialog(Activity fromActivity, int widthPercent, int heightPercent) {
		QuestionnaireDialog qDialog = null;
		if (fromActivity != null && questionnaireInfo != null && !questionnaireInfo.isQuestionnaireFinished()) {
			try {
				if (widthPercent > 100 || heightPercent > 100) {
					throw new RuntimeException("widthPercent or heightPercent larger than 100.");
				}
				qDialog = new QuestionnaireDialog(fromActivity);
				qDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				qDialog.show();
				LayoutParams lp = createLayoutParams(qDialog, fromActivity, widthPercent, heightPercent);
				qDialog.getWindow().setAttributes(lp);
				if (this.handler != null) {
					this.handler.doQuestionnaireOpened();
				}

			} catch (Throwable e) {
				Log.e(QuestionnaireServiceImpl.class.getName(), "Exception when showQuestionnaireDialog()", e);
				if (qDialog != null) {
					qDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Multiplies before dividing to keep integer precision: a 1080-pixel-wide screen at 80 percent
	 * gives 1080 * 80 / 100 = 864. The other window attributes are copied, so only the size
	 * changes.
	 */
	private LayoutParams createLayoutParams(Dialog dialog, Context context, int widthPercent, int heightPercent) {
		int width = context.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
		int height = context.getResources().getDisplayMetrics().heightPixels * heightPercent / 100;
		LayoutParams lp = new LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());

		lp.width = width;
		lp.height = height;

		return lp;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}
}
