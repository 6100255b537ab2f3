package com.solrilix.baidu.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solrilix.baidu.App;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

/**
 * Queues HTTP requests and sends them one at a time on a worker looper thread. The callback's
 * return value for each response decides whether the head request is resent, dropped in favour of
 * the next, or left where it is.
 */
public class HttpComm {
	
	private final int HTTP_SOCKET_BUFSIZE = 4096;
	/**
	 * 40000 ms, used as both the connect timeout and the socket read timeout.
	 */
	private final int HTTP_CONNECT_TIMEOUT = 40000;
	
	public enum ResponseType{
		SERVER_RESPONSE,
		COMM_ERROR,
	}
	
	public enum HttpStatus{
		NOTHING,
		REQUESTING,
	}
	
	private enum ReqType{
		POST,
		GET,
	}
	
	private final int HTTP_REQUEST = 1;
	private final int HTTP_RESEND_REQUEST = 2;
	private final int HTTP_SENDNEXT_REQUEST = 3;
	
	private class HttpReqData{
		private String reqFlag;
		private ReqType type;
		private String uri;
		private HttpEntity entity;
		private String contentType;
		
		public HttpReqData() {
			super();
		}
		
		public HttpReqData(String reqFlag,ReqType type, String uri) {
			super();
			this.reqFlag = reqFlag;
			this.uri = uri;
			this.type = type;
		}
		
		public String getReqFlag() {
			return reqFlag;
		}
		public void setReqFlag(String reqFlag) {
			this.reqFlag = reqFlag;
		}
		
		public String getUri() {
			return uri;
		}
		public void setUri(String uri) {
			this.uri = uri;
		}
		public HttpEntity getEntity() {
			return entity;
		}
		public void setEntity(HttpEntity entity) {
			this.entity = entity;
		}
		public String getContentType() {
			return contentType;
		}
		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		public ReqType getType() {
			return type;
		}

		public void setType(ReqType type) {
			this.type = type;
		}
		
		
		
	}
	
	private LinkedList<HttpReqData> mReqList = null;
	
	private ControlThread mThread=null;
	private Looper		mLooper=null;
	private Handler     mHandler=null;
	private HttpStatus mStatus = HttpStatus.NOTHING;
	private IHttpCallback mCallback;
	
	public HttpComm(IHttpCallback callback) {
		mCallback = callback;
	}
	
	/**
	 * Sends the queue head once at start, then reacts to handler messages until the queue empties.
	 * An empty queue quits the looper and clears the thread fields, so the next postReq starts a
	 * new thread.
	 */
	private class ControlThread extends Thread{
		public void run(){
			log("http thread["+this.getId()+"] run...");
			
			Looper.prepare();
			mLooper = Looper.myLooper();
			
			mHandler = new Handler(){
				public void handleMessage(Message msg){
					switch(msg.what){
					case HTTP_REQUEST:
						sendReq();
						break;
					case HTTP_RESEND_REQUEST:
						log("HTTP_RESEND_REQUEST");
						// The status has to return to NOTHING first, or sendReq would see a
						// request still in flight and return.
						mStatus = HttpStatus.NOTHING;
						sendReq();
						break;
					case HTTP_SENDNEXT_REQUEST:
						log("HTTP_SENDNEXT_REQUEST");
						mStatus = HttpStatus.NOTHING;
						// The head is always the request just answered, so removing it leaves the
						// next one at the front. postReq takes the same lock, so it adds either
						// before the check below or after mThread is cleared, and then starts a
						// new thread.
						synchronized (HttpComm.this) {
						if( mReqList.size() != 0){
							mReqList.removeFirst();
						}
					
						if( 0 == mReqList.size()){
							log("HTTP_SENDNEXT_REQUEST->request list is null");
							if(mLooper!=null){
								mLooper.quit();
							}
							mThread = null;
							break;
						}
						}
						sendReq();
						break;
					default:
						break;
					}
				}
			};
			
			// postReq posts no message when it starts this thread, so the first request is sent
			// directly here.
			sendReq();
			Looper.loop();
			log("http thread exit!!!!!!!!!");
			// Cleared unless a newer thread has taken over; SENDNEXT or Close has cleared mThread.
			synchronized (HttpComm.this) {
				if(mThread == null || mThread == this){
					mThread = null;
					mHandler=null;
					mLooper=null;
				}
			}
		}
	}
	
