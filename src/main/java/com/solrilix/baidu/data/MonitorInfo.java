/*
 * Holds one tracker's monitoring settings: alarm switches for area, vibration and sound, tracking
 * by time or distance with a Duration, power saving, and a list of SOS numbers. Each setting is a
 * plain field behind a getter and setter. is_need_to_comm reports whether two instances differ in
 * a compared setting. The two can_be_open checks decide, per ContactsInfo.TrackerType, whether the
 * current values allow alarm or tracking to be switched on.
 */
package com.solrilix.baidu.data;

import com.solrilix.baidu.service.Duration;

import java.io.Serializable;
import java.util.ArrayList;

public class MonitorInfo implements Serializable {
	private int id;
	private int condition_id;
	private boolean save_power_enable = false;

	/**
	 * The location and alarm codes together take each value from 0 to 6 once; ALARM_ONCE_MODE
	 * reuses 0.
	 */
	final static public  int MANUAL_LOCATION = 0;
	final static public  int TIMING_LOCATION = 4;
	final static public  int SPACING_LOCATION = 5;
	final static public  int BATTERY_UPDATE = 6;
	final static public  int AREA_ALARM = 1;
	final static public  int VIBRATION_ALARM = 2;
	final static public  int SOUND_ALARM = 3;
	final static  public  int ALARM_ONCE_MODE = 0;
	final static public  int SOS_NUM_MIN_LEN = 4;
	/**
	 * Nothing here limits sound_alarm_operation to 0, 1 or 2; its setter stores any int.
	 */
	final static public  int SOUND_ALARM_OPERATION_SMS = 0;
	final static public  int SOUND_ALARM_OPERATION_TEL = 1;
	final static public  int SOUND_ALARM_OPERATION_SMS_AND_TEL = 2;
	
	//告警功能
	private boolean alarm_enable = false;
	//区域告警功能
	private boolean  alarm_area_enable = false;
	private int alarm_area_value = 0;
	//震动告警功能
	private boolean alarm_vibration_enable = false;
	private int alarm_vibration_sensitive = 0;
	private int alarm_vibration_delay = 0;
	//声音告警功能
	private int sound_alarm_operation = 0;
	private int sound_alarm_delay = 0;

	//跟踪功能
	private boolean track_enable = false;
	/**
	 * Package-private and null until set; whenever tracking is on in both, is_need_to_comm passes
	 * it to Duration.is_duration_same even when it is null.
	 */
	Duration track_duration =  null;
	// 跟踪距离
	private boolean track_distance_enable = false;
	private int track_distance_value = 0;
	//跟踪时间	
	private boolean track_timing_enable = false;
	private int track_timing_value = 0;
	
	/**
	 * Starts empty but becomes null through setSos_num_list or clone_Sos_num_list with a null
	 * argument; is_sos_list_same treats a null list and an empty one as different.
	 */
	private ArrayList<String>   sos_num_list = new ArrayList<String>();
	
	public int getSound_alarm_operation() {
		return sound_alarm_operation;
	}
	public void setSound_alarm_operation(int sound_alarm_operation) {
		this.sound_alarm_operation = sound_alarm_operation;
	}
	public int getSound_alarm_delay() {
		return sound_alarm_delay;
	}
	public void setSound_alarm_delay(int sound_alarm_delay) {
		this.sound_alarm_delay = sound_alarm_delay;
	}
	private int send_max;
	
	public boolean isSave_power_enable() {
		return save_power_enable;
	}
	public void setSave_power_enable(boolean save_power_enable) {
		this.save_power_enable = save_power_enable;
	}
	
