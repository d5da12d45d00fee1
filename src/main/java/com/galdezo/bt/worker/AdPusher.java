/*
 * Builds one ad layout through AdRenderer and swaps it into the GaldeZoAd container, as a Runnable
 * so the caller can choose the thread it runs on. run creates the renderer and asks it to draw.
 * When a layout comes back, displayAd resets its children, clears the container and adds the
 * layout centred. Because these steps edit views, run belongs on the thread that owns them.
 * getAdLayout and refreshLayout only have something to work with after run has built the renderer
 * and layout.
 */
package com.galdezo.bt.worker;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdezo.bt.GaldeZoAd;
import com.galdezo.bt.object.Content;

/**
 * A runnable class which renders an AD and places it in the AD view.
 *
 */
public class AdPusher implements Runnable {
	private final Activity			m_oActivity;
	private GaldeZoAd				m_oGaldeZoAd;
	private Content					m_oContent;
	/**
	 * Stays null until run executes; refreshLayout relies on it being set.
	 */
	private AdRenderer				m_oAdRenderer;
	/**
	 * Null before run, or when drawAd returned nothing; getAdLayout exposes this value as is.
	 */
	private RelativeLayout			m_oAdLayout;
	
	public AdPusher( Activity p_oActivity, GaldeZoAd p_oGaldeZoAd, Content p_oContent ){
		m_oActivity = p_oActivity;
		m_oGaldeZoAd = p_oGaldeZoAd;
		m_oContent = p_oContent;
		m_oAdRenderer = null;
		m_oAdLayout = null;
	}
	@Override
	public void run(){
		Log.d( "AdKit BT", "run()" );
		try{
			m_oAdRenderer = new AdRenderer( m_oActivity, m_oGaldeZoAd, m_oContent );
			if( m_oAdRenderer != null ){
				m_oAdLayout = m_oAdRenderer.drawAd();
				if( m_oAdLayout != null ){
					displayAd( m_oAdLayout, m_oContent );
				}
			}
		}
		catch( Throwable t ){
			// A failure in building or drawing is logged and not rethrown, so displayAd is never
			// reached and the container keeps whatever it showed before.
			Log.w( "AdKit BT", "EXP." + t.getStackTrace()[0].getMethodName() + ": ", t );
		}
		finally{
			Log.d( "AdKit BT", "run().done!" );
		}
	}
	
	public Content getContent(){
		return m_oContent;
	}
	
	public RelativeLayout getAdLayout(){
		return m_oAdLayout;
	}
	
	/**
	 * Only direct children are examined, matched by fixed view ids; each match is cast to the type
	 * its branch expects. For id 10003 the background becomes a top-to-bottom gradient through the
	 * content's four colours in order.
	 */
	private void displayAd( ViewGroup p_oAdView, Content p_oContent ){
		Log.d( "AdKit BT", "displayAd()" );
		
		try{
			for( int ii = 0, nLen = p_oAdView.getChildCount(); ii < nLen; ii++ ){
				View oView = p_oAdView.getChildAt( ii );
				// A child with a matching id but another view type throws ClassCastException,
				// which the catch below absorbs before the container is cleared, so the old ad
				// stays up.
				if( oView.getId() == 10001 ){
					// 校正廣告頂部欄底圖
					((ImageView)oView).setAlpha( 255 );
				}
				else if( oView.getId() == 10003 ){
					// 校正廣告底部欄背景色彩
					GradientDrawable gdBlend = new GradientDrawable( 
						GradientDrawable.Orientation.TOP_BOTTOM
						, new int[] { p_oContent.m_nBGColor1, p_oContent.m_nBGColor2, p_oContent.m_nBGColor3, p_oContent.m_nBGColor4 }
					);
					((ImageView)oView).setBackgroundDrawable( gdBlend );
				}
				else if( oView.getId() == 10004 ){
					// 校正廣告底部欄LOGO
					((ImageView)oView).setAlpha( 255 );
				}
				else if( oView.getId() == 10005 ){
					// 不要反灰廣告主體
					((WebView)oView).setPressed( false );
				}
				else if( oView.getId() == 10006 ){
					// 不要反灰廣告主體
					((SurfaceView)oView).setPressed( false );
				}
			}
			// 清除AD view內所有的子view
			m_oGaldeZoAd.removeAllViews();
			
			// 加入新的廣告容器到AD view(re-center)
			RelativeLayout.LayoutParams oLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT
				, RelativeLayout.LayoutParams.WRAP_CONTENT
			);
			// With WRAP_CONTENT on both axes, this rule centres the ad in the container whatever
			// its size.
			oLayoutParams.addRule( RelativeLayout.CENTER_IN_PARENT );
			// Comes after removeAllViews so only the new ad remains; Android refuses to add a view
			// that already has a parent.
			m_oGaldeZoAd.addView( p_oAdView, oLayoutParams );
		}
		catch( Throwable t ){
			Log.w( "AdKit BT", "EXP." + t.getStackTrace()[0].getMethodName() + ": ", t );
		}
		finally{
			Log.d( "AdKit BT", "displayAd().done!" );
		}
	}
	/**
	 * Before run has built a renderer, the call throws and the empty catch drops it, so this does
	 * nothing.
	 */
	public void refreshLayout(){
		try{
			m_oAdRenderer.refreshLayout();
		}
		catch( Throwable t ){}
	}
}
