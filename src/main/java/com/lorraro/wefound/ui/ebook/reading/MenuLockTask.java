package com.lorraro.wefound.ui.ebook.reading;

/**
 * Opens the options menu with moreMenuMode set.
 */
class MenuLockTask implements Runnable {
    final BaseBookReadPage page;

    MenuLockTask(BaseBookReadPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        // The flag is set before openOptionsMenu so it is already in place when the menu opens.
        page.moreMenuMode = true;
        page.openOptionsMenu();
    }
}
