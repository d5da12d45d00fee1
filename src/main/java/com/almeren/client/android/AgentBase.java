package com.almeren.client.android;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This is the base Agent class. Whenever the customer code calls the placed agent, this is where
 * the calls eventually end up after passing through some validations and checks.
 */
abstract class AgentBase
{
    /** Object responsible for handling each event */
    protected EventHandler mEventHandler;

  /**
   * Cleared by the constructor when the context or app key is missing or the platform is too old;
   * only non-strict mode reaches that point, since strict mode throws first.
   */
  protected boolean isValidSDKState;

    /**
     * Method to initialize the agent base
     *
     * @param context The platform context
     * @param appKey  application key supplied by the user
     */
    public AgentBase(Context context, String appKey)
    {
        // Nothing in this class assigns the handler, so every logging method returns early through
        // isInitialized() until a subclass sets it.
        mEventHandler = null;
      isValidSDKState = true;
        // Context is checked before the app key, so a call with both missing logs only the context
        // error.
        if (context == null)
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.e("PlacedAgent", "context cannot be null. exiting agent setup");
            }
            // In strict mode bad input throws at construction; otherwise the agent is still built
            // and only flagged invalid.
            if (ClientConfig.strictMode)
            {
                throw new IllegalArgumentException();
            }
      isValidSDKState = false;
        }
        else if (TextUtils.isEmpty(appKey))
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.e("PlacedAgent", "appkey cannot be null. exiting agent setup");
            }
            if (ClientConfig.strictMode)
            {
                throw new IllegalArgumentException();
            }
      isValidSDKState = false;
        }
    else
    {
      PlacedLog.debug("PlacedAgent", String.format("android: sdk version [%s] release [%s]", Build.VERSION.SDK_INT, Build.VERSION.RELEASE));
      // Minimum supported platform level is 7; a lower level only marks the state invalid and
      // never throws, even in strict mode.
      if (!(Build.VERSION.SDK_INT >= 7))
      {
        if (ClientConfig.loggingEnabled)
        {
          Log.e("PlacedAgent", String.format("android sdk version below min supported version %s. exiting agent setup", 7));
        }
        isValidSDKState = false;
      }
    }
    }

    /**
     * record each event
     *
     * @param type       the type of the event
     * @param label      event label
     * @param parameters event attributes
     */
    private synchronized void recordEvent(EventHandler.EventType type, String label, Map<String, String> parameters)
    {
        //verify if agent is initialized before logging the event
        if (!isInitialized())
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.e("PlacedAgent", "agent has not been initialized");
            }

            return;
        }

        //verify that the label is valid
        if (TextUtils.isEmpty(label))
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.w("PlacedAgent", "event title cannot be null or empty. skipping event");
            }

            return;
        }

        // Convert the parameters to an attribute list
        List<Attribute> attributes = new ArrayList<Attribute>();

        if (parameters != null)
        {
            // An empty map is logged as a warning but still records the event with no attributes;
            // a null map records it silently.
            if (parameters.isEmpty() && ClientConfig.loggingEnabled)
            {
                Log.w("PlacedAgent", "empty parameter list");
            }

            for (Map.Entry<String, String> e : parameters.entrySet())
            {
                String key = e.getKey();
                String val = e.getValue();

                // A null or empty key drops only that attribute and keeps the rest of the event.
                if (TextUtils.isEmpty(key))
                {
                    if (ClientConfig.loggingEnabled)
                    {
                        Log.w("PlacedAgent", "event attribute key can not be null or empty. skipping attribute");
                    }

                    continue;
                }

                // Values are passed through unchecked, so a null value reaches the handler
                // unchanged.
                attributes.add(new Attribute(key, val));
            }
        }

        //pass the event labels and attributes to the event handler
        mEventHandler.logTypedEvent(type, label, attributes, true);

        //to record the last logged event
        mEventHandler.setLastEventTime(System.currentTimeMillis());
    }

    /**
     * Checks to verify that the agent has been initialized properly.
     */
    private boolean isInitialized()
    {
        // Logs even when logging is disabled, unlike the other checks, so callers see this error
        // twice when logging is on.
        if (mEventHandler == null)
        {
            Log.e("PlacedAgent", "invalid initialization of the placed agent");
            return false;
        }

        return true;
    }

    /**
     * Log the age of the app user
     *
     * @param age the app user's age
     */
    public synchronized void logAge(int age)
    {
        if (ClientConfig.loggingEnabled)
        {
            Log.v("PlacedAgent", "logAge invoked");
        }

        //verify if agent is initialized before logging the event
        if (!isInitialized())
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.e("PlacedAgent", "agent has not been initialized");
            }

            return;
        }

        // Accepted range is 0 to 115 inclusive; for example, 116 or -1 is dropped with a warning.
        if (age < 0 || age > 115)
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.w("PlacedAgent", String.format("invalid age - %d. skipping age", age));
            }

            return;
        }
        mEventHandler.logEvent(
                "DEMOGRAPHIC",
                new ArrayList<Attribute>(Arrays.asList(new Attribute("age", String.valueOf(age)))),
                true);

        mEventHandler.setLastEventTime(System.currentTimeMillis());
    }

    /**
     * Log a user event
     *
     * @param label - custom event label
     */
    public synchronized void logCustomEvent(String label)
    {
        // A null attribute set goes through as an empty map, so the event is recorded with no
        // attributes and no warning.
        logCustomEvent(label, null);
    }

    /**
     * Log a user event
     *
     * @param label      - event label
     * @param attributes - event attributes
     */
    public synchronized void logCustomEvent(String label, Set<String> attributes)
    {
        if (ClientConfig.loggingEnabled)
        {
            Log.v("PlacedAgent", "logCustomEvent invoked");
        }

        //convert the attributes to a map
        Map<String, String> params = new TreeMap<String, String>();
        // Each attribute becomes a key with an empty value; the TreeMap sorts keys and merges
        // duplicates. A null element makes TreeMap throw.
        if (attributes != null)
        {
            if (attributes.isEmpty() && ClientConfig.loggingEnabled)
            {
                Log.w("PlacedAgent", "empty parameter list");
            }

            // A null element is not filtered here, so the TreeMap put throws before any key check
            // in recordEvent.
            for (String attr : attributes)
            {
                params.put(attr, "");
            }
        }

        recordEvent(EventHandler.EventType.CUSTOM_EVENT, label, params);
    }

    /**
     * Log a user defined variable
     *
     * @param scope         - scope of the event
     * @param customVariable - string associated with the event
     */
    public synchronized void logCustomVariable(Enums.Scope scope, String customVariable)
    {
        if (ClientConfig.loggingEnabled)
        {
            Log.v("PlacedAgent", "logCustomVariable invoked");
        }

        //verify if agent is initialized before logging the user defined variable
        if (!isInitialized())
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.e("PlacedAgent", "agent has not been initialized");
            }

            return;
        }

        //verify that scope and customVariable are not null or empty
        if (scope == null)
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.w("PlacedAgent", "scope can not be null or empty. skipping custom variable");
            }

            return;
        }
        if (TextUtils.isEmpty(customVariable))
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.w("PlacedAgent", "custom variable cannot be null or empty. skipping custom variable");
            }

            return;
        }

        //convert parameters to an attribute list
        mEventHandler.logEvent(
                "CUSTOM_VARIABLE",
                new ArrayList<Attribute>(
                        Arrays.asList(
                                new Attribute(scope.toString(), customVariable))),
                true);
        mEventHandler.setLastEventTime(System.currentTimeMillis());
    }

    /**
     * Log session end
     */
    public synchronized void logEndSession()
    {
        if (ClientConfig.loggingEnabled)
        {
            Log.v("PlacedAgent", "logEndSession invoked");
        }

        //verify if agent is initialized before logging session end event
        if (!isInitialized())
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.e("PlacedAgent", "agent has not been initialized");
            }

            return;
        }
        // Unlike the other log methods, ending a session does not update the last event time.
        mEventHandler.endSession();
    }

    /**
     * Log the gender of the app user
     *
     * @param gender
     */
    public synchronized void logGender(Enums.Gender gender)
    {
        if (ClientConfig.loggingEnabled)
        {
            Log.v("PlacedAgent", "logGender invoked");
        }

        //verify if agent is initialized before logging the event
        if (!isInitialized())
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.e("PlacedAgent", "agent has not been initialized");
            }

            return;
        }

        if (gender == null)
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.w("PlacedAgent", "invalid gender. skipping gender");
            }

            return;
        }
        mEventHandler.logEvent(
                "DEMOGRAPHIC",
                new ArrayList<Attribute>(Arrays.asList(
                        new Attribute("gender", String.valueOf(gender)))),
                true);
        mEventHandler.setLastEventTime(System.currentTimeMillis());
    }

    /**
     * log location considering location service not available
     *
     * @param latitude  user location latitude
     * @param longitude user location longitude
     */
    public synchronized void logLocation(Double latitude, Double longitude)
    {
        logLocation(latitude, longitude, null, null, null, null);
    }

    /**
     * Log the location of the active session
     *
     * @param latitude  user location latitude, this parameter is compulsory
     * @param longitude user location longitude, this parameter is compulsory
     * @param altitude  user location altitude
     * @param accuracy  the location accuracy in meters
     * @param speed     user location speed/s
     * @param bearing   user location bearing
     */
    public synchronized void logLocation(Double latitude, Double longitude, Double altitude, Float accuracy, Float speed, Float bearing)
    {
        if (ClientConfig.loggingEnabled)
        {
            Log.v("PlacedAgent", "log location invoked");
        }

        //verify if agent is initialized before logging the location
        if (!isInitialized())
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.e("PlacedAgent", "agent has not been initialized");
            }

            return;
        }

        //verify that the user location is valid
        if (latitude < -90.0 || latitude > 90.0 || longitude < -180.0 || longitude > 180.0)
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.w("PlacedAgent", "invalid location coordinates. skipping log location");
            }

            return;
        }
        // Altitude, accuracy, speed and bearing may be null; the single-pair overload passes null
        // for all four.
        mEventHandler.logLocation(latitude, longitude, altitude, accuracy, speed, bearing);

        //record the last logged event
        mEventHandler.setLastEventTime(System.currentTimeMillis());
    }

    /**
     * Log page view of application screens, records the provided screen name and time spent on the screen
     *
     * @param pageLabel - screen name
     */
    public synchronized void logPageView(String pageLabel)
    {
        if (ClientConfig.loggingEnabled)
        {
            Log.v("PlacedAgent", "logPageView invoked");
        }

        //verify if agent is initialized before logging the screen view
        if (!isInitialized())
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.e("PlacedAgent", "agent has not been initialized");
            }

            return;
        }

        //verify that the page label is not empty or null
        if (TextUtils.isEmpty(pageLabel))
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.w("PlacedAgent", "page title can not be null or empty. skipping page view.");
            }

            return;
        }
        mEventHandler.logPageView(pageLabel);

        //record the last logged event
        mEventHandler.setLastEventTime(System.currentTimeMillis());
    }

    /**
     * Log session start
     */
    public synchronized void logStartSession()
    {
        if (ClientConfig.loggingEnabled)
        {
            Log.v("PlacedAgent", "logStartSession invoked");
        }

        //verify if agent is initialized before logging session start event
        if (!isInitialized())
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.e("PlacedAgent", "agent has not been initialized");
            }

            return;
        }
        mEventHandler.startSession();

        //record the last logged event
        mEventHandler.setLastEventTime(System.currentTimeMillis());
    }

    /**
     * log a unique ID that identifies the app user
     *
     * @param accountName the account name of the user
     */
    public synchronized void logUniqueID(String accountName)
    {
        if (ClientConfig.loggingEnabled)
        {
            Log.v("PlacedAgent", "log unique id invoked");
        }

        //verify if agent is initialized before logging the event
        if (!isInitialized())
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.e("PlacedAgent", "agent has not been initialized");
            }

            return;
        }

        //verify that an account name is provided
        if (TextUtils.isEmpty(accountName))
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.w("PlacedAgent", "unique id can not be null or empty. skipping unique id");
            }

            return;
        }
        mEventHandler.logEvent(
                "UNIQUE_ID",
                new ArrayList<Attribute>(Arrays.asList(
                        new Attribute("UNIQUE_ID", accountName))),
                true);
        mEventHandler.setLastEventTime(System.currentTimeMillis());
    }

    /**
     * Sets the data collection mode.
     *
     * @param dataCollectionMode the data collection mode
     */
    public synchronized void setDataCollectionMode(Enums.DataCollectionMode dataCollectionMode)
    {
        // Works without initialization, since it only changes the global ClientConfig.
        if (dataCollectionMode == null)
        {
            if (ClientConfig.loggingEnabled)
            {
                Log.w("PlacedAgent", "invalid data collection mode");
            }

            return;
        }
        if (ClientConfig.loggingEnabled)
        {
            Log.v("PlacedAgent", String.format("data collection mode set to - %s", dataCollectionMode.toString()));
        }

        ClientConfig.setCollectionMode(dataCollectionMode);
    }

    /**
     * Method to set enable logging
     *
     * @param enableLogging boolean value
     */
    public synchronized void setEnableLogging(boolean enableLogging)
    {
        // The old flag decides whether this change is logged, so turning logging on is not itself
        // logged, but turning it off is.
        if (ClientConfig.loggingEnabled)
        {
            Log.v("PlacedAgent", String.format("enable logging set to - %s", enableLogging));
        }

        ClientConfig.setLoggingEnabled(enableLogging);
    }
}
