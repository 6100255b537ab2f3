/*
 * Prompt dialog built on PublicDialog. The constructor sets the layout and finds the title and
 * content views. Each show*Button call sets the text of one of the layout's three buttons, makes
 * it visible and attaches its listener through PublicDialog.
 */
package com.solrilix.baidu.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrilix.baidu.R;

/**
 * 通用提示对话框：标题、内容和至多三个按钮，未调用 show*Button 的按钮不显示
 */
public class GeneralDialog extends PublicDialog {

	private TextView mTitle;
	private TextView mContent;

	public GeneralDialog(Context context, int theme) {
		super(context, theme);
		SetContentView(R.layout.general_dialog);
		mTitle = (TextView) findViewById(R.id.tv_dialog_title);
		mContent = (TextView) findViewById(R.id.tv_dialog_content);
	}

	@Override
	public void setTitle(int titleId) {
		mTitle.setText(titleId);
	}

	public void setContent(String content) {
		mContent.setText(content);
	}

	public void showLeftButton(int textId, View.OnClickListener listener) {
		showButton(R.id.bt_dialog_left, textId, listener);
	}

	public void showMiddleButton(int textId, View.OnClickListener listener) {
		showButton(R.id.bt_dialog_middle, textId, listener);
	}

	public void showRightButton(int textId, View.OnClickListener listener) {
		showButton(R.id.bt_dialog_right, textId, listener);
	}

	private void showButton(int buttonId, int textId, View.OnClickListener listener) {
		// Can be called again on the same button; the new text replaces the old one.
		Button button = (Button) findViewById(buttonId);
		button.setText(textId);
		button.setVisibility(View.VISIBLE);
		setOnClickListener(buttonId, listener);
	}
}
