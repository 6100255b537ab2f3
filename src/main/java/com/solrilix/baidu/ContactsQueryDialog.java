/*
 * History query dialog. The user picks a start day and then an end day on a wheel date picker and
 * chooses trackers from the stored list. On browse, the dialog checks the choice and hands ids,
 * numbers and a time range covering whole days to TrackActivity. The static sMe lets the date
 * picker reach the open dialog; it is set in the constructor and cleared in dismiss. mStep selects
 * which of the two dates the wheels edit, and mDates keeps both as zero-padded yyyy-MM-dd strings,
 * so a plain string comparison follows date order.
 */
package com.solrilix.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrilix.baidu.view.DatePicker;
import com.solrilix.baidu.view.PublicDialog;
import com.solrilix.baidu.view.WheelView;

import java.util.ArrayList;

/**
 * 历史查询对话框：选择跟踪器和开始、结束日期，在地图上浏览这段时间的标记
 */
public class ContactsQueryDialog extends PublicDialog implements View.OnClickListener {

	// 当前对话框，DatePicker 滚轮变化时通过它更新日期
	private static ContactsQueryDialog sMe = null;

	private DatePicker mDatePicker = null;
	private TextView mStartView = null;
	private TextView mEndView = null;
	// 0 正在选开始日期，1 正在选结束日期
	private int mStep = 0;
	// yyyy-MM-dd
	private String[] mDates = new String[2];

	/**
	 * Parallel arrays in the row order of t_tracker_info; isFlags starts from monitoring_condition
	 * == 1 and is then changed by the multi-choice list.
	 */
	private String[] mTrackId = null;
	private String[] mNumber = null;
	private String[] mName = null;
	private boolean[] isFlags = null;

	public ContactsQueryDialog(Context context, IDialogCallback callback) {
		super(context, R.style.Theme_Dialog, callback);
		sMe = this;
	}

	public static ContactsQueryDialog getInstance() {
		return sMe;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetContentView(R.layout.track_date_picker);

		mStartView = (TextView) findViewById(R.id.con_datepicker_prev);
		mEndView = (TextView) findViewById(R.id.con_datepicker_next);
		mDatePicker = (DatePicker) findViewById(R.id.con_ll_ageselect_date);
		setOnClickListener(R.id.con_datepicker_prev, this);
		setOnClickListener(R.id.con_datepicker_next, this);
		setOnClickListener(R.id.track_date_tv_brower, this);
		setOnClickListener(R.id.track_date_tv_worry, this);
		setOnClickListener(R.id.track_date_tv_cancle, this);

		// 默认查询今天，已显示的跟踪器
		mDates[0] = mDates[1] = App.getCurTime("yyyy-MM-dd");
		// The start label gets no text here; it is filled when changeDate runs while step 0 is
		// active.
		mEndView.setText(mDates[1]);
		chooseStep(0);
		loadTrackers();
	}

	/**
	 * 滚轮改变时调用：把滚轮上的日期记为当前正在选的日期（年滚轮第 0 项为 1900 年）
	 */
	public void changeDate(WheelView year, WheelView month, WheelView day) {
		// Year item i means 1900 + i, and month and day items add 1; %02d pads month and day to
		// two digits so the string stays in the yyyy-MM-dd form that chooseStep and browse depend
		// on.
		mDates[mStep] = String.format("%d-%02d-%02d", year.getCurrentItem() + 1900,
				month.getCurrentItem() + 1, day.getCurrentItem() + 1);
		(mStep == 0 ? mStartView : mEndView).setText(mDates[mStep]);
	}

	private void chooseStep(int step) {
		mStep = step;
		mStartView.setTextColor(step == 0 ? Color.BLACK : Color.GRAY);
		mEndView.setTextColor(step == 1 ? Color.BLACK : Color.GRAY);
		// java.sql.Date.valueOf accepts only the yyyy-mm-dd form and throws
		// IllegalArgumentException otherwise.
		mDatePicker.setDate(java.sql.Date.valueOf(mDates[step]));
	}

	private void loadTrackers() {
		Cursor data = App.getInstance().getDB().query("select * from t_tracker_info");
		// A null cursor gives zero-length arrays, so the choice list is empty and browse reports
		// that no tracker is chosen.
		int lenght = data == null ? 0 : data.getCount();
		mTrackId = new String[lenght];
		mNumber = new String[lenght];
		mName = new String[lenght];
		isFlags = new boolean[lenght];
		// The loop stops at the count read above or when the cursor runs out, whichever comes
		// first; slots not reached stay null or false.
		for (int i = 0; i < lenght && data.moveToNext(); i++) {
			mTrackId[i] = data.getString(data.getColumnIndex("tracker_id"));
			mNumber[i] = data.getString(data.getColumnIndex("mobile_number"));
			mName[i] = data.getString(data.getColumnIndex("name"));
			isFlags[i] = data.getInt(data.getColumnIndex("monitoring_condition")) == 1;
		}
		if (data != null)
			data.close();
	}

	private void chooseTrackers() {
		// isFlags supplies the initial checks and the listener writes back into the same array, so
		// the choices stay when the list is opened again in the same dialog.
		new AlertDialog.Builder(getContext())
				.setTitle(R.string.contacts_query_choose_find_contacts)
				.setMultiChoiceItems(mName, isFlags,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								isFlags[which] = isChecked;
							}
						})
				.setPositiveButton(R.string.contacts_query_choose_find_postive, null)
				.show();
	}

	private void browse() {
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> numbers = new ArrayList<String>();
		for (int i = 0; i < isFlags.length; i++) {
			if (isFlags[i]) {
				ids.add(mTrackId[i]);
				numbers.add(mNumber[i]);
			}
		}
		if (ids.isEmpty()) {
			Toast.makeText(getContext(), R.string.contacts_query_not_find_contacts, Toast.LENGTH_SHORT).show();
			return;
		}
		// The string comparison works because both dates are zero-padded yyyy-MM-dd; a start after
		// the end is refused, and equal days pass.
		if (mDates[0].compareTo(mDates[1]) > 0) {
			Toast.makeText(getContext(), R.string.contacts_query_time_out, Toast.LENGTH_SHORT).show();
			return;
		}
		// dismiss clears sMe before the hand-off; if TrackActivity has no instance, nothing is
		// browsed.
		dismiss();
		if (TrackActivity.getInstance() != null) {
			// Times are added so the whole end day is included; choosing one day d for both gives
			// d 00:00:00 to d 23:59:59.
			TrackActivity.getInstance().browseStrack(ids.toArray(new String[0]),
					numbers.toArray(new String[0]), mDates[0] + " 00:00:00", mDates[1] + " 23:59:59");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.con_datepicker_prev:
			chooseStep(0);
			break;
		case R.id.con_datepicker_next:
			chooseStep(1);
			break;
		case R.id.track_date_tv_worry:
			chooseTrackers();
			break;
		case R.id.track_date_tv_brower:
			browse();
			break;
		case R.id.track_date_tv_cancle:
			dismiss();
			break;
		}
	}

	@Override
	public void dismiss() {
		// After this, getInstance returns null, which tells the date picker that no query dialog
		// is open.
		super.dismiss();
		sMe = null;
	}
}
