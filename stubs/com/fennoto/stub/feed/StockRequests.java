/*
 * Part of the market feed replacement: answers the K-line request of HistoryDownloader.sendReport
 * (15014, or 15012 carrying a period 3 day, 4 week or 5 month at payload byte 13) with 15015 bars:
 * date, open, close, high, low, volume, amount. Week and month bars are built from the daily bars of
 * the data file FeedServer loaded (the amount of a day is its volume times its close).
 */
package com.fennoto.stub.feed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class StockRequests
{
	private StockRequests()
	{
	}

	/** Whether a request body (command at 0, key at 2, payload from 35) asks for K-line bars. */
	static boolean isKLine(byte[] req)
	{
		ByteBuffer in = FeedServer.le(req);
		int cmd = in.getShort(0) & 0xffff;
		int period = req.length >= 52 ? in.getShort(48) : 0;
		return cmd == 15014 || (cmd == 15012 && period >= 3 && period <= 5);
	}

	/** 15015: the last (payload byte 15) bars of the code at payload byte 0 in the asked period. */
	static byte[] kline(FeedServer server, byte[] req)
	{
		ByteBuffer in = FeedServer.le(req);
		int period = in.getShort(48);
		int max = in.getShort(50) <= 0 ? 200 : in.getShort(50);
		FeedServer.Quote q = server.quotes.get(FeedServer.text(req, 35, 11, false));
		List<float[]> bars = new ArrayList<float[]>();
		List<Integer> dates = new ArrayList<Integer>();
		Calendar day = Calendar.getInstance();
		int lastKey = -1;
		// a bar of the data file: date, open, close, high, low, volume
		for (String[] f : q == null ? new ArrayList<String[]>() : q.bars)
		{
			int date = Integer.parseInt(f[0]);
			float[] d = new float[6];
			for (int i = 1; i < 6; i++)
			{
				d[i] = Float.parseFloat(f[i]);
			}
			day.set(date / 10000, date / 100 % 100 - 1, date % 100);
			int key = period == 3 ? date : period == 4 ? day.get(Calendar.YEAR) * 100 + day.get(Calendar.WEEK_OF_YEAR) : date / 100;
			float amount = d[5] * d[2];
			if (key != lastKey)
			{
				bars.add(new float[] { 0, d[1], d[2], d[3], d[4], d[5], amount });
				dates.add(date);
				lastKey = key;
				continue;
			}
			float[] bar = bars.get(bars.size() - 1);
			dates.set(dates.size() - 1, date);
			bar[2] = d[2];
			bar[3] = Math.max(bar[3], d[3]);
			bar[4] = Math.min(bar[4], d[4]);
			bar[5] += d[5];
			bar[6] += amount;
		}
		int first = Math.max(0, bars.size() - max);
		ByteBuffer b = FeedServer.header(req, 15015, 17, 4 + 28 * (bars.size() - first)).putInt(0);
		for (int n = first; n < bars.size(); n++)
		{
			b.putInt(dates.get(n));
			for (int i = 1; i < 7; i++)
			{
				b.putFloat(bars.get(n)[i]);
			}
		}
		return b.array();
	}
}
