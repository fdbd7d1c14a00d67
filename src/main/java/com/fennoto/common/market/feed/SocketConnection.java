/*
 * Owns one TCP connection to the pendingList entry at serverIndex; the constructor opens it and
 * throws NetworkException on failure. Outgoing packets go through enqueue into sendQueue. A
 * SendThread writes them in mode 1, and the worker loop writes them in mode 0. The worker thread
 * runs run(), reading length-prefixed packets and passing each body to HistoryDownloader.dispatch.
 * sendAndReceive2 does a blocking request and reply on the same streams. Progress is reported as
 * NetworkMonitor states, and close() ends the receive loop.
 */
package com.fennoto.common.market.feed;

import android.util.Log;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.data.Category;
import com.fennoto.common.market.util.NetworkException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

public final class SocketConnection implements Runnable
{
	/**
	 * Cleared by close and set nowhere else, and the socket is opened only by the constructor, so
	 * a closed connection needs a new instance.
	 */
	private boolean running = true;
	private NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private Thread workerThread;
	private HistoryDownloader dataHandler;
	Vector sendQueue;
	/**
	 * True while a SendThread owns the queue. enqueue sets it and the thread clears it.
	 */
	boolean sending;
	private int mode = 1; //0=发现忙时缓存队列 1 = 直接 fork 新线程发送
	private int serverIndex;


	public SocketConnection(int mServerIndex, HistoryDownloader handler)	throws NetworkException {
		this.serverIndex = mServerIndex;
		this.dataHandler = handler;
		openSocket2();
	}

	/**
	 * A missing stream or dead socket also clears sendQueue, so packets queued before a drop are
	 * discarded rather than sent later.
	 */
	private boolean isReady() {
		if (!isConnected() || (outputStream == null) || (inputStream == null)) {
			if(sendQueue != null){
				sendQueue.clear();
			}
			return false;
		}
		return true;
	}

	final void sendNext() {
		if (!isReady()) {
			return;
		}

		// The head packet is peeked, not removed, so a failed write leaves it first in line. An
		// IOException closes the connection, which empties the queue, and reports state 4.
		byte[] packet = (byte[])sendQueue.elementAt(0);
		try {
			outputStream.write(packet);
			outputStream.flush();
			MarketConfig.lastTickTime = MarketConfig.lastTickTime + (long)packet.length;
			sendQueue.removeElementAt(0);
		}
		catch (IOException e) {
			close();
			networkMonitor.setState(4);
			Log.e("SocketConn", "send(): " + e);
			e.printStackTrace();
		}catch (Exception e){
			Log.e("SocketConn", "send(): " + e);
		}
	}

	private void receiveNext() {
		try {
			if (!isReady()) {
				return;
			}

			// each packet starts with a 4-byte header holding the total packet length
			byte[] head = new byte[4];
			// A first read of -1 means the peer closed, so the connection is closed with state 4.
			// A later -1 while completing the header only abandons this read.
			int i = inputStream.read(head, 0, 4);
			if (i < 0) {
				close();
				this.networkMonitor.setState(4);
				return;
			}
			if (i >= 0) {				
				int iSleepCnt = 0;
				int headLength = head.length;
				while (i < headLength){					
					int k = inputStream.read(head, i, headLength - i);
					if (k < 0) {
						return;
					}
					
					i += k;
					if (k == 0) {							
						try {
							Thread.sleep(100L);
						} catch (Exception e) {
						}
					}
				}
				
				if(i == 4) {

					int packetLength = NumberUtils.readSignedIntLittleEndian(head, 0, head.length); 
					// The length counts the header itself, so a header value of 20 leaves a
					// 16-byte body. A value of 4 or less gives nothing to read, so the method
					// returns.
					packetLength = packetLength - 4;

					if (packetLength <= 0) {
						return;
					}

					// the body buffer grows with the bytes actually received
					ByteArrayOutputStream bodyStream = new ByteArrayOutputStream(Math.min(packetLength, 8192));
					// Reads at most 8192 bytes at a time, so a 20000-byte body arrives as 8192,
					// 8192 and 3616.
					byte[] chunk = new byte[Math.min(packetLength, 8192)];
					i = inputStream.read(chunk, 0, Math.min(chunk.length, packetLength));
					if (i >= 0) {
						bodyStream.write(chunk, 0, i);
						iSleepCnt = 0;
						while (i < packetLength) {
							int k = inputStream.read(chunk, 0, Math.min(chunk.length, packetLength - i));
							// iSleepCnt grows by 100 per zero-byte read, so more than 6000, which
							// is sixty 100 ms sleeps, abandons the packet.
							if ( (k < 0) || (iSleepCnt > 1 * 60 * 100)) {
								return;
							}
							bodyStream.write(chunk, 0, k);
							i += k;
							if (k == 0) {								
								try {
									Thread.sleep(100L);
									iSleepCnt = iSleepCnt + 100;
								} catch (Exception e) {
								}
							}
						}						
					}else {
						return;
					}
					byte[] body = bodyStream.toByteArray();
					// Adds the body length, without the 4 header bytes, to lastSyncTime.
					MarketConfig.lastSyncTime += packetLength;						
					this.dataHandler.dispatch(body);
				}
					
			}
		} catch (IOException e) {
			close();
			this.networkMonitor.setState(4);
			Log.e("SocketConn", "receive(): " + e);
			e.printStackTrace();
		}catch (Exception e){
			Log.e("SocketConn", "receive(): " + e);
		}
	}

