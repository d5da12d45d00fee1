package com.galdezo.bt.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.galdezo.bt.GaldeZoAdInterface;

import java.util.Hashtable;

/**
 * Stand-in for the GaldeZo SDK's player of several ads: it runs a MultipleAdThread and shows
 * the ad view that thread names (message 1) or clears it (message 2).
 */
public class MultipleAdPlayer extends FrameLayout {
	private final MultipleAdThread m_oAdThread;

	public final Handler m_oAdHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message oMsg) {
			removeAllViews();
			if (oMsg.what == 1 && m_oAdThread.getAdView() != null)
				addView(m_oAdThread.getAdView());
		}
	};

	public MultipleAdPlayer(Context context, Hashtable<GaldeZoAdInterface, Integer> ads, int rollingInterval) {
		super(context);
		m_oAdThread = new MultipleAdThread(this, ads, rollingInterval);
		Thread thread = new Thread(m_oAdThread);
		thread.setDaemon(true);
		thread.start();
	}
}
