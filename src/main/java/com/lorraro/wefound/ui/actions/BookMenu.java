/*
 * Builds the options menu like DefaultMenu, with one difference for level-1 items. When the item's
 * book has a non-empty creator, it gets the purchase icon and its title becomes the book_purchase
 * string.
 */
package com.lorraro.wefound.ui.actions;

import android.view.Menu;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.model.Section;

import java.util.List;

public class BookMenu extends DefaultMenu {

	@Override
	public void onCreateMenu(Menu menu) {
		if (items != null && items.size() > 0) {
			int index = 0;
			for (Section navItem : (List<Section>) items) {
				int resId = 0;
				switch (navItem.getLevel()) {
				// The break inside the if leaves the switch, so the download icon below is set
				// only for books without a creator. setTitle changes the Section itself, so the
				// new title persists.
				case 1: {
					// 有购买信息的图书显示为购买
					BookInfo2 bookInfo = (BookInfo2) navItem.peekValue();
					if (bookInfo != null) {
						String creator = bookInfo.getCreator();
						if (creator != null && creator.length() > 0) {
							resId = R.drawable.common_icon_menu_purchase;
							navItem.setTitle(activity.getResources().getString(R.string.book_purchase));
							break;
						}
					}
					resId = R.drawable.common_icon_menu_download;
					break;
				}
				case 2:
					resId = R.drawable.common_icon_menu_comment_view;
					break;
				case 3:
					resId = R.drawable.common_icon_menu_comment_post;
					break;
				case 4:
					resId = 0;
					break;
				case 5:
					resId = 0;
					break;
				case 6:
					resId = 0;
					break;
				case 7:
					resId = 0;
					break;
				case 8:
					resId = R.drawable.common_icon_menu_sort_by_time;
					break;
				case 9:
					resId = R.drawable.common_icon_menu_sort_by_level;
					break;
				case 10:
					resId = R.drawable.common_icon_menu_sort_by_author;
					break;
				case 11:
					resId = R.drawable.common_icon_menu_sort_by_name;
					break;
				case 1004:
					resId = R.drawable.common_icon_menu_refresh;
					break;
				case 1005:
					resId = R.drawable.common_icon_menu_discover;
					break;
				case 10002:
					resId = R.drawable.common_icon_menu_share;
					break;
				default:
					break;
				}

				// Levels 4 to 7 and unlisted levels keep resId 0 and get no menu entry.
				if (resId > 0) {
					menu.add(0, ++index, 0, navItem.getTitle()).setIcon(resId);
				}
			}
		}
	}
}
