package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A place to store all client configuration settings.
 */
final class ClientConfig
{
    // Debugging
    public static boolean strictMode = false;
    /**
     * Static and process-wide; every agent instance and every class that checks logging shares
     * these flags.
     */
    public static boolean loggingEnabled = false;
    public static boolean autoStartEnabled = true;
    public static int sessionNumber = 0;

    // Client-service communication
    public static int cellTimeoutMs = 15000;
    public static int scanTimeoutMs = 5000;
    public static int wifiConnectTimeoutMs = 60000;
    public static int uploadTimeoutMs = 20000;
    public static int pollInterval = 30000;
    public static int reportInterval = 60000;

    // Data collection
    public static Enums.DataCollectionMode collectionMode = Enums.DataCollectionMode.DEFAULT;

    public static boolean collectionEnabled = true;

    /**
     * Picks the window for the current collection mode; DEFAULT and any unlisted mode both use
     * highFrequencyWindow.
     */
    public static long getSamplingInterval()
    {
        long interval;

        switch (collectionMode)
        {
            case DEFAULT:
                // Default values: DEFAULT 270000 ms (4.5 min), CONSERVATIVE 60000 ms (1 min),
                // PRECISE 600000 ms (10 min).
                interval = highFrequencyWindow;
                break;
            case CONSERVATIVE:
                interval = conservativeWindow;
                break;
            case PRECISE:
                interval = preciseWindow;
                break;
            default:
                interval = highFrequencyWindow;
        }

        return interval;
    }

    public static void setCollectionMode(Enums.DataCollectionMode mode)
    {
        PlacedLog.verbose("PlacedAgent", String.format("setting mode to %s", mode));
        // Not persisted, so the mode goes back to DEFAULT on a new process. A null mode would make
        // getSamplingInterval throw in its switch.
        ClientConfig.collectionMode = mode;
    }

    public static void setLoggingEnabled(boolean enabled)
    {
        ClientConfig.loggingEnabled = enabled;
    }

    // Default collection frequency (high-frequency window in ms).
    public static long highFrequencyWindow = 270000L;

    // Low-power collection frequency (low-power window in ms).
    public static long conservativeWindow = 60000L;

    // High-power collection frequency (high-accuracy window in ms).
    public static long preciseWindow = 600000L;


    // background intervals
    public static long backgroundInterval = 600000L;


    // Access to location.
    public static boolean locationEnabled = true;
    public static int locationWaitTimeoutMs = 10000;
    public static int wifiScanTimeoutMs = 10000;

    // Control scan counts.
    public static int scanCountLimit = 10;

    // WiFi access.
    public static boolean networkEnabled = true;
    public static boolean wifiEnabled = false;

    // Server configuration.
    public static String productionApiUrl = "https://api.service.example/api/v2";
    public static String stagingApiUrl = "http://10.0.2.2:8080/api/v2";

    // Testing mode.
    public static boolean testMode = false;

    // After this many milliseconds, give up on waiting for GPS.
    public static long gpsTimeoutMs = 5000L;

    // After this many milliseconds, GPS is no longer considered active.
    public static long gpsFixTimeoutMs = 2000L;

    // ===================================================================
    // == Locus Configuration ===========================================
    // ===================================================================
    public static boolean newModelEnabled = true;

    public static boolean logModelEnabled = false;
    // Base Location Delay, default: 0.1 seconds
    // (rate controlled through scheduling).
    public static long locationTimeoutMs = 100L;
    // The frequency of wifi and cellular scans.
    public static long cellScanInterval = 3600000L;
    public static long fineLocationInterval = 30000L;
    public static long gpsInterval = 600000L;

    public static long sessionTimeout = 300000L;
    public static long transmitInterval = 30000L;
    public static long visitInterval = 32186L;
    public static long logInterval = 1L;
    public static long dataInterval = 20L;
    public static long dataHighInterval = 50L;
    public static long sessionMaxDuration = 1200000L;
    public static long retryInterval = 50L;
    public static String signaturePayload = "[]";
    public static boolean hardwareEnabled = true;
    public static boolean mobileSignalsEnabled = false;
    public static long configSyncInterval = 86400000L; // how often to check for updated configuration settings
    public static boolean restrictSync = true;

