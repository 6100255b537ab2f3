/*
 * Stores the app's data in the SQLite file "SolriLix.db" through a private open helper, which
 * creates four tables (tracker info, location marks, monitoring conditions and monitoring
 * parameters) and rebuilds them when the schema version changes. Callers must call open() before
 * anything else. Every other method reads the shared mDB handle and returns a failure value
 * (false, null or -1) when that handle is null or the statement throws SQLException. close()
 * releases the handle and resets it to null, so open() can be called again later.
 */
package com.solrilix.baidu.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrilix.baidu.App;

public class Database {
	/**
	 * Non-static inner class so that onCreate and onUpgrade can call the outer log method.
	 */
	private class DBhelper extends SQLiteOpenHelper {

		/**
		 * Rows are keyed by mobile_number, so inserting a second row with the same number breaks
		 * the primary key; execSql then logs the error and returns false.
		 */
		private final String TABLE_TRACKER_INFO = 
		"CREATE TABLE [t_tracker_info] ("+
		"[mobile_number] VARCHAR(20)  NOT NULL PRIMARY KEY," +
		"[tracker_id] VARCHAR(30)  NULL," +
		"[name] VARCHAR(30)  NOT NULL," +
		"[track_status] INTEGER DEFAULT '0' NULL," +
		"[alarm_status] INTEGER DEFAULT '0' NULL," +
		"[locate_status] INTEGER DEFAULT '0' NULL," +
		
		"[monitoring_condition] INTEGER DEFAULT '-1' NULL," +
		"[way] INTEGER DEFAULT '0' NULL," +
		"[alarmed_mask] INTEGER DEFAULT '0' NULL," +
		"[reserve_int1] INTEGER DEFAULT '0' NULL," +
		"[reserve_int2] INTEGER DEFAULT '0' NULL," +
		"[reserve_int3] INTEGER DEFAULT '0' NULL," +
		"[reserve_int4] INTEGER DEFAULT '0' NULL," +
		
		"[reserve_str1] VARCHAR(50)  NULL," +
		"[reserve_str2] VARCHAR(50)  NULL," +
		"[reserve_str3] VARCHAR(50)  NULL," +
		"[reserve_str4] VARCHAR(50)  NULL)";
		
		
		/**
		 * Each mark gets an AUTOINCREMENT id, which starts at 1; getID relies on this and uses -1
		 * to mean "not found".
		 */
		private final String TABLE_MARK_INFO =  
		"CREATE TABLE [t_mark_info] ("+
		"[id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT," +
		"[tel_number] VARCHAR(20)  DEFAULT '0' NOT NULL," +
		"[tracker_id] VARCHAR(30)  NOT NULL," +
		"[mark_time] TIMESTAMP  NOT NULL," +
		
		"[locate_type] INTEGER DEFAULT '0' NOT NULL," +
		"[lng_org] DOUBLE DEFAULT '0' NOT NULL," +
		"[lat_org] DOUBLE DEFAULT '0' NOT NULL," +
		"[lng_cal] DOUBLE DEFAULT '0' NOT NULL," +
		"[lat_cal] DOUBLE DEFAULT '0' NOT NULL," +
		
		"[lbs] VARCHAR(256)  NULL," +
		"[address] VARCHAR(256)  NULL," +
		
		"[speed] INTEGER DEFAULT '0' NOT NULL," +
		"[battery] INTEGER DEFAULT '0' NOT NULL," +
		"[alarm_type] INTEGER DEFAULT '0' NOT NULL," +
		"[status] INTEGER DEFAULT '0' NOT NULL," +
		
		"[reserve_int1] INTEGER DEFAULT '0' NULL," +
		"[reserve_int2] INTEGER DEFAULT '0' NULL," +
		"[reserve_int3] INTEGER DEFAULT '0' NULL," +
		"[reserve_int4] INTEGER DEFAULT '0' NULL," +
		
		"[reserve_double1] DOUBLE DEFAULT '0' NOT NULL," +
		"[reserve_double2] DOUBLE DEFAULT '0' NOT NULL," +
		"[reserve_double3] DOUBLE DEFAULT '0' NOT NULL," +
		"[reserve_double4] DOUBLE DEFAULT '0' NOT NULL," +
		
		"[reserve_str1] VARCHAR(50)  NULL," +
		"[reserve_str2] VARCHAR(50)  NULL," +
		"[reserve_str3] VARCHAR(50)  NULL," +
		"[reserve_str4] VARCHAR(50)  NULL)";
		
