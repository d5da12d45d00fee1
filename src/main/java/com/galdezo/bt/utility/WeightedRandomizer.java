/*
 * Picks keys at random so that, within each round, every key comes up exactly as many times as its
 * weight. doReset() copies the weights into countdown counters and numbers the keys.
 * randomAdNetwork() draws key numbers uniformly, rejects keys whose counter is spent and
 * decrements the winner. It starts a new round once picks equal the total weight.
 */
package com.galdezo.bt.utility;

import java.util.Hashtable;
import java.util.Iterator;

public class WeightedRandomizer {
	private Hashtable<String, Integer>	m_htAdNetworkWeight		= null ;
	private Hashtable<String, Integer>	m_htAdNetworkCounter	= null ;
	private Hashtable<String, String> 	m_htAdNetworkMapper		= null ;
	private int m_nTotalWeight	= 0 ;
	private int m_nUsedWeight	= 0 ;
	
	/**
	 * Demo: with weights 6 and 4, each block of ten picks prints google six times and galdezo four
	 * times, and it loops forever at one pick per second.
	 */
	public static void main(String[] args) {
		try {
			Hashtable<String, Integer> htAdNetworkWeight = new Hashtable<String, Integer>();
			htAdNetworkWeight.put("google", 6);
			htAdNetworkWeight.put("galdezo", 4);
			WeightedRandomizer oWR = new WeightedRandomizer(htAdNetworkWeight) ;
			int nAdSwitchInterval = 1 * 1000;
			String szId = "" ;
			while(true) {
				szId = oWR.randomAdNetwork() ;
				System.out.format("Turn to play ad of %s ...\n", szId);
				long lSwitchInterval = nAdSwitchInterval ;
				try {Thread.sleep(lSwitchInterval);}catch(Throwable t){}
			}
		} catch(Throwable t) {
			System.out.println("# EXP of main():") ;
			t.printStackTrace();
			return ;
		}			
	}
	
	public WeightedRandomizer(Hashtable<String, Integer> p_htAdNetworkWeight) {
		// A null or empty table leaves the weights null, so randomAdNetwork() returns "NULL".
		if(p_htAdNetworkWeight != null && p_htAdNetworkWeight.size() > 0) {
			m_htAdNetworkWeight = (Hashtable<String, Integer>)p_htAdNetworkWeight.clone() ;
			this.doReset() ;
		}
	}
	
	public String randomAdNetwork() {
		String	szResult	= "NULL" ;
		try {			
			if(m_htAdNetworkWeight != null && m_htAdNetworkWeight.size() > 0) {
				if(m_nUsedWeight >= m_nTotalWeight) {
					this.doReset() ;
				}
				int nAd	= 0;
				Integer oWeight = null ;
				do {
					// Math.random() is below 1, so nAd runs from 0 to size-1 and matches the
					// mapper keys.
					nAd	= (int)(Math.random() * m_htAdNetworkMapper.size());
					szResult = m_htAdNetworkMapper.get(String.format("%d", nAd));
					oWeight = m_htAdNetworkCounter.get(szResult);
				} while (oWeight.intValue() <= 0);
				m_htAdNetworkCounter.put(szResult, oWeight - 1);
				m_nUsedWeight++ ;
			}			
		} catch(Throwable t) {
			System.out.println("EXP of randomAdNetwork():") ;
			t.printStackTrace();
			// On error, the exception message is returned in place of a key.
			szResult = t.getMessage() ;
		}
		
		return szResult;
	}
	
	private void doReset() {
		System.out.println("doReset() ...") ;
		try {
			m_htAdNetworkCounter	= new Hashtable<String, Integer>();
			m_htAdNetworkMapper		= new Hashtable<String, String>();
			m_nTotalWeight = 0 ;
			m_nUsedWeight	= 0 ;
			
			Iterator<String>	itAdNetworkWeight	= m_htAdNetworkWeight.keySet().iterator();
			String	szAdNetwork = "";
			int nCounter = 0;
			Integer oWeight = null ;
			while (itAdNetworkWeight.hasNext()) {
				szAdNetwork = itAdNetworkWeight.next();
				oWeight = m_htAdNetworkWeight.get(szAdNetwork);
				m_htAdNetworkCounter.put(szAdNetwork, oWeight);
				m_nTotalWeight += oWeight ;
				m_htAdNetworkMapper.put(String.format("%d", nCounter), szAdNetwork);
				nCounter++;
			}
		} catch(Throwable t) {
			System.out.println("EXP of doReset():") ;
			t.printStackTrace();
		}
	}
}
