/*
 * Android service that turns Wi-Fi scan results into Config objects and tracks two of them: the
 * config being connected (currentStartingConnectingConfig) and the config confirmed to reach the
 * internet (currentGetInternetConfig). onStart registers the scan and network receivers once, then
 * dispatches on the intent action to scan, connect, disconnect, save or delete hotspot data, or
 * toggle the radio. setHotSpotsToConfigList merges each scan into configList by MAC, re-links the
 * current config, then either checks internet access or tries an auto-connect. Internet checks run
 * on background threads and update the online config, which starts and stops a per-second online
 * timer. Changes are pushed to the view and widget as intents through
 * staticValue.sendPendingIntent.
 */
package lantetia.EasyWifi.core;

import android.app.PendingIntent.CanceledException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lantetia.EasyWifi.EasyWifiSetting;
import lantetia.EasyWifi.Notification.NotiM;
import lantetia.EasyWifi.R;
import lantetia.EasyWifi.staticValue;
import lantetia.feedback.ADs;

public class WifiM extends Service
{
	private String TAG = "WifiM";
	/**
	 * Set by the constructor, so it holds the most recently constructed WifiM; getInstance hands
	 * it back.
	 */
	private static volatile WifiM instance;
	private NetworkStateChangeReceiver networkChangeReceiver;
	private HotspotResultReceiver hotspotResultReceiver;
	private List<XMLHotspot> XMLhotspotList;
	private List<XMLHotspot> userDefinedHotspotList;
	private ArrayList<Config> configList =  new ArrayList<Config>();
	/**
	 * Sent as the GET_ORINGALLY_TIME extra by sendGetOringallyConfigs; no shown code changes it
	 * from 0.
	 */
	private int GET_ORINGALLY_TIME = 0;
	/**
	 * True means the user wants to stay connected; when it is false, the internet checks send
	 * staticValue.DISCONNECT instead of recording an online config. clearCurrentConfig resets it
	 * to true.
	 */
	private boolean beStartConnectOrDisConnect = true;
	public boolean bescan = false;
	public  Timer count_get_interent_timer = null;
	public int count_get_interent_sec = 0;
	public String urlSendWebPageWhenConfigOpenIsNeedToLogin;
	/**
	 * Re-entry guard for setHotSpotsToConfigList; while true, further scan results are ignored.
	 * Every early return inside the guarded block resets it.
	 */
	private boolean beSetHotSpotsToConfigList = false;
	/**
	 * Set while checkCurrentConfigGetInternet has a check thread running, so overlapping calls
	 * start no second thread; the threads and setCurrentConfigFromWifiInfo reset it.
	 */
	public boolean beCheckCurrentConfigGetInternet = false;
	public WifiM()
	{
		instance = this;
	}
	public boolean isStartingConnect()
	{
		return beStartConnectOrDisConnect;
	}
	public void setBeStartConnectOrDisConnect(boolean beok)
	{
		beStartConnectOrDisConnect = beok;
	}
	private Config currentStartingConnectingConfig;
	private Config currentGetInternetConfig;
	public Config getCurrentStartingConnectingConfig()
	{
		return currentStartingConnectingConfig;
	}	
	public Config getCurrentGetInternetConfig()
	{
		return currentGetInternetConfig;
	}	
	/**
	 * Double-checked lookup: when no instance exists it builds a new WifiM, whose constructor
	 * stores itself in instance, so later calls return that same object.
	 */
	public static WifiM getInstance()
	{
		if (instance == null)
		{
			synchronized (WifiM.class)
			{
				if (instance == null)
				{
					return new WifiM();
				}
			}
		}
		return instance;
	}
	/**
	 * True whenever the system returns a WifiManager at all; it does not report whether the radio
	 * is on, which getWifiDeviceState does.
	 */
	public boolean isWifiDeviceEnable()
	{
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null)
		{
			return false;
		}
		return true;
	}
 	public  boolean setWifiDeviceEnabled(boolean enabled)
	{
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		return wifiManager.setWifiEnabled(enabled);
	}
	
	public  boolean getWifiDeviceState()
	{
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null)
		{
			return false;
		}
		return WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState();
	}
	/**
	 * Parses the bundled raw XML resource. If parsing throws, the list stays the empty one created
	 * here rather than null, so getXMLHotspotList will not retry the read on every call.
	 */
	public void readXMLHotspotList()
	{
		List<XMLHotspot> hotspots = new ArrayList<XMLHotspot>();         
		
		try {			    	
		    InputStream inStream = getResources().openRawResource(R.raw.hotspotsetting);
		    hotspots = DomParseXML.ReadXMLSSID(inStream, this);  
		} catch(Exception e) {  
		    Log.e("TA", e.getMessage());  
		} 
		XMLhotspotList = hotspots;			
	}
	/**
	 * Passes the current user-defined list into the SQLite helper and keeps whatever list it
	 * returns.
	 */
	public void readUserDefinedHotspot()
	{
		Log.e(TAG, "read sqlite from database");
		
		SQLite sql = new SQLite(this);
		userDefinedHotspotList = sql.readSQLAndSetParamGetCount(staticValue.XMLHotspotUserDefined, userDefinedHotspotList);	
	}
 
	/**
	 * Lazily loads the built-in hotspot list on first use; readXMLHotspotList is also called again
	 * after a save or delete to refresh it.
	 */
	public List<XMLHotspot> getXMLHotspotList()
	{
		if (XMLhotspotList ==null)
			readXMLHotspotList();
		return XMLhotspotList;
	}
	public List<XMLHotspot> getUserDefinedHotspotList()
	{
		if (userDefinedHotspotList ==null)
			readUserDefinedHotspot();
		return userDefinedHotspotList;
	}
	public XMLHotspot getXMLHotspot(ScanResult scanResult)
	{
		return getHotspot(scanResult, getXMLHotspotList());
	}
	public XMLHotspot getUserDefindHotspot(ScanResult scanResult)
	{
		return getHotspot(scanResult, getUserDefinedHotspotList());
	}
	/**
	 * Returns the first hotspot whose checkWifiSSID accepts the scan result's SSID, or null when
	 * the list is null or nothing matches.
	 */
	public XMLHotspot getHotspot(ScanResult scanResult, List<XMLHotspot> list )
	{
		if (list != null)
		{
			XMLHotspot h ;
			for (Iterator<XMLHotspot> it = list.iterator(); it.hasNext();)
			{
				h = it.next();
				if (h.checkWifiSSID(scanResult.SSID))
				{
					return h;
				}
			}
		}
		return null;
	}
	/**
	 * Sets bescan after requesting the scan; the results arrive later through the
	 * SCAN_RESULTS_AVAILABLE receiver registered in onStart.
	 */
	public void scanWifi() {

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
		bescan = true;
    }   
	@Override
	public void onStart(Intent intent,int startid)
	{    
		// Intents with no intent are ignored entirely; the null checks on each receiver keep
		// repeated onStart calls from registering the same receiver twice.
		if (intent != null )
		{	if (hotspotResultReceiver == null)
			{
				hotspotResultReceiver = new HotspotResultReceiver();
				registerReceiver(hotspotResultReceiver,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)); 
			}
			if (networkChangeReceiver  == null)
			{
				networkChangeReceiver = new NetworkStateChangeReceiver();
				try{
					this.registerReceiver(networkChangeReceiver
							,new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
				}
				catch(Exception ex)
				{
					Log.e(TAG, ex.toString());
				}
			}
			if (intent.getAction() != null)
			{
				// The raw action string is echoed to widget and view before it is handled.
				sendMessageToAll(intent.getAction(), "WIFIM" );
				if (staticValue.ACTION_SCAN.equals(intent.getAction()))
				{
					scanWifi();
				}
				else if (staticValue.ACTION_WRITE_HOTSPOT_SQLITE.equals(intent.getAction()))
				{
					doACTION_WRITE_HOTSPOT_SQLITE(intent);
				}
				else if (staticValue.ACTION_CONNECT_WIFI.equals(intent.getAction()))
				{	
					doACTION_CONNECT_WIFI(intent);	
				}	
				else if (staticValue.ACTION_DEL_DATA.equals(intent.getAction()))
				{	
					doACTION_DEL_DATA(intent);				
				}	
				else if (staticValue.ACTION_CONNECT_CURRENT_CONFIG.equals(intent.getAction()))
				{
					startConnect();
				}
				else if (staticValue.ACTION_DISCONNECT_CURRENT_CONFIG.equals(intent.getAction()))
				{
					Config c = this.getCurrentStartingConnectingConfig();
					if (c != null)
						c.disConnect(this);
				}
				else if (staticValue.DISCONNECT.equals(intent.getAction()))
				{
					this.clearCurrentConfig();
				}	
				else if (staticValue.ACTION_setWifiEnabled.equals(intent.getAction()))
				{	WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					boolean beok;
					try{
						Bundle b = intent.getExtras();
						beok = b.getBoolean("beok");
					}
					catch(Exception ex)
					{
						if (WifiManager.WIFI_STATE_ENABLED==wifiManager.getWifiState())
							beok = false;
						else 
							beok = true;
					}
					wifiManager.setWifiEnabled(beok);					
					// Turning on triggers a scan; turning off drops the connecting config (and
					// with it the online config) and sends a null result list to the view and
					// widget.
					if (beok)
						scanWifi();
					else
					{
						setCurrentStartingConfig(null);
					
						sendGetOringallyConfigs(null);						
					}
					

				}
				else if (staticValue.TO_WifiM_TO_CHECK_CHECK_GET_INTERNET.equals(intent.getAction()))
				{
					doTO_WifiM_TO_CHECK_CHECK_GET_INTERNET();
				}
				else if (staticValue.CurrentStaringConfigGetInterent.equals(intent.getAction()))
				{
					setGetInternetConfig(currentStartingConnectingConfig);
				}
				else if (staticValue.ACTION_NEED_XMLHOTSPOTLIST.equals(intent.getAction()))
				{
					doACTION_NEED_XMLHOTSPOTLIST(true);
				}
				else if (staticValue.ACTION_NEED_XMLHOTSPOTLIST_USERDEFINED.equals(intent.getAction()))
				{
					doACTION_NEED_XMLHOTSPOTLIST(false);
				}				
			}
		}
	}
	/**
	 * true selects the built-in XML list, false the user-defined one; each hotspot is initialised
	 * and sent in its own ACTION_GET_XMLHOTSPOT intent.
	 */
	private void doACTION_NEED_XMLHOTSPOTLIST(boolean beok)
	{
		List<XMLHotspot> hotspots;
		if (beok)
			hotspots = getXMLHotspotList();
		else
			hotspots = getUserDefinedHotspotList();
		if (hotspots != null)
		{
			XMLHotspot h ;  
			Intent intent;
			for (Iterator<XMLHotspot> it = hotspots.iterator(); it.hasNext();)
			{
				h = it.next();
				h = h.getHotspotInited(this);
				
				intent  = new Intent();
				intent.setAction(staticValue.ACTION_GET_XMLHOTSPOT);				
				intent.putExtra(staticValue.XMLHotspot, h);
				try {
					staticValue.sendPendingIntent(this, intent);
				} catch (CanceledException e) {
					e.printStackTrace();
				}
			}			
		}
	}
 
 
	/**
	 * Runs the internet check on a new thread. Online and still wanting a connection: record the
	 * connecting config as online. Online but not wanting one: send DISCONNECT. Offline and
	 * wanting one: report NOINTERNET. Offline and not wanting one: report logout_success and send
	 * DISCONNECT. The check flag is cleared at the end in all cases.
	 */
	private void doTO_WifiM_TO_CHECK_CHECK_GET_INTERNET()
	{
			new Thread() {
				public void run() {
					super.run();
					WifiManager wifiManager = (WifiManager)
							getSystemService(Context.WIFI_SERVICE);
					WifiM wifiM = WifiM.getInstance();
					if (staticValue.isGetInterent(wifiM, wifiManager))
					{
						if (wifiM.isStartingConnect())
						{
							setGetInternetConfig(currentStartingConnectingConfig);
						}
						else
						{
							staticValue.sendPendingIntent(wifiM, staticValue.DISCONNECT);
						}
					}
					else	
					{
						if (wifiM.isStartingConnect())
						{
							wifiM.sendMessageToAll(WifiM.this.getString(R.string.NOINTERNET), "config");
						}
						else
						{
							wifiM.sendMessageToAll("logout_success", "WIFIM");
							staticValue.sendPendingIntent(wifiM, staticValue.DISCONNECT);
						}
					}	
					wifiM.beCheckCurrentConfigGetInternet = false;
				};
			}.start();
	}				
		
	/**
	 * Matches by MAC only; a non-null result (the argument itself) means the config is present in
	 * the latest scan list.
	 */
	private Config getConfigFormConfigListByMAC(Config c)
	{
		for (Config config : configList)
		{
			if (config.getMAC().equals(c.getMAC()))
			{
				return c;
			}
		}
		return null;
	}	
	/**
	 * Any existing connection is dropped first. The requested config must appear in the last scan
	 * by MAC, otherwise an error is shown and a rescan started. Optional "data" is saved before
	 * connecting.
	 */
	private void doACTION_CONNECT_WIFI(Intent intent)
	{
		
		clearCurrentConfig();
		Bundle b = intent.getExtras();
		Config wc = (Config)b.get("config");
		Log.i("lantetia.EasyWifi.staticValue.ACTION_CONNECT_WIFI0", wc.getName());
		Config c = getConfigFormConfigListByMAC(wc);
		if (c == null)
		{
			sendMessageToView(getString(R.string.WEB_ERROR), "config");
			scanWifi();
		}	
		else
		{	
			Bundle d = (Bundle)b.get("data");
			if (d != null)
			{
				if (c.setParamAndSaveSQLiteData(this, d))
				{
					initData(c);
					Toast.makeText(this,getString(R.string.storage_done),Toast.LENGTH_SHORT).show();   
				}
				else
				{
					Toast.makeText(this,getString(R.string.storage_fail),Toast.LENGTH_SHORT).show();   						
				}
			}		

			setCurrentStartingConfig(c);			
			startConnect();
		}
	}
	
	/**
	 * Deletes stored data for the given config or hotspot, reloads the matching source on success,
	 * and rescans in either case so the list reflects the change.
	 */
	private void doACTION_DEL_DATA(Intent intent)
	{
		Bundle b = intent.getExtras();
		InterfaceConfigAndHotspot c = (InterfaceConfigAndHotspot)b.get("InterfaceConfigAndHotspot");
		if (c.delParamAndSaveSQLiteData(this))
		{
			
			initData(c);
			Toast.makeText(this,getString(R.string.del_storage_done),Toast.LENGTH_SHORT).show();   					
		}
		else
		{
			Toast.makeText(this,getString(R.string.del_storage_fail),Toast.LENGTH_SHORT).show();   						
		}
		scanWifi();			
	}
	
	/**
	 * The item's type decides what is refreshed: the built-in list, the user-defined list, or, for
	 * "config", a fresh scan.
	 */
	private void initData(InterfaceConfigAndHotspot c)
	{
		if (c.getType().equals(staticValue.XMLHotspot))
		{
			readXMLHotspotList(); 
		}				
		else if (c.getType().equals(staticValue.XMLHotspotUserDefined))
		{
			readUserDefinedHotspot();
		}
		else if (c.getType().equals("config"))
		{
			scanWifi();
		}
	}
	/**
	 * Saves parameters for a hotspot. A built-in hotspot is swapped for the list entry with the
	 * same name so the saved data lands on the loaded object; a user-defined one gets a new param
	 * bundle built from the submitted data.
	 */
	private void doACTION_WRITE_HOTSPOT_SQLITE(Intent intent)
	{
		Bundle b = intent.getExtras();
		XMLHotspot h = (XMLHotspot)b.get(staticValue.XMLHotspot);
		Bundle d = (Bundle)b.get("data");
		Log.i(TAG+"doACTION_WRITE_HOTSPOT_SQLITE", h.getXMLHotspotType());
		if (h.getXMLHotspotType().equals(staticValue.XMLHotspot))
		{   XMLHotspot x;	
			for (Iterator<XMLHotspot> it = getXMLHotspotList().iterator(); it.hasNext();)
			{
				x  = it.next();
				if (x.name.equals(h.name))
				{
					h = x;
					break;
				}
			}
		}
		else if (h.getXMLHotspotType().equals(staticValue.XMLHotspotUserDefined))
		{
			Bundle param = new Bundle();
			/*
			 * 以下將設定userdefined 的bundle  
			 * username password parm autoopenpage AUTOCONNECT
			 * bundle的key名稱必須正確
			 */       
			String username = d.getString("username");
			// Each of the five keys follows the same pattern: a non-null value from the submitted
			// data is copied into param; otherwise the variable is read back from param.
			if (username != null)
			{	
				param.remove("username");
				param.putString("username", username);
			}
			else
			{
				username = param.getString("username");
			}
			String pw = d.getString("password");
			if (pw != null)
			{
				param.remove("password");
				param.putString("password",pw );
			}
			else
			{
				pw = param.getString("password");
			}
			String pa = d.getString("parm");
			if (pa != null)
			{
				param.remove("parm");
				param.putString("parm",pa );
			}
			else
			{
				pa = param.getString("parm");
			}
			String pu = d.getString("autoopenpage");
			if (pu != null)
			{
				param.remove("autoopenpage");
				param.putString("autoopenpage",pu );
			}
			else
			{
				pu = param.getString("autoopenpage");
			}
			String ps = d.getString("AUTOCONNECT");
			if (ps != null)
			{
				param.remove("AUTOCONNECT");
				param.putString("AUTOCONNECT",ps );
			}
			else
			{
				ps = param.getString("AUTOCONNECT");
			}
			h.param = param;
			/*
			 * 使用者手動新增的hotspot以名字作為sqliteKeyName與wifiSSID
			 */
			h.setRequestUser(true);
			h.setRequestPw(true);
			h.sqliteKeyName = h.name;
			h.wifiSSID = h.name;
		}
		// On a successful save the matching list is reloaded; a rescan follows either way.
		if (h.setParamAndSaveSQLiteData(d, this))
		{
			initData(h);
			Toast.makeText(this,getString(R.string.storage_done),Toast.LENGTH_SHORT).show();   					
		}
		else
		{
			Toast.makeText(this,getString(R.string.storage_fail),Toast.LENGTH_SHORT).show();   						
		}
		scanWifi();
	}
	/**
	 * Does nothing while a config is already online. Otherwise it asks the connecting config to
	 * connect and reports "connecting" on success, or the current supplicant state name on
	 * failure.
	 */
	public void startConnect()
	{   
		WifiM wifiM = getInstance();
		if (wifiM.currentGetInternetConfig == null)
		{
			if (wifiM.currentStartingConnectingConfig!=null)
			{
				if (wifiM.currentStartingConnectingConfig.startConnect(wifiM))
				{  
					wifiM.sendMessageToAll("connecting", "config");
				}
				else
				{
					WifiManager mgr = (WifiManager)wifiM.getSystemService(WIFI_SERVICE);
					WifiInfo wi = mgr.getConnectionInfo();
					SupplicantState s = wi.getSupplicantState();
					wifiM.sendMessageToAll(s.toString(), "config");
				}		
			}
			else
			{
				wifiM.sendMessageToAll("there is no config", "WIFIM");
			}
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	// The receivers that onStart registers and the online-time timer end with the service.
	@Override
	public void onDestroy()
	{
		if (hotspotResultReceiver != null)
			unregisterReceiver(hotspotResultReceiver);
		if (networkChangeReceiver != null)
			unregisterReceiver(networkChangeReceiver);
		stopCount();
		super.onDestroy();
	}
	/**
	 * A null list empties configList; otherwise the scan is processed once at a time under
	 * beSetHotSpotsToConfigList.
	 */
	public void setHotSpotsToConfigList(List<ScanResult> scanResults) {
		if ( scanResults == null)
		{	
			configList = new ArrayList<Config>();
		}
		else
		{
			if (!beSetHotSpotsToConfigList )
			{
				beSetHotSpotsToConfigList = true;
				// A null list is sent first so the view and widget drop the old results before the
				// per-config updates arrive.
				sendGetOringallyConfigs(null);
				ArrayList<Config> cs = changeScanResultsToConfigs(scanResults);
				Config i, c;
				ArrayList<Config> new_cs = new ArrayList<Config>();
				
				for (Iterator<Config> it = cs.iterator(); it.hasNext();)
				{
					i = it.next();
					// getConfig reuses the existing config with the same MAC, so saved state
					// survives rescans; each merged config is sent to the view right away.
					c = getConfig(i);
					sendGetConfig(c);
					new_cs.add(c);
					if (currentStartingConnectingConfig != null)
					{
						// When the connecting config reappears it is replaced by the fresh object.
						// If the device has an IP, the online config is kept on a MAC match, else
						// cleared and the connecting config announced as connected.
						if (currentStartingConnectingConfig.getMAC().equals(c.getMAC()))
						{
							setCurrentStartingConfig(c);
							if (isGetIp())
							{
								if (currentGetInternetConfig != null)
								{
									if (currentGetInternetConfig.getMAC().equals(c.getMAC()))
									{
										setGetInternetConfig(c);
									}
									else 
									{
										setGetInternetConfig(null);
										sendCurrentGetConnectedConfig(currentStartingConnectingConfig);
									}
								}
								else
								{
									sendCurrentGetConnectedConfig(currentStartingConnectingConfig);
								}
							}			
						}
					}
				}
				// The list is swapped only after the loop, so the MAC lookups above still ran
				// against the previous scan.
				configList = new_cs;
				checkCurrentConfigStillInConfigList();
				sendGetFinalConfigs(new_cs.size());
				setCurrentConfigFromWifiInfo();
				// An auto-opened web page ends processing here. With no connecting config and an
				// empty list, a new scan is requested instead.
				if (currentStartingConnectingConfig != null)
				{							
					if (currentStartingConnectingConfig.checkAutoOpenWebPage(this)) 
					{
						beSetHotSpotsToConfigList = false;
						return;
					}
				}
				else
				{
					if (configList.size() == 0)
					{
						scanWifi();
						beSetHotSpotsToConfigList = false;	
						return;
					}
				}
				
				// With an IP the connected config is announced and internet access checked;
				// without one auto-connect is considered.
				if (isGetIp())
				{
					if (currentStartingConnectingConfig == null)
					{
						setCurrentConfigFromWifiInfo();
					}
					sendCurrentGetConnectedConfig(currentStartingConnectingConfig);	
					doTO_WifiM_TO_CHECK_CHECK_GET_INTERNET();
				}
				else
				{
					beAutoConnectOrNot();
				}
				beSetHotSpotsToConfigList = false;
			}
		}
	}
	/**
	 * The same intent is sent twice, changing only its action between sends, so view and widget
	 * both receive the final count.
	 */
	private void sendGetFinalConfigs(int size)
	{
		Intent intent =  new Intent();
		intent.setAction(staticValue.ACTION_SEND_FINAL_CONFIGS);
		intent.putExtra(staticValue.GET_ORINGALLY_TIME, size);
		try {
			staticValue.sendPendingIntent(this, intent);
		} catch (CanceledException e) {			 
			e.printStackTrace();
		}	
		intent.setAction(staticValue.ACTION_GET_ORINGALLY_SCAN_RESULT_WIDGET);		
		try {
			staticValue.sendPendingIntent(this, intent);
		} catch (CanceledException e) {			 
			e.printStackTrace();
		}	
	}
	/**
	 * The loop stops at the first null or the first config not marked for auto-connect, so only
	 * the leading run of such configs is considered. Among those that prepare successfully and
	 * reach the level threshold, a higher level replaces the pick unless that would swap a
	 * non-open pick for an open one. Example: pick open at 3, candidate secured at 5, so the
	 * candidate wins; pick secured at 3, candidate open at 5, so the pick stays.
	 */
	private void connectDirectlyForAgreeAutoConnect()
	{
		Config cc = null;
		for (Config c: configList)
		{
			if (c== null)
				break;
			if (c.getIsAutoCconnectThisWifi())
			{
				if (c.prepareConnetWifi(this))
				{
					EasyWifiSetting s = EasyWifiSetting.getInstance();
					if (c.getLevel() >= s.getInt(this, EasyWifiSetting.autoConnectLevel))
					{
						if (cc!= null)
						{
							if (c.getLevel() >cc.getLevel())
							{
								if (cc.getConfigType().equals("open"))
								{
									cc = c;
								}
								else
								{
									if (!c.getConfigType().equals("open"))
									{
										cc = c;
									}
								}
							}
						}
						else
						{
							cc = c;
						}						
					}					
				}
			}
			else
			{
				break;
			}
		}
		if (cc!= null)
		{
			setCurrentStartingConfig(cc);
			startConnect();		
		}
	}
	
	/**
	 * A null list tells receivers to clear their results; the intent goes to the view and then,
	 * with its action changed, to the widget.
	 */
	private void sendGetOringallyConfigs(ArrayList<Config> cs)
	{
		Intent intent =  new Intent();
		intent.setAction(staticValue.ACTION_GET_ORINGALLY_SCAN_RESULT_VIEW);
		intent.putExtra(staticValue.GET_ORINGALLY_TIME, GET_ORINGALLY_TIME);
		intent.putExtra("scanResults", cs);
		try {
			staticValue.sendPendingIntent(this, intent);
		} catch (CanceledException e) {			 
			e.printStackTrace();
		}	
		intent.setAction(staticValue.ACTION_GET_ORINGALLY_SCAN_RESULT_WIDGET);		
		try {
			staticValue.sendPendingIntent(this, intent);
		} catch (CanceledException e) {			 
			e.printStackTrace();
		}				
	}
	/**
	 * One new Config per scan result, in scan order; merging with existing configs happens later
	 * in getConfig.
	 */
	private ArrayList<Config> changeScanResultsToConfigs(List<ScanResult> scanResults)
	{
		ScanResult i;
		ArrayList<Config> cs = new ArrayList<Config>();
		Config wc;
		for (Iterator<ScanResult> it = scanResults.iterator(); it.hasNext();)
		{
			i = it.next();
			wc = new Config(this);
			wc.setScanResult(i);
			cs.add(wc);
		}
		return cs;		
	}	
	
 
 
	/**
	 * Clears both configs, disconnects, and marks the service as wanting a connection again.
	 * Unless the keep-radio-on setting is set, the radio is turned off and a state check is
	 * requested.
	 */
	private void clearCurrentConfig()
	{
		setCurrentStartingConfig(null);
		setGetInternetConfig(null);
		Wifi.startDisConnect(this);
		setBeStartConnectOrDisConnect(true);
		if (!EasyWifiSetting.getInstance().getBoolean(this, EasyWifiSetting.disconnectKeepTurOnWifiDevice))
		{
			setWifiDeviceEnabled(false);
			staticValue.sendPendingIntent(this, staticValue.ACTION_checkWifiDeviceState);
		}
	}
	/**
	 * The change is broadcast when either old or new value is null or the MACs differ; a refreshed
	 * object for the same MAC is stored silently. Example: A to a new A is not sent, A to B is.
	 * The online config is then kept only if it has the same MAC.
	 */
	private void setCurrentStartingConfig(Config c)
	{
		boolean besend = false;
		if (currentStartingConnectingConfig != null && (c != null) )
		{
			if (!currentStartingConnectingConfig.getMAC().equals(c.getMAC()))
				besend = true;
		}
		else
			besend= true;
		currentStartingConnectingConfig  = c;
		if (besend)
		{	
			 sendCurrentStartingConnectConfig(c);			
		}
		if (currentGetInternetConfig != null )
		{
			if (c == null)
			{
				setGetInternetConfig(null);
			}
			else
			{	
				if (currentGetInternetConfig.getMAC().equals(c.getMAC()))
				{				
					setGetInternetConfig(c);					
				}
				else
				{						
					setGetInternetConfig(null);
				}
			}	
		}
	}
	/**
	 * null clears the online config and stops the timer. A new online config with a different MAC,
	 * or one set when none was online, restarts the timer from zero; the same MAC keeps counting
	 * but is still re-announced.
	 */
	public void setGetInternetConfig(Config c)
	{
		
		if (c == null)
		{			
			currentGetInternetConfig = null;	
			stopCount();
		}	
		else
		{
			if (currentGetInternetConfig !=null)
			{	
				
				if (!currentGetInternetConfig.getMAC().equals(c.getMAC()))
					startCount();
				currentGetInternetConfig = c;
				 
				sendCurrentGetInternetConfig(c);
			}
			else
			{	
				if (currentGetInternetConfig == null)
				{
					currentGetInternetConfig = c;
					sendCurrentGetInternetConfig(c);
					startCount();
				}
			}
		}
	}
	/**
	 * Runs on the Timer thread once per second and pushes the count to the view only every 60
	 * ticks; after 150 seconds it has sent twice, at 60 and 120.
	 */
	class UpdateTimeTask extends TimerTask {
		@Override
		public void run() {
		  count_get_interent_sec++;
		  if (count_get_interent_sec%60 == 0)
		  {
			  sendACTION_SEND_SECOND_TO_VIEW();
		  }
		}
    }
	private void startCount()
	{
		// Each new online config counts its time from zero.
		count_get_interent_sec = 0;
		// The first tick comes one second after scheduling; an existing timer is kept and only its
		// count reset.
		if (count_get_interent_timer == null)
		{
			count_get_interent_timer =  new Timer(); 
			count_get_interent_timer.schedule(new UpdateTimeTask(), 1000, 1000);
		}
		sendACTION_SEND_SECOND_TO_VIEW();
	}
	void stopCount()
	{
		if (count_get_interent_timer != null)
		{	
			count_get_interent_timer.cancel();
			// a cancelled Timer cannot be reused, so startCount must create a new one
			count_get_interent_timer = null;
		}
	}
	private void sendACTION_SEND_SECOND_TO_VIEW()
	{
		Intent i = new Intent();
		i.setAction(staticValue.ACTION_SEND_SECOND_TO_VIEW);
		i.putExtra("second", count_get_interent_sec);
		try {
			staticValue.sendPendingIntent(getInstance(), i);
		} catch (CanceledException e) {
			e.printStackTrace();
		}
	}
	/**
	 * An existing list entry is refreshed with the new scan result and re-initialised; otherwise
	 * the config returned by init on the new one is used.
	 */
	private Config getConfig(Config i)
	{
		Config c = getConfigFromConfigList(i);
		if (c != null)
			c.init(this);
		else
		{
			c = i.init(this);
		}
		return c;
	}
	private Config getConfigFromConfigList(Config i)
	{
		Config c;
		for (Iterator<Config> it = configList.iterator(); it.hasNext();)
		{
			c = it.next();
			if (c.getMAC().equals(i.getMAC()))
			{ 
				 	c.setScanResult(i.getScanResult());
					return c;
			}	
		}
		return null;
	}
	private void sendGetConfig(Config c)
	{
		Intent intent =  new Intent();
		intent.setAction(staticValue.ACTION_GET_CONFIG);
		Log.d(TAG+"c", c.toString());
		intent.putExtra("config", c);
		try {
			staticValue.sendPendingIntent(this, intent);
		} catch (CanceledException e) {			 
			e.printStackTrace();
		}
	}
	
	/**
	 * The notification title is the app name unless a config is given, in which case its whole
	 * name is used.
	 */
	public void sendConfigMessageToAll(String message, Config wc)
	{
		String from = getString(R.string.app_name);
		if (wc != null)
			from = wc.getWholeName();
		String a = staticValue.getStringResourceByName(this, message);
		NotiM.showNotification(this, from, a, wc);   
		sendMessageToAll(a, "config");
	}
	/**
	 * The text is passed through staticValue.getStringResourceByName, then sent to the widget and
	 * the view in that order.
	 */
	private void sendMessageToAll(String message, String messageType)
	{
		String a = staticValue.getStringResourceByName(this, message);
		sendMessageToWidget(a, messageType);
		sendMessageToView(a, messageType);		
	}
	public void sendMessageToWidget(String s, String messageType) {
		
		Intent i = new Intent();
		i.setAction(staticValue.ACTION_SEND_MESSAGE_TO_WIDGET);
		i.putExtra("Message", s);
		i.putExtra("MESSAGE_TYPE", messageType);
		try {
			staticValue.sendPendingIntent(this, i);
		} catch (CanceledException e) {
			e.printStackTrace();
		}
	}
	public void sendMessageToView(String s, String messageType) {
		
		Intent i = new Intent();
		i.setAction(staticValue.ACTION_SEND_MESSAGE_TO_VIEW);
		i.putExtra("Message", s);
		i.putExtra("MESSAGE_TYPE", messageType);
		try {
			staticValue.sendPendingIntent(this, i);
		} catch (CanceledException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Unlike onStart, this registers a new receiver without checking for an existing one.
	 */
	public void registerNetworkStateChanged() {
		networkChangeReceiver = new NetworkStateChangeReceiver();	
		this.registerReceiver(networkChangeReceiver
				,new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)); 
	} 
	/**
	 * Counts as having an IP only when associated with an access point (non-null BSSID) and the
	 * reported address is non-zero.
	 */
	public boolean  isGetIp()
	{
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);	
		WifiInfo wi = wifiManager.getConnectionInfo();
		Log.i(TAG, "startConnect1");
		if ((wi.getBSSID() != null) )
		{
			if (wi.getIpAddress() != 0)
			{
				return true;
			} 
		}
		return false;
	}
	/**
	 * 從wifiinfo找出目前連線的hotspot並設定進currentStartingConnectingConfig
	 */
	private boolean setCurrentConfigFromWifiInfo()
	{
		WifiManager base = (WifiManager)getSystemService(Context.WIFI_SERVICE);	
		WifiInfo cWifi = base.getConnectionInfo();
		// Only acts while associated. A connecting config whose MAC equals the BSSID is kept; an
		// empty list triggers a scan instead; otherwise the first config matching either the BSSID
		// or the device MAC becomes the connecting config.
		if (cWifi.getBSSID() != null )
		{
			boolean beok = false;
			if (currentStartingConnectingConfig != null)
			{
				if (cWifi.getBSSID().equals(currentStartingConnectingConfig.getMAC()))
				{
					return true;
				}
			}
			if (!beok)
			{
				if (configList.size()==0)
				{
					scanWifi();
					beCheckCurrentConfigGetInternet = false;
					return false;
				}
				else
				{
					for (Config c : configList)
					{
						if (cWifi.getBSSID().equals(c.getMAC()) 
								|| cWifi.getMacAddress().equals(c.getMAC()))
						{
							setCurrentStartingConfig(c);
							return true;
						}
					}
				}
			}
		}
		return false;
	}  
	 
	
 
	/**
	 * Same outcomes as doTO_WifiM_TO_CHECK_CHECK_GET_INTERNET, with two differences: a missing
	 * connecting config is first looked up from the connection info, and when offline with none,
	 * auto-connect is tried; with one and an IP it is re-announced and connected again.
	 */
	public void checkCurrentConfigGetInternet()
	{
		if (!beCheckCurrentConfigGetInternet)
		{
			beCheckCurrentConfigGetInternet = true;
			new Thread() {
				public void run() {
					super.run();
					WifiManager wifiManager = (WifiManager)
							getSystemService(Context.WIFI_SERVICE);
					WifiM wifiM = WifiM.getInstance();
					if (staticValue.isGetInterent(wifiM, wifiManager))
					{
						if (wifiM.isStartingConnect())
						{
							if (wifiM.currentStartingConnectingConfig == null)
							{
								wifiM.setCurrentConfigFromWifiInfo();
							}
							setGetInternetConfig(currentStartingConnectingConfig);
						}
						else
						{
							Log.d(TAG, "disConnect");
							staticValue.sendPendingIntent(wifiM, staticValue.DISCONNECT);
						}
					}
					else	
					{
						if (wifiM.isStartingConnect())
						{
							if (wifiM.currentStartingConnectingConfig == null)
							{
								wifiM.beAutoConnectOrNot();
							}														
							else if (wifiM.isGetIp())
							{
									wifiM.sendCurrentGetConnectedConfig(wifiM.currentStartingConnectingConfig);
									wifiM.startConnect();	
							}
						}
						else
						{
							staticValue.sendPendingIntent(wifiM, staticValue.DISCONNECT);
						}
					}
					wifiM.beCheckCurrentConfigGetInternet = false;
				};
			}.start();
		}
	}	
	/**
	 * Same as sendDO_CURRENT_CONFIG_WEBWORK plus a donotcallActivity flag for the receiver.
	 */
	protected void sendnonotcallActivityDO_CURRENT_CONFIG_WEBWORK()
	{			
		Intent i = new Intent();
		i.setAction(staticValue.DO_CURRENT_CONFIG_WEBWORK);
		i.putExtra("config", currentStartingConnectingConfig);
		i.putExtra("donotcallActivity",true);
		try {
			staticValue.sendPendingIntent(this, i);
		} catch (CanceledException e) {			 
			e.printStackTrace();
		}	
	}
	protected void sendDO_CURRENT_CONFIG_WEBWORK()
	{			
		Intent i = new Intent();
		i.setAction(staticValue.DO_CURRENT_CONFIG_WEBWORK);
		i.putExtra("config", currentStartingConnectingConfig);
		try {
			staticValue.sendPendingIntent(this, i);
		} catch (CanceledException e) {			 
			e.printStackTrace();
		}	
	}
	/**
	 * Auto-connect runs only when nothing is online, the service wants a connection and the
	 * setting allows it; an existing connecting config is retried, otherwise the best candidate is
	 * picked.
	 */
	protected void beAutoConnectOrNot()
	{
		EasyWifiSetting s = EasyWifiSetting.getInstance();		
		if (currentGetInternetConfig == null)
		{
			if (isStartingConnect())
			{
				if (s.getBoolean(this,EasyWifiSetting.autoConnectToWifiHotSpot))
				{
					if (currentStartingConnectingConfig == null)
					{
						connectDirectlyForAgreeAutoConnect();
					}
					else 
					{
						startConnect();
					}
				}	
			}			
		}
	}
	/**
	 * The view and widget each get their own intent carrying the config; a failure of the first
	 * send does not stop the second.
	 */
	private  void sendCurrentConfig(Config c, String action_to_view, String action_to_widget)
	{
		Intent intent =  new Intent();
		intent.setAction(action_to_view);
		intent.putExtra("config", c);
		try {
			staticValue.sendPendingIntent(this, intent);
		} catch (CanceledException e) {			 
			e.printStackTrace();
		}	
		Intent i = new Intent();
		i.setAction(action_to_widget);
		i.putExtra("config", c);

		try {
			staticValue.sendPendingIntent(this, i);
		} catch (CanceledException e) {			 
			e.printStackTrace();
		}
	}
	private void sendCurrentStartingConnectConfig(Config c)
	{   
		sendCurrentConfig(c, staticValue.ACTION_CURRENT_sendCurrentStartingConnectConfig_TO_VIEW, staticValue.ACTION_CURRENT_sendCurrentStartingConnectConfig_TO_WIDGET);
		// A null config still reaches the view and widget, and the notification falls back to the
		// app name with the NOINTERNET text.
		if (c != null)
		{
			showNotificationWithCurrentConfig(this, c, staticValue.ACTION_CURRENT_sendCurrentStartingConnectConfig_TO_VIEW);
		}
		else
		{
			try {
				NotiM.showNotification(this, getString(R.string.app_name), getString(R.string.NOINTERNET),null);
			} catch (Exception ex) {
				Log.e(TAG, ex.toString());
			}
		}
	}
 	
	/**
	 * Skipped when the config already matches the online one by MAC, so an online config is not
	 * announced again as merely connected.
	 */
	private void sendCurrentGetConnectedConfig(Config c)
	{
		if (c != null)
		{
			if ( currentGetInternetConfig == null ||
				 !(c.getMAC().equals(currentGetInternetConfig.getMAC())	)	)
			{
				sendCurrentConfig(c, staticValue.ACTION_CURRENT_GET_CONNECTED_TO_VIEW, staticValue.ACTION_CURRENT_GET_CONNECTED_TO_WIDGET);
				showNotificationWithCurrentConfig(this, c, staticValue.ACTION_CURRENT_GET_CONNECTED_TO_VIEW);
			}
		}
	}
	/**
	 * Announces a config as online in four ways: intents, notification, message to view and
	 * widget, and a toast.
	 */
	private void sendCurrentGetInternetConfig(Config c)
	{	
		if (c != null)
		{
			sendCurrentConfig(c, staticValue.ACTION_CURRENT_GET_INTERNET_CONFIG_TO_VIEW, staticValue.ACTION_CURRENT_GET_INTERNET_CONFIG_TO_WIDGET);
			showNotificationWithCurrentConfig(this, c, staticValue.ACTION_CURRENT_GET_INTERNET_CONFIG_TO_VIEW);	
			sendMessageToAll(staticValue.CurrentStaringConfigGetInterent, "config");
			NotiM.showToast(this, c, staticValue.ACTION_CURRENT_GET_INTERNET_CONFIG_TO_VIEW);
		} 
	}  
	private void showNotificationWithCurrentConfig(Context c, Config wc, String action)
	{
		String s;
		// Only the online notification appends the ADs word to the resolved text; notification
		// errors are logged, not thrown.
		if (action.equals(staticValue.ACTION_CURRENT_GET_INTERNET_CONFIG_TO_VIEW))
		{
			
			s = staticValue.getStringResourceByName(c, action)+" "+ADs.getAdsWord(c);
		}
		else
			s = staticValue.getStringResourceByName(c, action);
		try {
			NotiM.showNotification(c, wc.getWifiHotSpotName(), s, wc);
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}
	 
	/**
	 * Run after each scan; a connecting config whose MAC vanished from the new list is cleared
	 * through clearCurrentConfig.
	 */
	public void checkCurrentConfigStillInConfigList()
	{
		if (currentStartingConnectingConfig != null)
		{			
			if (getConfigFormConfigListByMAC(currentStartingConnectingConfig) == null	)
			{
				clearCurrentConfig();
			}			
		}
	}
}
