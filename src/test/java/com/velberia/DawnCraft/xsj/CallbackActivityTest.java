/*
 * Checks that CallbackActivity reports a payment's outcome to the game account's listener with the
 * current request's ids and then finishes, both when the wallet scheme's intent arrives and when a
 * response is handed in directly.
 */
package com.velberia.DawnCraft.xsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.pay.PayResponse;
import com.velberia_pass.pay.PayRequest;
import com.velberia_pass.sdk.GameAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbackActivityTest {

	private final List<String> reports = new ArrayList<String>();

	@Before
	public void setUp() {
		// Reports take their order, trade and ext values from this static current request.
		PayRequest.setPayRequest(new PayRequest("order-1", "trade-1", "ext-1"));
		GameAccount.getInstance().setEventListener(new GameAccount.EventListener() {
			public void onPaySuccess(int code, String orderId, String tradeNo, String ext) {
				reports.add("success " + code + " " + orderId + " " + tradeNo + " " + ext);
			}

			public void onPayFail(int code, String orderId, String tradeNo, String ext) {
				reports.add("fail " + code + " " + orderId + " " + tradeNo + " " + ext);
			}
		});
	}

	@Test
	public void walletIntentReportsUnpaidAndFinishes() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qwalletYOUR_QQ_APP_ID://pay"))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolving through the package manager checks that the manifest routes this scheme to
		// CallbackActivity.
		String resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		assertEquals(CallbackActivity.class.getName(), resolved);

		CallbackActivity activity = Robolectric.buildActivity(CallbackActivity.class, intent).create().get();

		// The intent carries no real payment, so the response keeps retCode -1 and counts as
		// unpaid.
		assertEquals(List.of("fail 4000 order-1 trade-1 ext-1"), reports);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void successResponseReportsPaidAndFinishes() {
		// An empty intent has no data, so creation reports nothing before the direct response
		// below.
		CallbackActivity activity = Robolectric.buildActivity(CallbackActivity.class, new Intent()).create().get();
		PayResponse response = new PayResponse();
		// retCode 0 is the only value isSuccess accepts.
		response.retCode = 0;

		activity.onOpenResponse(response);

		assertEquals(List.of("success 0 order-1 trade-1 ext-1"), reports);
		assertTrue(activity.isFinishing());
	}
}
