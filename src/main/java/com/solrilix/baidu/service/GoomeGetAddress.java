/*
 * Queries an address service by HTTP GET with either an LBS string or a latitude and longitude,
 * always adding mapType G_NORMAL_MAP. The URL comes from the system property solrilix.address.url,
 * or LBS_GET_ADDRESS_INTERFACE when that is unset. Both start overloads cancel any earlier request
 * first, so an instance runs at most one at a time. The CoomixHttp callback parses the JSON reply
 * into AddressInfo and reports to the GoomeGetAddressResault, clearing mIsWorking and coomixHttp.
 * isWorking reads that flag.
 */
package com.solrilix.baidu.service;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoomeGetAddress {
	public interface GoomeGetAddressResault {
		void successful(AddressInfo addressRespond);

		void failed(CoomixHttp.Reasion reasion);
	}

	/**
	 * 40 s in ms, passed to set_timeout.
	 */
	private static final int GET_ADDRESS_TIMEOUT_TIME = 40 * 1000;
	
	static final String LBS_GET_ADDRESS_INTERFACE = "http://api.geoservice.example/ApiService?method=getPositionByMultiLbs";
	
	private GoomeGetAddressResault mResault = null;
	private CoomixHttp coomixHttp = null;
	
	private boolean mIsWorking = false;

	public void start(String lbs_string, GoomeGetAddressResault resault) {

		cancle();
		mIsWorking = true;
		
		mResault = resault;
		// A null LBS string fails with PARAM_ERROR synchronously, before any request is built; an
		// empty string is not rejected here.
		if (lbs_string == null) {
			mIsWorking = false;
			mResault.failed(CoomixHttp.Reasion.PARAM_ERROR);
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("lbs", lbs_string);
		map.put("mapType", "G_NORMAL_MAP");
		coomixHttp = new CoomixHttp(System.getProperty("solrilix.address.url", LBS_GET_ADDRESS_INTERFACE), CoomixHttp.HTTP_TYPE.GET, map, new CoomixHttp.HttpRespond() {

			@Override
			public void received(String rec_string) {
				// An unparseable reply becomes SERVICE_ERROR, while transport errors pass on
				// CoomixHttp's own reason.
				AddressInfo address_respond = AddressJsonParser(rec_string);
				if (address_respond == null) {
					mIsWorking = false;
					mResault.failed(CoomixHttp.Reasion.SERVICE_ERROR);
				} else {
					mIsWorking = false;
					mResault.successful(address_respond);
				}
				coomixHttp = null;
			}

			@Override
			public void error(CoomixHttp.Reasion reasion, String error_string) {
				mIsWorking = false;
				mResault.failed(reasion);
				coomixHttp = null;
			}

		});
		coomixHttp.set_timeout(GET_ADDRESS_TIMEOUT_TIME);
		coomixHttp.star();

	}
	
/**
 * Unlike the LBS overload, there is no parameter check; the coordinates are sent as Float.toString
 * text, e.g. 22.5f becomes "22.5".
 */
public void start(float lat,float lng, GoomeGetAddressResault resault) {
		
		cancle();
		mIsWorking = true;
		
		mResault = resault;

		Map<String, String> map = new HashMap<String, String>();
		map.put("lat", Float.toString(lat));
		map.put("lng", Float.toString(lng));
		map.put("mapType", "G_NORMAL_MAP");
		coomixHttp = new CoomixHttp(System.getProperty("solrilix.address.url", LBS_GET_ADDRESS_INTERFACE), CoomixHttp.HTTP_TYPE.GET, map, new CoomixHttp.HttpRespond() {

			@Override
			public void received(String rec_string) {
				AddressInfo address_respond = AddressJsonParser(rec_string);
				if (address_respond == null) {
					mIsWorking = false;
					mResault.failed(CoomixHttp.Reasion.SERVICE_ERROR);
				} else {
					mIsWorking = false;
					mResault.successful(address_respond);
				}
				coomixHttp = null;
			}

			@Override
			public void error(CoomixHttp.Reasion reasion, String error_string) {
				mIsWorking = false;
				mResault.failed(reasion);
				coomixHttp = null;
			}

		});
		coomixHttp.set_timeout(GET_ADDRESS_TIMEOUT_TIME);
		coomixHttp.star();

	}
	//是否正在工作
	public boolean isWorking(){
		return mIsWorking;
	}

	/**
	 * Stops the outstanding request if there is one; in every case the working flag ends false.
	 */
	public void cancle() {
		if (coomixHttp != null) {
			coomixHttp.stop();
			coomixHttp = null;
		}
		mIsWorking = false;
	}

	/**
	 * The keys address, originalLng, originalLat, lng and lat are all required; any missing one
	 * raises JSONException and yields null. Doubles are narrowed to float.
	 */
	private AddressInfo AddressJsonParser(String address_json_str) {
		AddressInfo address_info = new AddressInfo();
		try {
			JSONObject jsonObject = new JSONObject(address_json_str);
			address_info.address = jsonObject.getString("address");
			address_info.lng_org = (float) jsonObject.getDouble("originalLng");
			address_info.lat_org = (float) jsonObject.getDouble("originalLat");
			address_info.lng_cal = (float) jsonObject.getDouble("lng");
			address_info.lat_cal = (float) jsonObject.getDouble("lat");
			// An original point of exactly (86, 28) has all four coordinates zeroed, which
			// GetAddress then treats as a parameter error.
			if((float)86 == address_info.lng_org && (float)28 == address_info.lat_org){
				address_info.lng_org = 0;
				address_info.lat_org = 0;
				address_info.lng_cal = 0;
				address_info.lat_cal = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			address_info = null;
		}
		return address_info;

	}
	
	/**
	 * The _org fields hold the reply's originalLng and originalLat, and the _cal fields hold its
	 * lng and lat.
	 */
	public static class AddressInfo {
		public String address;
		public float lat_org;
		public float lng_org;
		public float lat_cal;
		public float lng_cal;
	}
	
}
