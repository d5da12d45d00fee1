/*
 * Shows a rotating ad inside an Android RelativeLayout. startAd reads ad_config.properties from
 * the classpath and fetch.galdezo from the cache directory, then starts a background thread that
 * runs loadAdInfo. That thread calls fetchAdInfo, which builds a query URL from the helper *QS
 * methods, restores cookies from cookie.galdezo, retries the server and hands the XML to
 * parseAdInfo. On success pushAd loops over the scheduled contents, posting an AdPusher to a
 * Handler bound to the constructing thread for each one. The ad thread polls visibility, push and
 * touch flags, which onWindowVisibilityChanged and onInterceptTouchEvent set on the UI thread. On
 * failure the parent container is emptied and hidden, and the caller's Handler is told there is no
 * ad.
 */
package com.galdezo.bt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdezo.bt.object.AdInfo;
import com.galdezo.bt.object.Content;
import com.galdezo.bt.utility.GaldeZoUtil;
import com.galdezo.bt.worker.AdPusher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import lantetia.EasyWifi.R;

/**
 * Each constructor starts fetching at once through startAd, so the view begins loading as soon as
 * it is created, before it is attached anywhere.
 */
public class GaldeZoAd extends RelativeLayout implements GaldeZoAdInterface {
	/**
	 * Supported:
	 * 1. load properties file;
	 * 2. fetch ad info from ad server url;
	 * 3. load image from image url;
	 */
	
	// for parent
	public final Activity m_oActivity;
	/**
	 * Caller's handler that receives the no-ad message from removeParentView; when null, no
	 * message is sent.
	 */
	public final Handler m_oHandler;
	
	// layout
	private AdPusher m_oAdPusher;	// must use, layouting the ad content
	
	// ad
	private Thread m_oAdThread;		// must use, run the ad routine
	/**
	 * Server URL given to a constructor; when non-blank it overrides both the config file value
	 * and any earlier value of the shared GaldeZoUtil.AD_SERVER_URL.
	 */
	private String m_szAdServerUrl = null;
	/**
	 * Both forced sizes stay 0 unless a constructor receives a width and a height that are both
	 * positive.
	 */
	public int m_nForcedAdWidth = 0;	// must use
	public int m_nForcedAdHeight = 0;	// must use
	
	// flags
	private boolean m_bIsWindowVisible = false;		// must use
	/**
	 * Set by loadAdInfo to the result of fetchAdInfo on the ad thread, and read back by pushAd on
	 * every pass through its loop.
	 */
	private boolean m_bCanPushAd = false;			// must use
	/**
	 * True between ACTION_DOWN and ACTION_UP/ACTION_CANCEL in onInterceptTouchEvent; pushAd waits
	 * while it is set.
	 */
	private boolean m_bActionDownOnAd = false;		// must use
	
	// config & settings
	public int m_nParentId;
	/**
	 * Contents of fetch.galdezo; parseAdInfo writes get_phone_address into it from the server's
	 * getlocation element, and fetchAdInfo saves it only after a successful fetch, so a new
	 * setting takes effect on the next startAd.
	 */
	private Properties m_oFetchConfig = null;	// must use 
	
	// adinfo
	public AdInfo m_oAdInfo = null;		// must use
	/**
	 * Key/value pairs sent as JSON in the seg parameter; a null table makes getExtraAdInfoQS fail
	 * inside its catch and return an empty string.
	 */
	public Hashtable<String, String> m_htExtraAdInfo;
	/**
	 * Replaced by a new store at every fetchAdInfo call, then filled from cookie.galdezo.
	 */
	public CookieStore m_oCookieStore = null;
	/**
	 * Created only when m_nParentId is non-zero; loadAdInfo dismisses and clears it when the fetch
	 * fails.
	 */
	public ProgressDialog m_oProgressDialog = null;
	private String m_szMediaId;
	private String m_szZoneId;
	/**
	 * Only startAd sets this, and only to true, when fetch.galdezo holds get_phone_address=1;
	 * fetchAdInfo then appends the address parameter.
	 */
	private boolean m_bGetPhoneAddress = false;

	// sub
	private Handler m_oAdPushHandler;
	
	/**
	 * Must run on a thread with a Looper, because new Handler() binds to the current thread and
	 * every AdPusher and remover runnable is later posted there.
	 */
	public GaldeZoAd(Activity p_oActivity, Handler p_oHandler, int p_nParentId, String p_szMediaId, String p_szZoneId, Hashtable<String, String> p_htExtraAdInfo) {
		super(p_oActivity);
		
		this.m_oActivity = p_oActivity;
		this.m_oHandler = p_oHandler;
		
		this.m_nParentId = p_nParentId;
		this.m_szMediaId = p_szMediaId;
		this.m_szZoneId = p_szZoneId;
		this.m_htExtraAdInfo = p_htExtraAdInfo;
		
		// The ad thread posts all of its view work through this handler, never touching views
		// directly from the background.
		this.m_oAdPushHandler = new Handler();
		
		this.m_bIsWindowVisible = true;
		this.m_bCanPushAd = true;
		this.m_bActionDownOnAd = false;
		
		this.startAd();
	}
	
	/**
	 * If either forced dimension is zero or negative, both stay 0 and no size is forced.
	 */
	public GaldeZoAd(Activity p_oActivity, Handler p_oHandler, int p_nParentId, String p_szMediaId, String p_szZoneId, Hashtable<String, String> p_htExtraAdInfo, int p_nForcedAdWidth, int p_nForcedAdHeight) {
		super(p_oActivity);
		
		this.m_oActivity = p_oActivity;
		this.m_oHandler = p_oHandler;
		
		this.m_nParentId = p_nParentId;
		this.m_szMediaId = p_szMediaId;
		this.m_szZoneId = p_szZoneId;
		this.m_htExtraAdInfo = p_htExtraAdInfo;
		
		if(p_nForcedAdWidth>0 && p_nForcedAdHeight>0) {
        	this.m_nForcedAdWidth = p_nForcedAdWidth;
        	this.m_nForcedAdHeight = p_nForcedAdHeight;
		}
		
		this.m_oAdPushHandler = new Handler();
		
		this.m_bIsWindowVisible = true;
		this.m_bCanPushAd = true;
		this.m_bActionDownOnAd = false;
		
		this.startAd();
	}

	/**
	 * The server URL stored here wins over ad_config.properties once startAd runs.
	 */
	public GaldeZoAd(Activity p_oActivity, Handler p_oHandler, int p_nParentId, String p_szMediaId, String p_szZoneId, Hashtable<String, String> p_htExtraAdInfo, String p_szAdServerUrl) {
		super(p_oActivity);
		
		this.m_oActivity = p_oActivity;
		this.m_oHandler = p_oHandler;
		
		this.m_nParentId = p_nParentId;
		this.m_szMediaId = p_szMediaId;
		this.m_szZoneId = p_szZoneId;
		this.m_htExtraAdInfo = p_htExtraAdInfo;
		this.m_szAdServerUrl = p_szAdServerUrl;
		
		this.m_oAdPushHandler = new Handler();
		
		this.m_bIsWindowVisible = true;
		this.m_bCanPushAd = true;
		this.m_bActionDownOnAd = false;
		
		this.startAd();
	}

