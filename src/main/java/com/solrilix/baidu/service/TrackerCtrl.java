/*
 * Drives one tracker, identified by its phone number, through two SMS command machines: an auto
 * machine for alarm and track settings and a once machine for single locate requests. Each machine
 * reports its outcome through a callback that writes the matching track, alarm or locate status to
 * the database and then broadcasts a state notice inside the app package. Replies come in through
 * auto_ack and once_ack. A located reply is geocoded by GetAddress, then stored, broadcast to the
 * map, may open the alarm hint screen, and plays a sound. cancle ends both machines and nulls
 * them, and the ack paths check for that.
 */
package com.solrilix.baidu.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.solrilix.baidu.AlarmHintAct;
import com.solrilix.baidu.App;
import com.solrilix.baidu.DB_Operation;
import com.solrilix.baidu.R;
import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.data.MonitorInfo;

public class TrackerCtrl {
	/**
	 * Number of trailing characters that isTeleNumSame compares when both numbers are at least
	 * this long.
	 */
	private static int JUDGE_NUMBER_LEN = 7;
	public String mTelephoneNumber=null;
	public SmsCtrlStateMechine mSetAuto_Mechine=null;
	public SmsCtrlStateMechine mSetOnce_Mechine=null;	
	private Context mContext=null;
	public boolean confirm_on_off=false;
	/**
	 * once_ack dereferences this request's contacts_info to read the tracker type, so any request
	 * placed here needs one.
	 */
	public TrackerCtrlReq mCurrentReq=null; 
	/**
	 * Holds at most one sound; start_media releases the old player before it creates a new one.
	 */
	private MediaPlayer media_player=null;
	
