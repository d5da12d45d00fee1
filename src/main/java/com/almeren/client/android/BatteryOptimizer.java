/*
 * Keeps process-wide static state about recent location fixes and battery level, and decides when
 * GPS or network location should be requested. onLocation files each fix into per-provider
 * histories of at most ten entries, with network fixes also split into wifi or cell by an extras
 * tag. It then calls updateState to classify environment and motion, and recomputes displacement
 * as the spread of the most trustworthy recent readings. shouldGetGps, shouldGetNetwork and
 * shouldKeepSensing combine battery level, displacement, motion state and the high-frequency
 * window, and the first two record a request time whenever they return true. History and request
 * spacing use uptime, while the high-frequency window uses wall-clock time.
 */
package com.almeren.client.android;

import android.location.Location;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.LinkedList;

final class BatteryOptimizer
{
  /**
   * Captured once at class initialization; seeds the request timers below and marks the
   * first-second branch in updateState.
   */
  private static final long startTimeMillis = SystemClock.uptimeMillis();

  private static MotionState motionState = MotionState.Stationary;

  private static Environment environment = Environment.Street;

  private static int batteryLevel = 100;
  private static int gpsReadingCount = 0;
  private static int networkReadingCount = 0;
  private static long highFrequencyWindowStart = 0L;

  private static final LinkedList<TimedLocation> gpsHistory = new LinkedList<TimedLocation>();

  private static final LinkedList<TimedLocation> cellHistory = new LinkedList<TimedLocation>();

  private static final LinkedList<TimedLocation> wifiHistory = new LinkedList<TimedLocation>();

  private static final LinkedList<TimedLocation> networkHistory = new LinkedList<TimedLocation>();

  /**
   * Starts far above the 50 m threshold, so GPS and sensing are allowed (battery permitting) until
   * some history can replace it.
   */
  private static double displacement = 1000000.0D;
  private static String lastProvider = "network";
  /**
   * Seeded 150 s before start: with the 180 s spacing the first GPS request becomes eligible 30 s
   * after class initialization.
   */
  private static long lastGpsRequest = startTimeMillis - 180000L + 30000L;
            /**
             * Seeded a full 60 s interval back, so a network request is eligible immediately
             * unless Sleeping.
             */
            private static long lastNetworkRequest = startTimeMillis - 60000L;
            /**
             * Counting class initialization as a WiFi fix keeps the longer 180 s GPS spacing for
             * the first five minutes.
             */
            private static long lastWifiTime = startTimeMillis;
 
  private static double cosDegrees(double a)
  {
    return Math.cos(Math.PI * a / 180.0D);
  }

  private static double sinDegrees(double a) {
    return Math.sin(Math.PI * a / 180.0D);
  }

