/*
 * Sends blocking HTTP GET and POST requests that carry a User-Agent built from the system agent,
 * the package name, the SDK version and the app version. setPackageInfo must run first: with a
 * null package name the concat throws, and the request takes the failure path. Neither method
 * throws. On a non-200 status or any exception, each sleeps for AuthConst.WAITFORSERVER ms through
 * waitforServer and then returns "" (GET) or null (POST). Logging goes through DebugOutput, which
 * is silent unless the account singleton's debugOutput flag is true.
 */
package com.galnenia.auth.util;

import android.util.Log;

import com.galnenia.auth.AuthConst;
import com.galnenia.auth.GalneniaAccount;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class AuthUtil {

	public static void DebugOutput(String value)
	{
		if (GalneniaAccount.getInstance().debugOutput == true)
		{
			Log.d(GalneniaAccount.TAG, value);
		}
	}
	
	/**
	 * Static and shared by every request, so the last setPackageInfo call wins for all callers.
	 */
	private static String packageName;
	private static int appVersion;
	
	
	static public void setPackageInfo( String packName , int appVer){
		packageName = packName;
		appVersion = appVer;
	}
	
	/**
	 * Uses "none" as the tag, so the User-Agent ends in "|tag:none".
	 */
	public static String httpGet(String uri)
	{
		return httpGet(uri,"none");
		
	}

	/**
	 * Example: with packageName "com.example" and appVersion 3, the result is
	 * "<http.agent>|package:com.example|sdk:<SDK_VERSION>|app:3".
	 */
	private static String createUserAgent(){
		return (System.getProperty("http.agent").concat("|")).concat("package:")
				.concat(packageName).concat("|").concat("sdk:").concat(GalneniaAccount.SDK_VERSION).concat("|").concat("app:").concat(Integer.toString(appVersion));		
	}
	
	/**
	 * Returns only the first line of a 200 response body. Each call creates its own client and
	 * shuts it down in finally, so no connection is reused between calls.
	 */
	public static String httpGet(String uri,String useragentTag)
	{
		DebugOutput("httpGet=" + uri);
		
		String ret = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
    	
        try {

        	if(GalneniaAccount.getInstance().getIsRetryOff()){
        		DebugOutput("httpGet retryOff");
        		// Zero retries, and false also stops resending requests that were already fully
        		// sent.
        		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
        	}
        	
            HttpParams params = httpClient.getParams();
            
            //use an empty tag if null
            if (useragentTag == null) {
                useragentTag = "";
            }
            
            params.setParameter(CoreProtocolPNames.USER_AGENT, (createUserAgent().concat("|tag:").concat(useragentTag)));
            DebugOutput("UserAgent Write:" + params.getParameter("http.useragent").toString());
            
            // The same value serves as both the connect timeout and the socket read timeout.
            HttpConnectionParams.setConnectionTimeout(params, AuthConst.TIMEOUT_VALUE);
            HttpConnectionParams.setSoTimeout(params, AuthConst.TIMEOUT_VALUE);

        	HttpGet httpget = new HttpGet();
    		httpget.setURI(new URI(uri));

            //Call HTTP request
    		HttpResponse  httpBodyResponse = httpClient.execute(httpget);
            
            // Only exactly 200 counts as success; any other code, including other 2xx, takes the
            // error-and-wait path.
            if( httpBodyResponse.getStatusLine().getStatusCode() == 200 ){
	            InputStream is = httpBodyResponse.getEntity().getContent();
	            BufferedReader bf = new BufferedReader(new InputStreamReader(is,"UTF-8"));
	            try{
	                // Text after the first line break is ignored. An empty body makes readLine
	                // return null, so the method then returns null rather than "".
	                String result = bf.readLine();
	                DebugOutput("httpGetResult=" + result);
	                ret = result;
	            }finally{
	                is.close();
	                bf.close();
	            }
            }
            else{

            	DebugOutput("httpGet Error:" + uri + "," + httpBodyResponse.getStatusLine().getStatusCode());
            	// 2秒スレッドを待機する
            	waitforServer();
            }

        } catch (Exception e) {
        	// Catches URI syntax errors, timeouts and I/O failures alike; the stack trace is
        	// printed only in debug mode, before the same wait as a bad status.
        	if(GalneniaAccount.getInstance().debugOutput == true){
            	e.printStackTrace();
        	}
        	DebugOutput("httpGet Exception:" + uri + e);
        	// 待機を行う
        	waitforServer();
        }finally{
            httpClient.getConnectionManager().shutdown();
        }

        
		return ret;
		
	}
	
	/**
	 * Writes post as the raw request body and parses the whole 200 response as a JSONObject. A
	 * non-200 status or any exception, including a JSON parse error, returns null after the wait.
	 * The User-Agent here has no "|tag:" part.
	 */
	public static JSONObject httpPost( String uri, String post )
	{
		DebugOutput("uri=" + uri);
		DebugOutput("post=" + post);
		JSONObject json = null;
		
				
		HttpURLConnection urlConn = null;
		
		try {
			
			URL url = new URL( uri );
			urlConn = (HttpURLConnection)url.openConnection();
			urlConn.setDoOutput(true);
			urlConn.setRequestMethod("POST");
			urlConn.setConnectTimeout(AuthConst.TIMEOUT_VALUE);
			urlConn.setReadTimeout(AuthConst.TIMEOUT_VALUE);
			urlConn.setRequestProperty("User-Agent",createUserAgent());
			DebugOutput("UserAgent Write:" + urlConn.getRequestProperties().get("User-Agent").toString());
			

			//Write POST data
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(urlConn.getOutputStream()));
			// OutputStreamWriter without a charset encodes with the platform default.
			bw.write(post);
			// The flush pushes the body out before getResponseCode, which sends the request and
			// reads the status.
			bw.flush();

			if( urlConn.getResponseCode() == 200 ){
				InputStreamReader reader = new InputStreamReader(urlConn.getInputStream());
	            BufferedReader bf = new BufferedReader(reader);
	            String line = "";
	            String data = "";
	
	            while ((line = bf.readLine()) != null) {
	                // Lines are joined without their breaks; JSON strings cannot hold raw
	                // newlines, so the parsed result is the same.
	                data += line;
	            }
	            
                DebugOutput("json=" + data);
                json = new JSONObject(data);
            }
            else{
            	// HTTP POST Error log
            	DebugOutput("httpPost Error:" + uri + "," + post + "," + urlConn.getResponseCode());
            	// 2秒スレッドを待機する
            	waitforServer();
            }

		} catch (Exception e) {
			if(GalneniaAccount.getInstance().debugOutput == true){
				e.printStackTrace();
	    	}
			// 2秒スレッドを待機する
			waitforServer();
	    	
		} finally{
			if(urlConn != null)urlConn.disconnect();
		}

		return json;
	}

	/**
	 * Blocks the calling thread, so each failed request costs its timeout plus this pause; an
	 * interrupt ends the sleep early and is swallowed.
	 */
	public static void waitforServer(){
		try {
			// 2秒スレッドを待機する
			Thread.sleep(AuthConst.WAITFORSERVER);
		} catch (InterruptedException e) {
			if(GalneniaAccount.getInstance().debugOutput == true){
				e.printStackTrace();
	    	}
		}
	}
	
}
