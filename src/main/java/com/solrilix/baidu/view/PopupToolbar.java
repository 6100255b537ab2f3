/*
 * Switches between a collapsed bar holding the close button and an expanded panel holding a
 * replaceable toolbar, tracked only through the two views' visibility. setContentView must run
 * first. It inflates the main layout, finds the views, applies the optional button backgrounds and
 * fills the toolbar frame, and the other methods read the views it stores. The buttons toggle
 * instantly, while closeToolbar can slide the panel down and hide it through the Handler once the
 * slide ends.
 */
package com.solrilix.baidu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrilix.baidu.R;

/**
 * 弹出工具条
 * 由一个打开和关闭按钮 以及工具条组成
 * 
 * */
public class PopupToolbar extends RelativeLayout{
	private LinearLayout		mPoptbClose;
	private RelativeLayout		mPoptbOpen;
	private FrameLayout			mToolbar;
	private Button				mClose;
	private Button				mOpen;
	
	private int					mCloseBG,mOpenBG;
	
	private Handler				mHandler;
	
	public PopupToolbar(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PopupToolbar);
		// -1 marks a missing attribute; setContentView then leaves that button's background as the
		// layout sets it.
		mCloseBG = ta.getResourceId(R.styleable.PopupToolbar_CloseButtonBG, -1);
		mOpenBG  = ta.getResourceId(R.styleable.PopupToolbar_OpenButtonBG, -1);
		ta.recycle();
		
		mHandler = new Handler();
	}

	/**
	 * 设置弹出工具条的布局文件以及默认的工具条布局文件
	 * 
	 * @param iTBId
	 * 			可变工具条布局文件
	 * */
	public void setContentView(Context context,int iMainId,int iTBId)
	{
		View layout = LayoutInflater.from(context).inflate(iMainId, 
				this,true);
		mPoptbClose = (LinearLayout) layout.findViewById(R.id.rl_poptb_close);
		mPoptbOpen  = (RelativeLayout) layout.findViewById(R.id.rl_poptb_open);
		mClose = (Button) layout.findViewById(R.id.bt_poptb_close);
		// Without a close background the close button keeps the layout's own.
		if(mCloseBG!=-1)
			mClose.setBackgroundResource(mCloseBG);
		mClose.setOnClickListener(closeOpenlistener);
		mOpen = (Button) layout.findViewById(R.id.bt_poptb_open);
		// The open button gets the click listener only when an open background was given;
		// otherwise clicks on it are not handled here.
		if(mOpenBG!=-1){
			mOpen.setBackgroundResource(mOpenBG);	
			mOpen.setOnClickListener(closeOpenlistener);
		}
		mToolbar = (FrameLayout) layout.findViewById(R.id.fl_poptb_toolbar);
		// Inflated without a parent, so the root's layout_ attributes are not applied;
		// removeAllViews keeps at most one toolbar in the frame.
		View toolbar = LayoutInflater.from(context).inflate(iTBId, null);
		mToolbar.removeAllViews();
		mToolbar.addView(toolbar);
	}
	
	/**
	 * 更改可变工具条的布局文件
	 * 
	 * @param
	 * 		iTBId:工具条布局
	 * 
	 * */
	public void SetToolbarView(Context context,int iTBId)
	{
		View toolbar = LayoutInflater.from(context).inflate(iTBId, null);
		mToolbar.removeAllViews();
		mToolbar.addView(toolbar);
	}
	
	/**
	 * 设置可变工具条上的Button的点击事件
	 * 
	 * @param
	 * 	iResId:Button的ResId
	 * 
	 * @return
	 * 	如果成功设置点击事件 返回true
	 * 	否则 返回false
	 * */
	public boolean setToolbarItemClickListener(int iResId,OnClickListener listener)
	{
		// Null until setContentView has run.
		if(mToolbar==null)
			return false;
		View view = mToolbar.findViewById(iResId);
		if(view==null)
			return false;
		else
			view.setOnClickListener(listener);
		return true;
	}
	
	/**
	 * 关闭工具条
	 * */
	public void closeToolbar(boolean bAnim)	
	{
		if(isOpen())
		{
			if(bAnim)
			{
				// Slides 300 pixels down over 500 ms, and the hide is posted with the same delay
				// so the panel disappears as the slide ends. Until then the panel stays visible,
				// so isOpen still returns true.
				Animation animation = new TranslateAnimation(0,0,0,300);
				animation.setDuration(500);
				mPoptbOpen.setAnimation(animation);
				mHandler.postDelayed(hideToolbar, 500);
			}
			else
			{
				// Cancels a pending animated hide so it cannot fire after this immediate close.
				mHandler.removeCallbacks(hideToolbar);
				mPoptbOpen.setVisibility(GONE);
				mPoptbClose.setVisibility(VISIBLE);
			}
		}
	}
	
	/**打开工具条
	 * */
	public void openToolbar()
	{
		// Opens at once, with no animation.
		if(!isOpen())
		{
			mPoptbClose.setVisibility(GONE);
			mPoptbOpen.setVisibility(VISIBLE);
		}
	}

	/**
	 * 工具条是否打开
	 * */
	public boolean isOpen()
	{
		// Open means the expanded panel is visible; the collapsed bar's visibility is not checked.
		return mPoptbOpen.getVisibility()==VISIBLE;
	}
	
	/**
	 * 获得工具条上的Button
	 * 
	 * @param
	 * 	iResid:Button ResId
	 * 
	 * @return 如果没有获得对应的Button,则返回null
	 * */
	public View getToolbarItem(int iResid)
	{
		if(mToolbar==null)
			return null;
		else
			return mToolbar.findViewById(iResid);
	}
	
	private OnClickListener closeOpenlistener = new OnClickListener()
	{

		public void onClick(View v) {
			switch (v.getId()) {
			// bt_poptb_close opens the toolbar and bt_poptb_open closes it.
			case R.id.bt_poptb_close:
				mPoptbClose.setVisibility(GONE);
				mPoptbOpen.setVisibility(VISIBLE);
				break;
			case R.id.bt_poptb_open:
				mPoptbOpen.setVisibility(GONE);
				mPoptbClose.setVisibility(VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	private Runnable hideToolbar = new Runnable()
	{

		public void run() {
			mPoptbOpen.setVisibility(GONE);
			mPoptbClose.setVisibility(VISIBLE);
		}
	};
	
}
