/*
 * Bridges to native DES and RSA routines from the usedes library and computes MD5 digests in Java.
 * Every public wrapper calls its native counterpart and turns both null and empty results into
 * null, logging the failure, so callers need only a null check. PayUtil builds its request
 * signature from md5Digest and verifies server responses through doRsaDeSign, using the key and
 * modulus it reads from manifest meta-data.
 */
package com.selrovan.pay.api.android;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * <p>
 * 封装接口：DES、RSA 本地方法及 MD5 摘要
 * </p>
 */
public class DesProxy {

    // 为 true 时 RSA 运算交给本地方法完成
    public static final boolean RSAMETHOD_C = true;

    static {
        // Runs once when the class is first initialised; if the library cannot be found, loading
        // throws and none of the native methods can be used.
        System.loadLibrary("usedes");
    }

    private native static String DecSignBegMsg(String srcStr,
            String key, String modKey);

    private native static String SignBegMsg(String srcStr,
            String key, String modKey);

    public native static String desDec(String srcStr, int length,
            String desKey);

    public native static String desEcb(String srcStr, int length,
            String desKey);

    /**
     * DES(ECB)解密
     * 
     * @param srcStr 待解密字符串
     * @param desKey Des密钥
     * @return 解密成功：返回已解密字符串，解密失败：返回 null
     */
    public static String doDec(String srcStr, String desKey) {
        String resStr = desDec(srcStr, srcStr.length(), desKey);
        // An empty native result is handled like null, so callers cannot tell a failure from an
        // empty plaintext.
        if (resStr == null || "".equals(resStr)) {
            resStr = null;
            Log.e("xx", "decrypt failed!");
        }
        return resStr;
    }

    /**
     * DES(ECB)加密，原始字符串先用空格补足到8的整数倍长度
     * 
     * @param srcStr 待加密原始字符串
     * @param desKey Des密钥
     * @return 加密成功：返回已加密字符串，加密失败：返回 null
     */
    public static String doDes(String srcStr, String desKey) {
        String resStr = null;
        int myBits = 8;
        if (srcStr.length() % myBits != 0) {
            for (int i = 0; i < srcStr.length() % myBits; i++)
                srcStr = srcStr + " ";
        }
        resStr = desEcb(srcStr, srcStr.length(), desKey);
        if (resStr == null || "".equals(resStr)) {
            resStr = null;
            Log.e("xx", "encrypt failed!");
        }
        return resStr;
    }

    /**
     * 通过本地方法对签名串做RSA解密
     * 
     * @param srcStr 待解密字符串
     * @param pkey 公钥
     * @param mod_key 模数参数
     * @return 成功：返回解密结果，失败：返回 null
     */
    public static String doRsaDeSign(String srcStr, String pkey, String mod_key) {
        String resStr = null;
        // RSAMETHOD_C is a compile-time constant set to true, so the native call always runs; if
        // it were false, resStr would stay null and the method would report failure.
        if (RSAMETHOD_C)
            resStr = DecSignBegMsg(srcStr, pkey, mod_key);
        if (resStr == null || "".equals(resStr)) {
            resStr = null;
            Log.e("xx", "rsa design failed!");
        }
        return resStr;
    }

    /**
     * 通过本地方法对字符串做RSA签名
     * 
     * @param srcStr 待签名字符串
     * @param prkey 私钥
     * @param mod_key 模数参数
     * @return 成功：返回签名结果，失败：返回 null
     */
    public static String doRsaSign(String srcStr, String prkey, String mod_key) {
        String resStr = null;
        if (RSAMETHOD_C)
            resStr = SignBegMsg(srcStr, prkey, mod_key);
        if (resStr == null || "".equals(resStr)) {
            resStr = null;
            Log.e("xx", "rsa sign failed!");
        }
        return resStr;
    }

    /**
     * 实现MD5摘要
     * <p/>
     *
     * @param srcStr 待摘要字符串，按UTF-8编码
     * @return MD5摘要已生成：返回小写十六进制摘要，MD5摘要异常：返回 null
     */
    public static final String md5Digest(String srcStr) {

        char hexDigits[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        byte[] strTemp;
        try {
            // UTF-8 support is required on every Java platform, so this catch is not expected to
            // run; a null srcStr would throw a NullPointerException here instead.
            strTemp = srcStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("xx", "MD5 digest Error!");
            return null;
        }
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);

            byte[] md = mdTemp.digest();
            int j = md.length;
            // MD5 yields 16 bytes, so the result is always 32 lowercase hex characters, two per
            // byte, high nibble first.
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // byte0 is sign-extended when shifted, so the mask keeps only the high nibble: for
                // 0xA3 the int is 0xFFFFFFA3, >>> 4 gives 0x0FFFFFFA, and & 0xf gives 0xA, written
                // as 'a', followed by '3' for the low nibble.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            Log.e("xx", "MD5 digest Error!");
            return null;
        }
    }
}