	/**
	 * Combines the server URL override with the forced size; the size rule is the same as in the
	 * width/height constructor.
	 */
	public GaldeZoAd(Activity p_oActivity, Handler p_oHandler, int p_nParentId, String p_szMediaId, String p_szZoneId, Hashtable<String, String> p_htExtraAdInfo, String p_szAdServerUrl, int p_nForcedAdWidth, int p_nForcedAdHeight) {
		super(p_oActivity);
		
		this.m_oActivity = p_oActivity;
		this.m_oHandler = p_oHandler;
		
		this.m_nParentId = p_nParentId;
		this.m_szMediaId = p_szMediaId;
		this.m_szZoneId = p_szZoneId;
		this.m_htExtraAdInfo = p_htExtraAdInfo;
		this.m_szAdServerUrl = p_szAdServerUrl;
		if(p_nForcedAdWidth>0 && p_nForcedAdHeight>0) {
        	this.m_nForcedAdWidth = p_nForcedAdWidth;
        	this.m_nForcedAdHeight = p_nForcedAdHeight;
		}
		
		this.m_oAdPushHandler = new Handler();
		
		this.m_bIsWindowVisible = true;
		this.m_bCanPushAd = true;
		this.m_bActionDownOnAd = false;
		
		this.startAd();
	}

	@Override
	public View getAdView() {
		// The ad is this layout itself; AdPusher places the content inside it.
		return this;
	}

	@Override
	public void startAd() {
		try {
			// Only one ad thread at a time: calling startAd while the previous thread is alive
			// does nothing, so it can be called again after stopAd or after the thread has ended.
			if(this.m_oAdThread==null || !this.m_oAdThread.isAlive()) {
				// The loading dialog appears only when the ad fills a parent container, and only
				// once.
				if(this.m_nParentId!=0 && this.m_oProgressDialog==null) {
					// Any language code starting with "zh" gets the Chinese message; every other
					// locale gets English.
					if(Locale.getDefault().getLanguage().startsWith("zh")) {
						this.m_oProgressDialog = ProgressDialog.show(this.m_oActivity, "", "載入中, 請稍侯...", true);
					} else {
						this.m_oProgressDialog = ProgressDialog.show(this.m_oActivity, "", "Loading. Please wait...", true);
					}
				}
				
				Properties oAdConfig = this.loadAdConfig();
				
				// 如果adconfig.properties設定廣告伺服器位址，則直接使用該位址
				String szAdServerUrl = oAdConfig.getProperty("ad_server_url");
				// Precedence of the server URL: the ad_config.properties value, then the
				// constructor argument overrides it. Both write the static
				// GaldeZoUtil.AD_SERVER_URL, which every instance shares.
				if(szAdServerUrl!=null && szAdServerUrl.trim().length()>0) GaldeZoUtil.AD_SERVER_URL = szAdServerUrl.trim();
				
				// 如果建構時有指定廣告伺服器位址，則再使用該位址
				if(this.m_szAdServerUrl!=null && this.m_szAdServerUrl.trim().length()>0) GaldeZoUtil.AD_SERVER_URL = this.m_szAdServerUrl.trim();
				
				// 影像格式
				String szVideoTypes = oAdConfig.getProperty("video_types");
				// Stored lowercased in a static field shared by every instance of the view.
				if(szVideoTypes!=null && szVideoTypes.trim().length()>0) GaldeZoUtil.VIDEO_TYPES = szVideoTypes.trim().toLowerCase();

				// Loaded before the thread starts, so m_bGetPhoneAddress is already decided when
				// fetchAdInfo reads it.
				this.m_oFetchConfig = this.loadFetchConfig();
				String szGetPhoneAddress = this.m_oFetchConfig.getProperty("get_phone_address");
				// Only the exact string "1" turns address lookup on; any other value, or a missing
				// key, leaves the earlier value in place.
				if(szGetPhoneAddress!=null && szGetPhoneAddress.equals("1")) {
					this.m_bGetPhoneAddress = true;
				}
				
				this.m_oAdThread = new Thread() {
					@Override
					public void run() {
						loadAdInfo();
					}
				};
				// The thread runs loadAdInfo, which does the network fetch and then stays in
				// pushAd's loop.
				this.m_oAdThread.start();
				
				this.setHorizontalScrollBarEnabled(false);
				this.setVerticalScrollBarEnabled(false);
	        } 
		} catch (Throwable e) {
			// Logs the name of the method at the top of the exception's stack trace; every catch
			// in this class uses the same pattern.
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
		}
	}

	@Override
	public void stopAd() {
		try {
			// Does nothing when no thread exists or it has already finished.
			if(this.m_oAdThread!=null && this.m_oAdThread.isAlive()) {
				// pushAd ends when an interrupt reaches one of its sleeps.
				this.m_oAdThread.interrupt();
			} 
		} catch (Throwable e) {
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
		}
	}
	
	/**
	 * These accessors are what pushAd polls each time round its loop.
	 */
	public boolean getIsWindowVisible() {
		return this.m_bIsWindowVisible;
	}

	public boolean getCanPushAd() {
		return this.m_bCanPushAd;
	}
	
	public boolean getActionDownOnAd() {
		return this.m_bActionDownOnAd;
	}

	public void setIsWindowVisible(boolean p_bIsWindowVisible) {
		this.m_bIsWindowVisible = p_bIsWindowVisible;
	}
	
	public void setCanPushAd(boolean p_bCanPushAd) {
		this.m_bCanPushAd = p_bCanPushAd;
	}

	public void setActionDownOnAd(boolean p_bActionDownOnAd) {
		this.m_bActionDownOnAd = p_bActionDownOnAd;
	}
	
	/**
	 * Static, so it can be read without an instance. If the resource is absent the load throws,
	 * the error is logged and empty properties are returned.
	 */
	public static Properties loadAdConfig() {
		Log.d("GaldeZo BT", "loadConfig()");
		
		Properties oAdConfig = new Properties();
		try {
			InputStream oIS = GaldeZoAd.class.getResourceAsStream("/com/galdezo/bt/assets/ad_config.properties");
			oAdConfig.load(oIS);
			oIS.close();
		} catch (Throwable e) {
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
		}
			
		return oAdConfig;
	}
	
	/**
	 * A file that fails to read leaves the properties empty, which the caller treats the same as a
	 * missing key.
	 */
	private Properties loadFetchConfig() {
		Log.d("GaldeZo BT", "loadFetchConfig()");
		
		Properties oFetchConfig = new Properties();
		try {
			// A missing fetch.galdezo is logged and yields empty properties, so address lookup
			// stays off.
			FileInputStream oFIS = new FileInputStream(new File(this.m_oActivity.getCacheDir(), "fetch.galdezo"));		// 使用內部快取目錄
			oFetchConfig.load(oFIS);
			oFIS.close();
		} catch (Throwable e) {
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
		}
			
		return oFetchConfig;
	}
	
	/**
	 * Overwrites fetch.galdezo with the whole Properties set; a null argument writes nothing.
	 */
	private void saveFetchConfig(final Properties p_oFetchConfig) {
		if(p_oFetchConfig!=null) {
			try {
				FileOutputStream oFOS = new FileOutputStream(new File(this.m_oActivity.getCacheDir(), "fetch.galdezo"));
		        p_oFetchConfig.store(oFOS, null);
		        oFOS.close();
			} catch (Throwable e) {
				Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
			}
		}
	}
	
