/*
 * Asks the user to confirm installing a downloaded update. Confirm closes this screen, calls
 * cancelDownload on a MonitorNotification built in onCreate and opens the system package
 * installer. Cancel only closes the screen.
 */
package com.solrilix.baidu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import java.io.File;

public class DownloadActivity extends Activity implements View.OnClickListener {
	private Button mSure = null;
	private Button mCancel = null;
    private MonitorNotification notification = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_tip_layout);
		notification=new MonitorNotification(DownloadActivity.this);
		mSure = (Button)findViewById(R.id.bt_sure);
		mSure.setOnClickListener(this);
		mCancel = (Button)findViewById(R.id.bt_cancel);
		mCancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			this.finish();
			notification.cancelDownload();
			//打开安装界面
            Intent it = new Intent(Intent.ACTION_VIEW);   
            // The APK is looked up by a fixed file name in the root of external storage and tagged
            // with the Android package MIME type, so the installer receives the view intent.
            it.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "SolriLixBaiduUpdate.apk")), "application/vnd.android.package-archive");
            startActivity(it);
			break;
		case R.id.bt_cancel:
			this.finish();
			break;

		default:
			break;
		}
	}

}
