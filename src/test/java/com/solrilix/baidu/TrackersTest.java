/*
 * Exercises the trackers tab end to end through Host and the TrackersTab helpers. Each test
 * launches the app, switches to the tab, drives the dialogs with clicks, typing and wheel drags,
 * then checks what DB_Operation stored, what the list row shows, which toast appeared, and which
 * SMS or broadcast the app sent. Where the tracker's kind matters, trackerAnswers first feeds the
 * app an LC reply, so the edit dialog opens for a typed tracker. The tests rely on the tracker
 * list starting empty.
 */
package com.solrilix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.data.MonitorInfo;
import com.solrilix.baidu.data.WayImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The trackers tab's jobs, from the start: add, edit, delete, call, the row's switches, About. */
@RunWith(RobolectricTestRunner.class)
public class TrackersTest extends TrackersTab {
	@Test
	public void addStoresTheTrackerShowsItsRowAndAsksForALocation() throws Exception {
		// start waits 2 s past the splash and taps the left switcher, so this tab's toolbar
		// buttons can be found.
		start();
		// Picture 3 picks the fourth head portrait in the grid; the row's image below must come
		// from WayImageData.IMAGE_ARRAY[3].
		addTracker("Car", "13800138000", 3);
		// A valid save closes the dialog, so no window holds its OK button any more.
		assertNull(host.find(R.id.bt_setting_ok));

		ContactsInfo stored = DB_Operation.get_tracker_info("13800138000");
		assertEquals("Car", stored.getName());
		assertEquals(3, stored.getWay());
		// A new tracker is stored with default settings: area 50, timing 60, distance 500.
		MonitorInfo params = DB_Operation.selectMonitorInfo("13800138000");
		assertEquals(50, params.getAlarm_area_value());
		assertEquals(60, params.getTrack_timing_value());
		assertEquals(500, params.getTrack_distance_value());

		// host.row idles 100 ms first, so the list has laid out the new row before it is read.
		View row = host.row(R.id.contacts_list, 0);
		assertEquals("Car", ((TextView) row.findViewById(R.id.con_name)).getText().toString());
		assertEquals("13800138000", ((TextView) row.findViewById(R.id.con_telephonenumber)).getText().toString());
		assertEquals(WayImageData.IMAGE_ARRAY[3], shadowOf(((ImageView) row.findViewById(R.id.con_picture)).getDrawable()).getCreatedFromResId());
		// Before the tracker has answered, the row keeps its track switch layout hidden.
		assertEquals(View.GONE, row.findViewById(R.id.track_layout_id).getVisibility());
		// the tracker control service sends it the locate request
		String sl = host.smsTo("13800138000", "SL,");
		// The request has the form "number SL,<hex serial>#"; trackerAnswers sends that serial
		// back in its LC reply.
		assertTrue(sl, sl.matches("13800138000 SL,[0-9a-f]+#"));
	}

	@Test
	public void addAndEditRefuseWhatTheDialogDoesNotAllow() throws Exception {
		start();
		// The number alone, with an empty name, must be refused by a toast while the dialog stays
		// open.
		host.click("con_rl_toolbar_addperson");
		type(R.id.et_contact_telephonenumber, "13800138000");
		host.click("bt_setting_ok");
		assertEquals(string(R.string.contacts_dialog_nameisnotnull), ShadowToast.getTextOfLatestToast());
		// The name field holds at most 12 characters: the appended 13th "m" is dropped.
		type(R.id.et_contact_name, "abcdefghijkl");
		((EditText) host.find(R.id.et_contact_name)).append("m");
		assertEquals("abcdefghijkl", host.text(R.id.et_contact_name));
		type(R.id.et_contact_name, "Car");
		// A three-digit number is refused as not a valid telephone number.
		type(R.id.et_contact_telephonenumber, "138");
		host.click("bt_setting_ok");
		assertEquals(string(R.string.contacts_dialog_plregithtelephoenumber), ShadowToast.getTextOfLatestToast());
		// Cancelling after the refusals leaves nothing stored.
		host.click("bt_setting_cancel");
		assertTrue(DB_Operation.getAllContactsInfo().isEmpty());

		// Picture -1 makes addTracker skip the portrait grid.
		addTracker("Car", "13800138000", -1);
		// A second tracker with a number already stored is refused, so only "Car" stays.
		addTracker("Van", "13800138000", -1);
		assertEquals(string(R.string.exist_same_number), ShadowToast.getTextOfLatestToast());
		host.click("bt_setting_cancel");
		assertEquals(1, DB_Operation.getAllContactsInfo().size());

		// The LC reply gives the tracker the type GT03B before its settings are edited.
		trackerAnswers("13800138000", "GT03B");
		host.click("con_rl_toolbar_editperson");
		// Tracking switched on with no report kind chosen is refused on save.
		host.click("bt_track_switch");
		host.click("bt_setting_ok");
		assertEquals(string(R.string.at_least_choose_one_track_type), ShadowToast.getTextOfLatestToast());
		// Tracking goes off again, so only the SOS check below can refuse the save.
		host.click("bt_track_switch");
		ViewGroup sos = (ViewGroup) host.find(R.id.sos_setting_layout);
		// Tapping the first SOS row's image adds a number entry; "110" is then refused with the
		// SOS number error.
		tap(sos.getChildAt(0).findViewById(R.id.image_id));
		((TextView) sos.getChildAt(0).findViewById(R.id.sos_id)).setText("110");
		host.click("bt_setting_ok");
		assertEquals(string(R.string.contacts_sos_number_error), ShadowToast.getTextOfLatestToast());
		// Both saves were refused, so tracking is still off in storage.
		assertFalse(DB_Operation.selectMonitorInfo("13800138000").isTrack_enable());
	}

