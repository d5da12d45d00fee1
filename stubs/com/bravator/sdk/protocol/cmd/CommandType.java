package com.bravator.sdk.protocol.cmd;

/**
 * Stand-in for the ad SDK's kinds of protocol message, each with its message code.
 */
public enum CommandType {
	enum_SEND_NO_RECV, enum_SEND_ASYNC, enum_SEND_SYNC, enum_RECV;

	public int getCode() {
		return ordinal() + 1;
	}
}
