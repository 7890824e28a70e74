/*
 * Starts the external payment activity with a request built from the ware and order details, then
 * reports the returned signature check to a PayCallback. startPay must run before onPayResult,
 * because the order number it stores is the value the signature is checked against.
 */
package com.lorraro.wefound.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selrovan.pay.api.android.PayProxyActivity;
import com.selrovan.pay.api.android.PayRequest;
import com.selrovan.pay.api.android.PayUtil;

public class PayLauncher {
	Activity activity = null;
	private PayCallback callback;
	private String lastWaresId = "";
	private String lastOrderNo = "";
	private String exOrderNo = "";
	PayRequest payRequest;
	
	public PayLauncher(Activity act){
		activity = act;
	}
	
	public void onPayResult(Intent data, Context ctx){
		boolean result = false;
		// A missing "signvalue" extra counts as a failed check. Both callbacks receive the same
		// verification result.
		String sign = data.getStringExtra("signvalue");
		if (sign != null) {
			result = PayUtil.isLegalSign(sign, exOrderNo, ctx);
		}
		if (callback != null) {
			callback.onPayCompleted(result);
			callback.onSignVerified(result);
		}
	}
	
	public void setCallback(PayCallback cb){
		callback = cb;
	}
	
	public void startPay(String waresId, String exOrderNo, String price, int quantity, int ChargePoint, int KeyFlag){
		waresId = waresId == null ? "" : waresId;
		exOrderNo = exOrderNo == null ? "" : exOrderNo;
		// No activity is launched when both the ware id and the order number match the last
		// recorded pair, ignoring case.
		if (!lastWaresId.equalsIgnoreCase(waresId) ||
				!lastOrderNo.equalsIgnoreCase(exOrderNo)) {
			Intent intent = new Intent(activity, PayProxyActivity.class);
			payRequest = new PayRequest(activity);

			// An empty order number keeps the one stored earlier.
			if (exOrderNo.length() > 0) {
				this.exOrderNo = exOrderNo;
			}
	        int iPrice = Integer.parseInt(price);
			payRequest.addParam("waresid", waresId);
			payRequest.addParam("ChargePoint", iPrice);
			payRequest.addParam("Quantity", quantity);
			payRequest.addParam("exOrderNo", this.exOrderNo);
			payRequest.addParam("price", ChargePoint);
			payRequest.addParam("keyFlag", KeyFlag);
			intent.putExtra("pay_url", payRequest.toString());
			activity.startActivityForResult(intent, 199);
		}
	}
}