	public TrackerCtrl(String  telephone_number,Context	context){
		mTelephoneNumber=telephone_number;
		mContext=context;
		// Callback for settings commands: it rereads the stored contact and monitor rows on every
		// event, so the outcome is applied against the current database state rather than the
		// request that started it.
		mSetAuto_Mechine=new SmsCtrlStateMechine("auto",mContext,mTelephoneNumber,new SmsCtrlStateMechine.CtrlResault(){
			@Override
			public void resault(SmsCtrlStateMechine.CtrlLayerState event, int user_param) {
				DB_Operation db=App.getInstance().getDB_Operation();	
				ContactsInfo contacts_Info=db.get_tracker_info(mTelephoneNumber);
				MonitorInfo	monitor_info=db.selectMonitorInfo(mTelephoneNumber);
				// With no stored contact row or monitor row, nothing is written and no broadcast
				// is sent.
				if(contacts_Info==null || monitor_info==null ){
					return;
				}
				boolean alarm_enable=monitor_info.isAlarm_enable();
				boolean track_enable=monitor_info.isTrack_enable();
				switch(event){
					// On success the stored enable flags become confirmed OPENED or CLOSED
					// statuses, and the alarmed mask is reset to 0.
					case CMD_ACK_OK:
									db=App.getInstance().getDB_Operation();	
									db.storeTrackStatus(track_enable?ContactsInfo.FuncStatus.OPENED:ContactsInfo.FuncStatus.CLOSED,mTelephoneNumber);
									db=App.getInstance().getDB_Operation();	
									db.storeAlarmStatus(alarm_enable?ContactsInfo.FuncStatus.OPENED:ContactsInfo.FuncStatus.CLOSED,mTelephoneNumber);
									db=App.getInstance().getDB_Operation();	
									db.storeAlarmedMask(0,mTelephoneNumber);
									break;
					case CMD_ACK_ERROR:
									// A status already settled at OPENED or CLOSED is kept, and
									// only any other status is replaced by the error. For example,
									// with track CLOSED and alarm in any other state, only the
									// alarm becomes CMD_ERROR.
									if(ContactsInfo.FuncStatus.CLOSED!=contacts_Info.getTrack_status()
											&& ContactsInfo.FuncStatus.OPENED!=contacts_Info.getTrack_status()){
										db=App.getInstance().getDB_Operation();	
										db.storeTrackStatus(ContactsInfo.FuncStatus.CMD_ERROR,mTelephoneNumber);										
										}	
									if(ContactsInfo.FuncStatus.CLOSED!=contacts_Info.getAlarm_status()
											&& ContactsInfo.FuncStatus.OPENED!=contacts_Info.getAlarm_status()){	
										db=App.getInstance().getDB_Operation();	
										db.storeAlarmStatus(ContactsInfo.FuncStatus.CMD_ERROR,mTelephoneNumber);		
										}
									break;
					// A device failure overwrites all three statuses, including locate, whatever
					// was stored before.
					case  DEVICE_FAILTURE: 
											db=App.getInstance().getDB_Operation();		
											db.storeTrackStatus(ContactsInfo.FuncStatus.DEVICE_FAILTURE,mTelephoneNumber);
		 									db=App.getInstance().getDB_Operation();		
											db.storeAlarmStatus(ContactsInfo.FuncStatus.DEVICE_FAILTURE,mTelephoneNumber);
											db=App.getInstance().getDB_Operation();		
											db.storeLocateStatus(ContactsInfo.LocateStatus.DEVICE_FAILTURE,mTelephoneNumber);
											break;
									
					case NO_RESPOND:
									
									// Same rule as the error case: settled OPENED or CLOSED values
									// stay as they are.
									if(ContactsInfo.FuncStatus.CLOSED!=contacts_Info.getTrack_status()
											&& ContactsInfo.FuncStatus.OPENED!=contacts_Info.getTrack_status()){
										db=App.getInstance().getDB_Operation();			
										db.storeTrackStatus(ContactsInfo.FuncStatus.NO_RESPOND,mTelephoneNumber);										
										}
									if(ContactsInfo.FuncStatus.CLOSED!=contacts_Info.getAlarm_status()
											&& ContactsInfo.FuncStatus.OPENED!=contacts_Info.getAlarm_status()){
										db=App.getInstance().getDB_Operation();			
										db.storeAlarmStatus(ContactsInfo.FuncStatus.NO_RESPOND,mTelephoneNumber);	
										}							
									break;
					case SEND_SMS_FAILED:
									if(ContactsInfo.FuncStatus.CLOSED!=contacts_Info.getTrack_status()
											&& ContactsInfo.FuncStatus.OPENED!=contacts_Info.getTrack_status()){
										db=App.getInstance().getDB_Operation();				
										db.storeTrackStatus(ContactsInfo.FuncStatus.SEND_SMS_FAILED,mTelephoneNumber);										
										}
									if(ContactsInfo.FuncStatus.CLOSED!=contacts_Info.getAlarm_status()
											&& ContactsInfo.FuncStatus.OPENED!=contacts_Info.getAlarm_status()){
										db=App.getInstance().getDB_Operation();			
										db.storeAlarmStatus(ContactsInfo.FuncStatus.SEND_SMS_FAILED,mTelephoneNumber);	
										}
									break;
				}
				// Sent after every event, including events that no case handles, with
				// ONCE_LOCATE_MODE set to false.
				noticeListAct(mContext);
			}
		});
		
		// Callback for single locate commands: each event maps to one locate status, except device
		// failure, which also marks track and alarm.
		mSetOnce_Mechine=new SmsCtrlStateMechine("once",mContext,mTelephoneNumber,new SmsCtrlStateMechine.CtrlResault(){
			@Override
			public void resault(SmsCtrlStateMechine.CtrlLayerState    event, int user_param) {
				DB_Operation db;
				switch(event){
					case WAITING_ACK:
									db=App.getInstance().getDB_Operation();
									db.storeLocateStatus(ContactsInfo.LocateStatus.LOCATING,mTelephoneNumber);
									break;
					case CMD_ACK_OK: 
									db=App.getInstance().getDB_Operation();
									db.storeLocateStatus(ContactsInfo.LocateStatus.SUCCESS,mTelephoneNumber);
									break;
					case CMD_ACK_ERROR:
									db=App.getInstance().getDB_Operation();
									db.storeLocateStatus(ContactsInfo.LocateStatus.CMD_ERROR,mTelephoneNumber);
									break;
					case  DEVICE_FAILTURE: 
											db=App.getInstance().getDB_Operation();		
											db.storeTrackStatus(ContactsInfo.FuncStatus.DEVICE_FAILTURE,mTelephoneNumber);
		 									db=App.getInstance().getDB_Operation();		
											db.storeAlarmStatus(ContactsInfo.FuncStatus.DEVICE_FAILTURE,mTelephoneNumber);
											db=App.getInstance().getDB_Operation();		
											db.storeLocateStatus(ContactsInfo.LocateStatus.DEVICE_FAILTURE,mTelephoneNumber);
											break;
									
					case NO_RESPOND:
									db=App.getInstance().getDB_Operation();
									db.storeLocateStatus(ContactsInfo.LocateStatus.NO_RESPOND,mTelephoneNumber);
									break;
					case SEND_SMS_FAILED:
									db=App.getInstance().getDB_Operation();
									db.storeLocateStatus(ContactsInfo.LocateStatus.SEND_SMS_FAILED,mTelephoneNumber);
									break;
					case NO_PERMISSION:
									db=App.getInstance().getDB_Operation();
									db.storeLocateStatus(ContactsInfo.LocateStatus.NO_PERMISSION,mTelephoneNumber);
									break;	
					case NETWORK_ERROR:
									db=App.getInstance().getDB_Operation();
									db.storeLocateStatus(ContactsInfo.LocateStatus.NETWORK_ERROR,mTelephoneNumber);
									break;		
					case LOCATE_INVALID:
									db=App.getInstance().getDB_Operation();
									db.storeLocateStatus(ContactsInfo.LocateStatus.INVALID,mTelephoneNumber);
									break;							
				}
				// Sent for every event with ONCE_LOCATE_MODE set to true, so receivers can tell it
				// apart from the auto machine's notice.
				Intent intent=new Intent();
				intent.putExtra("LOCATION_TELEHPONE_NUMBER", mTelephoneNumber);
				intent.putExtra("ONCE_LOCATE_MODE", true);
				intent.setAction("baidu_Action__LOCATION_STATE_NOTIC");
				intent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(intent); 
			}	
		});
	}
    private    void    noticeListAct(Context    context){
		Intent intent=new Intent();
		intent.putExtra("LOCATION_TELEHPONE_NUMBER", mTelephoneNumber);
		intent.putExtra("ONCE_LOCATE_MODE", false);
		intent.setAction("baidu_Action__LOCATION_STATE_NOTIC");
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent); 
    }
	/**
	 * Builds an ONCE_LOCATE request for the given number, which may differ from mTelephoneNumber,
	 * and hands it to the once machine; its contact and monitor info stay null.
	 */
	public  void    process_single_locate_req(String tele_num) {
		TrackerCtrlReq	req=new TrackerCtrlReq();
		req.telephone_number=tele_num;
		req.type=TrackerCtrlReq.CtrlReqType.ONCE_LOCATE;
		mSetOnce_Mechine.send_sms_cmd(req);
		
	}
	/**
	 * Passes the caller's request unchanged to the auto machine.
	 */
	public  void    Tracker_process_req(TrackerCtrlReq    req){
		mSetAuto_Mechine.send_sms_cmd(req);

	}
	
	/**
	 * Sends a command that turns both alarm and track off, with an empty contact record, and then
	 * stops the auto machine.
	 */
	public void tracker_clean(){
			TrackerCtrlReq	req=new TrackerCtrlReq();
			req.telephone_number=mTelephoneNumber;
			req.type=TrackerCtrlReq.CtrlReqType.AUTO_LOCATE;
			req.monitor_info=new MonitorInfo();
			req.monitor_info.setAlarm_enable(false);
			req.monitor_info.setTrack_enable(false);
			req.contacts_info=new ContactsInfo();
			mSetAuto_Mechine.send_sms_cmd(req);	
			mSetAuto_Mechine.stop();
	}
	
	/**
	 * Feeds a settings reply to the auto machine and, only on ACK_OK, records the reported IMEI
	 * for the sender's number.
	 */
	public void	auto_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT yes_or_no,int reason,String tel_number,String IMEI){
		if(mSetAuto_Mechine!=null){
			mSetAuto_Mechine.sms_ack(yes_or_no,reason);
			}
		if(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_OK == yes_or_no){
			TrackerCtrl.update_tracker_IMEI(tel_number,IMEI);					
			}
	}
	
	/**
	 * A null locate means the reply carried no position: the once machine gets ACK_ERROR with the
	 * caller's error code, and no address is looked up.
	 */
	public void	once_ack(final LocateMessage	locate,int	error_code){
		if(locate==null){
			if(mSetOnce_Mechine!=null){
				mSetOnce_Mechine.sms_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_ERROR,error_code);
				}		
		}else{
			// A tracker of unknown type gets its IMEI recorded and the list refreshed right away,
			// before the address lookup finishes.
			if(mCurrentReq!=null && mCurrentReq.contacts_info.getTrackerType()==ContactsInfo.TrackerType.UNKNOW){
				TrackerCtrl.update_tracker_IMEI(locate.getSms_tel_number(),locate.getIMEI());
				noticeListAct(mContext);
				}
			// The once machine is acked only from these lookup callbacks, so its result waits on
			// the address lookup.
			GetAddress	getAddress=new GetAddress();
			getAddress.start(locate, new GetAddress.GetAddressResault(){
				@Override
				public void successful(LocateMessage locate) {
					// Only an empty address gets the placeholder text; a null address stays null.
					// After cancle the machine is gone, but the message is still stored and shown.
					if(mSetOnce_Mechine!=null) mSetOnce_Mechine.sms_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_OK,0);
					if(locate.getAddress()!=null && locate.getAddress().equals("")){
						locate.setAddress(mContext.getResources().getString(R.string.unknow_adress));			
					}
					new_locate_msg(locate);


				}
				@Override
				public void failed(LocateMessage locate, CoomixHttp.Reasion reasion) {
					// PARAM_ERROR acks with LOCATE_INVALID and an error address; any other failure
					// acks with ERROR_NETWORK_FAILTURE and keeps the address. In both cases the
					// message is still stored and shown.
					if(reasion==CoomixHttp.Reasion.PARAM_ERROR)
					{
						locate.setAddress(mContext.getResources().getString(R.string.track_get_address_error));
						if(mSetOnce_Mechine!=null) mSetOnce_Mechine.sms_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_ERROR, SmsCtrlStateMechine.LOCATE_INVALID);
					}
					else
					{
						
						if(mSetOnce_Mechine!=null) mSetOnce_Mechine.sms_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_ERROR, SmsCtrlStateMechine.ERROR_NETWORK_FAILTURE);
					}
					new_locate_msg(locate);

					
				}
				});
			
	
		}
	}
	/**
	 * Stores the message and then reads back the id of the row just added, so addMarkInfo must run
	 * first; the id is set before the map broadcast carries the message.
	 */
	private void	new_locate_msg(LocateMessage	locate){
		App.getInstance().getDB_Operation().addMarkInfo(locate);
		locate.setId(DB_Operation.get_locate_id_just_add());
		update_tracker_IMEI(locate.getSms_tel_number(),locate.getIMEI());	
		notic_map_act(locate);
		open_alarm_hint_act(locate);
		if(this.is_alarm(locate)){
			// Alarm messages play the alarm sound; all others play the locate sound.
			start_media(R.raw.alarm_sound);
		}else{
			start_media(R.raw.locate_sound);
		}			
	}
	       
	private	void	start_media(int resourceid){	
		 // Releasing first leaves media_player null below, so each call plays the sound on a fresh
		 // player at full volume.
		 stop_media();
	   	 if (media_player == null) 
	   	 {
	            media_player = MediaPlayer.create(mContext, resourceid);
	            media_player.setVolume(1, 1);
	            media_player.start();
       	 }
	}
	/**
	 * Stops the player only if it is playing, but always releases it and clears the field so the
	 * next start creates a new player.
	 */
	private	void	stop_media(){
       if(media_player!=null) 
       {
           if (media_player.isPlaying()) {
        	   media_player.stop();
           }
           media_player.release();
           media_player=null;
       }
	}
	/**
	 * A null or empty number or IMEI is only logged; otherwise the IMEI is written for that
	 * number.
	 */
	public static	void	update_tracker_IMEI(String	tel_number,String	new_IMEI){
		if(tel_number==null|| tel_number.equals("")|| new_IMEI==null || new_IMEI.equals("")){
			Log.d("TrackerCtrl","TEl:"+tel_number+"  IMEI:"+new_IMEI);
		}else{
			DB_Operation.update_imei(tel_number, new_IMEI);
		}
	}
	
	private	void	open_alarm_hint_act(LocateMessage	locate){
		   if(is_alarm(locate)){
		    Intent hint_intent=new Intent(mContext,AlarmHintAct.class);
		    // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an activity start the screen.
		    hint_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    Bundle alarm_bundle=new Bundle();
		    alarm_bundle.putSerializable("LOCATION_DATA", locate);
		    hint_intent.putExtras(alarm_bundle);
		    mContext.startActivity(hint_intent);
		   }
	}
	// alarm types 1, 2 and 3 count as alarms
	private	boolean	 is_alarm(LocateMessage locate){
		   if(	1 == locate.getAlarm_type()
			|| 	2 == locate.getAlarm_type()
			||  3 == locate.getAlarm_type()){
			   return true;
		   }
		   return	false;
	}
	/**
	 * Broadcasts the whole message under LOCATION_DATA together with mTelephoneNumber, not the
	 * message's own sender number.
	 */
	public	void	notic_map_act(LocateMessage	info){
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("LOCATION_DATA", info);
		intent.putExtras(bundle);
		intent.putExtra("LOCATION_TELEHPONE_NUMBER", mTelephoneNumber);
		intent.setAction("baidu_Action__LOCATION_DATA_NOTIC");
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);		
	}
	
	/**
	 * Cancels both machines, releases the sound and drops the references; auto_ack and once_ack
	 * check the machines for null.
	 */
	public void cancle(){
		if(mSetAuto_Mechine!=null) mSetAuto_Mechine.cancel();
		if(mSetOnce_Mechine!=null) mSetOnce_Mechine.cancel();
		stop_media();
		mTelephoneNumber=null;
		mSetAuto_Mechine=null;
		mSetOnce_Mechine=null;		
	}
	/**
	 * Null never matches. If both numbers have at least 7 characters, only their last 7 are
	 * compared; otherwise the numbers must be equal in full. For example, +440001234567 and
	 * 01234567 both end in 1234567 and match, while 12345 and 012345 do not, since one is shorter
	 * than 7.
	 */
	public static	boolean	isTeleNumSame(String	number_1,String	number_2){
		if(number_1==null || number_2==null ){
			return false;
		}
		if(number_1.length()>=JUDGE_NUMBER_LEN && number_2.length()>=JUDGE_NUMBER_LEN){
				String n1=number_1.substring(number_1.length()-JUDGE_NUMBER_LEN, number_1.length());
				String n2=number_2.substring(number_2.length()-JUDGE_NUMBER_LEN, number_2.length());
				Log.e("===============", n1+"  "+n2);
				if(n1.equals(n2)){
					return true;
				}else{
					return false;
				}
		}else{
			if(number_1.equals(number_2)){
				return true;
			}else{
				return false;
			}
		}
	}
}