	/**
	 * Runs on the ad thread after a successful fetch. Example with 3 contents and a rolling
	 * interval of 10: content 1 is pushed, the thread waits 10000 ms, then pushes 2, then 3, then
	 * wraps to 1. With a single content it pushes once and returns. Otherwise it leaves only when
	 * an exception escapes or an interrupt hits a sleep.
	 */
	private void pushAd() {
		Log.d("GaldeZo BT", "pushAd()");
		try {
			// 廣告資料
			int nContentSize = this.m_oAdInfo.m_oContents.m_vContent.size();
			
			// Wraps back to 0 once it passes the last content, so the rotation goes on forever.
			int nContentIndex = 0;
			
			// 廣告頁面不停刷新
			while(true) {
				// 頁面顯示中也沒被使用者按住才顯示下一頁廣告
				if(this.getIsWindowVisible() && this.getCanPushAd() && !this.getActionDownOnAd()) {
					// 第一頁
					if(nContentIndex>=nContentSize) nContentIndex = 0;
					
					// 顯示廣告
					Log.d("GaldeZo BT", String.format("Pushing rolling ad %d/%d ...", nContentIndex+1, nContentSize));
					// All three flags must allow pushing; otherwise the 3-second wait branch runs
					// and the index does not move.
					Content oContent = this.m_oAdInfo.m_oContents.m_vContent.elementAt(nContentIndex);
					
					// Stays false for any m_nAdType other than 1, 2 or 3, which sends that content
					// down the one-second wait path.
					boolean bImageLoaded = false;
					// 預先下載圖片
					switch(oContent.m_nAdType) {
						// 圖文廣告:給圖片網址
						case 1:
							// The downloaded image is cached on the Content, so later rounds do
							// not fetch it again. A missing or empty URL counts as loaded, so the
							// ad is shown without an image.
							if(oContent.m_oImage==null && oContent.m_szImageUrl!=null && oContent.m_szImageUrl.length()>0) {
								oContent.m_oImage = GaldeZoUtil.fetchImage(this.m_oActivity, oContent.m_szImageUrl, GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS, GaldeZoUtil.SOCKET_TIMEOUT_MILLIS);
								if(oContent.m_oImage!=null) {
									bImageLoaded = true;
								} else {
									bImageLoaded = false;
								}
							} else {
								bImageLoaded = true;
							}
							break;
							
						// 文字廣告:給背景圖片網址
						case 2:
							// Same caching rule as type 1; a failed fetch leaves m_oImage null, so
							// the next round tries again.
							if(oContent.m_oImage==null && oContent.m_szImageUrl!=null && oContent.m_szImageUrl.length()>0) {
								oContent.m_oImage = GaldeZoUtil.fetchImage(this.m_oActivity, oContent.m_szImageUrl, GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS, GaldeZoUtil.SOCKET_TIMEOUT_MILLIS);
								if(oContent.m_oImage!=null) {
									bImageLoaded = true;
								} else {
									bImageLoaded = false;
								}
							} else {
								bImageLoaded = true;
							}
							break;
							
						// 影音廣告:不需預先下載圖片
						case 3:
							// Video content needs no image, so it always goes straight to display.
							bImageLoaded = true;
							break;
					}
					
					
					// 顯示廣告
					if(bImageLoaded) {
						// A new AdPusher for each push replaces the field, so refreshLayout and
						// the touch handling always work on the most recently shown content.
						this.m_oAdPusher = new AdPusher(this.m_oActivity, this, oContent);
						// Posting moves the layout work onto the handler's thread instead of this
						// background thread.
						this.m_oAdPushHandler.post(this.m_oAdPusher);
						
						// 只有一則廣告時不需輪播
						if(nContentSize==1) break;
						
						// 等待下個輪播
						try {
							// The interval is in seconds; for example 10 becomes 10000 ms. A
							// negative value makes sleep throw IllegalArgumentException, which the
							// second catch swallows, so the loop moves on at once.
							Thread.sleep(this.m_oAdInfo.m_oContents.m_nRollingInterval*1000);
						} catch (InterruptedException e) { return; } catch (Throwable e) { }
					} else {
						// 等待下個輪播
						try {
							// After a failed image fetch the loop waits only one second and then
							// moves on to the next content.
							Thread.sleep(1000);
						} catch (InterruptedException e) { return; } catch (Throwable e) { }
					}
					
					// The index also advances after a failure, so a content whose image failed is
					// skipped until the rotation comes back to it.
					nContentIndex++;
					
				// 頁面不可見或被按住
				} else {
					// 等待下個輪播
					try {
						// Checks the flags again every 3 seconds while the ad is hidden, held down
						// or not allowed to push.
						Thread.sleep(3*1000);
					} catch (InterruptedException e) { return; } catch (Throwable e) { }
				}
				
			}
		} catch (Throwable e) {
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
		} finally {
			Log.d("GaldeZo BT", "pushAd().done!");
		}
	}
	
	/**
	 * Body of the ad thread. A failed fetch dismisses the loading dialog and, when the ad fills a
	 * parent container, removes that container through removeParentView.
	 */
	private void loadAdInfo() {
		Log.d("GaldeZo BT", "loadAdInfo()");
		
		try {
			// 沒有要廣告，則結束
			this.m_bCanPushAd = this.fetchAdInfo();
				
			// 需要廣告，則處理廣告資料細節
			if(this.m_bCanPushAd) {
				// 顯示廣告
				this.pushAd();
			} else {
				Log.e("GaldeZo BT", "Fetch ad info from ad server failed.");
				
				// 可能廣告伺服器異常
				if(this.m_oProgressDialog!=null) {
					this.m_oProgressDialog.dismiss();
					this.m_oProgressDialog = null;
				}
				
				// 有廣告區的全部移除
				if(this.m_nParentId!=0) {
					// removeParentView posts the removal to the handler rather than changing views
					// from this thread.
					this.removeParentView();
				}
			}
		} catch (Throwable e) {
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
			// Any exception from fetching or pushing also leaves the pushing flag off.
			this.m_bCanPushAd = false;
		} finally {
			Log.d("GaldeZo BT", "loadAdInfo().done!");
		}
	}
	
	/**
	 * Before the first push m_oAdPusher is null; the resulting exception is swallowed, so calling
	 * this early does nothing.
	 */
	public void refreshLayout() {
		try {
			this.m_oAdPusher.refreshLayout();
		} catch (Throwable e) { }
	}

	/**
	 * Builds a runnable and posts it to m_oAdPushHandler, so the view changes and the message run
	 * on the handler's thread.
	 */
	private void removeParentView() {
		// 消除廣告區
		Runnable oRemover = new Runnable() {
			@Override
		    public void run() {
				// 刪除廣告的全部視圖
				if(m_nParentId!=0) {
					((ViewGroup)m_oActivity.findViewById(m_nParentId)).removeAllViews();
					// GONE also takes the container out of the layout, so it no longer takes up
					// space.
					m_oActivity.findViewById(m_nParentId).setVisibility(View.GONE);		// 消除版型
				}
				
				// 通知呼叫端沒有廣告
				if(m_oHandler!=null) {
					// The message goes to the caller's handler only when one was given.
					Message oMsg = new Message();
					Bundle oBundle = new Bundle();
					// Callers recognise the no-ad notice by this what value together with msg
					// "GaldeZoAdNone".
					oMsg.what = 84919659;
					oBundle.putString("msg", "GaldeZoAdNone");
					oMsg.setData(oBundle);
					m_oHandler.sendMessage(oMsg);
				}
		    }
		 };
		// Posted rather than run here, because the caller is the ad thread.
		this.m_oAdPushHandler.post(oRemover);
	}
	
