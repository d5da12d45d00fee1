package com.bravator.sdk.protocol;

import java.util.Observable;

/**
 * Stand-in for the ad SDK's notifier of server responses to their observers.
 */
public class ResponseNotifier extends Observable {
}
