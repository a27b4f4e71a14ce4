/*
 * Receives QQ payment results through the Tencent open-pay API, both on first launch and when the
 * activity is reused with a new intent. A successful PayResponse sends a recharge notice and
 * reports onPaySuccess with the order data of the current PayRequest; a failed one reports
 * onPayFail with code 4000. The activity closes after any non-null response.
 */
package com.velberia.DawnCraft.xsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velberia_pass.pay.PayNoticeResult;
import com.velberia_pass.pay.PayRequest;
import com.velberia_pass.sdk.GameAccount;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class CallbackActivity extends Activity implements IOpenApiListener {

	private final static String TAG = "CallbackActivity";
	String appId = "YOUR_QQ_APP_ID";
	IOpenApi openApi;
	private Activity mActivity = null;
	
	
	@Override   
    protected void onCreate(Bundle savedInstanceState) {   
		
        super.onCreate(savedInstanceState); 
        mActivity = this;
        // The API object must exist before any intent is handled; onNewIntent relies on it having
        // been created here.
        openApi = OpenApiFactory.getInstance(this, appId);
        openApi.handleIntent(getIntent(), this);
    }   
	@Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Replaces the stored intent so that getIntent() returns the latest payment callback and
    	// not the one that first launched the activity.
    	setIntent(intent);
        openApi.handleIntent(intent, this);
    }

	/**
     * 接收QQ支付返回的结果。
     */
	@Override
	public void onOpenResponse(BaseResponse resp) {
		if(resp!=null){
			if (resp instanceof PayResponse) {
				PayResponse payResp = (PayResponse) resp;
				if(payResp.isSuccess()){
					// Order, trade number and ext are read from PayRequest.getPayRequest(), so
					// that shared request must still describe the order being paid.
					PayNoticeResult.sendRechargeResult(mActivity,payResp.toString(), PayRequest.getPayRequest());
					GameAccount.getInstance().getEventListener().onPaySuccess(0 , PayRequest.getPayRequest().getOrderId(),
						PayRequest.getPayRequest().getTradeNo(), PayRequest.getPayRequest().getExt());
				}else{
					GameAccount.getInstance().getEventListener().onPayFail(4000 , PayRequest.getPayRequest().getOrderId(),
						PayRequest.getPayRequest().getTradeNo(), PayRequest.getPayRequest().getExt());
				}
			}
			// Non-payment responses also close the activity; a null response leaves it open.
			finish();
		}
	}
}
