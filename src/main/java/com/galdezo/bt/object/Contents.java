/*
 * Groups a list of Content items with settings shared by the whole set: action and link target,
 * margins, rolling interval and beacon options. The Vector starts empty, not null.
 */
package com.galdezo.bt.object;

import java.util.Vector;

public class Contents
{
	public	String				m_szAction					= "";
	public	String				m_szTarget					= "_blank";
	public	int					m_nMarginType				= 0;
	public	int					m_nMarginWidth				= 0;
	public	int					m_nMarginHeight				= 0;
	public	int					m_nRollingInterval			= 10;
	
	public	boolean				m_bBeacon					= false;
	public	String				m_szBeacon_Tag				= "8";
	public	String				m_szBeacon_Client			= "YOUR_BEACON_CLIENT_ID";
	public	String				m_szBeacon_Genre			= "";
	public	String				m_szBeacon_Location			= "";
	public	boolean				m_bBeacon_Campaign			= false ;
	
	public Vector<Content>		m_vContent					= new Vector<Content>();
	
	public Contents()
	{}
}
