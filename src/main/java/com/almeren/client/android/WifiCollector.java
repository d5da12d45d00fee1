/*
 * Declares a final class with no fields or methods.
 */
package com.almeren.client.android;

public final class WifiCollector
{
}
