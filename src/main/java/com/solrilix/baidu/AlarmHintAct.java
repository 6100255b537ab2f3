/*
 * Shows an alarm notice for a tracker message passed in the starting intent, filling in a title by
 * alarm type, the sender's number, the contact name and the time. For a contact with stored
 * monitor settings, it records the alarm type in the contact's alarmed bitmask. Depending on
 * tracker model and on which alarms are enabled with zero delay, it then turns alarms off for that
 * contact and broadcasts the change. The same settings decide whether this alarm counts as
 * one-shot, which switches the first button between re-enabling and disabling alarms. Either
 * choice is saved, a location-task update is broadcast, and the screen closes.
 */
package com.solrilix.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.data.ContactsInfo.FuncStatus;
import com.solrilix.baidu.data.MonitorInfo;
import com.solrilix.baidu.service.LocateMessage;

public class AlarmHintAct extends Activity 
{
	private LocateMessage locate_msg = null;
	private ContactsInfo contacts_info = null;
	private MonitorInfo mMonitorInfo = null;
	private TextView tvTitle = null;
	private TextView tvName = null;
	private TextView tvTel_number = null;
	private TextView tvDate_time = null;
	private TextView once_alarm_hint = null;
	private Button btCloseAlarm = null;
	private Button btCloseHint = null;
	/**
	 * Set in onCreate before the click listener is attached and read inside it, so the button's
	 * action matches the label shown.
	 */
	private boolean is_once_alarm = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_hint_layout);
		// The starting intent must carry a LocateMessage under this key, since every later step
		// reads it.
		locate_msg = (LocateMessage)getIntent().getSerializableExtra("LOCATION_DATA");
		tvTitle = (TextView)findViewById(R.id.alarm_hint_type);
		tvName = (TextView)findViewById(R.id.alarm_hint_name);
		tvTel_number = (TextView)findViewById(R.id.alarm_hint_tel_number);
		tvDate_time = (TextView)findViewById(R.id.alarm_hint_date_time);
		once_alarm_hint = (TextView)findViewById(R.id.once_alarm_hint);
		btCloseAlarm = (Button)findViewById(R.id.bt_alarm_hing_close_alarm);
		btCloseHint = (Button)findViewById(R.id.bt_alarm_hing_close_hint);
		// Types 1 to 3 each pick their own title string, and any other value falls to the
		// unknown-alarm string.
		switch(locate_msg.getAlarm_type())
		{
		default:
			tvTitle.setText(R.string.alarm_hing_unknow_alarm);
			break;
		case 1:
			tvTitle.setText(R.string.alarm_hing_area_alarm);
			break;
		case 2:
			tvTitle.setText(R.string.alarm_hing_vibration_alarm);
			break;
		case 3:
			tvTitle.setText(R.string.alarm_hing_sound_alarm);
			break;
		}
		tvTel_number.setText(locate_msg.getTel_number());
		// Both lookups use the message's phone number and either may return null; the bitmask and
		// one-shot logic below run only when both are found.
		contacts_info = DB_Operation.get_tracker_info(locate_msg.getTel_number());
        mMonitorInfo = DB_Operation.selectMonitorInfo(locate_msg.getTel_number());
        Log.d("ALARM----"," "+contacts_info+" "+mMonitorInfo+" "+
        		locate_msg.getAlarm_type()+" "+(mMonitorInfo != null ? String.valueOf(mMonitorInfo.getSound_alarm_delay()) : "null")+" ");
        if(contacts_info != null && mMonitorInfo != null)
        {
        	switch (contacts_info.getTrackerType())
            {
                // For these models only types 1 and 2 count: type 1 sets bit 0x2 and type 2 sets
                // bit 0x4, so a mask of 0x6 means both have fired.
                case GT03A:
                case GT03B:
                	if( 1 == locate_msg.getAlarm_type() || 2 == locate_msg.getAlarm_type())
                	{	
                		if(mMonitorInfo.isAlarm_enable())
                    	{
                			// one bit per alarm type that has already fired
                			int new_mask = contacts_info.getAlarmed_mask() | (1<< locate_msg.getAlarm_type());
                        	contacts_info.setAlarmed_mask(new_mask);
                        	App.getInstance().getDB_Operation().storeAlarmedMask( new_mask, locate_msg.getTel_number());
                        	// With both alarm kinds disabled, any type-1 or type-2 alarm switches
                        	// alarms off at once.
                        	if(!mMonitorInfo.isAlarm_area_enable() && !mMonitorInfo.isAlarm_vibration_enable())
                        	{
                        		once_alarm_force_close(contacts_info);
                        	}
                        	else if( mMonitorInfo.isAlarm_area_enable() && !mMonitorInfo.isAlarm_vibration_enable())
                        	{
                        		// Tests the area bit, which may come from this alarm or one saved
                        		// earlier; a mask of 0x2 or 0x6 closes, while 0x4 alone does not.
                        		if((new_mask & 0x2) > 0)
                        		{
                        			once_alarm_force_close(contacts_info);
                        		}
                        	}
                        	else if( !mMonitorInfo.isAlarm_area_enable() &&  mMonitorInfo.isAlarm_vibration_enable())
                        	{
                        		// A nonzero vibration delay leaves alarms on here, whatever the
                        		// mask holds.
                        		if(mMonitorInfo.getAlarm_vibration_delay() == 0)
                        		{
                        			if((new_mask & 0x4) > 0)
                            		{
                            			once_alarm_force_close(contacts_info);
                            		}
                        		}
                        	}
                        	else if( mMonitorInfo.isAlarm_area_enable() &&  mMonitorInfo.isAlarm_vibration_enable())
                        	{
                        		// The inner vibration-bit test decides on its own: a mask of 0x2
                        		// passes this check but does not close, while 0x4 or 0x6 with zero
                        		// delay does.
                        		if(( new_mask & (0x2 | 0x4) ) > 0 
                				  && mMonitorInfo.getAlarm_vibration_delay() == 0)
                            	{
                        			if((new_mask & 0x4) > 0)
                            		{
                            			once_alarm_force_close(contacts_info);
                            		}
                            	}
                        	}
                    	}
                	}
                	break;
    			// These models react only to type 3, whose bit is 1<<3 = 0x8.
    			case LB01BS:
    			case LB01BG:
    				if(3 == locate_msg.getAlarm_type())
                	{
    					if(mMonitorInfo.isAlarm_enable() && mMonitorInfo.getSound_alarm_delay() == 0 
    						&& 1 != mMonitorInfo.getSound_alarm_operation())
    					{
	                    	int new_mask = contacts_info.getAlarmed_mask() | (1<< locate_msg.getAlarm_type());
	                    	contacts_info.setAlarmed_mask(new_mask);
	                    	App.getInstance().getDB_Operation().storeAlarmedMask( new_mask, locate_msg.getTel_number());
	                		once_alarm_force_close(contacts_info);
    					}
                	}
    				break;
    			default:
    				break;
            }
        	// Decided from the monitor settings and alarm type alone, independent of tracker model
        	// and of the mask.
        	switch(locate_msg.getAlarm_type())
    		{
    		case 1:
    			if(mMonitorInfo.isAlarm_area_enable() )
    			{	
    				is_once_alarm = true;
    			}	
    			break;
    		case 2:
    			if(mMonitorInfo.isAlarm_vibration_enable() && mMonitorInfo.getAlarm_vibration_delay() == 0)
    			{
    				is_once_alarm = true;
    			}	
    			break;
    		case 3:
    			// The same test as the force-close above: a sound operation of 1 leaves alarms on.
    			if(mMonitorInfo.isAlarm_enable() && mMonitorInfo.getSound_alarm_delay() == 0
    				&& 1 != mMonitorInfo.getSound_alarm_operation())
    			{
    				is_once_alarm = true;
    			}
    			break;
    		}
        }
        
		if(contacts_info != null)
			tvName.setText(contacts_info.getName());
		tvDate_time.setText(locate_msg.getTimeNorm());
		// When one-shot, the first button is relabelled to re-open alarms and the hint is shown,
		// matching the enable branch of the click handler.
		if(is_once_alarm)
		{
			btCloseAlarm.setText(R.string.re_open_alarm);
			once_alarm_hint.setVisibility(View.VISIBLE);
		}
		btCloseAlarm.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// One-shot alarms are re-enabled with status OPENING; otherwise alarms are
				// disabled with status CLOSING.
				if(is_once_alarm)
				{
					App.getInstance().getDB_Operation().store_alarm_enable(locate_msg.getTel_number(), true);
					App.getInstance().getDB_Operation().storeAlarmStatus(FuncStatus.OPENING, locate_msg.getTel_number());
				}
				else
				{
					App.getInstance().getDB_Operation().store_alarm_enable(locate_msg.getTel_number(), false);
					App.getInstance().getDB_Operation().storeAlarmStatus(FuncStatus.CLOSING, locate_msg.getTel_number());
				}
				// Sent after the database writes in both branches.
				settingChangeBoradcast(locate_msg.getTel_number());
				AlarmHintAct.this.finish();
			}
		});
		btCloseHint.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				AlarmHintAct.this.finish();
			}
		});
	}
	/**
	 * Disables alarms for the contact both in the database and in the passed object, marks it
	 * CLOSED, then broadcasts it with status 1 and its number under the key oldeNumber.
	 */
	private void once_alarm_force_close( ContactsInfo contacts_info )
	{
		App.getInstance().getDB_Operation().store_alarm_enable(contacts_info.getMobile_number(), false);
		contacts_info.setAlarm_status(FuncStatus.CLOSED);
		App.getInstance().getDB_Operation().storeAlarmStatus( FuncStatus.CLOSED, contacts_info.getMobile_number());
		// The contact travels in the extras under info, so it carries the CLOSED status and the
		// mask set just before the call.
		Bundle bundle = new Bundle();  
        bundle.putSerializable("info", contacts_info);
        Intent intent = new Intent();  
        intent.putExtras(bundle); 
    	intent.putExtra("status", 1);
    	intent.putExtra("oldeNumber", contacts_info.getMobile_number());
        intent.setAction("baidu_CONTACTS_CHANGE_STATUS");                        
        sendBroadcast(intent);
	}
	/**
	 * onDestroy, onStart and onStop add nothing beyond their superclass calls.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
	}
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	/**
	 * Sends the phone number under LOCATION_TELEHPONE_NUMBER with the update-location-task action;
	 * in this file it is called only from the first button's click handler.
	 */
	private void settingChangeBoradcast(String mobile_number)
    {
    	Intent mintent = new Intent();
		mintent.putExtra("LOCATION_TELEHPONE_NUMBER", mobile_number);
		mintent.setAction("baidu_Action__UPDATE_LOCATION_TASK");
		sendBroadcast(mintent);
    }
}
