/*
 * An image list adapter over BookInfo2 entries that decodes each book's cover file from disk and
 * serves it by row. loadData replaces the book list with the BookInfo2 items of a given List,
 * recycles the previous covers and decodes a new one per book through decodeScaledBitmap.
 * getItemBitmap falls back to a gray placeholder wherever a cover is missing. Selection callbacks
 * write the selected book's title and author into the activity's text views, or clear them.
 * release recycles every bitmap, the placeholder included.
 */
package com.lorraro.wefound.ebook.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.wefound.widget.ListDataSource;
import com.lorraro.widget.BaseImageAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookListAdapter extends BaseImageAdapter
  implements AdapterView.OnItemSelectedListener, ListDataSource {
  
  private Activity activity = null;
  /**
   * Holds only BookInfo2 instances; null when no List has been loaded.
   */
  private List books = null;
  /**
   * Covers in the same order as books; an entry is null when BitmapFactory could not decode that
   * book's file.
   */
  private List covers = null;
  private Bitmap defaultCover = null;
  
  public BookListAdapter(Activity context) {
    activity = context;
    defaultCover = createDefaultBitmap();
  }

  private Bitmap decodeScaledBitmap(String imageName, int position) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first decode pass only fills in outWidth and outHeight, without allocating pixels.
    options.inJustDecodeBounds = true;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    BitmapFactory.decodeFile(imageName, options);
    options.inJustDecodeBounds = false;
    // scale by height first, then fall back to a pixel budget for very large images
    int be = (options.outHeight / 355);
    // Example: a 1200x1800 image gives be = 1800/355 = 5 and newSize = 1200*1800/25 = 86400, which
    // is within the budget, so it is sampled by 5.
    be = (be == 0) ? 1 : be;
    int newSize = options.outWidth * options.outHeight / (be * be);
    boolean scaleOnly = newSize > 307200 ? false : true;
    // Example over budget: 3000x300 gives be = 1 and newSize = 900000, so be becomes
    // ceil(sqrt(900000/307200)) = ceil(1.71) = 2.
    be = !scaleOnly ? (int)Math.ceil(Math.sqrt(options.outWidth * options.outHeight / 307200.0)) : be;
    options.inSampleSize = be;
    options.inDither = false;
    Bitmap bitmap = BitmapFactory.decodeFile(imageName, options);
    // The original is recycled after createRoundedBitmap returns, so the caller only ever gets the
    // rounded bitmap.
    if(hasRoundedCorners() && bitmap != null) {
      Bitmap roundedBmp = createRoundedBitmap(bitmap);
      bitmap.recycle();
      bitmap = roundedBmp;
    }
    return bitmap;
  }
  
  private Bitmap createDefaultBitmap() {
    if(defaultCover == null) {
      // A 375x570 gray RGB_565 bitmap; the null check makes repeated calls return the same
      // instance.
      defaultCover = Bitmap.createBitmap(375, 570, Bitmap.Config.RGB_565);
      Canvas c = new Canvas(defaultCover);
      c.drawColor(Color.GRAY);
    }
    return defaultCover;
  }

  public int countItems() {
    return getCount();
  }

  @Override
  protected Bitmap getItemBitmap(int column) {
    // The column argument indexes covers directly; an index out of range or an undecoded entry
    // yields the placeholder.
    Bitmap bmp = defaultCover;
    if(covers != null) {
      if(covers.size() > column) {
        bmp = (Bitmap)covers.get(column);
        if(bmp == null) bmp = defaultCover;
      }
    }
    return bmp;
  }

  @Override
  public Object getItemByKey(String strKey) {
    // A linear search in which the first match wins and ids are compared ignoring case; a null key
    // or no books gives null.
    Object o = null;
    if(books != null && strKey != null) {
      for(Iterator it = books.iterator(); it.hasNext(); ) {
        BookInfo2 book = (BookInfo2)it.next();
        if(book != null && book.bookId != null && strKey.equalsIgnoreCase(book.bookId)) {
          o = book;
          break;
        }
      }
    }
    return o;
  }

  @Override
  public void appendItems(Object entity) {
  }

  @Override
  public void cacheCover(String strKey, Bitmap image) {
    // Covers are decoded only in loadData, so a bitmap delivered here is recycled rather than kept.
    if(image != null) image.recycle();
  }

  @Override
  public int getLoadedCount() {
    return getCount();
  }

  @Override
  public Object getItemAt(int position) {
    // The range check goes through countItems, which is 0 when books is null, so get is reached
    // only on a non-null list.
    return (position >= 0 && position < countItems()) ? books.get(position) : null;
  }

  @Override
  public boolean loadData(Object object) {
    
    // clear old items if any
    if(covers != null) {
      // Old covers are recycled before any new ones are decoded, so the two sets are never held in
      // memory together.
      for(int i = covers.size() - 1; i >= 0; i--) {
        Bitmap bmp = (Bitmap)covers.remove(i);
        if(bmp != null) bmp.recycle();
      }
      covers.clear();
      covers = null;
    }
    if(books !=null) {
      // The existing list object is cleared and reused rather than replaced whenever a List
      // argument follows.
      books.clear();
    }
    
    // Elements that are not BookInfo2 are skipped; a null or non-List argument sets books to null,
    // so the count becomes 0.
    if(object != null && object instanceof List) {
      for(Iterator it = ((List)object).iterator(); it.hasNext(); ) {
        Object o = it.next();
        if(o instanceof BookInfo2) {
          if(books == null) books = new ArrayList();
          books.add((BookInfo2)o);
        }
      }
    } else {
      books = null;
    }
    
    if(books != null && books.size() > 0) {
      // Covers are decoded one per book, on the calling thread, at the same index as the book.
      covers = new ArrayList(books.size());
      for(int i = 0; i < books.size(); i++) {
        Bitmap cover = decodeScaledBitmap(((BookInfo2)books.get(i)).cover, i);
        covers.add(cover);
      }
    }
    // Returns true even when nothing was loaded.
    return true;
  }

  @Override
  public void release() {
    // The constructor is the only caller of createDefaultBitmap, so after the placeholder is
    // recycled here it is not recreated.
    activity = null;
    books = null;
    if(covers != null) {
      for(int i = covers.size() - 1; i >= 0; i--) {
        Bitmap bmp = (Bitmap)covers.remove(i);
        if(bmp != null) bmp.recycle();
      }
      covers.clear();
      covers = null;
    }
    if(defaultCover != null) {
      defaultCover.recycle();
      defaultCover = null;
    }
  }

  @Override
  public void redraw() {
    notifyDataSetChanged();
  }

  @Override
  public void onDataChanged() {
    notifyDataSetChanged();
  }

  @Override
  public synchronized int getCount() {
    return books != null ? books.size() : 0;
  }

  @Override
  public void onItemSelected(AdapterView parent, View v, int position,
      long id) {
    // The title and author views are looked up on every selection; a view that is missing or of
    // another type is skipped without error.
    if(position >= 0 && position < getCount()) {
      BookInfo2 book = (BookInfo2)books.get(position);
      if(book != null) {
        TextView tvTitle = null;
        try {
          tvTitle = (TextView)activity.findViewById(R.id.book_title);
        } catch(ClassCastException e) {}
        if(tvTitle != null) tvTitle.setText(book.getDisplayTitle());
        TextView tvAuthor = null;
        try {
          tvAuthor = (TextView)activity.findViewById(R.id.book_author);
        } catch(ClassCastException e) {}
        if(tvAuthor != null) tvAuthor.setText(book.author);
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView parent) {
    // Both labels are blanked through the same lookups that onItemSelected uses.
    TextView tvTitle = null;
    try {
      tvTitle = (TextView)activity.findViewById(R.id.book_title);
    } catch(ClassCastException e) {}
    if(tvTitle != null) tvTitle.setText("");
    TextView tvAuthor = null;
    try {
      tvAuthor = (TextView)activity.findViewById(R.id.book_author);
    } catch(ClassCastException e) {}
    if(tvAuthor != null) tvAuthor.setText("");
  }

}
