package com.velralin.wispr.logger;

/**
 * Stand-in for the WISPr logger's result of one login attempt: its status and any message.
 */
public class LoggerResult {
	public final String status;
	public final String message;

	public LoggerResult(String status, String message) {
		this.status = status;
		this.message = message;
	}
}
