/*
 * Robolectric checks of the picker widgets behind the tracker settings dialogs. The widgets are
 * the wheel and its numeric adapter, and the time, period, date and alarm-repeat pickers. Each
 * dialog is shown with a MonitorInfo holding stored values. The tests read the wheel positions,
 * which must reflect those values, then confirm the dialog and inspect what it handed to the
 * shared callback. start, spin and string come from TrackersTab.
 */
package com.solrilix.baidu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.RadioGroup;

import com.solrilix.baidu.data.MonitorInfo;
import com.solrilix.baidu.service.Duration;
import com.solrilix.baidu.view.DatePicker;
import com.solrilix.baidu.view.NumericWheelAdapter;
import com.solrilix.baidu.view.PublicDialog;
import com.solrilix.baidu.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** The rules the tracker dialog rests on: the wheels' ranges and what each picker hands back. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest extends TrackersTab {
	/**
	 * Written only by the callback, and null until a dialog confirms. JUnit makes a new instance
	 * for each test, so assertNull can check that a refused choice handed nothing back.
	 */
	Object result;
	/**
	 * Each dialog gets this callback and stores what it hands over in result; the return value is
	 * not checked.
	 */
	final PublicDialog.IDialogCallback callback = new PublicDialog.IDialogCallback() {
		public int transmitData(Object data) {
			result = data;
			return 0;
		}
	};

	WheelView wheel(int id) {
		return (WheelView) host.find(id);
	}

	DatePickerInfo picked() {
		// A cast, so only valid after a dialog has handed back a DatePickerInfo.
		return (DatePickerInfo) result;
	}

	@Test
	public void wheelsKeepWithinRangeOrWrapAndTellEachChange() throws Exception {
		start();
		WheelView wheel = new WheelView(host.top);
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener(new WheelView.OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		// The range 1 to 30 gives 30 items, and item 4 is the value 5 padded to "05". Item 30 is
		// past the end, so it is null.
		NumericWheelAdapter minutes = new NumericWheelAdapter(1, 30, "%02d");
		assertEquals(30, minutes.getItemsCount());
		assertEquals("05", minutes.getItem(4));
		assertNull(minutes.getItem(30));
		wheel.setAdapter(minutes);
		// While not cyclic, 40 clamps to 29 and -3 to 0. Once cyclic, -1 wraps to 29 and 31 wraps
		// to 1. Each step notifies the listener with the old and new index.
		wheel.setCurrentItem(40);
		wheel.setCurrentItem(-3);
		wheel.setCyclic(true);
		wheel.setCurrentItem(-1);
		wheel.setCurrentItem(31);
		assertEquals("[0>29, 29>0, 0>29, 29>1]", changes.toString());
	}

	@Test
	public void numberPickersShowTheStoredValueAndHandBackTheChosenOne() throws Exception {
		start();
		MonitorInfo info = new MonitorInfo();
		info.setAlarm_area_value(490);
		info.setTrack_timing_value(90);
		info.setTrack_distance_value(1200);

		new TimePickerDialog(host.top, TimePickerDialog.DialogType.ALARM_ITERVAL, info, callback).show();
		assertEquals(View.GONE, wheel(R.id.time_hour).getVisibility());
		// The stored 490 appears on three wheels, 4, 9 and 0, and the hour wheel is hidden.
		assertEquals("4 9 0", wheel(R.id.time_mins).getCurrentItem() + " " + wheel(R.id.time_second).getCurrentItem() + " " + wheel(R.id.time_hundreds).getCurrentItem());
		wheel(R.id.time_hundreds).setCurrentItem(1);
		wheel(R.id.time_mins).setCurrentItem(5);
		host.click("time_bt_brower");
		assertEquals(1, picked().getType());
		assertArrayEquals(new int[] {90}, picked().getValues());

		new TimePickerDialog(host.top, TimePickerDialog.DialogType.TIMES_ITERVAL, info, callback).show();
		// 90 minutes shows as 1 hour and 30 minutes; the dialog hands back type 3 with the text
		// "90".
		assertEquals("1 30", wheel(R.id.time_hour).getCurrentItem() + " " + wheel(R.id.time_mins).getCurrentItem());
		host.click("time_bt_brower");
		assertEquals(3, picked().getType());
		assertEquals("90", picked().getDate());

		new TimePickerDialog(host.top, TimePickerDialog.DialogType.DISTANCE_ITERVAL, info, callback).show();
		// The stored 1200 appears as items 1 and 2 on the hour and minute wheels.
		assertEquals("1 2", wheel(R.id.time_hour).getCurrentItem() + " " + wheel(R.id.time_mins).getCurrentItem());
		wheel(R.id.time_hour).setCurrentItem(2);
		host.click("time_bt_brower");
		assertEquals(4, picked().getType());
		assertArrayEquals(new int[] {200}, picked().getValues());
	}

	@Test
	public void sensorPickerShowsTheStoredMinutesAsHoursAndMinutes() throws Exception {
		start();
		MonitorInfo info = new MonitorInfo();
		info.setAlarm_vibration_delay(90);
		new TimePickerDialog(host.top, TimePickerDialog.DialogType.SENSOR_ITERVAL, info, callback).show();
		// The stored 90 minutes again shows as 1 and 30. Confirming without a change hands back
		// type 2 with the same 90.
		assertEquals("1 30", wheel(R.id.time_hour).getCurrentItem() + " " + wheel(R.id.time_mins).getCurrentItem());
		host.click("time_bt_brower");
		assertEquals(2, picked().getType());
		assertArrayEquals(new int[] {90}, picked().getValues());
	}

	@Test
	public void datePickerYearsStartAtItsMinimumYear() throws Exception {
		start();
		// minYear makes year item 0 equal to 2000, not 1900 as with the default range.
		DatePicker picker = new DatePicker(host.top, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.minYear, "2000").addAttribute(R.attr.maxYear, "2030").build());
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		picker.setDate(day.parse("2024-02-29"));
		assertEquals("2024-02-29", day.format(picker.getDate()));
		picker.getmYear().setCurrentItem(0);
		assertEquals("2000-02-29", day.format(picker.getDate()));
		// a year before the range's first is shown as its first
		picker.setYearRange(2010, 2040);
		picker.setDate(day.parse("2005-06-01"));
		assertEquals("2010-06-01", day.format(picker.getDate()));
	}

	@Test
	public void periodPickerRefusesAnEmptyPeriodAndHandsBackEveryDayAsZeros() throws Exception {
		start();
		MonitorInfo info = new MonitorInfo();
		info.setTrack_duration(new Duration(22, 0, 6, 0));
		new DatePickerDialog(host.top, info, callback).show();
		assertEquals(R.id.date_rb_custom, ((RadioGroup) host.find(R.id.date_rg_con_format)).getCheckedRadioButtonId());
		// The stored duration shows as begin hour 22 and end hour 6, with the custom option
		// checked.
		assertEquals("22 6", wheel(R.id.date_tv_begin_hour).getCurrentItem() + " " + wheel(R.id.date_tv_end_hour).getCurrentItem());
		// With the end hour also on 22, begin equals end. The dialog refuses the empty period with
		// a toast and leaves result null.
		spin(wheel(R.id.date_tv_end_hour), 22);
		host.click("date_tv_brower");
		assertEquals(string(R.string.time_picker_secondes_isdate), ShadowToast.getTextOfLatestToast());
		assertNull(result);

		// Choosing every day hides the hour wheels, and the period comes back as four zeros.
		host.click("date_rb_everyday");
		assertEquals(View.GONE, host.find(R.id.date_ly_layout).getVisibility());
		host.click("date_tv_brower");
		assertEquals(string(R.string.time_picker_every_day), picked().getDate());
		assertArrayEquals(new int[] {0, 0, 0, 0}, picked().getValues());
	}

	@Test
	public void alarmRepeatPickerStoresZeroForOnceAndTheWheelsMinutesForARepeat() throws Exception {
		start();
		MonitorInfo info = new MonitorInfo();
		info.setSound_alarm_delay(30);
		new AlarmLimitDialog(host.top, 1, info, callback).show();
		// Item index is minutes minus one: 30 minutes is item 29, and item 0 is 1 minute.
		assertEquals(29, wheel(R.id.time_minutes).getCurrentItem());
		spin(wheel(R.id.time_minutes), 0);
		host.click("btn_dialog_brower");
		assertEquals("1" + string(R.string.time_picker_unit_minutes), result);
		// Confirming also writes the chosen minutes back into the MonitorInfo.
		assertEquals(1, info.getSound_alarm_delay());

		// Mode 0 is the single alarm: the minute wheel's layout is hidden and the callback gets
		// the single-alarm text.
		new AlarmLimitDialog(host.top, 0, info, callback).show();
		assertEquals(View.GONE, host.find(R.id.time_ly_layout).getVisibility());
		host.click("btn_dialog_brower");
		assertEquals(string(R.string.sound_single_alarm), result);
		assertEquals(0, info.getAlarm_vibration_delay());
	}
}
