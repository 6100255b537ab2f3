/*
 * Tests three parts of the SMS layer directly, without the UI. SmsBuilderCommon.build turns a
 * request and a serial into a command string. SmsParserCommon.parse reads replies into tracker
 * rows and the mark table. SmsCtrlStateMechine holds, spaces and times out sends. Each test first
 * builds a fresh Host, whose app and database the code under test uses. The machine test runs on
 * real timers, so it waits for seconds, and it counts texts through sent() because the outbox is
 * shared with earlier tests.
 */
package com.solrilix.baidu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.solrilix.baidu.App;
import com.solrilix.baidu.DB_Operation;
import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.data.MonitorInfo;
import com.solrilix.baidu.host.Host;
import com.solrilix.baidu.host.ShadowHostSmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The rules the service's jobs rest on: the builder's fields, the parser's formats, the machine's windows. */
@RunWith(RobolectricTestRunner.class)
public class SmsRulesTest {
	Host host;

	@Test
	public void builderPutsEachSettingInItsField() throws Exception {
		host = new Host();
		TrackerCtrlReq req = new TrackerCtrlReq();
		req.type = TrackerCtrlReq.CtrlReqType.AUTO_LOCATE;
		req.contacts_info = new ContactsInfo();
		req.contacts_info.setTracker_id("1_LB01BG");
		MonitorInfo m = req.monitor_info = TrackersCtrlServiceTest.monitor(true, true);
		m.setTrack_duration(new Duration(0, 0, 0, 0));
		m.setTrack_distance_enable(true);
		m.setTrack_distance_value(250);
		m.setAlarm_area_value(55);
		m.setAlarm_vibration_enable(true);
		m.setAlarm_vibration_delay(7);
		m.setSave_power_enable(true);
		m.addSos_num_list("1111");
		m.addSos_num_list("2222");
		m.setSound_alarm_operation(1);
		m.setSound_alarm_delay(3);
		// The serial 26 goes out as hex 1a. With a duration of 0:00 to 0:00 the timer (60) and
		// distance fields are filled, and the two fields after the SOS numbers stay empty.
		assertEquals("AL,1a,60,2,5,1,1,1111,2222,,,2,3,7#", SmsBuilderCommon.build(req, 26).toString());

		// outside the track duration no timer or distance; a GT03B has no sound alarm
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The duration starts an hour ahead and ends two ahead, so the present hour is outside it.
		// The modulo keeps hours in 0..23: at 23h the duration is 0:00 to 1:00.
		m.setTrack_duration(new Duration((hour + 1) % 24, 0, (hour + 2) % 24, 0));
		req.contacts_info.setTracker_id("1_GT03B");
		assertEquals("AL,1a,0,0,5,1,1,1111,2222,,,0,0,7#", SmsBuilderCommon.build(req, 26).toString());
		m.setAlarm_enable(false);
		// With the alarm off, the area and vibration fields become 0 and the vibration delay is
		// empty, while save power stays 1.
		assertEquals("AL,1a,0,0,0,0,1,1111,2222,,,0,0,#", SmsBuilderCommon.build(req, 26).toString());
		req.type = TrackerCtrlReq.CtrlReqType.ONCE_LOCATE;
		assertEquals("SL,1a#", SmsBuilderCommon.build(req, 26).toString());
	}

	@Test
	public void parserTakesItsTrackersRepliesAndRejectsTheRest() throws Exception {
		host = new Host();
		Date now = new Date();
		// The boolean tells whether the text has a tracker reply's form. These are refused: a text
		// with no closing #, an SL with no serial, and one starting with another word. A complete
		// AL reply is taken, though no tracker is stored for this number here.
		assertFalse(SmsParserCommon.parse("13911111111", "SL,1f,1,ERR_3", now));
		assertFalse(SmsParserCommon.parse("13911111111", "SL#", now));
		assertFalse(SmsParserCommon.parse("13911111111", "HI,there#", now));
		assertTrue(SmsParserCommon.parse("13911111111", "AL,1f,1,OK#", now));

		String n = "13800000011";
		Host.tracker(n, "9_GT03B", "T", 0, null);
		// Gives the parser a controller for this number, so that the replies below change the
		// tracker's stored status.
		App.getInstance().getmTerminalCtrlList().add(new TrackerCtrl(n, host.app));
		// The +86 prefix still matches the stored number. An SL reply with the serial but no
		// result counts as a command error.
		assertTrue(SmsParserCommon.parse("+86" + n, "SL,1f#", now));
		assertEquals(ContactsInfo.LocateStatus.CMD_ERROR, DB_Operation.get_tracker_info(n).getLocate_status());
		SmsParserCommon.parse("+86" + n, "SL,1f,9_GT03B,ERR_3#", now);
		assertEquals(ContactsInfo.LocateStatus.NO_PERMISSION, DB_Operation.get_tracker_info(n).getLocate_status());
		SmsParserCommon.parse("+86" + n, "SL,20,9_GT03B,ERR_2#", now); // not the serial sent: outdated
		assertEquals(ContactsInfo.LocateStatus.NO_PERMISSION, DB_Operation.get_tracker_info(n).getLocate_status());
		SmsParserCommon.parse("+86" + n, "SL,1f,9_GT03B,FAIL#", now);
		assertEquals(ContactsInfo.LocateStatus.CMD_ERROR, DB_Operation.get_tracker_info(n).getLocate_status());
		// In AL replies the third field is the number. ERR_2 marks tracking as a device failure;
		// the next reply, which has no result, marks the alarm as a command error.
		SmsParserCommon.parse("+86" + n, "AL,2a," + n + ",ERR_2#", now);
		assertEquals(ContactsInfo.FuncStatus.DEVICE_FAILTURE, DB_Operation.get_tracker_info(n).getTrack_status());
		SmsParserCommon.parse("+86" + n, "AL,2a," + n + "#", now);
		assertEquals(ContactsInfo.FuncStatus.CMD_ERROR, DB_Operation.get_tracker_info(n).getAlarm_status());

		// cells in hex, a bad neighbour dropped; a bad time gives the SMS's time
		SmsParserCommon.parse("+86" + n, "LC,1,9_GT03B,1CC 0 1A2B 3C4D 20 0;1A2C 3C4E 18;x,0,0,0,0,10,4,0,never#", now);
		// The LC reply is stored after parse returns, so the test waits for the speed and battery
		// row before reading the mark table.
		host.await(() -> DB_Operation.get_latest_speed_battery(n) != null);
		Cursor c = App.getInstance().getDB().query("select * from t_mark_info");
		assertTrue(c.moveToFirst());
		// Each hex value is read as decimal: 1CC is 460, 1A2B is 6699, 3C4D is 15437 and 20 is 32.
		// The second cell gives 6700, 15438, 24, and the unreadable x is left out.
		assertEquals("460,0;6699,15437,32;6700,15438,24", c.getString(c.getColumnIndex("lbs")));
		assertEquals(LocateMessage.Locate_Type.LBS.ordinal(), c.getInt(c.getColumnIndex("locate_type")));
		// "never" is not a time, so mark_time is the Date passed to parse.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now), c.getString(c.getColumnIndex("mark_time")));
		c.close();
	}

