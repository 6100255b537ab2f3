/*
 * Shows a dialog of scroll wheels for picking one number, laid out by the type given to the
 * constructor: an alarm distance as hundreds, tens and units, a sensor delay or tracking interval
 * as hours and minutes, or a tracking distance as thousands down to units. onCreate sizes the
 * wheels, gives each its range and labels, then loads the current value from the MonitorInfo into
 * them. The confirm button packs the wheel positions back into one int and hands it to the
 * callback in a DatePickerInfo before closing.
 */
package com.solrilix.baidu;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrilix.baidu.data.MonitorInfo;
import com.solrilix.baidu.view.NumericWheelAdapter;
import com.solrilix.baidu.view.PublicDialog;
import com.solrilix.baidu.view.WheelView;

public class TimePickerDialog extends PublicDialog implements
		View.OnClickListener {

	private WheelView hour;
	private WheelView mine;
	private WheelView second;
	private WheelView hundreds;
	private Button btCancle;
	private Button btConfirm;
	private TextView title;
	private TextView explain;
	Context context;
	/**
	 * Scratch array shared by every setWheelView call: [0] lowest item, [1] highest item, [2]
	 * visible rows; each call site rewrites only the slots it changes, so other slots carry over
	 * from the previous call.
	 */
	private int number[];
	private int values[];
	/**
	 * One of the DialogType codes; it picks the wheel layout, how the stored value is split into
	 * wheels and how the result is rebuilt.
	 */
	private int type;
	/**
	 * Created on the first confirm and reused on later ones.
	 */
	private DatePickerInfo dInfo = null;
	private MonitorInfo info;

	public TimePickerDialog(Context context, int type, MonitorInfo info,
			PublicDialog.IDialogCallback callback) {
		super(context, R.style.Theme_Dialog, callback);
		this.context = context;
		this.type = type;
		this.info = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_time_or_distance_picker);
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		values = new int[1];

		number = new int[3];
		number[0] = 0;
		number[1] = 0;
		number[2] = 0;

		btCancle = (Button) findViewById(R.id.time_bt_cancel);
		btConfirm = (Button) findViewById(R.id.time_bt_brower);

		title = (TextView) findViewById(R.id.time_tv_title);
		explain = (TextView) findViewById(R.id.time_tv_explain);

		hour = (WheelView) findViewById(R.id.time_hour);
		mine = (WheelView) findViewById(R.id.time_mins);
		second = (WheelView) findViewById(R.id.time_second);
		hundreds = (WheelView) findViewById(R.id.time_hundreds);

		// The two right-hand wheels stay hidden unless initWheelView shows them for the
		// alarm-distance or distance type.
		second.setVisibility(View.GONE);
		hundreds.setVisibility(View.GONE);

		// Ranges are set before initValues runs, so each wheel already has its range when its
		// position is set.
		setWindow();
		initWheelView(type);

		even();

		// With no settings given, defaults are used: a tracking interval of 10, shown as 0 hours
		// 10 minutes, and zero for the other three values.
		if (null == info) {
			info = new MonitorInfo();
			info.setAlarm_area_value(0);
			info.setAlarm_vibration_delay(0);

			info.setTrack_timing_value(10);
			info.setTrack_distance_value(0);
			initValues(type);
		} else {
			initValues(type);
		}
	}

	private void initValues(int type) {
		Log.e("", type + "");
		switch (type) {
		// For example, an alarm area value of 350 sets the three wheels to 3, 5 and 0.
		case DialogType.ALARM_ITERVAL:
			// 对于100米我们把它分成三部分 百、十和个位
			mine.setCurrentItem(info.getAlarm_area_value() % 1000 / 100);

			second.setCurrentItem(info.getAlarm_area_value() % 100 / 10);

			hundreds.setCurrentItem(info.getAlarm_area_value() % 10);
			break;
		case DialogType.SENSOR_ITERVAL:
			// In minutes, as onClick hands it back: 90 sets hour to 1 and minute to 30.
			hour.setCurrentItem(info.getAlarm_vibration_delay() / 60);

			mine.setCurrentItem(info.getAlarm_vibration_delay() % 60);

			second.setCurrentItem(info.getAlarm_vibration_delay() % 3600);
			break;
		case DialogType.TIMES_ITERVAL:
			// Same decoding as the sensor case: the default of 10 sets hour 0 and minute 10.
			hour.setCurrentItem(info.getTrack_timing_value() / 60);

			mine.setCurrentItem(info.getTrack_timing_value() % 60);

			second.setCurrentItem(info.getTrack_timing_value() % 3600);
			break;
		case DialogType.DISTANCE_ITERVAL:
			// Each wheel takes one decimal digit, from thousands down to units: 1500 gives 1, 5, 0
			// and 0.
			int temp = 0;
			temp = info.getTrack_distance_value() % 10000 / 1000;
			hour.setCurrentItem(temp);

			temp = info.getTrack_distance_value() % 1000 / 100;
			mine.setCurrentItem(temp);

			temp = info.getTrack_distance_value() % 100 / 10;
			second.setCurrentItem(temp);

			temp = info.getTrack_distance_value() % 10;
			hundreds.setCurrentItem(temp);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化滚轮，这里需要根据接口的交互设定不同值
	 * 
	 * @param type
	 *            : 布防时时间和距离
	 */
	private void initWheelView(int type) {
		switch (type) {
		// Only the mine, second and hundreds wheels are used, as hundreds, tens and units digits,
		// with ranges 0–4, 0–9 and 0–0; number[0] is still 0 from init.
		case DialogType.ALARM_ITERVAL:
			hour.setVisibility(View.GONE);

			second.setVisibility(View.VISIBLE);
			hundreds.setVisibility(View.VISIBLE);

			number[1] = 4;
			number[2] = 3;
			setWheelView(mine, number, "", 0);

			number[0] = 0;
			number[1] = 9;
			number[2] = 3;
			setWheelView(second, number, "", 0);

			number[0] = 0;
			number[1] = 0;
			setWheelView(hundreds, number, "", 0);
			// setCyclic(false) has to come after setWheelView, which always turns cycling on.
			hundreds.setCyclic(false);

			title.setText(context.getResources().getString(
					R.string.monitor_alarm_distance_title));
			explain.setText(context.getResources().getString(
					R.string.monitor_alarm_distance_details));
			break;
		case DialogType.SENSOR_ITERVAL:
			setDate();

			title.setText(context.getResources().getString(
					R.string.time_picker_sensors_title));
			explain.setText(context.getResources().getString(
					R.string.time_picker_sensors_details));
			break;
		case DialogType.TIMES_ITERVAL:
			setDate();

			title.setText(context.getResources().getString(
					R.string.time_picker_times_title));
			explain.setText(context.getResources().getString(
					R.string.time_picker_times_details));
			break;
		// Ranges become 0–1, 0–9, 0–0 and 0–0 for the thousands, hundreds, tens and units wheels.
		case DialogType.DISTANCE_ITERVAL:
			second.setVisibility(View.VISIBLE);
			hundreds.setVisibility(View.VISIBLE);

			number[1] = 1;
			number[2] = 3;
			setWheelView(hour, number, "", 3);

			number[0] = 0;
			number[1] = 9;
			number[2] = 3;
			setWheelView(mine, number, "", 3);

			number[0] = 0;
			number[1] = 0;
			setWheelView(second, number, "", 3);
			second.setCyclic(false);			
			
			setWheelView(hundreds, number, "", 3);
			hundreds.setCyclic(false);

			title.setText(context.getResources().getString(
					R.string.time_picker_distances_title));
			explain.setText(context.getResources().getString(
					R.string.time_picker_distances_details));
			break;
		default:
			break;
		}
	}

	/**
	 * Sets up an hour wheel of 0–23 and a minute wheel of 0–59 with unit labels, plus a seconds
	 * wheel of 0–0 that does not cycle; number[0] is relied on to still be 0 from init.
	 */
	private void setDate() {
		number[1] = 23;
		number[2] = 3;
		setWheelView(hour, number, context.getResources().getString(
				R.string.time_picker_hour_unit), 0);

		number[1] = 59;
		number[2] = 3;
		setWheelView(mine, number, context.getResources().getString(
				R.string.time_picker_minutues_unit), 0);

		number[1] = 0;
		number[2] = 3;
		setWheelView(second, number, context.getResources().getString(
				R.string.time_picker_secondes_unit), 0);
		second.setCyclic(false);
	}

	/**
	 * 初始化滚轮
	 * 
	 * @param wheelView
	 * @param type
	 */
	private void setWheelView(WheelView wheelView, int number[], String name,
			int type) {
		// Only format code 2 pads to two digits; the callers here pass 0 or 3, so every wheel
		// shows unpadded numbers.
		if (type == 2) {
			wheelView.setAdapter(new NumericWheelAdapter(number[0],
					number[1], "%02d"));
		} else {
			wheelView.setAdapter(new NumericWheelAdapter(number[0],
					number[1], "%01d"));
		}

		wheelView.setLabel(name);
		// Cycling is switched on here, so a caller that wants a wheel to stop at its ends must
		// turn cycling off after this call.
		wheelView.setCyclic(true);

		wheelView.setVisibleItems(number[2]);
	}

	/**
	 * 注册响应事件
	 */
	private void even() {
		btCancle.setOnClickListener(this);
		btConfirm.setOnClickListener(this);
	}

	/**
	 * Cancel just closes the dialog; confirm rebuilds the value for the current type, sends it
	 * with a type code equal to the DialogType value plus one through mCallback, then closes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_bt_cancel:
			cancel();
			break;
		case R.id.time_bt_brower:
			// The four type branches below each overwrite this value.
			values[0] = mine.getCurrentItem();
			Log.e("TimePickerDialog", "mine.getCurrentItem()="+values[0]);
			if (null == dInfo) {
				dInfo = new DatePickerInfo();
			}
			if (this.type == DialogType.ALARM_ITERVAL) {
				int temp = 0;

				// Digits recombine as hundreds, tens and units: wheels at 3, 5 and 0 give 350.
				temp = mine.getCurrentItem() * 100 + second.getCurrentItem()
						* 10 + hundreds.getCurrentItem();

				values[0] = temp;
				
				dInfo.setDate(temp + "");
				dInfo.setType(1);
				dInfo.setValues(values);

				mCallback.transmitData(dInfo);
			} else if (this.type == DialogType.SENSOR_ITERVAL) {
				// Hours are turned into minutes: hour 2 and minute 15 give 135; the seconds term
				// adds only whole minutes because of integer division.
				int value = hour.getCurrentItem() * 60
						+ mine.getCurrentItem() + second.getCurrentItem() / 60;
				values[0] = value;
				dInfo.setDate(value + "");

				dInfo.setType(2);
				dInfo.setValues(values);

				mCallback.transmitData(dInfo);
			} else if (this.type == DialogType.TIMES_ITERVAL) {
				int value = hour.getCurrentItem() * 60
						+ mine.getCurrentItem() + second.getCurrentItem() / 60;
				values[0] = value;
				dInfo.setDate(value + "");

				dInfo.setType(3);
				dInfo.setValues(values);

				mCallback.transmitData(dInfo);
			} else if (this.type == DialogType.DISTANCE_ITERVAL) {
				int temp = 0;

				// Four digits recombine: wheels at 1, 5, 0 and 0 give 1500.
				temp = hour.getCurrentItem() * 1000 + mine.getCurrentItem()
						* 100 + second.getCurrentItem() * 10
						+ hundreds.getCurrentItem();

				values[0] = temp;
				dInfo.setDate(temp + "");

				dInfo.setType(4);
				dInfo.setValues(values);

				mCallback.transmitData(dInfo);
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 根据屏幕尺寸调整滚轮字体大小和间距
	 */
	private void setWindow() {
		//获取屏幕尺寸
		int width = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();

		// If the width reaches 480 or the height reaches 800, all four wheels get text size 30 and
		// item offset 6; on smaller screens the wheels keep their own settings.
		if (width >= 480 || height >= 800) {		
			hour.setTEXT_SIZE(30);
			hour.setITEM_OFFSET(6);

			mine.setTEXT_SIZE(30);
			mine.setITEM_OFFSET(6);

			second.setTEXT_SIZE(30);
			second.setITEM_OFFSET(6);
			
			hundreds.setTEXT_SIZE(30);
			hundreds.setITEM_OFFSET(6);
		}
	}
	
	/**
	 * Type codes passed to the constructor; onClick reports them to the callback as 1 to 4.
	 */
	public class DialogType {
		public static final int ALARM_ITERVAL = 0;
		public static final int SENSOR_ITERVAL = 1;
		public static final int TIMES_ITERVAL = 2;
		public static final int DISTANCE_ITERVAL = 3;

	}
}
