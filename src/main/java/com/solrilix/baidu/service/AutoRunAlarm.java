/*
 * Broadcast receiver that starts the tracker control service by its intent action, only when the
 * app reports that the service class is not already running.
 */
package com.solrilix.baidu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrilix.baidu.App;

public class AutoRunAlarm extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (!App.is_service_working(context, TrackersCtrlService.class.getName()))
		{
	        Intent service_intent = new Intent("baidu_TrackerCtrlService_start");      
			context.startService(service_intent);
		}
	}

}
