package com.adwhirl;

/**
 * Stand-in for the AdWhirl ad service's manager, which the app only names as a field's type.
 */
public class AdWhirlManager {
}
