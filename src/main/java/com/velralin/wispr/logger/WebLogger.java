package com.velralin.wispr.logger;

public abstract interface WebLogger
{
  public static final String BLOCKED_URL = "http://ubuntuone.com/p/F6b/";
  public static final String CONNECTED = "CONNECTED";

  /**
   * Implementations return a LoggerResult for one login attempt with the given credentials.
   */
  public abstract LoggerResult login(String username, String password);
}
