// Stand-in for the QQ wallet's open-pay API, which can't be had here.
// There is no wallet to pay with, so every payment that comes back on the app's qwallet scheme is unpaid.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
	public static IOpenApi getInstance(Context context, final String appId) {
		return new IOpenApi() {
			public boolean handleIntent(Intent intent, IOpenApiListener listener) {
				if (intent == null || intent.getData() == null || !("qwallet" + appId).equals(intent.getData().getScheme())) {
					return false;
				}
				PayResponse response = new PayResponse();
				response.retMsg = "no wallet to pay with";
				listener.onOpenResponse(response);
				return true;
			}
		};
	}
}
