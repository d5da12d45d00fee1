package com.velralin.wispr.logger;

/**
 * Stand-in for the WISPr logger's result of one login attempt. WebLogger only names the type.
 */
public class LoggerResult {
}
