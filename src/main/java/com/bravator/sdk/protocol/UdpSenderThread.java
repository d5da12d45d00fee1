/*
 * Owns the UDP connection and the looper thread that carries protocol sends. The constructor opens
 * the connection and starts a ReceiverThread. run() then installs a ProtocolMessageHandler as the
 * session's handler and marks the session ready. The package-private fields are shared state read
 * and written by that handler and by TimeoutTask.
 */
package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravator.sdk.protocol.transport.Connection;

import java.io.IOException;
import java.net.InetAddress;
import java.util.TimerTask;

public final class UdpSenderThread extends Thread {
    private static final byte[] LOCAL_SERVER_ADDRESS = { -64, -88, 1, -125 };
    private static final byte[] PRIMARY_SERVER_ADDRESS = { 59, 41, 39, 93 };
    private static final byte[] SECONDARY_SERVER_ADDRESS = { -46, 21, 63, -77 };
    Connection connection;
    TimerTask timeoutTask;
    Message pendingMessage;
    boolean active;
    int messageCount;
    Session session;
    Handler replyHandler;
    Handler workerHandler;
    byte[] sendLock;
    byte[] receiveBuffer;

    public UdpSenderThread(Session session) throws IOException {
        // Sized to 65535 bytes, the largest value the 16-bit UDP length field can hold.
        this.receiveBuffer = new byte[65535];
        // This empty array serves only as a monitor for wait and notify between the sync send and
        // its reply.
        this.sendLock = new byte[0];
        this.session = session;
        this.active = false;
        this.messageCount = 0;
        // connect() runs first, so the connection field is already set when the receiver thread
        // starts.
        this.connect();
        new ReceiverThread(this).start();
    }

    final void connect() throws IOException {
        this.connection = ConnectionFactory.open("udp", InetAddress.getByName("adserver.example"), 23925);
    }

    public final void resetState() {
        this.session.attempts = 0;
    }

    @Override
    public final void run() {
        // Looper.prepare must run before the handler is created, so that the handler binds to this
        // thread's looper.
        Looper.prepare();
        this.workerHandler = new ProtocolMessageHandler(this);
        this.session.setHandler(this.workerHandler);
        synchronized (this.session.readyFlag) {
            this.session.readyFlag = true;
        }
        // Looper.loop blocks and processes queued messages on this thread until the looper quits.
        Looper.loop();
    }
}
