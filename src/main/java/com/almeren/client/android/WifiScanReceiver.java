/*
 * Handles one Wi-Fi scan-results broadcast and, when test mode and Wi-Fi data collection are both
 * on, reports the visible access points in one event. onReceive unregisters itself and turns each
 * ScanResult into a JSON object of SSID, signal level and BSSID. It collects those objects in a
 * JSON array and hands the array's text to the EventHandler. Any exception is caught and passed to
 * PlacedLog.failFast.
 */
package com.almeren.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the Wi-Fi scan result
 */
final class WifiScanReceiver extends BroadcastReceiver {

    private EventHandler eventHandler;

    /**
     * Constructor for the Wi-Fi scan receiver.
     * @param eventHandler the event handler which deals with
     * uploading the wifi data to server
     */
    WifiScanReceiver(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    public final void onReceive(Context applicationContext, Intent wifiScanReceiverIntent) {
        try {
            // Done first so the receiver fires once per registration, whether or not results are
            // collected.
            applicationContext.unregisterReceiver(this);
        	if (ClientConfig.testMode && ClientConfig.wifiDataEnabled) {
                WifiManager wifi = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
                List<ScanResult> scans = wifi.getScanResults();
                JSONArray array = new JSONArray();
                // A null or empty result list logs no event at all.
                if (scans != null && !scans.isEmpty()) {
                    for (int index = 0; index < scans.size(); index++){
                        JSONObject newAP = new JSONObject();
                        try {
                            newAP.put("ssid", scans.get(index).SSID);
                            newAP.put("strength", scans.get(index).level);
                            newAP.put("bssid", scans.get(index).BSSID);
                            // Added only after all three puts succeed, so an entry whose put
                            // throws is left out of the array.
                            array.put(newAP);
                            PlacedLog.verbose("NetworkUtil", "Found ssid: " + newAP.toString());
                            
                        } catch (JSONException e){
                            PlacedLog.debug("NetworkUtil", "Found ssid: " + newAP.toString(), e);
                        }
                    }

                    PlacedLog.debug("NetworkUtil", "Logging wifi scan event.");
                    // One event carries the whole array; for example, two access points give a
                    // wifi_scan value holding a two-element JSON array.
                    eventHandler.logEvent(
                            "network",
                            new ArrayList<Attribute>(
                                    Arrays.asList(new Attribute("wifi_scan", array.toString()))),
                            false);
                }
        	}
        }
        catch (Exception wifiScanException) {
            PlacedLog.failFast("NetworkUtil", "Wifi collection error");
        }
    }
}
