/*
 * Shows a date as three cyclic wheels for year, month and day, in one of three layouts chosen by
 * the app's date type. Any wheel change re-reads the year and month, rebuilds the day wheel when
 * the month length changes, and passes the three wheels to the ContactsQueryDialog instance when
 * one exists. Wheel items are zero-based indexes, with years offset by mMinYear; setDate and
 * getDate convert between these indexes and a Date.
 */
package com.solrilix.baidu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solrilix.baidu.App;
import com.solrilix.baidu.ContactsQueryDialog;
import com.solrilix.baidu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器
 * 
 * */
public class DatePicker extends LinearLayout{

	private WheelView mYear, mMonth, mDay;
	private int mMinYear, mMaxYear;
	/**
	 * Day count of the installed day adapter. It is zero until the first update, so that update
	 * always installs an adapter.
	 */
	private int mDayNum = 0;
	private View mLayout;
	private Context context;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.DatePicker);
		mMinYear = ta.getInt(R.styleable.DatePicker_minYear, 1900);
		mMaxYear = ta.getInt(R.styleable.DatePicker_maxYear, 3000);
		ta.recycle();

		// Type 0 picks the cn layout, 2 the us layout, and any other value the uk layout; each
		// layout must hold the three wheel ids looked up below.
		int iDateType = App.getInstance().getDateType();

		if(iDateType == 0){
			mLayout = LayoutInflater.from(context).inflate(
					R.layout.date_picker_cn, this, true);
		}else if(iDateType == 2){
			mLayout = LayoutInflater.from(context).inflate(
					R.layout.date_picker_us, this, true);
		}else{
			mLayout = LayoutInflater.from(context).inflate(
					R.layout.date_picker_uk, this, true);
		}
		
		mYear = (WheelView) findViewById(R.id.wv_datepicker_year);
		mYear.setAdapter(new NumericWheelAdapter(mMinYear, mMaxYear));
		mYear.setLabel(context.getResources().getString(R.string.datepicker_year));
		mYear.setCyclic(true);
		mYear.setVisibleItems(3);

		mMonth = (WheelView) findViewById(R.id.wv_datepicker_month);
		mMonth.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		mMonth.setLabel(context.getResources().getString(R.string.datepicker_month));
		mMonth.setCyclic(true);
		mMonth.setVisibleItems(3);

		// The day wheel gets no adapter here; updateDayItem supplies its items.
		mDay = (WheelView) findViewById(R.id.wv_datepicker_day);
		mDay.setLabel(context.getResources().getString(R.string.datepicker_day));
		mDay.setCyclic(true);
		mDay.setVisibleItems(3);

		mMonth.addChangingListener(changedListener);
		mYear.addChangingListener(changedListener);
		mDay.addChangingListener(changedListener);
	}

	private WheelView.OnWheelChangedListener changedListener = new WheelView.OnWheelChangedListener() {
		
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Passes the current day as a 1-based value so updateDayItem can clamp it to the new
			// month length.
			updateDayItem(mDay.getCurrentItem() + 1);

			Log.e("=======", oldValue + " " + newValue);
		}
	};

	private void updateDayItem(int iDay) {
		int iYear = mYear.getCurrentItem();
		int iMonth = mMonth.getCurrentItem();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, iYear + mMinYear);
		c.set(Calendar.MONTH, iMonth);
		// Day 1 keeps the month in place: if today is the 31st, setting February would roll the
		// calendar into March before the maximum is read.
		c.set(Calendar.DAY_OF_MONTH, 1);
		int dn = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Example: year index 120 with minimum 1900 and month index 1 is February 2020, which has
		// 29 days; a day of 31 is clamped to 29, which is item 28.
		if(dn != mDayNum){
			mDayNum = dn;
			mDay.setAdapter(new NumericWheelAdapter(1,mDayNum,"%02d"));
			iDay = iDay > mDayNum ? mDayNum : iDay;
			mDay.setCurrentItem(iDay - 1);
		}

		if(null != ContactsQueryDialog.getInstance()){
			ContactsQueryDialog.getInstance().changeDate(mYear, mMonth, mDay);
		}
	}

	public void setDate(Date date) {
		// Date.getYear counts from 1900, so 2020 with minimum 1900 gives index 120; years below
		// the minimum go to index 0.
		int year = date.getYear()+1900-mMinYear;
		mYear.setCurrentItem(year>0?year:0);
		mMonth.setCurrentItem(date.getMonth());
		mDay.setCurrentItem(date.getDate()-1);

		// Runs after the items are set so the day wheel matches the new month and the day is
		// clamped to its length.
		updateDayItem(date.getDate());
	}

	public void setVisibleItems(int count) {
		this.mYear.setVisibleItems(count);
		this.mMonth.setVisibleItems(count);
		this.mDay.setVisibleItems(count);
	}

	public void setYearRange(int minYear, int maxYear)	{
		mMinYear = minYear;
		mMaxYear = maxYear;
		// The current year index is kept, so it now maps to a year counted from the new minimum.
		mYear.setAdapter(new NumericWheelAdapter(mMinYear, mMaxYear));
	}

	public Date getDate() {
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = sdf.parse(String.format("%d-%d-%d", this.mYear.getCurrentItem()+mMinYear,
					this.mMonth.getCurrentItem()+1, this.mDay.getCurrentItem()+1));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Null when parsing fails. Unpadded text still parses with this pattern, e.g. indexes 120,
		// 2, 4 with the minimum year 1900 give "2020-3-5", March 5, 2020.
		return date;
	}

	public void setWindow() {
		mYear.setTEXT_SIZE(30);
		mYear.setITEM_OFFSET(6);
		mMonth.setTEXT_SIZE(30);
		mMonth.setITEM_OFFSET(6);
		mDay.setTEXT_SIZE(30);
		mDay.setITEM_OFFSET(6);
	}

	public WheelView getmYear() {
		return mYear;
	}

	public WheelView getmMonth() {
		return mMonth;
	}

	public WheelView getmDay() {
		return mDay;
	}
}