		/**
		 * Ties a mobile number to a mark id and a condition id; no foreign keys are declared, so
		 * callers must keep these references consistent themselves.
		 */
		private final String TABLE_MONITORING_CONDITION = 
		"CREATE TABLE [t_monitoring_condition] ("+
		"[id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT," +
		"[mobile_number] VARCHAR(20)  NOT NULL," +
		"[mark_id] INTEGER  NOT  NULL," +
		"[condition_id] INTEGER  NOT NULL," +
		"[reserve_int1] INTEGER DEFAULT '0' NULL," +
		"[reserve_int2] INTEGER DEFAULT '0' NULL," +
		"[reserve_int3] INTEGER DEFAULT '0' NULL," +
		"[reserve_int4] INTEGER DEFAULT '0' NULL," +
		
		"[reserve_str1] VARCHAR(50)  NULL," +
		"[reserve_str2] VARCHAR(50)  NULL," +
		"[reserve_str3] VARCHAR(50)  NULL," +
		"[reserve_str4] VARCHAR(50)  NULL)";

		/**
		 * SQL written against this table must use these column names exactly as they are spelled
		 * here.
		 */
		private final String TABLE_MONITORING_PARAM = 
		"CREATE TABLE [t_monitoring_param] ("+
		"[id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT," +
		"[condition_id] INTEGER  NOT NULL," +
		"[save_power_enable] INTEGER DEFAULT '0' NOT NULL," +
		"[alarm_enable] INTEGER DEFAULT '0' NOT NULL," +
		"[alaram_area_enable] INTEGER DEFAULT '0' NOT NULL," +
		"[alarm_area_value] INTEGER DEFAULT '0' NOT NULL," +
		"[sound_alarm_operation] INTEGER DEFAULT '0' NOT NULL," +
		"[sound_alarm_delay] INTEGER DEFAULT '0' NOT NULL," +
		"[alarm_vibration_enable] INTEGER DEFAULT '0' NOT NULL," +
		"[alarm_vibration_sensitive] INTEGER DEFAULT '0' NOT NULL," +
		"[track_enable] INTEGER DEFAULT '0' NOT NULL," +
		"[start_hour] INTEGER DEFAULT '0' NOT NULL," +
		"[start_minute] INTEGER DEFAULT '0' NOT NULL," +
		"[stop_hour] INTEGER DEFAULT '0' NOT NULL," +
		"[stop_minute] INTEGER DEFAULT '0' NOT NULL," +
		"[track_timing_enable] INTEGER DEFAULT '0' NOT NULL," +
		"[time_interval] INTEGER DEFAULT '0' NOT NULL," +
		"[track_diatance_enable] INTEGER DEFAULT '0' NOT NULL," +
		"[move_distance] INTEGER DEFAULT '0' NOT NULL," +
		"[sos_number_1] VARCHAR(20)  NULL," +
		"[sos_number_2] VARCHAR(20)  NULL," +
		"[sos_number_3] VARCHAR(20)  NULL," +
		"[sos_number_4] VARCHAR(20)  NULL," +
		"[sensor_time] INTEGER DEFAULT '0' NOT NULL," +
		"[send_max] INTEGER DEFAULT '0' NOT NULL," +
		"[reserve_int1] INTEGER DEFAULT '0' NULL," +
		"[reserve_int2] INTEGER DEFAULT '0' NULL," +
		"[reserve_int3] INTEGER DEFAULT '0' NULL," +
		"[reserve_int4] INTEGER DEFAULT '0' NULL," +
		"[reserve_str1] VARCHAR(50)  NULL," +
		"[reserve_str2] VARCHAR(50)  NULL," +
		"[reserve_str3] VARCHAR(50)  NULL," +
		"[reserve_str4] VARCHAR(50)  NULL)";
		

		public DBhelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		/**
		 * SQLiteOpenHelper runs this only when the database file does not yet exist, from inside
		 * getWritableDatabase during open().
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			log("onCreate");
			db.execSQL(TABLE_TRACKER_INFO);
			db.execSQL(TABLE_MARK_INFO);
			db.execSQL(TABLE_MONITORING_CONDITION);
			db.execSQL(TABLE_MONITORING_PARAM);
		}

		/**
		 * Any version change passed to this method drops all four tables and recreates them empty,
		 * so all stored data is lost; for example, going from version 1 to DB_VERSION 2 clears
		 * every tracker and mark.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			log("onUpgrade");
			db.execSQL("DROP TABLE IF EXISTS t_tracker_info");
			db.execSQL("DROP TABLE IF EXISTS t_mark_info");
			db.execSQL("DROP TABLE IF EXISTS t_monitoring_condition");
			db.execSQL("DROP TABLE IF EXISTS t_monitoring_param");
			onCreate(db);
		}
	}
	
	/**
	 * Raising this value makes the next open() call onUpgrade, which wipes every table.
	 */
	private final int DB_VERSION = 2;
	private DBhelper mDBhepler = null;
	private SQLiteDatabase mDB = null;

