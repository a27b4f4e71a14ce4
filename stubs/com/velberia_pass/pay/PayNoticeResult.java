// Stand-in for the pass SDK's recharge notice to the pass server, which can't be had here: it logs the notice.
package com.velberia_pass.pay;

import android.app.Activity;
import android.util.Log;

public class PayNoticeResult {
	public static void sendRechargeResult(Activity activity, String result, PayRequest request) {
		Log.i("PayNoticeResult", "recharge result of order " + request.getOrderId() + ": " + result);
	}
}
