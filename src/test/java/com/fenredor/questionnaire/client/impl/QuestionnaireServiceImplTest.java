/*
 * Runs the questionnaire service against a local server at the configured URL: refreshing, losing
 * the server, opening full screen or in a dialog, and finishing through the callback URL. Each
 * test registers the same role and a handler that logs events in order, and background refreshes
 * are awaited through a semaphore.
 */
package com.fenredor.questionnaire.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.fenredor.questionnaire.client.QuestionnaireHandler;
import com.fenredor.questionnaire.client.QuestionnaireInfo;
import com.fenredor.questionnaire.client.QuestionnaireService;
import com.fenredor.questionnaire.server.QuestionnaireServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireServiceImplTest {

	private static final String URL = "http://127.0.0.1/questionnaire/qn-1";
	private static final String CALLBACK_URL = "http://127.0.0.1/questionnaire/done";

	/**
	 * A shared singleton, so the role and handler set here carry into every test.
	 */
	private final QuestionnaireService service = QuestionnaireServiceImpl.instance;
	private final QuestionnaireServer server = new QuestionnaireServer();
	private final List<String> events = new CopyOnWriteArrayList<String>();
	/**
	 * Each refresh releases a permit, letting a test wait for a background refresh.
	 */
	private final Semaphore freshed = new Semaphore(0);
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Keyed by the configured game id, which the server matches against the request's appId.
		server.putQuestionnaire(QuestionnaireConfig.getGameId(), new JSONObject().put("qnId", "qn-1").put("name", "Survey")
				.put("url", URL).put("callbackUrl", CALLBACK_URL).put("giftInfo", "100 gold"));
		server.start();
		service.getRole().setRoleId("role-1");
		service.getRole().setRoleName("Knight");
		service.getRole().setRoleLevel(12);
		service.getRole().setServerId("s1");
		service.setHandler(new QuestionnaireHandler() {
			public void doQuestionnaireFreshed() {
				events.add("freshed");
				freshed.release();
			}

			public void doQuestionnaireOpened() {
				events.add("opened");
			}

			public void doQuestionnaireFinished() {
				events.add("finished");
			}
		});
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void fetchKeepsTheServersQuestionnaire() throws Exception {
		service.freshQuestionnaireAsync();

		assertTrue(freshed.tryAcquire(10, TimeUnit.SECONDS));
		QuestionnaireInfo info = service.getQuestionnaireInfo();
		assertEquals("qn-1", info.getId());
		assertEquals(URL, info.getUrl());
		assertEquals(CALLBACK_URL, info.getCallbackUrl());
	}

	@Test
	public void fetchWithoutServerKeepsNone() {
		service.freshQuestionnaire();
		// With the server gone, the second refresh clears the held questionnaire yet still fires
		// freshed.
		server.stop();

		service.freshQuestionnaire();

		assertNull(service.getQuestionnaireInfo());
		assertEquals(List.of("freshed", "freshed"), events);
	}

	@Test
	public void fullScreenStartsTheActivityOnTheQuestionnairePage() throws Exception {
		WebView webView = openInActivity();

		String loaded = shadowOf(webView).getLastLoadedUrl();
		// The role data follows "?ext=", which is five characters, hence the substring offset
		// below.
		assertTrue(loaded, loaded.startsWith(URL + "?ext="));
		// decode derives its key from the game id, the same one the service encrypts with.
		JSONObject role = new JSONObject(QuestionnaireServer.decode(QuestionnaireConfig.getGameId(), loaded.substring(URL.length() + 5)));
		assertEquals("role-1", role.getJSONObject("roleInfo").getString("roleId"));
		assertEquals(List.of("freshed", "opened"), events);
	}

	@Test
	public void dialogIsSizedToThePercentagesAndNotShownOver100() {
		service.freshQuestionnaire();

		// 120 percent is over 100, so no dialog is shown.
		service.showQuestionnaireDialog(activity, 120, 60);
		assertNull(ShadowDialog.getLatestDialog());

		service.showQuestionnaireDialog(activity, 80, 60);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof QuestionnaireDialog && dialog.isShowing());
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Integer math: a 480-pixel-wide screen gives 480 * 80 / 100 = 384.
		assertEquals(metrics.widthPixels * 80 / 100, lp.width);
		assertEquals(metrics.heightPixels * 60 / 100, lp.height);
		assertEquals(List.of("freshed", "opened"), events);
	}

	@Test
	public void callbackUrlFinishesTheQuestionnaireForTheRole() throws Exception {
		WebView webView = openInActivity();
		// Clears permits so the wait below passes only on the refresh that follows the finish.
		freshed.drainPermits();

		// Calls the page client as if the page had reached the callback URL.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, CALLBACK_URL, null);

		assertTrue(((Activity) webView.getContext()).isFinishing());
		assertTrue(freshed.tryAcquire(10, TimeUnit.SECONDS));
		assertEquals(List.of("freshed", "opened", "finished", "freshed"), events);
		service.freshQuestionnaire();
		// The server now records qn-1 as finished for role-1, so a refresh keeps none.
		assertNull(service.getQuestionnaireInfo());
	}

	private WebView openInActivity() {
		service.freshQuestionnaire();
		// 100 by 100 starts QuestionnaireActivity rather than a dialog, as the next lines check.
		service.showQuestionnaireDialog(activity, 100, 100);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuestionnaireActivity.class.getName(), intent.getComponent().getClassName());
		Activity questionnaireActivity = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
		// The WebView is the first child of the content frame that setContentView fills.
		return (WebView) ((ViewGroup) questionnaireActivity.findViewById(android.R.id.content)).getChildAt(0);
	}
}
