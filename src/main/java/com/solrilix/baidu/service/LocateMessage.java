/*
 * Holds one serializable location report from a tracker. A report carries the sender's phone
 * number, the serial number, the time, the locate method, raw and corrected coordinates, a
 * base-station string, an address, speed, battery and list flags. Most members are plain
 * accessors. The static helpers each map an int code to a drawable and a string resource, with a
 * default for unmatched codes, and write them into a given ImageView and TextView.
 * getLocationStatusType derives a code from 0 to 3 from locate_type, the raw coordinates and the
 * count of LBS entries, and those codes line up with the cases of setLationStatusDisplay.
 */
package com.solrilix.baidu.service;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrilix.baidu.App;
import com.solrilix.baidu.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocateMessage implements Serializable {
	/** 
	 * 可以将对象写在文件上的标记
	 */
	private static final long serialVersionUID = 2937910543873550856L;
	
	/**
	 * The ordinals are the int form used by setLocate_type_int and getLocate_type_int: INVALID=0,
	 * GPS=1, LBS=2. Reordering the constants changes that mapping.
	 */
	public static enum Locate_Type{
		INVALID, GPS, LBS;
	};
	
	private int id;
	
	/**
	 * 短信号码
	 */
	private String tel_number = null;
	
	/**
	 * 数据流水号
	 */
	private int serial_number = 0;

	/**
	 * IMEI号
	 */
    private String tracker_id = null;
    
    /**
     * 时间
     */
    private Date time = null;
    
    /**
     * 定位方式
     */
    private Locate_Type locate_type = null;
    
    /**
     * gps定位 原始经纬度
     */
    private float lng_org = 0f , lat_org = 0f;
    
    /**
     * gps定位 纠偏后的经纬度
     */
    private float lng_cal = 0f , lat_cal = 0f;
    
    /**
     * lbs基站信息，以;分隔
     */
    private String lbs = null;
    
    
    /**
     * gps定位时的地址信息
     */
    private String address = null;
    
    /**
     * 速度
    */
    private int speed = 0;
    
    /**
     * 电池等级 0->6
     */
    private int battery = 0;

    /**
     * 时间显示用的字符串
     */
    private String str_time = null;
    
    private int tag = 0;
    private int markNumber = 0;
    
    /**
     * 列表中是否被选中，默认为false
     */
    private boolean isChoose = false;
    
    private boolean isShowMap = false;
    
    
    /**
     * Status code that getLocationStatusType returns when the position can't be classified;
     * setLationStatusDisplay sends it to its default branch.
     */
    public static final int LOCATION_UNKNOWN = 3;
    /**
     * Speeds from 0 up to 4 are shown as stopped by setSpeedDisplay instead of as a km/h value.
     */
    private static final int STOP_SPEED= 5;
    
    /**
     * 地址解析状态
     */
    private int addressStatus;
    
	public String getTracker_id() {
		return tracker_id;
	}
	public void setTracker_id(String tracker_id) {
		this.tracker_id = tracker_id;
	}
	public float getLng_org() {
		return lng_org;
	}
	public void setLng_org(float lng_org) {
		this.lng_org = lng_org;
	}
	public float getLat_org() {
		return lat_org;
	}
	public void setLat_org(float lat_org) {
		this.lat_org = lat_org;
	}
	public float getLng_cal() {
		return lng_cal;
	}
	public void setLng_cal(float lng_cal) {
		this.lng_cal = lng_cal;
	}
	public float getLat_cal() {
		return lat_cal;
	}
	public void setLat_cal(float lat_cal) {
		this.lat_cal = lat_cal;
	}
	public String getLbs() {
		return lbs;
	}
	public void setLbs(String lbs) {
		this.lbs = lbs;
	}
	public int getBattery() {
		return battery;
	}
	public void setBattery(int battery) {
		this.battery = battery;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getSms_tel_number() {
		return tel_number;
	}
	public void setSms_tel_number(String sms_tel_number) {
		this.tel_number = sms_tel_number;
	}
	public int getSerial_number() {
		return serial_number;
	}
	public void setSerial_number(int serial_number) {
		this.serial_number = serial_number;
	}
	
	/**
	 * Reads the same field as getTracker_id; the two pairs of accessors are interchangeable.
	 */
	public String getIMEI() {
		return tracker_id;
	}
	public void setIMEI(String iMEI) {
		tracker_id = iMEI;
	}
	
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	/**
	 * Builds a new formatter on each call, so no SimpleDateFormat instance is shared between
	 * threads. time must already be set.
	 */
	public String getTime() {
		SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = df.format(time);
		return dateString;
	}
	
	/**
	 * 获取规范化时间显示
	 */
	public String getTimeNorm(){
		// Formatting is done by the App singleton, not by this class.
		return App.getInstance().getDate(time);
	}
	
	public Date getTimeDate() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	
	
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * str_time is stored separately and is never derived from time here, so setTime does not
	 * update it.
	 */
	public String getStr_time() {
		return str_time;
	}
	public void setStr_time(String strTime) {
		str_time = strTime;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	/**
	 * Same field as getSms_tel_number and setSms_tel_number.
	 */
	public String getTel_number() {
		return tel_number;
	}
	public void setTel_number(String telNumber) {
		tel_number = telNumber;
	}
	public int getMarkNumber() {
		return markNumber;
	}
	public void setMarkNumber(int markNumber) {
		this.markNumber = markNumber;
	}
	
	/**
	 * 0：手动定位
	 * 1：区域报警
	 * 2：震动报警
	 * 3：声控报警
	 * 4：定时定位
	 * 5: 点距定位
	 * 6: 电量更新
	 */
	private int alarm_type = 0;
	/**
	 * The codes listed above are the cases handled by setTypeStatusDisplay; anything else shows as
	 * an unknown alarm there.
	 */
	public void setAlarm_type(int alarm_type) {
		this.alarm_type = alarm_type;
	}
	
	public int getAlarm_type() {
		return alarm_type;
	}
	public boolean isChoose() {
		return isChoose;
	}
	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

	 public boolean isShowMap() {
		 return isShowMap;
	 }

    public void setShowMap(boolean isShowMap) {
    	this.isShowMap = isShowMap;
    }
    
    /**
     * 定位状态类型
     * 0：GPS定位
     * 1：LBS定位
     * 2：LBS定位（基站信息不足）
     * 3：未知
     */
	public static int getLocationStatusType(LocateMessage locateMessage) {
		int type = 0;
		// Switching on a null enum throws NullPointerException, so locate_type must be set before
		// this is called.
		switch (locateMessage.getLocate_type()) {
			case GPS:
				// Checks the raw coordinates, not the corrected ones. A zero in either one counts
				// as unknown: lat 22.5 with lng 0 gives 3.
				if (locateMessage.getLat_org() == 0.0 || locateMessage.getLng_org() == 0.0) {
					type = LOCATION_UNKNOWN;
				} else {
					type = 0;
				}
				break;
			case LBS:
				// Counts LBS entries: "a;b;c;d" has 4, which is more than 3, so the result is 1;
				// "a;b" has 2, so the result is 2. A null lbs string still gives 1.
				if (locateMessage.getLbs() != null) {
					if (locateMessage.get_lbs_number(locateMessage.getLbs()) > 3) {
						type = 1;
					} else {
						type = 2;
					}
		    	}else{
		    		type = 1;
		    	}	
				break;
			// INVALID ends up here.
			default:
				type = LOCATION_UNKNOWN;
				break;
		}
		return type;
	}
	
    /**
     * Codes 1 to 3 (the alarms) use the alarm icon, while codes 0 and 4 to 6 use the location
     * icon. Any value outside 0 to 6 shows the unknown-alarm text.
     */
    public static void  setTypeStatusDisplay(Context context, int value, ImageView icon, TextView text) {
        int icon_res_id;
        int sre_res_id;

        switch(value){
        	case 0:
        		icon_res_id = R.drawable.location_mark;
        		sre_res_id = R.string.mark_manual_location;
        		break;
        		
        	case 1:
        		icon_res_id = R.drawable.alarm_mark;
        		sre_res_id = R.string.mark_area_alarm;
        		break;
        		
        	case 2:
        		icon_res_id = R.drawable.alarm_mark;
        		sre_res_id = R.string.mark_vibration_alarm;
        		break;
        		
        	case 3:
        		icon_res_id = R.drawable.alarm_mark;
        		sre_res_id = R.string.mark_sound_alarm;
        		break;
        		
        	case 4:
        		icon_res_id = R.drawable.location_mark;
        		sre_res_id = R.string.mark_timing_location;
        		break;
        		
        	case 5:
        		icon_res_id = R.drawable.location_mark;
        		sre_res_id = R.string.mark_spacing_location;
        		break;
        		
        	case 6:
        		icon_res_id = R.drawable.location_mark;
        		sre_res_id = R.string.mark_battery_update;
        		break;
        	default:
        		icon_res_id = R.drawable.alarm_mark;
        		sre_res_id = R.string.mark_unknow_alarm;
        		break;
        }
        
        icon.setImageDrawable(context.getResources().getDrawable(icon_res_id));
        text.setText(context.getResources().getString(sre_res_id));
    }
    
    
    /**
     * Expects the codes from getLocationStatusType: 0 is GPS, 1 is LBS, 2 is LBS with few
     * stations, and 3 or anything else is unknown.
     */
    public static void  setLationStatusDisplay(Context context, int value, ImageView icon, TextView text) {
        int icon_res_id;
        int sre_res_id;

        switch(value){
        	case 0:
        		icon_res_id = R.drawable.tracker_location_gps;
        		sre_res_id = R.string.location_status_gps;
        		break;
        		
        	case 1:
        		icon_res_id = R.drawable.tracker_location_lbs;
        		sre_res_id = R.string.location_status_lbs;
        		break;
        		
        	case 2:
        		icon_res_id = R.drawable.tracker_location_lbs_n;
        		sre_res_id = R.string.location_status_lbs_n;
        		break;
        		
        	default:
        		icon_res_id = R.drawable.tracker_location_not_know;
        		sre_res_id = R.string.location_status_not_know;
        		break;
        }
        
        icon.setImageDrawable(context.getResources().getDrawable(icon_res_id));
        text.setText(context.getResources().getString(sre_res_id));
    }
       
    
    /**
     * Levels 0, 1 and 2 all show the empty icon; 3 through 6 step through 25, 50, 75 and 100.
     * Values outside 0 to 6 show as unknown.
     */
    public static void setBatteryDisplay(Context context, int value, ImageView icon, TextView text) {
        int icon_res_id;
        int sre_res_id;
        
        switch(value){
        	case 0:
        		icon_res_id = R.drawable.battery_horizontal_0;
        		sre_res_id = R.string.battery_0;
        		break;
        	case 1:
        		icon_res_id = R.drawable.battery_horizontal_0;
        		sre_res_id = R.string.battery_0;
        		break;
        	case 2:
        		icon_res_id = R.drawable.battery_horizontal_0;
        		sre_res_id = R.string.battery_0;
        		break;
        	case 3:
        		icon_res_id = R.drawable.battery_horizontal_25;
        		sre_res_id = R.string.battery_25;
        		break;
        	case 4:
        		icon_res_id = R.drawable.battery_horizontal_50;
        		sre_res_id = R.string.battery_50;
        		break;
   
        	case 5:
        		icon_res_id = R.drawable.battery_horizontal_75;
        		sre_res_id = R.string.battery_75;
        		break;
   
        	case 6:
        		icon_res_id = R.drawable.battery_horizontal_100;
        		sre_res_id = R.string.battery_100;
        		break;
   
        	default:
        		icon_res_id = R.drawable.battery_horizontal_unknow;
        		sre_res_id = R.string.speed_or_battery_unknow;
        		break;
        }
        
        icon.setImageDrawable(context.getResources().getDrawable(icon_res_id));
        text.setText(context.getResources().getString(sre_res_id));
    }
    
    
    /**
     * Picks a band by speed: 0 to 4 shows the stop text, and then each band covers 20 km/h, for
     * example 45 gives speed_40 with "45km/h". From 90 up, every value uses speed_100.
     */
    public static void setSpeedDisplay(Context context, int value, ImageView icon, TextView text) {
        int icon_res_id = 0;
        String value_string = null;

        if (value <  0) {
    		// -1 marks a negative speed so that the check further down clears both views.
    		icon_res_id = -1;
    		value_string = null;
    	}
    	else if (value < STOP_SPEED) {
    		icon_res_id = R.drawable.speed_0;
    		value_string = context.getResources().getString(R.string.stop_still);
    	}
    	else if (STOP_SPEED <= value && value < 30) {
    		icon_res_id = R.drawable.speed_20;
    		value_string = value + "km/h";
    	}
    	else if (30 <= value && value < 50) {
    		icon_res_id = R.drawable.speed_40;
    		value_string = value + "km/h";
    	}
    	else if (50 <= value && value < 70) {
    		icon_res_id = R.drawable.speed_60;
    		value_string = value + "km/h";
    	}
    	else if (70 <= value && value < 90) {
    		icon_res_id = R.drawable.speed_80;
    		value_string = value + "km/h";
    	}
    	else if (90 <= value) {
    		icon_res_id = R.drawable.speed_100;
    		value_string = value + "km/h";
    	}
    	
    	// In the negative case both views are cleared, so nothing from an earlier value stays on
    	// screen.
    	if (icon_res_id > -1 && value_string != null) {
    		icon.setImageDrawable(context.getResources().getDrawable(icon_res_id));
    		text.setText(value_string);
    	}
    	else {
    		icon.setImageDrawable(null);
    		text.setText("");
    	}
    }
    
    /**
     * Returns the number of ';'-separated parts, or 0 for null. String.split drops trailing empty
     * strings, so "a;b;" counts 2.
     */
    public int get_lbs_number(String lbs_str) {
    	int number = 0;
    	
    	if (lbs_str == null) {
    		number = 0;
    	}
    	else {
    		String[] lbs_params = lbs_str.split(";");
    		number = lbs_params.length;
    	}
    	
    	return number;
    }
    
    /**
     * Gives whole seconds since time, truncated, and negative if time is in the future. An unset
     * time gives 0, the same as "just now".
     */
    public long get_diff_time_from_now() {
    	long diff_second = 0l;
    	
    	if (time == null) {
    		diff_second = 0l;
    	}
    	else {
    		Date date_now = new Date();
    		diff_second = (date_now.getTime() - time.getTime()) / 1000;
    	}
    	
    	return diff_second;
    }
    
    public void setLocate_type(Locate_Type locate_type) {
		this.locate_type = locate_type;
	}
    
    
	public Locate_Type getLocate_type() {
		return locate_type;
	}
	
	/**
	 * A negative value maps to INVALID. Otherwise the value is used as an ordinal: 1 gives GPS and
	 * 2 gives LBS, and 3 or more throws ArrayIndexOutOfBoundsException.
	 */
	public void setLocate_type_int(int locate_type) {
		if (locate_type < 0) {
			this.locate_type = Locate_Type.INVALID;
		}
		else {
			this.locate_type = Locate_Type.values()[locate_type];
		}
	}
	
	/**
	 * Reverses setLocate_type_int for values 0 to 2. It throws NullPointerException while
	 * locate_type is unset.
	 */
	public int getLocate_type_int() {
		return locate_type.ordinal();
	}
	public int getAddressStatus() {
		return addressStatus;
	}
	public void setAddressStatus(int addressStatus) {
		this.addressStatus = addressStatus;
	}

}
