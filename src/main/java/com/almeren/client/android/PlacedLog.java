/*
 * Wraps android.util.Log so messages are written only when ClientConfig.strictMode is set.
 * failFast is the exception: it always logs an error, under the caller's tag in strict mode and a
 * fixed tag otherwise, and in strict mode it also throws IllegalStateException.
 */
package com.almeren.client.android;

import android.util.Log;

public final class PlacedLog
{
  public static void debug(String tag, String message)
  {
    if (ClientConfig.strictMode)
      Log.d(tag, message);
  }

  public static void debug(String tag, String message, Throwable exception)
  {
    if (ClientConfig.strictMode)
      Log.d(tag, message, exception);
  }

  public static void error(String tag, String message, Throwable exception)
  {
    if (ClientConfig.strictMode)
      Log.e(tag, message, exception);
  }

  public static void info(String tag, String message)
  {
    if (ClientConfig.strictMode)
      Log.i(tag, message);
  }

  public static void warn(String tag, String message)
  {
    if (ClientConfig.strictMode)
      Log.w(tag, message);
  }

  public static void verbose(String tag, String message)
  {
    if (ClientConfig.strictMode)
      Log.v(tag, message);
  }

  public static void failFast(String tag, String message)
  {
    if (ClientConfig.strictMode)
      Log.e(tag, message);
    else
      Log.e("PlacedAgent", message);
    // The message is logged before the throw, so it reaches the log even if the exception is
    // caught.
    if (ClientConfig.strictMode)
      throw new IllegalStateException(message);
  }
}