	/**
	 * Returns true when either side is null or any compared setting differs. A value is compared
	 * only when its enable flag is set on both sides, so changing the area value while area alarm
	 * is off on both counts as no change. id, condition_id, show and send_max are never
	 * compared.
	 */
	static public boolean is_need_to_comm(MonitorInfo el1,MonitorInfo el2){
		if( el1 == null || el2 == null )
			return true;
		
		if( el1.isSave_power_enable() != el2.isSave_power_enable() )
			return true;
		
		if( el1.alarm_enable != el2.alarm_enable )
			return true;
		// Alarm sub-settings are compared only when alarm is on in both. Example: alarm off on
		// both and vibration delay 3 against 9 falls through to the tracking checks with no
		// difference found.
		if( el1.alarm_enable && el2.alarm_enable ){
			
			if( el1.alarm_area_enable != el2.alarm_area_enable )
				return true;
			if( el1.alarm_area_enable && el2.alarm_area_enable ){
				if( el1.alarm_area_value != el2.alarm_area_value )
					return true;
			}
		
			if( el1.alarm_vibration_enable != el2.alarm_vibration_enable )
				return true;
			if( el1.alarm_vibration_enable && el2.alarm_vibration_enable ){
				if( el1.alarm_vibration_sensitive != el2.alarm_vibration_sensitive
					|| el1.alarm_vibration_delay != el2.alarm_vibration_delay )
					return true;
			}			
			
			// Sound settings have no enable flag of their own, so they are compared whenever alarm
			// is on in both.
			if( el1.sound_alarm_operation != el2.sound_alarm_operation )
				return true;
			if( el1.sound_alarm_delay != el2.sound_alarm_delay )
				return true;

		}
		
		if( el1.track_enable != el2.track_enable )
			return true;
		// Tracking details count only when tracking is on in both: the Duration first, then
		// timing, then distance, each value only when its own flag is set on both.
		if( el1.track_enable && el2.track_enable ){
			if( ! Duration.is_duration_same(el1.track_duration, el2.track_duration))
				return true;
			
			 if( el1.track_timing_enable != el2.track_timing_enable )
				 return true;
			 if( el1.track_timing_enable && el2.track_timing_enable ){
				 if( el1.track_timing_value != el2.track_timing_value )
					 return true;
			 }
			 
			 if( el1.track_distance_enable != el2.track_distance_enable )
				 return true;
			 if( el1.track_distance_enable && el2.track_distance_enable ){
				 if( el1.track_distance_value != el2.track_distance_value )
					 return true;
			 }
	
		}
		
		// SOS numbers are compared regardless of any flag, so a changed number always reports a
		// difference.
		if(  !is_sos_list_same(el1.sos_num_list, el2.sos_num_list)  )
			return true;
		
		return false;
	}
	
