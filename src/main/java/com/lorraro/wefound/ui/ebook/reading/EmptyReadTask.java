/*
 * A Runnable bound to a reading page whose run method does nothing.
 */
package com.lorraro.wefound.ui.ebook.reading;

class EmptyReadTask implements Runnable {
    final BaseBookReadPage page;

    EmptyReadTask(BaseBookReadPage page) {
        this.page = page;
    }

    @Override
    public void run() {
    }
}
