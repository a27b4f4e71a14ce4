// Stand-in for the QQ wallet's open-pay API, which can't be had here: a payment's result, unpaid unless retCode is 0.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
	public int retCode = -1;
	public String retMsg;

	public boolean isSuccess() {
		return retCode == 0;
	}

	@Override
	public String toString() {
		return "retCode=" + retCode + "&retMsg=" + retMsg;
	}
}
