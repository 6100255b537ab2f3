/*
 * Routes tagged messages either to Android's Log or to an appending text file, filtered per tag.
 * Per-tag flags and the file-output choice are read from a private SharedPreferences store in the
 * constructor and written back when they change; tags default to on and file output to off. The
 * writer is opened when file output is on and closed when it is switched off. While file output is
 * on but no writer exists, messages fall back to Log.d. The log methods and setOutputToFile share
 * the object lock, so the writer is not closed while a line is being written.
 */
package com.solrilix.baidu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {
	public enum Tags{
		App,
		MainActivity,
		Database,
		HttpComm,
		SoftUpgrade,
		TrackActivity,
		SettingActivity,
		MonitorActivity,
		DB_Operation,
		ContactsListActivity,
		MarkActivity,
        MonitorDialog,
		GetAddress,
		TrackService,
		MapAdjust,
		LB01BS_MODE,
		Newttl,
		DownFile,
		
		
 		/**
 		 * Count marker, not a real tag: its ordinal sizes the flag array and loops stop at it.
 		 */
 		MAX_LOG_TAG,
	}
	
	private boolean mIsOutputToFile = false;
	private String mLogFile = null;
	/**
	 * One slot per tag before MAX_LOG_TAG, indexed by ordinal.
	 */
	private boolean []mLogModule;
	private PrintWriter mLogWriter = null;
	/** Not thread-safe, so it is used only inside the synchronized log methods. */
	private SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm:ss");
	private SharedPreferences mSharePre;
	
	public LogUtils(Context context,String logFile) {
		// A null or empty path falls back to the default path below.
		if(logFile!=null && !logFile.equals(""))
			mLogFile = logFile;
		else
			mLogFile = "/sdcard/myApp.log";
		
		mLogModule = new boolean[Tags.MAX_LOG_TAG.ordinal()];
		
		mSharePre = context.getSharedPreferences("LogUtils", Context.MODE_PRIVATE);
		mIsOutputToFile = mSharePre.getBoolean("OutputToFile", false);
		Log.e("LogService", "mIsOutputToFile:"+mIsOutputToFile);
		if(mIsOutputToFile){
			openLogFile();
		}

		for(Tags t:Tags.values()){
			if( t==Tags.MAX_LOG_TAG){
				break;
			}
			// Each tag's preference key is its enum name; a missing key means on.
			mLogModule[t.ordinal()] = mSharePre.getBoolean(t.toString(),true);
		}
	}
	
	private void openLogFile(){
		File file = new File(mLogFile);
		File dir = file.getParentFile();
		if(dir != null)
			dir.mkdirs();
		try {
				file.createNewFile();
				// Append mode keeps earlier lines; autoflush makes each println reach the file at
				// once.
				mLogWriter = new PrintWriter(
					new OutputStreamWriter(new FileOutputStream(file,true)),
					true);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean IsOn(LogUtils.Tags tag){
		return mLogModule[tag.ordinal()];
	}
	
	public void setOnoff(LogUtils.Tags tag,boolean onOff){
		// A null tag is ignored, and preferences are written only when the flag actually changes.
		if(tag != null && mLogModule[tag.ordinal()] != onOff){
			mLogModule[tag.ordinal()] = onOff;
			
			SharedPreferences.Editor editor = mSharePre.edit();
			editor.putBoolean(tag.toString(),onOff);
			editor.commit();
		}
	}
	
	public boolean IsOutputToFile(){
		return mIsOutputToFile;
	}
	
	public synchronized void setOutputToFile(boolean onOff){
		if(mIsOutputToFile!=onOff){
			mIsOutputToFile = onOff;
			
			SharedPreferences.Editor editor=mSharePre.edit();
			editor.putBoolean("OutputToFile", onOff);
			editor.commit();
			
			if(onOff){
				if(mLogWriter==null)
					openLogFile();
			}else{
				if( mLogWriter != null){
					mLogWriter.close();
					mLogWriter = null;
				}
			}
		}else{
			// Flag already on but no writer, for example after a failed open: the call retries
			// opening the file.
			if(onOff && mLogWriter==null){
				openLogFile();
			}
		}
		
	}
	
	public String getLogFile(){
		return mLogFile;
	}
	
	public synchronized void logE(LogUtils.Tags tag,String msg){
		if(IsOn(tag)){
			if(IsOutputToFile()){
				// File output is on with no writer: the message goes to Log.d, at debug level.
				if(mLogWriter==null){
					Log.d(tag.toString(),msg);
				}else{
					// Written as tag/E[HH:mm:ss]:msg, for example
					// HttpComm/E[09:15:02]:IOException:timeout.
					mLogWriter.println(tag.toString()+"/E"+"["+
							 mFormat.format(new Date(System.currentTimeMillis()))+"]"+":"+
							 msg);
				}
			}else{
				Log.e(tag.toString(),msg);
			}
		}
	}
	
	public synchronized void logD(LogUtils.Tags tag,String msg){
		if(IsOn(tag)){
			if(IsOutputToFile()){
				if(mLogWriter==null){
					Log.d(tag.toString(),msg);
				}else{
					// Same layout as logE with level letter D.
					mLogWriter.println(tag.toString()+"/D"+"["+
							mFormat.format(new Date(System.currentTimeMillis()))+"]"+":"+
							msg);
				}
			}else{
				Log.d(tag.toString(),msg);
			}
		}
	}
	
	public synchronized void logV(LogUtils.Tags tag,String msg){
		if(IsOn(tag)){
			if(IsOutputToFile()){
				if(mLogWriter==null){
					Log.d(tag.toString(),msg);
				}else{
					mLogWriter.println(tag.toString()+"/V"+"["+
							mFormat.format(new Date(System.currentTimeMillis()))+"]"+":"+
							msg);
				}
			}else{
				// With file output off, each method uses the matching Log level.
				Log.v(tag.toString(),msg);
			}
		}
	}
	
	public synchronized void logI(LogUtils.Tags tag,String msg){
		if(IsOn(tag)){
			if(IsOutputToFile()){
				if(mLogWriter==null){
					Log.d(tag.toString(),msg);
				}else{
					mLogWriter.println(tag.toString()+"/I"+"["+
							mFormat.format(new Date(System.currentTimeMillis()))+"]"+":"+
							msg);
				}
			}else{
				Log.i(tag.toString(),msg);
			}
		}
	}
}
