/*
 * Lists the current book's reading marks with check boxes so several can be picked and deleted at
 * once. The BookmarkController serves as the base page's book model and the checkable adapter as
 * its presenter, and both are wired in initControllers before the base setup runs. Every change to
 * the checked set reaches onChanged through the check listener, which enables the delete button
 * and shows the count. The options menu offers select all and deselect all, each enabled by
 * comparing the checked count with the item total.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.model.BookmarkController;
import com.lorraro.wefound.ebook.widget.BaseBookPage;
import com.lorraro.wefound.reading.ReadMark;
import com.lorraro.wefound.reading.widget.ReadMarkAdapter2;
import com.lorraro.wefound.widget.ChangeListener;
import com.lorraro.wefound.widget.CheckableListAdapter;

public class ReadMarkDeletePage
extends BaseBookPage
implements ChangeListener {
	/**
	 * Null until onPostLoad finds it in the command bar, so onChanged does nothing before then.
	 */
	private Button deleteButton = null;
	CheckableListAdapter markSelection;
	/**
	 * Created with the page, so the getter returns non-null when initControllers runs unless a
	 * setter has replaced it.
	 */
	BookmarkController readMarkModel = new BookmarkController();

	/**
	 * Model and presenter must be set before super.initControllers; values already given through
	 * the setters are kept. The model (made with the page) is registered as the book model here. The
	 * check listener keeps the button count current.
	 */
	@Override
	protected void initControllers() {
		this.setListState(0);
		this.setContentLayoutId(R.layout.itemlist_delete_page);
		if (this.getReadMarkModel() != null) {
			this.setReadMarkModel(this.readMarkModel);
		}
		if (this.getMarkSelection() == null) {
			this.setMarkSelection(new ReadMarkAdapter2(this));
		}
		if (this.markSelection != null) {
			this.markSelection.setCheckListener((ChangeListener) this);
		}
		super.initControllers();
		// The book id is known only after the base class has set up the controller.
		if (this.pageController != null && this.readMarkModel != null) {
			this.readMarkModel.setBookId(this.pageController.getIntentPageId());
		}
	}

	@Override
	public void onLoadState(int position) {
		// After the base class loads its state, the button is brought in line with whatever is
		// checked.
		super.onLoadState(position);
		this.onChanged();
	}

	/**
	 * The same object also serves as the base class's book model.
	 */
	public void setReadMarkModel(BookmarkController bookmarkController) {
		this.readMarkModel = bookmarkController;
		this.setBookModel(bookmarkController);
	}

	/**
	 * The same adapter is also the base class's presenter.
	 */
	public void setMarkSelection(CheckableListAdapter checkableListAdapter) {
		this.markSelection = checkableListAdapter;
		this.setPresenter(checkableListAdapter);
	}

	@Override
	protected void onPostLoad() {
		super.onPostLoad();
		this.deleteButton = (Button) this.findViewById(R.id.cmd_bar_btn_1);
		if (this.deleteButton != null) {
			this.deleteButton.setText(this.getString(R.string.info_deleting));
			this.deleteButton.setOnClickListener(new MarkDeleteClickListener(this));
			// Starts disabled because nothing is checked yet; onChanged enables it once a mark is
			// checked.
			this.deleteButton.setEnabled(false);
		}
	}

	@Override
	public void onChanged() {
		if (this.deleteButton != null) {
			int checkedCount = 0;
			if (this.markSelection != null) {
				// For example, three checked marks enable the button and label it with the
				// deleting text followed by "(3)"; zero checked disables it and drops the count.
				checkedCount = this.markSelection.checkedCount();
			}
			if (checkedCount > 0) {
				this.deleteButton.setEnabled(true);
				this.deleteButton.setText(this.getString(R.string.info_deleting) + "(" + checkedCount + ")");
			} else {
				this.deleteButton.setEnabled(false);
				this.deleteButton.setText(this.getString(R.string.info_deleting));
			}
		}
	}

	public BookmarkController getReadMarkModel() {
		return this.readMarkModel;
	}

	public CheckableListAdapter getMarkSelection() {
		return this.markSelection;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_bookreadmarkdeletepage, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cleared before the base teardown; every use of these fields in this class checks for
		// null.
		this.readMarkModel = null;
		this.markSelection = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		if (this.markSelection != null) {
			ReadMark readMark = (ReadMark) this.markSelection.getItem(position);
			if (readMark != null) {
				// Marks are toggled by their uid as a string, so the check follows the mark rather
				// than its row position; redraw then repaints the boxes.
				this.markSelection.toggle(String.valueOf(readMark.getUid()));
				this.markSelection.redraw();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		default: {
			return super.onOptionsItemSelected(menuItem);
		}
		case R.id.menuitem_select_all: {
			if (this.markSelection != null) {
				this.markSelection.checkAll();
				this.markSelection.redraw();
			}
			return true;
		}
		case R.id.menuitem_deselect_all: {
			if (this.markSelection != null) {
				this.markSelection.clearChecked();
				this.markSelection.redraw();
			}
			return true;
		}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem selectAllItem = menu.findItem(R.id.menuitem_select_all);
		MenuItem deselectAllItem = menu.findItem(R.id.menuitem_deselect_all);
		if (selectAllItem != null) {
			// Select all is enabled only while some marks are unchecked, for example 2 checked out
			// of 5; deselect all is enabled only while at least one is checked.
			boolean canSelectAll = this.markSelection != null && this.markSelection.checkedCount() < this.markSelection.countItems();
			selectAllItem.setEnabled(canSelectAll);
		}
		if (deselectAllItem != null) {
			boolean canDeselectAll = this.markSelection != null && this.markSelection.checkedCount() > 0;
			deselectAllItem.setEnabled(canDeselectAll);
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
