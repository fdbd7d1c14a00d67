/*
 * Connects to a trade server chosen by mode, then reads length-prefixed frames on a separate
 * thread and hands each body to the session. open creates the streams, so it must succeed before
 * send is called. A failure in open, send or reading logs and closes the socket.
 */
package com.fennoto.cis.trade.protocol;

import android.util.Log;

import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.data.Category;
import com.fennoto.common.market.feed.MarketConfig;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Socket to the trade server picked in the login screen (MarketConfig.sortKeys[mode], else the
 * first of TradeConfig.serverList), framed like the market SocketConnection: a 4-byte
 * little-endian total length, the body after it goes to TradeSession.onReceive.
 */
public final class TradeConnection implements Runnable {
	private final int mode;
	private final TradeSession session;
	private Socket socket;
	private OutputStream outputStream;
	private DataInputStream inputStream;

	public TradeConnection(int mode, TradeSession session) {
		this.mode = mode;
		this.session = session;
	}

	public boolean open() {
		// Falls back to the first configured server when sortKeys is missing or has no entry at
		// mode.
		Category c = MarketConfig.sortKeys != null && mode < MarketConfig.sortKeys.size()
				? (Category) MarketConfig.sortKeys.get(mode) : (Category) TradeConfig.serverList.get(0);
		try {
			// c.code serves as the host and c.level as the port.
			socket = new Socket(c.code, c.level);
			outputStream = socket.getOutputStream();
			inputStream = new DataInputStream(socket.getInputStream());
		} catch (IOException e) {
			Log.e("TradeConnection", "open(): " + e);
			close();
			return false;
		}
		// The reader starts only after both streams exist.
		new Thread(this).start();
		return true;
	}

	/**
	 * Synchronized so packets sent from different threads don't interleave.
	 */
	public synchronized void send(byte[] packet) {
		try {
			outputStream.write(packet);
			outputStream.flush();
		} catch (Exception e) {
			Log.e("TradeConnection", "send(): " + e);
			close();
		}
	}

	@Override
	public void run() {
		try {
			byte[] head = new byte[4];
			while (inputStream != null) {
				inputStream.readFully(head);
				// The length includes its own four bytes, so a header of 20 gives a 16-byte body.
				byte[] body = new byte[NumberUtils.readSignedIntLittleEndian(head, 0, 4) - 4];
				inputStream.readFully(body);
				session.onReceive(body);
			}
		} catch (Exception e) {
			Log.e("TradeConnection", "receive(): " + e);
			close();
		}
	}

	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.e("TradeConnection", "close(): " + e);
		}
		socket = null;
		inputStream = null;
	}
}
