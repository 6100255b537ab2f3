/*
 * On creation, makes one TrackerCtrl per stored tracker number, listens for the app's location
 * broadcasts and for phone-state changes, and arms two repeating one-minute alarms; onDestroy
 * undoes these steps and empties App's shared control list. Settings reach a tracker only through
 * send_settings, which builds an AUTO_LOCATE request from the database and gives it to that
 * tracker's control. That path runs on a first start, on each update broadcast, and at the start
 * or stop minute of a tracker's track duration.
 */
package com.solrilix.baidu.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.solrilix.baidu.App;
import com.solrilix.baidu.DB_Operation;
import com.solrilix.baidu.data.AppConstant;
import com.solrilix.baidu.data.MonitorInfo;

import java.util.Calendar;

/**
 * 跟踪器控制服务：数据库中每个跟踪器一个TrackerCtrl（放在App的列表里，短信解析按号码查找），
 * 处理界面发来的单次定位、设置更新和删除广播，监听来电，保持唤醒锁和通知，
 * 并用闹钟定时唤起AutoRunAlarm、在跟踪时段起止时重发设置。
 */
public class TrackersCtrlService extends Service {

	// 自启检查和跟踪时段检查的周期
	private static final int ALARM_CYCLE = 60 * 1000;

	/**
	 * Kept so that onDestroy can unregister it.
	 */
	private IncomingCallReceiver mCallReceiver = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs on the main thread, so the state machines' handlers get its looper.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		App app = App.getInstance();
		// Each row's number becomes its own control, so a number stored twice would get two
		// controls.
		Cursor data = app.getDB().query("select mobile_number from t_tracker_info");
		while (data != null && data.moveToNext()) {
			add_ctrl(data.getString(0));
		}
		if (data != null) data.close();

		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstant.IntentAction.ONCE_LOCATION_REQUEST);
		filter.addAction(AppConstant.IntentAction.UPDATE_LOCATION_TASK);
		filter.addAction(AppConstant.IntentAction.DELETE_LOCATION_TASK);
		filter.addAction(AppConstant.DURATION_ALARM_ACTION);
		// mReceiver is created by a field initializer, so it already exists when onCreate
		// registers it.
		registerReceiver(mReceiver, filter);
		mCallReceiver = new IncomingCallReceiver(this);
		registerReceiver(mCallReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

		// Paired with StopRecordTrack in onDestroy.
		app.getDB_Operation().RecordTrack();

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Both alarms fire one minute after creation and then every minute;
		// ELAPSED_REALTIME_WAKEUP wakes the device for them.
		long first = SystemClock.elapsedRealtime() + ALARM_CYCLE;
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, first, ALARM_CYCLE,
				PendingIntent.getBroadcast(this, 0, new Intent(AppConstant.AUTORUNALARM_ACTION), 0));
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, first, ALARM_CYCLE,
				PendingIntent.getBroadcast(this, 0, new Intent(AppConstant.DURATION_ALARM_ACTION), 0));

		// 开机或程序首次启动服务时，把每个跟踪器的设置重新发一次
		if (app.is_init_start_service) {
			// The flag is cleared before sending, so a later creation of the service does not
			// resend every tracker's settings.
			app.is_init_start_service = false;
			for (TrackerCtrl ctrl : app.getmTerminalCtrlList()) {
				send_settings(ctrl);
			}
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		unregisterReceiver(mCallReceiver);
		// Each control's cancle runs before the list is cleared, because after clearing nothing
		// else holds them.
		for (TrackerCtrl ctrl : App.getInstance().getmTerminalCtrlList()) {
			ctrl.cancle();
		}
		App.getInstance().getmTerminalCtrlList().clear();
		App.getInstance().getDB_Operation().StopRecordTrack();
		super.onDestroy();
	}

	private TrackerCtrl add_ctrl(String tel_number) {
		TrackerCtrl ctrl = new TrackerCtrl(tel_number, this);
		App.getInstance().getmTerminalCtrlList().add(ctrl);
		return ctrl;
	}

	/**
	 * Sends the stored contact and monitor settings as an AUTO_LOCATE request; nothing is sent
	 * while either record is missing.
	 */
	private void send_settings(TrackerCtrl ctrl) {
		TrackerCtrlReq req = new TrackerCtrlReq();
		req.type = TrackerCtrlReq.CtrlReqType.AUTO_LOCATE;
		req.telephone_number = ctrl.mTelephoneNumber;
		req.contacts_info = DB_Operation.get_tracker_info(ctrl.mTelephoneNumber);
		req.monitor_info = DB_Operation.selectMonitorInfo(ctrl.mTelephoneNumber);
		if (req.contacts_info == null || req.monitor_info == null) {
			return;
		}
		ctrl.mCurrentReq = req;
		ctrl.Tracker_process_req(req);
	}

	/**
	 * SmsBuilderCommon sends the timer and distance only inside the track duration, so at each
	 * tracker's duration start and stop its settings go out again.
	 */
	private void duration_check() {
		// Uses the device's local time; the check runs on each duration alarm, so a tracker
		// matches only when its start or stop time equals the current hour and minute.
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		for (TrackerCtrl ctrl : App.getInstance().getmTerminalCtrlList()) {
			MonitorInfo info = DB_Operation.selectMonitorInfo(ctrl.mTelephoneNumber);
			// Trackers with no monitor record, with tracking off, or with the same start and stop
			// time are skipped; a duration of 08:00 to 18:00 resends at 08:00 and again at 18:00.
			if (info != null && info.isTrack_enable() && !info.getTrack_duration().is_start_stop_same()
					&& (info.getTrack_duration().is_start_time(hour, minute)
							|| info.getTrack_duration().is_stop_time(hour, minute))) {
				send_settings(ctrl);
			}
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The duration alarm carries no number, so it is handled before the number extra is
			// read.
			if (action.equals(AppConstant.DURATION_ALARM_ACTION)) {
				duration_check();
				return;
			}
			String tel_number = intent.getStringExtra(AppConstant.IntentValues.LOCATION_TELEPHONE_NUMBER);
			// get_ctrl gives null when no control in App's list has this number.
			TrackerCtrl ctrl = SmsParserCommon.get_ctrl(tel_number);
			if (action.equals(AppConstant.IntentAction.DELETE_LOCATION_TASK)) {
				if (ctrl != null) {
					// 关闭请求照常发出；两个状态机不再上报，收不到回复的广播接收器也一并注销
					ctrl.tracker_clean();
					ctrl.mSetOnce_Mechine.stop();
					App.getInstance().getmTerminalCtrlList().remove(ctrl);
				}
				return;
			}
			// 新加的跟踪器（或改了号码的）在第一次请求时建立控制
			if (ctrl == null) {
				ctrl = add_ctrl(tel_number);
			}
			if (action.equals(AppConstant.IntentAction.ONCE_LOCATION_REQUEST)) {
				ctrl.process_single_locate_req(tel_number);
			} else {
				// Only UPDATE_LOCATION_TASK reaches this branch, because the filter admits four
				// actions and the other three have already returned or branched.
				send_settings(ctrl);
			}
		}
	};
}
