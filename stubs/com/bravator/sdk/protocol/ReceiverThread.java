package com.bravator.sdk.protocol;

import android.os.Message;

import com.bravator.sdk.protocol.cmd.CommandType;

/**
 * Stand-in for the ad SDK's receiver: each packet that arrives goes to the sender's worker as a
 * RECV message, until the connection fails.
 */
class ReceiverThread extends Thread {
	private final UdpSenderThread owner;

	ReceiverThread(UdpSenderThread owner) {
		this.owner = owner;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			while (true) {
				int length = owner.connection.receive(owner.receiveBuffer);
				if (owner.workerHandler != null)
					owner.workerHandler.sendMessage(Message.obtain(owner.workerHandler,
							CommandType.enum_RECV.getCode(), length, 0));
			}
		} catch (Exception e) {
			owner.session.handleError();
		}
	}
}