	@Test
	public void editOfATypedTrackerStoresEverySettingAndRefreshesTheRow() throws Exception {
		start();
		addTracker("Bike", "13900139000", -1);
		trackerAnswers("13900139000", "GT03B");
		host.click("con_rl_toolbar_editperson");
		assertEquals("GT03B", host.text(R.id.tv_device_type));
		assertEquals("358899051234567", host.text(R.id.tv_device_imei));

		// The custom duration is set with four wheels, then date_tv_brower copies 8:30-18:00 into
		// the field.
		host.click("bt_track_switch");
		host.click("et_time_duration_value");
		host.click("date_rb_custom");
		spin(R.id.date_tv_begin_hour, 8);
		spin(R.id.date_tv_begin_mins, 30);
		spin(R.id.date_tv_end_hour, 18);
		spin(R.id.date_tv_end_mins, 0);
		host.click("date_tv_brower");
		assertEquals("8:30-18:00", host.text(R.id.et_time_duration_value));

		// Hour 0 and minute 15 give a 15-minute timer.
		host.click("bt_track_timing_enable");
		host.click("et_timing_value");
		spin(R.id.time_hour, 0);
		spin(R.id.time_mins, 15);
		host.click("time_bt_brower");
		assertEquals("15" + string(R.string.time_picker_unit_minutes), host.text(R.id.et_timing_value));

		// Wheel positions 1 and 2 give the distance 1200 asserted below.
		host.click("track_diston_enable");
		host.click("et_track_diston_value");
		spin(R.id.time_hour, 1);
		spin(R.id.time_mins, 2);
		host.click("time_bt_brower");

		// Area wheels at 1 and 5 show 150 in the field.
		host.click("bt_alarm_switch");
		host.click("bt_area_alarm_enable");
		host.click("et_alarm_area_value");
		spin(R.id.time_mins, 1);
		spin(R.id.time_second, 5);
		host.click("time_bt_brower");
		assertEquals("150" + string(R.string.time_picker_hm), host.text(R.id.et_alarm_area_value));

		host.click("bt_vibration_alarm_enable");
		host.click("et_vibration_sensitive_value");
		// Item 2 of the sensitivity list shows as "high" and is stored as 2.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		host.idle(100);
		assertEquals(string(R.string.high), host.text(R.id.et_vibration_sensitive_value));
		host.click("btn_vibration_alarm_delay_value");
		// The delay is the wheel position plus one: position 9 shows and stores 10 minutes.
		spin(R.id.time_minutes, 9);
		host.click("btn_dialog_brower");
		assertEquals("10" + string(R.string.time_picker_unit_minutes), host.text(R.id.btn_vibration_alarm_delay_value));

		// Two SOS entries are added and filled; both are stored in that order.
		ViewGroup sos = (ViewGroup) host.find(R.id.sos_setting_layout);
		tap(sos.getChildAt(0).findViewById(R.id.image_id));
		tap(sos.getChildAt(1).findViewById(R.id.image_id));
		((TextView) sos.getChildAt(0).findViewById(R.id.sos_id)).setText("110110");
		((TextView) sos.getChildAt(1).findViewById(R.id.sos_id)).setText("120120");
		host.click("bt_setting_ok");
		assertNull(host.find(R.id.bt_setting_ok));

		// Every setting chosen above is read back from storage.
		MonitorInfo p = DB_Operation.selectMonitorInfo("13900139000");
		assertTrue(p.isTrack_enable() && p.isTrack_timer_enable() && p.isTrack_distance_enable());
		assertEquals("8:30-18:00", p.getTrack_duration().toDisplayString());
		assertEquals(15, p.getTrack_timing_value());
		assertEquals(1200, p.getTrack_distance_value());
		assertTrue(p.isAlarm_enable() && p.isAlarm_area_enable() && p.isAlarm_vibration_enable());
		assertEquals(150, p.getAlarm_area_value());
		assertEquals(2, p.getAlarm_vibration_sensitive());
		assertEquals(10, p.getAlarm_vibration_delay());
		assertEquals("[110110, 120120]", p.getSos_num_list().toString());

		// After the save the row shows both tracking and alarm as on.
		View row = host.row(R.id.contacts_list, 0);
		assertEquals(string(R.string.track_opening), ((TextView) row.findViewById(R.id.track_text_id)).getText().toString());
		assertEquals(string(R.string.alarm_opening), ((TextView) row.findViewById(R.id.alarm_text_id)).getText().toString());
		// the tracker control service sends it these settings (timer and distance only inside 8:30-18:00)
		String al = host.smsTo("13900139000", "AL,");
		// The timer and distance pair is "15,12" when the run's clock is inside 8:30-18:00 and
		// "0,0" outside, so both forms match. The two SOS numbers follow, and the message ends
		// with the vibration delay 10.
		assertTrue(al, al.matches("13900139000 AL,[0-9a-f]+,(15,12|0,0),15,3,0,110110,120120,,,0,0,10#"));
	}

