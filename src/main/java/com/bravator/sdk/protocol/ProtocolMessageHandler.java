/*
 * Runs on the sender thread's looper. It sends the message's byte payload over the owner's
 * connection, then acts on the message's what code. Async and sync sends keep a copy of the
 * message as pending, restart the session's 3000 ms timeout and post a notice with the same what
 * code to the reply handler. The sync path then waits up to 2900 ms on the owner's send lock while
 * holding Session.lock, and it notifies Session.lock when the receive buffer has nothing pending.
 * Any exception hands control to the session's error handling.
 */
package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Message;

import com.bravator.sdk.protocol.cmd.CommandType;
import com.bravator.sdk.protocol.cmd.CommandUtils;

import java.util.Timer;

final class ProtocolMessageHandler extends Handler {
    private UdpSenderThread owner;

    ProtocolMessageHandler(UdpSenderThread udpSenderThread) {
        this.owner = udpSenderThread;
    }

    @Override
    public final void handleMessage(Message message) {
        try {
            byte[] buffer = (byte[])message.obj;
            // A null or empty payload, or a missing connection, skips the send, but the what code
            // is still handled below.
            if (buffer != null && buffer.length > 0 && this.owner.connection != null) {
                this.owner.connection.send(buffer);
            }
            if (message.what == CommandType.enum_SEND_NO_RECV.getCode()) {
                // no reply expected
            } else if (message.what == CommandType.enum_SEND_ASYNC.getCode()) {
                // The message is copied because the Looper recycles the original once
                // handleMessage returns.
                this.owner.pendingMessage = new Message();
                this.owner.pendingMessage.copyFrom(message);
                if (this.owner.replyHandler != null) {
                    // The old timer is cancelled before a fresh one is made, so at most one
                    // timeout task is scheduled for this session.
                    this.owner.session.cancelTimer();
                    this.owner.session.timer = new Timer();
                    this.owner.session.sentCount++;
                    // Unlike the sync path, the async path also counts the message in the owner's
                    // message count.
                    this.owner.messageCount++;
                    this.owner.timeoutTask = new TimeoutTask(this.owner);
                    this.owner.session.timer.schedule(this.owner.timeoutTask, 3000L);
                    Message reply = this.owner.replyHandler.obtainMessage();
                    reply.what = message.what;
                    this.owner.replyHandler.sendMessage(reply);
                }
            } else if (message.what == CommandType.enum_SEND_SYNC.getCode()) {
                this.owner.pendingMessage = new Message();
                this.owner.pendingMessage.copyFrom(message);
                if (this.owner.replyHandler != null) {
                    this.owner.session.cancelTimer();
                    this.owner.session.timer = new Timer();
                    this.owner.session.sentCount++;
                    this.owner.timeoutTask = new TimeoutTask(this.owner);
                    this.owner.session.timer.schedule(this.owner.timeoutTask, 3000L);
                    synchronized (Session.lock) {
                        synchronized (this.owner.sendLock) {
                            try {
                                Message reply = this.owner.replyHandler.obtainMessage();
                                reply.what = message.what;
                                this.owner.replyHandler.sendMessage(reply);
                                // The 2900 ms bound ends this wait just before the 3000 ms timeout
                                // task is due. The wait also ends early if the send lock is
                                // notified.
                                this.owner.sendLock.wait(2900L);
                            }
                            catch (InterruptedException e) {
                                CommandUtils.logError(e);
                            }
                        }
                        // Session.lock is notified only when the receive buffer is not reported as
                        // pending.
                        if (!CommandUtils.isPending(this.owner.receiveBuffer)) {
                                Session.lock.notify();
                        }
                    }
                }
            } else if (message.what == CommandType.enum_RECV.getCode()) {
                // A receive message sends nothing further. It only bumps the count and notifies
                // the reply handler.
                this.owner.messageCount++;
                Message reply = this.owner.replyHandler.obtainMessage();
                reply.what = message.what;
                this.owner.replyHandler.sendMessage(reply);
            }
        }
        catch (Exception exception) {
            this.owner.session.handleError();
        }
    }
}
