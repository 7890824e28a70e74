/*
 * Stores reading marks for one book through BookDao, passing the bookId given to bindBook on every
 * call that is scoped to a book. clear drops the dao and context but keeps bookId, so the store
 * stays inert until the next bindBook replaces all three.
 */
package com.lorraro.wefound.reading.widget;

import android.content.Context;

import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.reading.ReadMark;
import com.lorraro.wefound.reading.ReadMarkStore;

import java.util.List;

/**
 * Every operation returns null or false, or does nothing, until bindBook creates the dao, and
 * again after clear.
 */
public class DaoReadMarkStore implements ReadMarkStore
{
	protected Context context;
	protected BookDao dao;
	protected String bookId;

	@Override
	public ReadMark findMark(int type, int id)
	{
		// Only id reaches the dao; neither type nor the bound bookId narrows the lookup.
		return (dao == null) ? null : dao.getReadMark(id);
	}

	@Override
	public ReadMark findMarkByBook(int type, String value)
	{
		return (dao == null) ? null : dao.getReadMarkByKey(bookId, type, value);
	}

	@Override
	public void clear()
	{
		context = null;
		dao = null;
	}

	@Override
	public void saveMarks(int type, List marks)
	{
		if (dao != null)
		{
			// The whole list goes to replaceReadMarks for this book and type, without being
			// filtered or checked here.
			dao.replaceReadMarks(bookId, type, marks);
		}
	}

	@Override
	public boolean deleteMarksAt(int type, int topPage, int readRatio, int readCount, int chapterCount)
	{
		if (dao == null)
		{
			return false;
		}
		else
		{
			// The true result shows only that a dao was bound; the outcome of the dao call is not
			// inspected.
			dao.deleteReadMarks(bookId, type, topPage, readRatio, readCount, chapterCount);
			return true;
		}
	}

	@Override
	public boolean bindBook(Context context, String bookId)
	{
		this.context = context;
		// Each bind creates a fresh BookDao, which replaces any earlier one.
		this.dao = new BookDao(context);
		this.bookId = bookId;

		return false;
	}

	@Override
	public boolean saveMark(ReadMark mark)
	{
		if (dao == null)
		{
			return false;
		}

		// A null mark is rejected before insertReadMark is called, and the caller gets false.
		if (mark == null)
		{
			return false;
		}

		dao.insertReadMark(bookId, mark);
		return true;
	}

	@Override
	public List loadMarks(int type, String key)
	{
		List marks = null;

		if (dao == null)
		{
			return null;
		}

		// Only type 1 is loaded; any other type returns null even when a dao is bound.
		switch (type)
		{
			case 1:
				marks = dao.getReadMarks(bookId, type, key);
				break;
		}

		return marks;
	}

	@Override
	public void replaceMarks(int type, List marks)
	{
		if (dao != null)
		{
			dao.updateReadMarkEnds(bookId, type, marks);
		}
	}

	@Override
	public boolean deleteMark(int type, int id)
	{
		if (dao == null)
		{
			return false;
		}

		dao.deleteReadMark(id);
		return true;
	}
}
