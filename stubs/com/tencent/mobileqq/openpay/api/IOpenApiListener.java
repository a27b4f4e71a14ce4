// Stand-in for the QQ wallet's open-pay API, which can't be had here.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
	void onOpenResponse(BaseResponse response);
}
