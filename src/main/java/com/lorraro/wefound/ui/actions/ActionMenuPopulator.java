/*
 * Fills an options menu from the inherited items list, treating each element as a Section and
 * choosing a drawable from its level. Sections whose level has no drawable are left out, and the
 * rest get ids counted from 1 in list order, with the section title as text.
 */
package com.lorraro.wefound.ui.actions;

import android.view.Menu;
import android.view.MenuItem;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.model.Section;
import com.lorraro.wefound.ebook.widget.DefaultPageWidget;

import java.util.List;

public class ActionMenuPopulator extends DefaultPageWidget {

    @Override
    public void onCreateMenu(Menu menu) {
        // Nothing is added when the list is null or empty, so the menu stays as it came in.
        if (items == null || items.size() <= 0)
            return;
        int id = 0;
        int icon = 0;
        // Each element is cast to Section; an element of any other type throws ClassCastException
        // here.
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
                    icon = R.drawable.common_icon_menu_download;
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
            // Ids advance only for items that are added, so an id is a position among shown items:
            // levels 1, 4, 10002 give download with id 1 and share with id 2, and level 4 is
            // skipped.
            if (icon > 0) {
                MenuItem item = menu.add(0, ++id, 0, s.getTitle());
                item.setIcon(icon);
            }
        }
    }

}
