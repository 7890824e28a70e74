/*
 * Reads the install package from the given stream into a buffer of the given length, then passes
 * it to installFromData. An IOException instead ends the activity with RESULT_CANCELED and
 * installs nothing. length must be the package's size, since the loop stops at that many bytes.
 */
package com.selrovan.pay.api.android;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读出 Asset 中的安全支付服务安装包后安装
 */
class InstallListener implements DialogInterface.OnClickListener {

    private final PayProxyActivity activity;

    private final int length;

    private final InputStream input;

    InstallListener(PayProxyActivity activity, int length, InputStream input) {
        this.activity = activity;
        this.length = length;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        byte[] data = new byte[length];
        try {
            // read may return fewer bytes than asked, so read until the buffer is full
            int offset = 0;
            while (offset < length) {
                int count = input.read(data, offset, length - offset);
                // read returns -1 at the end of the stream and never 0 when more than 0 bytes are
                // asked, so either value stops the loop.
                if (count <= 0) {
                    break;
                }
                offset += count;
            }
            input.close();
        } catch (IOException e) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            // Returns so a failed read never reaches installFromData.
            return;
        }
        activity.installFromData(data);
    }
}
