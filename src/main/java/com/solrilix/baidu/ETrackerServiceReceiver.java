/*
 * Handles connectivity-change broadcasts and ignores other actions. When the app's network manager
 * reports connected or connecting, it restarts the clock of the current TrackActivity if one
 * exists. Both outcomes are logged under the TrackService tag.
 */
package com.solrilix.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solrilix.baidu.utils.LogUtils;

public class ETrackerServiceReceiver extends BroadcastReceiver{

	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			if(App.getInstance()!=null
					&&App.getInstance().getNetWorkManager().isNetWorkCntedOrCnting())
			{
				log("Network is connected,NetWorkStatus:"+App.getInstance().getNetWorkManager().isNetWorkCntedOrCnting());
				if(TrackActivity.getInstance()!=null)
				{
					TrackActivity.getInstance().reStartClock();
				}
			}
			else
			{
				log("Network is disconnect,NetWorkStatus:"+App.getInstance().getNetWorkManager().isNetWorkCntedOrCnting());				
			}
		}
		
	}
	private void log(String msg)
    {
    	App.getInstance().getLog().logD(LogUtils.Tags.TrackService, msg);
    }


}
