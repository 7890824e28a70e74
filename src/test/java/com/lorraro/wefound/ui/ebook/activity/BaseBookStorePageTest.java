/*
 * Checks that the store tab lists the server's categories with a book count per row, and that each
 * row's cover is filled in later by a background load. StorePages.open returns the store once its
 * list has rows. settle with a condition then waits until row 1's ImageView holds a bitmap, which
 * cover reads. The count text and the 60 by 80 size come from the fake server's data.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** J17: the store tab lists the server's categories; their covers arrive from the server in the background. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BaseBookStorePageTest {
	@Test
	public void storeTabListsCategoriesWithCovers() throws Exception {
		Phone phone = Phone.boot();
		BaseBookStorePage store = StorePages.open(phone);
		final ListView list = (ListView) store.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("全部图书", "寓言故事", "山水游记", "科普读物"), StorePages.rows(store));
		// Row 1 is the first category after 全部图书; its second line (text2) carries the book count.
		assertEquals("共2本图书", ((TextView) list.getChildAt(1).findViewById(android.R.id.text2)).getText().toString());

		// the row's cover comes from its <img src> (the server's 60x80 png) through ImageLoadTask, in the background
		StorePages.settle(phone, () -> cover(list, 1) != null);
		assertEquals(60, cover(list, 1).getWidth());
		assertEquals(80, cover(list, 1).getHeight());
		// The row's progress view is hidden once its cover has arrived.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.item_progress).getVisibility());
		phone.shutdown();
	}

	/**
	 * Returns the row's bitmap, or null while the ImageView holds anything other than a
	 * BitmapDrawable. That lets settle poll this as its wait condition.
	 */
	static Bitmap cover(ListView list, int row) {
		ImageView image = (ImageView) list.getChildAt(row).findViewById(R.id.item_image);
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}
}
