package com.galdezo.bt.worker;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galdezo.bt.GaldeZoAd;
import com.galdezo.bt.object.Content;

/**
 * Stand-in for the GaldeZo SDK's renderer: lays one Content out in a RelativeLayout, its image
 * (id 10001), or for a movie ad its player (id 10006), above its title and text, and closes the
 * loading dialog. A movie that has played to its end sends GaldeZoAdDone.
 */
public class AdRenderer {
	private final Activity m_oActivity;
	private final GaldeZoAd m_oGaldeZoAd;
	private final Content m_oContent;
	private RelativeLayout m_oAdLayout;

	public AdRenderer(Activity p_oActivity, GaldeZoAd p_oGaldeZoAd, Content p_oContent) {
		m_oActivity = p_oActivity;
		m_oGaldeZoAd = p_oGaldeZoAd;
		m_oContent = p_oContent;
	}

	public RelativeLayout drawAd() {
		m_oAdLayout = new RelativeLayout(m_oActivity);
		int body = m_oContent.m_nAdType == 3 ? 10006 : 10001;
		if (body == 10006) {
			VideoView movie = new VideoView(m_oActivity);
			movie.setId(10006);
			movie.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					Message message = new Message();
					message.what = 84919659;
					Bundle data = new Bundle();
					data.putString("msg", "GaldeZoAdDone");
					message.setData(data);
					if (m_oGaldeZoAd.m_oHandler != null)
						m_oGaldeZoAd.m_oHandler.sendMessage(message);
				}
			});
			movie.setVideoPath(m_oContent.m_szMovieUrl);
			m_oAdLayout.addView(movie);
			movie.start();
		} else {
			ImageView image = new ImageView(m_oActivity);
			image.setId(10001);
			if (m_oContent.m_oImage != null)
				image.setImageDrawable(m_oContent.m_oImage);
			m_oAdLayout.addView(image);
		}
		TextView text = new TextView(m_oActivity);
		text.setId(10002);
		text.setTextColor(Color.WHITE);
		text.setBackgroundColor(Color.DKGRAY);
		text.setText(m_oContent.m_szTitle + (m_oContent.m_szText.length() > 0 ? "\n" + m_oContent.m_szText : ""));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, body);
		m_oAdLayout.addView(text, params);
		refreshLayout();
		if (m_oGaldeZoAd.m_oProgressDialog != null) {
			m_oGaldeZoAd.m_oProgressDialog.dismiss();
			m_oGaldeZoAd.m_oProgressDialog = null;
		}
		return m_oAdLayout;
	}

	public void refreshLayout() {
		int width = m_oGaldeZoAd.m_nForcedAdWidth > 0 ? m_oGaldeZoAd.m_nForcedAdWidth : m_oContent.m_nAdWidth;
		int height = m_oGaldeZoAd.m_nForcedAdHeight > 0 ? m_oGaldeZoAd.m_nForcedAdHeight : m_oContent.m_nAdHeight;
		if (m_oAdLayout != null && width > 0 && height > 0) {
			m_oAdLayout.setMinimumWidth(width);
			m_oAdLayout.setMinimumHeight(height);
			m_oAdLayout.requestLayout();
		}
	}
}
