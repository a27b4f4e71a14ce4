// Stand-in for the QQ wallet's open-pay API, which can't be had here.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

public interface IOpenApi {
	boolean handleIntent(Intent intent, IOpenApiListener listener);
}
