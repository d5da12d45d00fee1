/*
 * Declares a login contract that takes a username and a password and returns a LoggerResult, along
 * with two shared string constants.
 */
package com.velralin.wispr.logger;

public interface WebLogger
{
  public static final String BLOCKED_URL = "http://ubuntuone.com/p/F6b/";
  public static final String CONNECTED = "CONNECTED";

  LoggerResult login(String username, String password);
}
