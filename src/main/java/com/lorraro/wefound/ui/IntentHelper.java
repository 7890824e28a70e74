/*
 * Builds Intents that carry the same three extras, "activityid" (the command), "id" and "name",
 * along with the action.
 */
package com.lorraro.wefound.ui;

import android.app.Activity;
import android.content.Intent;

public class IntentHelper {
	public static Intent createIntentFromProvider(Activity activity, String command, String action, String id, String name) {
		Intent intent = null;
		UiProvider provider = ProviderHolder.getProvider(); //Provider
		// This is null when no provider is registered or the provider returns null. In that case
		// nothing is added and null is returned.
		intent = (null != provider) ? provider.createIntent(activity, command, action, id, name) : null;
		if(null != intent) {
			// Overwrites any action or extras the provider set under these keys.
			intent.setAction(action);
			intent.putExtra("activityid", command);
			intent.putExtra("id", id);
			intent.putExtra("name", name);
		}
		return intent;
	}
	
	public static Intent createIntentForClass(Activity activity, String className, String command, String action, String id, String name) {
		Intent intent = null;
		try {
			// If the named class cannot be loaded, the intent stays null and null is returned.
			intent = new Intent(activity, Class.forName(className)); //Class
			intent.setAction(action);
			intent.putExtra("activityid", command);
			intent.putExtra("id", id);
			intent.putExtra("name", name);
		} catch(ClassNotFoundException ex) {
			ex.printStackTrace();
		}
		return intent;
	}

}
