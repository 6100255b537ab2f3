/*
 * Builds the command SMS sent to a tracker from a TrackerCtrlReq and a serial number. AUTO_LOCATE
 * gives "AL," followed by comma-separated fields read from monitor_info and contacts_info, ending
 * in "#". ONCE_LOCATE gives "SL,<hex serial>#". Any other type returns an empty builder. Each
 * field has a fixed position, so a disabled feature writes 0 or leaves the slot empty rather than
 * being left out.
 */
package com.solrilix.baidu.service;

import com.solrilix.baidu.data.ContactsInfo;

import java.util.ArrayList;

public class SmsBuilderCommon {
	
	public static StringBuilder build(TrackerCtrlReq req, int serial_number) {
		StringBuilder sms_content = new StringBuilder();
		
		if (req.type == TrackerCtrlReq.CtrlReqType.AUTO_LOCATE) {
			sms_content.append("AL,");		// 自动定位
			// The serial is written in lowercase hex without padding: 26 becomes "1a".
			sms_content.append(Integer.toHexString(serial_number)).append(",");	// 数据流水号
			// The tracking fields are filled only while tracking is enabled and the current time
			// falls inside its duration; otherwise both are sent as 0.
			if (req.monitor_info.isTrack_enable() && req.monitor_info.getTrack_duration().is_current_in_duration(true)) {
				// 定时定位
				if (req.monitor_info.isTrack_timer_enable()) {
					sms_content.append(String.valueOf(req.monitor_info.getTrack_timing_value())).append(",");
				}
				else {
					sms_content.append("0,");
				}
				// 点距定位
				if (req.monitor_info.isTrack_distance_enable()) {
					// The distance value is divided by 100 before it is sent; the area value below
					// is divided by 10.
					sms_content.append(String.valueOf(req.monitor_info.getTrack_distance_value() / 100)).append(",");
				}
				else {
					sms_content.append("0,");
				}
			}
			else {
				// 定时 点距 关闭
				sms_content.append("0,0,");
			}
			
			// 报警
			if (req.monitor_info.isAlarm_enable()) {
				// 区域报警
				if (req.monitor_info.isAlarm_area_enable()) {
					sms_content.append(String.valueOf(req.monitor_info.getAlarm_area_value() / 10)).append(",");
				}
				else {
					sms_content.append("0,");
				}
				// 震动报警
				if (req.monitor_info.isAlarm_vibration_enable()) {
					// The sensitivity is offset by one, so a sensitivity of 0 is sent as 1.
					sms_content.append(String.valueOf(req.monitor_info.getAlarm_vibration_sensitive() + 1)).append(",");
				}
				else {
					sms_content.append("0,");
				}
			}
			else {
				// 区域 震动 关闭
				sms_content.append("0,0,");
			}
			
			// 省电
			sms_content.append(req.monitor_info.isSave_power_enable() ? "1," : "0,");
			
			// SOS号码
			for (int idx = 0; idx < 4; ++idx) {
				// Always writes four SOS slots. Missing numbers leave empty fields and numbers
				// past the fourth are dropped: two numbers give "n1,n2,,,".
				ArrayList<String> list = req.monitor_info.getSos_num_list();
				if (idx < list.size()) {
					sms_content.append(list.get(idx));
				}
				sms_content.append(",");
			}
			
			// 声控报警  设备类型LB01BG LB01BS
			if (req.monitor_info.isAlarm_enable() 
                    && (   (req.contacts_info.getTrackerType() == ContactsInfo.TrackerType.LB01BG)
                        || (req.contacts_info.getTrackerType() == ContactsInfo.TrackerType.LB01BS))) 
            {
                sms_content.append(req.monitor_info.getSound_alarm_operation() + 1).append(",");     // 声控操作
                sms_content.append(req.monitor_info.getSound_alarm_delay()).append(",");             // 声控报警时长
            }
            else {
                sms_content.append("0,0,");                                         // 声控操作   声控报警时长
            }
            
            // 震动报警时长
            if (req.monitor_info.isAlarm_enable() && req.monitor_info.isAlarm_vibration_enable()) {
                // The last field has no comma after it. When vibration is off it stays empty, so
                // the message ends in ",#".
                sms_content.append(req.monitor_info.getAlarm_vibration_delay());
            }
            
            sms_content.append("#");
		}
		else if (req.type == TrackerCtrlReq.CtrlReqType.ONCE_LOCATE) {
			sms_content.append("SL,");	// 单次定位
			sms_content.append(Integer.toHexString(serial_number));	// 数据流水号
			sms_content.append("#");
		}

		return sms_content;
	}

}
