/*
 * Runs one HTTP request per instance on a background thread and hands the outcome to a HttpRespond
 * callback through a Handler bound to the constructing thread. The constructor chosen fixes the
 * parameter form: a map for GET, a name-value list for a form POST, a string for POST_STRING.
 * star() builds the delivery runnable, checks connectivity, then starts the worker that picks
 * doGet, doPost or doPostString. Every outcome passes through Respond, which stores code and text
 * in fields that the runnable reads. A session cookie captured by doGet is static, shared by all
 * instances and sent on later GETs.
 */
package com.solrilix.baidu.service;

import android.os.Handler;
import android.util.Log;

import com.solrilix.baidu.App;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class CoomixHttp  {

	/**
	 * Internal outcome kinds; the delivery runnable reports three of them as SERVICE_ERROR,
	 * PARAM_ERROR as PARAM_ERROR and EXCEPTION as UNKNOW_ERROR.
	 */
	private enum RespondCode
	{
		RECEIVED_SUCCESSFUL,
		HTTP_STATUS_ERROR,
		CLIENT_PROTOCOL_EXCEPTION,
		PARAM_ERROR,
		IO_EXCEPTION,
		EXCEPTION
	}
	
	/**
	 * Holds the name=value part of a cookie before its first ';'; only doGet sets it and only GET
	 * requests send it.
	 */
	public static String mHttpSession = null;
	private CoomixHttp.HttpRespond mHttpRespond = null;
	private Map<String, String> mHttpGetParameters = null;
	private List<NameValuePair> mHttpPostParameters = null;
	private String mHttpStringParameters = null;
	private String mURL = null;
	private Thread mThread = null;
	private RespondCode mRespondCode = null;
	private String mRespondString = null;
	private int mHttpStateCode = 0;
	private boolean mHttpConnecting = false;
	/**
	 * Created during construction, so the constructing thread needs a Looper, and results are
	 * posted to that thread.
	 */
	private Handler handler=new Handler();
	public enum HTTP_TYPE
	{
		GET,														
		POST,	
		POST_STRING,
	}
	public enum Reasion
	{
		SERVICE_ERROR,
		CONNECT_ERROR,
		PARAM_ERROR,
		UNKNOW_ERROR
	}
	
	private Runnable mRunnable = null;
	private HTTP_TYPE mHttpType = null;
	/**
	 * Milliseconds, used for both the connect and the read timeout; set_timeout must run before
	 * star() to take effect.
	 */
	private int timeout_time = 40000;
	
    /**
     * Callbacks run on the handler's thread, and at most one of them fires per request; none fires
     * once stop() has cleared the listener.
     */
    public interface HttpRespond  
    {  
    	public void  received(String msg);  
    	public void error(Reasion reason, String msg);
    }  
    
    /**
     * For GET; each map entry becomes a query parameter appended to the url.
     */
    public CoomixHttp(String url,HTTP_TYPE type,Map<String, String> parameters,HttpRespond httpReceive)
	{
		super();
		mURL = url;
		mHttpGetParameters = parameters;
		mHttpRespond = httpReceive;
		mHttpType = type;
		// Cleared by the worker thread when the request ends, or by star() when it finds no network.
		mHttpConnecting = true;
	}
    
    /**
     * For a form POST, with the list sent as a url-encoded body.
     */
    public CoomixHttp(String url,HTTP_TYPE type,List<NameValuePair> parameters,HttpRespond httpReceive)
	{
		super();
		mURL = url;
		mHttpPostParameters = parameters;
		mHttpRespond = httpReceive;
		mHttpType = type;
		mHttpConnecting = true;
	}
    
    /**
     * For POST_STRING, with the string sent as the request body.
     */
    public CoomixHttp(String url,HTTP_TYPE type,String parameters,HttpRespond httpReceive)
	{
		super();
		mURL = url;
		mHttpStringParameters = parameters;
		mHttpRespond = httpReceive;
		mHttpType = type;
		mHttpConnecting = true;
	}
    
    public void set_timeout(int time)
    {
    	timeout_time = time;
    }
    
    /**
     * The delivery runnable must exist before any result arrives, because Respond posts it and is
     * called right away when there is no network.
     */
    public void star()
    {
    	mRunnable = new Runnable()
		{
    		public void run() 
    		{
    			// The listener is read at delivery time, so a stop() made after posting still
    			// drops the result.
    			if(mHttpRespond != null)
    			{
    				switch(mRespondCode)
    				{
    				case  RECEIVED_SUCCESSFUL:
    	    			mHttpRespond.received(mRespondString);
    					break;
    					
    				case  HTTP_STATUS_ERROR:
    				case  CLIENT_PROTOCOL_EXCEPTION:
    				case  IO_EXCEPTION:
    					mHttpRespond.error(Reasion.SERVICE_ERROR, mRespondString);
    					break;
    					
    				case  PARAM_ERROR:
    					mHttpRespond.error(Reasion.PARAM_ERROR, mRespondString);
    					break;
    					
    				case  EXCEPTION:
    					mHttpRespond.error(Reasion.UNKNOW_ERROR, mRespondString);
    					break;		
    				
    				default:
    					break;
    				}
    			}
    		} 
    	};
    	
    	// Without network no thread starts, and the callback gets SERVICE_ERROR with a fixed
    	// message.
    	if(App.getInstance().getNetWorkManager().isNetWorkConnected() == true)
    	{
    		mThread = new Thread()
    		{  
    			@Override  
    			public void run()   
    			{  
    				super.run();  
    				HttpClient httpClient = getHttpClient();
    				// A type that does not match the constructor's parameter form, or null
    				// parameters, sends nothing and fires no callback, though mHttpConnecting
    				// still turns false.
    				if(mHttpType == HTTP_TYPE.GET && mHttpGetParameters != null)
    				{
    					doGet(httpClient, mURL, mHttpGetParameters);
					}
					else if(mHttpType == HTTP_TYPE.POST && mHttpPostParameters != null)
					{
						doPost(httpClient, mURL, mHttpPostParameters);
					}
					else if(mHttpType == HTTP_TYPE.POST_STRING && mHttpStringParameters != null)
					{
						doPostString(httpClient, mURL, mHttpStringParameters);
					}
					// Closes the connections and sockets of this request's client.
					httpClient.getConnectionManager().shutdown();
					// Cleared on the worker thread, which can happen before the posted result
					// reaches the callback.
					mHttpConnecting = false;
    			}  
    			@Override  
    			public synchronized void start()   
    			{  
    				super.start();
    			}  
    		};
    		
    		mThread.start();
    	}
    	else
    	{
    		mHttpConnecting = false;
    		Respond(RespondCode.HTTP_STATUS_ERROR, 0, "Error!network not connect");
    	}
    }
    
    /**
     * Posts the single shared runnable, so it reports whatever code and text the fields hold when
     * it runs.
     */
    public void Respond(RespondCode respond_code, int http_state_code, String respond_string)
    {
		mRespondCode = respond_code;
		mRespondString = respond_string;
		mHttpStateCode = http_state_code;
		handler .post(mRunnable);
    }
    
	/**
	 * Builds a new client for each request with both timeouts at timeout_time, an 8 KB socket
	 * buffer, redirects followed and a fixed user agent.
	 */
	private HttpClient getHttpClient()
	{
		HttpParams httpParams = new BasicHttpParams();
		//设置连接超时
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout_time); 
		//设置读取超时
		HttpConnectionParams.setSoTimeout(httpParams, timeout_time);  
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClientParams.setRedirecting(httpParams, true);
		String userAgent = "android newttl";  
		HttpProtocolParams.setUserAgent(httpParams, userAgent);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, timeout_time);
		return httpClient;
	}
	
	/**
	 * Each pair is appended as "&key=value" and no '?' is added, so the url given must already
	 * carry the start of its query.
	 */
	private void doGet(HttpClient httpClient, String url,Map<String, String> mHttpGetParameters)
	{
		/**
		 * make param
		 */
		String paramStr = "", paramValue = "", paramValueUrl = "";
		Iterator<?> iter = mHttpGetParameters.entrySet().iterator();
		while (iter.hasNext())
		{
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			paramValue = (String) entry.getValue();
			try
			{
				// Values are URL-encoded twice, except under key "lbs", which goes in as is; a
				// space becomes "+" and then "%2B".
				if(!key.equals("lbs"))
				{
					paramValueUrl = URLEncoder.encode(paramValue, "UTF-8");
					paramValueUrl = URLEncoder.encode(paramValueUrl, "UTF-8");
				}
				else
				{
					paramValueUrl = paramValue;
				}
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				// An encoding failure stops before any HTTP call and is reported as PARAM_ERROR.
				Respond(RespondCode.PARAM_ERROR, 0, "Error:"+e.getMessage().toString());
				return;
			}
			my_log("val :"+paramValue + "   val_for_url :"+paramValueUrl);
			paramStr = paramStr + "&" + key + "=" + paramValueUrl;
		}
		if (!paramStr.equals(""))
		{
			url = url + paramStr;
		}
		my_log("URL=========" + url);
		
		HttpGet httpRequest = new HttpGet(url);
		if (mHttpSession != null)
		{
			httpRequest.addHeader("Cookie", mHttpSession);
		}
		try 
		{
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Only the first Set-Cookie header is kept, and its attributes are dropped: "sid=abc;
			// Path=/" stores "sid=abc".
			Header header = httpResponse.getFirstHeader("Set-Cookie");
			if (header != null)
			{
				String sessionStr = header.getValue();
				int sessionEnd = sessionStr.indexOf(";");
				mHttpSession = sessionEnd >= 0 ? sessionStr.substring(0, sessionEnd) : sessionStr;
			}
			int StatusCode = httpResponse.getStatusLine().getStatusCode();
			// Only status 200 counts as success; any other status reports its status line as the
			// text.
			if (StatusCode == HttpStatus.SC_OK) 
			{
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				Respond(RespondCode.RECEIVED_SUCCESSFUL, StatusCode, strResult);
			} 
			else 
			{
				Respond(RespondCode.HTTP_STATUS_ERROR, StatusCode, "Error:"+httpResponse.getStatusLine().toString());
			}
		} 
		catch (ClientProtocolException e) 
		{
			// ClientProtocolException is a subclass of IOException, so this catch has to come
			// first to keep its own code.
			Respond(RespondCode.CLIENT_PROTOCOL_EXCEPTION, 0, "ClientProtocolException");
		}
		catch (IOException e) 
		{
			Respond(RespondCode.IO_EXCEPTION, 0, "IOException");
		}
		catch(Exception e)
		{
			Respond(RespondCode.EXCEPTION, 0, "Exception");
		}
	}
	
	private void doPost(HttpClient httpClient, String url,List<NameValuePair> parames)
	{
		HttpPost httpRequest = new HttpPost(url);
		
		try 
		{
			// Sends the pairs as a UTF-8 url-encoded form body; no session cookie is sent or
			// captured on this path.
			httpRequest.setEntity(new UrlEncodedFormEntity(   parames, "UTF-8")); 
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int StatusCode = httpResponse.getStatusLine().getStatusCode();
			if (StatusCode == HttpStatus.SC_OK) 
			{
				// As in doGet, a body without a charset is read as UTF-8.
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				Respond(RespondCode.RECEIVED_SUCCESSFUL, StatusCode, strResult);
			} 
			else 
			{
				Respond(RespondCode.HTTP_STATUS_ERROR, StatusCode, "Error:"+httpResponse.getStatusLine().toString());
			}
		} 
		catch (ClientProtocolException e) 
		{
			Respond(RespondCode.CLIENT_PROTOCOL_EXCEPTION, 0, "ClientProtocolException");
		}
		catch (IOException e) 
		{
			Respond(RespondCode.IO_EXCEPTION, 0, "IOException");
		}
		catch(Exception e)
		{
			Respond(RespondCode.EXCEPTION, 0, "Exception");
		}
	}
	
	private void doPostString(HttpClient httpClient, String url,String str)
	{
		HttpPost httpRequest = new HttpPost(url);
		
		try 
		{
			// Sends the string as a UTF-8 text body without the session cookie.
			httpRequest.setEntity(new StringEntity(str, "UTF-8")); 
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int StatusCode = httpResponse.getStatusLine().getStatusCode();
			if (StatusCode == HttpStatus.SC_OK) 
			{
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				Respond(RespondCode.RECEIVED_SUCCESSFUL, StatusCode, strResult);
			} 
			else 
			{
				Respond(RespondCode.HTTP_STATUS_ERROR, StatusCode, "Error:"+httpResponse.getStatusLine().toString());
			}
		} 
		catch (ClientProtocolException e) 
		{
			Respond(RespondCode.CLIENT_PROTOCOL_EXCEPTION, 0, "ClientProtocolException");
		}
		catch (IOException e) 
		{
			Respond(RespondCode.IO_EXCEPTION, 0, "IOException");
		}
		catch(Exception e)
		{
			Respond(RespondCode.EXCEPTION, 0, "Exception");
		}
	}
	
	/**
	 * Only drops the callback; the request keeps running until it ends and its result is
	 * discarded.
	 */
	public void stop()
	{
		this.mHttpRespond = null;
	}
	
    private void my_log(String s)
    {
    	Log.d("http", s);
    }
    
    /**
     * True from construction until the worker finishes or star() finds no network, so it is also
     * true before star() is called.
     */
    public boolean getConnecting()
    {
    	return mHttpConnecting;
    }
}