	private boolean openSocket2() throws NetworkException {
		networkMonitor.setState(1);
		try {

			if (this.sendQueue == null) {
				this.sendQueue = new Vector();
			} else {
				this.sendQueue.clear();
			}

			// The Category's code is used as the host and its level as the port.
			Category c = (Category)MarketConfig.pendingList.get(serverIndex);
			Log.i("smx", "open socket: ip =" + c.code + ",port =" + c.level);

			this.socket = new Socket(c.code, c.level);	
			// Reads block for up to 10 minutes. A timeout raises SocketTimeoutException, an
			// IOException, which the read paths answer by closing the connection.
			this.socket.setSoTimeout(10 * 60 * 1000);
			this.outputStream = this.socket.getOutputStream();
			this.inputStream = this.socket.getInputStream();

			if (isConnected()) {
				networkMonitor.setState(2);
			} else {
				networkMonitor.setState(3);
			}

		} catch (Exception e) {

			Log.e("SocketConn", "openSocket(): " + e.toString());
			e.printStackTrace();

			// Any failure, such as an unknown host or a refused connection, reports state 3,
			// releases what was opened and fails the constructor.
			networkMonitor.setState(3);
			close();
			throw new NetworkException("尝试连接服务器失败！");
		}

		return true;
	}

	public final void close() {
		Log.i("SocketConn", "closeAll()");
		try {
			if (sendQueue != null) {
				sendQueue.clear();
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			Log.e("SocketConn", "closeAll(): " + e);
		}		
		// These run even when closing a stream throws, since the catch only logs.
		MarketConfig.currentIndex = -1;
		running = false;
	}


	public final void setMode(int val) {
		this.mode = val;
	}
	
	/**
	 * Writes the packet, then reads a full 4-byte header and the body. Returns null when a stream
	 * is missing or the length is 4 or less. Also returns null when an IOException closes the
	 * connection with state 3.
	 */
	public final byte[] sendAndReceive2(byte[] sendPacket) {
		byte[] receiveBuypackt = null;
		if ((this.outputStream == null) || (this.inputStream == null)) {
			return null;
		}

		try {
			MarketConfig.lastTickTime += sendPacket.length;
			this.outputStream.write(sendPacket);
			this.outputStream.flush();
			
			byte[] headBuy = new byte[4];  //这里数组长度是4 也就是 int 的4byte 
			int headRead = 0;
			while (headRead < headBuy.length) {
				int k = inputStream.read(headBuy, headRead, headBuy.length - headRead);
				if (k < 0) {
					throw new IOException("end of stream");
				}
				headRead += k;
			}
			int packetLeng = NumberUtils.readSignedIntLittleEndian(headBuy, 0, headBuy.length);
						
			// A header value of 12 yields an 8-byte array, while lastSyncTime counts all 12 bytes.
			if (packetLeng > 4)	{				
				receiveBuypackt = readPacketBody(packetLeng - 4);
				MarketConfig.lastSyncTime += packetLeng;
			}	
			
		} catch (IOException e) {
			close();
			networkMonitor.setState(3);
			Log.e("SocketConn", "sendAndReceive(): " + e);
			e.printStackTrace();
		}

		return receiveBuypackt;

	}

	/**
	 * Stops early if the stream ends, returning fewer than length bytes.
	 */
	private byte[] readPacketBody(int length) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[Math.min(length, 8192)];
		int total = 0;
		while (total < length) {
			int k = inputStream.read(chunk, 0, Math.min(chunk.length, length - total));
			if (k < 0) {
				break;
			}
			body.write(chunk, 0, k);
			total += k;
		}
		return body.toByteArray();
	}
	
	/**
	 * Packets are dropped when not ready. A SendThread starts only when none is sending, because a
	 * running one drains what is added meanwhile. The flag is set here and cleared by the thread
	 * under the queue's lock, so a packet added as the thread finds the queue empty is not left.
	 */
	public final void enqueue(byte[] packet) {
		if (!isReady()) {
			return;
		}
		
		synchronized (sendQueue) {
			sendQueue.add(packet);
			if (mode == 1 && !sending) {
				sending = true;
				SendThread sendThread = new SendThread(this);	 //mode 1 表示放入缓存再 fork 
				sendThread.start();
			}
		}
		
		//读缓存线程 起动
		if (workerThread == null) {
			// In mode 0, run() clears workerThread once the queue empties, so the next enqueue
			// starts a fresh worker.
			workerThread = new Thread(this);
			workerThread.start();
		}
	}



	
	public final boolean isConnected() {
		if (socket != null && socket.isConnected() && !socket.isClosed())
			return true;
		else
			return false;
	}


	
	@Override
	public final void run() {
		
		// Mode 1 only receives, until close. Mode 0 alternates one send and one receive per pass
		// while packets remain.
		if (mode != 0) {
			while (running)	{
				receiveNext();
			}

		} else {
			while (!sendQueue.isEmpty() && running) {
				sendNext();
				receiveNext();
			}
			this.workerThread = null;
		}
		
	}
	
}
