/*
 * Drains a connection's send queue until it is empty, then clears the sending flag under the queue
 * lock so enqueue knows to start a new thread.
 */
package com.fennoto.common.market.feed;

final class SendThread extends Thread {
	private final SocketConnection connection;

	SendThread(SocketConnection conn) {
		super();
		connection = conn;
	}

	@Override
	public final void run() {
		while (true) {
			synchronized (connection.sendQueue) {
				if (connection.sendQueue.isEmpty()) {
					connection.sending = false;
					return;
				}
			}
			connection.sendNext();
		}
	}
}
