/*
 * Four location environments that BatteryOptimizer.updateState assigns from recent network and GPS
 * fixes.
 */
package com.almeren.client.android;

enum Environment
{
  Street,
  Building,
  Mountain,
  Cave;
}