	private void sendReq(){
		log("sendReq");
		ResponseType responseType =  ResponseType.COMM_ERROR;
		HttpResponse response = null;
		HttpUriRequest httpuri = null;
		
		// Only one request may be in flight. The status stays REQUESTING until a RESEND or
		// SENDNEXT message resets it.
		if(mStatus != HttpStatus.NOTHING){
			log("sendReq->requesting,not request agin.");
			return;
		}
		mStatus = HttpStatus.REQUESTING;
		// This thread's own handler: after Close a newer thread's may take mHandler's place.
		Handler handler = mHandler;
		
		HttpReqData reqData = mReqList.getFirst();
		if(reqData==null){
			log("sendReq->request list is null");
			mStatus = HttpStatus.NOTHING;
			return;
		}
		
		HttpClient httpClient = getHttpClient();
		switch(reqData.getType()){
		case POST:
			httpuri = new HttpPost(reqData.getUri());
			((HttpPost)httpuri).setEntity(reqData.getEntity());
			break;
		case GET:
			new HttpGet(reqData.getUri());
			break;
		default:
			logE("sendReq->unknow request type!");
			return;
		}
		
		// After a ClientProtocolException or IOException the callback still runs, with COMM_ERROR
		// and a null response.
		try{
			httpuri.setHeader("Accept", "*/*");
			httpuri.setHeader("Content-Type",reqData.getContentType());
			log("httpclient execute");
			response = httpClient.execute(httpuri);
			
			responseType = ResponseType.SERVER_RESPONSE;
		}catch(ClientProtocolException e){
			logE("ClientProtocolException:"+e.getMessage());
			responseType = ResponseType.COMM_ERROR;
		} catch (IOException e) {
			logE("IOException:"+e.getMessage());
			responseType = ResponseType.COMM_ERROR;
		}
		
		log("httpResponse");
		// The callback decides: 0 sends the same request again, 1 moves on to the next one.
		switch(mCallback.httpResponse(reqData.getReqFlag(), responseType, response)){
		case 0:
			if(handler!=null)
				handler.sendMessage(handler.obtainMessage(HTTP_RESEND_REQUEST));
			break;
		case 1:
			if(handler!=null)
				handler.sendMessage(handler.obtainMessage(HTTP_SENDNEXT_REQUEST));
			break;
		// Any other value posts no message and leaves the status REQUESTING, so later sendReq
		// calls return early.
		default:
			break;
		}		
		// The callback is done with the response, so the client lets its connection go.
		httpClient.getConnectionManager().shutdown();
	}
	
	private void post(){
		getHttpClient();
	}
	
	/**
	 * Each call builds a new client: HTTP/1.1, UTF-8 content charset, redirects followed.
	 * SO_TIMEOUT is set twice to the same value.
	 */
	private HttpClient getHttpClient(){
		HttpParams httpParams=new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_CONNECT_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(httpParams, HTTP_SOCKET_BUFSIZE);
		HttpClientParams.setRedirecting(httpParams, true);
		HttpProtocolParams.setUserAgent(httpParams, "Mozilla/5.0");
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

		HttpClient httpClient = new DefaultHttpClient(httpParams);
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT,
				new Integer(HTTP_CONNECT_TIMEOUT));
		
		return httpClient;
	}
	
	public interface IHttpCallback{
		int httpResponse(String reqFlag,ResponseType type,HttpResponse response);
	}
	
	private void log(String msg){
		App.getInstance().getLog().logD(LogUtils.Tags.HttpComm, this.toString()+"=>"+msg);
	}
	
	private void logE(String msg){
		App.getInstance().getLog().logE(LogUtils.Tags.HttpComm, this.toString()+"=>"+msg);
	}
	
	/**
	 * Always returns 0. A request added to an empty queue, or with no worker thread, triggers
	 * sending: it starts the worker thread, or posts HTTP_REQUEST if one is running. Later requests
	 * wait for SENDNEXT.
	 */
	public synchronized int postReq(String reqFlag, String uri, String contentType, HttpEntity httpEntity){
		if(mReqList==null){
			mReqList = new LinkedList<HttpReqData>();
		}
		
		HttpReqData reqData=new HttpReqData(reqFlag,ReqType.POST,uri);
		reqData.setContentType(contentType);
		reqData.setEntity(httpEntity);
		mReqList.add(reqData);
		
		if(mReqList.size()==1 || mThread==null){
			if(mThread==null){
				mThread = new ControlThread();
				mThread.start();
			}else{
				mHandler.sendMessage(mHandler.obtainMessage(HTTP_REQUEST));
			}
				
		}
		return 0;
	}
	
	/**
	 * Returns -1 if the string cannot be turned into an entity, otherwise postReq's result.
	 */
	public int postXmlReq(String reqFlag, String uri, String xmlString){
		try {
			StringEntity entity = new StringEntity(xmlString);
			return postReq(reqFlag, uri, "text/xml", entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	public int postJsonReq(String reqFlag, String uri, JSONObject jsonObj){
		
		
		try {
			StringEntity stringEntity=new StringEntity(jsonObj.toString());
			return postReq(reqFlag, uri, "application/json", stringEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -1;
		}
		
	}
	
	/**
	 * Acts only while a request is in flight: it quits the worker looper, drops the thread
	 * references and the request in flight. Queued requests stay in the list and go out from the
	 * thread that the next postReq starts.
	 */
	public synchronized void Close(){
		log("Close->mStatus:"+mStatus);
		if(mStatus==HttpStatus.REQUESTING){
			if(mThread!=null){
				mLooper.quit();
				mThread=null;
				mHandler = null;
				mLooper=null;
				mReqList.removeFirst();
			}
			mStatus = HttpStatus.NOTHING;
		}
	}
}
