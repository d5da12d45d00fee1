/*
 * Takes responses published by a ResponseNotifier and turns a successful ad response into an
 * AdvertisementProperties object, which goes either into the shared offline cache or into the
 * shared online ad list. An ad response is dropped unless it succeeded and has non-empty content
 * and a non-empty first image. Its first cache image is written to a per-ad cache file, and a
 * failed write is ignored. A successful IA response is handed to the ADView at the head of the
 * manager's pending list, and that view is then removed from the list.
 */
package com.bravator.sdk.ads;

import com.bravator.sdk.model.AdvertisementProperties;
import com.bravator.sdk.model.CacheOfflineADs;
import com.bravator.sdk.protocol.ResponseNotifier;
import com.bravator.sdk.protocol.response.AdResponse;
import com.bravator.sdk.protocol.response.IaResponse;
import com.bravator.sdk.util.FileUtils;
import com.bravator.sdk.widget.ADView;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

final class AdResultObserver implements Observer
{
  private AdManager adManager;

  AdResultObserver(AdManager adManager)
  {
	    this.adManager = adManager;
  }

  public final void update(Observable observable, Object data)
  {
	  AdManager.logMessage("got the ads ");
	  
	    // Updates from any other kind of Observable are ignored.
	    if (!(observable instanceof ResponseNotifier)){
	    	
	    	return;
	    }
	    
	    if (data instanceof AdResponse) {
	      AdResponse resGetAd = (AdResponse)data;

	      if (!resGetAd.isSuccess())
	        return;

	      if (resGetAd.getContent().length() <= 0)
	        return;

	      List<byte[]> listBase = resGetAd.getImages(adManager.context);
	      if ((listBase == null) || (listBase.size() == 0))
	        return;
	      
	      byte[] img0 = listBase.get(0);
	         
	      if ((img0 == null) || (img0.length == 0))
	        return;
	      
	      // A new serializer is created from the factory for every accepted response, replacing
	      // the previous one before the content is parsed.
	      adManager.serializer = adManager.factory.CreateAdvertisementProperties();
	
	      AdvertisementProperties ads = (AdvertisementProperties)adManager.serializer.getPojo(resGetAd.getContent(), AdvertisementProperties.class);
	     

	      // The images already fetched are attached to the parsed ad, so later readers need not
	      // fetch them again.
	      ads.setImageList(listBase);
	      try {
	        ByteArrayInputStream bis = new ByteArrayInputStream(resGetAd.getCacheImages(adManager.context).get(0));
	        // Any exception from building the stream or saving the file is swallowed, so a
	        // cache-write failure never stops the ad from being stored below.
	        FileUtils.saveToFile(bis, AdManager.getCachePath(adManager.context, ads.getAdID()));
	      }
	      catch (Exception e) {
	      }
	      AdManager.logInfo("AdID:" + ads.getAdID() + " Type:" + ads.getType() + "  ActionType:" + ads.getAction().getActionType() + "  offline:" + ads.getIsOffline() + "  ImageList count:" + resGetAd.getImages(adManager.context).size());


	      // Only the exact value "Y" marks an ad as offline. Any other value sends the ad to the
	      // online list.
	      if (ads.getIsOffline().equals("Y")) {
	        if (AdManager.offlineAds == null) {
	          AdManager.offlineAds = new CacheOfflineADs();
	        }
	        AdManager.offlineAds.addOfflineAD(ads);
	        // The offline cache is created on first use, and the manager is refreshed after each
	        // add.
	        AdManager.refreshOfflineAds(adManager);
	        adManager.hasOfflineAd = true;
	      }
	      else {
	        // Locks the shared list so this add cannot interleave with other code that locks the
	        // same list.
	        synchronized (AdManager.ads) {
	          AdManager.ads.add(ads);
	          if (DebugLog.enabled)
	            DebugLog.log("2TestNewLoop", "add ad:" + ads.getAdID());
	        }
	      }
	    }
	    else if (data instanceof IaResponse) {
	      if (((IaResponse)data).isSuccess()) {
	    	  AdManager.logInfo("Got IA result");
	        ((ADView)adManager.pendingViews.get(0)).onIaResult();
	        adManager.pendingViews.remove(0);
	      }
	    }
  }
}
