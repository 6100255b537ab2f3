/*
 * Builds the app-wide services once in onCreate and hands them out through a static instance that
 * other code reads with getInstance. These services are a log writer on external storage, an
 * opened database with its operations helper, map adjustment, a download task, a network checker
 * and the map engine. The instance also holds the tracker control list that the service fills and
 * clears, and a running flag. Static and instance helpers cover running-service checks,
 * current-time formatting, date patterns that follow the system date order, and the package's
 * version code and name.
 */
package com.solrilix.baidu;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.baidu.mapapi.BMapManager;
import com.solrilix.baidu.downfile.DownloadTask;
import com.solrilix.baidu.service.TrackerCtrl;
import com.solrilix.baidu.utils.Database;
import com.solrilix.baidu.utils.LogUtils;
import com.solrilix.baidu.utils.MapAdjust;
import com.solrilix.baidu.utils.NetWorkManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 应用全局对象：持有数据库、日志、下载任务、地图引擎和跟踪器控制列表
 */
public class App extends Application {

	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static App sInstance = null;

	// 服务是否由开机、闪屏等入口首次启动
	public boolean is_init_start_service = false;

	private boolean mRuning = false;
	private LogUtils mLog;
	private Database mDB;
	private DB_Operation mDB_Operation;
	private MapAdjust mMapAdjust;
	private DownloadTask mDownTask;
	private NetWorkManager mNetWorkManager;
	private BMapManager mBMapManager;
	/**
	 * A plain ArrayList handed out as is, so every caller works on the same list without locking.
	 */
	private List<TrackerCtrl> mTerminalCtrlList = new ArrayList<TrackerCtrl>();

	public static App getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mLog = new LogUtils(this, new File(Environment.getExternalStorageDirectory(),
				"myApp.log").getAbsolutePath());
		// The database is opened here and closed in onTerminate, and every getDB caller relies on
		// it already being open.
		mDB = new Database(this);
		mDB.open();
		mDB_Operation = new DB_Operation(this);
		mMapAdjust = new MapAdjust();
		mDownTask = new DownloadTask();
		mNetWorkManager = new NetWorkManager(this);
		mBMapManager = new BMapManager(this);
	}

	@Override
	public void onTerminate() {
		mDB.close();
		super.onTerminate();
	}

	/**
	 * 查询系统中是否有该类名的服务正在运行
	 */
	public static boolean is_service_working(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the system reports, and the match is on
		// the exact fully qualified class name.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className))
				return true;
		}
		return false;
	}

	public static String getCurTime(String pattern) {
		// A new formatter is made on each call with the default locale; the pattern is a
		// SimpleDateFormat pattern such as yyyy-MM-dd.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public LogUtils getLog() {
		return mLog;
	}

	public Database getDB() {
		return mDB;
	}

	public DB_Operation getDB_Operation() {
		return mDB_Operation;
	}

	public MapAdjust getMapAdjust() {
		return mMapAdjust;
	}

	public DownloadTask getCoomixDownTask() {
		return mDownTask;
	}

	public NetWorkManager getNetWorkManager() {
		return mNetWorkManager;
	}

	public BMapManager getBMapManager() {
		return mBMapManager;
	}

	public List<TrackerCtrl> getmTerminalCtrlList() {
		return mTerminalCtrlList;
	}

	public boolean ismRuning() {
		return mRuning;
	}

	public void setmRuning(boolean runing) {
		mRuning = runing;
	}

	/**
	 * 系统设置的日期顺序：0 年月日(中国)，2 月日年(美国)，1 日月年(英国)
	 */
	public int getDateType() {
		// getDateFormatOrder gives the order as chars such as y, M, d; any order other than yMd or
		// Mdy falls to 1, for example dMy.
		String order = new String(android.text.format.DateFormat.getDateFormatOrder(this));
		if (order.equals("yMd"))
			return 0;
		if (order.equals("Mdy"))
			return 2;
		return 1;
	}

	/**
	 * 按系统日期顺序的日期格式
	 */
	public String getDateFormatDate() {
		switch (getDateType()) {
		case 0:
			return "yyyy-MM-dd";
		case 2:
			return "MM-dd-yyyy";
		default:
			return "dd-MM-yyyy";
		}
	}

	/**
	 * 按系统日期顺序和12/24小时制显示的日期时间
	 */
	public String getDate(Date date) {
		// With yMd order and a 12-hour clock the full pattern becomes yyyy-MM-dd hh:mm:ss a; with
		// Mdy and 24 hours it becomes MM-dd-yyyy HH:mm:ss.
		String time = android.text.format.DateFormat.is24HourFormat(this) ? "HH:mm:ss" : "hh:mm:ss a";
		return new SimpleDateFormat(getDateFormatDate() + " " + time).format(date);
	}

	public int getVerCode() {
		PackageInfo info = getPackageInfo();
		// 0 here, and the empty string in getVerName, are the results when the package lookup
		// throws.
		return info == null ? 0 : info.versionCode;
	}

	public String getVerName() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