	@Test
	public void editOfOnlyTheVibrationAlarmLimitSendsItToTheTracker() throws Exception {
		start();
		addTracker("Bike", "13900139000", -1);
		trackerAnswers("13900139000", "GT03B");
		host.click("con_rl_toolbar_editperson");
		host.click("bt_alarm_switch");
		host.click("bt_vibration_alarm_enable");
		host.click("btn_vibration_alarm_delay_value");
		// Position 16 sends the delay 17 as the message's last field.
		spin(R.id.time_minutes, 16);
		host.click("btn_dialog_brower");
		host.click("bt_setting_ok");
		String al = host.smsTo("13900139000", "AL,");
		assertTrue(al, al.endsWith(",17#"));
		// The tracker's OK reply carries the AL serial back, answering that message.
		host.sms("+8613900139000", "AL," + al.split("[,#]")[1] + ",13900139000,OK#");

		// A second edit changes only the delay to position 8: 9 is stored and another AL message
		// goes out ending in 9.
		host.click("con_rl_toolbar_editperson");
		host.click("btn_vibration_alarm_delay_value");
		spin(R.id.time_minutes, 8);
		host.click("btn_dialog_brower");
		host.click("bt_setting_ok");
		assertEquals(9, DB_Operation.selectMonitorInfo("13900139000").getAlarm_vibration_delay());
		al = host.smsTo("13900139000", "AL,");
		assertTrue(al, al.endsWith(",9#"));
	}

	@Test
	public void editOfAnLb01TrackerStoresItsSoundAlarmAndOneSosNumber() throws Exception {
		start();
		addTracker("Bag", "13700137000", -1);
		trackerAnswers("13700137000", "LB01BS");
		host.click("con_rl_toolbar_editperson");
		// For an LB01BS tracker the motion, distance and vibration block is hidden.
		assertEquals(View.GONE, host.find(R.id.re_motion_distance_vibration).getVisibility());
		host.click("bt_alarm_switch");
		host.click("btn_way_alarm_delay_value");
		// Item 2 of the sound alarm list is stored as sound alarm operation 2.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		host.idle(100);
		// Choosing the repeat limit gives 5 minutes, as the field then shows.
		host.click("btn_constraints_alarm_delay_value");
		host.click("rb_repeat_limit");
		host.click("btn_dialog_brower");
		assertEquals("5" + string(R.string.time_picker_unit_minutes), host.text(R.id.btn_constraints_alarm_delay_value));

		// Only one SOS entry is allowed here. Tapping the adder adds an entry and hides the adder.
		// Tapping the new entry's image, now child 0, removes it and shows the adder again. A last
		// tap adds the entry that gets filled.
		ViewGroup sos = (ViewGroup) host.find(R.id.sos_setting_layout);
		View adder = sos.getChildAt(0);
		tap(adder.findViewById(R.id.image_id));
		assertEquals(View.GONE, adder.getVisibility());
		tap(sos.getChildAt(0).findViewById(R.id.image_id));
		assertEquals(View.VISIBLE, adder.getVisibility());
		tap(adder.findViewById(R.id.image_id));
		((TextView) sos.getChildAt(0).findViewById(R.id.sos_id)).setText("110110");
		host.click("bt_setting_ok");

		MonitorInfo p = DB_Operation.selectMonitorInfo("13700137000");
		// The timer flag is stored as on, though only the alarm switch was tapped in this dialog.
		assertTrue(p.isAlarm_enable() && p.isTrack_timer_enable());
		assertEquals(2, p.getSound_alarm_operation());
		assertEquals(5, p.getSound_alarm_delay());
		assertEquals("[110110]", p.getSos_num_list().toString());
	}

