/*
 * Ticking the box turns the EULA prompt off, because eulaPromptEnabled is set to the opposite of
 * the checked state.
 */
package com.lorraro.wefound;

import android.widget.CompoundButton;

/**
 * <p>check box listener
 */

class EulaCheckListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        WeFoundEnvironment.eulaPromptEnabled = !isChecked;
    }
}
