/*
 * Scans the system books directory, then copies each asset at the asset root whose lower-cased
 * name contains ".xeb" into the app's books directory and scans that directory as well. run does
 * all of this on the thread that calls it. When no unchecked exception escapes, it ends by writing
 * false to the "scan_reservedpath" preference, including after an IOException from listing or
 * copying assets.
 */
package com.lorraro.wefound.ebook.model;

import android.content.SharedPreferences;

import com.lorraro.util.FileCopier;
import com.lorraro.wefound.WeFoundEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AssetBookCopyRunnable implements Runnable
{
    
    final BookListPresenter owner;
    private final SharedPreferences preferences;
    
    AssetBookCopyRunnable(BookListPresenter presenter, SharedPreferences preference)
    {
        owner = presenter;
        preferences = preference;
    }
    
    public void run()
    {
        // 先扫描默认Books目录
        BookScanner scanner = new BookScanner();
        // This scan comes before any asset is read, so it happens even when listing the assets
        // fails.
        scanner.scanPath(owner.activity, WeFoundEnvironment.systemBooksDirPath);
        
        try
        {
            List assetBooks = new ArrayList();
            String[] books = owner.activity.getAssets().list("");
            if(books != null && books.length > 0)
            {
                int count = books.length;
                for(int i = 0; i < count; i++)
                {
                    // The test is contains, not endsWith, so a name such as "a.xeb.bak" also
                    // counts as a book.
                    if(books[i].toLowerCase().contains(".xeb"))
                    {
                        assetBooks.add(books[i]);
                    }
                }
            }
            
            if(assetBooks.size() > 0)
            {
                FileCopier copier = new FileCopier(owner.activity);
                // If getDirectory returns null, no asset is copied and the second scan is skipped.
                File dir = copier.getDirectory(WeFoundEnvironment.booksDirName);
                if(dir != null)
                {
                    String bookFileName;
                    Iterator iter = assetBooks.iterator();
                    while(iter.hasNext())
                    {
                        bookFileName = (String)iter.next();
                        File tempFile = null;
                        // An IOException from getFile is swallowed and the copy still runs; any
                        // existing file at the target path is deleted first, so the asset replaces
                        // it.
                        try
                        {
                            tempFile = copier.getFile(WeFoundEnvironment.booksDirName + File.separator + bookFileName);
                        }
                        catch(IOException ex)
                        {
                        }
                        if(tempFile != null)
                        {
                            tempFile.delete();
                        }
                        copier.copyFromAssets(bookFileName, WeFoundEnvironment.booksDirName + File.separator + bookFileName);
                    }
                    // The books directory is scanned once, after every copy has run.
                    scanner.scanPath(owner.activity, dir.getAbsolutePath());
                }
            }
        }
        catch(IOException ex)
        {
            // An IOException from listing or copying stops the remaining copies and the second
            // scan, but control still reaches the preference write below.
            ex.printStackTrace();
        }
        
        // commit writes the preference synchronously on this thread.
        preferences.edit().putBoolean("scan_reservedpath", false).commit();
    }
}
