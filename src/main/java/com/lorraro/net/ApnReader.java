/*
 * Reads APN rows from the telephony carriers content provider and copies their columns into
 * ApnInfo objects. getPreferredApn takes the first row of the preferred-APN query, while
 * getCurrentApn scans the current-APN rows for one whose apn equals a given name, ignoring case.
 * Both return null when nothing matches or a step throws, since exceptions are printed and
 * swallowed. Both close their cursor in finally on every path.
 */
package com.lorraro.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lorraro.wefound.log.AppLog;

public class ApnReader {
    private static final Uri PREFERRED_APN_URI = Uri.parse(
            "content://telephony/carriers/preferapn");
    private static final Uri CURRENT_APN_URI = Uri.parse(
            "content://telephony/carriers/current");

    /**
     * Returns the first row of the preferred-APN query as an ApnInfo, or null when the cursor is
     * null or empty.
     */
    public static ApnInfo getPreferredApn(Context context) {
        ApnInfo apnInfo = null;
        Cursor cursor = null;

        try {
            // No projection, selection or sort is given, so every column of every row comes back
            // and the fields are looked up by column name.
            cursor = context.getContentResolver().query(
                    PREFERRED_APN_URI, null, null, null, null);

            // moveToFirst returns false on an empty result, which leaves apnInfo null.
            if (cursor != null && cursor.moveToFirst()) {
                AppLog.debug("default apn count: " + String.valueOf(cursor.getCount()));

                apnInfo = new ApnInfo();
                apnInfo.id = cursor.getString(cursor.getColumnIndex("_id"));
                apnInfo.name = cursor.getString(cursor.getColumnIndex("name"));
                apnInfo.apn = cursor.getString(cursor.getColumnIndex("apn")).toLowerCase();
                apnInfo.type = cursor.getString(cursor.getColumnIndex("type"));
                apnInfo.proxy = cursor.getString(cursor.getColumnIndex("proxy"));
                apnInfo.port = cursor.getString(cursor.getColumnIndex("port"));
                apnInfo.mcc = cursor.getString(cursor.getColumnIndex("mcc"));
                apnInfo.mnc = cursor.getString(cursor.getColumnIndex("mnc"));
                apnInfo.numeric = cursor.getString(cursor.getColumnIndex("numeric"));
                apnInfo.current = cursor.getString(cursor.getColumnIndex("current"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing in finally releases the cursor after a normal read and after a caught
            // exception alike.
            if (cursor != null) {
                cursor.close();
            }
        }

        return apnInfo;
    }

    /**
     * Returns the first current-APN row whose apn matches apnName, or null when apnName is null or
     * no row matches. For example, with rows "internet" and "WAP" and apnName "wap", the first row
     * is skipped and the second is copied, its apn stored as "wap".
     */
    public static ApnInfo getCurrentApn(Context context, String apnName) {
        ApnInfo apnInfo = null;

        if (apnName != null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        CURRENT_APN_URI, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    AppLog.debug("current apn count: " + String.valueOf(cursor.getCount()));

                    do {
                        String apn = cursor.getString(cursor.getColumnIndex("apn"));
                        // Rows with a null apn column are skipped rather than compared, so they
                        // can never match.
                        if (apn != null && apnName.equalsIgnoreCase(apn)) {
                            apnInfo = new ApnInfo();
                            apnInfo.id = cursor.getString(cursor.getColumnIndex("_id"));
                            apnInfo.name = cursor.getString(cursor.getColumnIndex("name"));
                            apnInfo.apn = cursor.getString(cursor.getColumnIndex("apn")).toLowerCase();
                            apnInfo.type = cursor.getString(cursor.getColumnIndex("type"));
                            apnInfo.proxy = cursor.getString(cursor.getColumnIndex("proxy"));
                            apnInfo.port = cursor.getString(cursor.getColumnIndex("port"));
                            apnInfo.mcc = cursor.getString(cursor.getColumnIndex("mcc"));
                            apnInfo.mnc = cursor.getString(cursor.getColumnIndex("mnc"));
                            apnInfo.numeric = cursor.getString(cursor.getColumnIndex("numeric"));
                            apnInfo.current = cursor.getString(cursor.getColumnIndex("current"));
                            // Stops at the first match, so later rows with the same apn are never
                            // read.
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return apnInfo;
    }
}
