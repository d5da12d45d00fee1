/*
 * Rotates a set of custom ads on a background thread, choosing each turn by weight. The
 * constructor copies the ad-to-weight table, and run() maps each ad to an id string and hands the
 * id weights to WeightedRandomizer. It then loops: start the chosen ad, store its view, post
 * message 1 to the player's handler, sleep for the rolling interval, stop the ad and post message
 * 2. getAdView() returns the stored view, so that field is shared with whichever thread reads it.
 */
package com.galdezo.bt.utility;

import android.os.Message;
import android.util.Log;
import android.view.View;

import com.galdezo.bt.GaldeZoAdInterface;

import java.util.Hashtable;
import java.util.Iterator;

public class MultipleAdThread implements Runnable
{
	private MultipleAdPlayer m_oMultipleAdPlayer	= null;
	private Hashtable<GaldeZoAdInterface, Integer> m_htCustomAds 			= null;
	private int m_nRollingInterval 	= 15;	//Default is 15 seconds
	private	View					m_oAdView			= null;
	
	//#### Constructor ####/
	public MultipleAdThread(
		MultipleAdPlayer p_oMultipleAdPlayer
	, Hashtable<GaldeZoAdInterface, Integer> p_htCustomAds
	, int p_nRollingInterval
	)
	{
		m_oMultipleAdPlayer	= p_oMultipleAdPlayer;
		// Works on a copy, so adding or removing ads in the caller's table later does not change
		// this rotation.
		m_htCustomAds 		= (Hashtable<GaldeZoAdInterface, Integer>)p_htCustomAds.clone();
		m_nRollingInterval 	= p_nRollingInterval;
		// A zero or negative interval falls back to 15 seconds.
		if (p_nRollingInterval < 1) {
			m_nRollingInterval = 15;
		}
	}
		
	public	View	getAdView()
	{
		return m_oAdView;
	}
	
	@Override
	public	void 	run()
	{
		try
		{
			if(m_htCustomAds.size() > 0) {							
				Iterator<GaldeZoAdInterface> itAdWeight = m_htCustomAds.keySet().iterator();
				int nId = 0 ;
				int nTotalWeight = 0 ;
				Integer oWeight = null ;
				GaldeZoAdInterface oAd = null ;
				Hashtable<String, GaldeZoAdInterface> htIdAD = new Hashtable<String, GaldeZoAdInterface>();
				Hashtable<String, Integer> htIdWeight = new Hashtable<String, Integer>();
				while(itAdWeight.hasNext()) {
					oAd = itAdWeight.next() ;
					if(oAd != null) {
						oWeight = m_htCustomAds.get(oAd) ;
						// Weights below 1 become 1, so every ad stays in the draw; for example,
						// weights 3 and 0 become 3 and 1, for a total of 4.
						if(oWeight < 1) {
							oWeight = 1;
						}
						nTotalWeight += oWeight ;
						// Ids are "0", "1", ... in iteration order, which gives WeightedRandomizer
						// string keys that htIdAD can look up.
						htIdAD.put(String.format("%d", nId), oAd) ;
						htIdWeight.put(String.format("%d", nId), oWeight) ;
						nId++ ;
					}
				}
				if(nTotalWeight > 0) {
					WeightedRandomizer oWR = new WeightedRandomizer(htIdWeight);
					String szId = "" ;
					int nAdSwitchInterval = m_nRollingInterval * 1000;
					// Rotates until the thread is interrupted, or an uncaught error reaches the
					// outer catch. An interrupt during a sleep is kept, so the ad on show is still
					// stopped and cleared before the loop ends.
					while(!Thread.currentThread().isInterrupted()) {
						szId = oWR.randomAdNetwork() ;
						// A result that is not in htIdAD, such as the randomizer's "NULL"
						// fallback, takes the else branch and waits one second before drawing
						// again.
						oAd = htIdAD.get(szId) ;
						if(oAd != null) {									
							Log.i("GaldeZo BT", String.format("Turn to play ad of %s ...\n", szId));
							try
							{
								// A failing start is ignored, so the loop still fetches the view
								// and later stops the ad.
								oAd.startAd();
							} catch(Throwable t)
							{}
							
							boolean bHasEXP = false;
							Throwable oEXP = null;
							try
							{
								// The view is stored before message 1 is sent, so a handler that
								// calls getAdView() gets this ad's view.
								m_oAdView	= oAd.getAdView();
								
								//Display ad
								Message	oShowAd	= new Message();
								oShowAd.what	= 1;
								m_oMultipleAdPlayer.m_oAdHandler.sendMessage(oShowAd);
							}catch(Throwable t)
							{
								bHasEXP = true;
								oEXP	= t;
							}
							if(bHasEXP)
							{
								bHasEXP = false;
								Log.w("GaldeZo BT", "EXP."+oEXP.getStackTrace()[0].getMethodName()+": ", oEXP);
							}
							
							try {Thread.sleep(nAdSwitchInterval);}catch(InterruptedException t){Thread.currentThread().interrupt();}catch(Throwable t){}
							//#### Stop show ad ####//
							Log.i("GaldeZo BT", String.format("Stopping ad of %s ...\n", szId));
							try
							{
								oAd.stopAd();
							} catch(Throwable t)
							{}		
							
							try
							{
								Message	oClearAd	= new Message();
								oClearAd.what	= 2;
								m_oMultipleAdPlayer.m_oAdHandler.sendMessage(oClearAd);
							} catch(Throwable t)
							{
								Log.w("GaldeZo BT", "EXP."+t.getStackTrace()[0].getMethodName()+": ", t);
							}
						} else {
							try {Thread.sleep(1000);}catch(InterruptedException t){Thread.currentThread().interrupt();}catch(Throwable t){}
						}
					}
				} else {
					Log.e("GaldeZo BT", "No any valid custom ad to play!");
				}
			} else {
				Log.e("GaldeZo BT", "The custom ads are empty!");
			}
		} catch (Throwable t) {
			Log.w("GaldeZo BT", "EXP."+t.getStackTrace()[0].getMethodName()+": ", t);
		}
	}
}
