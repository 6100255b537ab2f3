package com.solrilix.baidu.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TrackersCtrlService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
