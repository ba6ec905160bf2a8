/*
 * Fetches the ad frame for one spot over HTTP off the main thread. Back on the main thread it
 * parses the JSON, stores the decoded tags, hands the refresh interval to the owning ad view and
 * loads one weighted pick into the web view. ObdanexAdView.loadAd makes a new task for each load,
 * and refresh later reads adDatas from the newest task to rotate tags without fetching again.
 */
package com.obdanex.cgatead;

import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdDataTask extends  AsyncTask<String,Integer,String> implements ObdanexConstants {
	private ObdanexWebView mWebView;
	private ObdanexAdView obdanexAdView;
	/**
	 * Null until onPostExecute runs, then a fresh list that may be empty or only partly filled.
	 */
	public AdDataList adDatas;
	private String sUrl;

//	コンストラクタ
	public GetAdDataTask(ObdanexAdView obdanexAdView, ObdanexWebView mWebView){
		this.obdanexAdView = obdanexAdView;
		this.mWebView = mWebView;
		// The base URL can be overridden through the obdanex.server system property, and the spot
		// id forms the last path segment.
		sUrl = System.getProperty("obdanex.server", "http://api.adserver.example") + "/ad_frames/" + obdanexAdView.spotId;
	}

//	非同期処理開始前
	@Override
	protected void onPreExecute() {
	}

//	非同期処理
	@Override
	protected String doInBackground(String... param) {
		String json = null;
		HttpGet http = new HttpGet(sUrl);
	    HttpResponse response = null;
	    HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIME_OUT);
	    HttpConnectionParams.setSoTimeout(httpParameters, SO_TIME_OUT);
	    HttpClient client = new DefaultHttpClient(httpParameters);
	    httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, OBDANEX_UA);

	    try {
	    	response = client.execute(http);
	        StatusLine s = response.getStatusLine();
	        // The status code is only logged, so the body is read below whatever the status.
	        int resultStatusCode = s.getStatusCode();
	        ObdanexLog.d("AdXmaxSend.getResponse: " + "requestURL=" + sUrl);
	        ObdanexLog.d("AdXmaxSend.getResponse: " + "getStatusCode=" + resultStatusCode);
	    } catch (ClientProtocolException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (Exception exception) {
	        ObdanexLog.d("AdXmaxSebd", exception);
	    }
	    if (response != null) {
		    try {
		    	json = EntityUtils.toString(response.getEntity());
		    	ObdanexLog.d("Received json data.");
		    } catch (ParseException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
	    }
	    // Closes the client's connections whether or not a body was read. Null is returned on any
	    // network failure.
	    client.getConnectionManager().shutdown();
	    return json;
	}

//	非同期処理後
	@Override
	protected void onPostExecute(String result) {
        adDatas = new AdDataList();
        // no response was received
        if (result == null) {
        	return;
        }
        try {
			JSONObject rootObj = new JSONObject(result);
			// Expects a status flag, then data holding refresh_interval in seconds and an ad_tags
			// array whose items carry a Base64 js_tag, a distribution_rate and a name.
			Boolean status = rootObj.getBoolean("status");
			if (status == false) {
				return;
			}
			JSONObject jsonData = rootObj.getJSONObject("data");
			JSONArray jsonArr = jsonData.getJSONArray("ad_tags");
			// Seconds become milliseconds, so 30 gives 30000. This runs before the tags are
			// parsed, so rotation can start even if a later tag is malformed.
			obdanexAdView.setRefreshInterval(jsonData.getInt("refresh_interval") * 1000);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = jsonArr.getJSONObject(i);
				// A JSONException anywhere in the loop ends it and skips loading HTML, keeping
				// only the tags added so far.
				byte[] decoded = Base64.decode(obj.getString("js_tag"), Base64.DEFAULT);
				String decoded_tag = "";
				try {
					decoded_tag = new String(decoded, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				AdData adData = new AdData(obj.getInt("distribution_rate"), decoded_tag, obj.getString("name"));
				adData.setJsTag(decoded_tag);
				adData.setDistributionRate(obj.getInt("distribution_rate"));
				adDatas.add(adData);
			}
	        String adHtml = ObdanexAdView.makeHtml(adDatas.retAdTag());
	        mWebView.loadDataWithBaseURL("http://hoge", adHtml, "text/html", "UTF-8", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
