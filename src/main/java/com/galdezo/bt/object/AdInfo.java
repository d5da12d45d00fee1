/*
 * Plain data holder for one ad source: where its adapter comes from, how often to poll (in
 * seconds, default 3600), its logo with size, opacity and click target, and the Contents to show.
 */
package com.galdezo.bt.object;

import android.graphics.drawable.Drawable;

public class AdInfo
{
	public	String				m_szAdapterUrl				= "";
	public	String				m_szAdapterClass			= "";
	public	String				m_szUpdateTime				= "";
	public	int					m_nPollingPeriod			= 60*60;//Default to 60 minutes

	public	String				m_szLogoUrl					= "";
	public	Drawable			m_oLogo						= null;
	public	int					m_nLogoWidth				= 0;
	public	int					m_nLogoHeight				= 0;
	public	int					m_nLogoOpacity				= 50;	//Opacity of logo. (Value: 0-100, 0: Transparent; 100: Opaque)
	
	public	String				m_szLogoClickUrl			= "";
	public	boolean				m_bLogo						= true;
	
	public	Contents			m_oContents					= new Contents();
	
	public AdInfo()
	{}
}
