// Stand-in for the QQ wallet's open-pay API, which can't be had here.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {
}
