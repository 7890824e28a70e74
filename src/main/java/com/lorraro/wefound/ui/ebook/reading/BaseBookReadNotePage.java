/*
 * Activity for writing a note on a passage of a book, with a length budget shown to the user.
 * onCreate sets the layout, then initViews reads the launching intent and picks a mode from
 * INTENT_KEY_TYPE: type 1 edits an existing ReadMark taken from WeFoundEnvironment, and type 2
 * writes a new comment for the excerpt passed as INTENT_KEY_DESC. On done, the edit mode saves the
 * remark through BookDao. The new mode instead returns the comment to the caller as a result and
 * also keeps it in static fields. Cancel only closes the page.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.reading.ReadMark;
import com.lorraro.wefound.WeFoundEnvironment;

public class BaseBookReadNotePage extends Activity implements View.OnClickListener {

    /**
     * Static, so the last confirmed new comment stays readable after this page finishes; in type 2
     * it is set on done together with commentSaved.
     */
    public static String commentText = "";

    public static boolean commentSaved = false;

    public static String commentDesc = "";

    /**
     * Character budget for the note. When editing a remark of 30 characters, the indicator starts
     * at 120 - 30 = 90.
     */
    int maxLength = 120;
    
    /**
     * 1 means edit an existing mark and 2 means a new comment. Any other value sets no title and
     * loads no content, and done only closes the page.
     */
    int noteType = 0;
    
    ReadMark readMark = null;
    
    private TextView chapterView = null;
    
    private TextView descView = null;

    /**
     * Returns null instead of throwing when no Resources are available.
     */
    private String getResourceString(int resId) {
        Resources resources = getResources();
        String ret = null;
        if (resources != null) {
            ret = resources.getString(resId);
        }

        return ret;
    }

    /**
     * Puts the page number from the intent into the note_item_page template.
     */
    private String formatPageText(String page) {
        String template = getResourceString(R.string.note_item_page);
        return String.format(template, template != null ? new Object[] { page } : (Object[]) null);
    }

    private void initViews() {
        Intent intent = getIntent();

        noteType = intent.getIntExtra("INTENT_KEY_TYPE", 0);

        chapterView = (TextView) findViewById(R.id.note_chapter);
        descView = (TextView) findViewById(R.id.note_desc);
        
        contentEdit = (EditText) findViewById(R.id.note_content);

        TextView title = (TextView) findViewById(R.id.title_1_txt_1x1);

        TextView pageView = (TextView) findViewById(R.id.note_page);
        if (pageView != null) {
            pageView.setText(formatPageText(intent.getStringExtra("INTENT_KEY_PAGE")));
        }

        if (chapterView != null) {
            String chapter = intent.getCharSequenceExtra("INTENT_KEY_BOOKNAME").toString();
            chapterView.setText(chapter);
        }

        if (title != null) {
            if (noteType == 1) {
                // Edit mode gets the "edit note" title and new mode gets the "new note" title.
                title.setText("编辑批注");
            } else if (noteType == 2) {
                title.setText("新批注");
            }
        }

        int length = maxLength;
        if (noteType == 1) {
            // The mark is read and then cleared from the shared environment, so it is handed over
            // to one page only.
            readMark = WeFoundEnvironment.getReadingMark();
            WeFoundEnvironment.clearReadingState();
            if ((descView != null) && (readMark != null)) {
                descView.setText(readMark.getExcerpt());
            }
            if (contentEdit != null && (readMark != null)) {
                String remark = readMark.getRemark();
                if (remark != null) {
                    originalRemark = remark;
                    contentEdit.setText(remark);
                    // Remaining characters are maxLength minus what the loaded remark already
                    // uses.
                    length = length - remark.length();
                    // set cursor to tail
                    contentEdit.setSelection(remark.length());
                }
            }
        } else if (noteType == 2) {
            // Kept in a field so that onClick can return the same excerpt together with the
            // comment.
            commentDesc = intent.getStringExtra("INTENT_KEY_DESC");
            descView.setText(commentDesc);
        }

        lengthIndicator = (TextView) findViewById(R.id.comment_length_indicator);
        lengthIndicator.setText(String.format(getResources()
                .getString(R.string.msg_comment_length_indicator), length));

        if (contentEdit != null) {
            // Added after the old remark is filled in, so loading that text does not reach the
            // watcher.
            contentEdit.addTextChangedListener(new NoteTextWatcher(this));
        }
    }

    private void initButtons() {
        Button doneButton = (Button) findViewById(R.id.cmd_bar_btn_1);
        doneButton.setText(R.string.dialog_confirm_done);
        Button cancelButton = (Button) findViewById(R.id.cmd_bar_btn_2);
        cancelButton.setText(R.string.dialog_confirm_cancel);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.cmd_bar_btn_1:
            if (noteType == 1) {
                // In edit mode the new text replaces the remark and the mark is saved under its
                // uid; nothing is returned to the caller.
                if (readMark != null) {
                    readMark.setRemark(contentEdit.getText().toString());
                    new BookDao(this).updateReadMark(readMark.getUid(), readMark);
                }
            } else if (noteType == 2) {
                commentText = contentEdit.getText().toString();
                // In new mode the caller receives the comment and the excerpt as RESULT_OK extras.
                setResult(Activity.RESULT_OK,
                        new Intent().putExtra("INTENT_KEY_COMMENT", commentText)
                                .putExtra("INTENT_KEY_DESC", commentDesc));
                commentSaved = true;
            }
            finish();
            break;

        case R.id.cmd_bar_btn_2:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * The remark as it was loaded when editing began; it stays null in new mode.
     */
    String originalRemark;

    TextView lengthIndicator = null;

    EditText contentEdit = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews and initButtons, because both look up views by
        // id.
        setContentView(R.layout.book_read_note_page);

        initViews();

        initButtons();
    }
}
