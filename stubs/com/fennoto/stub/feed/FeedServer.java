/*
 * Replaces the market feed server (binary TCP feed of HistoryDownloader/SocketConnection, port 7709).
 * Answers what the app sends: proxy login 15000, user logins 15002/15059/15073/15074/11051 (delayed
 * login for anyone; real-time only for accounts of the data file, -3 wrong password, -7 expired),
 * heartbeat 10012, service packages 30009/30067, code names and quotes 15033/15035, snapshots 15006,
 * trend 15012, K-line 15014 (StockRequests), ranks 15016 (ListRequests), searches 15004/15037, ticks 15069, order-screen quote 15029,
 * board text 10006, broker names 15051, the order screen's click-price login 10001/32006, quote 10006
 * and metering 32001, subscription 11005 with its ladder and broker-queue pushes, and
 * hands news and sections to NewsRequests. Everything is computed from stubs/feed/data.txt.
 * The proxy login and the click-price login succeed only for the proxy and click accounts of the data
 * file (else -3 and -1).
 * Start: java com.fennoto.stub.feed.FeedServer [port] [data file]; tests call FeedServer.start(port).
 */
package com.fennoto.stub.feed;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class FeedServer implements Closeable
{
	/** One stock or index line of the data file. */
	static final class Quote
	{
		String code;
		String[] names = new String[3];
		boolean index;
		int decimals, lot;
		float prevClose, open, high, low, last, volume, amount;
		float[] bidVolumes = new float[5], askVolumes = new float[5];
		int[] bidOrders = new int[5], askOrders = new int[5];
		int up, down, flat;
		String board = "";
		List<String[]> bars = new ArrayList<String[]>();
		List<float[]> ticks = new ArrayList<float[]>();
		int[][] queues = new int[2][40];
	}

	final Map<String, String[]> accounts = new LinkedHashMap<String, String[]>();
	final Map<String, Quote> quotes = new LinkedHashMap<String, Quote>();
	final Map<Integer, String[]> brokers = new LinkedHashMap<Integer, String[]>();
	/** The proxy and click-price logins of the data file, as "proxy|name|user|password" and "click|account|password". */
	final List<String> logins = new ArrayList<String>();
	private final ServerSocket server;
	private int clicks;

	/** Starts serving on 127.0.0.1:port from stubs/feed/data.txt. */
	public static FeedServer start(int port) throws IOException
	{
		return new FeedServer(port, new File("stubs/feed/data.txt"));
	}

	public static void main(String[] args) throws IOException
	{
		new FeedServer(args.length > 0 ? Integer.parseInt(args[0]) : 7709, new File(args.length > 1 ? args[1] : "stubs/feed/data.txt"));
		try
		{
			Thread.currentThread().join();
		}
		catch (InterruptedException e)
		{
			// stop
		}
	}

	public FeedServer(int port, File data) throws IOException
	{
		load(data);
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		Thread accept = new Thread(new Runnable()
		{
			public void run()
			{
				while (!server.isClosed())
				{
					try
					{
						final Socket socket = server.accept();
						new Thread(new Runnable()
						{
							public void run()
							{
								serve(socket);
							}
						}, "feed-client").start();
					}
					catch (IOException e)
					{
						// closed
					}
				}
			}
		}, "feed-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void close() throws IOException
	{
		server.close();
	}

	private void load(File file) throws IOException
	{
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
		{
			if (line.trim().length() == 0 || line.startsWith("#"))
			{
				continue;
			}
			String[] f = line.split("\\|");
			if (f[0].equals("account"))
			{
				accounts.put(f[1], f);
			}
			else if (f[0].equals("proxy"))
			{
				// the app sends 10 bytes of the user and of the password
				logins.add("proxy|" + f[1] + "|" + f[2].substring(0, Math.min(10, f[2].length())) + "|" + f[3].substring(0, Math.min(10, f[3].length())));
			}
			else if (f[0].equals("click"))
			{
				logins.add(line.trim());
			}
			else if (f[0].equals("stock") || f[0].equals("index"))
			{
				Quote q = new Quote();
				q.index = f[0].equals("index");
				q.code = f[1];
				System.arraycopy(f, 2, q.names, 0, 3);
				q.decimals = Integer.parseInt(f[5]);
				q.lot = Integer.parseInt(f[6]);
				float[] v = floats(Arrays.copyOfRange(f, 7, 14));
				q.prevClose = v[0];
				q.open = v[1];
				q.high = v[2];
				q.low = v[3];
				q.last = v[4];
				q.volume = v[5];
				q.amount = v[6];
				if (q.index)
				{
					q.up = Integer.parseInt(f[14]);
					q.down = Integer.parseInt(f[15]);
					q.flat = Integer.parseInt(f[16]);
				}
				else
				{
					q.bidVolumes = floats(f[14].split(","));
					q.askVolumes = floats(f[15].split(","));
					float[] o = floats(f[16].split(","));
					float[] a = floats(f[17].split(","));
					for (int i = 0; i < 5; i++)
					{
						q.bidOrders[i] = (int) o[i];
						q.askOrders[i] = (int) a[i];
					}
					q.board = f[18];
				}
				quotes.put(q.code, q);
			}
			else if (f[0].equals("bar"))
			{
				quotes.get(f[1]).bars.add(Arrays.copyOfRange(f, 2, 8));
			}
			else if (f[0].equals("tick"))
			{
				quotes.get(f[1]).ticks.add(floats(Arrays.copyOfRange(f, 2, 5)));
			}
			else if (f[0].equals("broker"))
			{
				brokers.put(Integer.valueOf(f[1]), Arrays.copyOfRange(f, 2, 5));
			}
			else if (f[0].equals("queue"))
			{
				float[] ids = floats(f[3].split(","));
				for (int i = 0; i < ids.length && i < 40; i++)
				{
					quotes.get(f[1]).queues[f[2].equals("B") ? 0 : 1][i] = (int) ids[i];
				}
			}
		}
	}

	private static float[] floats(String[] s)
	{
		float[] v = new float[s.length];
		for (int i = 0; i < s.length; i++)
		{
			v[i] = Float.parseFloat(s[i]);
		}
		return v;
	}

	/** One connection: reads length-framed packets and answers each; never closes first. */
	private void serve(Socket socket)
	{
		Session session = new Session();
		try
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true)
			{
				byte[] head = new byte[4];
				in.readFully(head);
				int length = le(head).getInt(0);
				if (length <= 4)
				{
					continue;
				}
				byte[] body = new byte[length - 4];
				in.readFully(body);
				for (byte[] reply : answer(session, body))
				{
					out.write(le(4 + reply.length).putInt(reply.length + 4).put(reply).array());
					out.flush();
				}
			}
		}
		catch (IOException e)
		{
			// the client went away
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// nothing more to do
			}
		}
	}

	/** What one connection has logged in as. */
	static final class Session
	{
		String[] account;
		byte[] key = new byte[33];
	}

	/** The reply bodies (no length) to one request body. */
	List<byte[]> answer(Session s, byte[] req) throws IOException
	{
		List<byte[]> replies = new ArrayList<byte[]>();
		ByteBuffer in = le(req);
		int cmd = in.getShort(0) & 0xffff;
		int at = cmd == 15006 || cmd == 15029 || cmd == 15004 || cmd == 15037 ? 48 : 35;
		int lang = req.length > at + 1 ? Math.max(0, Math.min(2, (int) in.getShort(at))) : 1;
		if (StockRequests.isKLine(req))
		{
			replies.add(StockRequests.kline(this, req));
			return replies;
		}
		switch (cmd)
		{
			case 15000:
				// the proxy account of the data file (name 20 bytes, user and password bit-inverted, 10 bytes each), else -3
				String proxy = "proxy|" + text(req, 2, 20, false) + "|" + text(req, 30, 10, true) + "|" + text(req, 40, 10, true);
				replies.add(le(39).putShort((short) 15001).put(new byte[33]).putInt(logins.contains(proxy) ? 0 : -3).array());
				break;
			case 15002:
			case 15059:
			case 15073:
			case 15074:
			case 11051:
				boolean plain = cmd == 11051;
				int result = login(s, text(req, 20, 20, !plain), text(req, 40, 20, !plain));
				ByteBuffer r = le(79).putShort((short) (cmd + 1));
				r.putInt(42, result);
				r.position(46);
				r.put(s.key);
				replies.add(r.array());
				break;
			case 10012:
				replies.add(le(6).putShort((short) 10013).putInt(0).array());
				break;
			case 30009:
			case 30067:
				String[] codes = s.account == null ? new String[0] : s.account[4].split(",");
				ByteBuffer p = le(40 + 12 * codes.length).putShort((short) (cmd + 1));
				p.position(6);
				p.put(Arrays.copyOfRange(req, 6, 36));
				p.putShort(38, (short) codes.length);
				for (int i = 0; i < codes.length; i++)
				{
					p.putInt(40 + 12 * i, Integer.parseInt(codes[i]));
				}
				replies.add(p.array());
				break;
			case 11005:
				Quote sub = quotes.get(text(req, 2, 11, false));
				if (req[13] == 1 && sub != null && !sub.index)
				{
					replies.add(ladder(sub));
					replies.add(queue(sub, 0));
					replies.add(queue(sub, 1));
				}
				if (req[13] == 1 && sub != null)
				{
					replies.addAll(ListRequests.pushes(sub));
				}
				break;
			case 15033:
			case 15035:
				replies.add(codeList(s, req, cmd, lang));
				break;
			case 15006:
				replies.add(snapshot(req, lang));
				break;
			case 15029:
				replies.add(orderQuote(req, lang));
				break;
			case 15012:
				replies.add(trend(req));
				break;
			case 15004:
			case 15037:
				replies.add(search(s, req, cmd, lang));
				break;
			case 15016:
				replies.add(ListRequests.rank(this, req, lang));
				break;
			case 15069:
				replies.add(ticks(req));
				break;
			case 10001:
			case 32006:
				// click-price server login: account 20 bytes at 20, password 20 at 40, one allowed click prices or -1;
				// the device info packet that follows gets no reply
				String click = "click|" + text(req, 20, 20, false) + "|" + text(req, 40, 20, false);
				replies.add(le(6).putShort((short) 10002).putInt(logins.contains(click) ? 0 : -1).array());
				break;
			case 32001:
				// metered click quotes: the count of quotes given so far
				replies.add(le(32).putShort((short) 32002).putInt(28, ++clicks).array());
				break;
			case 10006:
				if (req.length == 17)
				{
					replies.add(clickQuote(text(req, 10, 7, false)));
					break;
				}
				Quote b = quotes.get(text(req, 10, 10, false));
				ByteBuffer m = le(51).putShort((short) 11024);
				m.position(2);
				m.put(fixed(text(req, 10, 10, false), 11));
				m.put(fixed(b == null ? "" : b.board, 38));
				replies.add(m.array());
				break;
			case 15051:
				replies.add(brokerNames(req, lang));
				break;
			default:
				byte[] news = NewsRequests.reply(req);
				if (news != null)
				{
					replies.add(news);
				}
		}
		return replies;
	}

	/** 0 for a delayed (empty) login or a valid account; -3 wrong user or password; -7 expired. */
	private int login(Session s, String user, String password)
	{
		new Random().nextBytes(s.key);
		for (int i = 0; i < 32; i++)
		{
			s.key[i] = (byte) ('A' + ((s.key[i] & 0xff) % 26));
		}
		s.key[32] = 0;
		s.account = null;
		if (user.length() == 0)
		{
			return 0;
		}
		String[] a = accounts.get(user);
		if (a == null || !a[2].equals(password))
		{
			return -3;
		}
		if (a[3].compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) < 0)
		{
			return -7;
		}
		s.account = a;
		return 0;
	}

	/** Whether the account has US data (service codes 30700, 30710 or 30720). */
	private static boolean usEntitled(Session s)
	{
		return s.account != null && (("," + s.account[4] + ",").matches(".*,307[012]0,.*"));
	}

	/** The reply header: command, the request's key, then the request payload from 35 echoed. */
	static ByteBuffer header(byte[] req, int cmd, int echo, int extra)
	{
		ByteBuffer b = le(35 + echo + extra).putShort((short) cmd);
		b.put(req, 2, 33 + echo);
		return b;
	}

	/** 15034 names or 15036 quotes for the requested codes. */
	private byte[] codeList(Session s, byte[] req, int cmd, int lang)
	{
		int n = le(req).getShort(37);
		List<Quote> list = new ArrayList<Quote>();
		for (int i = 0; i < n; i++)
		{
			String code = text(req, 39 + 11 * i, 11, false);
			if (cmd == 15033 || !code.startsWith("N") || usEntitled(s))
			{
				Quote q = quotes.get(code);
				list.add(q != null ? q : new Quote());
			}
		}
		int size = cmd == 15033 ? 34 : 68;
		ByteBuffer b = header(req, cmd + 1, 4 + 11 * n, 4 + size * list.size());
		b.putInt(0);
		for (Quote q : list)
		{
			if (cmd == 15033)
			{
				b.put(fixed(q.names[lang] == null ? "" : q.names[lang], 32)).put((byte) (q.index ? 1 : 0)).put((byte) market(q.code));
			}
			else
			{
				b.putFloat(q.last).putFloat(q.last - q.prevClose).putFloat(rate(q.last, q.prevClose)).putFloat(q.open).putFloat(q.high)
						.putFloat(q.low).putFloat(q.prevClose).putFloat(q.volume).putFloat(q.amount).putFloat(0).putFloat(0);
				b.putInt(today()).putInt(lastTime(q)).putShort((short) q.decimals).putShort((short) 0).putInt(0).putFloat(0).putFloat(0);
			}
		}
		return b.array();
	}

	/** 15007 stock snapshot, 15008 index quote, or status -1 for an unknown code. */
	private byte[] snapshot(byte[] req, int lang)
	{
		Quote q = quotes.get(text(req, 35, 11, false));
		if (q == null)
		{
			return header(req, 15007, 0, 4).putInt(-1).array();
		}
		if (q.index)
		{
			ByteBuffer b = header(req, 15008, 0, 100).putInt(0);
			b.putInt(1).putInt(1).put(fixed(q.code, 11)).put(fixed(q.names[lang], 32)).put((byte) 0);
			b.putFloat(q.open).putFloat(q.high).putFloat(q.low).putFloat(q.prevClose).putFloat(q.volume).putFloat(q.amount).putFloat(0);
			b.putInt(q.up).putInt(q.down).putInt(q.flat).putFloat(q.last);
			return b.array();
		}
		float tick = spread(q.last), inner = 0, outer = 0, before = q.prevClose;
		for (float[] t : q.ticks)
		{
			// tick rule: a trade above the one before was bought (outer), else sold (inner)
			inner += t[1] > before ? 0 : t[2];
			outer += t[1] > before ? t[2] : 0;
			before = t[1];
		}
		ByteBuffer b = header(req, 15007, 0, 205).putInt(0);
		b.putInt(1).putInt(0).put(fixed(q.code, 11)).put(fixed(q.names[lang], 32)).put((byte) 0);
		// the app's names: preClose, open, high, low, volume, amount, buyPrice1 (shown as Ask), sellPrice1 (Bid),
		// upperLimit and lowerLimit (shown as High and Low), maxPrice and minPrice (inner and outer volume);
		// then buyVolume (Ask) and sellVolume (Bid) levels
		b.putFloat(q.prevClose).putFloat(q.open).putFloat(q.high).putFloat(q.low).putFloat(q.volume).putFloat(q.amount)
				.putFloat(q.last).putFloat(q.last - tick).putFloat(q.high).putFloat(q.low).putFloat(inner).putFloat(outer);
		put(b, q.askVolumes, 1);
		put(b, q.bidVolumes, 1);
		for (int i = 0; i < 5; i++)
		{
			b.putFloat(q.last - tick * (i + 1));
		}
		b.putInt(q.ticks.size()).putInt(0);
		put(b, q.askOrders);
		put(b, q.bidOrders);
		b.putInt(0).put((byte) q.decimals).putFloat(q.prevClose).putFloat(q.last);
		return b.array();
	}

	/** 15030: name, decimals, lot size, last price, best bid and best ask (as in 15007) for the order screen. */
	private byte[] orderQuote(byte[] req, int lang)
	{
		Quote q = quotes.get(text(req, 35, 11, false));
		ByteBuffer b = header(req, 15030, 15, q == null ? 4 : 64).putInt(q == null ? -1 : 0);
		if (q != null)
		{
			b.put(fixed(q.names[lang], 32)).put(new byte[10]).put((byte) q.decimals).put((byte) 0).putInt(q.lot);
			b.putFloat(q.last).putFloat(q.last - spread(q.last)).putFloat(q.last);
		}
		return b.array();
	}

	/** 15013: one record per minute with ticks, then prev close, start and end time and sessions. */
	private byte[] trend(byte[] req)
	{
		Quote q = quotes.get(text(req, 35, 11, false));
		List<float[]> ticks = q == null ? new ArrayList<float[]>() : q.ticks;
		ByteBuffer b = header(req, 15013, 15, 6 + 17 * ticks.size() + 14 + 16);
		b.putShort(50, (short) ticks.size());
		b.putInt(52, 0);
		b.position(56);
		for (float[] t : ticks)
		{
			b.putInt((int) t[0] / 100 * 100).putFloat(t[1]).putFloat(t[2]).putFloat(t[1] * t[2]).put((byte) 0);
		}
		b.putFloat(q == null ? 0 : q.prevClose).putInt(93000).putInt(ticks.isEmpty() ? 93000 : (int) ticks.get(ticks.size() - 1)[0]);
		b.putShort((short) 2).putInt(93000).putInt(120000).putInt(130000).putInt(160000);
		return b.array();
	}

	/** 15005/15038: codes or names starting with (or codes containing) the typed text. */
	private byte[] search(Session s, byte[] req, int cmd, int lang)
	{
		String text = text(req, 35, 11, false).toUpperCase();
		int echo = cmd == 15004 ? 15 : 35;
		List<Quote> found = new ArrayList<Quote>();
		for (Quote q : quotes.values())
		{
			boolean match = text.length() > 0 && (q.code.substring(1).startsWith(text) || q.code.startsWith(text)
					|| q.names[0].startsWith(text) || q.names[lang].startsWith(text));
			if (match && (!q.code.startsWith("N") || usEntitled(s)))
			{
				found.add(q);
			}
		}
		ByteBuffer b = header(req, cmd + 1, echo, 4 + 45 * found.size()).putInt(0);
		for (Quote q : found)
		{
			b.put(fixed(q.code, 11)).put(fixed(q.names[lang], 32)).put((byte) (q.index ? 1 : 0)).put((byte) market(q.code));
		}
		return b.array();
	}

	/** 15070: the trade ticks of a code, newest first. */
	private byte[] ticks(byte[] req)
	{
		Quote q = quotes.get(text(req, 35, 11, false));
		List<float[]> ticks = q == null ? new ArrayList<float[]>() : q.ticks;
		ByteBuffer b = header(req, 15070, 15, 4 + 20 * ticks.size()).putInt(0);
		for (int i = ticks.size() - 1; i >= 0; i--)
		{
			float[] t = ticks.get(i);
			b.putInt((int) t[0]).put((byte) 0).putFloat(t[1]).putFloat(t[2]).putFloat(t[1] * t[2]).put((byte) 0).putShort((short) 1);
		}
		return b.array();
	}

	/** 10006 on the click-price server: the quote fields at 57 and on. */
	private byte[] clickQuote(String code)
	{
		Quote q = quotes.containsKey(code) ? quotes.get(code) : quotes.get("E" + code);
		ByteBuffer b = le(245).putShort((short) 10007);
		b.putInt(10, q == null ? 1 : 0);
		if (q != null)
		{
			float tick = spread(q.last);
			b.putFloat(57, q.last).putFloat(65, q.volume).putFloat(69, q.last - tick).putFloat(73, q.amount).putFloat(77, q.last);
			b.putFloat(81, q.high).putFloat(85, q.low).putFloat(97, q.prevClose).putFloat(117, q.high).putFloat(121, q.low);
		}
		return b.array();
	}

	/** 15052: the names of the requested broker ids. */
	private byte[] brokerNames(byte[] req, int lang)
	{
		int n = le(req).getShort(38);
		List<byte[]> names = new ArrayList<byte[]>();
		int size = 0;
		for (int i = 0; i < n; i++)
		{
			String[] name = brokers.get(Integer.valueOf(le(req).getShort(40 + 2 * i)));
			byte[] bytes = (name == null ? "" : name[lang]).getBytes(StandardCharsets.UTF_8);
			names.add(bytes);
			size += 2 + bytes.length;
		}
		ByteBuffer b = le(44 + 2 * n + size).putShort((short) 15052);
		b.put(req, 2, 35).put((byte) 0).putShort((short) n);
		b.put(req, 40, 2 * n).putInt(0);
		for (byte[] bytes : names)
		{
			b.putShort((short) bytes.length).put(bytes);
		}
		return b.array();
	}

	/** 11022: five ask (the app's buy*, shown as Ask) and bid levels (volumes in hundreds) with their order counts. */
	static byte[] ladder(Quote q)
	{
		float tick = spread(q.last);
		ByteBuffer b = le(121).putShort((short) 11022);
		b.position(10);
		b.put(fixed(q.code, 11));
		for (int i = 0; i < 5; i++)
		{
			b.putFloat(q.last + tick * i);
		}
		put(b, q.askVolumes, 100);
		for (int i = 0; i < 5; i++)
		{
			b.putFloat(q.last - tick * (i + 1));
		}
		put(b, q.bidVolumes, 100);
		put(b, q.askOrders);
		put(b, q.bidOrders);
		return b.array();
	}

	private static void put(ByteBuffer b, float[] values, float divisor)
	{
		for (float v : values)
		{
			b.putFloat(v / divisor);
		}
	}

	private static void put(ByteBuffer b, int[] orders)
	{
		for (int v : orders)
		{
			b.putShort((short) v);
		}
	}

	/** 11018: the 40 broker ids of the buy (side 0) or sell queue. */
	private static byte[] queue(Quote q, int side)
	{
		ByteBuffer b = le(100).putShort((short) 11018);
		b.position(10);
		b.put(fixed(q.code, 9));
		b.put((byte) (side == 0 ? 1 : 0));
		for (int id : q.queues[side])
		{
			b.putShort((short) id);
		}
		return b.array();
	}

	/** Hong Kong price steps. */
	static float spread(float price)
	{
		float[] limits = { 0.25f, 0.5f, 10, 20, 100, 200, 500, 1000, 2000, 5000 };
		float[] steps = { 0.001f, 0.005f, 0.01f, 0.02f, 0.05f, 0.1f, 0.2f, 0.5f, 1, 2, 5 };
		int i = 0;
		while (i < limits.length && price >= limits[i])
		{
			i++;
		}
		return steps[i];
	}

	static float rate(float price, float base)
	{
		return base == 0 ? 0 : (price - base) / base * 100;
	}

	static int market(String code)
	{
		return code == null ? 0 : "EABN".indexOf(code.charAt(0));
	}

	static int today()
	{
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	private static int lastTime(Quote q)
	{
		return q.ticks.isEmpty() ? 0 : (int) q.ticks.get(q.ticks.size() - 1)[0];
	}

	static ByteBuffer le(int size)
	{
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static ByteBuffer le(byte[] bytes)
	{
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** UTF-8 text NUL-padded or cut to a fixed width. */
	static byte[] fixed(String s, int width)
	{
		return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), width);
	}

	/** A NUL-ended text field, bit-inverted first when the app inverted it. */
	static String text(byte[] b, int offset, int length, boolean inverted)
	{
		byte[] f = Arrays.copyOfRange(b, Math.min(offset, b.length), Math.min(offset + length, b.length));
		for (int i = 0; inverted && i < f.length; i++)
		{
			f[i] = (byte) ~f[i];
		}
		int end = 0;
		while (end < f.length && f[end] != 0)
		{
			end++;
		}
		return new String(f, 0, end, StandardCharsets.UTF_8).trim();
	}
}
