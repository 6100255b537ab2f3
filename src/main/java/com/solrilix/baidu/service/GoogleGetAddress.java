/*
 * Looks up a readable address by POSTing a JSON location request and joining the reply's region,
 * city, street and street number. The HTTP callback built in the constructor parses the body, then
 * posts either INSERT_ADDR carrying the address object or INSERT_FAIL to mHandler. handleMessage
 * then calls the GoogleGetAddressResault on the handler's thread. getAddr stores the callback and
 * sends the request. Close shuts the HttpComm and drops the handler, so results and failures
 * arriving afterwards are not posted.
 */
package com.solrilix.baidu.service;

import android.os.Handler;
import android.os.Message;

import com.solrilix.baidu.App;
import com.solrilix.baidu.utils.HttpComm;
import com.solrilix.baidu.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGetAddress{
	private final int INSERT_ADDR = 1;
	private final int INSERT_FAIL = 2;
	private HttpComm mHttp = null;
	private Handler mHandler = null;
	private GoogleGetAddressResault mCallback = null;
	private boolean isAddressFail = false;

	public GoogleGetAddress() {
		mHttp = new HttpComm(new HttpComm.IHttpCallback() {

			public int httpResponse(String reqFlag, HttpComm.ResponseType errorCode, HttpResponse hRep) {
				// A transport error, a missing response and a non-200 status each end in
				// showError.
				if (errorCode != HttpComm.ResponseType.SERVER_RESPONSE) {
					log("httpResponse-> Comm error");
					showError();
				} else if (hRep == null) {
					log("httpResponse->Response is null");
					showError();
				} else {
					log("httpResponse->StatusCode:" + hRep.getStatusLine().getStatusCode());
					if (hRep.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						showError();
					} else {
						HttpEntity entity = hRep.getEntity();
						BufferedReader br = null;
						try {
							// The body is read line by line and joined without separators, then
							// expected to have the shape {"location":{"address":{...}}}; a missing
							// key raises JSONException.
							br = new BufferedReader(new InputStreamReader(entity.getContent()));
							StringBuffer sb = new StringBuffer();
							String result = br.readLine();
							while (result != null) {
								log(result);
								sb.append(result);
								result = br.readLine();
							}
							br.close();

							JSONObject tmpJson = new JSONObject(sb.toString());
							tmpJson = (JSONObject) tmpJson.get("location");
							tmpJson = (JSONObject) tmpJson.get("address");
							// Passing the parsed object through mHandler delivers returnAddr on
							// the thread whose looper the handler is bound to. After Close it is
							// dropped, as showError drops failures.
							if (mHandler != null) {
								mHandler.sendMessage(mHandler.obtainMessage(INSERT_ADDR, tmpJson));
							}

						}  catch (IllegalStateException e) {
							logE("IllegalStateException->" + e.getMessage());
							showError();
						}  catch (IOException e) {
							logE("IOException->" + e.getMessage());
							// The reader is closed on this path too.
							try {
								if (br != null) br.close();
							} catch (IOException e2) {
							}
							showError();
						} catch (JSONException e) {
							logE("JSONException->" + e.getMessage());
							showError();
						}
					}

				}
				return 1;
			}
		});
		// A Handler built without a Looper argument binds to the constructing thread's Looper, so
		// that thread must have one, and callbacks run there.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INSERT_ADDR:
					JSONObject data = (JSONObject) msg.obj;
					try {
						StringBuilder sb = new StringBuilder();
						// Present, non-null fields are joined with no separator in the order
						// region, city, street, street_number; e.g. region "A", city "B",
						// street_number "5" gives "AB5". With every field absent the result is "",
						// which is non-null and so reaches the callback as an address.
						if(!data.isNull("region")){
							sb.append(data.getString("region"));
						}
						if(!data.isNull("city")){
							sb.append(data.getString("city"));
						}
						if(!data.isNull("street")){
							sb.append(data.getString("street"));
						}
						if(!data.isNull("street_number")){
							sb.append(data.getString("street_number"));
						}
						if(mCallback != null){
							mCallback.returnAddr(sb.toString());
						}
					} catch (JSONException e) {
						if(mCallback != null){
							mCallback.returnAddr(null);
						}
						logE("INSERT_ADDR->JSONException:" + e.getMessage());
						showError();
					}

					break;
				case INSERT_FAIL:
					// A failure reaches the caller as a null address.
					mCallback.returnAddr(null);
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	private void log(String msg) {
		App.getInstance().getLog().logD(LogUtils.Tags.GetAddress, msg);
	}

	private void logE(String msg) {
		App.getInstance().getLog().logE(LogUtils.Tags.GetAddress, msg);
	}

	/**
	 * Posting goes through mHandler, so once Close has nulled it, failures are silently dropped.
	 */
	private void showError() {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(INSERT_FAIL));
		}
	}

	/**
	 * The request carries version, host, request_address and a location object with longitude and
	 * latitude. The language is zh_CN under a Chinese locale and en_US otherwise. The URL can be
	 * overridden through the system property solrilix.google.url.
	 */
	public void getAddr(Float lat, Float lng, GoogleGetAddressResault callback) {
		mCallback = callback;
		JSONObject holder = new JSONObject();
		try {
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("request_address", true);
			if(Locale.getDefault().getLanguage().equals("zh")){
				holder.put("address_language", "zh_CN");
			}else{
				holder.put("address_language", "en_US");
			}
			JSONObject locationjObject = new JSONObject();
			locationjObject.put("longitude", lng);
			locationjObject.put("latitude", lat);
			holder.put("location", locationjObject);

			mHttp.postJsonReq("GetAddress", System.getProperty("solrilix.google.url", "http://www.google.com/loc/json"), holder);
		} catch (JSONException e) {
			showError();
			logE("getAddr->JSONException:" + e.getMessage());
		}
	}
	
	/**
	 * Both fields are nulled, so the instance cannot send another request afterwards.
	 */
	public void Close(){
		if(mHttp != null){
			mHttp.Close();
			mHttp = null;
		}
		mHandler = null;
	}

	public interface GoogleGetAddressResault {
		void returnAddr(String addr);
	}

}
