/*
 * Part of the market feed replacement (FeedServer): answers the rank request 15016 of RankList with
 * 15017, the stocks of the requested market and group of stubs/feed/data.txt, sorted by the
 * requested rank type. Each record carries what RankList shows: decimals, previous close, last
 * price and the value ranked by. Also the pushes that follow a subscription (11005): 11007 field
 * updates (last, volume, turnover) and, for a stock, 11013 five-level depth.
 */
package com.fennoto.stub.feed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class ListRequests
{
	/** Board text of each group letter of RankSpinner; 'A' is every group. */
	private static final String GROUPS = "M:Main,G:GEM,S:SME,Y:NYSE,Q:NASDAQ";

	private ListRequests()
	{
	}

	/** 15017 for a 15016 body: market @37 ('A'/'B' both for -1), group @38, rank type @39, rows @40. */
	static byte[] rank(FeedServer server, byte[] req, int lang)
	{
		ByteBuffer in = ByteBuffer.wrap(req).order(ByteOrder.LITTLE_ENDIAN);
		final int market = req[37], sort = req[39];
		int i = GROUPS.indexOf((char) req[38] + ":");
		String board = i < 0 ? "" : GROUPS.substring(i + 2).split(",")[0];
		List<FeedServer.Quote> list = new ArrayList<FeedServer.Quote>();
		for (FeedServer.Quote q : server.quotes.values())
		{
			boolean inMarket = market == -1 ? "AB".indexOf(q.code.charAt(0)) >= 0 : q.code.charAt(0) == market;
			if (!q.index && inMarket && q.board.contains(board))
			{
				list.add(q);
			}
		}
		Collections.sort(list, new Comparator<FeedServer.Quote>()
		{
			public int compare(FeedServer.Quote a, FeedServer.Quote b)
			{
				int order = Float.compare(value(b, sort), value(a, sort));
				return sort == 3 || sort == 4 || sort == 5 ? -order : order;
			}
		});
		int max = in.getShort(40) <= 0 ? 20 : in.getShort(40);
		list = list.subList(0, Math.min(max, list.size()));
		ByteBuffer b = ByteBuffer.allocate(46 + 57 * list.size()).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 15017);
		b.put(req, 2, 40).putInt(0);
		for (FeedServer.Quote q : list)
		{
			b.put(Arrays.copyOf(q.code.getBytes(StandardCharsets.UTF_8), 11));
			b.put(Arrays.copyOf(q.names[lang].getBytes(StandardCharsets.UTF_8), 32));
			b.put((byte) q.decimals).put((byte) "EABN".indexOf(q.code.charAt(0)));
			b.putFloat(q.prevClose).putFloat(q.last).putFloat(value(q, sort));
		}
		return b.array();
	}

	/** 11007 last price, volume and turnover of a subscribed code; 11013 its depth when a stock. */
	static List<byte[]> pushes(FeedServer.Quote q)
	{
		List<byte[]> out = new ArrayList<byte[]>();
		int date = Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
		float[] values = { q.last, q.volume, q.amount };
		for (int i = 0; i < 3; i++)
		{
			ByteBuffer b = ByteBuffer.allocate(27).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 11007).putInt(date);
			b.position(10);
			b.put(Arrays.copyOf(q.code.getBytes(StandardCharsets.UTF_8), 11)).putShort((short) (4 + i)).putFloat(values[i]);
			out.add(b.array());
		}
		if (!q.index)
		{
			float tick = FeedServer.spread(q.last);
			ByteBuffer b = ByteBuffer.allocate(101).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 11013);
			b.position(10);
			b.put(Arrays.copyOf(q.code.getBytes(StandardCharsets.UTF_8), 11));
			for (int i = 0; i < 5; i++)
			{
				b.putFloat(21 + 4 * i, q.last + tick * i).putFloat(41 + 4 * i, q.askVolumes[i] / 100);
				b.putFloat(61 + 4 * i, q.last - tick * (i + 1)).putFloat(81 + 4 * i, q.bidVolumes[i] / 100);
			}
			out.add(b.array());
		}
		return out;
	}

	/** The ranked value: 2/5 bid-ask ratio %, 6 amplitude %, 7 volume ratio, 8 turnover, else change %. */
	static float value(FeedServer.Quote q, int sort)
	{
		switch (sort)
		{
			case 2:
			case 5:
				float bid = 0, ask = 0;
				for (int i = 0; i < 5; i++)
				{
					bid += q.bidVolumes[i];
					ask += q.askVolumes[i];
				}
				return bid + ask == 0 ? 0 : (bid - ask) / (bid + ask) * 100;
			case 6:
				return q.prevClose == 0 ? 0 : (q.high - q.low) / q.prevClose * 100;
			case 7:
				float sum = 0;
				for (int i = 0; i < q.bars.size() - 1; i++)
				{
					sum += Float.parseFloat(q.bars.get(i)[5]);
				}
				return sum == 0 ? 0 : q.volume / (sum / (q.bars.size() - 1));
			case 8:
				return q.amount;
			default:
				return q.prevClose == 0 ? 0 : (q.last - q.prevClose) / q.prevClose * 100;
		}
	}
}
