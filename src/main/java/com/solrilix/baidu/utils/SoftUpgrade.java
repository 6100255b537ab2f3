/*
 * Registers the app with a server and reports the server's upgrade and ad-display answer to an
 * IRegCallback. register stores the callback, builds a JSON body from the device ID, app version,
 * phone model and tracker IDs from the t_tracker_info table, and posts it through HttpComm. The
 * HttpComm callback turns a 200 reply body into a JSONObject and hands it to mHandler after 200
 * ms. The handler then reads NewVer, NewAPK and DisplayAD and calls regResult. A transport
 * failure, missing response or entity, or a read or parse error instead posts COMM_ERROR, which
 * calls Close.
 */
package com.solrilix.baidu.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.solrilix.baidu.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftUpgrade {
	
	/**
	 * newVer and newAPK stay null when the reply has no NewAPK key, and dispAD is true unless
	 * DisplayAD says otherwise.
	 */
	public interface IRegCallback{
		void regResult(String newVer, String newAPK, boolean dispAD);
	}
	
	private final int REG_RESULT = 1;
	private final int COMM_ERROR = 2;
	
	
	private void log(String msg)
	{
		App.getInstance().getLog().logD(LogUtils.Tags.SoftUpgrade, msg);
	}
	
	private void logE(String msg)
	{
		App.getInstance().getLog().logE(LogUtils.Tags.SoftUpgrade, msg);
	}
	
	/**
	 * Appends a newline after every line, including the last, and closes the stream in finally; on
	 * a read IOException it returns what was read so far.
	 */
	private static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}


	/**
	 * Built with the no-argument constructor during field setup, so it runs on the Looper of the
	 * thread that created this object; the HTTP callback only posts messages to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case REG_RESULT:
				{
					JSONObject json = (JSONObject)msg.obj;
					String newVer = null;
					String newApk = null;
					boolean displayAD = true;
	
					try {
						// NewVer is read only when NewAPK exists; if NewAPK is present but NewVer
						// is missing, getString throws and regResult is not called.
						if(json.has("NewAPK"))
						{
							newVer = json.getString("NewVer");
							newApk = json.getString("NewAPK");
						}
						if(json.has("DisplayAD"))
							displayAD = json.getBoolean("DisplayAD");
						
						// Null after Close, so a reply that arrives after closing is dropped.
						if(mRegCallback != null)
							mRegCallback.regResult(newVer, newApk, displayAD);
					} catch (JSONException e) {
						logE("JSONException:" + e.getMessage());
					}
				}
				break;
				case COMM_ERROR:
					// Any communication error ends the session: the callback is dropped and
					// HttpComm is closed.
					Close();
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	private IRegCallback mRegCallback = null;
	private HttpComm mHttp;
	/**
	 * Returns null when the query gives no cursor or no rows; otherwise it returns the tracker_id
	 * values, skipping null, empty and the literal text "null".
	 */
	private ArrayList<String> getTrackerId()
	{
		ArrayList<String> trackerList = new ArrayList<String>(); 
		Cursor data = App.getInstance().getDB()
				.query("select * from t_tracker_info");
		
		if(data != null && data.getCount() != 0)
		{
			while(data.moveToNext())
			{
				int idx = data.getColumnIndex("tracker_id");
				String trackerId;
				if(idx >=0)
				{
					trackerId = data.getString(idx);
					if(trackerId != null && !trackerId.equals("null") && !trackerId.equals(""))
						trackerList.add(trackerId);
				}
			}
			data.close();
		}
		else
		{
			if(data != null)
				data.close();
			
			return null;
		}

		return trackerList;
	}

	public SoftUpgrade()
	{
		mHttp = new HttpComm(new HttpComm.IHttpCallback() {
			
			@Override
			public int httpResponse(String reqFlag, HttpComm.ResponseType type,
					HttpResponse response) {
				// Every path returns 1; failures before parsing post COMM_ERROR after 200 ms.
				if(type != HttpComm.ResponseType.SERVER_RESPONSE)
				{
					log("httpResponse-> Comm error");
					mHandler.sendMessageDelayed(mHandler.obtainMessage(COMM_ERROR), 200);
					return 1;
				}
				
				if(response == null)
				{
					log("httpResponse->Response is null");
					mHandler.sendMessageDelayed(mHandler.obtainMessage(COMM_ERROR), 200);
					return 1;
				}
				
				log("httpResponse->StatusCode:" + response.getStatusLine().getStatusCode());
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					log("httpResponse->Parse entity");
					HttpEntity entity = response.getEntity();
					
					if (entity == null) {
						log("httpResponse->entity is null");
						mHandler.sendMessageDelayed(mHandler.obtainMessage(COMM_ERROR), 200);
						return 1;
			        }
					
		            try {
		            	InputStream instream = entity.getContent();
		            	String resultString= convertStreamToString(instream);
		            	// Close the stream.
		            	instream.close();
		            	
		            	log("resultString:" + resultString);
		            	JSONObject json=new JSONObject(resultString);
		            	// The parsed JSON goes to the handler, so regResult runs on the handler's
		            	// thread.
		            	mHandler.sendMessageDelayed(mHandler.obtainMessage(REG_RESULT, json), 200);
		            	return 1;
		            } catch (IllegalStateException e) {
		            	logE("IllegalStateException:" + e.getMessage());
		            } catch (IOException e) {
		            	logE("IOException:" + e.getMessage());
		            } catch (JSONException e) {
		            	logE("JSONException:" + e.getMessage());
		            }
		            
		            // Reached only when reading or parsing the body threw.
		            mHandler.sendMessageDelayed(mHandler.obtainMessage(COMM_ERROR), 200);
		            return 1;
				}
			
				// A status other than 200 posts nothing, so neither regResult nor Close follows.
				return 1;
			}
		});
	}
	
	/**
	 * The callback is stored before posting so the reply can reach it; a JSONException while
	 * building the body is only printed, and no request is sent.
	 */
	public void register(Context context, IRegCallback callback)
	{
		mRegCallback = callback;
		
		JSONObject json=new JSONObject();
		TelephonyManager telmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);				
		try {
			json.put("SoftCode", "SolriLixBaidu");
			
			json.put("IMEI",telmgr.getDeviceId());
			json.put("VerCode", App.getInstance().getVerCode());
			json.put("VerName", App.getInstance().getVerName());
			
			Build build = new Build();
			json.put("PhoneModel", build.MODEL);
			
			JSONArray mJSONArray=new JSONArray();
			ArrayList<String> list = getTrackerId();
			if (list!=null)
				for (String tracker_id : list) {
					mJSONArray.put(tracker_id);
				}
			// An empty array is sent when no tracker IDs were found.
			json.put("deviceID",mJSONArray);
			
			// The URL comes from the solrilix.register.url system property, falling back to a
			// built-in address; the request is tagged REGISTER.
			mHttp.postJsonReq("REGISTER", System.getProperty("solrilix.register.url", "http://203.0.113.10:8002"), json);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Also called from the handler on COMM_ERROR, so callers need not call it after a failure.
	 */
	public void Close()
	{
		log("SoftUpgrade close");
		mRegCallback = null;
		mHttp.Close();
	}
}
