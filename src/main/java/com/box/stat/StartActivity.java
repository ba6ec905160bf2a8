/*
 * Splash screen shown before the game. It sizes and centres a logo image from the assets to suit
 * the orientation, and opens a web page when the logo is tapped. After five seconds it starts
 * AppActivity and finishes itself. MobclickAgent is told of every resume and pause, and one
 * Handler both schedules the delayed switch and cancels it.
 */
package com.box.stat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.cpp.AppActivity;

public class StartActivity extends Activity {
	private ImageView logo;
	private Handler handler = new Handler();
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is resolved by name at run time instead of through a generated R constant.
		setContentView(getResources().getIdentifier(getPackageName() + ":" + "layout/activity_start", null, null));
		startDetective();
		addCnzzStatistics();
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
	  super.onPause();
	  MobclickAgent.onPause(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending five-second switch, so a splash that is destroyed early never starts
		// AppActivity afterwards.
		handler.removeCallbacksAndMessages(null);
	}
	
	public void addCnzzStatistics() {
	}
	
	public void startDetective(){
		logo = (ImageView) findViewById(getResources().getIdentifier(getPackageName() + ":" + "id/touch_logo", null, null));  //imageview对象
		logo.setScaleType(ImageView.ScaleType.FIT_XY); 
		
		WindowManager wm = this.getWindowManager();
		Display display=wm.getDefaultDisplay();  
		int screen_width=display.getWidth();  
		int screen_height=display.getHeight(); 
		boolean isLandscape = false;
		// The logo keeps a 1920:1280 shape at full screen height. For example, a 1920x1080
		// landscape screen gives a width of 1080*1920/1280 = 1620.
		if (screen_width>screen_height){ 
			isLandscape = true;
			screen_width=screen_height*1920/1280;   //以1280*1920为logo宽高比例算出logo实际所需屏幕宽度（不超出）
		} else {
			screen_width=screen_height*1280/1920;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screen_width, screen_height);  
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);  
		logo.setLayoutParams(lp);
//	    get logo image from asset folder
		try {
			// Landscape and portrait each load their own asset image.
			InputStream logoStream = getAssets().open(isLandscape==true?"mbox_logo.png":"mbox_logo2.png");
			logo.setImageBitmap(BitmapFactory.decodeStream(logoStream));
			logoStream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}  
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
		public void onClick(View view) {
				 Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://box.example/"));
				 startActivity(intent);
			}
	 	});
		//delay 5s to game activity
		handler.postDelayed(new Runnable() {        
            // Runs on the main thread after 5000 ms even if the page opened by a tap is in front,
            // because only onDestroy cancels it.
            public void run() {          
            	Intent intent = new Intent();  
                intent.setClass(StartActivity.this, AppActivity.class);                       
                startActivity(intent);     
                finish(); 
            }        
         }, 5000); 
	}

}