    // Wi-Fi related configurations.
    public static boolean wifiDataEnabled  = true;
    public static long wifiInterval = 1200000L;

    // Social configurations
    public static boolean facebookEnabled = true;
    public static int maxSignalInterval = 60000;

    // Whether or not cell scans should be allowed on new signatures
    public static boolean cellAllowed = false;

    // Timeout for authentication
    public static long authTimeout = 200000000L;

    // Load configurations from preferences.
    public static void loadPreferences(Context context)
    {
        // Each field keeps its current value when no preference is stored, so values set in code
        // survive until a setter persists an override. Mode and the logging flags are not loaded
        // here.
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);

        // The keys here must match the ones the setters write; if they drift apart, a stored value
        // is silently ignored.
        locationTimeoutMs = prefs.getLong("pref_a", locationTimeoutMs);
        cellScanInterval = prefs.getLong("pref_c", cellScanInterval);
        fineLocationInterval = prefs.getLong("pref_f", fineLocationInterval);
        gpsInterval = prefs.getLong("pref_g", gpsInterval);
        sessionTimeout = prefs.getLong("pref_s", sessionTimeout);
        transmitInterval = prefs.getLong("pref_t", transmitInterval);
        visitInterval = prefs.getLong("pref_v", visitInterval);
        dataInterval = prefs.getLong("pref_d", dataInterval);
        dataHighInterval = prefs.getLong("pref_d_h", dataHighInterval);
        sessionMaxDuration = prefs.getLong("pref_s_max", sessionMaxDuration);
        retryInterval = prefs.getLong("pref_r", retryInterval);
        logInterval = prefs.getLong("pref_l", logInterval);
        newModelEnabled = prefs.getBoolean("pref_new_model", newModelEnabled);

        configSyncInterval = prefs.getLong("pref_config_sync_interval", configSyncInterval);
        restrictSync = prefs.getBoolean("pref_restrict_sync", restrictSync);

        wifiDataEnabled = prefs.getBoolean("pref_wifi_data", wifiDataEnabled);
        wifiInterval = prefs.getLong("pref_wifi_interval", wifiInterval);

        facebookEnabled = prefs.getBoolean("pref_facebook", facebookEnabled);

        // maxSignalInterval and scanCountLimit are stored as ints, so reading them with getLong
        // would throw ClassCastException.
        maxSignalInterval = prefs.getInt("pref_msi", maxSignalInterval);

        ClientConfig.scanCountLimit = prefs.getInt("pref_sccrl", ClientConfig.scanCountLimit);

