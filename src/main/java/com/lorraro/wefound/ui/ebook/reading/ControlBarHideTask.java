/*
 * ReadControlBar posts this 10000 ms after showing; it hides the bars unless an exit animation
 * already cleared controlsShown.
 */
package com.lorraro.wefound.ui.ebook.reading;

class ControlBarHideTask implements Runnable {
    final ReadControlBar bar;

    ControlBarHideTask(ReadControlBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        if (bar.controlsShown) {
            bar.setControlsShown(false);
        }
    }
}
