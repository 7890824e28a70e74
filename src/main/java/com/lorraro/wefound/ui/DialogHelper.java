/*
 * Shows dialogs through the registered UiProvider. Both methods return false when the activity is
 * null or finishing, or when no provider is set.
 */
package com.lorraro.wefound.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

public class DialogHelper {
	//回调方法显示界面
	public static boolean showDialog(Activity activity, int id, DialogInterface.OnClickListener listener, String title) {
		   if (null != activity && !activity.isFinishing()) {
			   // Clears any dialog the activity is still managing under this id before the
			   // provider shows the new one.
			   activity.removeDialog(id); //Remove existing, if any
			   //Show Dialog
			   UiProvider provider = ProviderHolder.getProvider();
			   // No view is passed, so the provider builds the dialog from the title and listener
			   // alone.
			   return (null != provider) ? provider.showDialog(activity, id, null, listener, title) : false;
		   }
		   return false;
	}
		
	public static boolean showViewDialog(Activity activity, int id, View view, DialogInterface.OnClickListener listener, String title) {
		   if (null != activity && !activity.isFinishing()) {
			   activity.removeDialog(id); //Remove existing, if any
			   //Show Dialog
			   UiProvider provider = ProviderHolder.getProvider();
			   return (null != provider) ? provider.showDialog(activity, id, view, listener, title) : false;
		   }
		   return false;
	}
}
