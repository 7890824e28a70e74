/*
 * Collects request parameters in a LinkedHashMap. toString hands them with the activity to
 * PayUtil.buildSignedQuery, so they come out in the order addParam first saw each key.
 */
package com.selrovan.pay.api.android;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支付请求参数，toString 按添加顺序拼接参数并附上签名
 */
public class PayRequest {

    private Activity activity;

    private Map params = new LinkedHashMap();

    public PayRequest(Activity activity) {
        this.activity = activity;
    }

    public void addParam(String key, Object value) {
        // A repeated key keeps its first position but takes the new value.
        params.put(key, value);
    }

    @Override
    public String toString() {
        return PayUtil.buildSignedQuery(activity, params);
    }
}