	@Test
	public void machineKeepsItsWindowsAndMapsErrorCodes() throws Exception {
		host = new Host();
		final List<SmsCtrlStateMechine.CtrlLayerState> results = new ArrayList<SmsCtrlStateMechine.CtrlLayerState>();
		SmsCtrlStateMechine machine = new SmsCtrlStateMechine("t", host.app, "13800000012", new SmsCtrlStateMechine.CtrlResault() {
			@Override
			public void resault(SmsCtrlStateMechine.CtrlLayerState state, int user_param) {
				results.add(state);
			}
		});
		// Each error ack reports at once. Codes 2, 3, 100 and 101 map to their own states; any
		// other code, here 7, maps to CMD_ACK_ERROR.
		for (int code : new int[] { 2, 3, 100, 101, 7 })
			machine.sms_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_ERROR, code);
		assertEquals(Arrays.asList(SmsCtrlStateMechine.CtrlLayerState.DEVICE_FAILTURE, SmsCtrlStateMechine.CtrlLayerState.NO_PERMISSION,
				SmsCtrlStateMechine.CtrlLayerState.NETWORK_ERROR, SmsCtrlStateMechine.CtrlLayerState.LOCATE_INVALID,
				SmsCtrlStateMechine.CtrlLayerState.CMD_ACK_ERROR), results);

		// 5 s in which a newer request replaces the held one
		TrackerCtrlReq auto = new TrackerCtrlReq();
		auto.type = TrackerCtrlReq.CtrlReqType.AUTO_LOCATE;
		auto.monitor_info = new MonitorInfo();
		auto.contacts_info = new ContactsInfo();
		TrackerCtrlReq once = new TrackerCtrlReq();
		once.type = TrackerCtrlReq.CtrlReqType.ONCE_LOCATE;
		machine.send_sms_cmd(auto);
		// Both requests arrive within the 5 s hold, so only the once-locate is sent, and after 4 s
		// nothing has gone out.
		machine.send_sms_cmd(once);
		host.waitReal(4000);
		assertEquals(0, sent().size());
		String sl = host.smsTo("13800000012", "");
		assertEquals("13800000012 SL," + Integer.toHexString(machine.mCmdSerialNumber) + "#", sl);
		assertEquals(1, sent().size());

		// after a reply, 10 s pass before the next send
		machine.sms_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_OK, 0);
		machine.send_sms_cmd(auto);
		// 8.5 s is inside the 10 s gap counted from the ack, so the outbox still holds only the
		// SL; smsTo then waits for the AL.
		host.waitReal(8500);
		assertEquals(1, sent().size());
		String al = host.smsTo("13800000012", "");
		assertTrue(al, al.contains(" AL," + Integer.toHexString(machine.mCmdSerialNumber) + ","));

		// no reply within the 2 minute wait
		TrackersCtrlServiceTest.ackTimesOut(machine, host);
		assertEquals(SmsCtrlStateMechine.CtrlLayerState.NO_RESPOND, results.get(results.size() - 1));
	}

	/** What the machine sent (other tests' timers may still send to their own numbers). */
	static List<String> sent() {
		// The outbox is static and keeps texts from every test, so only those to this machine's
		// number are counted.
		List<String> out = new ArrayList<String>();
		for (String sms : ShadowHostSmsManager.sent)
			if (sms.startsWith("13800000012 "))
				out.add(sms);
		return out;
	}
}
