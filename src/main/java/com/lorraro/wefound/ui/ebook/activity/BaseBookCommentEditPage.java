/*
 * Page for writing a book comment. initControllers sets the page key, layout and a default book
 * model before the base setup runs; onPostLoad wires the views and buttons once the content layout
 * exists. Confirm checks the typed text through PermissionChecker.filter and posts it through the
 * book model; cancel goes back through the page controller.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.PermissionChecker;
import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.ebook.widget.SimpleBookPage;
import com.lorraro.wefound.ui.ToastHelper;

public class BaseBookCommentEditPage extends SimpleBookPage
  implements View.OnClickListener
{
  /**
   * Limit formatted into the length indicator text.
   */
  int maxCommentLength = 75;
  EditText contentEdit = null;
  TextView lengthIndicator = null;
  Button confirmButton = null;
  String commentText = "";

  /**
   * The title and info views are filled only if the layout contains them.
   */
  private void initViews()
  {
    TextView titleText = (TextView)findViewById(R.id.title_1_txt_1x1);
    if (titleText != null)
      titleText.setText(getString(R.string.comment_edit_comment));
    TextView infoText = (TextView)findViewById(R.id.note_chapter);
    if (infoText != null)
    {
      String bookName = "";
      // The book name falls back to empty when no page controller is attached.
      if (this.pageController != null)
        bookName = this.pageController.getIntentPageName();
      infoText.setText(String.format(getResources().getString(R.string.comment_edit_info), new Object[] { bookName }));
    }
    this.confirmButton = ((Button)findViewById(R.id.cmd_bar_btn_1));
    this.lengthIndicator = ((TextView)findViewById(R.id.comment_length_indicator));
    // The indicator starts as the resource text with maxCommentLength formatted in, which is 75 by
    // default.
    this.lengthIndicator.setText(String.format(getResources().getString(R.string.msg_comment_length_indicator), new Object[] { Integer.valueOf(this.maxCommentLength) }));
    this.contentEdit = ((EditText)findViewById(R.id.note_content));
    this.contentEdit.addTextChangedListener(new CommentEditTextWatcher(this));
  }

  /**
   * Both command bar buttons share this page as their click listener, and onClick tells them apart
   * by view id.
   */
  private void initButtons()
  {
    Button doneButton = (Button)findViewById(R.id.cmd_bar_btn_1);
    doneButton.setText(R.string.dialog_confirm_done);
    Button cancelButton = (Button)findViewById(R.id.cmd_bar_btn_2);
    cancelButton.setText(R.string.dialog_confirm_cancel);
    doneButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
  }

  @Override
  protected void initControllers()
  {
    setPageKey("page_bookcommentedit");
    setTitleRes(R.string.book_store);
    setListState(1);
    setContentLayoutId(R.layout.book_comment_edit_page);
    // A model set beforehand is kept; a default one is created only when none exists, and always
    // before the base setup.
    if (getBookModel() == null)
      setBookModel(new BookListPresenter());
    super.initControllers();
  }

  @Override
  protected void onPostLoad()
  {
    // The base load must finish first so that findViewById can reach the content views.
    super.onPostLoad();
    initViews();
    initButtons();
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.cmd_bar_btn_1:
      TextView noteView = (TextView)findViewById(R.id.note_content);
      if (noteView != null)
      {
        String filtered = null;
        if (noteView.getText().toString() != null)
          filtered = PermissionChecker.filter(noteView.getText().toString());
        // A null or empty filter result counts as no comment: a toast is shown and nothing is
        // posted.
        if ((filtered == null) || (filtered.length() == 0))
        {
          ToastHelper.showToast(this, getString(R.string.hint_no_comments));
          return;
        }
        // Posting needs both a model and a controller to supply the book id. Without them the click
        // does nothing. The text is posted as typed; the filter serves only the check above.
        if ((this.bookModel != null) && (this.pageController != null))
          this.bookModel.postComment(this.pageController.getIntentPageId(), noteView.getText().toString());
      }
      break;
    case R.id.cmd_bar_btn_2:
      // Cancel calls goBack(false) on the controller; without a controller the click does nothing.
      if (this.pageController != null)
        this.pageController.goBack(false);
      break;
    default:
      break;
    }
  }
}
