package com.lorraro.wefound.ui.ebook.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.ebook.widget.SimpleBookPage;

/**
 * 购买页面
 * 按键绑定
 */
public class BaseBookOrderPage extends SimpleBookPage implements View.OnClickListener {
	/**
	 * Both command-bar buttons must exist in the layout, because neither lookup is checked for
	 * null.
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
				// ownership check. Nothing happens if the field, model or controller is missing.
				String password = field.getText().toString();
				if (bookModel != null && pageController != null) {
					bookModel.isBookOwned(pageController.getIntentPageId(), password);
				}
			}
			break;
		case R.id.cmd_bar_btn_2:
			if (pageController != null) {
				// Button 2 goes back with false.
				pageController.goBack(false);
			}
			break;
		}
	}
	
	@Override
	protected void onPostLoad() {
		super.onPostLoad();
		// Buttons are bound only after the base setup has built the views.
		bindButtons();
	}
}
