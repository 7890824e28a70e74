/*
 * Contract that the UI helpers call for intents, dialogs and toasts. An implementation registered
 * through ProviderHolder carries out each request.
 */
package com.lorraro.wefound.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

public interface UiProvider {
	
	public Intent createIntent(Activity activity, String command, String action, String id, String name);
	
	public boolean showDialog(Context context, int id, View view, DialogInterface.OnClickListener listener, String title);
	
	public void showToast(Context context, String message, int duration);
	
}
