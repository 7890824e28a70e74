/*
 * Builds the same options menu as ActionMenuPopulator by repeating its level-to-drawable switch,
 * with one change for level 1. A level-1 section whose value is a book with a non-empty creator
 * becomes a purchase item and has its title rewritten to the purchase string. Otherwise it stays a
 * download item, as in the parent class.
 */
package com.lorraro.wefound.ui.actions;

import android.view.Menu;
import android.view.MenuItem;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.model.Section;

import java.util.List;

public class PurchaseMenuPopulator extends ActionMenuPopulator {

    @Override
    public void onCreateMenu(Menu menu) {
        if (items == null || items.size() <= 0)
            return;
        int id = 0;
        int icon = 0;
        for (Section s : (List<Section>) items) {
            switch (s.getLevel()) {

                case 10002:
                    icon = R.drawable.common_icon_menu_share;
                    break;
                case 9:
                    icon = R.drawable.common_icon_menu_sort_by_level;
                    break;
                case 8:
                    icon = R.drawable.common_icon_menu_sort_by_time;
                    break;
                case 11:
                    icon = R.drawable.common_icon_menu_sort_by_name;
                    break;
                case 10:
                    icon = R.drawable.common_icon_menu_sort_by_author;
                    break;
                case 1004:
                    icon = R.drawable.common_icon_menu_refresh;
                    break;
                case 1005:
                    icon = R.drawable.common_icon_menu_discover;
                    break;
                case 2:
                    icon = R.drawable.common_icon_menu_comment_view;
                    break;
                case 3:
                    icon = R.drawable.common_icon_menu_comment_post;
                    break;
                case 1:
                    // The section value must be a BookInfo2 or null, since any other type throws
                    // ClassCastException; a null value, or a null or empty creator, falls back to
                    // the download icon.
                    BookInfo2 book = (BookInfo2) s.peekValue();
                    if (book == null) {
                        icon = R.drawable.common_icon_menu_download;
                        break;
                    }

                    String creator = book.getCreator();
                    if (creator == null || creator.length() <= 0) {
                        icon = R.drawable.common_icon_menu_download;
                        break;
                    }

                    icon = R.drawable.common_icon_menu_purchase;
                    // The title is written into the section itself, so later menu builds from the
                    // same items also see the purchase title; the string is read through the
                    // inherited activity field, which must already be set.
                    s.setTitle(activity.getResources().getString(R.string.book_purchase));
                    break;
                case 4:
                    icon = 0;
                    break;
                case 5:
                    icon = 0;
                    break;
                case 6:
                    icon = 0;
                    break;
                default:
                    icon = 0;
                    break;
            }
            if (icon > 0) {
                // The title is read after the switch, so a level-1 book with a creator is added
                // under the rewritten purchase title.
                MenuItem item = menu.add(0, ++id, 0, s.getTitle());
                item.setIcon(icon);
            }
        }
    }
}
