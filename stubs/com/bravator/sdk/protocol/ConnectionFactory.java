package com.bravator.sdk.protocol;

import com.bravator.sdk.protocol.transport.Connection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Stand-in for the ad SDK's transport factory: "udp" opens a datagram socket to the address.
 */
class ConnectionFactory {
	static Connection open(String protocol, final InetAddress address, final int port) throws IOException {
		if (!protocol.equals("udp"))
			throw new IOException("unknown protocol " + protocol);
		final DatagramSocket socket = new DatagramSocket();
		socket.connect(address, port);
		return new Connection() {
			public void send(byte[] data) throws IOException {
				socket.send(new DatagramPacket(data, data.length));
			}

			public int receive(byte[] buffer) throws IOException {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				return packet.getLength();
			}
		};
	}
}