        highFrequencyWindow = prefs.getLong("pref_hfw", highFrequencyWindow);
        conservativeWindow = prefs.getLong("pref_hfw_con", conservativeWindow);
        preciseWindow = prefs.getLong("pref_hfw_pre", preciseWindow);
        signaturePayload = prefs.getString("pref_sig_pl", signaturePayload);
        hardwareEnabled = prefs.getBoolean("pref_hw", hardwareEnabled);
        mobileSignalsEnabled = prefs.getBoolean("pref_ms", mobileSignalsEnabled);
        logModelEnabled = prefs.getBoolean("pref_log_model", logModelEnabled);
        cellAllowed = prefs.getBoolean("pref_ca", cellAllowed);
        authTimeout = prefs.getLong("pref_at", authTimeout);
        ClientConfig.wifiEnabled = prefs.getBoolean("pref_enable_wifi", ClientConfig.wifiEnabled);
    }

    // Set Location Timeout (in milliseconds).
    public static void setLocationTimeoutMs(Context context, long locationTimeoutMs)
    {
        // Each setter updates the in-memory field first and then persists it with a synchronous
        // commit() on the calling thread; no value is range-checked.
        ClientConfig.locationTimeoutMs = locationTimeoutMs;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_a", locationTimeoutMs);
        edit.commit();
    }

    // Set Cell Scanning Interval (in milliseconds).
    public static void setCellScanInterval(Context context, long cellScanInterval)
    {
        ClientConfig.cellScanInterval = cellScanInterval;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_c", cellScanInterval);
        edit.commit();
    }

    // Set Fine Location Sampling Interval (in milliseconds).
    public static void setFineLocationInterval(Context context, long fineLocationInterval)
    {
        ClientConfig.fineLocationInterval = fineLocationInterval;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_f", fineLocationInterval);
        edit.commit();
    }

    // Set GPS Interval (in milliseconds).
    public static void setGpsInterval(Context context, long gpsInterval)
    {
        ClientConfig.gpsInterval = gpsInterval;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_g", gpsInterval);
        edit.commit();
    }

    // Set Session Timeout (in milliseconds).
    public static void setSessionTimeout(Context context, long sessionTimeout)
    {
        ClientConfig.sessionTimeout = sessionTimeout;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_s", sessionTimeout);
        edit.commit();
    }

    // Set Transmit Interval (in milliseconds).
    public static void setTransmitInterval(Context context, long transmitInterval)
    {
        ClientConfig.transmitInterval = transmitInterval;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_t", transmitInterval);
        edit.commit();
    }

    // Set VisitInterval Interval (in milliseconds)
    public static void setVisitInterval(Context context, long visitInterval)
    {
        ClientConfig.visitInterval = visitInterval;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_v", visitInterval);
        edit.commit();
    }

    // Set Data Log Interval (in milliseconds)
    public static void setDataInterval(Context context, long dataInterval)
    {
        ClientConfig.dataInterval = dataInterval;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_d", dataInterval);
        edit.commit();
    }

    // Set HIGH Data Log Interval (in milliseconds)
    public static void setDataHighInterval(Context context, long dataHighInterval)
    {
        ClientConfig.dataHighInterval = dataHighInterval;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_d_h", dataHighInterval);
        edit.commit();
    }

    // Set Session Max Duration (in milliseconds)
    public static void setSessionMaxDuration(Context context, long sessionMaxDuration)
    {
        ClientConfig.sessionMaxDuration = sessionMaxDuration;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_s_max", sessionMaxDuration);
        edit.commit();
    }

    // Set Retry Interval (in milliseconds)
    public static void setRetryInterval(Context context, long retryInterval)
    {
        ClientConfig.retryInterval = retryInterval;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_r", retryInterval);
        edit.commit();
    }

    // Set Log Interval (in milliseconds)
    public static void setLogInterval(Context context, long logInterval)
    {
        ClientConfig.logInterval = logInterval;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_l", logInterval);
        edit.commit();
    }

    // Set New Model Enabled (true or false)
    public static void setNewModelEnabled(Context context, boolean newModelEnabled)
    {
        ClientConfig.newModelEnabled = newModelEnabled;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("pref_new_model", newModelEnabled);
        edit.commit();
    }

    // Set Config Sync Interval (in milliseconds)
    public static void setConfigSyncInterval(Context context, long configSyncInterval)
    {
        ClientConfig.configSyncInterval = configSyncInterval;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_config_sync_interval", configSyncInterval);
        edit.commit();
    }

    // Set Restriction on Sync of wifi/cell scans
    public static void setRestrictSync(Context context, boolean restrictSync)
    {
        ClientConfig.restrictSync = restrictSync;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("pref_restrict_sync", restrictSync);
        edit.commit();
    }

    // Set WIFI DATA Enabled
    public static void setWifiDataEnabled(Context context, boolean wifiDataEnabled)
    {
        ClientConfig.wifiDataEnabled = wifiDataEnabled;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("pref_wifi_data", wifiDataEnabled);
        edit.commit();
    }

    // Set WIFI DATA Interval
    public static void setWifiInterval(Context context, long wifiInterval)
    {
        ClientConfig.wifiInterval = wifiInterval;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_wifi_interval", wifiInterval);
        edit.commit();
    }

    // Set the High Frequency Window (in milliseconds)
    public static void setHighFrequencyWindow(Context context, long highFrequencyWindow)
    {
        ClientConfig.highFrequencyWindow = highFrequencyWindow;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_hfw", highFrequencyWindow);
        edit.commit();
    }

    // Set the Conservative Window (in milliseconds)
    public static void setConservativeWindow(Context context, long conservativeWindow)
    {
        ClientConfig.conservativeWindow = conservativeWindow;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_hfw_con", conservativeWindow);
        edit.commit();
    }

    // Set the Precise Window (in milliseconds)
    public static void setPreciseWindow(Context context, long preciseWindow)
    {
        ClientConfig.preciseWindow = preciseWindow;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_hfw_pre", preciseWindow);
        edit.commit();
    }

    // Set the signature payload.
    public static void setSignaturePayload(Context context, String signaturePayload)
    {
        ClientConfig.signaturePayload = signaturePayload;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("pref_sig_pl", signaturePayload);
        edit.commit();
    }

    // Set facebook data collection monitoring
    public static void setFacebookEnabled(Context context, boolean facebookEnabled)
    {
        ClientConfig.facebookEnabled = facebookEnabled;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("pref_facebook", facebookEnabled);
        edit.commit();
    }

    /**
     * Sets the max signal interval
     * @param context
     * @param maxSignalInterval max signal interval in milliseconds
     */
    public static void setMaxSignalInterval(Context context, int maxSignalInterval)
    {
        // Unlike the other setters, this one writes the preference before the field.
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putInt("pref_msi", maxSignalInterval);
        editor.commit();
        ClientConfig.maxSignalInterval = maxSignalInterval;
    }

    /**
     * Sets the scan count limit
     * @param context
     * @param scanCountRestrictionLimit scan count restriction limit
     */
    public static void setScanCountLimit(Context context, int scanCountRestrictionLimit)
    {
        ClientConfig.scanCountLimit = scanCountRestrictionLimit;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putInt("pref_sccrl", ClientConfig.scanCountLimit);
        editor.commit();
    }

    /**
     * Set a value to tell if the model logging is enabled or not.
     * @param context Context to get system services
     * @param isEnabled flag for enabling log model
     */
    public static void setLogModelEnabled(Context context, boolean isEnabled)
    {
        ClientConfig.logModelEnabled = isEnabled;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("pref_log_model", isEnabled);
        edit.commit();
    }

    /**
     * Set a value for cell allowed restriction on signatures
     * @param context Context to get system services
     * @param isEnabled flag for cell allowed restriction on signatures
     */
    public static void setCellAllowed(Context context, boolean isEnabled)
    {
        cellAllowed = isEnabled;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("pref_ca", isEnabled);
        edit.commit();
    }

    /**
     * Set a value for authentication timeout
     * @param context Context to get system services
     * @param authTimeout authentication timeout
     */
    public static void setAuthTimeout(Context context, long authTimeout)
    {
        ClientConfig.authTimeout = authTimeout;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("pref_at", authTimeout);
        edit.commit();
    }

    /**
     * Set a value to tell whether hardware is enabled or not
     * @param context Context to get system services
     * @param isEnabled flag for enabling hardware
     */
    public static void setHardwareEnabled(Context context, boolean isEnabled)
    {
        ClientConfig.hardwareEnabled = isEnabled;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("pref_hw", isEnabled);
        edit.commit();
    }

    /**
     * Set a value to tell whether mobile signals are sent or not
     * @param context Context to get system services
     * @param isEnabled flag for enabling mobile signals
     */
    public static void setMobileSignalsEnabled(Context context, boolean isEnabled)
    {
        ClientConfig.mobileSignalsEnabled = isEnabled;
        SharedPreferences prefs = context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("pref_ms", isEnabled);
        edit.commit();
    }
}
