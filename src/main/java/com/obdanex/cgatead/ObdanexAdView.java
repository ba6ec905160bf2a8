/*
 * Banner container that hosts one ObdanexWebView, fetches ad tags through GetAdDataTask and
 * rotates among them on a timer. Callers construct it, call init to size and attach the web view,
 * then call loadAd. The task's reply sets the refresh interval, which starts the timer. pause and
 * resume stop and restart rotation, and each tick moves to the main thread to show a new weighted
 * pick from the last fetched tags.
 */
package com.obdanex.cgatead;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

public class ObdanexAdView extends FrameLayout{
    private ObdanexWebView mWebView;
    private Handler mHandler = new Handler();
    private Timer mTimer;
    public int refreshInterval = 0;
	/**
	 * Refers to this view so that the timer task's inner runnable can call refresh.
	 */
	private ObdanexAdView mInstance = null;
	public String apiKey;
	public int spotId;
	private GetAdDataTask task;
	private ObdanexError mObdanexError;
	public ObdanexAdListener mListener;
	
	public ObdanexError getObdanexError(){
		return mObdanexError;
	}
	
	public ObdanexAdView(Context context, String inputApiKey, int inputSpotId) {
        super(context);
    	mWebView = new ObdanexWebView(context);
    	mInstance = this;
    	task = null;
    	mListener = null;
    	apiKey = inputApiKey;
    	spotId = inputSpotId;
	}
	
	/**
	 * Error kinds, each with a numeric code from 840 to 844 and a readable message.
	 */
	public enum ObdanexError {
		AD_SIZE_TOO_LARGE(840,"Ad size will not fit on screen."),
		INVALID_RESPONSE_TYPE(841,"Response type is invalid."),
		FAILED_AD_REQUEST(842,"Failed to Ad request."),
		FAILED_AD_DOWNLOAD(843,"Failed to Ad download."),
		AD_SIZE_DIFFERENCES(844,"Ad size differences.");
		private int code;
		private String message;
		private ObdanexError(int code, String message){
			this.code = code;
			this.message = message;
		}
		
		public int getCode(){
			return code;
		}
		
		public String getMessage(){
			return message;
		}
	}
	
    public void init(int width, int height) {
    	// Width and height are in dp; for example, 320x50 at 480 dpi becomes 960x150 px.
    	LayoutParams params = new FrameLayout.LayoutParams((int) dpToPx(width), (int) dpToPx(height));
    	ObdanexLog.d("dp = [width] " + width + ",[height] " + height);
        ObdanexLog.d("px = [width] " + (int) dpToPx(width)+ ",[height] " + (int) dpToPx(height));
        mWebView.setLayoutParams(params);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        addView(mWebView);
        mTimer = null;
    }
    
    public float dpToPx(int dp) {
      float pixels;
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      // densityDpi/160 is the px-per-dp scale, so 320 dpi gives 2 and 50 dp becomes 100 px. pxToDp
      // divides by the same factor.
      pixels = dp*(metrics.densityDpi/160f);
      return pixels;
    }
    
    public float pxToDp(int px) {
    	float dp;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        dp = px/(metrics.densityDpi/160f);
        return dp;
      }
    
	public void loadAd() {
		if (isConnected(getContext()) == true) {
			// Replaces the previous task, so refresh only reads tags from the latest load.
			task = new GetAdDataTask(this, mWebView);
			task.execute();
			ObdanexLog.d("Start load addata");
		} else {
			ObdanexLog.d("Not Connected.");
		}
	}
	public void refresh() {
		// a reload's tags arrive in its onPostExecute; until then no turn is taken
		if (refreshInterval != 0 && task.adDatas != null) {
			String js_tag = task.adDatas.retAdTag();
            mWebView.loadDataWithBaseURL("http://hoge", makeHtml(js_tag), "text/html", "UTF-8", null);
            ObdanexLog.d("Rotate. spotID : " + spotId);

		}
	}

    public void resume(){
		// Timer rejects a non-positive period, so no rotation without an interval
		if (mTimer == null && refreshInterval > 0){
	        // A daemon timer whose first tick comes after one interval and then every interval
	        // after that.
	        mTimer = new Timer(true);
	        mTimer.schedule(new MyTimerTask(),refreshInterval,refreshInterval);
	        ObdanexLog.d("Rotation started.");
		}
    }
    
    public void pause(){
		if (mTimer != null){
			mTimer.cancel();
			// A cancelled Timer cannot be scheduled again, so it is dropped and resume builds a
			// new one.
			mTimer = null;
	        ObdanexLog.d("Rotation stopped.");
		}
    }
    
    public void setRefreshInterval(int interval){
    	// resume only starts a timer when none is running, so a new interval set while rotating
    	// keeps the old period until pause and resume.
    	refreshInterval = interval;
    	resume();
    }

    class MyTimerTask extends TimerTask {
    	@Override
    	public void run(){
    		// Timer threads are not the UI thread. Posting to mHandler runs refresh, and its
    		// WebView calls, on the thread that created this view.
    		mHandler.post(new Runnable() {
    			@Override
    			public void run(){
    				mInstance.refresh();
    			}
    		});
    	}
    }
    
    public static String makeHtml(String js_tag) {
    	// The script clears the style attribute of every div every 100 ms, and the tag is inserted
    	// as the body without escaping.
    	String adHtml = 
            "<!DOCTYPE html>" + 
                "<html>" + 
                    "<head>" +
                	"<script>"+
                	"window.setInterval(function() { "+
                	    "var tags = document.getElementsByTagName('div'); "+
                	    "for (i = 0; i < tags.length; i++) { "+
                	     "tags[i].removeAttribute('style'); "+
                	    "} "+
                	"}, 100);"+
                	"</script>" +
                        "<meta charset='UTF-8'>" +
                        "<meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
                    "</head>" +
                    "<body style='margin:0; padding:0;'>" + 
                        js_tag + 
                    "</body>" +
                "</html>";
            return adHtml;	
    }
    public void setListener(ObdanexAdListener listener){
    	mListener = listener;
    }
    public void removeListener(){
    	mListener = null;
    }
    static boolean isConnected(Context context) {  
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        // With no active network the result is false, and loadAd then skips the request.
        NetworkInfo info = cm.getActiveNetworkInfo();  
        return (info != null && info.isConnected());  
    }  
    
}
