/*
 * A dialog that takes a layout id through SetContentView and attaches click listeners to views
 * inside it. It holds an optional callback for subclasses.
 */
package com.solrilix.baidu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/***
 * 对话框
 * 
 * */
public class PublicDialog extends Dialog {

	public interface IDialogCallback{
		public int transmitData(Object obj);
	}

	/**
	 * Null unless passed to a constructor; it is protected so subclasses can call it.
	 */
	protected IDialogCallback mCallback = null;
	private int mLayout;

	public PublicDialog(Context context) {
		super(context);
	}

	public PublicDialog(Context context, int iTheme) {
		super(context,iTheme);
	}

	public PublicDialog(Context context, int iTheme, IDialogCallback callback) {
		super(context,iTheme);
		mCallback = callback;	
	}

	public PublicDialog(Context context, IDialogCallback callback) {
		super(context);
		mCallback = callback;	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void SetContentView(int iView){
		mLayout = iView;
		setContentView(mLayout);
	}

	public boolean setOnClickListener(int iResId,View.OnClickListener listener){

		View mView = findViewById(iResId);

		// Returns false when the id is not in the content view, for example before SetContentView.
		if(null == mView)
			return false;
		mView.setOnClickListener(listener);
		return true;
	}
}
