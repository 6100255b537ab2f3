/*
 * Receives SMS broadcasts. First, if the tracker control service is not running, it is started.
 * Each PDU is then decoded into an SmsMessage, and its sender, body and time are passed to
 * SmsParserCommon.parse. If every message returns true, the broadcast is aborted; a false result
 * for any message lets it go on to other receivers.
 */
package com.solrilix.baidu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.solrilix.baidu.App;
import com.solrilix.baidu.utils.LogUtils;

import java.util.Date;

public class SMSReceiver extends BroadcastReceiver {

	public static final String STATUS = "SMS_RECEIVE_STATUS";
	private String smsBody = null;
	private String smsNumber = null;
	private StringBuilder perBody = null;
	private StringBuilder perNumber = null;
	private Bundle mBundle = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    
		
		if (App.is_service_working(context, TrackersCtrlService.class.getName()) == false) {
			Intent service_intent = new Intent("baidu_TrackerCtrlService_start");
			context.startService(service_intent);
		}
		
		perBody = new StringBuilder();
		perNumber = new StringBuilder();
		
		boolean have_normal_sms = false;
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The "pdus" extra holds one raw byte array per message, and each one is decoded
			// separately.
			Object[] _pdus = (Object[]) bundle.get("pdus");
	        SmsMessage[] message = new SmsMessage[_pdus.length];
	        for (int i = 0; i < _pdus.length; i++) {
	            message[i] = SmsMessage.createFromPdu((byte[]) _pdus[i]);
	        }
	        
            log("BroadcastReceiver  catched ----------------------------------------");
			
	        for (SmsMessage currentMessage : message) {
                Date sms_time;
                // A timestamp of zero or less is replaced by the time of receipt, so the parser
                // always gets a date.
                if (currentMessage.getTimestampMillis() > 0){
                    sms_time = new Date(currentMessage.getTimestampMillis());
                }
                else {
                    sms_time = new Date();
                }
	        	
	        	if (SmsParserCommon.parse(
	        					currentMessage.getDisplayOriginatingAddress(),
	        					currentMessage.getDisplayMessageBody(),
	        					sms_time) == false)
	        	{
	        		// One message that the parser did not take is enough to keep the broadcast
	        		// going.
	        		have_normal_sms = true;
	        	}		
	        }
	        
			//所有短信均已被解析时，阻止广播继续传给系统
	        if (false == have_normal_sms) {
	        	// abortBroadcast only has an effect on an ordered broadcast; it stops delivery to
	        	// receivers of lower priority.
	        	abortBroadcast();
	        }
		}
	}
	
	private void log(String msg) {
		App.getInstance().getLog().logD(LogUtils.Tags.TrackService, msg);
	}
}
