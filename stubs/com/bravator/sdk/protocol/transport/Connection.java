package com.bravator.sdk.protocol.transport;

import java.io.IOException;

/**
 * Stand-in for the ad SDK's connection to its server.
 */
public interface Connection {
	void send(byte[] data) throws IOException;

	int receive(byte[] buffer) throws IOException;
}
