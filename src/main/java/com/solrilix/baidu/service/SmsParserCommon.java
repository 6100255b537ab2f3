/*
 * Parses SMS replies from tracker devices. A message must end with '#', its body is split on
 * commas, and the first field picks the SL, LC or AL branch. The sender number is matched to a
 * TrackerCtrl from the application's list. Each branch reads fields by position, checks the
 * command serial number against the one held by that controller's once or auto state machine, and
 * reports through once_ack or auto_ack. Helpers for hex, float, int and timestamp fields return a
 * fallback instead of throwing, so one bad field usually becomes a default value rather than
 * aborting the message.
 */
package com.solrilix.baidu.service;

import com.solrilix.baidu.App;
import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 短信解析器
 */
public class SmsParserCommon {

	//解析副基站信息
	private static BS subBS_parser(String subBS_string) {
		// Returns null for null input, for any count other than three space-separated fields, or
		// on any parse failure, so the caller can skip the entry. Example: "1A2B 3C 1F" gives LAC
		// 6699, CI 60 and RSSI 31.
		BS sub_BS = null;
		if (null == subBS_string) return sub_BS;
		try {
			String[] subBS_params_str = subBS_string.split(" ");
			if (null != subBS_params_str && 3 == subBS_params_str.length) {
				sub_BS = new BS();
				sub_BS.LAC = Integer.valueOf(subBS_params_str[0], 16); //區域代碼LAC 16進製		
				sub_BS.CI = Integer.valueOf(subBS_params_str[1], 16); //基站編號 16進製	
				sub_BS.RSSI = Integer.valueOf(subBS_params_str[2], 16); //Receive Signal Strength Indication 接受信號強度指標 16進製
			}
		} catch (Exception e) {
			// Resetting here discards an object that was filled only partly when a later field
			// failed to parse.
			sub_BS = null;
		}
		return sub_BS;
	}
	
	//取出建基站信息
	/**(MCC+MNC+LAC(16進製)+CI(16進製)+RSSI(16進製)+TA）
	 * （MCC：國家代碼 這個也叫國別號，中國是460【中國】）  
	 * （MNC：網絡號碼 這個也叫運營商號別）   
	 * （LAC：區域代碼 這個是基站的一個編碼）   
	 * （CI：基站編號這個也是基站的一個編碼）  
	 * （RSSI：接受信號強度指標 Receive Signal Strength Indication）。
	 * （TA：位置區域碼）  
	 * **/
	private static String LBS_parser(String LBS_string) {
		// The string is split on ';'. The first segment is the main station with six hex fields
		// and each later segment is a neighbour station. More than 21 segments, or a main segment
		// that is malformed, yields "", so the locate message then carries no LBS data.
		if (null == LBS_string) return "";
		String[] LBS_params_str = LBS_string.split(";");
		if (null == LBS_params_str || 0 == LBS_params_str.length) return "";
		if (LBS_params_str.length > 21) return  ""; //基站超過21個。校验错误
		
		LBS lbs = new LBS();
		lbs.subBSs = new ArrayList<BS>();
		int idx = 0;
		for (String lbs_param : LBS_params_str) {
			if (0 == idx) {
				String[] main_BS_params = lbs_param.split(" ");
				if (null != main_BS_params && 6 == main_BS_params.length) {
					try {
					lbs.MCC = Integer.valueOf(main_BS_params[0], 16); 		//國家代碼16進製		
					lbs.MNC = Integer.valueOf(main_BS_params[1], 16); 		//網絡號碼16進製	
					lbs.LAC = Integer.valueOf(main_BS_params[2], 16);   	//區域代碼LAC 16進製		
					lbs.CI  = Integer.valueOf(main_BS_params[3], 16);   	//基站編號 16進製	
					lbs.RSSI = Integer.valueOf(main_BS_params[4], 16); 		//接受信號強度指標 16進製
					lbs.TA = Integer.valueOf(main_BS_params[5], 16); 		//位置區域碼 16進製
					} catch (NumberFormatException e) {
						return ""; //主基站字段不是16進製。LBS格式不对
					}
				} else {
					return ""; //主基站没有6个字段。LBS格式不对
				}
			} else {
				// A neighbour segment that fails to parse is dropped; it does not reject the whole
				// string.
				BS sub_BS = subBS_parser(lbs_param);
				if (null != sub_BS)
					lbs.subBSs.add(sub_BS);
			}
			++idx;
		}

		// The caller receives the parsed structure as rendered by LBS.toNetString, not the raw
		// input.
		return lbs.toNetString();
	}
	
	private static int serial_number_parser(String string) {
		// Parses hex; -1 means failure. For example "FF" gives 255 and "ZZ" gives -1.
		if (null == string || string.equals("")) return -1; //解析失败
		int serial_number = -1;
		try {
			serial_number = Integer.valueOf(string, 16);
		} catch (Exception e) {}
		return serial_number;
	}
	
