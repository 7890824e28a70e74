/*
 * Opens the view's book. It prepares the font directory and a readmarks storage root, initialises
 * the pager and its skin, and opens the file at the view's page size. On success it binds the mark
 * store and pages to the stored last position. The result code, 0 on success and -1 otherwise, is
 * posted through the view's handler as a NotifyPageTask when both an error listener and a handler
 * exist.
 */
package com.lorraro.wefound.reading.widget;

import com.lorraro.util.FileCopier;
import com.lorraro.wefound.CrashReporter;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.reading.ReadMark;

import java.io.File;

class OpenBookTask implements Runnable
{
	final ReadingView view;

	OpenBookTask(ReadingView view)
	{
		this.view = view;
	}

	@Override
	public void run()
	{
		try
		{
			// Failures in this directory setup are reported and then passed over, so the book is
			// still opened with whatever storageRoot already held.
			File dir = new File(WeFoundEnvironment.fontDirPath);
			if (!dir.exists())
				dir.mkdirs();

			FileCopier copier = new FileCopier(view.getContext());
			
			File root = copier.createDirectory("readmarks");
			if(root != null)
				WeFoundEnvironment.storageRoot = new StringBuilder(root.getPath()).append(File.separator).toString();
		}
		catch (Exception e)
		{
			CrashReporter crashReporter = new CrashReporter();
			crashReporter.reportException(e);
		}

		// The code starts as -1 and becomes 0 only when openBook returns 0, so an exception thrown
		// in this block also reports -1.
		int errorCode = -1;

		try
		{
			// The engine is initialised before anything else; every pager call needs it.
			view.pager.initInterface(WeFoundEnvironment.storageRoot);

			// The skin background image is chosen to match the current orientation.
			String imgPath = view.isPortrait ? view.settings.portraitImagePath : view.settings.landscapeImagePath;
			view.pager.initSkin(40, 40, 40, 40,
					imgPath, view.settings.fontColor, view.settings.noteIconPath,
					65280, WeFoundEnvironment.storageRoot, view.settings.fontSize);

			int result = view.pager.openBook(view.book.filePath, 40, 40, 110, 40, view.pageWidth, view.pageHeight);
			
			if (result == 0)
			{
				errorCode = 0;
				view.isBookOpen = true;
				// The font applies only to an open book.
				view.pager.setFontPath(view.settings.fontPath);
				
				view.pager.setMarks(null);
				if(view.markStore != null)
					view.markStore.bindBook(view.getContext(), view.book.bookId);
				
				// The start position is the book's stored last position (lastfirstposition and
				// lastsecondposition, kept in fileType and readCount).
				ReadMark mark = new ReadMark();
				mark.setStartOffset(view.book.fileType);
				mark.setEndOffset(view.book.readCount);

				view.waitForPaging(mark);

				view.setPage(Math.max(1, (int) view.layoutEngine.getCurrentPage()));
			}
			else
			{
				AppLog.info("open book failure : " + result);
				
				errorCode = -1;
				view.postInvalidate();
			}
		}
		catch (OutOfMemoryError e)
    	{
    		e.printStackTrace();

    		System.exit(1);

    		System.gc();
    		return;
    	}
		catch (Exception e)
		{
			CrashReporter crashReporter = new CrashReporter();
			crashReporter.reportException(e);
		}

		if (view.errorListener != null && view.handler != null)
				view.handler.post(new NotifyPageTask(this, errorCode));
	}
}
