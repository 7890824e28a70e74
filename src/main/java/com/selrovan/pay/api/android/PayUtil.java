/*
 * Builds the signed query string sent to the payment service and checks signatures returned by the
 * server, reading all keys from the host app's manifest meta-data. buildSignedQuery joins the
 * parameters as name=value pairs and appends an MD5 signature from computeSign. isLegalSign
 * RSA-decrypts a response signature through DesProxy, using keys whose first two characters are
 * removed by stripPrefix.
 */
package com.selrovan.pay.api.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

/**
 * 支付业务帮助类，包含动态签名计算方法
 */
public class PayUtil {

    /**
     * 拼接请求参数并附上签名
     * 
     * @param context
     * @param map 请求参数表
     * @return 拼接好的请求参数串，订单号超过50位时返回 null
     */
    static String buildSignedQuery(Context context, Map map) {
        String acid = readMetaData("acid", context);
        // The acid value is added to the map before both the query and the signature are built, so
        // the signature covers it.
        if (acid != null) {
            map.put("acid", acid);
        }
        StringBuilder sb = new StringBuilder();
        Iterator iterator = map.keySet().iterator();
        for (;;) {
            if (!iterator.hasNext())
                break;
            String name = (String) iterator.next();
			// The key match ignores case; a 51-character exOrderNo makes the whole method return
			// null, while exactly 50 characters are accepted.
			if("exorderno".equalsIgnoreCase(name)){
        		String str = ""+ map.get(name);
        		if(!TextUtils.isEmpty(str) && str.length() > 50){
        			Log.e("pay_sdk", "exOrderNo can not longer than 50!");
        			return null;
        		}
        	}
            // Every pair ends with '&', so the signvalue pair appended next needs no separator of
            // its own.
            sb.append(name).append("=").append("" + map.get(name)).append("&");
        }

        // computeSign walks the same unchanged map, so values are signed in the same order in
        // which they appear in the query.
        String signValue = computeSign(context, map);
        sb.append("signvalue").append("=").append(signValue);

        return sb.toString();
    }

    /**
     * 去掉密钥串前面的两个字符
     * <p/>
     * 
     * @param ciphertext 配置中的密钥串
     * @return 去掉前两个字符后的密钥串，为空时返回 null
     */
    private static String stripPrefix(String ciphertext) {
        String result = null;
        if (!TextUtils.isEmpty(ciphertext)) {
            // Assumes at least two characters: "ab1234" becomes "1234", and a one-character string
            // would throw StringIndexOutOfBoundsException.
            result = ciphertext.substring(2);
        }
        return result;
    }

    /**
     * 读取AndroidManifest.xml文件中meta-data字段
     * 
     * @param key
     * @param context
     * @return
     */
    private static String readMetaData(String key, Context context) {
        String metaData = null;
        try {
            Object obj = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .get(key);
            // Concatenating with the empty string turns a missing key, where get returns null,
            // into the text "null" instead of null.
            metaData = "" + obj;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("pay_sdk", e.toString());
        }
        return metaData;
    }

    /**
     * 用 APP_KEY 计算请求参数的 MD5 签名
     * 
     * @param context
     * @param map 请求参数表
     * @return 签名信息
     */
    private static String computeSign(Context context, Map map) {
        String appKey = readMetaData("APP_KEY", context);

        StringBuilder sb = new StringBuilder();
        sb.append(appKey);
        for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
            String name = (String) iterator.next();
            sb.append("" + map.get(name));
        }
        // The signed text is APP_KEY, then every value in map order, then APP_KEY again; with
        // APP_KEY K and values 1 and 2, the digest is taken over "K12K".
        String signValue = DesProxy.md5Digest(sb.append(appKey).toString());

        return signValue;
    }

    /**
     * 检查服务器返回数据签名是否合法
     * 
     * @param signValue 服务器返回的签名信息
     * @param exOrderNo 商户订单号
     * @return 解密后的签名以商户订单号开头时返回 true，否则返回 false
     */
    public static boolean isLegalSign(String signValue, String exOrderNo,
            Context context) {

        if (TextUtils.isEmpty(signValue) || TextUtils.isEmpty(exOrderNo)) {
            return false;
        }

        boolean valid = false;
        String appRespPKey = readMetaData("APP_RESP_PKEY", context);// pkey
        String modKey = readMetaData("APP_MOD_KEY", context);// DesProxy.doRsaDeSign的mod
                                                             // key参

        String tempSignValue = DesProxy.doRsaDeSign(signValue,
                stripPrefix(appRespPKey), stripPrefix(modKey));

        Log.i("pay_sdk", "exOrderNo: " + exOrderNo + " value:" + tempSignValue + " signValue: "
                + signValue);
        // The check is a prefix match, so a decrypted value "12345abc" is accepted for order
        // number 12345; a failed decryption gives null and is rejected.
        if (!TextUtils.isEmpty(exOrderNo) && tempSignValue != null && tempSignValue.startsWith(exOrderNo)) {
            valid = true;
        }
        return valid;
    }

}
