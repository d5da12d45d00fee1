/*
 * Single-method callback that hands a long timestamp to its implementer.
 */
package com.almeren.client.android;

public interface TimestampListener
{
  void onTimestamp(long timestamp);
}
