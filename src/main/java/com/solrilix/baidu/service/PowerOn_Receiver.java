/*
 * On every broadcast it receives, checks whether TrackersCtrlService is running; if it isn't, sets
 * App's is_init_start_service flag and then starts the service through the
 * "baidu_TrackerCtrlService_start" action.
 */
package com.solrilix.baidu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrilix.baidu.App;
import com.solrilix.baidu.utils.LogUtils;

public class PowerOn_Receiver   extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    

		log("PowerOn_Receiver");
		if (App.is_service_working(context, TrackersCtrlService.class.getName()) == false) {
			App.getInstance().is_init_start_service = true;
			Intent service_intent = new Intent("baidu_TrackerCtrlService_start");
			context.startService(service_intent);
		}

	}
	

	private void log(String msg) {
		App.getInstance().getLog().logD(LogUtils.Tags.TrackService, msg);
	}
		
}
