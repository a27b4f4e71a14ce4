// Stand-in for the pass SDK's payment request, a sign-in and billing service that can't be had here.
package com.velberia_pass.pay;

public class PayRequest {
	private static PayRequest current;

	private final String orderId;
	private final String tradeNo;
	private final String ext;

	public PayRequest(String orderId, String tradeNo, String ext) {
		this.orderId = orderId;
		this.tradeNo = tradeNo;
		this.ext = ext;
	}

	public static PayRequest getPayRequest() {
		return current;
	}

	public static void setPayRequest(PayRequest request) {
		current = request;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public String getExt() {
		return ext;
	}
}
