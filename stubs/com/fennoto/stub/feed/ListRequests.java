/*
 * Part of the market feed replacement (FeedServer): answers the rank request 15016 of RankList with
 * 15017, the stocks of the requested market and group of stubs/feed/data.txt, sorted by the
 * requested rank type. Each record carries what RankList shows: decimals, previous close, last
 * price and the value ranked by. Also the pushes that follow a subscription (11005): 11007 field
 * updates (last, volume, turnover) and, for a stock, 11013 five-level depth.
 */
package com.fennoto.stub.feed;

import java.nio.ByteBuffer;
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
		int rows = FeedServer.le(req).getShort(40);
		list = list.subList(0, Math.min(rows <= 0 ? 20 : rows, list.size()));
		ByteBuffer b = FeedServer.header(req, 15017, 7, 4 + 57 * list.size()).putInt(0);
		for (FeedServer.Quote q : list)
		{
			b.put(FeedServer.fixed(q.code, 11)).put(FeedServer.fixed(q.names[lang], 32));
			b.put((byte) q.decimals).put((byte) FeedServer.market(q.code));
			b.putFloat(q.prevClose).putFloat(q.last).putFloat(value(q, sort));
		}
		return b.array();
	}

	/** 11007 last price, volume and turnover of a subscribed code; 11013 its depth when a stock. */
	static List<byte[]> pushes(FeedServer.Quote q)
	{
		List<byte[]> out = new ArrayList<byte[]>();
		float[] values = { q.last, q.volume, q.amount };
		for (int i = 0; i < 3; i++)
		{
			ByteBuffer b = FeedServer.le(27).putShort((short) 11007).putInt(FeedServer.today());
			b.position(10);
			b.put(FeedServer.fixed(q.code, 11)).putShort((short) (4 + i)).putFloat(values[i]);
			out.add(b.array());
		}
		if (!q.index)
		{
			// the 11022 ladder without its order counts
			byte[] depth = Arrays.copyOf(FeedServer.ladder(q), 101);
			FeedServer.le(depth).putShort(0, (short) 11013);
			out.add(depth);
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
				return FeedServer.rate(q.last, q.prevClose);
		}
	}
}
