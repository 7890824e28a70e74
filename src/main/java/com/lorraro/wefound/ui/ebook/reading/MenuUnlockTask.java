package com.lorraro.wefound.ui.ebook.reading;

/**
 * Opens the options menu with moreMenuMode cleared.
 */
class MenuUnlockTask implements Runnable {
    final BaseBookReadPage page;

    MenuUnlockTask(BaseBookReadPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        // The flag is set before openOptionsMenu so it is already in place when the menu opens.
        page.moreMenuMode = false;
        page.openOptionsMenu();
    }
}