	/**
	 * Equal only when both are null, or both have the same size and equal strings in the same
	 * order; ["1","2"] against ["2","1"] gives false.
	 */
	private static boolean is_sos_list_same( ArrayList<String>   sos_list_1,  ArrayList<String>   sos_list_2 ){
		if(sos_list_1 == null && sos_list_2 == null)
			return true;
		if( (sos_list_1 == null && sos_list_2 != null) 
			|| (sos_list_1 != null && sos_list_2 == null) )
			return false;
		if( sos_list_1.size() != sos_list_2.size() )
			return false;
		for( int i = 0;i < sos_list_1.size(); i++ ){
			if(! sos_list_1.get(i).equals(sos_list_2.get(i)))
				return false;
		}
		return true;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCondition_id() {
		return condition_id;
	}
	public void setCondition_id(int conditionId) {
		condition_id = conditionId;
	}
	public Duration getTrack_duration() {
		return track_duration;
	}
	public void setTrack_duration(Duration track_duration) {
		this.track_duration = track_duration;
	}
	public int getTrack_distance_value() {
		return track_distance_value;
	}
	public void setTrack_distance_value(int distance) {
		this.track_distance_value = distance;
	}
	public int getTrack_timing_value() {
		return track_timing_value;
	}
	public void setTrack_timing_value(int timing_value) {
		this.track_timing_value = timing_value;
	}
	public int getAlarm_vibration_delay() {
		return alarm_vibration_delay;
	}
	public void setAlarm_vibration_delay(int sensorTime) {
		this.alarm_vibration_delay = sensorTime;
	}
	public int getSend_max() {
		return send_max;
	}
	public void setSend_max(int sendMax) {
		this.send_max = sendMax;
	}
	
	private boolean show = false;
	
	
	public boolean isShow() {
		return show;
	}
	public void setShow(boolean show) {
		this.show = show;
	}
	public boolean isAlarm_enable() {
		return alarm_enable;
	}
	public void setAlarm_enable(boolean alarm_enable) {
		this.alarm_enable = alarm_enable;
	}
	
	/**
	 * A null trackerType throws NullPointerException at the switch; unlisted types keep the
	 * starting true. GT03A and GT03B need area on with a nonzero value, or vibration on, so area
	 * on with value 0 and vibration off gives false. LB01BG and LB01BS look only at the area value
	 * and ignore its flag, so area off with value 200 still gives true.
	 */
	public boolean isAlarm_can_be_open(ContactsInfo.TrackerType trackerType){
		boolean ret = true;
		switch(trackerType){
		case GT03A:
		case GT03B:
			ret = false;
			if( alarm_area_enable && alarm_area_value != 0 )
				ret = true;
			if( alarm_vibration_enable )
				ret = true;
			break;
		case LB01BG:
		case LB01BS:
			ret = false;
			if( alarm_area_value != 0 )
				ret = true;
			break;
		}	
		
		return ret;
		
	}
	
	public boolean isAlarm_area_enable() {
		return alarm_area_enable;
	}
	public void setAlarm_area_enable(boolean alarm_diston_enable) {
		this.alarm_area_enable = alarm_diston_enable;
	}

	
	
	public int getAlarm_area_value() {
		return alarm_area_value;
	}
	public void setAlarm_area_value(int alarm_area_value) {
		this.alarm_area_value = alarm_area_value;
	}
	public boolean isAlarm_vibration_enable() {
		return alarm_vibration_enable;
	}
	public void setAlarm_vibration_enable(boolean alarm_vibration_enable) {
		this.alarm_vibration_enable = alarm_vibration_enable;
	}
	public int getAlarm_vibration_sensitive() {
		return alarm_vibration_sensitive;
	}
	public void setAlarm_vibration_sensitive(int alarm_vibration_sensitive) {
		this.alarm_vibration_sensitive = alarm_vibration_sensitive;
	}
	
	public boolean isTrack_enable() {
		return track_enable;
	}
	public void setTrack_enable(boolean track_enable) {
		this.track_enable = track_enable;
	}
	
	

	/**
	 * The default case returns true, so only the listed types can give false. UNKNOW, GT03A and
	 * GT03B need distance or timing on with a nonzero value; distance on with value 0 and timing
	 * off gives false. LB01BG and LB01BS need only a nonzero timing value, with its flag ignored.
	 */
	public boolean isTrack_can_be_open(ContactsInfo.TrackerType trackerType){
		boolean ret = false;
		switch(trackerType){
		case UNKNOW:
		case GT03A:
		case GT03B:
			if( ( track_distance_enable && track_distance_value != 0  ) 
					|| ( track_timing_enable && track_timing_value != 0) ) {
				ret = true;
			}
			break;
		case LB01BG:
		case LB01BS:
			if( track_timing_value != 0) {
				ret = true;
			}
			break;
		default:
			ret = true;
			break;
		}

		return ret;
	}
	
	
	public boolean isTrack_distance_enable() {
		return track_distance_enable;
	}
	public void setTrack_distance_enable(boolean track_distance_enable) {
		this.track_distance_enable = track_distance_enable;
	}
	/**
	 * Reads track_timing_enable, as the setter below writes it; the method names say timer, the
	 * field says timing.
	 */
	public boolean isTrack_timer_enable() {
		return track_timing_enable;
	}
	public void setTrack_timer_enable(boolean track_timer_enable) {
		this.track_timing_enable = track_timer_enable;
	}
	
	/**
	 * Returns the list itself, so a caller changing it changes this object; setSos_num_list
	 * likewise keeps the caller's list, null included.
	 */
	public ArrayList<String> getSos_num_list() {
		return sos_num_list;
	}
	public void setSos_num_list(ArrayList<String> sos_num_list) {
		this.sos_num_list = sos_num_list;
	}
	
	/**
	 * Builds a new list holding the same strings, so later adds or removals on the argument don't
	 * reach this object.
	 */
	public void clone_Sos_num_list( ArrayList<String> sos_num_list){
		if( sos_num_list != null ){
			ArrayList<String> _list = new ArrayList<String>();
			for( String str : sos_num_list ){
				_list.add(str);
			}
			this.sos_num_list = _list;
		}else{
			this.sos_num_list = null;
		}
	}
	
	/**
	 * Returns false and adds nothing when the list or the number is null; duplicates are appended.
	 */
	public boolean addSos_num_list(String sos_number) {
		if( sos_num_list == null )
			return false;
		if( sos_number == null )
			return false;
		sos_num_list.add(sos_number);
		return true;
	}
	
	
	
	private final static long serialVersionUID = 1L;
	/**
	 * Gives an empty string when the list is null or the index is at or past the end; a negative
	 * index is not caught, and ArrayList.get throws IndexOutOfBoundsException.
	 */
	public  String getSos_num(int index){
		 if( sos_num_list != null && index < sos_num_list.size() ){
			 return sos_num_list.get(index);
		 }
		 return "";
	}		
	
}
