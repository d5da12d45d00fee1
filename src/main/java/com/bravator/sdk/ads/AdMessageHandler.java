/*
 * Runs an ad fetch on this handler's thread when it receives a message whose what code is 1, using
 * the owning worker's ad manager and that manager's context.
 */
package com.bravator.sdk.ads;

import android.os.Handler;
import android.os.Message;

/**
 * Handles messages that trigger a new ad fetch.
 */
final class AdMessageHandler extends Handler
{
  private AdWorker owner;

  AdMessageHandler(AdWorker ad)
  {
    owner = ad;
  }

  public final void handleMessage(Message message)
  {
    switch (message.what) {
	    case 1:
	        AdManager.fetchAds(owner.adManager, owner.adManager.context);
	        AdManager.logInfo("get new message");
	        break;
    }
  }
}
