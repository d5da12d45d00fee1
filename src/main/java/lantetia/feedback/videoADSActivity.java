/*
 * Shows a GaldeZo video ad plus a second ad strip, then closes and may open a follow-up screen
 * passed in through the NextIntent extra. Closing goes through finalAction, which is reached from
 * the ad handler when the ad reports none or done. It is also reached from a background timer
 * after about five seconds if no handler message has arrived. The be_gethandleMessage flag links
 * the two paths: any message of any kind turns the timer's fallback off.
 */
package lantetia.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galdezo.bt.GaldeZoAd;

import java.util.Hashtable;

public class videoADSActivity extends Activity 
{
	protected static final String TAG = "videoADSActivity";
	private ADs ads;
	boolean be_gethandleMessage=false;
	
    GaldeZoAd oGaldeZoAd  = null;
	Intent nextIntent=null;
	
	private void finalAction()
	{
		// Runs once: a screen that is already finishing, left by the user or closed by an
		// earlier call, starts nothing. When nextIntent is set this screen starts it and closes.
		if (isFinishing())
			return;
		if (this.nextIntent != null)
			startActivity(nextIntent);
		finish();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // 取得下一個頁面的 Intent
        try{
        Intent nIntent = getIntent();
        Bundle xBun = nIntent.getExtras();
        // With no extras, xBun is null and the catch swallows the failure, leaving nextIntent null
        // so finalAction only closes this screen.
        nextIntent = (Intent) xBun.get("NextIntent");
        }catch(Exception e){}
        setContentView(R.layout.video_ads);
        
        // GaldeZo Ad
        String szPubId = getString(R.string.szPubId);
        String szMediaId = getString(R.string.szMediaId);
        String szZoneId = getString(R.string.szZoneId);
        FrameLayout oLayout = (FrameLayout) findViewById(R.id.layout_video);
        Hashtable<String, String> htExtraInfo = new Hashtable<String, String>();
        htExtraInfo.put("pub", szPubId);
        // Create AD View
        oGaldeZoAd = new GaldeZoAd(this, m_oHandler, R.id.layout_video, szMediaId, szZoneId, htExtraInfo);
        oLayout.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams oParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        oLayout.addView(oGaldeZoAd, oParams);
        oLayout.invalidate();
        
       

        String kusogi=getString(R.string.kusogi);
        String admod=getString(R.string.admod);
		if (ads==null)
		{
			// ADs
			LinearLayout adsLayout = (LinearLayout) findViewById(R.id.ads);
			ads = new ADs();
			ads.init(kusogi, null, admod, this, adsLayout);
		}
		// start runs on every onCreate; ads is built only while it is null, which holds for each
		// new instance.
		ads.start();


        
        // 如果說沒有 Handler 出事件，那就自己離開吧
        // 設定一個 Thread 來處理
        Thread thread = new Thread()
        {
        	@Override
            public void run()
        	{
        		try
        		{
        			int nWait = 5000;
        			int nTick = 100;
        			// Fifty sleeps of 100 ms make the five-second wait. An interrupt ends the wait
        			// early through the catch, and the screen is not closed.
        			for (int i=0;i<nWait;i+=nTick)
        			{
        				sleep(nTick);
        			}
        			if(be_gethandleMessage==false)
        			{
        				// Handed to the UI thread, where the handler's messages run too, so
        				// finalAction never runs on two threads at once.
        				m_oHandler.post(new Runnable()
        				{
        					public void run()
        					{
        						finalAction();
        					}
        				});
        			}
        		}catch(InterruptedException e){
        			e.printStackTrace();
        		}
        	}
        };
        thread.start();

    }
    
    
    
    // GaldeZo Ad Handler
    public Handler m_oHandler = new Handler()
    {
    	public void handleMessage(Message oMsg)
    	{
    		be_gethandleMessage=true;
    		// Only this what code is acted on, and only the two msg values below close the screen.
    		// Any other message still sets the flag, so after one of those neither path closes the
    		// screen.
    		if (oMsg.what == 84919659)
    		{
    			String szMsg = oMsg.getData().getString("msg");
    			if (szMsg.equals("GaldeZoAdNone"))
    			{
    				Log.d(TAG, "GaldeZoAdNone");
    				finalAction();
    			}
    			else if (szMsg.equals("GaldeZoAdDone"))
    			{
    				Log.d(TAG, "GaldeZoAdDone");
    				finalAction();
    			}
    		}
    	}
    };
}
