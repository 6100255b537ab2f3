/*
 * Sends SMS commands to one phone number through a four-state machine. A request is first held for
 * a short window in which a newer one replaces it. It is then sent and its acknowledgement
 * awaited, followed by a fixed gap during which further requests are held rather than sent.
 * Requests enter through send_sms_cmd and acknowledgements through sms_ack, while three timers
 * post their expiry to Handlers so that timeouts reach event_process as events. Each outcome goes
 * to the CtrlResault listener as a CtrlLayerState, and a broadcast receiver watches the send
 * result of this instance's own SMS.
 */
package com.solrilix.baidu.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;

import com.solrilix.baidu.App;
import com.solrilix.baidu.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SmsCtrlStateMechine {
	public enum CtrlLayerState {
		WAITING_ACK,
		CMD_ACK_OK,
		CMD_ACK_ERROR,
		DEVICE_FAILTURE,
		NO_RESPOND,
		SEND_SMS_FAILED,
		NO_PERMISSION,
		NETWORK_ERROR,
		LOCATE_INVALID,

		;

		/**
		 * Ordinal-based, so the int form depends on constant order; inserting a constant in the
		 * middle shifts every later value.
		 */
		public static int get_int(CtrlLayerState t){
			return t.ordinal();
		}
		/**
		 * Inverse of get_int; an int outside 0..8 throws ArrayIndexOutOfBoundsException.
		 */
		public static CtrlLayerState get_enum(int i){
			return CtrlLayerState.values()[i];
		}
	}
	/**
	 * user_param carries sms_ack's value only for CMD_ACK_OK; every other state arrives with 0,
	 * since requests and timeouts enter with 0 and error codes are replaced by 0.
	 */
	public interface CtrlResault {
		public abstract void resault(CtrlLayerState state,int user_param);
	}

	/**
	 * IDLE: nothing pending; REGRETTABLE: a request is held for the 5 s window; WAITING: sent, ack
	 * awaited; BLOCKING: the 10 s gap after an ack, error or newer request, during which requests
	 * are only held.
	 */
	private enum SMS_CTRL_STATE {
		IDLE,
		REGRETTABLE,
		WAITING,
		BLOCKING,
	}
	/**
	 * Only SEND_REQ, ACK_OK and ACK_ERROR come from outside; the three timeouts are raised by the
	 * handlers. An event with no case for the current state is logged and otherwise ignored.
	 */
	public enum SMS_CTRL_EVENT {
		SEND_REQ,
		ACK_TIMEOUT,
		REGRETTABLE_TIMEOUT,
		ACK_OK,
		ACK_ERROR,
		BLOCK_TIMEOUT,
	}
	
	private CtrlResault mCtrlResault = null;
	
	/**
	 * -1 until the first send seeds it; after that it rises by one per new SMS, while a resend
	 * reuses it.
	 */
	public int mCmdSerialNumber = -1;
	private String mPhoneNumber = null;
	/**
	 * The request most recently handed to send_sms, kept so a retry can resend it.
	 */
	private TrackerCtrlReq ctrl_req_last = null;
	/**
	 * The request waiting for the regret window or block gap to end; a newer request overwrites
	 * it.
	 */
	private TrackerCtrlReq ctrl_req_pendding = null;
	/**
	 * Reset to 0 on each successful new send and incremented on each ack timeout.
	 */
	private int retry_cnt = 0;
	private String mType = null;
	
	private Context mContext;
	private SmsManager mSmsManager;
	private PendingIntent sentPI;
	private PendingIntent deliveredPI;
	private static final String SENT = "SMS_SENT";
	private static final String DELIVERED = "SMS_DELIVERED";
	private BroadcastReceiver sentBroadcastReceiver;
	private BroadcastReceiver deliveredBroadcastReceiver;

	private static final int ACK_TIMEOUT_TIME = 120*1000 ;	// 2 min
	/**
	 * retry_cnt++ < 0 is false even on the first timeout (0 < 0), so an unanswered command is
	 * reported once as NO_RESPOND and the machine goes idle.
	 */
	private static final int RETRY_CNT_MAX = 0 ;		// 无重试
	/**
	 * Each handler cancels its own timer before raising the event, so the periodic schedule fires
	 * only once per Set.
	 */
	private Handler mAckHandler = null;
	private Timer   mAckTimer = null;
	private TimerTask mAckTask = null;
	
	private static final int REGRETTABLE_TIMEOUT_TIME = 5*1000 ;// 5s
	private Handler mRegretHandler = null;
	private Timer   mRegretTimer = null;
	private TimerTask mRegretTask = null;
	
	private static final int BLOCK_TIMEOUT_TIME = 10*1000 ;// 10s
	private Handler mBlockHandler = null;
	private Timer   mBlockTimer = null;
	private TimerTask mBlockTask = null;
	
	private SMS_CTRL_STATE mState = SMS_CTRL_STATE.IDLE;
	
	
	public SmsCtrlStateMechine(String type,Context con,String phoneNumber,CtrlResault resault_cb){
		mCtrlResault = resault_cb;
		mPhoneNumber = phoneNumber;
		mType = type;
		// A no-argument Handler binds to the constructing thread's Looper, so the constructor
		// needs a thread that has one, and timeout events run there rather than on the Timer
		// threads.
		mAckHandler = new Handler(){   
		    @Override   
		    public void handleMessage(Message msg) {   
		        super.handleMessage(msg);
		        AckTimerCancel();
		        event_process(SMS_CTRL_EVENT.ACK_TIMEOUT,null,0);
		    }   
		};
		mRegretHandler = new Handler(){   
		    @Override   
		    public void handleMessage(Message msg) {   
		        super.handleMessage(msg);
		        RegretTimerCancel();
		        event_process(SMS_CTRL_EVENT.REGRETTABLE_TIMEOUT,null,0);
		    }   
		};
		mBlockHandler = new Handler(){   
		    @Override   
		    public void handleMessage(Message msg) {   
		        super.handleMessage(msg);
		        BlockTimerCancel();
		        event_process(SMS_CTRL_EVENT.BLOCK_TIMEOUT,null,0);

		    }   
		};
		mContext = con;
		// Registers receivers through mContext, so it must come after mContext is assigned.
		initSms();
	}
   	
	/**
	 * Forgets the held and last requests but keeps state and timers; a later REGRETTABLE_TIMEOUT
	 * then finds nothing held, skips the send and leaves the state REGRETTABLE.
	 */
	public void init(){
		ctrl_req_last = null;
		ctrl_req_pendding = null;
	}

	/**
	 * Stops the regret, ack and block timers, silences the listener and unregisters the receivers.
	 * The ack and block handlers are cleared afterwards, so Set calls for those timers must not
	 * follow.
	 */
	public void cancel(){
		RegretTimerCancel();
		AckTimerCancel();
		BlockTimerCancel();
		mAckHandler = null;
		mBlockHandler = null;
		stop();
	}
	/**
	 * Silences the listener and unregisters the receivers. Timers and state keep running, so a
	 * held request still goes out.
	 */
	public void stop(){
		mCtrlResault = null;
		if(sentBroadcastReceiver != null){
			mContext.unregisterReceiver(sentBroadcastReceiver);
			mContext.unregisterReceiver(deliveredBroadcastReceiver);
			sentBroadcastReceiver = null;
		}
	}
	
	/**
	 * Every outcome passes through here; once stop clears the listener, outcomes are dropped while
	 * transitions continue.
	 */
	private void resault(CtrlLayerState t,int user_param){
		if(mCtrlResault != null) mCtrlResault.resault(t, user_param);
	}
	
	/**
	 * Enters with user_param 0, so WAITING_ACK reaches the listener with 0.
	 */
	public void send_sms_cmd(TrackerCtrlReq req){
		event_process(SMS_CTRL_EVENT.SEND_REQ,req,0);
	}
	public void sms_ack(SMS_CTRL_EVENT event_id,int user_param){
		event_process(event_id,null,user_param);
	}
	/**
	 * Called from the caller's thread for requests and acks, from the Handler thread for timeouts
	 * and from the sent receiver; state is read and written without locks.
	 */
	private void event_process(SMS_CTRL_EVENT event_id,TrackerCtrlReq req,int user_param){
		log(mPhoneNumber+"\t" + "T:"+mType+", S:" + mState+ ", EV:" + event_id+",p:"+user_param);
		switch (mState) {
		        
		        case IDLE:{
		                switch (event_id) {
		                        
		                        // Nothing goes out yet: the request is held for 5 s so a newer one
		                        // can replace it, while the listener already hears WAITING_ACK.
		                        case SEND_REQ:{
		                                ctrl_req_pendding = req;
		                                RegretTimerSet(REGRETTABLE_TIMEOUT_TIME);
		                                mState = SMS_CTRL_STATE.REGRETTABLE;
		                                resault(CtrlLayerState.WAITING_ACK,user_param);
		                                
		                        }
		                        break;
		                        // An ack arriving while idle, for example after the 2 min wait
		                        // gave up, is still reported but changes no state.
		                        case ACK_OK:{
		                                resault(CtrlLayerState.CMD_ACK_OK,user_param);

		                        }
		                        break;
		                        case ACK_ERROR:{
		        					// The listener gets 0, not the code.
		        					switch(user_param){
		        					case ERROR_DEVICE_FAILTURE :
		        						resault(CtrlLayerState.DEVICE_FAILTURE,0);
		        						 break;
		        					case ERROR_NO_PERMISSION :
		        						resault(CtrlLayerState.NO_PERMISSION,0);
		        						 break;
		        					case ERROR_NETWORK_FAILTURE :
		        						resault(CtrlLayerState.NETWORK_ERROR,0);
		        						 break;
		        					case LOCATE_INVALID :
		        						resault(CtrlLayerState.LOCATE_INVALID,0);
		        						 break;
		        					default:
		        						resault(CtrlLayerState.CMD_ACK_ERROR,0);
		        						break;
		        					}

		                        }
		                        break;
		                        
		                }
		        }
		        break;
		        
		        
		        case REGRETTABLE:{
		                switch (event_id) {
		                        
		                        // A newer request replaces the held one and restarts the full 5 s
		                        // window, so requests arriving 3 s apart keep postponing the send
		                        // and only the last goes out.
		                        case SEND_REQ:{
		                                ctrl_req_pendding = req;
		                                RegretTimerSet(REGRETTABLE_TIMEOUT_TIME);
		                                resault(CtrlLayerState.WAITING_ACK,user_param);
		                               
		                        }
		                        break;
		                        case REGRETTABLE_TIMEOUT:{
		                                // On success the held slot is emptied and the 2 min ack
		                                // wait starts; on failure the listener hears
		                                // SEND_SMS_FAILED, the machine returns to IDLE and the
		                                // request stays held until the next SEND_REQ overwrites
		                                // it.
		                                if(ctrl_req_pendding != null){
		                                        boolean res = send_sms(ctrl_req_pendding,false);
		                                        if(res){
		                                                ctrl_req_pendding = null;
		                                                AckTimerSet(ACK_TIMEOUT_TIME);
		                                                mState = SMS_CTRL_STATE.WAITING;
		                                                retry_cnt = 0;
		                                        }else{
		                                                AckTimerCancel();
		                                                mState = SMS_CTRL_STATE.IDLE;
		                                                resault(CtrlLayerState.SEND_SMS_FAILED,0);
		                                        } 
		                                }
		                        }
		                        break;
		                        
		                }
		        }
		        break;
		        
		        case WAITING:{
		                switch (event_id) {
		                        
		                        // A request while awaiting an ack abandons that wait and opens the
		                        // 10 s gap; the new request is sent when the gap ends.
		                        case SEND_REQ:{
		                                ctrl_req_pendding = req;
		                                AckTimerCancel();
		                                BlockTimerSet(BLOCK_TIMEOUT_TIME);
		                                mState = SMS_CTRL_STATE.BLOCKING;
		                                resault(CtrlLayerState.WAITING_ACK,user_param);

		                        }
		                        break;
		                        // NO_RESPOND is reported before the retry check; with
		                        // RETRY_CNT_MAX at 0 the else branch runs.
		                        case ACK_TIMEOUT:{
			                                resault(CtrlLayerState.NO_RESPOND,user_param);
			                                if(retry_cnt++ < RETRY_CNT_MAX){
			                                        log("retry to send SMS :"+retry_cnt);
			                                        boolean res = send_sms(ctrl_req_last,true);
			                                        if(res){
			                                                AckTimerSet(ACK_TIMEOUT_TIME);  
			                                        }else{
			                                                AckTimerCancel();
			                                                mState = SMS_CTRL_STATE.IDLE;
			                                                resault(CtrlLayerState.SEND_SMS_FAILED,0);
			                                        }
			                                }else{
			                                        mState = SMS_CTRL_STATE.IDLE;
			                                }
		                        }
		                        break;
		                        // A positive ack still imposes the 10 s gap before any held or
		                        // later request is sent.
		                        case ACK_OK:{
		                                
		                                AckTimerCancel();
		                                BlockTimerSet(BLOCK_TIMEOUT_TIME);
		                                mState = SMS_CTRL_STATE.BLOCKING;
		                                resault(CtrlLayerState.CMD_ACK_OK,user_param);
		                                
		                        }
		                        break;
		                        // Codes map as 2 to DEVICE_FAILTURE, 3 to NO_PERMISSION, 100 to
		                        // NETWORK_ERROR and 101 to LOCATE_INVALID; anything else,
		                        // including ERROR_SETTING_FAILED (1), becomes CMD_ACK_ERROR.
		                        case ACK_ERROR:{
		                                BlockTimerSet(BLOCK_TIMEOUT_TIME);
		                                mState = SMS_CTRL_STATE.BLOCKING;
		        					switch(user_param){
		        					case ERROR_DEVICE_FAILTURE :
		        						resault(CtrlLayerState.DEVICE_FAILTURE,0);
		        						 break;
		        					case ERROR_NO_PERMISSION :
		        						resault(CtrlLayerState.NO_PERMISSION,0);
		        						 break;
		        					case ERROR_NETWORK_FAILTURE :
		        						resault(CtrlLayerState.NETWORK_ERROR,0);
		        						 break;
		        					case LOCATE_INVALID :
		        						resault(CtrlLayerState.LOCATE_INVALID,0);
		        						 break;
		        					default:
		        						resault(CtrlLayerState.CMD_ACK_ERROR,0);
		        						break;
		        					}
		                        }
		                        break;
		                        
		                }
		        }
		        break;
		        
		        case BLOCKING:{
		                switch (event_id) {
		                        
		                        // Unlike REGRETTABLE, the gap is not restarted: a newer request
		                        // only replaces the held one, and whichever is held when the 10 s
		                        // end is sent.
		                        case SEND_REQ:{
		                                ctrl_req_pendding = req;
		                                resault(CtrlLayerState.WAITING_ACK,user_param);
		                                
		                        }
		                        break;
		                        // After the gap, a held request is sent and its ack awaited; a send
		                        // that fails is reported and, like none held, leaves the machine idle.
		                        case BLOCK_TIMEOUT:{
		                                if(ctrl_req_pendding != null){
		                                        boolean res = send_sms(ctrl_req_pendding,false);
		                                        ctrl_req_pendding = null;
		                                        if(res){
	                                                AckTimerSet(ACK_TIMEOUT_TIME);
	                                                retry_cnt = 0;
	                                                mState = SMS_CTRL_STATE.WAITING;
		                                        }else{
		                                                mState = SMS_CTRL_STATE.IDLE;
		                                                resault(CtrlLayerState.SEND_SMS_FAILED,0);
		                                        }
		                                }else{
		                                        mState = SMS_CTRL_STATE.IDLE;
		                                }
		                        }
		                        break;
		                        
		                }
		        }
		        break;
		        
		}
		log(mPhoneNumber+"\t" + "S ---> " + mState.toString());
	}
	
	private boolean send_sms(TrackerCtrlReq req, boolean resend){
		// Recorded before sending, so it is kept even when the send then fails.
		ctrl_req_last = req;
		// Seeded once per instance: Math.random() * 0xFF truncates to 0..254, e.g. 0.5 gives 127,
		// and the increment below makes the first SMS carry 128.
		if( -1 == mCmdSerialNumber){
			   mCmdSerialNumber =  (int) (Math.random() * 0xFF);
		}
		// A resend keeps the number, so the device receives the same command number again.
		if(resend == false) mCmdSerialNumber++;
		StringBuilder sms_content = SmsBuilderCommon.build(req,mCmdSerialNumber);
		boolean result = true;
		// Any exception from SmsManager, such as one for an empty number or text, becomes a false
		// result; true only means the message was handed to the platform, and radio failures
		// arrive later through sentPI.
		try{
		    mSmsManager.sendTextMessage(mPhoneNumber, null, sms_content.toString(), sentPI, deliveredPI); 
            log(mPhoneNumber+"\t" + "SMS V:     " + sms_content.toString());
	        
		} catch (Exception e) {
			log(mPhoneNumber+"\t" + "SMS V:     " + "Exception!!");
		    e.printStackTrace();
		    result = false;
		}
		return result;
	}
	
	/**
	 * Cancelling first keeps at most one regret timer alive; each Set starts a new Timer thread
	 * whose first tick after cycle_time ms is the one that counts.
	 */
	private void RegretTimerSet(int cycle_time){
		RegretTimerCancel();
		mRegretTimer = new Timer();  
        mRegretTask = new TimerTask() {  
            @Override  
            public void run() {  
			    Message message = new Message();      
			    message.what = 1;       
                mRegretHandler.sendMessage(message);
            }  
        };    
        mRegretTimer.schedule(mRegretTask, cycle_time, cycle_time);
	}
	/**
	 * Does nothing when no timer is set; timer and task are both cancelled and cleared so the next
	 * Set starts fresh.
	 */
	private void RegretTimerCancel(){
		if(mRegretTimer != null){
			mRegretTimer.cancel();
			mRegretTimer = null;
		}
		if(mRegretTask != null){
			mRegretTask.cancel();
			mRegretTask = null;
		}
	}
	
	/**
	 * Same pattern as RegretTimerSet, for the 2 min ack wait.
	 */
	private void AckTimerSet(int cycle_time){
		AckTimerCancel();
		mAckTimer = new Timer();  
        mAckTask = new TimerTask() {  
            @Override  
            public void run() {  
			    Message message = new Message();      
			    message.what = 1;       
			    mAckHandler.sendMessage(message);
            }  
        };    
        mAckTimer.schedule(mAckTask, cycle_time, cycle_time);
	}
	private void AckTimerCancel(){
		if(mAckTimer != null){
			mAckTimer.cancel();
			mAckTimer = null;
		}
		if(mAckTask != null){
			mAckTask.cancel();
			mAckTask = null;
		}
	}
	
	/**
	 * Same pattern as RegretTimerSet, for the 10 s gap.
	 */
	private void BlockTimerSet(int cycle_time){
		BlockTimerCancel();
		mBlockTimer = new Timer();  
        mBlockTask = new TimerTask() {  
            @Override  
            public void run() {  
			    Message message = new Message();      
			    message.what = 1;       
			    mBlockHandler.sendMessage(message);
            }  
        };    
        mBlockTimer.schedule(mBlockTask, cycle_time, cycle_time);
	}
	private void BlockTimerCancel(){
		if(mBlockTimer != null){
			mBlockTimer.cancel();
			mBlockTimer = null;
		}
		if(mBlockTask != null){
			mBlockTask.cancel();
			mBlockTask = null;
		}
	}
	private void initSms(){
		 // The sent action carries type and phone number, so each instance's receiver matches only
		 // its own SMS; the delivered action is shared by every instance.
		 sentPI = PendingIntent.getBroadcast(mContext, 0,
		          new Intent(SENT+mType+mPhoneNumber), 0);
		        
		        deliveredPI = PendingIntent.getBroadcast(mContext, 0,
		          new Intent(DELIVERED), 0);
		        
		        //---when the SMS has been sent---
		        sentBroadcastReceiver = new BroadcastReceiver(){
		          @Override
		          public void onReceive(Context context, Intent intent) {
		            // Only these failure codes change state, and only while the ack is awaited:
		            // the ack wait is dropped and the machine returns to IDLE. Success, other codes
		            // and failures that arrive after a newer request moved the machine on are ignored.
		            switch (getResultCode()) {
		            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:// 1
		            case SmsManager.RESULT_ERROR_NO_SERVICE:// 2
		            case SmsManager.RESULT_ERROR_NULL_PDU:// 3
		            case SmsManager.RESULT_ERROR_RADIO_OFF:// 4
		                if(mState != SMS_CTRL_STATE.WAITING) break;
		                AckTimerCancel();
		                resault(CtrlLayerState.SEND_SMS_FAILED,0);
		                mState = SMS_CTRL_STATE.IDLE;
		            	break;
		            }
		          }
		        };
		        
		        //---when the SMS has been delivered---
		        deliveredBroadcastReceiver = new BroadcastReceiver(){
		          // Delivery reports are received but have no effect.
		          @Override
		          public void onReceive(Context context, Intent arg1) {
		            switch (getResultCode()) {
		            default:
		              break;
		            }
		          }
		        };
		        
		        // Registered once per instance, here in the constructor; stop and cancel unregister them.
		        mContext.registerReceiver(sentBroadcastReceiver, new IntentFilter(SENT+mType+mPhoneNumber));
		        mContext.registerReceiver(deliveredBroadcastReceiver, new IntentFilter(DELIVERED));        
		        
		        mSmsManager = SmsManager.getDefault();
	    
	}
	
	private void log(String msg){
		App.getInstance().getLog().logD(LogUtils.Tags.TrackService, msg);
	}

	public enum LOCATE_STATE{
		UNKNOW,
		INVALID,
		LOCATING,
		VALID,
		NO_RESPOND,
		DEVICE_ERROR,
		SEND_SMS_FAILED;
	}
	/**
	 * Codes carried in sms_ack's user_param with ACK_ERROR and translated by event_process.
	 */
	public static final int ERROR_SETTING_FAILED = 1; // 消息没有记录
	public static final int ERROR_DEVICE_FAILTURE = 2; // tracker 任务执行失败
	public static final int ERROR_NO_PERMISSION = 3; // 没权限
	public static final int ERROR_NETWORK_FAILTURE = 100; // 发送不成功
	public static final int LOCATE_INVALID = 101; // 定位无效

	
	public enum TRACK_STATE{
		UNKNOW,
		ON,
		OPENING,
		OFF,
		CLOSING,
		NO_RESPOND,
		DEVICE_ERROR,
		SEND_SMS_FAILED;
	}
	public enum ALARM_STATE{
		UNKNOW,
		ON,
		OPENING,
		OFF,
		CLOSING,
		NO_RESPOND,
		DEVICE_ERROR,
		SEND_SMS_FAILED;
	}
	

}
