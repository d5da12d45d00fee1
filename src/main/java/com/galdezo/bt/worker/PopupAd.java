/*
 * Builds and shows a fixed-size popup ad: a close button on top, an ad image in the middle and
 * call, web and video buttons underneath, laid out as a three-row table. The constructor settles
 * the base URL the images come from, taking a configured value over the built-in one.
 * launchPopupWindow fetches the images one after another on the calling thread, wires the buttons
 * and shows the window near the centre of the screen. It returns true only when every step up to
 * showing the window finished without a Throwable. The window is kept in a field so the close
 * button, dismissPopupWindow and getPopupWindow can reach it later.
 */
package com.galdezo.bt.worker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.VideoView;

import com.galdezo.bt.GaldeZoAd;
import com.galdezo.bt.utility.GaldeZoUtil;

public class PopupAd {

	/**
	 * Assigned only inside launchPopupWindow, so it stays null until a launch gets as far as
	 * building the window.
	 */
	private PopupWindow			m_oPopupWindow = null;
	private Activity			m_oActivity = null;
	
	private String				m_szIntentUrl = null;
	/**
	 * Used only when the ad config has no popup_server_url; every image path below is appended to
	 * it.
	 */
	private String				m_szServerUrl = "http://203.0.113.10:20380";
	
	/**
	 * The config value, or the default when it is absent, is trimmed so stray whitespace in the
	 * properties file cannot end up in the fetched URLs.
	 */
	public PopupAd( Activity p_oActivity, String p_szIntentUrl ){
		m_oActivity = p_oActivity;
		m_szIntentUrl = p_szIntentUrl;
		// 如果ad_config.properties設定popup_server_url，則圖片與影片由該伺服器取得
		m_szServerUrl = GaldeZoAd.loadAdConfig().getProperty( "popup_server_url", m_szServerUrl ).trim();
	}
	public PopupWindow getPopupWindow(){
		return m_oPopupWindow;
	}
	/**
	 * Does nothing when no window has been built yet, and any error from dismiss is dropped.
	 */
	public void dismissPopupWindow(){
		try{if( m_oPopupWindow != null ){ m_oPopupWindow.dismiss(); }}catch( Throwable t ){}
	}
	/**
	 * Each fetchImage call blocks for up to its connection and socket timeouts, so five slow
	 * fetches add up before anything appears. If showing fails after the window object exists, the
	 * field keeps that window while the method still returns false.
	 */
	public boolean launchPopupWindow(){
		boolean bLaunched = false ;
			try{
				// 設定廣告有機底片背景
				GradientDrawable gbBG = new GradientDrawable( 
					GradientDrawable.Orientation.TOP_BOTTOM
					, new int[] { Color.rgb( 0x0, 0x0, 0x0 ), Color.rgb( 0x0, 0x0, 0x0 ), Color.rgb( 0x0, 0x0, 0x0 ), Color.rgb( 0x0, 0x0, 0x0 ) }
				);
				// 設定關閉按鈕圖示
				Drawable dClose = GaldeZoUtil.fetchImage( m_oActivity, m_szServerUrl + "/a/android/img/32x32/close.png", GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS, GaldeZoUtil.SOCKET_TIMEOUT_MILLIS );
				// 設定關閉按鈕實體
				ImageView ivClose = new ImageView( m_oActivity );
				ivClose.setImageDrawable( dClose );
				ivClose.setScaleType( ImageView.ScaleType.CENTER );
				// 設定關閉按鈕動態事件
				ivClose.setOnClickListener( new View.OnClickListener() {
					// Runs only after launch returns, by which time the field holds the window
					// this button sits in.
					public void onClick( View v ){
						try{
							m_oPopupWindow.dismiss();
						}catch( Throwable t ){
							Log.w( "AdKit BT", "EXP." + t.getStackTrace()[0].getMethodName() + ": ", t );
						}
					}
				} );
				// Dims the button to alpha 100 while pressed and restores full opacity when
				// released, as visible press feedback.
				ivClose.setOnTouchListener( new View.OnTouchListener() {
					public boolean onTouch( View v, MotionEvent me ){
						Log.d( "AdKit BT", "ivClose.onTouch." + me.getAction() );
						switch( me.getAction() ){
							case MotionEvent.ACTION_DOWN:
								Log.d( "AdKit BT", "ACTION_DOWN" );
								((ImageView)v).setAlpha( 100 );
								break;
							case MotionEvent.ACTION_UP:
								Log.d( "AdKit BT", "ACTION_UP" );
								((ImageView)v).setAlpha( 255 );
								break;
							default:
								break;
						}
						// Returning false leaves the event unconsumed, so the click listener above
						// still fires.
						return false;
					}
				} );

				// 設定電話連絡圖示
				Drawable dCall = GaldeZoUtil.fetchImage( m_oActivity, m_szServerUrl + "/a/android/img/91x52/phone_r.png", GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS, GaldeZoUtil.SOCKET_TIMEOUT_MILLIS );
				// 設定電話連絡實體
				ImageView ivCall = new ImageView( m_oActivity );
				ivCall.setImageDrawable( dCall );
				ivCall.setScaleType( ImageView.ScaleType.CENTER );
				// 設定電話連絡動態事件
				ivCall.setOnClickListener( new View.OnClickListener() {
					// Hands a tel: URI to launchIntent, so the phone number is fixed in code
					// rather than taken from content.
					public void onClick( View v ){
						// 執行URL行動
						GaldeZoUtil.launchIntent( m_oActivity, "tel:0200000000" );
					}
				} );
				// Same press-dimming behaviour as the close button.
				ivCall.setOnTouchListener( new View.OnTouchListener() {
					public boolean onTouch( View v, MotionEvent me ){
						Log.d( "AdKit BT", "ivCall.onTouch." + me.getAction() );
						switch( me.getAction() ){
							case MotionEvent.ACTION_DOWN:
								Log.d( "AdKit BT", "ACTION_DOWN" );
								((ImageView)v).setAlpha( 100 );
								break;
							case MotionEvent.ACTION_UP:
								Log.d( "AdKit BT", "ACTION_UP" );
								((ImageView)v).setAlpha( 255 );
								break;
							default:
								break;
						}
						return false;
					}
				} );

				// 設定網頁連結圖示
				Drawable dWeb = GaldeZoUtil.fetchImage( m_oActivity, m_szServerUrl + "/a/android/img/91x52/www_m.png", GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS, GaldeZoUtil.SOCKET_TIMEOUT_MILLIS );
				// 設定網頁連結實體
				ImageView ivWeb = new ImageView( m_oActivity );
				ivWeb.setImageDrawable( dWeb );
				ivWeb.setScaleType( ImageView.ScaleType.CENTER );
				// 設定網頁連結動態事件
				ivWeb.setOnClickListener( new View.OnClickListener() {
					// The web target is fixed here, not read from m_szServerUrl or the config.
					public void onClick( View v ){
						// 執行URL行動
						GaldeZoUtil.launchIntent( m_oActivity, "http://www.adsite.example" );
					}
				} );
				// Same press-dimming behaviour as the close button.
				ivWeb.setOnTouchListener( new View.OnTouchListener() {
					public boolean onTouch( View v, MotionEvent me ){
						Log.d( "AdKit BT", "ivWeb.onTouch." + me.getAction() );
						switch( me.getAction() ){
							case MotionEvent.ACTION_DOWN:
								Log.d( "AdKit BT", "ACTION_DOWN" );
								((ImageView)v).setAlpha( 100 );
								break;
							case MotionEvent.ACTION_UP:
								Log.d( "AdKit BT", "ACTION_UP" );
								((ImageView)v).setAlpha( 255 );
								break;
							default:
								break;
						}
						return false;
					}
				} );
				
				// 設定影音廣告圖示
				Drawable dVideo = GaldeZoUtil.fetchImage( m_oActivity, m_szServerUrl + "/a/android/img/91x52/video_l.png", GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS, GaldeZoUtil.SOCKET_TIMEOUT_MILLIS );
				// 設定影音廣告實體
				ImageView ivVideo = new ImageView( m_oActivity );
				ivVideo.setImageDrawable( dVideo );
				ivVideo.setScaleType( ImageView.ScaleType.CENTER );
				// 設定影音廣告動態事件
				ivVideo.setOnClickListener( new View.OnClickListener() {
					// Opens the video through an intent; the VideoView built below is a separate
					// path.
					public void onClick( View v ){
						// 執行URL行動
						GaldeZoUtil.launchIntent( m_oActivity, "http://media.adserver.example/c/mobile/0907_promo.mp4" );
					}
				} );
				// Same press-dimming behaviour as the close button.
				ivVideo.setOnTouchListener( new View.OnTouchListener() {
					public boolean onTouch( View v, MotionEvent me ){
						Log.d( "AdKit BT", "ivVideo.onTouch." + me.getAction() );
						switch( me.getAction() ){
							case MotionEvent.ACTION_DOWN:
								Log.d( "AdKit BT", "ACTION_DOWN" );
								((ImageView)v).setAlpha( 100 );
								break;
							case MotionEvent.ACTION_UP:
								Log.d( "AdKit BT", "ACTION_UP" );
								((ImageView)v).setAlpha( 255 );
								break;
							default:
								break;
						}
						return false;
					}
				} );
				
				// 設定影音廣告內容
				Uri oUri = Uri.parse( m_szServerUrl + "/a/android/video/sample_320x240.mp4" );
				VideoView vvAd = new VideoView( m_oActivity );
				vvAd.setKeepScreenOn( true );
				vvAd.setVideoURI( oUri );
				vvAd.setMediaController( new MediaController( m_oActivity ) );
				vvAd.start();
				vvAd.requestFocus();
				
				
				// 設定廣告內容
				Drawable dAd = GaldeZoUtil.fetchImage( m_oActivity, m_szServerUrl + "/a/android/img/225x170/01.png", GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS, GaldeZoUtil.SOCKET_TIMEOUT_MILLIS );
				// 設定廣告實體
				ImageView ivAd = new ImageView( m_oActivity );
				ivAd.setImageDrawable( dAd );
				ivAd.setScaleType( ImageView.ScaleType.CENTER );

				// 設定廣告資訊表單
				TableRow oTR1 = new TableRow( m_oActivity );
				oTR1.setBackgroundColor( Color.BLACK );
				TableRow.LayoutParams oTRLP1 = new TableRow.LayoutParams();
				// Spanning all three columns of the bottom row lets the close button sit at the
				// far right edge of the popup.
				oTRLP1.span = 3; // 3 collums
				oTRLP1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				oTR1.addView( ivClose, oTRLP1 );
				
				TableRow oTR2 = new TableRow( m_oActivity );
				oTR2.setBackgroundColor( Color.BLACK );
				TableRow.LayoutParams oTRLP2 = new TableRow.LayoutParams();
				oTRLP2.span = 3; // 3 collums
				oTRLP2.gravity = Gravity.CENTER;
				oTR2.addView( ivAd, oTRLP2 );

				TableRow oTR3 = new TableRow( m_oActivity );
				oTR3.setBackgroundColor( Color.BLACK );
				TableRow.LayoutParams oTRLP3 = new TableRow.LayoutParams();
				// One LayoutParams object is shared by all three buttons, so each takes one column
				// with the same centring.
				oTRLP3.span = 1; // 1 collum
				oTRLP3.gravity = Gravity.CENTER;
				oTR3.addView( ivCall, oTRLP3 );
				oTR3.addView( ivWeb, oTRLP3 );
				oTR3.addView( ivVideo, oTRLP3 );
				
				// Rows stack in the order added: close button, ad image, then action buttons.
				TableLayout oTL = new TableLayout( m_oActivity );
				oTL.addView( oTR1 );
				oTL.addView( oTR2 );
				oTL.addView( oTR3 );
				
				// 設定廣告view至畫面中央
				int[] naWinWH = GaldeZoUtil.getWindowWH( m_oActivity );
				Log.d( "AdKit BT", "Win.W: " + naWinWH[0] );
				Log.d( "AdKit BT", "Win.H: " + naWinWH[1] );
				// The popup size is fixed in pixels and does not follow screen density or the
				// fetched image sizes.
				final int nAdWidth = 273;
				final int nAdHeight = 254;
				// Integer halves give the top-left corner for centring; in a 480x800 window, nOffX
				// = 240 - 136 = 104 and nOffY = 400 - 127 = 273.
				final int nOffX = ( naWinWH[0] / 2 ) - ( nAdWidth / 2 );
				final int nOffY = ( naWinWH[1] / 2 ) - ( nAdHeight / 2 );
				
				m_oPopupWindow = new PopupWindow(
					oTL
					, nAdWidth, nAdHeight
					, false
				);
				m_oPopupWindow.setBackgroundDrawable( gbBG );
				m_oPopupWindow.setFocusable( false );
				// Combined with the background drawable set just above, a touch outside the popup
				// dismisses it.
				m_oPopupWindow.setOutsideTouchable( true );
				m_oPopupWindow.showAsDropDown( oTL, nOffX, nOffY );
				// Only reached once showAsDropDown has returned without throwing.
				bLaunched = true ;
			}
			catch( Throwable t ){
				Log.w( "AdKit BT", "EXP." + t.getStackTrace()[0].getMethodName() + ": ", t );
			}
		return bLaunched;
	}
}
