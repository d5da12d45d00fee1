/*
 * Handles one broadcast about the Wi-Fi connection and, when test mode and Wi-Fi data collection
 * are both on in ClientConfig, reports the current connection as a single event. onReceive
 * unregisters itself first, then reads the Wi-Fi network state and connection details from system
 * services. It packs them into a JSON object and passes that as one attribute to the shared
 * EventHandler. Any exception inside onReceive is caught and handed to PlacedLog.failFast.
 */
package com.almeren.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the Wi-Fi connection result
 */
final class WifiConnectionReceiver extends BroadcastReceiver {

    /**
     * Receives the connection event; set once by the constructor and used only when the collection
     * conditions hold.
     */
    private EventHandler eventHandler;

    /**
     * Constructor for the Wi-Fi connection receiver.
     * @param eventHandler the event handler which deals with
     * uploading the wifi data to server
     */
    WifiConnectionReceiver(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    public final void onReceive(Context applicationContext, Intent intent) {
        try {
            // Unregistering before the flag check means each registration yields at most one
            // callback, even when nothing is collected; unregistering a receiver that is not
            // registered throws, which lands in the outer catch.
            applicationContext.unregisterReceiver(this);
        	if (ClientConfig.testMode && ClientConfig.wifiDataEnabled) {
                ConnectivityManager connectionManager = (ConnectivityManager)applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(connectionManager != null){
                    NetworkInfo networkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if(networkInfo != null){
                        if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                            WifiManager wifi = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
                            WifiInfo info = wifi.getConnectionInfo();
                            boolean connected = networkInfo.isConnected();
                            // Example: a raw value of 0x0100A8C0 has the bytes C0, A8, 00, 01 from
                            // lowest up, so the string below becomes 192.168.0.1.
                            int rawip = info.getIpAddress();
                            // the raw address is little-endian: lowest byte is the first octet
                            String ip = String.format("%d.%d.%d.%d",
                                    (rawip & 0xff),
                                    (rawip >> 8 & 0xff),
                                    (rawip >> 16 & 0xff),
                                    (rawip >> 24 & 0xff));
                            String mac = info.getMacAddress();
                            int speed = info.getLinkSpeed();
                            String ssid = info.getSSID();
                            JSONObject newConn = new JSONObject();
                            try{
                                newConn.put("ssid", ssid);
                                newConn.put("connected", connected);
                                newConn.put("ip", ip);
                                newConn.put("mac", mac);
                                newConn.put("speed", speed);
                            } catch (JSONException e){
                                // A failed put leaves the object with the fields added so far, and
                                // that partial object is still logged below.
                                PlacedLog.debug("NetworkUtil", "Error getting info", e);
                            }

                            PlacedLog.debug("NetworkUtil", "Logging wifi connection event.");
                            // The false flag differs from the true that AgentBase passes; the JSON
                            // text travels as the value of the wifi_connection attribute.
                            eventHandler.logEvent(
                                    "network",
                                    new ArrayList<Attribute>(
                                            Arrays.asList(new Attribute("wifi_connection", newConn.toString()))),
                                    false);

                            PlacedLog.verbose("NetworkUtil", "Received wifi connection update: " + newConn.toString());
                        }
                    }
                }
                
            
        }
		}
        catch (Exception wifiConnectionException) {
            PlacedLog.failFast("NetworkUtil", "Wifi collection error");
        }
    }
}
