/*
 * A title bar view that inflates its own layout holding an image on each side and a text title.
 * Clicks on those three children go to a single ActionListener, and setters restyle them. Each
 * setter, and the click routing, does nothing for a child the layout lacks.
 */
package com.lorraro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;

public class ActionBar extends LinearLayout implements View.OnClickListener {
	ImageView leftView;
	ImageView rightView;
	TextView centerView;
	ActionListener actionListener;

	public ActionBar(Context context) {
		super(context);
		initViews();
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Both constructors call this. The layout is inflated with this view as parent, so the
	 * children sit inside the bar and findViewById can find them at once.
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.action_bar, this,
				true);

		leftView = (ImageView) findViewById(R.id.action_leftview);
		if (leftView != null) {
			leftView.setOnClickListener(this);
		}

		rightView = (ImageView) findViewById(R.id.action_rightview);
		if (rightView != null) {
			rightView.setOnClickListener(this);
		}

		centerView = (TextView) findViewById(R.id.action_centerview);
		if (centerView != null) {
			centerView.setOnClickListener(this);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setTitleSize(float size) {
		if (centerView != null) {
			centerView.setTextSize(size);
		}

	}

	public void setTitleColor(int color) {
		if (centerView != null) {
			centerView.setTextColor(color);
		}

	}

	public void setTitle(String title) {
		if (centerView != null) {
			centerView.setText(title);
		}
	}

	public void setLeftIcon(Drawable icon) {
		if (leftView != null) {
			leftView.setImageDrawable(icon);
		}
	}

	public void setRightIcon(Drawable icon) {
		if (rightView != null) {
			rightView.setImageDrawable(icon);
		}
	}


	@Override
	public void onClick(View view) {
		// Clicks are dropped while no listener is set. Any clicked view other than the two icons,
		// which here means the title, reaches onTitleClick.
		if (actionListener != null) {
			switch (view.getId()) {
				case R.id.action_leftview: {
					actionListener.onLeftClick();
					break;
				}
				case R.id.action_rightview: {
					actionListener.onRightClick();
					break;
				}
				default : {
					actionListener.onTitleClick();
				}
					
			}
		}
	}

	/**
	 * Only one listener is kept: a new call replaces the old one, and null turns click forwarding
	 * off.
	 */
	public void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}
}
