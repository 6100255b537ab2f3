/*
 * A serializable record of one tracker contact: phone number, name, a combined tracker id, and the
 * status of its tracking, alarm and locate functions. The tracker id is read as an IMEI and a
 * model joined by an underscore, and getTrackerType and getTrackerImei split it apart again.
 * Static helpers turn the status enums into their ordinal ints and back.
 */
package com.solrilix.baidu.data;

import java.io.Serializable;

public class ContactsInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String mobile_number = null;
	
	private String tracker_id = null;
	
	private String name = null;
	
	private FuncStatus track_status = FuncStatus.UNKNOW;//跟踪功能的状态
	
	private FuncStatus alarm_status = FuncStatus.UNKNOW;//防盗功能的状态
	
	private LocateStatus locate_status = LocateStatus.INVALID;//定位状态
	
	private int monitoring_condition = -1;
	
	private int way = 0;
	
	private int alarmed_mask = 0;
	
	public TrackerType getTrackerType() {
		return getTrackerType(tracker_id);
	}
	
	/**
	 * Needs exactly two underscore-separated parts and matches the second one by name: "123_GT03B"
	 * gives GT03B, while null, "123_X" or "1_2_GT03B" give UNKNOW.
	 */
	public static TrackerType getTrackerType(String IMEI_device_type){
		if(null != IMEI_device_type){
			final String[] params = IMEI_device_type.split("_");
			if(2==params.length){
				if(params[1].equals("GT03A")){
					return TrackerType.GT03A;
				}else if(params[1].equals("GT03B")){
					return TrackerType.GT03B;
				}else if(params[1].equals("LB01BG")){
					return TrackerType.LB01BG;
				}else if(params[1].equals("LB01BS")){
					return TrackerType.LB01BS;
				}
			}
		}
		return TrackerType.UNKNOW;
	}
	
	/**
	 * Returns the part before the underscore, or null when the id is null, the first part is
	 * empty, or there are not exactly two parts; split drops trailing empty strings, so "123_"
	 * yields one part and returns null.
	 */
	public String getTrackerImei(){
		if(null!=tracker_id){
			final String[] params = tracker_id.split("_");
			 if(2==params.length && !params[0].equals("")){
				 return params[0];
			 }
		}
		return null;
	}
	
	public FuncStatus getTrack_status() {
		return track_status;
	}

	public void setTrack_status(FuncStatus track_status) {
		this.track_status = track_status;
	}

	public FuncStatus getAlarm_status() {
		return alarm_status;
	}

	public void setAlarm_status(FuncStatus alarm_status) {
		this.alarm_status = alarm_status;
	}

	public LocateStatus getLocate_status() {
		return locate_status;
	}

	public void setLocate_status(LocateStatus locate_status) {
		this.locate_status = locate_status;
	}

	/**
	 * These conversions use declaration order, so an int maps back to the same constant only while
	 * the enum order stays unchanged; a null argument throws NullPointerException.
	 */
	public static int function_status_to_int(FuncStatus fs){
		return fs.ordinal();
	}
	
	/**
	 * Any int outside 0 to 8 throws ArrayIndexOutOfBoundsException.
	 */
	public static FuncStatus int_to_function_status(int intStatus){
		return (FuncStatus.values())[intStatus];
	}
	
	public static int locate_status_to_int(LocateStatus lfs){
		return lfs.ordinal();
	}
	
	/**
	 * The same rule holds here: valid ints are 0 to 8, and INVALID, the field default, is 6.
	 */
	public static LocateStatus int_to_locate_status(int lfs){
		return (LocateStatus.values())[lfs];
	}

	/**
	 * The model names getTrackerType matches, plus UNKNOW for any other id.
	 */
	public static enum TrackerType{
		 UNKNOW,GT03A,GT03B,LB01BG,LB01BS
	};
	
	public static enum FuncStatus{
		 UNKNOW,//默认状态
		 NO_RESPOND,//当前状态，有请求，但是跟踪器没有响应
		 
		 SEND_SMS_FAILED,//当前状态，没有其他错误，但是发送短信失败
		 CMD_ERROR,//当前状态，绑定或解绑命令错误
		 DEVICE_FAILTURE,//当前状态，跟踪器出错,
		 
		 OPENED,//当前状态，已开启
		 OPENING,//当前状态，已发出指令，但是正在等待跟踪器响应
		 CLOSED,//当前状态，跟踪功能已关闭
		 CLOSING//当前状态，跟踪功能已发出关闭指令，但是正在等待跟踪器响应
	};
	
	public static enum LocateStatus{
		
		 NO_RESPOND,//当前状态，有请求，但是跟踪器没有响应
		 
		 SEND_SMS_FAILED,//短信发送失败，老资料要重新发下去，所以状态要保留
		 CMD_ERROR,//当前状态，定位命令错误
		 DEVICE_FAILTURE,//当前状态，跟踪器出错,若发生变化，则写入数据库 
		 NO_PERMISSION,//当前状态，跟踪器定位功能已关闭
		 NETWORK_ERROR,//当前状态，定位消息发送失败，网络异常
			 
		 INVALID,//当前状态，跟踪器定位功能已开启，但是正在连接网络
		 LOCATING,//当前状态，跟踪器定位功能已开启，正在定位
		 SUCCESS//当前状态，跟踪器最后一次生成的定位信息	
	};

	public String getMobile_number() {
		return mobile_number;
	}

	public void setMobile_number(String mobileNumber) {
		mobile_number = mobileNumber;
	}

	public String getTracker_id() {
		return tracker_id;
	}

	public void setTracker_id(String trackerId) {
		tracker_id = trackerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMonitoring_condition() {
		return monitoring_condition;
	}

	public void setMonitoring_condition(int monitoringCondition) {
		monitoring_condition = monitoringCondition;
	}

	public int getWay() {
		return way;
	}

	public void setWay(int way) {
		this.way = way;
	}

	public int getAlarmed_mask() {
		return alarmed_mask;
	}

	public void setAlarmed_mask(int alarmed_mask) {
		this.alarmed_mask = alarmed_mask;
	}
	
}
