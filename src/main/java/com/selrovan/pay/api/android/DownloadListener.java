/*
 * Starts the service download via doDownload; the button pressed is not checked.
 */
package com.selrovan.pay.api.android;

import android.content.DialogInterface;

/**
 * 下载安全支付服务
 */
class DownloadListener implements DialogInterface.OnClickListener {

    private final IAppPayService service;

    DownloadListener(IAppPayService service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        service.doDownload();
    }
}
