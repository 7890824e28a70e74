/*
 * Sets up app-wide services when the Android process starts and tears them down on termination.
 * onCreate logs, calls the framework, applies preference defaults, registers the providers in
 * WeFoundEnvironment and only then initializes it with the app version string. onTerminate
 * reverses this by uninitializing the environment before the framework's teardown.
 */
package com.lorraro.wefound.ui2;

import android.app.Application;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.ui.actions.PageIntentResolver;
import com.lorraro.wefound.ui.activity.BaseHomePage;

public class BaseApp extends Application {
	
	/**
	 * This is protected so a subclass can register different providers. Download and book-load
	 * notifications both point at BaseHomePage with the same tag and library title.
	 */
	protected void registerServices() {
		WeFoundEnvironment.setDialogProvider(new PageIntentResolver());
		WeFoundEnvironment.setReadingListener(new BookFormatFactory());
		WeFoundEnvironment.setDownloadNotificationData(BaseHomePage.class.getName(), "page_home", getString(R.string.book_lib), null);
		WeFoundEnvironment.setBookLoadNotificationData(BaseHomePage.class.getName(), "page_home", getString(R.string.book_lib), null);
		WeFoundEnvironment.setUrlTransformer(new AppPathProvider(this));
	}
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}

	/**
     * Application init code.
     */
    @Override
    public void onCreate()
    {
    	AppLog.info("##########WeFound Application Created#############");
    	
        super.onCreate();
        
        /* set default values */
        try {
			// With readAgain false, the XML defaults are applied only if they were never applied
			// before, so saved user values stay. A failure is printed and startup carries on.
			PreferenceManager.setDefaultValues(this, R.xml.advanced_preferences, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

        /* register services */
        registerServices();
        
        WeFoundEnvironment.initialize(this, getString(R.string.app_version));
        
    }

    /**
     * Cleans up services when the application is being shut down.
     *
     * {@inheritDoc}
     */
    @Override
    public void onTerminate()
    {
    	// Uninitializes WeFoundEnvironment before the framework's own teardown.
    	WeFoundEnvironment.uninitialize();
        // Android does not call onTerminate on production devices, so this cleanup runs only in
        // emulated process environments.
        super.onTerminate();
    }
}