	private void log(String msg) {
		App.getInstance().getLog().logD(LogUtils.Tags.Database, msg);
	}
	
	private void logE(String msg) {
		App.getInstance().getLog().logE(LogUtils.Tags.Database, msg);
	}
	
	/**
	 * Only builds the helper; the file is not opened or created until open() is called.
	 */
	public Database(Context context) {
		mDBhepler = new DBhelper(context, "SolriLix.db",null, DB_VERSION);
	}
	
	/**
	 * Returns false, and leaves mDB unchanged, when the file cannot be opened or created.
	 */
	public boolean open() {
		boolean ret = true;
		try {
			mDB = mDBhepler.getWritableDatabase();
		} catch (SQLiteException sex) {
			ret = false;
			log("open error:" + sex.getMessage());
		}
		return (ret);
	}

	/**
	 * Safe to call more than once, because mDB is set to null after the first close.
	 */
	public void close() {
		if (null != mDB) {
			mDB.close();
			mDB = null;
		}
	}
	
	/**
	 * Meant for statements that return no rows; returns false when the database is not open or the
	 * statement fails.
	 */
	public boolean execSql(String exeSql) {
		boolean ret = true;
		if (null == mDB) {
			ret = false;
		} else {
			try {
				mDB.execSQL(exeSql);
			} catch (SQLException e) {
				logE("exec sql error:" + e.getMessage());
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * The caller owns the returned cursor and must close it; null means the database is not open
	 * or the query failed.
	 */
	public Cursor query(String querySql) {
		Cursor ret = null;
		if (null == mDB) {
			ret = null;
		} else {
			try {
				ret = mDB.rawQuery(querySql, null);
			} catch (SQLException e) {
				logE("exec sql error:" + e.getMessage());
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Returns -1 when the database is not open, the name is missing or empty, or the query fails.
	 * The name is concatenated straight into the SQL, so it must be a valid table name. Example:
	 * for a table with 5 rows, count(*) yields one row whose first column is 5.
	 */
	public int getCount(String tableName) {
		int ret = -1;
		if ((null == mDB) || (null == tableName) || (0 == tableName.length())) {
			return -1;
		}
		try {
			Cursor fr = mDB.rawQuery("select count(*) from " + tableName, null);
			if ((null != fr) && (0 != fr.getCount())) {
				fr.moveToFirst();
				ret = fr.getInt(0);
				fr.close();
			} else {
				if (null != fr) {
					fr.close();
				}
				ret = 0;
			}
		} catch (SQLException e) {
			logE("exec sql error:" + e.getMessage());
			ret = -1;
		}
		return ret;
	}

	/**
	 * "limit 1" means at most one row is fetched, however large the table is.
	 */
	public boolean isExistData(String tableName) {
		boolean ret = false;
		if ((null == mDB) || (null == tableName) || (0 == tableName.length())) {
			return false;
		}
		try {
			Cursor fr = mDB.rawQuery("select * from " + tableName
					+ " limit 1", null);
			if ((null == fr) || (0 == fr.getCount())) {
				if (null != fr) {
					fr.close();
				}
				ret = false;
			} else {
				fr.close();
				ret = true;
			}
		} catch (SQLException e) {
			logE("exec sql error:" + e.getMessage());
			ret = false;
		}
		return ret;
	}

	/**
	 * querySql is the rest of the statement after "select id from". For example, "t_mark_info
	 * where tracker_id='x' order by id desc" returns the newest matching id, and -1 is returned
	 * when nothing matches.
	 */
	public int getID(String querySql) {
		int ret = -1;
		if ((null == mDB) || (null == querySql) || (0 == querySql.length())) {
			return -1;
		}
		try {
			Cursor fr = mDB.rawQuery("select id from " + querySql, null);
			if ((null != fr) && (0 != fr.getCount())) {
				fr.moveToFirst();
				ret = fr.getInt(0);
				fr.close();
			} else {
				if (null != fr) {
					fr.close();
				}
				ret = -1;
			}
		} catch (SQLException e) {
			logE("exec sql error:" + e.getMessage());
			ret = -1;
		}
		return ret;
	}
	
}
