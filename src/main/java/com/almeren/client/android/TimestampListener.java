package com.almeren.client.android;

public abstract interface TimestampListener
{
  /**
   * Receives a timestamp value. Its meaning and units depend on whoever calls it.
   */
  public abstract void onTimestamp(long timestamp);
}
