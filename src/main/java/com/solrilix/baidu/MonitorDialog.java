/*
 * Drives a full-screen settings form for one tracked contact, either adding a new one (type 0) or
 * editing an existing one (type 1). onCreate sets the layout and calls init, which finds the
 * views, loads the contact's monitor parameters from the database or fills defaults, snapshots
 * both objects, then shows or hides sections and sets the SOS row limit by tracker type. The
 * shared click listener flips flags on mMonitorParamsCurr and opens picker dialogs whose results
 * come back through setDate, which redraws every field with setText. On OK, addOrupdateContacts
 * validates the form, writes the control, parameter and link tables, and broadcasts the change; it
 * returns false and leaves the dialog open when any check fails.
 */
package com.solrilix.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.data.MonitorInfo;
import com.solrilix.baidu.data.WayImageData;
import com.solrilix.baidu.service.Duration;
import com.solrilix.baidu.utils.LogUtils;
import com.solrilix.baidu.view.PublicDialog;

import java.util.ArrayList;

public class MonitorDialog extends PublicDialog{
		private static final String TAG = "MonitorDialog";
		/**
		 * Only 0 and 1 are tested in init and addOrupdateContacts; any other value follows the add
		 * path in init but writes nothing to the database on OK.
		 */
		private int mType = -1; // mType=0(add)   mType=1(update)
		/**
		 * The Org copy is made in init before any edit and is compared on OK to detect a changed
		 * mobile number.
		 */
		private ContactsInfo mContactsInfoCurr = null,mContactsInfoOrg = null;//根据mType判断是添加还是修改
		private Context context = null;	
		private Intent intent = null;
		/**
		 * mMonitorParamsCurr is edited live by every control; mMonitorParamsOrg is the snapshot
		 * passed to MonitorInfo.is_need_to_comm on OK.
		 */
		private MonitorInfo mMonitorParamsCurr = null,mMonitorParamsOrg = null;
		/**
		 * Index into WayImageData.IMAGE_ARRAY; it is written back to the contact only when OK
		 * succeeds.
		 */
		private int wayImageIndex = 0; //自定义图片或者已有图片    ... 图片在WayImageData中
		/**
		 * Upper bound on SOS rows, set per tracker type in init before init_sos_layout reads it.
		 */
		private int sos_num_MAX = 0;
		private RelativeLayout mBtChooseColor = null;      //logo相关
		private ImageView mIvShowColor = null;
		private EditText mEditTrackerName = null, mEditTrackerTelnumber = null;

		private LinearLayout mLlWorkMode = null;         //工作模式相关
		private TextView mTvSavePowerMode = null;
		private Button mBtSavePowerEnable = null;

		private LinearLayout mLlAlarmSetting = null;  //报警相关
		private TextView mTvAlarmSetting = null, mTvAlarmType = null;
		private ImageView mBtAlarmEnable =null;
		private RelativeLayout mRlDistanceVibration = null;
		private TextView mTvAlarmMoveDistance = null, mTvAlarmSensitive = null, mTvAlarmVibration = null;
		private Button mBtAlarmAreaEnable = null, mEditAlarmArea = null, mBtAlarmVibrationEnable = null, mEditAlarmVibrationSensitive= null, mBtVibrationAlarmConstraints = null;
		private RelativeLayout mRlSoundAlarm = null;
		private ImageView mIvSoundAlarmWayLine;
		private Button mButtonSoundAlarmConstraints = null ,mButtonSoundAlarmWay = null;

		private LinearLayout mLlTrackSetting = null;  //追踪相关
		private ImageView mBtTrackEnable =null;
		private Button mEditTrackerDuration = null, mBtTrackTimingEnable = null, mEditTrackTiming = null,  mBtTrackDiatanceEnable = null,mEditTrackDiatance = null;
		private TextView mTvAlarmTimeReport = null,  mTvAlarmDistanceReport = null;
		private RelativeLayout  mRlDistanceReport = null;

		/**
		 * Holds the SOS number rows in display order; addOrupdateContacts reads each row's
		 * EditText from this list, not from the container.
		 */
		private ArrayList<RelativeLayout>  sos_layout_list = null;
		private LinearLayout sos_number = null,sos_setting_layout = null;    //sos电话
		/**
		 * Points to this dialog itself and is set in onCreate; add_sos_item uses it for its layout
		 * inflater.
		 */
		private MonitorDialog mContext = null;
		private RelativeLayout adding_item = null;
		private TextView mSos_describe_GT03B = null, mSos_describe_LB01 = null;
		TextView mDevice_type = null, mDevice_IMEI= null;

		private Button mBtOK =null, mBtCancel =null;
		/**
		 * Filled by sensitiveInit from mAlarmSensitiveShowInt, because the single-choice dialog
		 * needs strings rather than resource ids.
		 */
		private String[] mAlarmSensitiveShow = null;  //直接显示时使用(灵明度)
		/**
		 * Indexed by the stored sensitivity 0..2 to label the button after a choice; unlike the
		 * display list, index 1 uses R.string.middle instead of middle_default.
		 */
		private int[] mAlarmSensitive = {   //根据index获取的结果(灵明度)
				R.string.low,
				R.string.middle,
				R.string.high,
		};
		private int[] mAlarmSensitiveShowInt = {   //用于初始化(灵明度)
				R.string.low,
				R.string.middle_default,
				R.string.high,
		};
		/**
		 * Resolved from mSoundAlarmWay by soundAlarmInit, so the list shown and the button label
		 * share the same three strings.
		 */
		private String[] mSoundAlarmWayShow = null;  //直接显示时使用(报警方式)
		private int[] mSoundAlarmWay = {   //根据index获取的结果(报警方式)
				R.string.sound_message_alarm,
				R.string.sound_phone_alarm,
				R.string.sound_message_phone_alarm,
		};

