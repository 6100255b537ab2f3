/*
 * Drives the whole app through Host. A test launches the UI or sends a broadcast, taps rows of the
 * contacts list, reads each outgoing text with host.smsTo, answers as a tracker would with
 * host.sms, and checks rows, dialogs and database rows. Host.tracker stores a tracker either
 * before start(), so the service has it when it starts, or after start(). serial() takes the
 * command serial out of a sent text so a reply can echo it. ackTimesOut ends a machine's reply
 * wait at once instead of after two minutes.
 */
package com.solrilix.baidu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.solrilix.baidu.AlarmHintAct;
import com.solrilix.baidu.App;
import com.solrilix.baidu.DB_Operation;
import com.solrilix.baidu.R;
import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.data.MonitorInfo;
import com.solrilix.baidu.host.Host;
import com.solrilix.baidu.host.ShadowHostSmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

/**
 * The service's jobs from the start: rows of the contacts tab, SMS out through SmsManager, replies
 * in as PDUs, calls, boot and alarms. The state machines' windows run on real timers.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackersCtrlServiceTest {
	Host host;

	/**
	 * Settings shared with SmsRulesTest: a 60 timer and a 100 area, both enabled, with tracking
	 * and alarm set by the arguments.
	 */
	static MonitorInfo monitor(boolean track, boolean alarm) {
		MonitorInfo m = new MonitorInfo();
		m.setTrack_timer_enable(true);
		m.setTrack_timing_value(60);
		m.setTrack_enable(track);
		m.setAlarm_area_enable(true);
		m.setAlarm_area_value(100);
		m.setAlarm_enable(alarm);
		return m;
	}

	/** The machine's 2 minute wait for a reply ends now. */
	static void ackTimesOut(SmsCtrlStateMechine machine, Host host) throws Exception {
		// Runs the private mAckTask on the test thread. The machine must be waiting for a reply;
		// otherwise the field is null and run throws. The idle then lets the reported state reach
		// the rows and the database.
		Field task = SmsCtrlStateMechine.class.getDeclaredField("mAckTask");
		task.setAccessible(true);
		((TimerTask) task.get(machine)).run();
		host.idle(100);
	}

	static String serial(String sms) {
		// A sent text is the number, a space, then the command and its fields. "13800000001
		// SL,1f#" splits on comma and # into "13800000001 SL" and "1f", so index 1 is the serial.
		return sms.split("[,#]")[1];
	}

	String row(int position, int id) throws Exception {
		return ((TextView) host.row(R.id.contacts_list, position).findViewById(id)).getText().toString();
	}

	void clickRow(int position, int id) throws Exception {
		host.row(R.id.contacts_list, position).findViewById(id).performClick();
		// Gives the click's work 100 ms to run before the test reads the row.
		host.idle(100);
	}

	String str(int id) {
		return host.app.getString(id);
	}

	void start() throws Exception {
		host = new Host();
		host.launch();
		host.idle(2000);
	}

	@Test
	public void locateFromRowAndReplyToItsRow() throws Exception {
		start();
		String n1 = "13800000001", n2 = "13800000002";
		// Both trackers start with an empty id; the LC replies below set it.
		Host.tracker(n1, "", "T1", 0, null);
		Host.tracker(n2, "", "T2", 0, null);
		host.click("bt_switcher_left");

		clickRow(0, R.id.locate_layout_id);
		assertEquals(str(R.string.init_ing), row(0, R.id.locate_text_id));
		// Nothing is sent within the 5 s hold; smsTo then waits for the SL.
		host.waitReal(4000);
		assertTrue(ShadowHostSmsManager.sent.isEmpty());
		String sl = host.smsTo(n1, "");
		assertTrue(sl, sl.matches(n1 + " SL,[0-9a-f]+#"));
		clickRow(1, R.id.locate_layout_id);
		String sl2 = host.smsTo(n2, "");
		assertTrue(sl2, sl2.matches(n2 + " SL,[0-9a-f]+#"));
		assertEquals(2, ShadowHostSmsManager.sent.size());

		String now = App.getCurTime("yyyy-MM-dd HH:mm:ss");
		// The replies arrive in the reverse order of the sends; each one is matched by its sender
		// and its own serial. The positions, speed, battery and alarm fields are the ones checked
		// below.
		host.sms("+86" + n2, "LC," + serial(sl2) + ",222222222222222_GT03B,,113.5,22.5,113.6,22.6,8,3,0," + now + "#");
		host.sms("+86" + n1, "LC," + serial(sl) + ",111111111111111_GT03B,,113.12,22.54,113.13,22.55,35,5,0," + now + "#");
		host.await(() -> DB_Operation.get_tracker_info(n1).getLocate_status() == ContactsInfo.LocateStatus.SUCCESS
				&& DB_Operation.get_tracker_info(n2).getLocate_status() == ContactsInfo.LocateStatus.SUCCESS);

		// The address service's stand-in places the fix (its position replaces the calibrated one)
		// and, in this English locale, the Google-style lookup names the nearest place.
		Cursor c = App.getInstance().getDB().query("select * from t_mark_info where tracker_id='111111111111111_GT03B'");
		assertTrue(c.moveToFirst());
		assertEquals(now, c.getString(c.getColumnIndex("mark_time")));
		assertEquals(113.12, c.getDouble(c.getColumnIndex("lng_org")), 1e-4);
		assertEquals(22.54, c.getDouble(c.getColumnIndex("lat_cal")), 1e-4);
		assertEquals(35, c.getInt(c.getColumnIndex("speed")));
		assertEquals("GuangdongShenzhenKeyuan Road15", c.getString(c.getColumnIndex("address")));
		c.close();
		// The tracker id from the reply replaces the empty one stored by Host.tracker.
		assertEquals("111111111111111_GT03B", DB_Operation.get_tracker_info(n1).getTracker_id());
		assertEquals(str(R.string.locate_success), row(0, R.id.locate_text_id));
		assertEquals("35km/h", row(0, R.id.speed_value_id));
		// The battery field 5 shows as battery_75, and 3 (the other reply) as battery_25.
		assertEquals(str(R.string.battery_75), row(0, R.id.battery_value_id));
		assertEquals(str(R.string.locate_success), row(1, R.id.locate_text_id));
		assertEquals("8km/h", row(1, R.id.speed_value_id));
		assertEquals(str(R.string.battery_25), row(1, R.id.battery_value_id));
		assertTrue(host.row(R.id.contacts_list, 0).findViewById(R.id.track_layout_id).isShown());
	}

	@Test
	public void alarmReplyOpensHintWhoseButtonReopensTheAlarm() throws Exception {
		String n = "13800000003";
		// Stored before start() with the alarm on, so the running service has the alarm setting
		// when the reply comes.
		Host.tracker(n, "111111111111111_GT03B", "T", 0, monitor(false, true));
		start();
		// The alarm field 1 makes this an area alarm, recorded below as mask 2.
		host.sms("+86" + n, "LC,5,111111111111111_GT03B,,113.1,22.5,113.1,22.5,0,4,1,2024-01-02 03:04:05#");
		host.await(() -> host.top instanceof AlarmHintAct);

		assertEquals(str(R.string.alarm_hing_area_alarm), ((TextView) host.find(R.id.alarm_hint_type)).getText().toString());
		assertEquals(n, ((TextView) host.find(R.id.alarm_hint_tel_number)).getText().toString());
		// an area alarm fires once: the alarm is closed and the button opens it again
		assertEquals(2, DB_Operation.get_tracker_info(n).getAlarmed_mask());
		assertFalse(DB_Operation.selectMonitorInfo(n).isAlarm_enable());
		assertEquals(View.VISIBLE, host.find(R.id.once_alarm_hint).getVisibility());
		assertEquals(str(R.string.re_open_alarm), ((TextView) host.find(R.id.bt_alarm_hing_close_alarm)).getText().toString());
		host.click("bt_alarm_hing_close_alarm");
		assertTrue(DB_Operation.selectMonitorInfo(n).isAlarm_enable());
		assertEquals(ContactsInfo.FuncStatus.OPENING, DB_Operation.get_tracker_info(n).getAlarm_status());
		assertTrue(host.top.isFinishing());
	}

	@Test
	public void soundAlarmThatLeavesTheAlarmOnGetsAButtonThatClosesIt() throws Exception {
		String n = "13800000009";
		MonitorInfo m = monitor(false, true);
		m.setSound_alarm_operation(MonitorInfo.SOUND_ALARM_OPERATION_TEL);
		Host.tracker(n, "111111111111111_LB01BS", "T", 0, m);
		start();
		// Alarm field 3 is a sound alarm. Unlike the area alarm it leaves the alarm enabled, so
		// the button closes it and the status turns CLOSING.
		host.sms("+86" + n, "LC,5,111111111111111_LB01BS,,113.1,22.5,113.1,22.5,0,4,3,2024-01-02 03:04:05#");
		host.await(() -> host.top instanceof AlarmHintAct);

		assertEquals(str(R.string.alarm_hing_sound_alarm), ((TextView) host.find(R.id.alarm_hint_type)).getText().toString());
		assertTrue(DB_Operation.selectMonitorInfo(n).isAlarm_enable());
		assertEquals(View.GONE, host.find(R.id.once_alarm_hint).getVisibility());
		assertEquals(str(R.string.alarm_hing_close_alarm), ((TextView) host.find(R.id.bt_alarm_hing_close_alarm)).getText().toString());
		host.click("bt_alarm_hing_close_alarm");
		assertFalse(DB_Operation.selectMonitorInfo(n).isAlarm_enable());
		assertEquals(ContactsInfo.FuncStatus.CLOSING, DB_Operation.get_tracker_info(n).getAlarm_status());
	}

	@Test
	public void switchesSendSettingsAndRowsShowReplies() throws Exception {
		start();
		String n = "13800000004";
		// Stored after start() with tracking and alarm off, so each switch tap below sends one AL.
		Host.tracker(n, "111111111111111_GT03B", "T", 0, monitor(false, false));
		host.click("bt_switcher_left");

		clickRow(0, R.id.track_layout_id);
		assertEquals(str(R.string.track_opening), row(0, R.id.track_text_id));
		String al = host.smsTo(n, "");
		// Tracking is on and the alarm off, so the timer 60 goes out and the area field is 0.
		assertEquals(n + " AL," + serial(al) + ",60,0,0,0,0,,,,,0,0,#", al);
		host.sms("+86" + n, "AL," + serial(al) + "," + n + ",OK#");
		assertEquals(str(R.string.track_opened), row(0, R.id.track_text_id));
		assertEquals(str(R.string.alarm_closed), row(0, R.id.alarm_text_id));

		// These SL replies carry serial 3c, which the test did not take from a sent text. ERR_3
		// sets the locate status to no permission; ERR_2 sets device error on both track and
		// locate.
		host.sms("+86" + n, "SL,3c,111111111111111_GT03B,ERR_3#");
		assertEquals(str(R.string.no_permission), row(0, R.id.locate_text_id));
		host.sms("+86" + n, "SL,3c,111111111111111_GT03B,ERR_2#");
		assertEquals(str(R.string.device_error), row(0, R.id.track_text_id));
		assertEquals(str(R.string.device_error), row(0, R.id.locate_text_id));

		clickRow(0, R.id.alarm_layout_id);
		assertEquals(str(R.string.alarm_opening), row(0, R.id.alarm_text_id));
		al = host.smsTo(n, "");
		// With the alarm on, the area of 100 goes out as 10.
		assertEquals(n + " AL," + serial(al) + ",60,0,10,0,0,,,,,0,0,#", al);
		// the 2 minute wait for the reply ends now
		ackTimesOut(SmsParserCommon.get_ctrl(n).mSetAuto_Mechine, host);
		assertEquals(str(R.string.device_no_respond), row(0, R.id.alarm_text_id));
	}

	@Test
	public void deletingATrackerTurnsItsTrackingAndAlarmOff() throws Exception {
		String n = "13800000005";
		// Tracking and alarm are on, so deleting the tracker must send settings that turn both
		// off.
		Host.tracker(n, "111111111111111_GT03B", "T", 0, monitor(true, true));
		start();
		host.click("bt_switcher_left");
		host.click("con_rl_toolbar_delperson");
		host.click("bt_dialog_left");
		assertNull(DB_Operation.get_tracker_info(n));
		String al = host.smsTo(n, "");
		// The start-up AL may still be the next unread text, so up to two texts are read.
		if (!al.endsWith(",0,0,0,0,0,,,,,0,0,#")) // the settings sent at the start went first
			al = host.smsTo(n, "");
		assertEquals(n + " AL," + serial(al) + ",0,0,0,0,0,,,,,0,0,#", al);
		assertNull(SmsParserCommon.get_ctrl(n));
		// the deleted tracker's machines hear their sent SMS no more
		assertEquals(0, sentReceivers(n));
	}

	/** The receivers that hear that tracker's sent SMS, one for each machine. */
	int sentReceivers(String n) {
		// Each machine registers a receiver for a sent-SMS action named after its kind and the
		// number, so 2 means both machines are listening.
		return shadowOf(host.app).getReceiversForIntent(new Intent("SMS_SENTauto" + n)).size()
				+ shadowOf(host.app).getReceiversForIntent(new Intent("SMS_SENTonce" + n)).size();
	}

	@Test
	public void stoppedServiceEndsItsTrackersWorkAndLock() throws Exception {
		String n = "13800000010";
		Host.tracker(n, "111111111111111_GT03B", "T", 0, null);
		start();
		host.click("bt_switcher_left");
		assertEquals(2, sentReceivers(n));
		clickRow(0, R.id.locate_layout_id);
		// The click time lets the wait below end 6 s after it: the 5 s hold plus one second.
		long clicked = System.currentTimeMillis();
		// a reply, parsed as the SMS receiver does; the service stops while its address is looked up
		SmsParserCommon.parse("+86" + n, "LC,1,111111111111111_GT03B,,113.12,22.54,113.13,22.55,35,5,0,"
				+ App.getCurTime("yyyy-MM-dd HH:mm:ss") + "#", new Date());
		host.kill();
		// Killing the service releases its wake lock and unregisters both machines' receivers.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(0, sentReceivers(n));
		// the lookup ends: the reply is still stored
		host.await(() -> DB_Operation.get_latest_speed_battery(n) != null);
		assertEquals(35, DB_Operation.get_latest_speed_battery(n).getSpeed());
		// the locate held in its 5 s window is not sent
		host.waitReal(Math.max(0, clicked + 6000 - System.currentTimeMillis()));
		for (String sms : ShadowHostSmsManager.sent)
			assertFalse(sms, sms.startsWith(n + " SL,"));
	}

	@Test
	public void ringingSoundAlarmTrackerClosesItsAlarm() throws Exception {
		String n = "13800000006";
		MonitorInfo m = monitor(false, true);
		m.setSound_alarm_operation(MonitorInfo.SOUND_ALARM_OPERATION_SMS_AND_TEL);
		Host.tracker(n, "111111111111111_LB01BG", "T", 0, m);
		start();
		// A ringing broadcast from the tracker's number, with the +86 prefix.
		Intent ring = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		ring.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		ring.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+86" + n);
		host.app.sendBroadcast(ring);
		host.idle(100);
		// A call from a sound-alarm tracker set to SMS and call is recorded as mask 8 and closes
		// the alarm.
		assertEquals(8, DB_Operation.get_tracker_info(n).getAlarmed_mask());
		assertEquals(ContactsInfo.FuncStatus.CLOSED, DB_Operation.get_tracker_info(n).getAlarm_status());
		assertFalse(DB_Operation.selectMonitorInfo(n).isAlarm_enable());
	}

	@Test
	public void bootSmsAndAlarmStartTheStoppedService() throws Exception {
		// No launch here: the service must come from the boot broadcast alone.
		host = new Host();
		String n = "13800000007";
		Host.tracker(n, "111111111111111_GT03B", "T", 0, monitor(true, false));
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.idle(100);
		assertEquals(1, host.services.size());
		assertEquals(1, App.getInstance().getmTerminalCtrlList().size());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(1, shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		// started at boot, the service sends each tracker its settings
		assertTrue(host.smsTo(n, "").startsWith(n + " AL,"));

		host.kill();
		// An incoming SMS, even one from no tracker, starts the killed service again.
		host.sms("+8613900000000", "hello");
		assertEquals(1, host.services.size());
		host.kill();
		// A minute of idle time lets the scheduled alarm restart the service; the counts show no
		// second service and no second controller.
		host.idle(60 * 1000);
		assertEquals(1, host.services.size());
		assertEquals(1, App.getInstance().getmTerminalCtrlList().size());
	}

	@Test
	public void settingsGoOutAgainAtTheTrackDurationStart() throws Exception {
		String n = "13800000008";
		Host.tracker(n, "111111111111111_GT03B", "T", 0, monitor(true, false));
		start();
		// a track duration from this minute, set after the start, so only the duration's own send carries 120
		Calendar now = Calendar.getInstance();
		// Near the end of a minute, the minute could change before the update is stored, which
		// would put the duration's start in the past. Sleeping 6 s moves into the next minute: at
		// 10:15:57 the test sleeps to 10:16:03 and uses 10:16.
		if (now.get(Calendar.SECOND) > 55) {
			Thread.sleep(6000);
			now = Calendar.getInstance();
		}
		int h = now.get(Calendar.HOUR_OF_DAY), min = now.get(Calendar.MINUTE);
		MonitorInfo m = DB_Operation.selectMonitorInfo(n);
		// The end wraps past midnight: a start at 23:10 ends at 1:10.
		m.setTrack_duration(new Duration(h, min, (h + 2) % 24, min));
		m.setTrack_timing_value(120);
		App.getInstance().getDB_Operation().updateMonitorInfo(m);
		// A minute of idle time reaches the duration's start, when the settings go out again with
		// the new 120 timer.
		host.idle(60 * 1000);
		String al = host.smsTo(n, "");
		// The start-up AL carries 60; if it is read first, the next text is read.
		if (!al.contains(",120,"))
			al = host.smsTo(n, "");
		assertEquals(n + " AL," + serial(al) + ",120,0,0,0,0,,,,,0,0,#", al);
	}
}
