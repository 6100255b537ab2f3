/*
 * Stores and reads the tracker's data with SQL strings built by hand. t_tracker_info holds one row
 * per watched phone number. t_monitoring_param holds settings rows, and t_monitoring_condition
 * links a phone number to one settings row through mark_id. t_mark_info holds location reports
 * keyed by tracker_id. Text values pass through escapeSql before they are quoted, while numbers
 * and 0/1 flags are appended bare. Instance methods write through the Database taken from App at
 * construction; static readers fetch it from App on each call, so they need no instance, and they
 * return null, -1 or an empty list when no row matches.
 */
package com.solrilix.baidu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;
import android.util.Log;

import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.data.MonitorInfo;
import com.solrilix.baidu.service.Duration;
import com.solrilix.baidu.service.LocateMessage;
import com.solrilix.baidu.service.TrackerCtrl;
import com.solrilix.baidu.utils.Database;
import com.solrilix.baidu.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Every write reports failure only through the boolean from execSql, which most methods log and
 * none return or throw, so callers cannot tell if a row was changed.
 */
public class DB_Operation {
	/**
	 * Used for system services, resources and the notification's intent, so it must stay valid as
	 * long as wake lock and notification calls are made.
	 */
	public Context mContext;
	/**
	 * Shared App database, taken once in the constructor; the static methods fetch the same one
	 * from App instead.
	 */
	private Database mDB;

	private NotificationManager mNotifyMgr = null;
	/**
	 * Null until RecordTrack first runs; each RecordTrack call replaces it.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Fixed notification id, so each notifyRecording call replaces the shown notification instead
	 * of adding another.
	 */
	private final int NOTIFY_RECORDING = 0x0001;

