/*
 * Book list presenter that sends a level-1 section with an http link through PayLauncher, but only
 * when the section's book has a creator; everything else gets the default handling. The book and
 * link stay on the page so that DownloadCallback can queue them once the launcher reports back. A
 * "DownloadTask" intent later reports whether queuing worked.
 */
package com.lorraro.wefound.ui.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.model.Section;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.pay.PayLauncher;
import com.lorraro.wefound.ui.ToastHelper;

public class BookDownloadPage extends BookListPresenter {
	/**
	 * Created on the first purchasable selection and reused after that; release() drops it.
	 */
	PayLauncher downloader;
	/**
	 * Book and link of the latest purchasable selection, which DownloadCallback reads once the
	 * signature is verified.
	 */
	BookInfo2 book;
	String url;
	
	@Override
	public void release()
	{
		this.downloader = null;
		this.book = null;
		
		super.release();
	}
	
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 199 with RESULT_OK and non-null data goes to the launcher; every
		// result still reaches super afterwards.
		if (requestCode == 199) 
		{
			if (resultCode == Activity.RESULT_OK && data != null && this.downloader != null) {
				this.downloader.onPayResult(data, activity);
			}
		}
		
		super.handleActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void handleIntent(Context context, Intent intent) {
		if (intent != null) {
			String strAction = intent.getAction();
			if (strAction != null && strAction.equalsIgnoreCase("DownloadTask")) {
				String strId = intent.getStringExtra("taskid");
				if (strId != null) {
					BookDao bookDao = new BookDao(context);
					com.lorraro.wefound.ebook.entity.BookInfo2 bookInfo = bookDao.getBookById(strId);
					if (bookInfo != null) {
						// A missing "result" extra counts as a failure.
						boolean result = intent.getBooleanExtra("result", false);
						String message = result ? 
								String.format("图书 %s 已添加至下载队列中", bookInfo.getDisplayTitle()):
								String.format("图书 %s 添加到下载队列失败", bookInfo.getDisplayTitle());
						ToastHelper.showToast(context, message);
						
						// 重新加载当前页刷新图书状态
						if (result && pageListener != null) {
							pageListener.reloadPageId();
						}
					}
				}
			}
		}
	}

	@Override
	public void onItemSelected(Section section) {
		if (section != null) {
			BookInfo2 bookInfo = (BookInfo2)section.peekValue();
			String value = section.getContent();
			boolean bHandled = false;
			// Other levels, and empty or non-http content, fall through to super.onItemSelected.
			if (section.getLevel() == 1 && 
				value != null && value.length() > 0 && value.startsWith("http")) {
				if (bookInfo == null) {
					ToastHelper.showToast(activity, "没有获取到图书信息");
					return;
				}
				
				String creator = bookInfo.getCreator();
				// With no creator the section stays unhandled and goes to super, so only books
				// with a creator reach the launcher.
				if (creator != null && creator.length() > 0) {
					this.book = bookInfo;
					this.url = value;
					bHandled = true;
					
					if (this.downloader == null)
					{
						this.downloader = new PayLauncher(activity);
						this.downloader.setCallback(new DownloadCallback(this));
					}
					
					downloader.startPay(book.getPublisher(), book.getLanguage(), book.getCreator(), 
							1, 0, 
							1);
				}
			}
			
			if (!bHandled) {
				super.onItemSelected(section);
			}
		}
	}
}
