/*
 * Listens to phone-state broadcasts. When the phone rings and SmsParserCommon maps the caller to a
 * tracker, it loads that tracker's contact and monitor records. For LB01BG or LB01BS trackers with
 * alarms enabled, a zero sound-alarm delay and a nonzero sound-alarm operation, it sets the
 * sound-alarm bit in the alarmed mask and persists it. It then switches the alarm off and
 * broadcasts the change. The broadcast uses the Context given to the constructor, not the one
 * passed to onReceive.
 */
package com.solrilix.baidu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.solrilix.baidu.App;
import com.solrilix.baidu.DB_Operation;
import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.data.MonitorInfo;
import com.solrilix.baidu.utils.LogUtils;

class IncomingCallReceiver extends BroadcastReceiver {

	private ContactsInfo contacts_info = null;
	private MonitorInfo mMonitorInfo = null;
	private Context mContext = null;

	public IncomingCallReceiver(Context context) {
		super();
		mContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		String call_number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
			TrackerCtrl task = SmsParserCommon.get_ctrl(call_number);
			if (task != null) {
				// Both database lookups use the tracker's stored number rather than the raw
				// incoming number.
				String tel_number = task.mTelephoneNumber;

				contacts_info = DB_Operation.get_tracker_info(tel_number);
				mMonitorInfo = DB_Operation.selectMonitorInfo(tel_number);
				log("Alarm Call !!!!!  tel:" + tel_number);

				// The call is ignored unless both the contact record and the monitor record exist.
				if (contacts_info != null && mMonitorInfo != null) {
					switch (contacts_info.getTrackerType()) {
					case LB01BG:
					case LB01BS:
						if (mMonitorInfo.isAlarm_enable()) {
							if (mMonitorInfo.getSound_alarm_delay() == 0) {
								if (mMonitorInfo.getSound_alarm_operation() != 0) {
									// 8 marks the sound alarm bit
									int new_mask = contacts_info.getAlarmed_mask() | 8;
									// OR keeps the other bits: a mask of 3 becomes 11, and a
									// repeat ring leaves it at 11.
									contacts_info.setAlarmed_mask(new_mask);
									App.getInstance().getDB_Operation().storeAlarmedMask(new_mask, tel_number);
									once_alarm_force_close(mContext, contacts_info);
								}
							}
						}
						break;
					default:
						break;

					}

				}

			}
		}
	}

	/**
	 * The alarm is marked disabled and CLOSED both in the database and on the in-memory object,
	 * keyed by the contact's mobile number. A broadcast then carries the serialized contact under
	 * "info", status 1 and that number under "oldeNumber".
	 */
	private void once_alarm_force_close(Context context, ContactsInfo contacts_info) {
		App.getInstance().getDB_Operation().store_alarm_enable(contacts_info.getMobile_number(), false);
		contacts_info.setAlarm_status(ContactsInfo.FuncStatus.CLOSED);
		App.getInstance().getDB_Operation().storeAlarmStatus(ContactsInfo.FuncStatus.CLOSED, contacts_info.getMobile_number());
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", contacts_info);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.putExtra("status", 1);
		intent.putExtra("oldeNumber", contacts_info.getMobile_number());
		intent.setAction("baidu_CONTACTS_CHANGE_STATUS");
		context.sendBroadcast(intent);
	}

	private void log(String msg) {
		App.getInstance().getLog().logD(LogUtils.Tags.TrackService, msg);
	}

}