		/**
		 * Every clickable view registered in init routes here; toggle cases flip one flag on
		 * mMonitorParamsCurr and then redraw only that control, while value cases open a picker
		 * whose callback writes back through setDate or sets the button text.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.choose_color_layout_id:    //自定义图标
					// The chooser's result object is used through its hashCode as the image index;
					// for an Integer payload that is the integer itself, so 3 selects
					// IMAGE_ARRAY[3].
					HeadportraitDialog icon_chose = new HeadportraitDialog(context, new IDialogCallback() {
						public int transmitData(Object object) {
							logE("data.hashCode()="+object.hashCode());
							mIvShowColor.setBackgroundResource(WayImageData.IMAGE_ARRAY[object.hashCode()]);
							wayImageIndex = object.hashCode();
							return 0;
						}
					});
					icon_chose.show();
					break;
				case R.id.bt_save_power_enable://省电模式开关
					// Flip the stored flag first, then redraw from the stored value, so the view
					// always mirrors the model rather than the button's own state.
					if (mMonitorParamsCurr.isSave_power_enable())
					{
						mMonitorParamsCurr.setSave_power_enable(false);
					}
					else
					{
						mMonitorParamsCurr.setSave_power_enable(true);										
					}
				    setSavePowerEnable(mMonitorParamsCurr.isSave_power_enable());
					break;
				case R.id.bt_track_switch://追踪开关
					if (mMonitorParamsCurr.isTrack_enable())
					{
						mMonitorParamsCurr.setTrack_enable(false);
					}
					else
					{
						mMonitorParamsCurr.setTrack_enable(true);										
					}
					setTrackEnable(mMonitorParamsCurr.isTrack_enable());
	                break;
				case R.id.et_time_duration_value:  //时间段
					// The duration picker opens regardless of the tracking switch; its callback
					// hands date text, type code and values to setDate, where type 0 rebuilds the
					// Duration.
					new DatePickerDialog(context, mMonitorParamsCurr, new IDialogCallback() {
						@Override
						public int transmitData(Object data) {
							setDate(((DatePickerInfo) data).getDate(), ((DatePickerInfo) data).getType(), ((DatePickerInfo) data).getValues());
							return 0;
						}
					}).show();
					break;
				case R.id.et_timing_value://更新时间
					// The interval picker opens only while timed reporting is enabled, so a
					// greyed-out value cannot be edited.
					if (mMonitorParamsCurr.isTrack_timer_enable())
					{
						new TimePickerDialog(context, TimePickerDialog.DialogType.TIMES_ITERVAL, mMonitorParamsCurr, new IDialogCallback() {
							public int transmitData(Object object) {
								setDate(((DatePickerInfo)object).getDate(), ((DatePickerInfo) object).getType(), ((DatePickerInfo) object).getValues());
								return 0;
							}
						}).show();
					}
	                break;
				case R.id.bt_track_timing_enable://追踪上报时间
					if (mMonitorParamsCurr.isTrack_timer_enable())
					{
						mMonitorParamsCurr.setTrack_timer_enable(false);
					}
					else
					{
						mMonitorParamsCurr.setTrack_timer_enable(true);										
					}
					setTrackTimingEnable(mMonitorParamsCurr.isTrack_timer_enable());
	                break;
				case R.id.et_track_diston_value://更新距离
					// Same guard as the timing value: the distance picker is reachable only when
					// distance reporting is on.
					if (mMonitorParamsCurr.isTrack_distance_enable())
					{
						new TimePickerDialog(context, TimePickerDialog.DialogType.DISTANCE_ITERVAL, mMonitorParamsCurr, new IDialogCallback() {
							public int transmitData(Object object) {
								setDate(((DatePickerInfo)object).getDate(), ((DatePickerInfo) object).getType(), ((DatePickerInfo) object).getValues());
								return 0;
							}
						}).show();
					}
	                break;
				case R.id.track_diston_enable://距离上报
					if (mMonitorParamsCurr.isTrack_distance_enable())
					{
						mMonitorParamsCurr.setTrack_distance_enable(false);
					}
					else
					{
						mMonitorParamsCurr.setTrack_distance_enable(true);										
					}
					setTrackDiatanceEnable(mMonitorParamsCurr.isTrack_distance_enable());
	                break;
				case R.id.bt_alarm_switch://报警开关
				    if (mMonitorParamsCurr.isAlarm_enable())
					{
					    mMonitorParamsCurr.setAlarm_enable(false);
					}
				    else
				    {
				    	mMonitorParamsCurr.setAlarm_enable(true);				    	
				    }
					setAlarmEnable(mMonitorParamsCurr.isAlarm_enable());
	                break;
				case R.id.et_alarm_area_value://区域值
					// The fence radius picker opens only when the area alarm is enabled; setDate
					// stores the result from values[0].
					if (mMonitorParamsCurr.isAlarm_area_enable())
					{
						new TimePickerDialog(context, TimePickerDialog.DialogType.ALARM_ITERVAL, mMonitorParamsCurr, new IDialogCallback() {
							public int transmitData(Object object) {
								setDate(((DatePickerInfo) object).getDate(), ((DatePickerInfo) object).getType(), ((DatePickerInfo) object).getValues());
								return 0;
							}
						}).show();
					}
					break;
				case R.id.bt_area_alarm_enable:
				    if (mMonitorParamsCurr.isAlarm_area_enable())
					{
				   	   mMonitorParamsCurr.setAlarm_area_enable(false);
					}
				    else
				    {
				       mMonitorParamsCurr.setAlarm_area_enable(true);				    	
				    }
					setAlarmAreaEnable(mMonitorParamsCurr.isAlarm_area_enable());
					break;
				case R.id.et_vibration_sensitive_value://震动灵敏度
				    if (mMonitorParamsCurr.isAlarm_vibration_enable())
				    {
				    	  // The list shows mAlarmSensitiveShow with the current sensitivity
				    	  // pre-checked; choosing item 2 stores 2 and labels the button with
				    	  // R.string.high from mAlarmSensitive.
				    	  new AlertDialog.Builder(context).setTitle(R.string.monitor_dialog_sensitive).setSingleChoiceItems(mAlarmSensitiveShow, mMonitorParamsCurr.getAlarm_vibration_sensitive(),
											  new DialogInterface.OnClickListener() {
												  @Override
												  public void onClick(DialogInterface dialog, int which) {
													  mMonitorParamsCurr.setAlarm_vibration_sensitive(which);
													  mEditAlarmVibrationSensitive.setText(mAlarmSensitive[which]);
													  dialog.dismiss();
												  }
											  }
									  ).show();
				    }
					break;
				case R.id.bt_vibration_alarm_enable://震动报警开关
				    if (mMonitorParamsCurr.isAlarm_vibration_enable())
					{
					    mMonitorParamsCurr.setAlarm_vibration_enable(false);
					}
				    else
				    {
				    	mMonitorParamsCurr.setAlarm_vibration_enable(true);				    	
				    }
					setAlarmVibrationEnable(mMonitorParamsCurr.isAlarm_vibration_enable());
					break;
				case R.id.btn_vibration_alarm_delay_value://震动报警延迟
					if (mMonitorParamsCurr.isAlarm_vibration_enable())
					{
					   // Mode 0 of AlarmLimitDialog is used for the vibration delay; this callback
					   // only sets the button text from the returned object, and the parameters
					   // object is handed to the dialog itself.
					   new AlarmLimitDialog(context, 0, mMonitorParamsCurr, new IDialogCallback() {
										@Override
										public int transmitData(Object data) {
											mBtVibrationAlarmConstraints.setText(String.valueOf(data));
											return 0;
										}
								   }).show();
					}
					break;
					case R.id.btn_way_alarm_delay_value://声音报警方式
		                                    // The sound alarm method list opens without checking
		                                    // any enable flag; the chosen index is stored and its
		                                    // label shown.
		                                    new AlertDialog.Builder(context).setTitle(R.string.sound_alarm_way_setting).setSingleChoiceItems(mSoundAlarmWayShow, mMonitorParamsCurr.getSound_alarm_operation(),
                                                                new DialogInterface.OnClickListener() {
                                                                         @Override
                                                                           public void onClick(DialogInterface dialog, int which) {
										mMonitorParamsCurr.setSound_alarm_operation(which);
										mButtonSoundAlarmWay.setText(mSoundAlarmWay[which]);
										dialog.dismiss();
									}
							}
				                ).show();
					        break;
					case R.id.btn_constraints_alarm_delay_value://声音报警频率
						// Mode 1 of AlarmLimitDialog handles the sound alarm frequency, again
						// updating only the button text here.
						new AlarmLimitDialog(context, 1, mMonitorParamsCurr, new IDialogCallback() {
							@Override
							public int transmitData(Object data) {
								mButtonSoundAlarmConstraints.setText(String.valueOf(data));
								return 0;
							}
						}).show();
						break;
                                case R.id.bt_setting_ok:
                                        // The dialog closes only when validation and saving
                                        // succeed; on failure a toast has already explained why
                                        // and the form stays open.
                                        if (addOrupdateContacts())
                                         {
                                                MonitorDialog.this.cancel();
                                          }
                                        //重新设置Title
                                        if (MarkActivity.getInstance() != null) {
                                                MarkActivity.getInstance().changeNowTitle(TrackActivity.getInstance().getNowDeviceCount(),
                                                        TrackActivity.getInstance().nowDate());
                                        }
                                        break;

                                case R.id.bt_setting_cancel:
                                        MonitorDialog.this.cancel();
                                        break;

                               default:
                                        break;

                 }

            }
};

	/**
	 * The contact may be null; wayImageIndex then stays 0. In add mode init replaces the contact
	 * with a fresh one but keeps this index.
	 */
	public MonitorDialog(Context context, IDialogCallback callback, ContactsInfo contactsInfo,int type) {
		super(context, R.style.Theme_Dialog, callback);
		this.mContactsInfoCurr = contactsInfo;
		if (contactsInfo != null)
		{
		    wayImageIndex = contactsInfo.getWay(); //logo索引..
		}
		this.mType = type;             //添加or更改?
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext must be set before init runs, because add_sos_item inflates rows through it.
		mContext = this;
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.contacts_detail);
		// Applied after setContentView so the dialog window fills the screen instead of wrapping
		// its content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// init depends on the content view being set, since find_view looks up every widget by id.
		init();
	}
	/**
	 * Resolves each resource id to text once, so the single-choice dialog can take a plain string
	 * array.
	 */
	private void sensitiveInit(){
		mAlarmSensitiveShow = new String[mAlarmSensitiveShowInt.length];
		for (int i = 0; i < mAlarmSensitiveShowInt.length; i++)
		{
			mAlarmSensitiveShow[i] = context.getResources().getString(mAlarmSensitiveShowInt[i]);
		}
	}

	private void soundAlarmInit(){
		mSoundAlarmWayShow = new String[mSoundAlarmWay.length];
		for (int i = 0; i < mSoundAlarmWay.length; i++)
		{
			mSoundAlarmWayShow[i] = context.getResources().getString(mSoundAlarmWay[i]);
		}
	}
	/**
	 * Checked state uses the mark drawables and black text; unchecked uses the other drawable and
	 * grey text; the other row helpers below follow the same pattern.
	 */
	private  void setSavePowerEnable(boolean is_enable)     //设置省电模式开关状态
	{
	    if (is_enable)
	    {
           mBtSavePowerEnable.setBackgroundResource(R.drawable.mark_is_check);
           mTvSavePowerMode.setTextColor(Color.BLACK);  //if is ture ,color is black
	    }
	    else
	    {
	       mBtSavePowerEnable.setBackgroundResource(R.drawable.mark_not_check);
	       mTvSavePowerMode.setTextColor(Color.GRAY);
	    	
	    }
	}
	/**
	 * Main switches use on/off drawables and leave their section's text colours unchanged.
	 */
	private  void setAlarmEnable(boolean is_enable)        //设置报警开关状态
	{
	    if (is_enable)
	    {
	    	mBtAlarmEnable.setBackgroundResource(R.drawable.switch_on);
	    }
	    else
	    {
	    	mBtAlarmEnable.setBackgroundResource(R.drawable.switch_off);
	    }
	}

	private  void  setAlarmAreaEnable(boolean is_enable) //设置电子围栏状态
	{
	    if (is_enable)
	    {
	    	mBtAlarmAreaEnable.setBackgroundResource(R.drawable.mark_is_check);
	    	mTvAlarmMoveDistance.setTextColor(Color.BLACK);
	    	mEditAlarmArea.setTextColor(Color.BLACK);	    	
	    }
	    else
	    {
	    	mBtAlarmAreaEnable.setBackgroundResource(R.drawable.mark_not_check);
	    	mTvAlarmMoveDistance.setTextColor(Color.GRAY);
	    	mEditAlarmArea.setTextColor(Color.GRAY);	    		    	
	    }
	}
	private  void  setAlarmVibrationEnable(boolean is_enable) //设置震动报警的状态
	{
	    if (is_enable)
	    {
	    	mBtAlarmVibrationEnable.setBackgroundResource(R.drawable.mark_is_check);
	    	mTvAlarmSensitive.setTextColor(Color.BLACK);
	    	mEditAlarmVibrationSensitive.setTextColor(Color.BLACK);
	    	mTvAlarmVibration.setTextColor(Color.BLACK);
	    	mBtVibrationAlarmConstraints.setTextColor(Color.BLACK);
	    }
	    else
	    {
	    	mBtAlarmVibrationEnable.setBackgroundResource(R.drawable.mark_not_check);
	    	mTvAlarmSensitive.setTextColor(Color.GRAY);
	    	mEditAlarmVibrationSensitive.setTextColor(Color.GRAY);
	    	mTvAlarmVibration.setTextColor(Color.GRAY);
	    	mBtVibrationAlarmConstraints.setTextColor(Color.GRAY);
	    }
	}
	private  void setTrackEnable(boolean is_enable)        //设置追踪模式开关状态
	{
	    if (is_enable)
	    {
	    	mBtTrackEnable.setBackgroundResource(R.drawable.switch_on);
	    }
	    else
	    {
	    	mBtTrackEnable.setBackgroundResource(R.drawable.switch_off);
	    }
	}

	private  void  setTrackDiatanceEnable(boolean is_enable) //设置距离上报的状态
	{
	     if (is_enable)
	    {
	    	mBtTrackDiatanceEnable.setBackgroundResource(R.drawable.mark_is_check);
	    	mTvAlarmDistanceReport.setTextColor(Color.BLACK);
	    	mEditTrackDiatance.setTextColor(Color.BLACK);
	    }
	    else
	    {
	    	mBtTrackDiatanceEnable.setBackgroundResource(R.drawable.mark_not_check);
	    	mTvAlarmDistanceReport.setTextColor(Color.GRAY);
	    	mEditTrackDiatance.setTextColor(Color.GRAY);
	    }
	}
	private  void  setTrackTimingEnable(boolean is_enable) //设置定时上报的状态
	{
	    if (is_enable)
	    {
	    	mBtTrackTimingEnable.setBackgroundResource(R.drawable.mark_is_check);
	    	mTvAlarmTimeReport.setTextColor(Color.BLACK);
	    	mEditTrackTiming.setTextColor(Color.BLACK);
	    }
	    else
	    {
	    	mBtTrackTimingEnable.setBackgroundResource(R.drawable.mark_not_check);
	    	mTvAlarmTimeReport.setTextColor(Color.GRAY);
	    	mEditTrackTiming.setTextColor(Color.GRAY);
	    }
	}

	/**
	 * Each cast must match the widget type in the layout, or findViewById's result throws
	 * ClassCastException here; several fields named Edit are Buttons.
	 */
	private  void find_view()
	{

				  mBtChooseColor = (RelativeLayout) findViewById(R.id.choose_color_layout_id);    //logo相关
				  mIvShowColor = (ImageView) findViewById(R.id.iv_choose_clolr);
				  mEditTrackerName = (EditText) findViewById(R.id.et_contact_name);
				  mEditTrackerTelnumber = (EditText) findViewById(R.id.et_contact_telephonenumber);

				  mLlWorkMode = (LinearLayout) findViewById(R.id.li_work_mode);        //工作模式
				  mTvSavePowerMode = (TextView) findViewById(R.id.tv_save_power_mode_title);
				  mBtSavePowerEnable = (Button) findViewById(R.id.bt_save_power_enable);

				  mLlAlarmSetting = (LinearLayout) findViewById(R.id.li_alarm_setting); //报警设置
				  mTvAlarmSetting = (TextView) findViewById(R.id.tv_alarm_setting);
				  mTvAlarmType = (TextView) findViewById(R.id.tv_alarm_type);
				  mBtAlarmEnable = (ImageView) findViewById(R.id.bt_alarm_switch);
				  mRlDistanceVibration = (RelativeLayout) findViewById(R.id.re_motion_distance_vibration);
				  mTvAlarmMoveDistance = (TextView) findViewById(R.id.motion_alarm_distance);
				  mBtAlarmAreaEnable = (Button) findViewById(R.id.bt_area_alarm_enable);
				  mEditAlarmArea = (Button) findViewById(R.id.et_alarm_area_value);
				  mTvAlarmSensitive = (TextView) findViewById(R.id.vibration_alarm_sensitive);
				  mBtAlarmVibrationEnable = (Button) findViewById(R.id.bt_vibration_alarm_enable);
				  mEditAlarmVibrationSensitive = (Button) findViewById(R.id.et_vibration_sensitive_value);
				  mTvAlarmVibration = (TextView) findViewById(R.id.vibration_alarm_delay);
				  mBtVibrationAlarmConstraints = (Button) findViewById(R.id.btn_vibration_alarm_delay_value);
				  mRlSoundAlarm = (RelativeLayout) findViewById(R.id.re_sound_alarm);
				  mIvSoundAlarmWayLine = (ImageView) findViewById(R.id.alarm_way_line);
				  mButtonSoundAlarmConstraints = (Button) findViewById(R.id.btn_constraints_alarm_delay_value);
				  mButtonSoundAlarmWay  = (Button) findViewById(R.id.btn_way_alarm_delay_value);

				  mLlTrackSetting = (LinearLayout) findViewById(R.id.li_track_setting);  //追踪设置
				  mBtTrackEnable = (ImageView) findViewById(R.id.bt_track_switch);
				  mEditTrackerDuration = (Button) findViewById(R.id.et_time_duration_value);
				  mTvAlarmTimeReport = (TextView) findViewById(R.id.time_interval_report);
				  mBtTrackTimingEnable = (Button) findViewById(R.id.bt_track_timing_enable);
				  mEditTrackTiming = (Button) findViewById(R.id.et_timing_value);
				  mRlDistanceReport = (RelativeLayout) findViewById(R.id.re_distance_setting);
				  mTvAlarmDistanceReport = (TextView) findViewById(R.id.distance_interval_report);
				  mEditTrackDiatance = (Button) findViewById(R.id.et_track_diston_value);
				  mBtTrackDiatanceEnable = (Button) findViewById(R.id.track_diston_enable);

				  sos_number = (LinearLayout) findViewById(R.id.sos_number);
				  mSos_describe_GT03B = (TextView) findViewById(R.id.sos_describe_GT03B);
				  mSos_describe_LB01 = (TextView) findViewById(R.id.sos_describe_LB01);

				  mDevice_type = (TextView) findViewById(R.id.tv_device_type);
				  mDevice_IMEI = (TextView) findViewById(R.id.tv_device_imei);

				  mBtOK = (Button) findViewById(R.id.bt_setting_ok);
				  mBtCancel= (Button) findViewById(R.id.bt_setting_cancel);


        }


        private void init()
        {
		  // Both label arrays are built before any dialog can open, since the click listener reads
		  // them directly.
		  sensitiveInit();      //用于初始化数组
		  soundAlarmInit();
		  find_view();
		  // Listeners are attached only after find_view, as every field is null until then.
		  mBtChooseColor.setOnClickListener(clickListener); //logo相关
		  mEditTrackerName.setOnClickListener(clickListener);
		  mEditTrackerTelnumber.setOnClickListener(clickListener);

		  mBtSavePowerEnable.setOnClickListener(clickListener); //工作模式

		  mBtAlarmEnable.setOnClickListener(clickListener);  //报警设置
		  mBtAlarmAreaEnable.setOnClickListener(clickListener);
		  mEditAlarmArea.setOnClickListener(clickListener);
		  mBtAlarmVibrationEnable.setOnClickListener(clickListener);
		  mEditAlarmVibrationSensitive.setOnClickListener(clickListener);
		  mBtVibrationAlarmConstraints.setOnClickListener(clickListener);
                  mButtonSoundAlarmWay.setOnClickListener(clickListener);
		  mButtonSoundAlarmConstraints.setOnClickListener(clickListener);


		  mBtTrackEnable.setOnClickListener(clickListener);  //追踪设置
		  mEditTrackerDuration.setOnClickListener(clickListener);
		  mBtTrackTimingEnable.setOnClickListener(clickListener);
		  mEditTrackTiming.setOnClickListener(clickListener);
		  mBtTrackDiatanceEnable.setOnClickListener(clickListener);
		  mEditTrackDiatance.setOnClickListener(clickListener);

		  mBtOK.setOnClickListener(clickListener);
		  mBtCancel.setOnClickListener(clickListener);

		 // Caps the name length through MyInputFilter; the limit depends on whether the text so
		 // far is single-byte.
		 mEditTrackerName.setFilters(new InputFilter[]{new MyInputFilter()});//处理最大汉字个数,限制编辑框最大输入字符数

		 // In edit mode the stored parameters are looked up by the contact's mobile number; with
		 // no contact, or no stored row, a default MonitorInfo is built instead.
		 if (mType == 1)
		 {
			 if (mContactsInfoCurr == null)
			 {
				 mContactsInfoCurr = new ContactsInfo();
			 }
			 else
			 {
				 mMonitorParamsCurr = DB_Operation.selectMonitorInfo(mContactsInfoCurr.getMobile_number());
			 }
			 if (mMonitorParamsCurr == null)
			 {
				   mMonitorParamsCurr = new MonitorInfo();
				   set_MonitorInfo_default(mContactsInfoCurr,mMonitorParamsCurr);
			 }
		 }

		 else
		 {
			  // Add mode ignores any contact passed in and starts from an empty contact with
			  // default parameters.
			  mContactsInfoCurr = new ContactsInfo();
			  mMonitorParamsCurr = new MonitorInfo();
			  set_MonitorInfo_default(mContactsInfoCurr, mMonitorParamsCurr);
		 }

                 // The snapshot is taken before the per-type rules below, so it keeps the stored
                 // timer flag even where those rules force it on.
                 mContactsInfoOrg = clone_ContactsInfo_params(mContactsInfoCurr);            //保存设置的初始值,便于之后的判断
                 mMonitorParamsOrg = clone_Monitor_params(mMonitorParamsCurr);

                 // The way index from the contact selects the icon; it must be a valid index into
                 // IMAGE_ARRAY.
                 mIvShowColor.setBackgroundResource(WayImageData.IMAGE_ARRAY[mContactsInfoCurr.getWay()]);    //设置初始值
                 mEditTrackerName.setText(mContactsInfoCurr.getName());
                 mEditTrackerTelnumber.setText(mContactsInfoCurr.getMobile_number());
		 // Any tracker type without its own case shows the unknown-device string.
		 switch (mContactsInfoCurr.getTrackerType()) {
		 case GT03A:
			 mDevice_type.setText("GT03A");
			 break;
		 case GT03B:
			 mDevice_type.setText("GT03B");
			 break;
		 case LB01BG:
			 mDevice_type.setText("LB01BG");
			 break;
		 case LB01BS:
			 mDevice_type.setText("LB01BS");
			 break;
		 default:
			 mDevice_type.setText(R.string.device_info_unknow);
			 break;
		 }

		 String imei = mContactsInfoCurr.getTrackerImei();
		 if(imei == null){
			 mDevice_IMEI.setText(R.string.device_info_unknow);
		 }else{
			 mDevice_IMEI.setText(imei);
		 }


		 // Sets visible sections and the SOS limit for each type; this must run before setText and
		 // init_sos_layout, which depend on the flags and sos_num_MAX set here.
		 ContactsInfo.TrackerType type = mContactsInfoCurr.getTrackerType();

		 switch (type){

		 case GT03A:
		 {
			 // The first two cases differ only in name: work mode, alarm and tracking are shown,
			 // the sound alarm row is hidden, and up to four SOS numbers are allowed.
			 sos_num_MAX = 4;
			 mLlWorkMode.setVisibility(View.VISIBLE);
			 mLlAlarmSetting.setVisibility(View.VISIBLE);
			 mRlSoundAlarm.setVisibility(View.GONE);
			 mLlTrackSetting.setVisibility(View.VISIBLE);
			 mSos_describe_LB01.setVisibility(View.GONE);
			 break;
		 }

		 case GT03B:
		 {
			 sos_num_MAX = 4;
			 mLlWorkMode.setVisibility(View.VISIBLE);
			 mLlAlarmSetting.setVisibility(View.VISIBLE);
			 mRlSoundAlarm.setVisibility(View.GONE);
			 mLlTrackSetting.setVisibility(View.VISIBLE);
			 mSos_describe_LB01.setVisibility(View.GONE);
			 break;
		 }
                  case LB01BG:
                 {
                         // The next two cases hide work mode and the distance and vibration
                         // alarms, relabel the alarm section as sound alarm, and hide the distance
                         // report row.
                         sos_num_MAX = 4;
                         mLlWorkMode.setVisibility(View.GONE);
                         mLlAlarmSetting.setVisibility(View.VISIBLE);
			 mTvAlarmSetting.setText(R.string.sound_alarm_setting);
                         mTvAlarmType.setVisibility(View.GONE);
                         mRlDistanceVibration.setVisibility(View.GONE);
                         mIvSoundAlarmWayLine.setVisibility(View.GONE);
                         mLlTrackSetting.setVisibility(View.VISIBLE);
                         // Timed reporting is forced on and its checkbox hidden, so for these
                         // types the interval is always active and cannot be switched off in the
                         // form.
                         mMonitorParamsCurr.setTrack_timer_enable(true);
                         mBtTrackTimingEnable.setVisibility(View.GONE);
			 mRlDistanceReport.setVisibility(View.GONE);
			 mSos_describe_GT03B.setVisibility(View.GONE);
			 break;
		 }
		 case LB01BS:
                 {
			 // This type allows a single SOS number; the similar case above allows four.
			 sos_num_MAX = 1;
                         mLlWorkMode.setVisibility(View.GONE);
                         mLlAlarmSetting.setVisibility(View.VISIBLE);
			 mTvAlarmSetting.setText(R.string.sound_alarm_setting);
                         mTvAlarmType.setVisibility(View.GONE);
                         mRlDistanceVibration.setVisibility(View.GONE);
                         mIvSoundAlarmWayLine.setVisibility(View.GONE);
                         mLlTrackSetting.setVisibility(View.VISIBLE);
                         mMonitorParamsCurr.setTrack_timer_enable(true);
                         mBtTrackTimingEnable.setVisibility(View.GONE);
			 mRlDistanceReport.setVisibility(View.GONE);
			 mSos_describe_GT03B.setVisibility(View.GONE);
			 break;

		 }
		 default:
		 {
			 // Unknown types hide every settings section and the SOS area, leaving only contact
			 // details and icon.
			 sos_num_MAX = 4;
			 mLlWorkMode.setVisibility(View.GONE);
			 mLlAlarmSetting.setVisibility(View.GONE);
			 mLlTrackSetting.setVisibility(View.GONE);
			 sos_number.setVisibility(View.GONE);
			 break;
		 }
		 }

                 // setText draws values from mMonitorParamsCurr, so it runs after the type rules
                 // that can change the timer flag.
                 setText();
		 init_sos_layout();
	 }

	 /**
	  * All switches start off; area 50, sensitivity index 1, vibration delay 5, timing 60 and
	  * distance 500; the contact argument is not used, and sound alarm fields are left as they
	  * are.
	  */
	 private void set_MonitorInfo_default(ContactsInfo contactsInfoCurr,MonitorInfo def_MonitorInfo)
	 {
	     def_MonitorInfo.setSave_power_enable(false);
         def_MonitorInfo.setAlarm_enable(false);
         def_MonitorInfo.setAlarm_area_enable(false);
         def_MonitorInfo.setAlarm_area_value(50);
         def_MonitorInfo.setAlarm_vibration_enable(false);
         def_MonitorInfo.setAlarm_vibration_sensitive(1);
         def_MonitorInfo.setAlarm_vibration_delay(5);
         def_MonitorInfo.setTrack_enable(false);
         def_MonitorInfo.setTrack_duration(new Duration(0,0,0,0));
         def_MonitorInfo.setTrack_timer_enable(false);
         def_MonitorInfo.setTrack_timing_value(60);
         def_MonitorInfo.setTrack_distance_enable(false);
         def_MonitorInfo.setTrack_distance_value(500);
	 }

	 /**
	  * Copies only mobile number, monitoring condition, name, tracker id and way; a null input
	  * yields null.
	  */
	 private ContactsInfo clone_ContactsInfo_params(ContactsInfo info)
	 {
	     ContactsInfo cloneInfo = null;
	     if (info == null)
	     {
	    	  cloneInfo = null;
	     }
	     else
	     {
	    	 cloneInfo = new ContactsInfo();
	         cloneInfo.setMobile_number(info.getMobile_number());
	         cloneInfo.setMonitoring_condition(info.getMonitoring_condition());
	         cloneInfo.setName(info.getName());
	         cloneInfo.setTracker_id(info.getTracker_id());
	         cloneInfo.setWay(info.getWay());
	     }

         return cloneInfo;
	 }

	 /**
	  * Builds a separate MonitorInfo so later edits to the current object do not show in the
	  * snapshot; the duration is rebuilt with new Duration(...) rather than sharing the reference.
	  */
	 private  MonitorInfo  clone_Monitor_params(MonitorInfo info)
	 {
		 MonitorInfo  monitorInfo = null;
	     if (info == null)
	     {
	    	  monitorInfo = null;
	     }
	     else
	     {
	    	 monitorInfo = new MonitorInfo();
	         monitorInfo.setSave_power_enable(info.isSave_power_enable());
	         monitorInfo.setAlarm_enable(info.isAlarm_enable());
	         monitorInfo.setAlarm_area_enable(info.isAlarm_area_enable());
	         monitorInfo.setAlarm_area_value(info.getAlarm_area_value());
	         monitorInfo.setAlarm_vibration_enable(info.isAlarm_vibration_enable());
	         monitorInfo.setAlarm_vibration_sensitive(info.getAlarm_vibration_sensitive());
	         monitorInfo.setAlarm_vibration_delay(info.getAlarm_vibration_delay());
                 monitorInfo.setSound_alarm_operation(info.getSound_alarm_operation());
                 monitorInfo.setSound_alarm_delay(info.getSound_alarm_delay());
	         monitorInfo.setTrack_enable(info.isTrack_enable());
	         monitorInfo.setTrack_duration(new Duration(info.getTrack_duration()));
	         monitorInfo.setTrack_distance_enable(info.isTrack_distance_enable());
	         monitorInfo.setTrack_distance_value(info.getTrack_distance_value());
	         monitorInfo.setTrack_timer_enable(info.isTrack_timer_enable());
	         monitorInfo.setTrack_timing_value(info.getTrack_timing_value());

			 monitorInfo.clone_Sos_num_list(info.getSos_num_list());
			 monitorInfo.setCondition_id(info.getCondition_id());
			 monitorInfo.setId(info.getId());
			 monitorInfo.setSend_max(info.getSend_max());
			 monitorInfo.setShow(info.isShow());
	     }

         return monitorInfo;
	 }

	 /**
	  * Redraws every control from mMonitorParamsCurr; values of zero or below show a fixed label
	  * instead of a number with its unit.
	  */
	 private void setText(){

		 setSavePowerEnable(mMonitorParamsCurr.isSave_power_enable());
                 setAlarmEnable(mMonitorParamsCurr.isAlarm_enable());
		 setAlarmAreaEnable(mMonitorParamsCurr.isAlarm_area_enable());
                 String values = "";
                 if (mMonitorParamsCurr.getAlarm_area_value() > 0)
                 {
                       values =  mMonitorParamsCurr.getAlarm_area_value()+context.getResources().getString(R.string.time_picker_hm);
                 }
                 else
                 {
                       values = context.getResources().getString(R.string.time_picker_shut);
                 }
                 mEditAlarmArea.setText(values);
                 setAlarmVibrationEnable(mMonitorParamsCurr.isAlarm_vibration_enable());
                 // The stored sensitivity indexes mAlarmSensitive directly, so it must stay within
                 // 0..2.
                 mEditAlarmVibrationSensitive.setText(mAlarmSensitive[mMonitorParamsCurr.getAlarm_vibration_sensitive()]);
                 // A delay above zero shows as minutes, e.g. 5 plus the minutes unit; zero or less
                 // shows the single-alarm label.
                 if (mMonitorParamsCurr.getAlarm_vibration_delay() > 0)
		 {
			 values = mMonitorParamsCurr.getAlarm_vibration_delay()+context.getResources().getString(R.string.time_picker_unit_minutes);
		 }
		 else {
			 values = context.getResources().getString(R.string.sound_single_alarm);
		 }
                 mBtVibrationAlarmConstraints.setText(values);
                 // The stored operation indexes mSoundAlarmWay, so it must stay within 0..2.
                 mButtonSoundAlarmWay.setText(mSoundAlarmWay[mMonitorParamsCurr.getSound_alarm_operation()]);
                 if (mMonitorParamsCurr.getSound_alarm_delay() > 0)
		 {
			 values = mMonitorParamsCurr.getSound_alarm_delay()+context.getResources().getString(R.string.time_picker_unit_minutes);
                 }
		 else
		 {
			 values =  context.getResources().getString(R.string.sound_single_alarm);
		 }
                 mButtonSoundAlarmConstraints.setText(values);

		 setTrackEnable(mMonitorParamsCurr.isTrack_enable());
		 // When the duration's start and stop match the button reads every day; otherwise it uses
		 // the duration's own display string.
		 if (mMonitorParamsCurr.getTrack_duration().is_start_stop_same()==true) //则是每天
		 {
			 mEditTrackerDuration.setText(context.getResources().getString(R.string.time_picker_every_day));
		 }
		 else
		 {
			 mEditTrackerDuration.setText(mMonitorParamsCurr.getTrack_duration().toDisplayString());
		 }
		 setTrackTimingEnable(mMonitorParamsCurr.isTrack_timer_enable());

	     if (mMonitorParamsCurr.getTrack_timing_value() > 0)
		 {
			 values = mMonitorParamsCurr.getTrack_timing_value()+context.getResources().getString(R.string.time_picker_unit_minutes);
		 }
		 else
		 {
			 values = context.getResources().getString(R.string.time_picker_shut);
	     }
		 mEditTrackTiming.setText(values);

		 setTrackDiatanceEnable(mMonitorParamsCurr.isTrack_distance_enable());

		 if (mMonitorParamsCurr.getTrack_distance_value() > 0)
		 {
			 values = mMonitorParamsCurr.getTrack_distance_value()+context.getResources().getString(R.string.time_picker_hm);
		 }
		 else
		 {
			 values = context.getResources().getString(R.string.time_picker_shut);
	     }

		 mEditTrackDiatance.setText(values);
	 }

	 /**
	  * Callback target for the picker dialogs: type selects which field values[0] (or the first
	  * four values) updates; other types change nothing but still redraw.
	  */
	 public void setDate(String date, int type,int[] values){

		 switch (type)
		 {
	      case 0:  //duration
			 // The text set here is overwritten by setText at the end, which redraws the duration
			 // from the stored Duration.
			 mEditTrackerDuration.setText(date);
			 // A duration needs four numbers; with fewer, or null, the text is set but the stored
			 // duration stays the same.
			 if ((values != null) && (values.length >= 4))
			 {
				 mMonitorParamsCurr.setTrack_duration(new Duration(values[0], values[1], values[2], values[3]));
			 }
		     break;
		 case 1:   //边及的距离
		 {
		 	     if (values != null){
				 // Only values[0] is read for the single-value types; a null array leaves the
				 // stored value alone.
				 mMonitorParamsCurr.setAlarm_area_value(values[0]);
		 	     }
			 break;
		 }
		 case 3:	//上报时间
		 {
			 if (values != null)
			 {
				 mMonitorParamsCurr.setTrack_timing_value(values[0]);
			 }
			 break;
		 }
		 case 4:       //上报距离
		 {
			 if (values != null)
		 	 {
				 mMonitorParamsCurr.setTrack_distance_value(values[0]);
			 }
			 break;
		  }
		 default:
			 break;
		 }
		 // Redrawing everything keeps all labels in step with the model after any single change.
		 setText();
	 }

	 /**
	  * Returns true after saving and broadcasting, false on the first failed check; each failure
	  * shows its own toast.
	  */
	 private boolean addOrupdateContacts(){
		 // The contact fields are copied from the form before validation, so a failed save still
		 // leaves them updated in memory.
		 mContactsInfoCurr.setWay(wayImageIndex);   //索引
		 mContactsInfoCurr.setMobile_number(mEditTrackerTelnumber.getText().toString());
		 mContactsInfoCurr.setName(mEditTrackerName.getText().toString());
		 if(intent == null)
		 {
			 intent = new Intent();
		 }
		 // An empty name is rejected first, before any database lookup.
		 if(mEditTrackerName.getText().toString().length() <= 0)
		 {
			 Toast.makeText(
					 context,
					 context.getResources().getString(R.string.contacts_dialog_nameisnotnull),
					 Toast.LENGTH_SHORT).show();
			 return false;
		 }
		 else
		 {
			 // For a new contact any existing entry with the same number rejects the save.
			 if (mType == 0)
			 {
				 if (DB_Operation.get_same_Contacts(mContactsInfoCurr.getMobile_number()))
				 {
					 Toast.makeText(context, context.getResources().getString(R.string.exist_same_number), Toast.LENGTH_SHORT).show();
					 return false;
				 }
			 }
			 else if (mType == 1)
			 {
				 // When editing, the duplicate check runs only if the number changed; keeping the
				 // same number never conflicts with itself.
				 if (!mContactsInfoOrg.getMobile_number().equals(mContactsInfoCurr.getMobile_number())) //两者不相等时候....
				 {
					 if (DB_Operation.get_same_Contacts(mContactsInfoCurr.getMobile_number()))
					 {
						 Toast.makeText(context, context.getResources().getString(R.string.exist_same_number), Toast.LENGTH_SHORT).show();
						 return false;
					 }
				 }
			 }

			 // Numbers shorter than four characters are rejected; e.g. a three-digit entry fails
			 // here.
			 if(mEditTrackerTelnumber.getText().length() < 4)
			 {
				 Toast.makeText(
						 context,
						 context.getResources().getString(
								 R.string.contacts_dialog_plregithtelephoenumber),
						 Toast.LENGTH_SHORT).show();
				 return false;
			 }

			 else
				 {
						 // A switched-on tracking or alarm section must have at least one
						 // sub-option the tracker type allows; each check gives its own message.
						 if  (mMonitorParamsCurr.isTrack_enable() && !mMonitorParamsCurr.isTrack_can_be_open(mContactsInfoCurr.getTrackerType()))
						 {
							  Toast.makeText(context,context.getResources().getString(R.string.at_least_choose_one_track_type),Toast.LENGTH_SHORT).show();
							  return false;
						 }
						 else if (mMonitorParamsCurr.isAlarm_enable() && !mMonitorParamsCurr.isAlarm_can_be_open(mContactsInfoCurr.getTrackerType()))
						 {
                               Toast.makeText(context, context.getResources().getString(R.string.at_least_choose_one_alarm_type), Toast.LENGTH_SHORT).show();
                               return false;
						 }


						 // The SOS list is rebuilt from the rows each time; if a row fails the
						 // length check below, the list holds only the rows read before it.
						 mMonitorParamsCurr.getSos_num_list().clear();

						 for(RelativeLayout sos_layout:sos_layout_list)
						 {
							 EditText sos_edit_text = (EditText)sos_layout.findViewById(R.id.sos_id);
							 String sos_number = sos_edit_text.getText().toString();
							 // Blank rows are skipped silently; any non-blank row under four
							 // characters aborts the whole save.
							 if((sos_number != null) && !((sos_number.equals(""))))
							 {
								 if(sos_number.length() < 4 )
								 {
									 Toast.makeText(context, context.getResources().getString(R.string.contacts_sos_number_error), Toast.LENGTH_SHORT).show();
									 return false;
								 }
								 else
								 {
									 mMonitorParamsCurr.getSos_num_list().add(sos_number);
								 }
							 }
						 }

						 // New contacts are marked with monitoring condition 1 before they are
						 // stored.
						 if (mType == 0)
						 {
							 mContactsInfoCurr.setMonitoring_condition(1);

							 // The control row is inserted before the parameter row, and the
							 // parameters are re-read with get_newest_tracker_params so
							 // addMonitoringCondition links the contact to the stored record.
							 App.getInstance().getDB_Operation().addControl(mContactsInfoCurr);//首先插入到控制表，再插入到监控表....
							 App.getInstance().getDB_Operation().newMonitorInfo(mMonitorParamsCurr);
							 mMonitorParamsCurr = App.getInstance().getDB_Operation().get_newest_tracker_params();
							 App.getInstance().getDB_Operation().addMonitoringCondition(mContactsInfoCurr,mMonitorParamsCurr);
							 MainActivity.locateReqBoradcast(context,mContactsInfoCurr.getMobile_number());  //这里是添加的时候...
						 }

						 else if (mType == 1) //全部更新...
						 {
							 // A changed number removes the old tracker from the service, clears
							 // the tracker id and statuses, resets the parameters to defaults and
							 // requests a locate for the new number.
							 if  (!mContactsInfoOrg.getMobile_number().equals(mContactsInfoCurr.getMobile_number())) //两者不相等时候...
							 {
								 //删除，添加list，添加默认参数，更新控制表和参数表(用旧的number，更新的number)...)
								 MainActivity.getInstance().DeleteTrackerInService(mContactsInfoOrg);
								 mContactsInfoCurr.setTracker_id("");
								 mContactsInfoCurr.setTrack_status(ContactsInfo.FuncStatus.UNKNOW);
								 mContactsInfoCurr.setAlarm_status(ContactsInfo.FuncStatus.UNKNOW);
								 set_MonitorInfo_default(mContactsInfoCurr,mMonitorParamsCurr);
								 MainActivity.locateReqBoradcast(context,mContactsInfoCurr.getMobile_number());  //这里是更新的时候..
							 }
							 else if (MonitorInfo.is_need_to_comm(mMonitorParamsOrg,mMonitorParamsCurr))//two is equal ,update what we need ...
							 {
								 // With the same number, statuses are set from the switches only
								 // when is_need_to_comm reports a difference; e.g. tracking on
								 // gives OPENING, alarm off gives CLOSING.
								 ContactsInfo.FuncStatus track_status = mMonitorParamsCurr.isTrack_enable() ? ContactsInfo.FuncStatus.OPENING : ContactsInfo.FuncStatus.CLOSING;
								 mContactsInfoCurr.setTrack_status(track_status);
								 ContactsInfo.FuncStatus alarm_status = mMonitorParamsCurr.isAlarm_enable() ? ContactsInfo.FuncStatus.OPENING : ContactsInfo.FuncStatus.CLOSING;
								 mContactsInfoCurr.setAlarm_status(alarm_status);
								 MainActivity.getInstance().UpdateTrackerToService(mContactsInfoCurr);//更新各种开关...
							 }

							 // The database rows are updated in both edit branches, keyed by the
							 // original number so a renamed contact replaces its old row.
							 App.getInstance().getDB_Operation().updateControl(mContactsInfoCurr,mContactsInfoOrg.getMobile_number(),true);//更新控制表
							 App.getInstance().getDB_Operation().updateMonitorInfo(mMonitorParamsCurr);//更新参数表
							 App.getInstance().getDB_Operation().updateMonitoringCondition(mContactsInfoCurr,mMonitorParamsCurr,mContactsInfoOrg.getMobile_number());

						 }

						 // Listeners receive the saved contact under "info", the add/edit type
						 // under "status" and, when editing, the original number under
						 // "oldeNumber".
						 Bundle bundle = new Bundle();
						 bundle.putSerializable("info", mContactsInfoCurr);
						 intent.putExtras(bundle);
						 if (mType == 1) {
							 intent.putExtra("oldeNumber", mContactsInfoOrg.getMobile_number());
						 }

						 intent.putExtra("status", mType);
						 intent.setAction("baidu_CONTACTS_CHANGE_STATUS");
						 context.sendBroadcast(intent);

						 return true;

					}

			}

		}

	 public  boolean isLikeMonitorNumber() {
		 return false;
	}


	 private void log(String Text)
	 {
		  App.getInstance().getLog().logD(LogUtils.Tags.MonitorDialog, Text);
	 }

	 private void logE(String Text)
	 {
		  App.getInstance().getLog().logE(LogUtils.Tags.MonitorDialog, Text);
	 }


	 /**
	  * Rejects an insertion outright when it would exceed the budget, rather than trimming it.
	  */
	 class MyInputFilter implements InputFilter
	 {
		 /**
		  * Six is the limit for text that already holds multi-byte characters; pure single-byte
		  * text gets twice that, twelve.
		  */
		 private final int MAX_CH_NUM = 6;
		 @Override
		 public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend)
		 {
			 String str = dest.toString();          //已经输入的
			 String strTemp = source.toString();   //准备输入的
			 int len = MAX_CH_NUM*2;
			 // A default-charset byte count that differs from the char count means the text so far
			 // has multi-byte characters; e.g. two such characters leave 6-2=4, while "abc" leaves
			 // 12-3=9.
			 if (str.getBytes().length!=str.length())
			 {
				 len = MAX_CH_NUM - str.length();
			 }
			 else
			 {
				 len = MAX_CH_NUM*2 - str.length();
			 }

			 Log.e("", "len:" + len+", input.length:"+strTemp.length());

			 // The whole source and the whole dest are measured, ignoring start, end, dstart and
			 // dend; returning "" drops the entire insertion, returning source accepts it
			 // unchanged.
			 if( strTemp.length() > len)//超过最大输入长度，输入返回
			 {
				 return "";
			 }
			 return source;
		 }
	 }


	/**
	 * Builds one row per stored SOS number, then appends the add row last; it must run after
	 * sos_num_MAX is set.
	 */
	private void init_sos_layout()
	{
		sos_layout_list = new ArrayList<RelativeLayout>();
        sos_setting_layout = (LinearLayout) findViewById(R.id.sos_setting_layout);
        int sos_number = mMonitorParamsCurr.getSos_num_list().size();
		if(sos_number > 0)
		{
            for(int idx = 0;idx < sos_number;idx++)
             {
			   RelativeLayout sos_item = add_sos_item(mMonitorParamsCurr.getSos_num_list().get(idx));
               sos_layout_list.add(sos_item);
               sos_setting_layout.addView(sos_item);
             }
		}

        // The add row is inflated once and kept in adding_item so show_adding_item can hide or
        // show it later.
        adding_item = (RelativeLayout)getLayoutInflater().inflate(R.layout.sos_add_item,null);
		adding_item.findViewById(R.id.image_id).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					Log.d("------------", "arg1.getAction() = " + arg1.getAction());
					// Acting only on ACTION_UP adds one row per tap rather than one per touch
					// event; returning true consumes the whole gesture.
					if(MotionEvent.ACTION_UP == arg1.getAction())   //after is't be pressed
					{
						if(sos_layout_list.size() < sos_num_MAX)
						{
						     RelativeLayout sos_item = add_sos_item(null);
							 // Inserting at the current row count places the new row ahead of the
							 // add row, as long as the container holds only these rows.
							 sos_setting_layout.addView(sos_item,sos_layout_list.size());
							 sos_layout_list.add(sos_item);
						}
						// Checked after the insert, so the tap that reaches the limit also hides
						// the add row; e.g. with a limit of 1 the first tap hides it.
						if(sos_layout_list.size()>=sos_num_MAX)
						{
						     show_adding_item(false);
						}
					}
					return true;
				}
			});
			sos_setting_layout.addView(adding_item);

			// Stored numbers above the limit are all still shown; the add row is just hidden.
			if(sos_number < sos_num_MAX)
			{
                show_adding_item(true);
			}
			else
			{
               show_adding_item(false);
			}
			 }

	  /**
	   * A null number gives an empty row with the hint text; otherwise the row is filled with the
	   * number.
	   */
	  private RelativeLayout add_sos_item(String sos_num)
	  {
            RelativeLayout sos_item = (RelativeLayout)mContext.getLayoutInflater().inflate(R.layout.sos_item,null);
            EditText sos_edit_text  = (EditText)sos_item.findViewById(R.id.sos_id);
			if(sos_num == null)
			{
			    StringBuilder hint_str = new StringBuilder(context.getResources().getString(R.string.sos_num_hint));
                sos_edit_text.setHint(hint_str);
			}
			else
			{
				sos_edit_text.setText(sos_num);
			}

			sos_item.findViewById(R.id.image_id).setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					Log.d("------------", "arg1.getAction() = " + arg1.getAction());
					if(MotionEvent.ACTION_UP == arg1.getAction())
					{
                        // The touched view's parent is assumed to be the row RelativeLayout; it is
                        // removed from both the list and the container so the save loop no longer
                        // reads it.
                        RelativeLayout layout = (RelativeLayout)arg0.getParent();
						layout.setVisibility(View.GONE);
						Log.d("MonitorDialog","pre ---- sos_layout_list.size()="+sos_layout_list.size());
						sos_layout_list.remove(layout);
						sos_setting_layout.removeView(layout);
						Log.d("MonitorDialog","aft ---- sos_layout_list.size()="+sos_layout_list.size());
						// Removing any row drops the count below the limit, so the add row
						// reappears.
						if(sos_layout_list.size()<sos_num_MAX)
						{
                     	   Log.d("MonitorDialog","show_adding_item");
							show_adding_item(true);
						}
                     }
					return true;
				}
			});

			return sos_item;
	  }

	  private void show_adding_item(boolean show)
	  {
	  	// Guards calls made before init_sos_layout has inflated the add row.
	  	if( adding_item != null)
	  	{
	  		Log.d("MonitorDialog","show_adding_item = " + show);
	  		if(show)
	  		{
		        adding_item.setVisibility(View.VISIBLE);
		        adding_item.setClickable(true);
	  		}
	  		else
	  		{
                adding_item.setVisibility(View.GONE);
			    adding_item.setClickable(false);
	  		}
	  	}
	  }
}
