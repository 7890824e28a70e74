/*
 * ReadControlBar posts this 5000 ms after showing; while page info still shows, it hides page info
 * and both bars.
 */
package com.lorraro.wefound.ui.ebook.reading;

class ControlBarAutoHideTask implements Runnable {
    final ReadControlBar bar;

    ControlBarAutoHideTask(ReadControlBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        if (bar.pageInfoShown) {
            bar.setControlsShown(false);
        }
    }
}
