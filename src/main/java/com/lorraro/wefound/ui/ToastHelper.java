package com.lorraro.wefound.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	// Shows a short toast through the registered provider
	public static void showToast(Context context, String message) {
		// Does nothing when no provider has been registered.
		UiProvider provider = ProviderHolder.getProvider(); 
		if(null != provider) provider.showToast(context, message, Toast.LENGTH_SHORT);
	}

}
