/*
 * Replaces the trade server of the trade side (com.fennoto.cis.trade, TradeSession over
 * TradeConnection). Frames are u32 length (counting itself) | u16 type | payload, little-endian.
 * The handshake 31300 is answered 31301 with 56 random bytes encrypted under
 * TradeCipher.handshakeKey, bytes 32-56 being the session key; every later request and reply is a
 * 31303 frame whose payload is an inner frame encrypted under that key, a request carrying a Domain.
 * Replies: 31002 to a login (followed by 31010 unless the password must be changed), 31010 as a
 * plain acknowledgement, 31001 with one signed byte for an error, 31200 pushes of one Domain each
 * (lists ended by a QTO Domain), and tables (see Table) in 31027 (currencies) and 31021 (cash and
 * stock movements). Pushes that follow an order wait a moment, as the client only refreshes once it
 * has seen the acknowledgement. Uses the app's own codec (PacketBuilder, Domain, TradeCipher)
 * on 127.0.0.1:<port> (default 9000) and keeps accounts (login and trade passwords,
 * cash per currency, holdings), orders and fills in memory, loaded from stubs/trade/data.txt.
 * A login ends the older session of the same user: its next request is answered -8 (logged in
 * twice, kicked out) and its connection closed.
 * Start: java com.fennoto.stub.trade.TradeServer [port] [data file]; tests: TradeServer.start(port).
 */
package com.fennoto.stub.trade;