  // Straight-line (chord) distance between two points on the earth's surface, in meters
  private static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
    // Maps each point to a unit vector (cos lat cos lng, cos lat sin lng, sin lat) and scales the
    // length of their difference; e.g. (0,0) to (0,90) gives about 9,010,000 m against a
    // 10,007,000 m arc, and the gap shrinks for short distances.
    double earthRadius = 6371000.0D;
    return earthRadius * Math.sqrt((cosDegrees(lat1) * cosDegrees(lng1) - cosDegrees(lat2) * cosDegrees(lng2)) * (cosDegrees(lat1) * cosDegrees(lng1) - cosDegrees(lat2) * cosDegrees(lng2)) + (cosDegrees(lat1) * sinDegrees(lng1) - cosDegrees(lat2) * sinDegrees(lng2)) * (cosDegrees(lat1) * sinDegrees(lng1) - cosDegrees(lat2) * sinDegrees(lng2)) + (sinDegrees(lat1) - sinDegrees(lat2)) * (sinDegrees(lat1) - sinDegrees(lat2)));
  }

  /**
   * Measures the diagonal of the latitude/longitude bounding box of the newest windowSizeIndex
   * readings; callers check the list holds at least that many first.
   */
  private static double recentSpread(LinkedList<TimedLocation> readings, int windowSizeIndex)
  {
    // Sentinels start inverted so the first reading visited sets both the minimum and the maximum.
    double maxLat = -180.0D;
    double maxLng = -180.0D;
    double minLat = 180.0D;
    double minLng = 180.0D;
    // Walks backwards from the newest entry and stops after the window or at the list start.
    for (int i = readings.size() - 1; (i >= 0) && (i >= readings.size() - windowSizeIndex); i--) {
      maxLat = Math.max(readings.get(i).location.getLatitude(), maxLat);
      maxLng = Math.max(readings.get(i).location.getLongitude(), maxLng);
      minLat = Math.min(readings.get(i).location.getLatitude(), minLat);
      minLng = Math.min(readings.get(i).location.getLongitude(), minLng);
    }
    return distanceMeters(minLat, minLng, maxLat, maxLng);
  }

  public static Environment getEnvironment() {
    return environment;
  }

  /**
   * No range check; values above 30 enable GPS, network and sensing decisions below.
   */
  public static void setBatteryLevel(final int level) {
    batteryLevel = level;
    PlacedLog.warn("PlacedAgent - BatteryOptimizer", "SETTING BATTERY LEVEL TO " + level);
  }

  public static void onLocation(Location newLoc)
  {
    long now = SystemClock.uptimeMillis();
    // Fixes from any other provider are not stored, yet still become lastProvider and trigger
    // updateState.
    if (newLoc.getProvider().equals("gps")) {
      gpsHistory.addLast(new TimedLocation(now, newLoc));
      // Each history keeps only the newest ten fixes; onLocation is the only writer of the four
      // lists.
      if (gpsHistory.size() > 10) {
        gpsHistory.removeFirst();
      }
      gpsReadingCount += 1;
    }
    else if (newLoc.getProvider().equals("network"))
    {
      networkHistory.addLast(new TimedLocation(now, newLoc));
      if (networkHistory.size() > 10) {
        networkHistory.removeFirst();
      }
      networkReadingCount += 1;

      // Only fixes tagged wifi or cell enter those histories; untagged fixes stay in the network
      // history alone, and only wifi fixes refresh lastWifiTime.
      if ((newLoc.getExtras() != null) && (newLoc.getExtras().containsKey("networkLocationType")))
        if (newLoc.getExtras().get("networkLocationType").toString().equals("wifi")) {
          wifiHistory.addLast(new TimedLocation(now, newLoc));
          if (wifiHistory.size() > 10) {
            wifiHistory.removeFirst();
          }
          lastWifiTime = now;
        }
        else if (newLoc.getExtras().get("networkLocationType").toString().equals("cell")) {
          cellHistory.addLast(new TimedLocation(now, newLoc));
          if (cellHistory.size() > 10) {
            cellHistory.removeFirst();
          }
        }
    }
    PlacedLog.debug("PlacedAgent - BatteryOptimizer", "[battery] lastTimeReceivedWiFiLocation = " + lastWifiTime);

    lastProvider = newLoc.getProvider();

    // Runs before displacement is recomputed, so the motion state reflects the previous
    // displacement.
    updateState();

    // Source priority: ten GPS fixes whose oldest is under 10 minutes old, then five such WiFi
    // fixes, then five cell fixes, then the last five network fixes of any age; if none qualifies,
    // displacement keeps its old value.
    boolean recent10Gps = (gpsHistory.size() >= 10) && (gpsHistory.get(gpsHistory.size() - 10).timestamp > SystemClock.uptimeMillis() - 600000L);

    boolean recent5Wifi = (wifiHistory.size() >= 5) && (wifiHistory.get(wifiHistory.size() - 5).timestamp > SystemClock.uptimeMillis() - 600000L);

    boolean recent5Cell = (cellHistory.size() >= 5) && (cellHistory.get(cellHistory.size() - 5).timestamp > SystemClock.uptimeMillis() - 600000L);
    if (recent10Gps)
      displacement = recentSpread(gpsHistory, 10);
    else if (recent5Wifi)
      displacement = recentSpread(wifiHistory, 5);
    else if (recent5Cell)
      displacement = recentSpread(cellHistory, 5);
    else if (networkHistory.size() >= 5) {
      displacement = recentSpread(networkHistory, 5);
    }

    PlacedLog.verbose("PlacedAgent - BatteryOptimizer", "[battery] total number of readings: GPS = " + gpsReadingCount + "; network = " + networkReadingCount);

    PlacedLog.verbose("PlacedAgent - BatteryOptimizer", "[battery] displacement = " + displacement + " accuracy = " + (newLoc.hasAccuracy() ? Float.valueOf(newLoc.getAccuracy()) : "N/A") + "; battery level = " + batteryLevel);
  }

  public static boolean hasRecentGps()
  {
    // True when the fifth-newest GPS fix is under 60 s old, or when the newest GPS fix is over 10
    // minutes old.
    return ((gpsHistory.size() >= 5) && (gpsHistory.get(gpsHistory.size() - 5).timestamp > SystemClock.uptimeMillis() - 60000L)) || ((gpsHistory.size() > 0) && (gpsHistory.getLast().timestamp < SystemClock.uptimeMillis() - 600000L));
  }

  public static boolean shouldGetGps()
  {
    boolean shouldGetGps = false;

    long now = SystemClock.uptimeMillis();

    PlacedLog.verbose("PlacedAgent - BatteryOptimizer", "[battery] last time we tried to read GPS is " + lastGpsRequest + ", which is " + (now - lastGpsRequest) + " ms ago");

    // Without a recent WiFi fix, GPS may be requested more often
    boolean gpsIntervalElapsed;
            // Example: last WiFi fix 60 s ago and last request 150 s ago fails the 180 s rule;
            // with no WiFi for 5 minutes the same 150 s passes the 120 s rule.
            if (now - lastWifiTime >= 300000L){
            		gpsIntervalElapsed = now - lastGpsRequest >= 120000L;
                    }
            else {
              gpsIntervalElapsed = now - lastGpsRequest >= 180000L;
      }
            
    // The high-frequency window overrides battery, displacement and spacing; displacement of
    // exactly 50 m does not qualify.
    if (((batteryLevel > 30) && (displacement > 50.0D) && gpsIntervalElapsed) || (inHighFrequencyWindow()))
    {
      // Stamped on every true answer, so the spacing counts from this call whether or not the
      // caller then reads GPS.
      lastGpsRequest = now;
      shouldGetGps = true;
      PlacedLog.verbose("PlacedAgent", "should get gps = true");
    }
    else {
      PlacedLog.verbose("PlacedAgent", "should get gps = false");
    }
    return shouldGetGps;
  }

  public static void resetHighFrequencyWindow()
  {
    long now = System.currentTimeMillis();
    // A window is restarted only after the previous start is older than backgroundInterval, so
    // repeated calls do not keep pushing it forward.
    if (now - highFrequencyWindowStart > ClientConfig.backgroundInterval) {
      PlacedLog.verbose("PlacedAgent", "resetting high frequence window start timestamp from " + highFrequencyWindowStart + " to " + now);
      highFrequencyWindowStart = now;
    }
  }

  public static boolean inHighFrequencyWindow()
  {
    long now = System.currentTimeMillis();
    // Open while collection is enabled, the start is above -1, and less than the sampling interval
    // has passed since the start.
    boolean res = (ClientConfig.collectionEnabled) && (highFrequencyWindowStart > -1L) && (now - highFrequencyWindowStart < ClientConfig.getSamplingInterval());

    PlacedLog.verbose("PlacedAgent - BatteryOptimizer", "[battery] in high frequency window = " + res + " HFStartTS = " + highFrequencyWindowStart + " current time = " + now);
    return res;
  }

  public static boolean shouldGetNetwork()
  {
    long now = SystemClock.uptimeMillis();
    PlacedLog.verbose("PlacedAgent - BatteryOptimizer", "[battery] last time we tried to read Network is " + lastNetworkRequest + ", which is " + (now - lastNetworkRequest) + " ms ago");

    // Unlike GPS, the high-frequency window cannot bypass the battery check here.
    if (batteryLevel > 30) {
      // Not Sleeping allows a request every 60 s; Sleeping stretches it to 300 s.
      if (((motionState != MotionState.Sleeping) && (now - lastNetworkRequest >= 60000L)) || (inHighFrequencyWindow()))
      {
        lastNetworkRequest = now;
        return true;
      }if (((motionState == MotionState.Sleeping) && (now - lastNetworkRequest >= 300000L)) || (inHighFrequencyWindow()))
      {
        lastNetworkRequest = now;
        return true;
      }
    }
    return false;
  }

  public static boolean shouldKeepSensing()
  {
    // Same test as shouldGetGps without the spacing rule or any timestamp update.
    return ((batteryLevel > 30) && (displacement > 50.0D)) || (inHighFrequencyWindow());
  }

  public static void updateState()
  {
    // During the first second after class initialization, environment is forced to Street and only
    // the motion state is computed.
    if (SystemClock.uptimeMillis() < startTimeMillis + 1000L) {
      environment = Environment.Street;

      Calendar cal = Calendar.getInstance();
      // The hours 22:00 to 06:59 local time count as Sleeping.
      if ((cal.get(Calendar.HOUR_OF_DAY) >= 22) || (cal.get(Calendar.HOUR_OF_DAY) < 7) || ((cal.get(Calendar.HOUR_OF_DAY) >= 0) && (cal.get(Calendar.HOUR_OF_DAY) < 7))) {
        motionState = MotionState.Sleeping;
      } else if (displacement < 50.0D) {
        motionState = MotionState.Stationary;
      } else {
        motionState = MotionState.Moving;
      }
      return;
    }

    // True only when the newest network fix is at most 5 minutes old; an empty history gives
    // false.
    boolean recentNetwork = (networkHistory.size() != 0) && ((networkHistory.size() <= 0) || (networkHistory.getLast().timestamp >= SystemClock.uptimeMillis() - 300000L));

    // Any of three holds: the last fix came from GPS and is under 15 minutes old, the newest GPS
    // and network fixes lie within 200 m, or the newest GPS fix is under 5 minutes old.
    // lastProvider becomes gps only after a GPS fix is stored, so getLast has an entry.
    boolean recentGps = ((lastProvider.equals("gps")) && (gpsHistory.getLast().timestamp > SystemClock.uptimeMillis() - 900000L)) || ((networkHistory.size() > 0) && (gpsHistory.size() > 0) && (distanceMeters(gpsHistory.getLast().location.getLatitude(), gpsHistory.getLast().location.getLongitude(), networkHistory.getLast().location.getLatitude(), networkHistory.getLast().location.getLongitude()) < 200.0D)) || ((gpsHistory.size() > 0) && (gpsHistory.getLast().timestamp > SystemClock.uptimeMillis() - 300000L));

    // Network and GPS give Street, network only Building, GPS only Mountain, neither Cave.
    if (recentNetwork) {
      if (recentGps)
        environment = Environment.Street;
      else
        environment = Environment.Building;
    }
    else if (recentGps)
      environment = Environment.Mountain;
    else {
      environment = Environment.Cave;
    }
    Calendar cal = Calendar.getInstance();
    if ((cal.get(Calendar.HOUR_OF_DAY) >= 22) || (cal.get(Calendar.HOUR_OF_DAY) < 7) || ((cal.get(Calendar.HOUR_OF_DAY) >= 0) && (cal.get(Calendar.HOUR_OF_DAY) < 7))) {
      motionState = MotionState.Sleeping;
    } else if (displacement < 50.0D) {
      motionState = MotionState.Stationary;
    } else
      motionState = MotionState.Moving;
  }
}