	@Test
	public void deleteAsksFirstAndRemovesTheTrackerItsSettingsAndItsRow() throws Exception {
		start();
		// With no trackers, the delete, edit and call buttons each show their "no data" toast.
		host.click("con_rl_toolbar_delperson");
		assertEquals(string(R.string.main_toast_not_delete_data), ShadowToast.getTextOfLatestToast());
		host.click("con_rl_toolbar_editperson");
		assertEquals(string(R.string.main_toast_not_update_data), ShadowToast.getTextOfLatestToast());
		host.click("con_rl_toolbar_morperson");
		assertEquals(string(R.string.main_toast_not_monitor_data), ShadowToast.getTextOfLatestToast());

		addTracker("Car", "13800138000", -1);
		host.click("con_rl_toolbar_delperson");
		// The confirm dialog names the tracker it would delete.
		assertEquals(string(R.string.main_toast_are_you_sure_delete) + " Car?", host.text(R.id.tv_dialog_content));
		// The right button keeps the tracker and its settings.
		host.click("bt_dialog_right");
		assertNotNull(DB_Operation.get_TrackerParams("13800138000"));

		host.click("con_rl_toolbar_delperson");
		// The left button deletes the contact, and both settings tables are left empty.
		host.click("bt_dialog_left");
		assertNull(DB_Operation.get_tracker_info("13800138000"));
		for (String table : new String[] {"t_monitoring_param", "t_monitoring_condition"}) {
			Cursor rows = App.getInstance().getDB().query("select * from " + table);
			assertEquals(table, 0, rows.getCount());
			rows.close();
		}
		assertNull(host.row(R.id.contacts_list, 0));
		// The last delete-task broadcast carries the deleted number.
		assertEquals("13800138000", lastBroadcast("baidu_Action__DELETE_LOCATION_TASK").getStringExtra("LOCATION_TELEHPONE_NUMBER"));
	}

	@Test
	public void callDialsTheChosenTrackersNumber() throws Exception {
		start();
		addTracker("Car", "13800138000", -1);
		addTracker("Van", "13900139000", -1);
		((ListView) host.find(R.id.contacts_list)).performItemClick(host.row(R.id.contacts_list, 1), 1, 0);
		// the choice stays while another tab shows
		host.click("bt_switcher_right");
		host.click("bt_switcher_left");
		// Drains the activities started so far, so the next started activity is the one the call
		// button starts.
		while (shadowOf(host.app).getNextStartedActivity() != null)
			;
		// The call opens the dialer for the chosen row's number.
		host.find(R.id.con_rl_toolbar_morperson).performClick();
		Intent dial = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900139000", dial.getDataString());
	}

	@Test
	public void rowSwitchesAreRefusedWhenNoReportOrAlarmKindIsSet() throws Exception {
		start();
		addTracker("Car", "13800138000", -1);
		trackerAnswers("13800138000", "GT03B");
		// A typed tracker with no report kind set has its track switch refused with a toast.
		host.row(R.id.contacts_list, 0).findViewById(R.id.track_layout_id).performClick();
		assertEquals(string(R.string.at_least_choose_one_track_type), ShadowToast.getTextOfLatestToast());
		// The alarm switch is refused the same way when no alarm kind is set.
		host.row(R.id.contacts_list, 0).findViewById(R.id.alarm_layout_id).performClick();
		assertEquals(string(R.string.at_least_choose_one_alarm_type), ShadowToast.getTextOfLatestToast());
		MonitorInfo p = DB_Operation.selectMonitorInfo("13800138000");
		// Neither refusal stores a change or sends an update-task broadcast.
		assertFalse(p.isTrack_enable() || p.isAlarm_enable());
		assertNull(lastBroadcast("baidu_Action__UPDATE_LOCATION_TASK"));
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() throws Exception {
		start();
		// About is reached through the right tab: its popup is closed first, then the toolbar's
		// About is tapped.
		host.click("bt_switcher_right");
		host.click("bt_poptb_close");
		host.click("rl_toolbar_about");
		String about = host.text(R.id.tv_dialog_content);
		assertTrue(about, about.startsWith(string(R.string.app_full_name)));
		assertTrue(about, about.contains(string(R.string.about_version) + " V1.0.0"));
		// The middle button closes the About dialog.
		host.click("bt_dialog_middle");
		assertNull(host.find(R.id.tv_dialog_content));
	}
}