import com.fennoto.cis.trade.protocol.Domain;
import com.fennoto.cis.trade.protocol.PacketBuilder;
import com.fennoto.cis.trade.protocol.TradeCipher;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TradeServer implements Closeable, Runnable {
	static final class User {
		String id, loginPw, tradePw, accountNo, name, ota;
		boolean mustChange, samePw;
	}

	static final class Holding {
		String exchange, code, currency;
		long qty, onHold;
		double avg, close;
	}

	static final class Stock {
		double price;
		long lot;
		boolean fill;
	}

	static final class Order {
		String account, no, date, time, exchange, code, side, type;
		double price, avg;
		long qty, filled;
		String status;
	}

	/**
	 * A table reply as the app's protocol.Table parses it, cells row by row:
	 * str name | u16 columns | columns x str | u32 cells | cells x str, where str is a little-endian
	 * u16 length (0xFFFF for null) followed by GBK bytes.
	 */
	static final class Table {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private final ByteArrayOutputStream cells = new ByteArrayOutputStream();
		private int count;

		Table(String name, String... columns) {
			writeString(out, name);
			writeInt(out, columns.length, 2);
			for (String column : columns) {
				writeString(out, column);
			}
		}

		void addRow(Object... values) {
			for (Object value : values) {
				writeString(cells, value == null ? null : String.valueOf(value));
				count++;
			}
		}

		byte[] toBytes() {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bytes.write(out.toByteArray(), 0, out.size());
			writeInt(bytes, count, 4);
			bytes.write(cells.toByteArray(), 0, cells.size());
			return bytes.toByteArray();
		}

		static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
			for (int i = 0; i < bytes; i++) {
				out.write(value >>> 8 * i);
			}
		}

		static void writeString(ByteArrayOutputStream out, String value) {
			if (value == null) {
				writeInt(out, 0xFFFF, 2);
				return;
			}
			byte[] bytes = value.getBytes(Charset.forName("GBK"));
			writeInt(out, bytes.length, 2);
			out.write(bytes, 0, bytes.length);
		}
	}

	final Map<String, User> users = new HashMap<String, User>();
	final Map<String, Map<String, Double>> cash = new HashMap<String, Map<String, Double>>();
	final Map<String, Double> rates = new LinkedHashMap<String, Double>();
	final Map<String, List<Holding>> holdings = new HashMap<String, List<Holding>>();
	final Map<String, Stock> stocks = new HashMap<String, Stock>();
	final List<Order> orders = new ArrayList<Order>();
	final List<String[]> cashMoves = new ArrayList<String[]>();
	final List<String[]> stockMoves = new ArrayList<String[]>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	String tradeDate, commission = "0", minCommission = "0";
	int sequence;
	private final ServerSocket server;

	public static void main(String[] args) throws IOException {
		TradeServer s = new TradeServer(args.length > 0 ? Integer.parseInt(args[0]) : 9000,
				args.length > 1 ? args[1] : "stubs/trade/data.txt");
		System.out.println("trade server on 127.0.0.1:" + s.server.getLocalPort());
		s.run();
	}

	public static TradeServer start(int port) throws IOException {
		TradeServer s = new TradeServer(port, "stubs/trade/data.txt");
		Thread t = new Thread(s, "trade-server");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public TradeServer(int port, String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), Charset.forName("UTF-8"))) {
			String[] f = line.trim().split("\\s+");
			if (line.trim().length() == 0 || f[0].startsWith("#")) {
				continue;
			}
			if (f[0].equals("date")) {
				tradeDate = f[1].equals("today") ? new SimpleDateFormat("yyyyMMdd").format(new Date()) : f[1];
			} else if (f[0].equals("fees")) {
				commission = f[1];
				minCommission = f[2];
			} else if (f[0].equals("user")) {
				User u = new User();
				u.id = f[1];
				u.loginPw = f[2];
				u.tradePw = f[3];
				u.accountNo = f[4];
				u.name = f[5].replace('_', ' ');
				u.mustChange = f[6].equals("1");
				u.samePw = f[7].equals("1");
				u.ota = f[8];
				users.put(u.id, u);
			} else if (f[0].equals("cash")) {
				cashOf(f[1]).put(f[2], Double.valueOf(f[3]));
				rates.put(f[2], Double.valueOf(f[4]));
			} else if (f[0].equals("hold")) {
				Holding h = holding(f[1], f[2], f[3]);
				h.currency = f[4];
				h.qty = Long.parseLong(f[5]);
				h.avg = Double.parseDouble(f[6]);
				h.close = Double.parseDouble(f[7]);
			} else if (f[0].equals("stock")) {
				Stock s = new Stock();
				s.price = Double.parseDouble(f[3]);
				s.lot = Long.parseLong(f[4]);
				s.fill = f[5].equals("fill");
				stocks.put(f[1] + f[2], s);
			} else if (f[0].equals("order")) {
				Order o = new Order();
				o.account = f[1];
				o.date = day(f[3]);
				o.no = o.date + f[2];
				o.time = f[4];
				o.exchange = f[5];
				o.code = f[6];
				o.side = f[7];
				o.type = f[8];
				o.price = o.avg = Double.parseDouble(f[9]);
				o.qty = Long.parseLong(f[10]);
				o.filled = Long.parseLong(f[11]);
				o.status = f[12];
				orders.add(o);
			} else if (f[0].equals("cashmove")) {
				f[2] = day(f[2]);
				f[3] = day(f[3]);
				cashMoves.add(f);
			} else if (f[0].equals("stockmove")) {
				f[5] = day(f[5]);
				f[6] = day(f[6]);
				stockMoves.add(f);
			}
		}
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** A date of the data file: yyyyMMdd, "today" (the trade date) or "today-N" (N days before it). */
	String day(String text) throws IOException {
		if (!text.startsWith("today")) {
			return text;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(tradeDate));
		} catch (ParseException e) {
			throw new IOException("date " + tradeDate, e);
		}
		c.add(Calendar.DATE, text.length() > 5 ? Integer.parseInt(text.substring(5)) : 0);
		return format.format(c.getTime());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		try {
			while (true) {
				final Socket socket = server.accept();
				new Thread(new Runnable() {
					public void run() {
						new Session(socket).serve();
					}
				}, "trade-session").start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	Map<String, Double> cashOf(String account) {
		if (!cash.containsKey(account)) {
			cash.put(account, new LinkedHashMap<String, Double>());
		}
		return cash.get(account);
	}

	/** The holding of a stock, created empty when the account has none. */
	Holding holding(String account, String exchange, String code) {
		if (!holdings.containsKey(account)) {
			holdings.put(account, new ArrayList<Holding>());
		}
		for (Holding h : holdings.get(account)) {
			if (h.exchange.equals(exchange) && h.code.equals(code)) {
				return h;
			}
		}
		Holding h = new Holding();
		h.exchange = exchange;
		h.code = code;
		h.currency = currencyOf(exchange);
		holdings.get(account).add(h);
		return h;
	}

	static String currencyOf(String exchange) {
		return "HKG".equals(exchange) ? "HKD" : "USA".equals(exchange) ? "USD" : "CNY";
	}

	/** One client connection: handshake, then encrypted requests answered one by one. */
	final class Session {
		private final Socket socket;
		private OutputStream out;
		private byte[] key;
		private User user;
		private boolean kicked;

		Session(Socket socket) {
			this.socket = socket;
		}

		void serve() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out = socket.getOutputStream();
				byte[] head = new byte[4];
				while (true) {
					in.readFully(head);
					int length = (head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16 | (head[3] & 0xFF) << 24;
					byte[] body = new byte[length - 4];
					in.readFully(body);
					int type = (body[0] & 0xFF) | (body[1] & 0xFF) << 8;
					byte[] payload = Arrays.copyOfRange(body, 2, body.length);
					if (type == 31300) {
						byte[] plain = new byte[56];
						new SecureRandom().nextBytes(plain);
						key = Arrays.copyOfRange(plain, 32, 56);
						write(PacketBuilder.frame(31301, TradeCipher.encrypt(TradeCipher.handshakeKey, plain)));
					} else if (type == 31303 && key != null) {
						byte[] inner = TradeCipher.decrypt(key, payload);
						Domain request = new Domain();
						request.parse(Arrays.copyOfRange(inner, 6, inner.length));
						synchronized (TradeServer.this) {
							handle((inner[4] & 0xFF) | (inner[5] & 0xFF) << 8, request);
						}
					}
				}
			} catch (Exception e) {
				// connection ended
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}

		private synchronized void write(byte[] frame) throws IOException {
			out.write(frame);
			out.flush();
		}

		private void send(int type, byte[] payload) throws IOException {
			write(PacketBuilder.frame(31303, TradeCipher.encrypt(key, PacketBuilder.frame(type, payload))));
		}

		/** A table reply: skip zero bytes, then the table. */
		private void send(int type, Table t, int skip) throws IOException {
			byte[] table = t.toBytes();
			byte[] payload = new byte[skip + table.length];
			System.arraycopy(table, 0, payload, skip, table.length);
			send(type, payload);
		}

		private void push(Domain d) throws IOException {
			send(31200, d.toBytes());
		}

		private void error(int code) throws IOException {
			send(31001, new byte[] { (byte) code });
		}

		private void handle(int code, Domain r) throws IOException {
			if (kicked) {
				error(-8);
				socket.close();
				return;
			}
			if (code == 31000) {
				login(r);
				return;
			}
			if (user == null) {
				error(-6);
				return;
			}
			String acct = user.accountNo;
			if (code == 31409) {
				Domain t = new Domain("T", acct);
				t.put("CR", commission);
				t.put("MC", minCommission);
				t.put("UN", user.name);
				t.put("DT", tradeDate);
				push(t);
				if (user.samePw) {
					Domain same = new Domain("T", acct);
					same.put("UDPI", "1");
					push(same);
				}
				Domain a = new Domain("A", acct);
				a.put("TS", "OPEN");
				push(a);
				Domain account = new Domain("CB", acct);
				account.put("CO", "0");
				account.put("TI", "0");
				account.put("OTA", user.ota);
				push(account);
				push(funds(acct));
			} else if (code == 31411) {
				for (Holding h : list(holdings.get(acct))) {
					if (h.qty > 0) {
						push(holdingDomain(h));
					}
				}
				push(new Domain("QTO", acct));
			} else if (code == 31415 || code == 31417) {
				for (Order o : orders) {
					if (o.account.equals(acct) && inRange(o.date, r) && (code == 31415 || o.filled > 0)) {
						push(code == 31415 ? orderDomain(o) : fillDomain("THI", o));
					}
				}
				push(new Domain("QTO", acct));
			} else if (code == 31416) {
				Order o = find(r.get("OR"));
				if (o != null && o.filled > 0) {
					push(fillDomain("LDI", o));
				}
				push(new Domain("QTO", acct));
			} else if (code == 31420) {
				Table t = new Table("NEWCURR", "CC", "ER", "T1B", "CM", "TB", "TS", "COH");
				for (Map.Entry<String, Double> c : cashOf(acct).entrySet()) {
					t.addRow(c.getKey(), rates.get(c.getKey()), c.getValue(), 0, 0, 0, c.getValue());
				}
				send(31027, t, 11);
			} else if (code == 31423) {
				Domain d = new Domain("CTR", acct);
				d.put("TD", tradeDate);
				push(d);
			} else if (code == 31413 || code == 31414) {
				Table t = code == 31413 ? new Table("CM", "AT", "DT", "TD", "VD")
						: new Table("SM", "EC", "SC", "QT", "DT", "TD", "VD");
				for (String[] m : code == 31413 ? cashMoves : stockMoves) {
					if (m[1].equals(acct)) {
						if (code == 31413) {
							t.addRow(m[4], m[2], m[2], m[3]);
						} else {
							t.addRow(m[2], m[3], m[4], m[5], m[5], m[6]);
						}
					}
				}
				send(31021, t, 2);
			} else if (code == 31008) {
				order(r);
			} else if (code == 31009) {
				boolean login = r.get("OLPW") != null;
				String old = login ? r.get("OLPW") : r.get("OTPW");
				String fresh = login ? r.get("NLPW") : r.get("NTPW");
				if (!old.equals(login ? user.loginPw : user.tradePw)) {
					error(-3);
				} else if (fresh == null || fresh.length() == 0) {
					error(-209);
				} else {
					if (login) {
						user.loginPw = fresh;
						user.mustChange = false;
					} else {
						user.tradePw = fresh;
					}
					send(31010, new byte[0]);
				}
			} else {
				error(-116);
			}
		}

		private void login(Domain r) throws IOException {
			User u = users.get(r.get("UID"));
			if (u == null) {
				error(-4);
			} else if (!u.loginPw.equals(r.get("PWD"))) {
				error(-3);
			} else {
				user = u;
				Session older = sessions.put(u.id, this);
				if (older != null && older != this) {
					older.kicked = true;
				}
				byte[] reply = new byte[48];
				reply[0] = (byte) (u.mustChange ? 0 : 1);
				reply[4] = (byte) ++sequence;
				byte[] text = u.accountNo.getBytes("GBK");
				System.arraycopy(text, 0, reply, 8, Math.min(20, text.length));
				send(31002, reply);
				if (!u.mustChange) {
					send(31010, new byte[0]);
				}
			}
		}

		/** New (OAT 1), modify (2) or cancel (3) order; replies 31010 and pushes the new state. */
		private void order(Domain r) throws IOException {
			String acct = user.accountNo;
			String action = r.get("OAT");
			Order o = "1".equals(action) ? new Order() : find(r.get("OID"));
			if (!(user.samePw ? user.loginPw : user.tradePw).equals(r.get("TPW"))) {
				error(-106);
				return;
			}
			if (o == null || o.no != null && !o.account.equals(acct)) {
				error(-109);
				return;
			}
			if (!"1".equals(action) && isFinished(o.status)) {
				error(-112);
				return;
			}
			Holding h;
			if ("3".equals(action)) {
				reserve(o, -1);
				o.status = o.filled > 0 ? "10" : "4";
				h = holding(acct, o.exchange, o.code);
			} else {
				String exchange = "1".equals(action) ? r.get("EC") : o.exchange;
				String code = "1".equals(action) ? r.get("SC") : o.code;
				String side = "1".equals(action) ? r.get("OS") : o.side;
				long qty = parseLong(r.get("OQ"));
				double price = Double.parseDouble(r.get("OP") == null ? "0" : r.get("OP"));
				Stock s = stocks.get(exchange + code);
				if (s == null) {
					error(-114);
					return;
				}
				if (qty <= 0) {
					error(-103);
					return;
				}
				if (price <= 0 && !"O".equals(r.get("OTP"))) {
					error(-105);
					return;
				}
				if (price <= 0) {
					price = s.price;
				}
				if (qty % s.lot != 0 && !"1".equals(r.get("IB"))) {
					error(-110);
					return;
				}
				if ("2".equals(action)) {
					reserve(o, -1);
				}
				h = holding(acct, exchange, code);
				double amount = price * (qty - o.filled);
				if ("1".equals(side) && balance(acct, currencyOf(exchange)) < amount) {
					if (o.no != null) {
						reserve(o, 1);
					}
					error(-107);
					return;
				}
				if ("2".equals(side) && h.qty - h.onHold < qty - o.filled) {
					if (o.no != null) {
						reserve(o, 1);
					}
					error(-108);
					return;
				}
				if ("1".equals(action)) {
					o.account = acct;
					o.no = tradeDate + String.format("%06d", ++sequence);
					o.date = tradeDate;
					o.time = new SimpleDateFormat("HHmmss").format(new Date());
					o.exchange = exchange;
					o.code = code;
					o.side = side;
					orders.add(o);
				}
				o.type = r.get("OTP");
				o.price = price;
				o.qty = qty;
				o.status = "2".equals(action) ? "9" : "1";
				reserve(o, 1);
				if (s.fill) {
					fill(o, h);
				}
			}
			send(31010, new byte[0]);
			final Order order = o;
			final Holding holding = h;
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(150);
						synchronized (TradeServer.this) {
							push(orderDomain(order));
							push(funds(order.account));
							if (holding.qty > 0) {
								push(holdingDomain(holding));
							}
						}
					} catch (Exception e) {
						// connection ended
					}
				}
			}).start();
		}
	}

	private static boolean isFinished(String status) {
		return Arrays.asList("3", "4", "7", "10", "11", "12").contains(status);
	}

	/** Takes the open part of an order out of cash (buy) or puts it on hold (sell); sign -1 undoes it. */
	void reserve(Order o, int sign) {
		long open = (o.qty - o.filled) * sign;
		if ("1".equals(o.side)) {
			addCash(o, -open * o.price);
		} else {
			holding(o.account, o.exchange, o.code).onHold += open;
		}
	}

	/** Fills the open part of an order at its price. */
	void fill(Order o, Holding h) {
		long open = o.qty - o.filled;
		if ("1".equals(o.side)) {
			h.avg = (h.avg * h.qty + o.price * open) / (h.qty + open);
			h.qty += open;
			if (h.close == 0) {
				h.close = o.price;
			}
		} else {
			h.qty -= open;
			h.onHold -= open;
			addCash(o, open * o.price);
		}
		o.avg = o.filled == 0 ? o.price : (o.avg * o.filled + o.price * open) / o.qty;
		o.filled = o.qty;
		o.status = "3";
	}

	double balance(String account, String ccy) {
		Double money = cashOf(account).get(ccy);
		return money == null ? 0 : money;
	}

	/** Adds amount to the cash of the order's account in the currency of its exchange. */
	void addCash(Order o, double amount) {
		String ccy = currencyOf(o.exchange);
		cashOf(o.account).put(ccy, balance(o.account, ccy) + amount);
	}

	Order find(String no) {
		for (Order o : orders) {
			if (o.no.equals(no)) {
				return o;
			}
		}
		return null;
	}

	Domain funds(String acct) {
		double hkd = balance(acct, "HKD");
		double value = 0;
		for (Holding h : list(holdings.get(acct))) {
			if ("HKD".equals(h.currency)) {
				value += h.qty * h.close;
			}
		}
		Domain d = new Domain("CB", acct);
		d.put("CO", "");
		d.put("TI", "0");
		d.put("OTA", usersOf(acct).ota);
		d.put("AB", hkd);
		d.put("PP", hkd);
		d.put("MV", value);
		d.put("CL", 0);
		d.put("COH", hkd);
		d.put("ME", 0);
		d.put("TB", 0);
		d.put("TS", 0);
		d.put("DT", 0);
		d.put("DTM", 0);
		return d;
	}

	User usersOf(String acct) {
		for (User u : users.values()) {
			if (u.accountNo.equals(acct)) {
				return u;
			}
		}
		return null;
	}

	static Domain holdingDomain(Holding h) {
		Domain d = new Domain("SRI", null);
		d.put("SC", h.code);
		d.put("EX", h.exchange);
		d.put("CCY", h.currency);
		d.put("AP", h.avg);
		d.put("QOH", h.onHold);
		d.put("PC", h.close);
		d.put("QTY", h.qty);
		d.put("QTY_T_1", 0);
		d.put("QTY_T_2", 0);
		d.put("FZQTY", 0);
		d.put("DTQTY", 0);
		return d;
	}

	static Domain orderDomain(Order o) {
		Domain d = new Domain("LOI", o.no);
		d.put("OID", o.no);
		d.put("AID", o.account);
		d.put("DT", o.date);
		d.put("TM", o.time);
		d.put("EC", o.exchange);
		d.put("SC", o.code);
		d.put("OT", o.type);
		d.put("OS", o.side);
		d.put("OP", o.price);
		d.put("HKE", o.no);
		d.put("FQ", o.filled);
		d.put("AV", o.avg);
		d.put("OSQ", isFinished(o.status) ? 0 : o.qty - o.filled);
		d.put("OQ", o.qty);
		d.put("OSS", o.status);
		d.put("HT", "");
		return d;
	}

	static Domain fillDomain(String name, Order o) {
		Domain d = new Domain(name, o.no);
		d.put("OID", o.no);
		d.put("AID", o.account);
		d.put("DT", o.date);
		d.put("TM", o.time);
		d.put("EXC", o.exchange);
		d.put("SC", o.code);
		d.put("OS", o.side);
		d.put("FQ", o.filled);
		d.put("OP", o.avg);
		d.put("OQ", o.qty);
		d.put("OSS", o.status);
		d.put("OSQ", o.qty - o.filled);
		d.put("HT", "");
		d.put("QSP", "");
		return d;
	}

	static boolean inRange(String date, Domain r) {
		String from = r.get("FD");
		String to = r.get("TD");
		return (from == null || date.compareTo(from) >= 0) && (to == null || date.compareTo(to) <= 0);
	}

	static long parseLong(String s) {
		try {
			return (long) Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static <T> List<T> list(List<T> l) {
		return l == null ? new ArrayList<T>() : l;
	}
}