	/**
	 * Returns true only after a parse yields at least one scheduled content; cookies and fetch
	 * config are saved only then. Returns false when there is no network, the time limit passes,
	 * all attempts fail or anything throws.
	 */
	private boolean fetchAdInfo() {
		Log.d("GaldeZo BT","BEGIN of fetchAdInfo()");
		long nMS = System.currentTimeMillis();
		
		try {
			// 網路不通時，直接結束，並不改變以前的廣告資料
			if(!this.networkAvailable()) return false;
		
			// 透過網路取得廣告資料
			String szUrl = String.format("%sapp=1&m=%s&z=%s", GaldeZoUtil.AD_SERVER_URL, this.m_szMediaId, this.m_szZoneId);
			// Each helper returns either an empty string or a fragment that starts with "&", so
			// the fragments can simply be appended in order.
			String szAppName = this.getApplicationNameQS(this.m_oActivity);
			if(szAppName!=null && szAppName.trim().length()>0) szUrl += szAppName;
			String szPhoneRes = this.getPhoneResolutionQS();
			if(szPhoneRes!=null && szPhoneRes.trim().length()>0) szUrl += szPhoneRes;
			String szExtraAdInfo = this.getExtraAdInfoQS();
			if(szExtraAdInfo!=null && szExtraAdInfo.trim().length()>0) szUrl += szExtraAdInfo;
			String szCarrier = GaldeZoUtil.getPhoneCarrierQS(this.m_oActivity.getApplicationContext());
			if(szCarrier!=null && szCarrier.trim().length()>0) szUrl += szCarrier;
			
			// 開始與廣告伺服器互動
			final long nFetchAdInfoStarted = System.currentTimeMillis();
	 
	        // 取得地址
	        if(this.m_bGetPhoneAddress) {
				// The address parameter is added only when the cached fetch config turned it on.
				String szAddress = GaldeZoUtil.getPhoneAddressQS(this.m_oActivity.getApplicationContext());
				if(szAddress!=null && szAddress.trim().length()>0) szUrl += szAddress;
			}
	        
	        Log.d("GaldeZo BT", "Begin to fetch ad info from server: "+szUrl);
	        
			// 有廣告區時使用較短的逾時與重試設定，沒有廣告區時使用CCMediaUtil的預設值
			int nADServerRetryTimes = 3;
			int nConnectionTimeoutMillis = 5000-1; 
			int nSocketTimeoutMillis = 5000-1;
			int nADServerRetryInterval = 100;	// 等待間隔(Millis) 
			if(this.m_nParentId==0) {
				nADServerRetryTimes = GaldeZoUtil.AD_SERVER_RETRY_TIMES;
				nConnectionTimeoutMillis = GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS; 
				nSocketTimeoutMillis = GaldeZoUtil.SOCKET_TIMEOUT_MILLIS;
				nADServerRetryInterval = GaldeZoUtil.AD_SERVER_RETRY_INTERVAL;	// 等待間隔(Millis) 
			}
			
			String szAdInfo=null;
			// 取得最新的Cookie
			this.m_oCookieStore = new BasicCookieStore();
			// The same pattern both reads and writes the expiry, which keeps the cookie file's
			// round trip consistent.
			final SimpleDateFormat oSDF = new SimpleDateFormat("yyyyMMddHHmmss");
			BufferedReader oBR;
			List<Cookie> oaCookie;
			// One cookie per line with six fields joined by "; ": version, name, value, domain,
			// path and expiry. A line that splits into any other number of fields is skipped, for
			// example when the value itself contains "; ".
			File oCookieFile = new File(this.m_oActivity.getCacheDir(), "cookie.galdezo");
			// length() is 0 for a missing file, so the first run starts with an empty store.
			if(oCookieFile.length()>0) {
				oBR = new BufferedReader(new InputStreamReader(new FileInputStream(oCookieFile)), 8192);
				String szLine;
				String[] saCookie;
				BasicClientCookie oCookie;
				while((szLine=oBR.readLine())!=null) {
					saCookie = szLine.split("; ");
					if(saCookie.length==6) { 
						oCookie = new BasicClientCookie(saCookie[1], saCookie[2]);
						oCookie.setVersion(GaldeZoUtil.parseInt(saCookie[0]));
						oCookie.setDomain(saCookie[3]);
						oCookie.setPath(saCookie[4]);
						// An expiry that cannot be parsed throws out to the method's catch, and
						// the fetch then returns false before any request is made.
						oCookie.setExpiryDate(oSDF.parse(saCookie[5]));
						this.m_oCookieStore.addCookie(oCookie);
					}
				}
				oBR.close();
			}
			// Expired cookies are removed before the store is handed to the request.
			this.m_oCookieStore.clearExpired(new Date());
			
			for(int i=0; i<nADServerRetryTimes; i++) {
				// Sends the URL with the restored cookie store and the timeouts chosen above; a
				// null or blank reply counts as a failed attempt.
				szAdInfo = GaldeZoUtil.syncHttpCommunicator(szUrl, nConnectionTimeoutMillis, nSocketTimeoutMillis, this.m_oCookieStore);
				
	            if(szAdInfo!=null && szAdInfo.trim().length()>0) {
	            	Log.d("GaldeZo BT", "Done, parsing ad info ....");
	            	// 整理廣告資料
	            	this.m_oAdInfo = this.parseAdInfo(szAdInfo);
	            	// A reply only counts when it parses and its schedule lists at least one known
	            	// content; a parse that gives none falls through to the retry path.
	            	if(this.m_oAdInfo!=null && this.m_oAdInfo.m_oContents.m_vContent.size()>0) {
	            		// 存進新的Cookie
	            		FileOutputStream oOS = new FileOutputStream(oCookieFile, false);
	    				BufferedWriter oBW = new BufferedWriter(new OutputStreamWriter(oOS), 8192);
	    				oaCookie = this.m_oCookieStore.getCookies();
	    				for(int j=0; j<oaCookie.size(); j++) {
	    					BasicClientCookie oCookie = (BasicClientCookie)oaCookie.get(j); 
	    					if(oCookie.isPersistent()) {
		    					oBW.write(String.valueOf(oCookie.getVersion()));
		    					oBW.write("; ");
		    					oBW.write(oCookie.getName());
		    					oBW.write("; ");
		    					oBW.write(oCookie.getValue());
		    					oBW.write("; ");
		    					oBW.write(oCookie.getDomain());
		    					oBW.write("; ");
		    					oBW.write(oCookie.getPath());
		    					oBW.write("; ");
		    					oBW.write(oSDF.format(oCookie.getExpiryDate()));
		    					oBW.newLine();
	    					}
	    					Log.d("GaldeZo BT", (oCookie.isPersistent() ? "Persistent":"Temporary") +" -> "+oCookie.toString());
	    				}
	    				oBW.close();
						
	    				// 儲存設定值，主要是getlocation的設定值
	    				this.saveFetchConfig(this.m_oFetchConfig);
	            		Log.d("GaldeZo BT", "Size of ad: "+this.m_oAdInfo.m_oContents.m_vContent.size());
	            		return true;	// 成功取得廣告
	            	} else {
	            		if(this.m_nParentId!=0) {
		            		// 已經超過逾時時間
		            		if(System.currentTimeMillis()-nFetchAdInfoStarted>6000L) {
		            			return false;
		            		}
	            		}
	            		
	            		// There is no wait after the last attempt.
	            		if(i<nADServerRetryTimes-1) {
	            			Log.d("GaldeZo BT", "Parsing ad info failed, waiting for "+nADServerRetryInterval+" milliseconds to fetch again ...");
	            			try {
	            				Thread.sleep(nADServerRetryInterval);
	            			} catch (Throwable e) {
	            				Log.e("GaldeZo BT", "Thread unable to sleep!", e); 
	            			} 
	            		}
	            	}
				} else {
					if(this.m_nParentId!=0) {
	            		// 已經超過逾時時間
	            		if(System.currentTimeMillis()-nFetchAdInfoStarted>6000L) {
	            			return false;
	            		}
					}
					
					if(i<nADServerRetryTimes-1) {
						Log.d("GaldeZo BT", "Retrieving ad info failed, waiting for "+nADServerRetryInterval+" milliseconds to fetch again ...");
						try {
							Thread.sleep(nADServerRetryInterval);
						} catch (Throwable e) {
            				Log.e("GaldeZo BT", "Thread unable to sleep!", e); 
						} 
					}
				}
			}
		} catch (Throwable e) {
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
		} finally {
			Log.d("GaldeZo BT", "END of fetchAdInfo(), TS: "+(System.currentTimeMillis()-nMS));
		}

		// Reached when every attempt failed or an exception was caught above.
		return false;
	}
	
