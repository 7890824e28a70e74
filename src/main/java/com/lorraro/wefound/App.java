/*
 * Application subclass that, after the base registration, installs a WebIntentResolver as the
 * dialog provider in WeFoundEnvironment.
 */
package com.lorraro.wefound;

import com.lorraro.wefound.ui2.BaseApp;
import com.lorraro.wefound.ui.actions.WebIntentResolver;

public class App extends BaseApp {
    @Override
    protected void registerServices() {
        // Calling super first registers the base services before the provider is set.
        super.registerServices();
        WeFoundEnvironment.setDialogProvider(new WebIntentResolver());
    }
}
