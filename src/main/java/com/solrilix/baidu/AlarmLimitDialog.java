/*
 * Edits the vibration or sound alarm repeat setting of a MonitorInfo, letting the user choose a
 * single alarm or a repeat interval of 1 to 30 minutes on a wheel. The constructor stores the
 * dialog type and settings object. onCreate builds the views and preloads the wheel and radio
 * choice. The confirm button turns the choice into a delay and a display label: the label goes to
 * the callback and the delay is written into the settings object, with 0 meaning single alarm.
 */
package com.solrilix.baidu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solrilix.baidu.data.MonitorInfo;
import com.solrilix.baidu.view.NumericWheelAdapter;
import com.solrilix.baidu.view.PublicDialog;
import com.solrilix.baidu.view.WheelView;

public class AlarmLimitDialog extends PublicDialog implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	/**
	 * The two values the constructor's type argument is compared against; any other type makes
	 * confirm write nothing.
	 */
	public class DialogType{
		
		private static final int  VIBRATION_ALARM_ITERVAL	=   0;
		private static final int  SOUND_ALARM_ITERVAL       =   1;	
	}
	
	/**
	 * Offset between wheel index and minutes: index 0 shows 1 minute, so minutes = index + 1 and
	 * index = minutes - 1.
	 */
	private static final int TIME_INTERVAL_LAG = 1;
	
	/**
	 * Delay written on confirm: 0 for single alarm, otherwise 1 to 30 minutes.
	 */
	private int  values;
	
	private  Context      context              =    null;
	/**
	 * The caller's object is edited in place on confirm; if it is null, init replaces it with a
	 * local default the caller never sees.
	 */
	private MonitorInfo   info                 =    null;
	private RadioGroup	  mGroup	           =    null;
	private RadioButton   mSingleAlarm         =    null;
	private RadioButton   mRepeatLimit		   =    null;
	private LinearLayout  mLayout              =    null;
	private WheelView     mMinutes             =    null;
	private Button        mBtnConfirm          =    null;
	private	Button 	      mBtnCancel           =	  null;
	
	private int           type                 =    0;
	private String        data                 =    null;
	
	
	public AlarmLimitDialog(Context context, int type,MonitorInfo info, PublicDialog.IDialogCallback iDialogCallback) 
	{
		super(context,R.style.Theme_Dialog,iDialogCallback);
		this.context = context;
		this.type = type;
		this.info = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		SetContentView(R.layout.alarm_constraints_dialog);
		init();
	}

	private void init() 
	{
		mGroup = (RadioGroup)findViewById(R.id.radiobutton_setting);
		mGroup.setOnCheckedChangeListener(this);		
		mSingleAlarm = (RadioButton)findViewById(R.id.rb_single_alarm);		
		mRepeatLimit = (RadioButton)findViewById(R.id.rb_repeat_limit);		
		mLayout = (LinearLayout)findViewById(R.id.time_ly_layout);	
		
		mMinutes = (WheelView)findViewById(R.id.time_minutes);
		// Given the range 1 to 30 and the %02d pattern, the wheel lists the minute values with two
		// digits, such as 05.
		mMinutes.setAdapter(new NumericWheelAdapter(TIME_INTERVAL_LAG, 30, "%02d"));
		mMinutes.setLabel(context.getResources().getString(R.string.time_picker_minutues_unit));
		mMinutes.setCyclic(true);
		mMinutes.setVisibleItems(3);
		
		mBtnConfirm  = (Button)findViewById(R.id.btn_dialog_brower);
		mBtnConfirm.setOnClickListener(this);
		
		mBtnCancel   = (Button)findViewById(R.id.btn_dialog_cancel);		
		mBtnCancel.setOnClickListener(this);
		// Must run after mMinutes is found, since it sets the wheel's text size and offset.
		setWindow();
		// Without settings, both delays default to 5 minutes and the wheel lands on index 4 (the
		// second call repeats the same index); no radio button is checked on this path.
		if(null == info)
		{
			info = new MonitorInfo();
			info.setAlarm_vibration_delay(5);
			info.setSound_alarm_delay(5);
			mMinutes.setCurrentItem(info.getAlarm_vibration_delay() % 60 - TIME_INTERVAL_LAG);
			mMinutes.setCurrentItem(info.getSound_alarm_delay() % 60 - TIME_INTERVAL_LAG);
		}
		else
		{
			initValues(type);
		}
			
	}
	private void initValues(int type) 
	{
		// Each type reads its own delay. A positive delay checks repeat, shows the wheel and
		// selects index delay % 60 - 1, so 12 gives 11. Zero or less checks single, hides the
		// wheel and parks it on 5 minutes for a later switch to repeat.
		switch (type) 
		{
		case DialogType.VIBRATION_ALARM_ITERVAL:
			
			if(info.getAlarm_vibration_delay() > 0)
			{	
				mRepeatLimit.setChecked(true);
				mLayout.setVisibility(View.VISIBLE);
				mMinutes.setCurrentItem(info.getAlarm_vibration_delay() % 60 - TIME_INTERVAL_LAG);
			}
			else
			{
				mSingleAlarm.setChecked(true);
				mLayout.setVisibility(View.GONE);
				mMinutes.setCurrentItem(5 - TIME_INTERVAL_LAG);
			}
			break;
		case DialogType.SOUND_ALARM_ITERVAL:
			
			if(info.getSound_alarm_delay() > 0)
			{
				mRepeatLimit.setChecked(true);
				mLayout.setVisibility(View.VISIBLE);
				mMinutes.setCurrentItem(info.getSound_alarm_delay() % 60 - TIME_INTERVAL_LAG);
			}
			else
			{
				mSingleAlarm.setChecked(true);
				mLayout.setVisibility(View.GONE);
				mMinutes.setCurrentItem(5 - TIME_INTERVAL_LAG);
			}
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		// Only toggles the wheel's visibility; the chosen value is read on confirm.
		if(checkedId  == R.id.rb_single_alarm)
			mLayout.setVisibility(View.GONE);
		else if(checkedId == R.id.rb_repeat_limit)
			mLayout.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.btn_dialog_brower:
			// Single gives 0 and the single-alarm label; repeat gives index + 1 minutes with the
			// unit appended, so index 9 gives 10. If neither button is checked, values and data
			// keep their previous contents.
			if( type == DialogType.VIBRATION_ALARM_ITERVAL)
			{
				if(mGroup.getCheckedRadioButtonId() == R.id.rb_single_alarm)
				{
					values = 0;
					data = context.getResources().getString(R.string.sound_single_alarm);
				}
				else if(mGroup.getCheckedRadioButtonId() == R.id.rb_repeat_limit)
				{
					values = mMinutes.getCurrentItem()+TIME_INTERVAL_LAG;
					data   = String.valueOf(values) + context.getResources().getString(R.string.time_picker_unit_minutes);
				}
				// The label goes to the callback before the delay is written into info.
				mCallback.transmitData(data);
				info.setAlarm_vibration_delay(values);
			}
			else if(type == DialogType.SOUND_ALARM_ITERVAL)
			{
				if(mGroup.getCheckedRadioButtonId() == R.id.rb_single_alarm)
				{
					values = 0;
					data = context.getResources().getString(R.string.sound_single_alarm);
				}
				else if(mGroup.getCheckedRadioButtonId() == R.id.rb_repeat_limit)
				{
					values = mMinutes.getCurrentItem() + TIME_INTERVAL_LAG;
					data   = String.valueOf(values) + context.getResources().getString(R.string.time_picker_unit_minutes);
				}
				mCallback.transmitData(data);
				info.setSound_alarm_delay(values);
			}
			// Dismissed only after both the callback and the settings write.
			dismiss();
			break;
			
		case R.id.btn_dialog_cancel:
			// Cancelling leaves info untouched and sends nothing to the callback.
			cancel();
			break;
		}
	}
	/**
	 * Displays at least 480 pixels wide or 800 high give the wheel text size 30 and item offset 6;
	 * smaller ones keep the wheel's own values.
	 */
	private void setWindow()
	 {
			int widthPixels = getWindow().getWindowManager().getDefaultDisplay().getWidth();
			int heightPixels = getWindow().getWindowManager().getDefaultDisplay().getHeight();
			
			if ((widthPixels >=  480) || (heightPixels >= 800))
			{
				mMinutes.setTEXT_SIZE(30);	
				mMinutes.setITEM_OFFSET(6);	
			}
		}	
	
}
