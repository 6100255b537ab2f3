/*
 * Lets the user choose a daily time window, either every day or a custom start and end time set on
 * four cyclic wheels, and returns it through the dialog callback. onCreate runs init, which finds
 * the views, sizes the wheels and presets them from the MonitorInfo passed to the constructor. On
 * confirm, onClick rejects a custom window whose start equals its end. Otherwise it fills values,
 * wraps them with a display string in a DatePickerInfo, passes that to transmitData and dismisses.
 */
package com.solrilix.baidu;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.solrilix.baidu.data.MonitorInfo;
import com.solrilix.baidu.view.NumericWheelAdapter;
import com.solrilix.baidu.view.PublicDialog;
import com.solrilix.baidu.view.WheelView;

public class DatePickerDialog extends PublicDialog implements View.OnClickListener {
	private WheelView beginHour;
	private WheelView beginMinutes;
	private WheelView endHour;
	private WheelView endMinutes;
	private Button cancle;
	private Button confirm;
	private RadioGroup mGroup;
	/**
	 * Created on the first confirm and reused on later ones, so every confirm passes the same
	 * object to the callback.
	 */
	private DatePickerInfo dInfo = null;
	private MonitorInfo info = null;
	private LinearLayout layout = null;
	private Context context = null;
	private RadioButton customButton = null;

	private int[] values ; // 保存开始小时、开始分钟、结束小时、结束分钟

	public DatePickerDialog(Context context, MonitorInfo info, IDialogCallback callback) {
		super(context,R.style.Theme_Dialog ,callback);
		this.info = info ;
		this.context = context ;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_date_picker);
		
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		layout = (LinearLayout)findViewById(R.id.date_ly_layout);
		mGroup = (RadioGroup) findViewById(R.id.date_rg_con_format);
		// The same array instance is handed to dInfo on every confirm.
		values = new int[4] ;
		customButton = (RadioButton) findViewById(R.id.date_rb_custom);
		cancle = (Button) findViewById(R.id.date_tv_cancle);
		confirm = (Button) findViewById(R.id.date_tv_brower);
		beginHour = (WheelView) findViewById(R.id.date_tv_begin_hour);
		beginMinutes = (WheelView) findViewById(R.id.date_tv_begin_mins);
		endHour = (WheelView) findViewById(R.id.date_tv_end_hour);
		endMinutes = (WheelView) findViewById(R.id.date_tv_end_mins);
		// 设置小时
		beginHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		// Each adapter starts at zero, so a wheel's item index equals the hour or minute it shows;
		// init sets stored times directly as indexes, and onClick reads indexes back as times.
		beginHour.setLabel(context.getResources().getString(
				R.string.time_picker_hour_unit));
		beginHour.setCyclic(true);
		beginHour.setVisibleItems(3);
		// 设置分钟
		beginMinutes.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		beginMinutes.setLabel(context.getResources().getString(
				R.string.time_picker_minutues_unit));
		beginMinutes.setCyclic(true);
		beginMinutes.setVisibleItems(3);