	public DB_Operation(Context mContext) {
		super();
		this.mContext = mContext;
		this.mDB = App.getInstance().getDB();
		// Looked up here once so notifyRecording can post without fetching the service again.
		this.mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(Object value) {
		// String.valueOf turns a null argument into the four letters null, so a null text value is
		// stored as the string 'null', not SQL NULL. For example, O'Neil becomes O''Neil, which
		// SQL reads back as O'Neil.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Inserts one settings row without an id column, so the database assigns the id;
	 * addMonitoringCondition later stores that id as mark_id. Column order in the list and in the
	 * values must match one for one.
	 */
	public void newMonitorInfo(MonitorInfo info){
		StringBuilder sb = new StringBuilder();
		sb.append("insert into t_monitoring_param(condition_id,");
		sb.append("save_power_enable,");
		sb.append("alarm_enable,");
		sb.append("alaram_area_enable,");
		sb.append("alarm_area_value,");
		sb.append("alarm_vibration_enable,");
		sb.append("alarm_vibration_sensitive,");
		sb.append("sensor_time,");
		sb.append("sound_alarm_operation,");
		sb.append("sound_alarm_delay,");
		sb.append("track_enable,");
		sb.append("start_hour,");
		sb.append("start_minute,");
		sb.append("stop_hour,");
		sb.append("stop_minute,");
		sb.append("track_timing_enable,");
		sb.append("time_interval,");
		sb.append("track_diatance_enable,");
		sb.append("move_distance,");
		sb.append("sos_number_1,");
		sb.append("sos_number_2,");
		sb.append("sos_number_3,");
		sb.append("sos_number_4,");
		sb.append("send_max)");
		sb.append(" values (");

		// Flags are written as 1 or 0, and the readers turn them back into booleans with "> 0".
		sb.append(info.getCondition_id()).append(",");
		sb.append(info.isSave_power_enable() ? "1," : "0,");
		sb.append(info.isAlarm_enable() ? "1" : "0").append(",");
		sb.append(info.isAlarm_area_enable() ? "1" : "0").append(",");
		sb.append(info.getAlarm_area_value()).append(",");
		sb.append(info.isAlarm_vibration_enable() ? "1" : "0").append(",");
		sb.append(info.getAlarm_vibration_sensitive()).append(",");
		// The vibration delay goes into the column named sensor_time, and both readers read it
		// back from that column.
		sb.append(info.getAlarm_vibration_delay()).append(",");
		sb.append(info.getSound_alarm_operation()).append(",");
		sb.append(info.getSound_alarm_delay()).append(",");
		sb.append(info.isTrack_enable() ? "1" : "0").append(",");
		// The track window's four parts go to separate hour and minute columns, and the readers
		// rebuild a Duration from them in the same order.
		sb.append(info.getTrack_duration().startHour).append(",");
		sb.append(info.getTrack_duration().startMinute).append(",");
		sb.append(info.getTrack_duration().stopHour).append(",");
		sb.append(info.getTrack_duration().stopMinute).append(",");
		sb.append(info.isTrack_timer_enable() ? "1" : "0").append(",");
		sb.append(info.getTrack_timing_value()).append(",");
		sb.append(info.isTrack_distance_enable() ? "1" : "0").append(",");
		sb.append(info.getTrack_distance_value()).append(",");
		// Exactly four SOS slots are written, indexes 0 to 3, each quoted as text.
		sb.append("'").append(escapeSql(info.getSos_num(0))).append("',");
		sb.append("'").append(escapeSql(info.getSos_num(1))).append("',");
		sb.append("'").append(escapeSql(info.getSos_num(2))).append("',");
		sb.append("'").append(escapeSql(info.getSos_num(3))).append("',");
		sb.append(info.getSend_max());
		sb.append(")");
		
		log(sb.toString());
		mDB.execSql(sb.toString());
	}
	/**
	 * Rewrites every settings column of the row whose id is info.getId(); a null info is ignored
	 * and nothing is run.
	 */
	public void updateMonitorInfo(MonitorInfo info){
		if(info != null){
			StringBuilder sb = new StringBuilder();
			sb.append("update t_monitoring_param set ");
			sb.append("condition_id=").append(info.getCondition_id()).append(",");
			sb.append("save_power_enable=").append(info.isSave_power_enable() ? "1" : "0").append(",");
			sb.append("alarm_enable=").append(info.isAlarm_enable() ? "1" : "0").append(",");
			sb.append("alaram_area_enable=").append(info.isAlarm_area_enable() ? "1" : "0").append(",");
			sb.append("alarm_area_value=").append(info.getAlarm_area_value()).append(",");
			sb.append("alarm_vibration_enable=").append(info.isAlarm_vibration_enable() ? "1" : "0").append(",");
			sb.append("alarm_vibration_sensitive=").append(info.getAlarm_vibration_sensitive()).append(",");
			sb.append("sensor_time=").append(info.getAlarm_vibration_delay()).append(",");
			sb.append("sound_alarm_operation=").append(info.getSound_alarm_operation()).append(",");
			sb.append("sound_alarm_delay=").append(info.getSound_alarm_delay()).append(",");
			sb.append("track_enable=").append(info.isTrack_enable() ? "1" : "0").append(",");
			sb.append("start_hour=").append(info.getTrack_duration().startHour).append(",");
			sb.append("start_minute=").append(info.getTrack_duration().startMinute).append(",");
			sb.append("stop_hour=").append(info.getTrack_duration().stopHour).append(",");
			sb.append("stop_minute=").append(info.getTrack_duration().stopMinute).append(",");
			sb.append("track_timing_enable=").append(info.isTrack_timer_enable() ? "1" : "0").append(",");
			sb.append("time_interval=").append(info.getTrack_timing_value()).append(",");
			sb.append("track_diatance_enable=").append(info.isTrack_distance_enable() ? "1" : "0").append(",");
			sb.append("move_distance=").append(info.getTrack_distance_value()).append(",");
			sb.append("sos_number_1=").append("'").append(escapeSql(info.getSos_num(0))).append("',");
			sb.append("sos_number_2=").append("'").append(escapeSql(info.getSos_num(1))).append("',");
			sb.append("sos_number_3=").append("'").append(escapeSql(info.getSos_num(2))).append("',");
			sb.append("sos_number_4=").append("'").append(escapeSql(info.getSos_num(3))).append("',");
			sb.append("send_max=").append(info.getSend_max());
			sb.append(" where ");
			// The row is chosen by the id inside info, so info must have been loaded from the
			// table, for example by selectMonitorInfo, for the update to hit a row.
			sb.append("id=").append(info.getId());
			
			log(sb.toString());
			mDB.execSql(sb.toString());
			log("updateMonitorInfo info.getCondition_id()=" + info.getCondition_id() + "====");
		}
	}
	
	/**
	 * Unlike the overload below, this one reads the id from info and does not log the execSql
	 * result.
	 */
	public void DeleteMonitorInfo(MonitorInfo info){
		log(info.getId() + "id");
		int id = info.getId();
		String sql = "delete from t_monitoring_param where id=" + id;
		mDB.execSql(sql);
	}
	
	public void DeleteMonitorInfo(int id){
		String sql = "delete from t_monitoring_param where id=" + id;
		Log.e("TrckControl", "delete t_monitoring_param=" + mDB.execSql(sql));
	}
	
	/**
	 * Finds a number's settings in two steps: mark_id from the first t_monitoring_condition row
	 * whose mobile_number equals the argument exactly, then the t_monitoring_param row with that
	 * id.
	 */
	public static MonitorInfo selectMonitorInfo(
    		String mobileNumber){
		MonitorInfo tracker_params = null;
		// Stays -1 when no condition row matches, so the second query looks for id -1 and the
		// method returns null unless such a row exists.
		int id = -1;
		//读取条件
		String sql = "select * from t_monitoring_condition " +
    			" where mobile_number= '" + escapeSql(mobileNumber) + "'";
    	Database mDB = App.getInstance().getDB();
    	Cursor dbCursor = mDB.query(sql);
    	if(dbCursor == null || dbCursor.getCount() == 0){
    	}
    	else{
			dbCursor.moveToFirst();
			id = dbCursor.getInt(
	    			dbCursor.getColumnIndex("mark_id"));
		}
    	// The first cursor is closed before the same variable is reused for the second query.
    	if(dbCursor != null) dbCursor.close();
		
		sql = "select * from t_monitoring_param " +
			" where id =" +
			 id;
		dbCursor = mDB.query(sql);
		if(dbCursor == null || dbCursor.getCount() == 0){
		}
		else{
		dbCursor.moveToFirst();
		
		// Built only when a settings row is found; otherwise null is returned.
		tracker_params = new MonitorInfo();
		
		tracker_params.setSave_power_enable(dbCursor.getInt(
				dbCursor.getColumnIndex("save_power_enable")) > 0);
		
		tracker_params.setAlarm_enable(dbCursor.getInt(
				dbCursor.getColumnIndex("alarm_enable")) > 0);
		
		tracker_params.setAlarm_area_enable(dbCursor.getInt(
				dbCursor.getColumnIndex("alaram_area_enable")) > 0);
		
		tracker_params.setAlarm_area_value(dbCursor.getInt(
				dbCursor.getColumnIndex("alarm_area_value")));
		
		tracker_params.setAlarm_vibration_enable(dbCursor.getInt(
				dbCursor.getColumnIndex("alarm_vibration_enable")) > 0);
		
		tracker_params.setAlarm_vibration_sensitive(dbCursor.getInt(
				dbCursor.getColumnIndex("alarm_vibration_sensitive")));
		
		tracker_params.setAlarm_vibration_delay(dbCursor.getInt(
				dbCursor.getColumnIndex("sensor_time")));
		
		tracker_params.setSound_alarm_operation(dbCursor.getInt(
				dbCursor.getColumnIndex("sound_alarm_operation")));
		
		tracker_params.setSound_alarm_delay(dbCursor.getInt(
				dbCursor.getColumnIndex("sound_alarm_delay")));
		
		tracker_params.setTrack_enable(dbCursor.getInt(
				dbCursor.getColumnIndex("track_enable")) > 0);
		
		tracker_params.setTrack_duration(
				new Duration(dbCursor.getInt(dbCursor.getColumnIndex("start_hour")),
						dbCursor.getInt(dbCursor.getColumnIndex("start_minute")),
						dbCursor.getInt(dbCursor.getColumnIndex("stop_hour")),
						dbCursor.getInt(dbCursor.getColumnIndex("stop_minute")))
		);
		
		tracker_params.setTrack_timer_enable(dbCursor.getInt(
				dbCursor.getColumnIndex("track_timing_enable")) > 0);
		
		tracker_params.setTrack_timing_value(dbCursor.getInt(
				dbCursor.getColumnIndex("time_interval")));
		
		tracker_params.setTrack_distance_enable(dbCursor.getInt(
				dbCursor.getColumnIndex("track_diatance_enable")) > 0);
		
		tracker_params.setTrack_distance_value(dbCursor.getInt(
				dbCursor.getColumnIndex("move_distance")));
		
		// Empty or null SOS columns are skipped, so the list can hold fewer than four numbers and
		// keeps their stored order. For example, slots "A", "", "B", null give the list [A, B].
		String sos_number = dbCursor.getString(
				dbCursor.getColumnIndex("sos_number_1"));
		if(sos_number != null && !sos_number.equals("")) tracker_params.addSos_num_list(sos_number);
		sos_number = dbCursor.getString(
				dbCursor.getColumnIndex("sos_number_2"));
		if(sos_number != null && !sos_number.equals("")) tracker_params.addSos_num_list(sos_number);
		sos_number = dbCursor.getString(
				dbCursor.getColumnIndex("sos_number_3"));
		if(sos_number != null && !sos_number.equals("")) tracker_params.addSos_num_list(sos_number);
		sos_number = dbCursor.getString(
				dbCursor.getColumnIndex("sos_number_4"));
		if(sos_number != null && !sos_number.equals("")) tracker_params.addSos_num_list(sos_number);
		
		// The id is copied so that updateMonitorInfo and DeleteMonitorInfo can later target this
		// same row.
		tracker_params.setId(dbCursor.getInt(
				dbCursor.getColumnIndex("id")));
		
		tracker_params.setCondition_id(dbCursor.getInt(
				dbCursor.getColumnIndex("condition_id")));
		
		tracker_params.setSend_max(dbCursor.getInt(
				dbCursor.getColumnIndex("send_max")));
		}
		if(dbCursor != null) dbCursor.close();
		return tracker_params;
	}

	/**
	 * Loads the settings row with the largest id, built column for column in the same way as
	 * selectMonitorInfo; returns null when the table is empty.
	 */
	public MonitorInfo get_newest_tracker_params(){
		MonitorInfo tracker_params = null;
		String sql = "select * from t_monitoring_param " +
			 "order by id desc limit 1";
		Cursor dbCursor = mDB.query(sql);
		if(dbCursor == null || dbCursor.getCount() == 0){
		}
		else{
		dbCursor.moveToFirst();
		
		tracker_params = new MonitorInfo();
		
		tracker_params.setSave_power_enable(dbCursor.getInt(
				dbCursor.getColumnIndex("save_power_enable")) > 0);
		
		tracker_params.setAlarm_enable(dbCursor.getInt(
				dbCursor.getColumnIndex("alarm_enable")) > 0);
		
		tracker_params.setAlarm_area_enable(dbCursor.getInt(
				dbCursor.getColumnIndex("alaram_area_enable")) > 0);
		
		tracker_params.setAlarm_area_value(dbCursor.getInt(
				dbCursor.getColumnIndex("alarm_area_value")));
		
		tracker_params.setAlarm_vibration_enable(dbCursor.getInt(
				dbCursor.getColumnIndex("alarm_vibration_enable")) > 0);
		
		tracker_params.setAlarm_vibration_sensitive(dbCursor.getInt(
				dbCursor.getColumnIndex("alarm_vibration_sensitive")));
		
		tracker_params.setAlarm_vibration_delay(dbCursor.getInt(
				dbCursor.getColumnIndex("sensor_time")));
		
		tracker_params.setSound_alarm_operation(dbCursor.getInt(
				dbCursor.getColumnIndex("sound_alarm_operation")));
		
		tracker_params.setSound_alarm_delay(dbCursor.getInt(
				dbCursor.getColumnIndex("sound_alarm_delay")));
		
		tracker_params.setTrack_enable(dbCursor.getInt(
				dbCursor.getColumnIndex("track_enable")) > 0);
		
		tracker_params.setTrack_duration(
				new Duration(dbCursor.getInt(dbCursor.getColumnIndex("start_hour")),
						dbCursor.getInt(dbCursor.getColumnIndex("start_minute")),
						dbCursor.getInt(dbCursor.getColumnIndex("stop_hour")),
						dbCursor.getInt(dbCursor.getColumnIndex("stop_minute")))
		);
		
		tracker_params.setTrack_timer_enable(dbCursor.getInt(
				dbCursor.getColumnIndex("track_timing_enable")) > 0);
		
		tracker_params.setTrack_timing_value(dbCursor.getInt(
				dbCursor.getColumnIndex("time_interval")));
		
		tracker_params.setTrack_distance_enable(dbCursor.getInt(
				dbCursor.getColumnIndex("track_diatance_enable")) > 0);
		
		tracker_params.setTrack_distance_value(dbCursor.getInt(
				dbCursor.getColumnIndex("move_distance")));
		
		String sos_number = dbCursor.getString(
				dbCursor.getColumnIndex("sos_number_1"));
		if(sos_number != null && !sos_number.equals("")) tracker_params.addSos_num_list(sos_number);
		sos_number = dbCursor.getString(
				dbCursor.getColumnIndex("sos_number_2"));
		if(sos_number != null && !sos_number.equals("")) tracker_params.addSos_num_list(sos_number);
		sos_number = dbCursor.getString(
				dbCursor.getColumnIndex("sos_number_3"));
		if(sos_number != null && !sos_number.equals("")) tracker_params.addSos_num_list(sos_number);
		sos_number = dbCursor.getString(
				dbCursor.getColumnIndex("sos_number_4"));
		if(sos_number != null && !sos_number.equals("")) tracker_params.addSos_num_list(sos_number);
		
		tracker_params.setId(dbCursor.getInt(
				dbCursor.getColumnIndex("id")));
		
		tracker_params.setCondition_id(dbCursor.getInt(
				dbCursor.getColumnIndex("condition_id")));
		
		tracker_params.setSend_max(dbCursor.getInt(
				dbCursor.getColumnIndex("send_max")));
		}
		if(dbCursor != null) dbCursor.close();
		return tracker_params;
	}
	
	/**
	 * Looks up the number's mark_id as selectMonitorInfo does, then sets only alarm_enable on that
	 * settings row.
	 */
	public void store_alarm_enable(String tel_number, boolean enable){
		// With no matching condition row, id stays -1 and the update targets id -1.
		int id = -1;
    	String sql = "select * from t_monitoring_condition " +
    			" where mobile_number= '" + escapeSql(tel_number) + "'";
    	Cursor dbCursor = mDB.query(sql);
    	if(dbCursor == null || dbCursor.getCount() == 0){
    	}
    	else{
			dbCursor.moveToFirst();
			id = dbCursor.getInt(
	    			dbCursor.getColumnIndex("mark_id"));
		}
    	if(dbCursor != null) dbCursor.close();
		
    	StringBuilder sb = new StringBuilder();
    	sb.append("update t_monitoring_param set ");
    	sb.append("alarm_enable=").append(enable ? "1" : "0");
    	// The id is written as a quoted string here, unlike the bare number used by the other id
    	// filters in this class.
    	sb.append(" where id='").append(id).append("'");
		
		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","store_alarm_enable Error!!! " + sb.toString());
		}
	}
	
	/**
	 * Same lookup as store_alarm_enable, but it changes only track_enable.
	 */
	public void store_track_enable(String tel_number, boolean enable){
		int id = -1;
    	String sql = "select * from t_monitoring_condition " +
    			" where mobile_number= '" + escapeSql(tel_number) + "'";
    	Cursor dbCursor = mDB.query(sql);
    	if(dbCursor == null || dbCursor.getCount() == 0){
    	}
    	else{
			dbCursor.moveToFirst();
			id = dbCursor.getInt(
	    			dbCursor.getColumnIndex("mark_id"));
		}
    	if(dbCursor != null) dbCursor.close();
		
    	StringBuilder sb = new StringBuilder();
    	sb.append("update t_monitoring_param set ");
    	sb.append("track_enable=").append(enable ? "1" : "0");
    	sb.append(" where id='").append(id).append("'");
		
		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","store_track_enable Error!!! " + sb.toString());
		}
	}
	
