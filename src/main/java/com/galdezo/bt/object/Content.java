/*
 * Public-field record for one ad item: identity and type, colours, image and text layout, click,
 * landing and view URLs, an optional second image and movie URLs, and display flags. Fields start
 * from fixed defaults and have no accessors or checks, so any code holding the object may change
 * them.
 */
package com.galdezo.bt.object;

import android.graphics.drawable.BitmapDrawable;

public class Content
{
	public	String					m_szId							= "";
	public	String					m_szCampaignId					= "";
	public	String					m_szType						= "";
	public	int						m_nShowType						= 0;
	/**
	 * Colours are stored as packed int values; there are four background fields, and the last
	 * three share one default.
	 */
	public	int						m_nFGColor						= 0x00E0FFFF;
	public	int						m_nBGColor1						= 0x00FDEEF4;
	public	int						m_nBGColor2						= 0x00348781;
	public	int						m_nBGColor3						= 0x00348781;
	public	int						m_nBGColor4						= 0x00348781;	
	public	String					m_szImageUrl					= "";
	/**
	 * Holds the loaded image for m_szImageUrl and stays null until something assigns it.
	 */
	public	BitmapDrawable			m_oImage						= null;
	public	int						m_nAdWidth						= 0;
	public	int						m_nAdHeight						= 0;
	public	int						m_nImageWidth					= 0;
	public	int						m_nImageHeight					= 0;
	public	String					m_szText						= "";
	public	String					m_szTextPosition				= "";
	public	int						m_nTextWidth					= 0;
	public	int						m_nTextHeight					= 0;
	public	int						m_nTextSize						= 9;
	public	String					m_szContent						= "";
	public	String					m_szClickUrl					= "";
	public 	String					m_szLandingUrl     				= "";
	public 	boolean					m_bLandingDirectly				= false;
	public	String					m_szViewUrl						= "";
	public	int						m_nBandWidth					= 512;
	public	int						m_nPlayer						= 0;
	public	boolean					m_bDefaultTitle					= true;
	public	boolean					m_bCloseButton					= true;
	
	public	int						m_nImageRight					= 0;
	public	int						m_nImageTop						= 0;
	
	public	String					m_szMovieUrl					= "";
	
	public	String					m_szImageUrl2					= "";
	public	BitmapDrawable			m_oImage2						= null;
	
	public	String					m_szMovieUrl2					= "";
	
	public	String					m_szTitle 						= "";
	public	int 					m_nAdType 						= 1;
	
	public Content()
	{}
}