	/**
	 * Expects a TvAd element whose children carry settings, buttons (logo), contents and schedule.
	 * Contents are stored by lowercased id, and only ids listed in a schedule contentidlist go
	 * into m_vContent, in the order listed. Returns null when TvAd is missing or parsing throws.
	 */
	private AdInfo parseAdInfo(String p_szXml) {
		Log.d("GaldeZo BT","parseAdInfo()");
		// The size is logged in whole kilobytes: integer division turns 1500 bytes into 1k.
		Log.d("GaldeZo BT", "Xml.size: "+(p_szXml.getBytes().length)/1024+"k");
		Log.d("GaldeZo BT", "Xml: "+p_szXml);
		
		try {
			AdInfo oAdInfo = new AdInfo();
			oAdInfo.m_oContents.m_vContent = new Vector<Content>();
			
			// parse
			Content oContent = new Content();
			TreeMap<String, Content> tmContents = new TreeMap<String, Content>();
			NodeList oaTvAdCN;
			NodeList oaButtonsCN;
			NodeList oaGaldeZoAdCN;
			NodeList oaContentsCN;
			NodeList oaContentCN;
			NodeList oaScheduleCN;
			NodeList oaScheduleEventCN;
			NodeList oaContentIdListCN;
			DocumentBuilderFactory oDBF = DocumentBuilderFactory.newInstance();
			// 不接受DOCTYPE，避免外部實體；不支援此設定的解析器則略過
			try {
				// A parser that does not support the feature throws, which is ignored so parsing
				// can go on.
				oDBF.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Throwable e) { }
			oDBF.setIgnoringComments(true);
			// Coalescing merges CDATA sections into the text nodes around them, so each element's
			// value comes back as one string.
			oDBF.setCoalescing(true);
			oDBF.setNamespaceAware(false);	// if(true) => oNodeN.getLocalName(); if(false) => oNodeN.getNodeName();
			oDBF.setValidating(false);
			DocumentBuilder oDB = oDBF.newDocumentBuilder();
			
			Document oXmlDoc = oDB.parse(new InputSource(new StringReader(p_szXml)));
			
			// getElementsByTagName searches the whole document and matches the case-sensitive name
			// "TvAd"; only the first match is used.
			oaTvAdCN = oXmlDoc.getElementsByTagName("TvAd");
			if(oaTvAdCN.getLength()>0) {
				// 透過文件名稱，取得根節點第一層
				Node oTvAd = oaTvAdCN.item(0);
				oaTvAdCN = oTvAd.getChildNodes();
				String szNodeName0 = GaldeZoUtil.getDomNodeName(oTvAd).toLowerCase();
				if(szNodeName0.equals("tvad")) {
					// 透過根節點第一層，取得第二層
					Node oNode1;
					String szNodeName1;
					String szNodeValue1;
					for(int i=0; i<oaTvAdCN.getLength(); i++) {
						oNode1 = oaTvAdCN.item(i);
						if(oNode1.getNodeType()==Node.ELEMENT_NODE) {
							szNodeName1 = GaldeZoUtil.getDomNodeName(oNode1).toLowerCase();
							szNodeValue1 = GaldeZoUtil.getDomNodeValue(oNode1);
							
							if(szNodeName1.equals("pollingperiod")) {	// 多久檢查一次廣告內容有沒有需要更新, 單位是秒
								// Polling period in seconds, with "3600" passed as the fallback
								// string.
								oAdInfo.m_nPollingPeriod = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue1, "3600"), 10);
							} else if(szNodeName1.equals("updatetime")) {	// 廣告更新時間
								oAdInfo.m_szUpdateTime = szNodeValue1;
							}  else if(szNodeName1.equals("getlocation")) {	// 是否含地址資訊
								// Copied into the fetch config as get_phone_address; it only
								// affects requests after fetchAdInfo has saved that config and
								// startAd has reloaded it.
								this.m_oFetchConfig.put("get_phone_address", szNodeValue1);
							} else if(szNodeName1.equals("adapterurl")) {	// Android的廣告平台Adapter下載連結
								oAdInfo.m_szAdapterUrl = szNodeValue1;
							} else if(szNodeName1.equals("adapterclass")) {	// Android的廣告平台Adapter class名稱
								oAdInfo.m_szAdapterClass = szNodeValue1;
							} else if(szNodeName1.equals("buttons")) {	// Banner的短網址廣告
								oaButtonsCN = oNode1.getChildNodes();
								Node oNode2;
								for(int j=0; j<oaButtonsCN.getLength(); j++) {
									oNode2 = oaButtonsCN.item(j);
									if(oNode2.getNodeType()==Node.ELEMENT_NODE) {
										String szNodeName2 = GaldeZoUtil.getDomNodeName(oNode2).toLowerCase();
										// Logo settings are read only from a ccmediaad child of
										// buttons; other children are ignored.
										if(szNodeName2.equals("ccmediaad")) {
											oaGaldeZoAdCN = oNode2.getChildNodes();
											Node oNode3;
											for(int k=0; k<oaGaldeZoAdCN.getLength(); k++) {
												oNode3 = oaGaldeZoAdCN.item(k);
												if(oNode3.getNodeType()==Node.ELEMENT_NODE) {
													String szNodeName3 = GaldeZoUtil.getDomNodeName(oNode3).toLowerCase();
													String szNodeValue3 = GaldeZoUtil.getDomNodeValue(oNode3);
													if(szNodeName3.equals("url")) {
														oAdInfo.m_szLogoUrl = szNodeValue3;
													} else if(szNodeName3.equals("width")) {
														// Scaled by 3/2 in integer arithmetic: 40 becomes 60
														// and 45 becomes 67. m_bLogo is only ever AND-ed
														// here, so a zero size or a shorten attribute of
														// 9999 clears it and nothing sets it back.
														oAdInfo.m_nLogoWidth = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10)*3/2;
														oAdInfo.m_bLogo = oAdInfo.m_bLogo && (oAdInfo.m_nLogoWidth!=0 && (GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(GaldeZoUtil.getDomNodeAttValue(oNode3, "shorten"), "0"), 10)!=9999));
													} else if(szNodeName3.equals("height")) {
														oAdInfo.m_nLogoHeight = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10)*3/2;
														oAdInfo.m_bLogo = oAdInfo.m_bLogo && (oAdInfo.m_nLogoHeight!=0 && (GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(GaldeZoUtil.getDomNodeAttValue(oNode3, "shorten"), "0"), 10)!=9999));
													} else if(szNodeName3.equals("opacity")) {
														oAdInfo.m_nLogoOpacity = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "50"), 10);
														// A value of 0 is replaced by 50, the same value
														// used as the fallback string.
														oAdInfo.m_nLogoOpacity = (oAdInfo.m_nLogoOpacity!=0) ? oAdInfo.m_nLogoOpacity:50;
													} else if(szNodeName3.equals("clickurl")) {
														oAdInfo.m_szLogoClickUrl = szNodeValue3;
													}
												}
											}
										} 
									}
								}
							} else if(szNodeName1.equals("contents")) {	// 廣告內容
								oaContentsCN = oNode1.getChildNodes();
								Node oNode2;
								for(int j=0; j<oaContentsCN.getLength(); j++) {
									oNode2 = oaContentsCN.item(j);
									if(oNode2.getNodeType()==Node.ELEMENT_NODE) {
										String szNodeName2 = GaldeZoUtil.getDomNodeName(oNode2).toLowerCase();
										String szNodeValue2 = GaldeZoUtil.getDomNodeValue(oNode2);
										if(szNodeName2.equals("action")) {	// 動作後的行為
											// Action and target are lowercased so that later
											// comparisons do not depend on case.
											oAdInfo.m_oContents.m_szAction = szNodeValue2.toLowerCase();
										} else if(szNodeName2.equals("target")) {	// 開啟方式
											oAdInfo.m_oContents.m_szTarget = szNodeValue2.toLowerCase();
										} else if(szNodeName2.equals("margintype")) {	// 邊界類型
											oAdInfo.m_oContents.m_nMarginType = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue2, "0"), 10);
										} else if(szNodeName2.equals("marginwidth")) {	// 邊界寬度
											oAdInfo.m_oContents.m_nMarginWidth = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue2, "0"), 10);
										} else if(szNodeName2.equals("marginheight")) {	// 邊界高度
											oAdInfo.m_oContents.m_nMarginHeight = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue2, "0"), 10);
										} else if(szNodeName2.equals("rollinginterval")) {	// 輪播間隔, 單位是秒
											// Rolling interval in seconds, with "10" as the
											// fallback string; pushAd multiplies it by 1000.
											oAdInfo.m_oContents.m_nRollingInterval = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue2, "10"), 10);
										} else if(szNodeName2.equals("beacon")) {	// 統計廣告是否開啟
											oAdInfo.m_oContents.m_bBeacon = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue2, "0"), 10)>0;
											if(oAdInfo.m_oContents.m_bBeacon) {
												oAdInfo.m_oContents.m_szBeacon_Tag = GaldeZoUtil.getDomNodeAttValue(oNode2, "tag");
												oAdInfo.m_oContents.m_szBeacon_Client = GaldeZoUtil.getDomNodeAttValue(oNode2, "client");
												oAdInfo.m_oContents.m_szBeacon_Genre = GaldeZoUtil.getDomNodeAttValue(oNode2, "genre");
												oAdInfo.m_oContents.m_szBeacon_Location = GaldeZoUtil.getDomNodeAttValue(oNode2, "location");
												// This uses Integer.parseInt, so a non-numeric
												// campaign attribute throws and the whole parse
												// returns null.
												oAdInfo.m_oContents.m_bBeacon_Campaign = Integer.parseInt(GaldeZoUtil.defaultStr(GaldeZoUtil.getDomNodeAttValue(oNode2, "campaign"), "0"), 10)>0;
											}
										} else if(szNodeName2.equals("content")) {
											// A new Content for each element. Once its children
											// are read, the type becomes 3 when a movie URL was
											// found, else 2 when the text is non-empty, else 1; a
											// content with both a movie URL and text gets 3.
											oContent = new Content();
											oContent.m_szId = GaldeZoUtil.getDomNodeAttValue(oNode2, "id").toLowerCase();
											oContent.m_szCampaignId = GaldeZoUtil.getDomNodeAttValue(oNode2, "cid").toLowerCase();
											oaContentCN = oNode2.getChildNodes();
											Node oNode3;
											for(int k=0; k<oaContentCN.getLength(); k++) {
												oNode3 = oaContentCN.item(k);
												if(oNode3.getNodeType()==Node.ELEMENT_NODE) {
													String szNodeName3 = GaldeZoUtil.getDomNodeName(oNode3).toLowerCase();
													String szNodeValue3 = GaldeZoUtil.getDomNodeValue(oNode3);
													if(szNodeName3.equals("type")) {	// 內容格式
														oContent.m_szType = szNodeValue3.toLowerCase();
													} else if(szNodeName3.equals("showtype")) {	// 顯示方式
														oContent.m_nShowType = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
													} else if(szNodeName3.equals("accessurl") || szNodeName3.equals("movieurl") 
															    || szNodeName3.equals("accessurl3") || szNodeName3.equals("accessurl4") || szNodeName3.equals("accessurl5")) {	// 影像網址 or 圖片網址
														// In document order, the first two video URLs fill
														// m_szMovieUrl and then m_szMovieUrl2. Other URLs,
														// except those ending in .txt, fill m_szImageUrl and
														// then m_szImageUrl2. Any URL after the second of
														// its kind is dropped.
														if(szNodeValue3.length()>0) {
															if(GaldeZoUtil.isVideoFile(szNodeValue3)) {
																if(oContent.m_szMovieUrl==null || oContent.m_szMovieUrl.length()==0) {
																	oContent.m_szMovieUrl = szNodeValue3;
																} else if(oContent.m_szMovieUrl2==null || oContent.m_szMovieUrl2.length()==0) {
																	oContent.m_szMovieUrl2 = szNodeValue3;
																}
															} else {
																if(!szNodeValue3.toLowerCase().endsWith(".txt")) {	// 不要.txt檔案
																	if(oContent.m_szImageUrl==null || oContent.m_szImageUrl.length()==0) {
																		oContent.m_szImageUrl = szNodeValue3;
																	} else if(oContent.m_szImageUrl2==null || oContent.m_szImageUrl2.length()==0) {
																		oContent.m_szImageUrl2 = szNodeValue3;
																	}
																}
															}
														}
													} else if(szNodeName3.equals("accesswidth")) {	// 廣告寬
														oContent.m_nAdWidth = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
													} else if(szNodeName3.equals("accessheight")) {	// 廣告高
														oContent.m_nAdHeight = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
													} else if(szNodeName3.equals("accessbannerwidth")) {	// 廣告圖片寬
														oContent.m_nImageWidth = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
													} else if(szNodeName3.equals("accessbannerheight")) {	// 廣告圖片高
														oContent.m_nImageHeight = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
													} else if(szNodeName3.equals("accesstext")) {	// 文字前景內容
														// The text arrives Base64-encoded and is decoded as
														// UTF-8; its position comes from an attribute and is
														// lowercased.
														oContent.m_szText = GaldeZoUtil.decodeBase64(szNodeValue3, "UTF-8").trim();
														oContent.m_szTextPosition = GaldeZoUtil.getDomNodeAttValue(oNode3, "position").toLowerCase();
													} else if(szNodeName3.equals("accesstextwidth")) {	// 文字前景寬度
														oContent.m_nTextWidth = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
													} else if(szNodeName3.equals("accesstextheight")) {	// 文字前景高度
														oContent.m_nTextHeight = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
													} else if(szNodeName3.equals("accesscontent")) { // 標題內容
														// A non-empty accesscontent also becomes the title;
														// a later non-empty moviecontent or accesscontent3-5
														// replaces it, so the last non-empty one in document
														// order wins.
														oContent.m_szContent = URLDecoder.decode(szNodeValue3, "UTF-8");
														if(oContent.m_szContent!=null && oContent.m_szContent.length()>0) {
															oContent.m_szTitle = oContent.m_szContent;
														}
													} else if(szNodeName3.equals("moviecontent") || szNodeName3.equals("accesscontent3") || szNodeName3.equals("accesscontent4") || szNodeName3.equals("accesscontent5")) {  // 影音廣告標題內容 or 標題內容
														String szDecodedValue = URLDecoder.decode(szNodeValue3, "UTF-8");
														if(szDecodedValue!=null && szDecodedValue.length()>0) {
															oContent.m_szTitle = szDecodedValue;
														}
													} else if(szNodeName3.equals("clickurl")) {	// 點選網址
														// Click and view URLs go through encodeQS, while the
														// landing URL is kept exactly as received.
														oContent.m_szClickUrl = GaldeZoUtil.encodeQS(szNodeValue3, "UTF-8");
													} else if(szNodeName3.equals("landingurl")) {	// Landing網址
														oContent.m_szLandingUrl = szNodeValue3;
														oContent.m_bLandingDirectly = (GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(GaldeZoUtil.getDomNodeAttValue(oNode3, "directly"), "0"), 10)>0);
													} else if(szNodeName3.equals("viewurl")) {
														oContent.m_szViewUrl = GaldeZoUtil.encodeQS(szNodeValue3, "UTF-8");
													} else if(szNodeName3.equals("autoplay")) {	// 是否自動播放
														// The autoplay value goes to m_nBandWidth (fallback
														// "512"), its from attribute to m_nPlayer, and a
														// non-zero sound attribute sets m_bCloseButton.
														oContent.m_nBandWidth = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "512"), 10);
														// 播放來源
														oContent.m_nPlayer = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(GaldeZoUtil.getDomNodeAttValue(oNode3, "from"), "0"), 10);
														oContent.m_bCloseButton = (GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(GaldeZoUtil.getDomNodeAttValue(oNode3, "sound"), "0"), 10)!=0);
													} else if(szNodeName3.equals("stopat")) {
														// Any non-zero stopat value sets m_bDefaultTitle.
														oContent.m_bDefaultTitle = (GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10)!=0);
													} else if(szNodeName3.equals("movieshiftx")) { // 影音廣告
														// The movie shift values are stored in m_nImageRight
														// and m_nImageTop.
														oContent.m_nImageRight = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
													} else if(szNodeName3.equals("movieshifty")) { // 影音廣告
														oContent.m_nImageTop = GaldeZoUtil.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
													} 
													   
												}
											}
											
											// 廣告類型: 3影音, 2文字, 1圖文
											oContent.m_nAdType = (oContent.m_szMovieUrl!=null && oContent.m_szMovieUrl.length()>0) ? 3:(oContent.m_szText.length()>0 ? 2:1);
											
											// Keyed by lowercased id, so a later content with the
											// same id replaces the earlier one.
											tmContents.put(oContent.m_szId, oContent);
										}
									}
								}
							} else if(szNodeName1.equals("schedule")) {
								// The schedule looks ids up in the map while it is being read, so
								// it only finds contents that appear before it in the document.
								oaScheduleCN = oNode1.getChildNodes();
								Node oNode2;
								for(int j=0; j<oaScheduleCN.getLength(); j++) {
									oNode2 = oaScheduleCN.item(j);
									if(oNode2.getNodeType()==Node.ELEMENT_NODE) {
										oaScheduleEventCN = oNode2.getChildNodes();
										Node oNode3;
										for(int k=0; k<oaScheduleEventCN.getLength(); k++) {
											oNode3 = oaScheduleEventCN.item(k);
											if(oNode3.getNodeType()==Node.ELEMENT_NODE) {
												String szNodeName3 = GaldeZoUtil.getDomNodeName(oNode3).toLowerCase();
												if(szNodeName3.equals("channel")) {
												} else if(szNodeName3.equals("starttime")) {
												} else if(szNodeName3.equals("endtime")) {
												} else if(szNodeName3.equals("contentidlist")) {
													oaContentIdListCN = oNode3.getChildNodes();
													Node oNode4;
													for(int l=0; l<oaContentIdListCN.getLength(); l++) {
														oNode4 = oaContentIdListCN.item(l);
														if(oNode4.getNodeType()==Node.ELEMENT_NODE) {
															String szNodeName4 = GaldeZoUtil.getDomNodeName(oNode4).toLowerCase();
															// Ids are URL-decoded, trimmed and lowercased to
															// match the map keys. An id listed twice is added
															// twice and so appears twice in each rotation.
															String szNodeValue4 = URLDecoder.decode(GaldeZoUtil.getDomNodeValue(oNode4), "UTF-8").trim().toLowerCase();
															if(szNodeName4.equals("contentid")) {
																// 只加入存在的內容
																if(tmContents.containsKey(szNodeValue4)) {
																	oAdInfo.m_oContents.m_vContent.add(tmContents.get(szNodeValue4));
																	Log.d("GaldeZo BT", "The content "+szNodeValue4+" will be pushed.");
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} else {
				Log.e("GaldeZo BT", "The <TvAd /> doesn't exist!");
				// Without a TvAd element the result is null, and fetchAdInfo counts the attempt as
				// failed.
				oAdInfo = null;
			}
			
	        return oAdInfo;
		} catch (Throwable e) {
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
		}
		
        return null;
	}
	
	/**
	 * Builds a JSON object from the table and URL-encodes it. For example {"k":"v"} becomes
	 * "&seg=%7B%22k%22%3A%22v%22%7D". Keys and values are inserted without JSON escaping, the
	 * entry order follows the Hashtable, and an empty table returns "".
	 */
	private String getExtraAdInfoQS() {
		Log.d("GaldeZo BT", "getExtraAdInfoQS()");
		
		String szResult = "";
		
		try {
			StringBuffer sbJSon = new StringBuffer();
			
			if (this.m_htExtraAdInfo.size()>0) {
				Iterator<String> itExtraAdInfo = this.m_htExtraAdInfo.keySet().iterator();
				
				String szK;
				String szV;
				sbJSon.append("{");
				while(itExtraAdInfo.hasNext()) {
					szK = itExtraAdInfo.next();
					szV = this.m_htExtraAdInfo.get(szK);
					// A "pub" entry that is blank or "[p]" is left out; if every entry is left out
					// the result is an encoded "{}".
					if(szK.equalsIgnoreCase("pub") && (szV.trim().length()<=0 || szV.trim().equalsIgnoreCase("[p]"))) continue;	// 發佈商不指名
					// 第一個以外的項目前面加逗號
					if(sbJSon.length()>1) sbJSon.append(",");
					sbJSon.append("\"").append(szK).append("\":\"").append(szV).append("\"");
				}
				sbJSon.append("}");
				
				String szExtraAdInfo = URLEncoder.encode(sbJSon.toString(), "UTF-8");
				szResult =  String.format("&seg=%s", szExtraAdInfo);
			}
		} catch (Throwable e) {
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
		}
		
		return szResult;
	}
	
	/**
	 * Returns "&appname=" followed by the URL-encoded app name from the string resource, falling
	 * back to the ApplicationInfo name; on any exception it returns "".
	 */
	private String getApplicationNameQS(final Activity p_oActivity) {
		Log.d("GaldeZo BT", "getApplicationNameQS()");
		
		String szResult = "";
		
		try {
			String szAppName;
			
			szAppName = p_oActivity.getApplication().getString(R.string.app_name);
			if(szAppName==null) {
				szAppName = p_oActivity.getApplication().getApplicationInfo().name;
			} 
			szAppName = URLEncoder.encode(szAppName, "UTF-8");
			szResult =  String.format("&appname=%s", szAppName);
		} catch (Throwable e) {
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
		}
		
		return szResult;
	}
	
	/**
	 * Returns "&pi=" followed by the encoded telephony device id, or "" if the lookup throws.
	 */
	private String getPhoneDeviceIdQS() {
		Log.d("GaldeZo BT", "getPhoneDeviceIdQS()");
		
		String szResult = "";
		
		try {
			TelephonyManager oTM = (TelephonyManager)this.m_oActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String szPhoneId = URLEncoder.encode(oTM.getDeviceId(), "UTF-8");
			szResult =  String.format("&pi=%s", szPhoneId);
		} catch (Throwable e) {
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
		}

		return szResult;
	}
	
	/**
	 * Uses the default display's pixel size; a 1080x1920 screen gives "&pw=1080&ph=1920".
	 */
	private String getPhoneResolutionQS() {
		Log.d("GaldeZo BT", "getPhoneResolutionQS()");
		
		String szResult = "";
		
		try {
			DisplayMetrics oDM = new DisplayMetrics();
			WindowManager oWM = this.m_oActivity.getWindowManager();
			oWM.getDefaultDisplay().getMetrics(oDM);
	        int nWidth = oDM.widthPixels;
	        int nHeight = oDM.heightPixels;
	        szResult =  String.format("&pw=%d&ph=%d", nWidth, nHeight);
		} catch (Throwable e) {
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
		}
		
		return szResult;
	}
	
	/**
	 * Coordinates are formatted with %f, giving six decimals in the default locale, and then
	 * URL-encoded; without a location the result is "".
	 */
	private String getPhoneLocationQS() {
		Log.d("GaldeZo BT", "getPhoneLocationQS()");
		
		String szResult = "";
		
		try {
			Location oPhoneLocation = GaldeZoUtil.getPhoneLocation(this.getContext());
			if(oPhoneLocation!=null) {
				String szLatitude = URLEncoder.encode(String.format("%f", oPhoneLocation.getLatitude()), "UTF-8");
				String szLongitude = URLEncoder.encode(String.format("%f", oPhoneLocation.getLongitude()), "UTF-8");
				szResult = String.format("&latitude=%s&longitude=%s", szLatitude, szLongitude);
			}
		} catch (Throwable e) {
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
		}

		return szResult;
	}
	
	/**
	 * Sends the default locale's toString form, URL-encoded, for example "&locale=zh_TW".
	 */
	private String getPhoneLocaleQS() {
		Log.d("GaldeZo BT", "getPhoneLocaleQS()");
		
		String szResult = "";
		
		try {
			String szLocale = URLEncoder.encode(Locale.getDefault().toString(), "UTF-8");
			szResult =  String.format("&locale=%s", szLocale);
		} catch (Throwable e) {
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
		}

		return szResult;
	}

	/**
	 * A device with no active network, or one that is neither connected nor connecting, counts as
	 * offline.
	 */
	private boolean networkAvailable() {
        ConnectivityManager oCM = (ConnectivityManager)this.m_oActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo oNI = oCM.getActiveNetworkInfo();
        return oNI!=null && oNI.isConnectedOrConnecting();
    } 
	
	@Override
	protected void onWindowVisibilityChanged(int p_nVisibility) {
		Log.d("GaldeZo BT", "onWindowVisibilityChanged()");
		try {
			if(p_nVisibility==View.VISIBLE) {
				this.m_bIsWindowVisible = true;
			} else { 
				this.m_bIsWindowVisible = false;
			} 
			Log.d("GaldeZo BT", "onWindowVisibilityChanged.VISIBLE: "+this.m_bIsWindowVisible);
		} catch (Throwable e) {
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
		}
	}	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent p_oMotionEvent) {
		try {
			// In this method you get first shot at all touch events going to child views. Return true from this method if you want to take over touch events from your children (usually because the user's drag has exceeded some threshold), in which case your onTouchEvent() will be called for the events from then on.
			switch(p_oMotionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.d("GaldeZo BT", "onInterceptTouchEvent().ACTION_DOWN");
					// Holding a finger down pauses rotation until ACTION_UP or ACTION_CANCEL.
					this.m_bActionDownOnAd = true;
					if (this.m_oAdPusher!=null) {
						RelativeLayout oAdLayout = this.m_oAdPusher.getAdLayout();
						// Only a layout that is currently shown is touched, so a hidden or
						// not-yet-built ad is skipped.
						if(oAdLayout!=null && oAdLayout.isShown()) {
							Log.d("GaldeZo BT", "onInterceptTouchEvent().ACTION_DOWN."+oAdLayout.getWidth()+"x"+oAdLayout.getHeight());
							
							int nChildCount = oAdLayout.getChildCount();
							View oView;
							for(int i=0; i<nChildCount; i++) {
								oView = oAdLayout.getChildAt(i);
								if(oView.getId()==10001) {
							    	((ImageView)oView).setAlpha(150);
								} else if(oView.getId()==10004) {
									((ImageView)oView).setAlpha(150);
								}
							} 
						} 
					}
					break;
				case MotionEvent.ACTION_UP:
					Log.d("GaldeZo BT", "onInterceptTouchEvent().ACTION_UP");
					this.m_bActionDownOnAd = false;
					// m_oAdPusher is null until the first push, so a touch before any ad is shown
					// only updates the flag.
					if(this.m_oAdPusher!=null) {
						RelativeLayout oAdLayout = this.m_oAdPusher.getAdLayout();
						if(oAdLayout!=null && oAdLayout.isShown()) {
							Log.d("GaldeZo BT", "onInterceptTouchEvent().ACTION_UP."+oAdLayout.getWidth()+"x"+oAdLayout.getHeight());
							
							int nChildCount = oAdLayout.getChildCount();
							View oView;
							for(int i=0; i<nChildCount; i++) {
								oView = oAdLayout.getChildAt(i);
								if(oView.getId()==10001) {
									((ImageView)oView).setAlpha(255);
								} else if(oView.getId()==10004) {
									((ImageView)oView).setAlpha(255);
								} else if(oView.getId()==10005) {
									((WebView)oView).setPressed(false);
								} else if(oView.getId()==10006) {	
									((SurfaceView)oView).setPressed(false);
								}
							}
						} 
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					Log.d("GaldeZo BT", "onInterceptTouchEvent().ACTION_CANCEL");
					this.m_bActionDownOnAd = false;
					break;
				case MotionEvent.ACTION_OUTSIDE:
					Log.d("GaldeZo BT", "onInterceptTouchEvent().ACTION_OUTSIDE");
					break;
	 		}
		} catch (Throwable e) {
			Log.w("GaldeZo BT", "EXP."+e.getStackTrace()[0].getMethodName()+": ", e);
		}
		
		return false; // return type, if false, will allow its children to get the MotionEvent, too.
	}
}