	/**
	 * Accepts only "ERR_" followed by a decimal number: "ERR_12" gives 12, while "OK", "ERR12" or
	 * "ERR_x" give -1.
	 */
	private static int error_code_parser(String string) {
		if (null == string || string.equals("") ) return -1; //解析失败
		int error_code = -1;
		try {
			String[] error_params = string.split("_");
			if (null == error_params || 2 != error_params.length || !error_params[0].equals("ERR") ) return error_code;
			error_code = Integer.valueOf(error_params[1]);
		} catch (Exception e) {}
		return error_code;		
	}
	
	/**
	 * 解析以'#'结尾、以','分隔参数的短信：
	 * SL,序号,IMEI,命令结果#
	 * LC,序号,IMEI,LBS基站,经度,纬度,校正经度,校正纬度,速度,电池,报警状态,定位时间#
	 * AL,序号,手机号,命令结果#
	 * @return 短信已被识别处理时返回true
	 */
	public static boolean parse(String tel_number, String sms_content, Date sms_time) {
		if (null == sms_content || sms_content.length() == 0) return false;
		if (sms_content.charAt(sms_content.length() - 1) != '#')
			return false;
		
		StringBuilder sms_content_param = new StringBuilder(sms_content);
		// Drops the trailing '#' before splitting, so "SL,0A,123,ERR_2#" becomes four fields;
		// split also drops trailing empty fields.
		String[] params = sms_content_param.substring(0, sms_content_param.length() - 1)
				.split(",");
		if (null == params || params.length <= 1) {
			log("SMS param not enough. SMS=" + sms_content);
			return false;
		}
		
		TrackerCtrl task = get_ctrl(tel_number);

		// For an unknown sender, the three known prefixes still return true, so the SMS counts as
		// consumed even though no controller acts on it.
		if (null == task) {			
			log("TelNumber unmatch");
			if (params[0].equals("SL") || params[0].equals("LC") 
			|| params[0].equals("AL")) {
				return true; //SMS短信无需进一步处理
			} else {
				return false; //SMS短信无需处理
			}
		}		
		log(task.mTelephoneNumber + "\tSMS ^ :     " + sms_content);
		
		// Tells the outer catch which ack path to use: 0 sends a once_ack error, 1 sends an
		// auto_ack error, and -1 (unknown prefix) sends nothing.
		int type = -1; // SL/LC = 0 ; AL = 1
		try {
			if (params[0].equals("SL")) { // SMS设置：走时设置指令
				type = 0;

				if (params.length < 3) {					
					task.once_ack(null, 1); //参数不足，反馈错误
					return true;
				}

				int i = 1;

				//命令序号
				int serial_number = -1;

				if (i < params.length)
					serial_number = serial_number_parser(params[i]);

				// A machine whose serial is -1 takes the serial from the reply, so the first reply
				// after that state is always accepted.
				if (-1 == task.mSetOnce_Mechine.mCmdSerialNumber)
					task.mSetOnce_Mechine.mCmdSerialNumber = serial_number;

				//终端IMEI
				++i;
				if (i < params.length)
					TrackerCtrl.update_tracker_IMEI(task.mTelephoneNumber, (params[i])); //更新IMEI
 
				//命令错误码
				++i;
				if (i < params.length) {
					// A reply whose serial differs from the pending one is only logged as
					// outdated; no ack is sent.
					if (serial_number == task.mSetOnce_Mechine.mCmdSerialNumber) {
						int error_code = error_code_parser(params[i]);
						task.once_ack(null, error_code);
					} else {
						log("SMS outdata rec:" + serial_number + ",now:" + task.mSetOnce_Mechine.mCmdSerialNumber);
					}
				}		

			// 定位结果
			} else if (params[0].equals("LC")) {
				type = 0;
				
				LocateMessage locateMessage = new LocateMessage();
				// do/while(false) gives a block that break can leave. On any exception
				// locateMessage becomes null, and once_ack below still runs with that null.
				do {
					try {
						int i = 1;
									
						//命令序号
						locateMessage.setSerial_number(i < params.length ? serial_number_parser(params[i]) : 0);
						
						//IMEI
						locateMessage.setIMEI(++i < params.length ? params[i] : "");
													
						//lbs
						locateMessage.setLbs(++i < params.length ? LBS_parser(params[i]) : "");
						
						//纯GPS经度
						locateMessage.setLng_org(++i < params.length ? str_to_float(params[i], 0) : 0);
											
						//纯GPS纬度
						locateMessage.setLat_org(++i < params.length ? str_to_float(params[i], 0) : 0);	

						//校正GPS经度
						locateMessage.setLng_cal(++i < params.length ? str_to_float(params[i], 0) : 0);
											
						//校正GPS纬度
						locateMessage.setLat_cal(++i < params.length ? str_to_float(params[i], 0) : 0);							
											
						//速度
						locateMessage.setSpeed(++i < params.length ? str_to_int(params[i], -1) : -1);	
						
						//电池
						locateMessage.setBattery(++i < params.length ? str_to_int(params[i], -1) : -1);	
						
						//报警状态
						locateMessage.setAlarm_type(++i < params.length ? str_to_int(params[i], 0) : 0);	
						
						//定位时间
						Date data = (1 + i < params.length) ? date_parser(params[++i]) : null;
						// The timestamp is read from params[11] only when there are at least
						// twelve fields. If it is missing or does not match the pattern, the SMS
						// receive time is used instead.
						locateMessage.setTime(null == data ? sms_time : data);
						
						//telNumber
						locateMessage.setSms_tel_number(task.mTelephoneNumber);

						/** 根据IMEI号确定LBS基站或GPS数据 **/
						ContactsInfo.TrackerType tracker_type = ContactsInfo.getTrackerType(locateMessage.getIMEI());
						// For GT03A and GT03B the type is LBS when the LBS string is non-empty and
						// GPS otherwise. LB01BS and LB01BG are always LBS, and every other tracker
						// type is INVALID.
						switch (tracker_type) {
						case GT03A:
						case GT03B:
							if (null == locateMessage.getLbs() || locateMessage.getLbs().equals(""))
								locateMessage.setLocate_type(LocateMessage.Locate_Type.GPS);
							else
								locateMessage.setLocate_type(LocateMessage.Locate_Type.LBS);
							break;
						case LB01BS:
						case LB01BG:
							locateMessage.setLocate_type(LocateMessage.Locate_Type.LBS);
							break;
						default:
							locateMessage.setLocate_type(LocateMessage.Locate_Type.INVALID);
							break;
						}

						locateMessage.setAddress("");
						
					} catch (Exception e) {
						e.printStackTrace();
						locateMessage = null;
						break;
					}
				} while (false);
				//反馈定位结果
				task.once_ack(locateMessage, 0);
			} else if (params[0].equals("AL")) {
				type = 1;  //定时器类的命令
				// params[3] (result) is read directly, so at least four fields are needed; params[2]
				// is the phone number, not an IMEI.
				if (params.length < 4) {					
					// Too few fields gives error code 1, the same code the outer catch sends.
					task.auto_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_ERROR, 1, null, null);
					return true;
				}
				int i = 1;

				//命令序号
				int serial_number = serial_number_parser(params[i]);

				// Same adoption rule as the SL branch, but using the auto state machine's serial.
				if (-1 == task.mSetAuto_Mechine.mCmdSerialNumber)
					task.mSetAuto_Mechine.mCmdSerialNumber = serial_number;

				if (serial_number == task.mSetAuto_Mechine.mCmdSerialNumber) {
					//命令结果
					i = 3;
					// "OK" acknowledges with the controller's number. Any other text goes through
					// error_code_parser, so a result that is not "ERR_n" is reported as -1.
					if (params[i].equals("OK")) {
						task.auto_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_OK, 0, task.mTelephoneNumber, null);
					} else {
						//命令错误码
						int error_code = error_code_parser(params[i]);
						task.auto_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_ERROR, error_code, null, null);
					}
				} else {
					log("SMS outdata rec:" + serial_number + ",now:" + task.mSetAuto_Mechine.mCmdSerialNumber);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception the branches do not catch themselves, such as a failure inside
			// once_ack, is turned into an error ack with code 1 on the path chosen by type.
			if (0 == type) {
				task.once_ack(null, 1);
			} else if (1 == type) {
				task.auto_ack(SmsCtrlStateMechine.SMS_CTRL_EVENT.ACK_ERROR, 1, null, null);
			}
		}
		// Once a controller has matched, the method returns true even when the prefix is none of
		// SL, LC or AL.
		return true;
	
	}
	
	/**
	 * Float.valueOf accepts input such as "113.25"; input that cannot be parsed returns def_value.
	 */
	private static float str_to_float(String str, float def_value) {
		try {
			return Float.valueOf(str);
		} catch (Exception e) {}
		return def_value;
	}
	
	/**
	 * Decimal, unlike the hex serial fields, so "1A" falls back to def_value.
	 */
	private static int str_to_int(String str, int def_value) {
		int value;
		try {
			value = Integer.valueOf(str);
		} catch (Exception e) {
			value = def_value;
		}
		return value;
	}
	
	/**
	 * @param date_string String yyyy-MM-dd HH:mm:ss
	 * @return Date value null if data unexpected
	 */
	private static Date date_parser(String date_string) {
		// An empty or null string returns null without trying to parse. A string that does not
		// match the pattern also returns null, because the ParseException is swallowed.
		if (null == date_string || date_string.equals("")) return null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date result = null;
		try {
			result = df.parse(date_string);
		} catch (ParseException e) {}
		return result;
	}
	
	/**
	 * Linear search that returns the first controller accepted by isTeleNumSame. It returns null
	 * when the list is null or no entry matches.
	 */
	public static TrackerCtrl get_ctrl(String tel_number) {
		if (null != App.getInstance().getmTerminalCtrlList()) {
			for (TrackerCtrl ctrl : App.getInstance().getmTerminalCtrlList()) {
				if (!TrackerCtrl.isTeleNumSame(ctrl.mTelephoneNumber, tel_number))
					continue;
				return ctrl;
			}
		}
		return null;
	}


	/**
	 * All parser messages go to the debug log under the TrackService tag.
	 */
	private static void log(String msg) {
		App.getInstance().getLog().logD(LogUtils.Tags.TrackService, msg);
	}	
}
