/*
 * Answers two connectivity questions: whether an active network is connected, and which HTTP proxy
 * to use when only the mobile network is available. The proxy path asks ApnReader for the APN
 * named by the active network's extra info and falls back to the preferred APN. It builds an
 * HttpHost from that APN's proxy and port when ApnInfo.isValid() accepts it.
 */
package com.lorraro.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;

public final class NetworkUtils {
    /**
     * Returns true only when the service exists and the active network reports both isConnected
     * and state CONNECTED. Any exception yields false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isNetworkConnected = false;

        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo =
                        connectivityManager.getActiveNetworkInfo();
                isNetworkConnected = (activeNetworkInfo != null
                        && activeNetworkInfo.isConnected()
                        && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED);
            }
        } catch (Exception ex) {
            // IGNORE
        }

        return isNetworkConnected;
    }

    /**
     * Returns null when Wi-Fi is available, when mobile is missing or unavailable, when no APN is
     * found, or when the APN fails isValid.
     */
    public static HttpHost getProxyHost(Context context) {
        HttpHost proxy = null;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);

        // Either lookup is null on a device without that radio.
        if ((wifi == null || !wifi.isAvailable()) && mobile != null && mobile.isAvailable()) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            ApnInfo apnInfo = null;
            if (networkInfo != null) {
                // The active network's extra info is used as the APN name. A null name makes
                // getCurrentApn return null, which triggers the preferred-APN fallback below.
                apnInfo = ApnReader.getCurrentApn(context, networkInfo.getExtraInfo());
            }
            if (apnInfo == null) {
                apnInfo = ApnReader.getPreferredApn(context);
            }

            if (apnInfo != null && apnInfo.isValid()) {
                // The port string is parsed as a decimal int, and the scheme is always http.
                proxy = new HttpHost(apnInfo.proxy, Integer.valueOf(apnInfo.port), "http");
            }
        }

        return proxy;
    }
}
