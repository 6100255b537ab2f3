/*
 * Fills in a LocateMessage's address and calibrated coordinates by chaining two lookups:
 * GoomeGetAddress first, with GoogleGetAddress as the fallback or follow-up. start acts only when
 * the message lacks a coordinate or an address, or its address status is -1 or 1. It prefers the
 * message's LBS string over its original latitude and longitude. The outcome goes to the
 * GetAddressResault passed to start. mInfo and mResault are shared by start and both callback
 * fields, so start must run before either callback fires, and cancle tears both lookups down.
 */
package com.solrilix.baidu.service;

import android.util.Log;

import com.solrilix.baidu.App;

import java.util.Locale;

public class GetAddress {
	
	private static final String TAG = "GetAddress";
	
	GoomeGetAddress mGoomeGetAddress = null;
	GoogleGetAddress mGoogleGetAddress = null;
	LocateMessage mInfo = null;
	private GetAddressResault mResault = null;
	
	public void start(LocateMessage info, GetAddressResault resault){
		mInfo = info;
		mResault = resault;
		// When all four coordinates are nonzero, the address is non-empty and the status is
		// neither -1 nor 1, start returns without calling the result callback at all.
		if(info.getLat_org() == 0 || info.getLng_org() == 0 || info.getLat_cal() == 0 || info.getLng_cal() == 0
				|| info.getAddress() == null || info.getAddress().equals("") || 
				info.getAddressStatus() == -1 || info.getAddressStatus() == 1){	
			String lbs_str = info.getLbs();
			if(lbs_str != null && !lbs_str.equals("")){
				Log.d(TAG, "Goome   use Lbs:"+lbs_str);
				mGoomeGetAddress = new GoomeGetAddress();
				mGoomeGetAddress.start(lbs_str,goomeGetAddressResault);
			}else if(0 != info.getLat_org() && 0 != info.getLng_org()){
				Log.d(TAG, "Goome   use lat lng");
				mGoomeGetAddress = new GoomeGetAddress();
				mGoomeGetAddress.start(info.getLat_org(),info.getLng_org(),goomeGetAddressResault);
			}else{
				// With neither an LBS string nor both original coordinates, failure is reported
				// synchronously, before start returns.
				Log.d(TAG, "param error");
				mResault.failed(info, CoomixHttp.Reasion.PARAM_ERROR);
			}
		}
	}
	
	
	/**
	 * Stops whichever lookup is still live, then clears the shared message and the Goome callback
	 * field.
	 */
	public void cancle(){
		if(mGoomeGetAddress != null){
			mGoomeGetAddress.cancle();
			mGoomeGetAddress = null;
		}
		if(mGoogleGetAddress != null){
			mGoogleGetAddress.Close();
			mGoogleGetAddress = null;
		}
		
		mInfo = null;
		goomeGetAddressResault = null;
	}
	
	GoomeGetAddress.GoomeGetAddressResault goomeGetAddressResault = new GoomeGetAddress.GoomeGetAddressResault() {
			
		@Override
		public void successful(GoomeGetAddress.AddressInfo addressRespond) {
			Log.d(TAG, "address="+addressRespond.address+" lat_org:" + addressRespond.lat_org + ",lng_org:" + addressRespond.lng_org);
			// Zero calibrated values count as a parameter error, and GoomeGetAddress's parser
			// produces them when the original point is exactly (86, 28).
			if(addressRespond.lng_cal != 0 && addressRespond.lat_cal != 0){
				mInfo.setLng_org(addressRespond.lng_org);
				mInfo.setLat_org(addressRespond.lat_org);
				// Longitude goes first, and the result is read back as index 0 longitude and index
				// 1 latitude, narrowed from double to float.
				double[] cal = App.getInstance().getMapAdjust().quickQueryAndAdjustLoc(mInfo.getLng_org(), mInfo.getLat_org());
				mInfo.setLng_cal((float)cal[0]);
				mInfo.setLat_cal((float)cal[1]);
				// Only a Chinese-language locale keeps the Goome address; any other locale asks
				// Google even when Goome returned an address.
				if(Locale.getDefault().getLanguage().equals("zh")){
					if(addressRespond.address.equals("")){
						Log.d(TAG, "goome ok,but address is null");
						mGoogleGetAddress = new GoogleGetAddress();
						mGoogleGetAddress.getAddr(addressRespond.lat_cal, addressRespond.lng_cal, googleGetAddressResault);
					}else{
						Log.d(TAG, "goome ok");
						mInfo.setAddress(addressRespond.address);
						mResault.successful(mInfo);
						cancle();
					}
				}else{
					Log.d(TAG, "goome get address err --> using google");
					mGoogleGetAddress = new GoogleGetAddress();
					mGoogleGetAddress.getAddr(addressRespond.lat_cal, addressRespond.lng_cal, googleGetAddressResault);
				}
			}else{
				mResault.failed(mInfo, CoomixHttp.Reasion.PARAM_ERROR);
			}
		}
		
		@Override
		public void failed(CoomixHttp.Reasion reasion) {
			// A failed LBS lookup ends the chain, while a failed coordinate lookup is retried
			// through Google with the original coordinates.
			String lbs_str = mInfo.getLbs();
			if(lbs_str != null && !lbs_str.equals("")){
				Log.d(TAG, "Goome LBS failed");
				Log.d(TAG, "LbsGetAddress failed "+reasion);
				mResault.failed(mInfo, reasion);
				cancle();
			}else{
				Log.d(TAG, "Goome failed --> using google");
				mGoogleGetAddress = new GoogleGetAddress();
				mGoogleGetAddress.getAddr(mInfo.getLat_org(), mInfo.getLng_org(), googleGetAddressResault);
			}
		}
	};
	
	/**
	 * A null address is reported as CONNECT_ERROR; otherwise the address is stored and the
	 * calibrated coordinates are recomputed from the original ones.
	 */
	GoogleGetAddress.GoogleGetAddressResault googleGetAddressResault = new GoogleGetAddress.GoogleGetAddressResault() {
		
		@Override
		public void returnAddr(String addr) {
			if(addr == null){
				Log.d(TAG, "Google failed");
				mResault.failed(mInfo, CoomixHttp.Reasion.CONNECT_ERROR);
			}else{
				Log.d(TAG, "Google failed");
				mInfo.setAddress(addr);
				double[] cal = App.getInstance().getMapAdjust().quickQueryAndAdjustLoc(mInfo.getLng_org(), mInfo.getLat_org());
				mInfo.setLng_cal((float)cal[0]);
				mInfo.setLat_cal((float)cal[1]);
				mResault.successful(mInfo);
			}
			cancle();
		}
	};
	
	public interface GetAddressResault{
		void successful(LocateMessage addressRespond);
		void failed(LocateMessage info,CoomixHttp.Reasion reasion);
	};
	

}
