/*
 * Lets the user enter an order code for the current book and checks it, from a two-button command
 * bar. initControllers sets the page key, title, list state 1 and the order layout, and adds a
 * BookListPresenter when none is set. onPostLoad binds both bar buttons to this page's onClick.
 * Button 1 runs the ownership check as a background task and shows a toast with the result, and
 * button 2 goes back through the page controller.
 */
package com.lorraro.wefound.ui.ebook.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.ebook.widget.SimpleBookPage;
import com.lorraro.wefound.ui.ToastHelper;
import com.lorraro.wefound.widget.RunTask;
import com.lorraro.wefound.widget.ValueHolder;

/**
 * 购买页面
 * 按键绑定
 */
public class BaseBookOrderPage extends SimpleBookPage implements View.OnClickListener {
	/**
	 * Both buttons are used without null checks, so the loaded layout must contain cmd_bar_btn_1
	 * and cmd_bar_btn_2; that is why this runs from onPostLoad.
	 */
	private void bindButtons() {
		// 查找按钮
		Button btn1 = (Button) findViewById(R.id.cmd_bar_btn_1);
		Button btn2 = (Button) findViewById(R.id.cmd_bar_btn_2);
		// 绑定事件
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
	}
	
	@Override
	protected void initControllers() {
		setPageKey("page_web");
		
		setTitleRes(R.string.book_order_title);
		setListState(1);
		setContentLayoutId(R.layout.book_order_page);
		if(getBookModel()==null){
			setBookModel(new BookListPresenter());
		}
		super.initControllers();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cmd_bar_btn_1:
			EditText field = (EditText) findViewById(R.id.book_order_edit);
			if (field != null) {
				// Button 1 sends the entered password with the controller's page id for the
				// ownership check in the background and toasts the answer. Nothing happens if the
				// field, model or controller is missing.
				final String password = field.getText().toString();
				if (bookModel != null && pageController != null) {
					// Copied into final locals so the anonymous runnables can use them.
					final BookListPresenter model = bookModel;
					final String url = pageController.getIntentPageId();
					// Carries the result from the background runnable to the runnable that shows
					// the toast.
					final ValueHolder owned = new ValueHolder();
					new RunTask(this, new Runnable() {
						public void run() { owned.value = model.isBookOwned(url, password); }
					}, new Runnable() {
						// Only Boolean.TRUE counts as owned; null or any other value shows the
						// failure message.
						public void run() { ToastHelper.showToast(BaseBookOrderPage.this, Boolean.TRUE.equals(owned.value) ? "订购成功。" : "订购码无效，尚未订购。"); }
					}, true, true, true, getString(R.string.hint_posting_request)).execute();
				}
			}
			break;
		case R.id.cmd_bar_btn_2:
			if (pageController != null) {
				pageController.goBack(false);
			}
			break;
		}
	}
	
	@Override
	protected void onPostLoad() {
		super.onPostLoad();
		bindButtons();
	}
}
