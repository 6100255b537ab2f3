/*
 * Shows a splash image chosen by the locale's country, then opens MainActivity after two seconds
 * and finishes. If the tracker service is not already running, it also starts it through an action
 * intent. If the app reports it is already running, the activity finishes at once without a
 * layout. onDestroy cancels the pending start and frees the background bitmap.
 */
package com.solrilix.baidu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.solrilix.baidu.service.TrackersCtrlService;

/**
 * @function 闪屏
 * 
 *
 */
public class SplashActivity extends Activity {

	Handler mHandler = new Handler();
	//布局
	private LinearLayout mLayout;
	//背景图片
	private Bitmap mBG = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (App.getInstance().ismRuning()) {
			// 如果已经运行，则直接结束掉
			finish();
		} else {
			// 载入内容视图
			setContentView(R.layout.splash);
			mLayout=(LinearLayout)findViewById(R.id.ll_splash);
			//根据语言区分图片
			//中文
			if(getResources().getConfiguration().locale.getCountry().equals("CN")
					||getResources().getConfiguration().locale.getCountry().equals("TW")){
				
				// Country codes CN and TW get the Chinese image; every other country gets the
				// English one.
				mBG=BitmapFactory.decodeResource(getResources(), R.drawable.splash_cn);
				
			}else{//英文
				
				mBG=BitmapFactory.decodeResource(getResources(), R.drawable.splash_en);
			}
			
			mLayout.setBackgroundDrawable(new BitmapDrawable(mBG));
			mHandler = new Handler();
			// onDestroy removes this delayed run, so leaving the splash early does not still open
			// MainActivity.
			mHandler.postDelayed(startMain, 2000);
			
			if(!App.is_service_working(this, TrackersCtrlService.class.getName())){
				
				// The flag is set only on this branch, when this activity starts the service.
				App.getInstance().is_init_start_service = true;
				
				Intent service_intent = new Intent("baidu_TrackerCtrlService_start");
				
				startService(service_intent);
				
			}
			
		}
	}
	
	@Override
	protected void onDestroy() {
		
		if(mHandler!=null){
			mHandler.removeCallbacks(startMain);
			mHandler=null;
			// mLayout is null when onCreate finished early, so there is no bitmap to free in that
			// case.
			if(mLayout!=null){
				//背景大图片
				BitmapDrawable bd=(BitmapDrawable)mLayout.getBackground();
				//设置为空
				mLayout.setBackgroundResource(0);
				// The background is cleared and the drawable's callback removed before the bitmap
				// is recycled, so nothing still draws it.
				bd.setCallback(null);
				//回收
				if(mBG!=null){
					mBG.recycle();
				}
			}
		}
		super.onDestroy();
	}


	
	private Runnable startMain = new Runnable() {

		public void run() {

			startActivity(new Intent(SplashActivity.this, MainActivity.class));

			finish();
		}
	};
}