		// 设置小时
		endHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		endHour.setLabel(context.getResources().getString(
				R.string.time_picker_hour_unit));
		endHour.setCyclic(true);
		endHour.setVisibleItems(3);
		// 设置分钟
		endMinutes.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		endMinutes.setLabel(context.getResources().getString(
				R.string.time_picker_minutues_unit));
		endMinutes.setCyclic(true);
		endMinutes.setVisibleItems(3);
		// Must run after the four wheels are found, since setWindow calls setters on each of them.
		setWindow();
		// 初始化item
		if(mGroup.getCheckedRadioButtonId() == R.id.date_rb_everyday){
			// Hides the custom-time panel when the layout's initial selection is every day.
			layout.setVisibility(View.GONE);
		}
		if(info == null){
			initCurrentItem();
		}else{
			Log.e("info", info.getTrack_duration().toString());
			int bHour = info.getTrack_duration().startHour;
			int bMinutes = info.getTrack_duration().startMinute;
			int eHour = info.getTrack_duration().stopHour;
			int eMinutes = info.getTrack_duration().stopMinute;
			Log.e("info", bHour+":"+bMinutes+"  "+eHour+":"+eMinutes);
			// Equal start and end, such as the all-zero window that every day saves, counts as no
			// custom window, so the wheels get the default times.
			if(eHour ==  bHour&&eMinutes == bMinutes){
				initCurrentItem();
			}else{
				// For example, 8:30-17:45 checks the custom button and sets items 8, 30, 17 and
				// 45. The panel is shown by hand because the change listener is attached only
				// below.
				customButton.setChecked(true);
				layout.setVisibility(View.VISIBLE);
				beginHour.setCurrentItem(bHour);
				beginMinutes.setCurrentItem(bMinutes);
				endHour.setCurrentItem(eHour);
				endMinutes.setCurrentItem(eMinutes);
			}
		}
		even();
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.date_rb_everyday){
					layout.setVisibility(View.GONE);
				}else if(checkedId == R.id.date_rb_custom){
					layout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * The default of 11:00 to 12:00 keeps start and end apart, so a custom choice confirmed
	 * without changes passes isDatePicker.
	 */
	private void initCurrentItem(){
		//开始时间
		beginHour.setCurrentItem(11);
		beginMinutes.setCurrentItem(0);
		//结束时间
		endHour.setCurrentItem(12);
		endMinutes.setCurrentItem(0);
		
	}
	
	/**
	 * 各种事件的处理集中
	 */
	private void even() {
		confirm.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_tv_cancle:
			cancel();
			break;
		case R.id.date_tv_brower:
			String date ;
			// A custom window with equal start and end only shows a toast and leaves the dialog
			// open.
			if(!isDatePicker()){
				Toast.makeText(context, context.getResources().getString(R.string.time_picker_secondes_isdate),
						Toast.LENGTH_SHORT).show();
			}else{
				if(mGroup.getCheckedRadioButtonId() == R.id.date_rb_everyday){
					date = context.getResources().getString(R.string.time_picker_every_day);
					// Every day is stored as all zeros, which init later reads as equal start and
					// end.
					values[0] = 0 ;
					values[1] = 0 ;
					values[2] = 0 ;
					values[3] = 0 ;
				}else{
					Log.e("date =", beginHour.getCurrentItem()+":"+beginMinutes.getCurrentItem()+"-"+endHour.getCurrentItem()+":"+endMinutes.getCurrentItem());
					values[0] = beginHour.getCurrentItem();
					values[1] = beginMinutes.getCurrentItem() ;
					values[2] = endHour.getCurrentItem() ;
					values[3] = endMinutes.getCurrentItem() ;
					// For example, wheels at 9, 5, 18 and 0 give "09:05-18:00".
					date = setTime(values[0])+":"+setTime(values[1])+"-"+setTime(values[2])+":"+setTime(values[3]);
				}
				if(dInfo == null){
					dInfo = new DatePickerInfo();
				}
				dInfo.setDate(date);
				dInfo.setType(0);
				dInfo.setValues(values);
				// The callback runs before dismiss, so it receives dInfo while the dialog is still
				// showing.
				mCallback.transmitData(dInfo);
				dismiss();
			}
			break;
		}
	}
	/**
	 * 根据传回时间值 返回时间（类型STRING）
	 */
	private String setTime(int itme){
		//判别时间只有1个字 组装时间
		return itme<10?"0"+itme:itme+"";
	}
	
	/**
	 * 判别时间是否独立
	 */
	private boolean isDatePicker() {
		// 开始与结束不是同一个时间点，或选择了每天
		return (beginHour.getCurrentItem() != endHour.getCurrentItem() || beginMinutes.getCurrentItem() != endMinutes.getCurrentItem() || mGroup.getCheckedRadioButtonId() == R.id.date_rb_everyday );
	}
	private void setWindow(){
		// 设置滚轮的文字大小
		int width = getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		int height = getWindow().getWindowManager()
				.getDefaultDisplay().getHeight();
		// Larger text and offsets apply when either display dimension, in pixels, reaches the
		// threshold, for example 480 by 320.
		if (width >= 480 || height >= 800) {
			beginHour.setTEXT_SIZE(30);
			beginHour.setITEM_OFFSET(6);
			beginMinutes.setTEXT_SIZE(30);
			beginMinutes.setITEM_OFFSET(6);
			endHour.setTEXT_SIZE(30);
			endHour.setITEM_OFFSET(6);
			endMinutes.setTEXT_SIZE(30);
			endMinutes.setITEM_OFFSET(6);
		}
	}
}
