package com.solrilix.baidu;

import android.content.Context;

import com.solrilix.baidu.view.PublicDialog;
import com.solrilix.baidu.view.WheelView;

public class ContactsQueryDialog extends PublicDialog {
	public ContactsQueryDialog(Context context, IDialogCallback callback) {
		super(context, callback);
	}

	public static ContactsQueryDialog getInstance() {
		return null;
	}

	public void changeDate(WheelView year, WheelView month, WheelView day) {
	}
}