	/**
	 * Status values go through ContactsInfo.function_status_to_int; get_tracker_info turns them
	 * back with int_to_function_status. The row is matched by exact mobile_number text.
	 */
	public void storeTrackStatus(ContactsInfo.FuncStatus track_status, String tel_number) {
		StringBuilder sb = new StringBuilder();
		sb.append("update t_tracker_info");
		sb.append(" set track_status=").append(ContactsInfo.function_status_to_int(track_status));
		sb.append(" where mobile_number='").append(escapeSql(tel_number)).append("'");
		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","storeTrackStatus Error!!! " + sb.toString());
		}
	}

	/**
	 * Same pattern as storeTrackStatus for alarm_status.
	 */
	public void storeAlarmStatus(ContactsInfo.FuncStatus alarm_status, String tel_number) {
		StringBuilder sb = new StringBuilder();
		sb.append("update t_tracker_info");
		sb.append(" set alarm_status=").append(ContactsInfo.function_status_to_int(alarm_status));
		sb.append(" where mobile_number='").append(escapeSql(tel_number)).append("'");
		
		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","storeAlarmStatus Error!!! " + sb.toString());
		}
	}
	
	/**
	 * Locate status uses its own converter pair, locate_status_to_int here and
	 * int_to_locate_status in the readers.
	 */
	public void storeLocateStatus(ContactsInfo.LocateStatus locate_status, String tel_number){
		StringBuilder sb = new StringBuilder();
		sb.append("update t_tracker_info");
		sb.append(" set locate_status=").append(ContactsInfo.locate_status_to_int(locate_status));
		sb.append(" where mobile_number='").append(escapeSql(tel_number)).append("'");

		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","storeLocateStatus Error!!! "+ sb.toString());
		}
	}
	
	/**
	 * The mask is stored as given, with no range check.
	 */
	public void storeAlarmedMask(int mask_value, String tel_number){
		StringBuilder sb = new StringBuilder();
		sb.append("update t_tracker_info");
		sb.append(" set alarmed_mask=").append(mask_value);
		sb.append(" where mobile_number='").append(escapeSql(tel_number)).append("'");

		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","storeLocateStatus Error!!! "+ sb.toString());
		}
	}
	
	/**
	 * Inserts one contact row. Text fields are escaped and quoted, statuses are converted to ints,
	 * and the three remaining ints are appended bare.
	 */
	public void addControl(ContactsInfo info){
		StringBuilder sb = new StringBuilder();
		sb.append("insert into t_tracker_info(mobile_number,tracker_id");
		sb.append(",name,track_status,alarm_status,locate_status");
		sb.append(",monitoring_condition,way,alarmed_mask) values (");
		 
		sb.append("'").append(escapeSql(info.getMobile_number())).append("'").append(",");
		sb.append("'").append(escapeSql(info.getTracker_id())).append("'").append(",");
		sb.append("'").append(escapeSql(info.getName())).append("'").append(",");
		sb.append(ContactsInfo.function_status_to_int(info.getTrack_status())).append(",");
		sb.append(ContactsInfo.function_status_to_int(info.getAlarm_status())).append(",");
		sb.append(ContactsInfo.locate_status_to_int(info.getLocate_status())).append(",");
		sb.append(info.getMonitoring_condition()).append(",");
		sb.append(info.getWay()).append(",");
		sb.append(info.getAlarmed_mask());
		sb.append(")");
		
		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","addControl Error!!! "+ sb.toString());
		}
	}
	
	/**
	 * Deletes every contact row whose mobile_number matches exactly; a null info is ignored.
	 * Linked condition and mark rows are left alone here.
	 */
	public void DeleteControl(ContactsInfo info){
		if(info != null){
			log(info.getMobile_number() + "id");
			StringBuilder sb = new StringBuilder();
			sb.append("delete from t_tracker_info");
			sb.append(" where mobile_number= '");
			sb.append(escapeSql(info.getMobile_number())).append("'");
			
			log(sb.toString() + " ");
			mDB.execSql(sb.toString());
		}
	}
	
	/**
	 * Updates the contact found by oldNumber, so the number itself can change. When is_UI is true,
	 * the stored statuses and alarmed_mask are kept and only identity fields, monitoring_condition
	 * and way are written.
	 */
	public void updateControl(ContactsInfo info, String oldNumber, boolean is_UI){
		StringBuilder sb = new StringBuilder();
		sb.append("update t_tracker_info set ");
		sb.append("mobile_number='").append(escapeSql(info.getMobile_number()));
		// The closing quote of each value is written by the next append. With a tracker id this
		// gives mobile_number='A',tracker_id='B',name='C'; without one it gives
		// mobile_number='A',name='C' and keeps the stored tracker_id.
		if(info.getTracker_id() != null) sb.append("',").append("tracker_id='").append(escapeSql(info.getTracker_id()));
		sb.append("',").append("name='").append(escapeSql(info.getName())).append("'");
		if(is_UI == false){
			sb.append(",").append("track_status=").append(ContactsInfo.function_status_to_int(info.getTrack_status()));
			sb.append(",").append("alarm_status=").append(ContactsInfo.function_status_to_int(info.getAlarm_status()));
			sb.append(",").append("locate_status=").append(ContactsInfo.locate_status_to_int(info.getLocate_status()));
			sb.append(",").append("alarmed_mask=").append(info.getAlarmed_mask());
		}
		sb.append(",").append("monitoring_condition=").append(info.getMonitoring_condition());
		sb.append(",").append("way=").append(info.getWay());
		sb.append(" where mobile_number='").append(escapeSql(oldNumber)).append("'");
		
		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","updateControl Error!!! "+ sb.toString());
		}
	}
	
	/**
	 * Links a number to a settings row. mInfo.getId() becomes mark_id, which selectMonitorInfo
	 * then matches against t_monitoring_param.id, so mInfo must carry the id the database gave its
	 * row.
	 */
	public void addMonitoringCondition(ContactsInfo cInfo, MonitorInfo mInfo){
		StringBuilder sb = new StringBuilder();
		sb.append("insert into t_monitoring_condition(mobile_number,");
		sb.append("mark_id,");
		sb.append("condition_id");
		sb.append(") values (");
		
		sb.append("'").append(escapeSql(cInfo.getMobile_number())).append("'").append(",");
		sb.append(mInfo.getId()).append(",");
		sb.append(mInfo.getCondition_id());
		sb.append(")");
		
		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","addMonitoringCondition Error!!! "+ sb.toString());
		}
	}
	
	/**
	 * Rewrites the link found by oldNumber; this should be called with the same oldNumber as
	 * updateControl, or the two tables stop agreeing on the number.
	 */
	public void updateMonitoringCondition(ContactsInfo cInfo, MonitorInfo mInfo, String oldNumber){
		StringBuilder sb = new StringBuilder();
		sb.append("update t_monitoring_condition set ");
		sb.append("mobile_number='").append(escapeSql(cInfo.getMobile_number())).append("',");
		sb.append("mark_id=").append(mInfo.getId()).append(",");
		sb.append("condition_id=").append(mInfo.getCondition_id());
		sb.append(" where mobile_number='").append(escapeSql(oldNumber)).append("'");
		
		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","updateMonitoringCondition Error!!! "+ sb.toString());
		}
	}
	
	/**
	 * Removes every link row for the contact's number; the settings row it pointed to is kept.
	 */
	public void deleteMonitoringCondition(ContactsInfo cInfo){
		StringBuilder sb = new StringBuilder();
		sb.append("delete from t_monitoring_condition where ");
		sb.append("mobile_number='").append(escapeSql(cInfo.getMobile_number())).append("'");
		
		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","deleteMonitoringCondition Error!!! "+ sb.toString());
		}
	}
	
	/**
	 * Same delete as the overload above, but keyed by a plain number string.
	 */
	public void deleteMonitoringCondition(String number){
		StringBuilder sb = new StringBuilder();
		sb.append("delete from t_monitoring_condition where ");
		sb.append("mobile_number='").append(escapeSql(number)).append("'");
		
		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","deleteMonitoringCondition Error!!! "+ sb.toString());
		}
	}
	
	/**
	 * Builds a ContactsInfo from the first t_tracker_info row whose mobile_number matches exactly,
	 * or returns null if none does.
	 */
	public static ContactsInfo get_tracker_info(String mobile_number){
		ContactsInfo info = null;
		String sql = "select * from t_tracker_info where mobile_number='"
				+ escapeSql(mobile_number) + "'";
		Cursor data = App.getInstance().getDB().query(sql);
			if (data != null && data.getCount() != 0) {
				if (data.moveToFirst()) {
					info = new ContactsInfo();
					info.setWay(data.getInt(data.getColumnIndex("way")));
					info.setMobile_number(data.getString(data
							.getColumnIndex("mobile_number")));
					info.setName(data.getString(
							data.getColumnIndex("name")));
					info.setTracker_id(data.getString(
							data.getColumnIndex("tracker_id")));
					info.setMonitoring_condition(data.getInt(
							data.getColumnIndex("monitoring_condition")));
					info.setTrack_status(ContactsInfo
							.int_to_function_status(data.getInt(data
									.getColumnIndex("track_status"))));
					info.setAlarm_status(ContactsInfo
							.int_to_function_status(data.getInt(data
									.getColumnIndex("alarm_status"))));
					info.setLocate_status(ContactsInfo
							.int_to_locate_status(data.getInt(data
									.getColumnIndex("locate_status"))));
					info.setAlarmed_mask(data.getInt(data.getColumnIndex("alarmed_mask")));
					info.setWay(data.getInt(data.getColumnIndex("way")));
				}
			}

			if (data != null)
				data.close();
		
		return info;
	}

	/**
	 * Returns a contact paired with its settings. It is null when the contact row is missing, and
	 * also when the contact exists but selectMonitorInfo finds no settings for it.
	 */
	public static TrackerParams get_TrackerParams(String mobile_number){
		TrackerParams tracker_params = null;
		ContactsInfo info = null;
		MonitorInfo monitorInfo = null;
		String sql = "select * from t_tracker_info where mobile_number='"
				+ escapeSql(mobile_number) + "'";
		Cursor data = App.getInstance().getDB().query(sql);
			if (data != null && data.getCount() != 0) {
				if (data.moveToFirst()) {
					info = new ContactsInfo();
					info.setWay(data.getInt(data.getColumnIndex("way")));
					info.setMobile_number(data.getString(data
							.getColumnIndex("mobile_number")));
					info.setName(data.getString(
							data.getColumnIndex("name")));
					info.setTracker_id(data.getString(
							data.getColumnIndex("tracker_id")));
					info.setMonitoring_condition(data.getInt(
							data.getColumnIndex("monitoring_condition")));
					info.setTrack_status(ContactsInfo
							.int_to_function_status(data.getInt(data
									.getColumnIndex("track_status"))));
					info.setAlarm_status(ContactsInfo
							.int_to_function_status(data.getInt(data
									.getColumnIndex("alarm_status"))));
					info.setLocate_status(ContactsInfo
							.int_to_locate_status(data.getInt(data
									.getColumnIndex("locate_status"))));
					info.setAlarmed_mask(data.getInt(data.getColumnIndex("alarmed_mask")));
					info.setWay(data.getInt(data.getColumnIndex("way")));
					
					// Settings are looked up by the number as stored in the row, which is the same
					// text as the argument because the match is exact.
					monitorInfo = selectMonitorInfo(info.getMobile_number());
					
					if(monitorInfo != null){
						tracker_params = new TrackerParams();
						tracker_params.contactsInfo = info;
						tracker_params.monitorInfo = monitorInfo;
					}
				}
			}

			if (data != null)
				data.close();
		
		return tracker_params;
	}
	/**
	 * Lists every contact that has settings; contacts whose selectMonitorInfo result is null are
	 * left out, so the list can be shorter than the table. An empty table gives an empty list,
	 * never null.
	 */
	public static ArrayList<TrackerParams> getAllContactsInfo() {
		ArrayList<TrackerParams> info_list = new ArrayList<TrackerParams>();

		String sql = "select * from t_tracker_info";
		Cursor data = App.getInstance().getDB().query(sql);
		if (data != null && data.getCount() != 0) {
			// A new cursor starts before the first row, so moveToNext visits every row starting
			// with the first.
			while (data.moveToNext()) {
				ContactsInfo info = new ContactsInfo();
				TrackerParams tracker_params = new TrackerParams();
				info.setMobile_number(data.getString(data
						.getColumnIndex("mobile_number")));
				info.setName(data.getString(data.getColumnIndex("name")));
				info.setMonitoring_condition(data.getInt(data
						.getColumnIndex("monitoring_condition")));
				info.setTrack_status(ContactsInfo
						.int_to_function_status(data.getInt(data
								.getColumnIndex("track_status"))));
				info.setAlarm_status(ContactsInfo
						.int_to_function_status(data.getInt(data
								.getColumnIndex("alarm_status"))));
				info.setLocate_status(ContactsInfo
						.int_to_locate_status(data.getInt(data
								.getColumnIndex("locate_status"))));
				info.setAlarmed_mask(data
						.getInt(data.getColumnIndex("alarmed_mask")));
				info.setWay(data.getInt(data.getColumnIndex("way")));
				info.setTracker_id(data.getString(data
						.getColumnIndex("tracker_id")));
				
				tracker_params.contactsInfo = info;
				
				// Runs two more queries per contact while this cursor stays open.
				MonitorInfo monitorInfo = selectMonitorInfo(info.getMobile_number());
				
				if(monitorInfo != null){
					tracker_params.monitorInfo = monitorInfo;
					info_list.add(tracker_params);
				}
			}
		}

		if (data != null)
			data.close();

		return info_list;
	}
	
	/**
	 * Unlike the exact-match lookups, this scans every contact and compares numbers with
	 * TrackerCtrl.isTeleNumSame, stopping at the first match.
	 */
	public static boolean get_same_Contacts(String tel_number){
		boolean resault = false;
		Database mDB = App.getInstance().getDB();
		String sql = "select * from t_tracker_info";
		Cursor data = mDB.query(sql);
		String exist_tel_number;
		if (data != null && data.getCount() != 0) {
			while(data.moveToNext()){
				exist_tel_number = data.getString(
						data.getColumnIndex("mobile_number"));
				if(TrackerCtrl.isTeleNumSame(tel_number, exist_tel_number)){
					resault = true;
					break;
				}
			}
		}
    	
		if (data != null)
			data.close();
		return resault;
	}

	/**
	 * Inserts one location report. The device's IMEI fills tracker_id, which is the key
	 * get_latest_speed_battery and deleteMarkInfo(String) use.
	 */
	public void addMarkInfo(LocateMessage info) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("insert into t_mark_info(tracker_id,");
		sb.append("mark_time,");
		sb.append("locate_type,");
		sb.append("lbs,");
		sb.append("lng_org,");
		sb.append("lat_org,");
		sb.append("lng_cal,");
		sb.append("lat_cal,");
		sb.append("speed,");
		sb.append("battery,");
		sb.append("alarm_type,");
		sb.append("address,");
		sb.append("status");
		sb.append(") values (");

		sb.append("'").append(escapeSql(info.getIMEI())).append("',");
		sb.append("'").append(escapeSql(info.getTime())).append("',");
		// The locate type int is quoted, so it is sent as text even though it is a number.
		sb.append("'").append(info.getLocate_type_int()).append("',");
		sb.append("'").append(escapeSql(info.getLbs())).append("',");
		sb.append(info.getLng_org()).append(",");
		sb.append(info.getLat_org()).append(",");
		sb.append(info.getLng_cal()).append(",");
		sb.append(info.getLat_cal()).append(",");
		sb.append(info.getSpeed()).append(",");
		sb.append(info.getBattery()).append(",");
		sb.append(info.getAlarm_type()).append(",");
		sb.append("'").append(escapeSql(info.getAddress())).append("',");
		// Every new report starts with status 0.
		sb.append(0);
		sb.append(")");
		
		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","addMarkInfo Error!!! "+ sb.toString());
		}
	}
	
	/**
	 * Changes only the address and the two coordinate pairs of report id; the time, speed, battery
	 * and alarm type stay as stored.
	 */
	public void updateMarkInfo(LocateMessage new_info, int id) {
		StringBuilder sb = new StringBuilder();
		sb.append("update t_mark_info set ");
		sb.append("address='").append(escapeSql(new_info.getAddress())).append("'");
		sb.append(",").append("lng_cal=").append(new_info.getLng_cal());
		sb.append(",").append("lat_cal=").append(new_info.getLat_cal());
		sb.append(",").append("lng_org=").append(new_info.getLng_org());
		sb.append(",").append("lat_org=").append(new_info.getLat_org());
		sb.append(" where id=").append(id);
		
		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","updateMarkInfoAddress Error!!! "+ sb.toString());
		}
	}
	
	/**
	 * Resolves the number to its tracker_id through get_tracker_info, then reads the report with
	 * the largest id for that device. It returns null when the contact or any report is missing.
	 */
	public static LocateMessage get_latest_speed_battery(String tel_number) {
		LocateMessage info = null;
		ContactsInfo contactsInfo = get_tracker_info(tel_number);
		if(contactsInfo == null){
			
		}
		else{
    	String sql = "select * from t_mark_info " +
    			" where tracker_id='" 
            	+ escapeSql(contactsInfo.getTracker_id())
            	+ "' order by id desc limit 0,1";
    	Cursor data = App.getInstance().getDB().query(sql);
    	// moveToFirst returns false on an empty cursor, so no row count check is needed before
    	// reading.
    	if(data != null && data.moveToFirst()){
    		info = new LocateMessage();
    		Log.d("get_latest_locate_message", data.getString(
    				data.getColumnIndex("mark_time")));
    		try{
    			// The stored text must match this pattern; for example "2020-01-31 08:05:09"
    			// parses, while any other layout throws and leaves the time null.
    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			info.setTime(sdf.parse(data.getString(
    					data.getColumnIndex("mark_time"))));
    		}
    		catch (ParseException e){
    			info.setTime(null);
    			e.printStackTrace();
    		}
    		
    		info.setSpeed(data.getInt(
    				data.getColumnIndex("speed")));
    		
    		info.setBattery(data.getInt(
    				data.getColumnIndex("battery")));
    		
    		info.setAddress(data.getString(
    				data.getColumnIndex("address")));
    	}
    	if(data != null) data.close();
		}
		return info;
	}

	/**
	 * Returns the largest id in t_mark_info, or -1 when the table is empty. It is the report just
	 * added by addMarkInfo only if ids grow with each insert and no other insert came in between.
	 */
	public static int get_locate_id_just_add() {
		int id = -1;
    	String sql = "select * from t_mark_info order by id desc limit 0,1";
    	Cursor data = App.getInstance().getDB().query(sql);
    	if(data != null && data.moveToFirst()){
    		id = data.getInt(
    				data.getColumnIndex("id"));
    	}
    	if(data != null) data.close();
		return id;
	}
	
	/**
	 * Deletes a single report by its id.
	 */
	public void deleteMarkInfo(LocateMessage info){
		StringBuilder sb = new StringBuilder();
		sb.append("delete from t_mark_info where id=");
		sb.append(info.getId()).append("");
		
		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","deleteMarkInfo Error!!! "+ sb.toString());
		}
	}
	
	/**
	 * Deletes every report stored under the tracker id.
	 */
	public void deleteMarkInfo(String trackId) {
		StringBuilder sb = new StringBuilder();
		sb.append("delete from t_mark_info where tracker_id=");
		sb.append("'").append(escapeSql(trackId)).append("'");
		
		boolean resault = mDB.execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","deleteMarkInfo Error!!! "+ sb.toString());
		}
	}
	/**
	 * Changes the contact's tracker_id. Reports stay under the old value, so
	 * get_latest_speed_battery then looks for reports under the new one.
	 */
	public static void update_imei(String tel_number, String IMEI) {
		StringBuilder sb = new StringBuilder();
		sb.append("update t_tracker_info")
			.append(" set tracker_id='").append(escapeSql(IMEI)).append("'")
			.append(" where mobile_number='")
			.append(escapeSql(tel_number)).append("'");
		boolean resault = App.getInstance().getDB().execSql(sb.toString());
		if(resault == false){
			Log.e("TrckControl","store_once_tracker_state Error!!! "+ sb.toString());
		}
	}
	
	/**
	 * A partial wake lock keeps the CPU running with the screen off. This method acquires it, in
	 * place of one an earlier call still holds, and shows the recording notification. It always
	 * returns 0. StopRecordTrack releases the lock.
	 */
	public int RecordTrack(){
		// 保持锁
		PowerManager pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		// Releases any lock still held before the field is replaced, so a lock from an earlier
		// call cannot be left held with no reference.
		StopRecordTrack();
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"CoomixService");
		mWakeLock.acquire();
		notifyRecording();
		return 0;
	}
	/**
	 * The isHeld check makes this a no-op when no lock exists or it was already released, so it
	 * can be called any number of times.
	 */
	public void StopRecordTrack(){
		if(mWakeLock != null && mWakeLock.isHeld()){
			mWakeLock.release();
		}
	}
	private void notifyRecording() {
		Notification notification = new Notification(R.drawable.icon,
				mContext.getResources().getString(R.string.app_name),
				System.currentTimeMillis());
		// 点击跳转
		Intent notifyIntent = new Intent(mContext, MainActivity.class);
		// Tapping the notification opens MainActivity. FLAG_UPDATE_CURRENT reuses a matching
		// PendingIntent, with request code 0, and updates it in place.
		PendingIntent intent = PendingIntent.getActivity(mContext, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext,
				mContext.getResources().getString(R.string.app_name),
				mContext.getResources().getString(R.string.track_begin),
				intent);
		// Posting under the same id replaces an earlier recording notification.
		mNotifyMgr.notify(NOTIFY_RECORDING, notification);
	}
	
	/**
	 * Static so that the static readers can log too.
	 */
	private static void log(String msg) {
		App.getInstance().getLog().logD(LogUtils.Tags.DB_Operation, msg);
	}

	private void logE(String msg) {
		App.getInstance().getLog().logE(LogUtils.Tags.DB_Operation, msg);
	}

}
