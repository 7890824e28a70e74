package com.lorraro.wefound.download.service;

import android.content.Context;
import android.content.Intent;

/**
 * 处理intent消息
 */
public interface IntentHandler {
	/**
	 * Class IntentHandler的处理方法
	 * @param context 上下文
	 * @param intent 要处理的intent
	 */
	void handleIntent(Context context, Intent intent);
}
