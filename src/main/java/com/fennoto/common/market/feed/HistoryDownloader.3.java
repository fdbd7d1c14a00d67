package com.fennoto.common.market.feed;

import android.app.Activity;
import android.os.Handler;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.DetailTrend;
import com.fennoto.common.market.KLineActivity;
import com.fennoto.common.market.PriceDetail;
import com.fennoto.common.market.TeletextActivity;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.PendingRequest;
import com.fennoto.common.market.data.PriceBand;
import com.fennoto.common.market.data.QuoteSnapshot;
import com.fennoto.common.market.data.SearchPage;
import java.util.Calendar;
import java.util.Vector;

/**
 * Parses quote and intraday-trend replies from the market feed and pushes the results into the
 * current activity or into pendingRequest.
 */
public final class HistoryDownloader implements Runnable {

	public Activity activity;
	public static HistoryDownloader instance;
	public SocketConnection connection = null;
	public long lastUpdate;
	public int count;
	public PendingRequest pendingRequest;

	private Handler handler;

	/**
	 * Layout from byte 10: an 11-byte UTF-8 name, then four float groups and two 2-byte signed int
	 * groups. Each group holds 5 entries, or 10 when flag is set. Without the flag the record ends
	 * at byte 21 + 20*4 + 10*2 = 121; with it, at 21 + 40*4 + 20*2 = 221. Offsets are not checked
	 * against buffer.length.
	 */
	private void parseQuote(byte[] buffer, int offset1) {
		// message 11041 carries five extra entries in every group
		boolean flag = offset1 == 11041;
		String name = NumberUtils.readCString(buffer, 10, 11, "UTF-8");
		float value2 = NumberUtils.readFloatLittleEndian(buffer, 21);
		float value3 = NumberUtils.readFloatLittleEndian(buffer, 25);
		float value4 = NumberUtils.readFloatLittleEndian(buffer, 29);
		float value5 = NumberUtils.readFloatLittleEndian(buffer, 33);
		float value6 = NumberUtils.readFloatLittleEndian(buffer, 37);
		int offset = 41;
		float value7 = 0.0F;
		float value8 = 0.0F;
		float value9 = 0.0F;
		float value10 = 0.0F;
		float value11 = 0.0F;
		if (flag) {
			value7 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value8 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value9 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value10 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value11 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
		}
		// The second and fourth float groups are scaled by 100 as they are read, e.g. 0.0125
		// becomes 1.25.
		float value12 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float value13 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float value14 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float value15 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float value16 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float value17 = 0.0F;
		float value18 = 0.0F;
		float value19 = 0.0F;
		float value20 = 0.0F;
		float value21 = 0.0F;
		if (flag) {
			value17 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value18 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value19 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value20 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value21 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
		}
		float f1 = NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f2 = NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f3 = NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f4 = NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f5 = NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f6 = 0.0F;
		float f7 = 0.0F;
		float f8 = 0.0F;
		float f9 = 0.0F;
		float f10 = 0.0F;
		if (flag) {
			f6 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f7 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f8 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f9 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f10 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
		}
		float f11 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f12 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f13 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f14 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f15 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f16 = 0.0F;
		float f17 = 0.0F;
		float f18 = 0.0F;
		float f19 = 0.0F;
		float f20 = 0.0F;
		if (flag) {
			f16 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f17 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f18 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f19 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f20 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
		}
		int j = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int k = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int l = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int i1 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int j1 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int k1 = 0;
		int l1 = 0;
		int i2 = 0;
		int j2 = 0;
		int k2 = 0;
		if (flag) {
			k1 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			l1 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			i2 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			j2 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			k2 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
		}
		int l2 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int i3 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int j3 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int k3 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int l3 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int i4 = 0;
		int j4 = 0;
		int k4 = 0;
		int l4 = 0;
		int i5 = 0;
		if (flag) {
			i4 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			j4 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			k4 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			l4 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			// This is the last field, so offset is not advanced after it.
			i5 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		}
		QuoteSnapshot snapshot = new QuoteSnapshot();
		snapshot.value54 = value2;
		snapshot.value55 = value3;
		snapshot.value56 = value4;
		snapshot.value57 = value5;
		snapshot.value58 = value6;
		// Without the flag the extended snapshot fields keep their defaults. Only the flag passed
		// to copyFrom tells them apart from real zeros.
		if (flag) {
			snapshot.value59 = value7;
			snapshot.value60 = value8;
			snapshot.value61 = value9;
			snapshot.value62 = value10;
			snapshot.value63 = value11;
		}
		snapshot.value64 = value12;
		snapshot.value65 = value13;
		snapshot.value66 = value14;
		snapshot.value01 = value15;
		snapshot.value02 = value16;
		if (flag) {
			snapshot.value03 = value17;
			snapshot.value04 = value18;
			snapshot.value05 = value19;
			snapshot.value06 = value20;
			snapshot.value07 = value21;
		}
		snapshot.value08 = f1;
		snapshot.value09 = f2;
		snapshot.value10 = f3;
		snapshot.value11 = f4;
		snapshot.value12 = f5;
		if (flag) {
			snapshot.value13 = f6;
			snapshot.value14 = f7;
			snapshot.value15 = f8;
			snapshot.value16 = f9;
			snapshot.value17 = f10;
		}
		snapshot.value18 = f11;
		snapshot.value19 = f12;
		snapshot.value20 = f13;
		snapshot.value21 = f14;
		snapshot.value22 = f15;
		if (flag) {
			snapshot.value23 = f16;
			snapshot.value24 = f17;
			snapshot.value25 = f18;
			snapshot.value26 = f19;
			snapshot.value28 = f20;
		}
		snapshot.value31 = j;
		snapshot.value32 = k;
		snapshot.value33 = l;
		snapshot.value34 = i1;
		snapshot.value35 = j1;
		if (flag) {
			snapshot.value36 = k1;
			snapshot.value37 = l1;
			snapshot.value38 = i2;
			snapshot.value39 = j2;
			snapshot.value40 = k2;
		}
		snapshot.value41 = l2;
		snapshot.value42 = i3;
		snapshot.value43 = j3;
		snapshot.value44 = k3;
		snapshot.value45 = l3;
		if (flag) {
			snapshot.value46 = i4;
			snapshot.value47 = j4;
			snapshot.value48 = k4;
			snapshot.value49 = l4;
			snapshot.value50 = i5;
		}

		// This check stands apart from the else-if chain below, so the PriceDetail, DetailTrend,
		// KLineActivity or trade-screen branch is still evaluated afterwards.
		if (activity instanceof TeletextActivity) {
			TeletextActivity teletextActivity = (TeletextActivity) activity;
			ExtendedResult result1 = teletextActivity.getStockPrice();
			// The update is applied only to the quote the screen already shows: same name and
			// offset 15007 or 15064. Any other quote is dropped.
			if ((result1 != null) && (result1.name.equals(name))
					&& (result1.offset == 15007 || result1.offset == 15064)) {
				QuoteSnapshot.copyFrom((QuoteSnapshot) result1.payload, snapshot, flag);
				teletextActivity.setStockPrice(result1);
			}
		}

		if (activity instanceof PriceDetail) {
			PriceDetail priceDetail = (PriceDetail) activity;
			ExtendedResult result1 = priceDetail.getStockPrice();
			if ((result1 != null) && (result1.name.equals(name))
					&& (result1.offset == 15007 || result1.offset == 15064)) {
				QuoteSnapshot.copyFrom((QuoteSnapshot) result1.payload, snapshot, flag);
				priceDetail.setStockPrice(result1);
			}
		} else if (activity instanceof DetailTrend) {
			DetailTrend detailTrend = (DetailTrend) activity;
			ExtendedResult result1 = detailTrend.getStockPrice();
			if (result1 != null && result1.name.equals(name)
					&& (result1.offset == 15007 || result1.offset == 15064)) {
				QuoteSnapshot.copyFrom((QuoteSnapshot) result1.payload, snapshot, flag);
				detailTrend.setStockPrice(result1);
			}
		} else if (activity instanceof KLineActivity) {
			KLineActivity arbitrageActivity = (KLineActivity) activity;
			ExtendedResult result1 = arbitrageActivity.getStockPrice();
			if ((result1 != null) && (result1.name.equals(name))
					&& (result1.offset == 15007 || result1.offset == 15064)) {
				QuoteSnapshot.copyFrom((QuoteSnapshot) result1.payload, snapshot, flag);
				arbitrageActivity.setStockPrice(result1);
			}
		} else {
			// The trade screens are matched by class name from MarketConfig. If a name fails to
			// resolve, the stack trace is printed and this quote is dropped.
			try {
				if (MarketConfig.lockScreenEnabled && ((Class.forName(MarketConfig.buyClassName)
						.isInstance(activity)) || (Class.forName(MarketConfig.saleClassName).isInstance(activity))
						|| (Class.forName(MarketConfig.changeOrderClassName).isInstance(activity)))) {
					if ((pendingRequest != null) && (pendingRequest instanceof ExtendedResult)) {
						ExtendedResult result = (ExtendedResult) pendingRequest;
						if (result.name.equals(name)
								&& (result.offset == 15030 || result.offset == 15064)) {
							if (result.payload instanceof QuoteSnapshot) {
								// The new snapshot replaces the payload instead of being merged.
								// Message 0 on the handler then signals that pendingRequest holds
								// fresh data.
								result.payload = snapshot;
								pendingRequest = result;
								handler.sendEmptyMessage(0);
							}
						}
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Acts only while a SearchPage request is waiting (state 0). The status at byte 52 decides the
	 * outcome: 0 parses, -1 ends the request with no new data, and any other value leaves it
	 * waiting.
	 */
	private void parseTrend(byte buffer[]) {
		int i = NumberUtils.readSignedIntLittleEndian(buffer, 52, 4);
		if ((pendingRequest != null) && (pendingRequest instanceof SearchPage)
				&& (pendingRequest.state == 0)) {
			if (i == 0) {
				NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
				SearchPage page = (SearchPage) pendingRequest;
				Vector<PriceBand> vector = new Vector<PriceBand>();
				Vector<PriceBand> bands = new Vector<PriceBand>();
				// The record count is at byte 50. Records start at byte 56, 17 bytes each (int,
				// three floats, one byte), followed by 12 bytes of ratio, start and end. For
				// example, 10 records need 56 + 170 + 12 = 238 bytes. A negative count or a short
				// buffer ends the request with entries untouched.
				int j = NumberUtils.readSignedIntLittleEndian(buffer, 50, 2);
				int k = 56;
				if (j < 0 || (j > 0 && j * 17 + 12 > buffer.length - k)) {
					pendingRequest.state = 1;
					return;
				}
				if (j > 0) {
					for (int j1 = 0; j1 < j; j1++) {
						PriceBand band = new PriceBand();
						band.level = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
						k += 4;
						band.open = NumberUtils.readFloatLittleEndian(buffer, k);
						k += 4;
						band.high = NumberUtils.readFloatLittleEndian(buffer, k);
						k += 4;
						band.low = NumberUtils.readFloatLittleEndian(buffer, k);
						k += 4;
						band.volume = NumberUtils.readSignedIntLittleEndian(buffer, k, 1);
						k++;
						bands.add(band);
					}

					page.ratio = NumberUtils.readFloatLittleEndian(buffer, k);
					k += 4;
					page.startIndex = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
					k += 4;
					page.endIndex = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
					k += 4;
					Calendar calendar = Calendar.getInstance();
					// trading session bounds as HHMMSS, in start/end pairs
					int times[] = null;
					// The session table is read only if more than 2 bytes remain. Its 2-byte pair
					// count is doubled into a count of ints, which must fit in the remaining
					// bytes. Without a valid table the request ends with entries untouched.
					if (k + 2 < buffer.length) {
						int k1 = NumberUtils.readSignedIntLittleEndian(buffer, k, 2) * 2;
						k += 2;
						if (k1 > 0 && k1 <= (buffer.length - k) / 4) {
							times = new int[k1];

							for (int l1 = 0; l1 < k1; l1++) {
								times[l1] = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
								k += 4;
							}
						}

					}
					if (times == null) {
						pendingRequest.state = 1;
						return;
					}
					page.indices = times;
					int i2 = times[0];
					int j2 = 0;

					// fill the minutes without trades, skipping the breaks between sessions
					for (int k2 = 0; k2 < bands.size(); k2++) {
						PriceBand band = bands.get(k2);
						// band.level is compared with the session times, so it uses the same
						// HHMMSS form.
						if (band.level > times[j2]) {
							if (k2 == 0) {
								// Fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND. The
								// minute is set one earlier than the session start, e.g. 93000
								// gives 92900. Lenient Calendar rolls a minute of -1 back into the
								// previous hour, so 100000 gives 95900.
								calendar.set(11, times[j2] / 10000);
								calendar.set(12, times[j2] % 10000 / 100 - 1);
								calendar.set(13, times[j2] % 10000 % 100);
								int l1 = calendar.get(11) * 10000 + calendar.get(12) * 100 + calendar.get(13);

								// If the first band already lies in a later session, the whole
								// first session is filled. Filling then resumes from just before
								// that later session's start.
								if ((times.length > j2 + 2) && (band.level >= times[j2 + 2])) {
									int i3 = minutesBetween(calendar, l1, times[j2 + 1]) + 1;

									fillTimeSlots(calendar, i3, l1, page.ratio, vector);

									calendar.set(11, times[j2 + 2] / 10000);
									calendar.set(12, times[j2 + 2] % 10000 / 100 - 1);
									calendar.set(13, times[j2 + 2] % 10000 % 100);
									int resumeTime = calendar.get(11) * 10000 + calendar.get(12) * 100
											+ calendar.get(13);
									i3 = minutesBetween(calendar, resumeTime, band.level);

									fillTimeSlots(calendar, i3, resumeTime, page.ratio, vector);
								} else {
									int j3 = minutesBetween(calendar, l1, band.level);
									fillTimeSlots(calendar, j3, l1, page.ratio, vector);
								}
							} else {
								int j3 = minutesBetween(calendar, i2, band.level);
								// Gaps between trades are filled with 0.0F. Only the stretch after
								// a session break restarts at page.ratio. The break itself gets no
								// slots.
								if ((times.length > j2 + 4) && (i2 <= times[j2 + 3])
										&& (band.level >= times[j2 + 4])) {
									int gap = minutesBetween(calendar, i2, times[j2 + 3]);
									// A gap of 1 means adjacent minutes, so nothing is filled.
									if (gap > 1) {
										gap++;
										fillTimeSlots(calendar, gap, i2, 0.0F, vector);
									}
									calendar.set(11, times[j2 + 4] / 10000);
									calendar.set(12, times[j2 + 4] % 10000 / 100 - 1);
									calendar.set(13, times[j2 + 4] % 10000 % 100);
									int l3 = calendar.get(11) * 10000 + calendar.get(12) * 100
											+ calendar.get(13);
									int resumeSlots = minutesBetween(calendar, l3, band.level);
									if (resumeSlots > 1) {
										fillTimeSlots(calendar, resumeSlots, l3, page.ratio, vector);
									}
								} else if ((times.length > j2 + 2) && (i2 <= times[j2 + 1])
										&& (band.level >= times[j2 + 2])) {
									int gap = minutesBetween(calendar, i2, times[j2 + 1]);
									if (gap > 1) {
										gap++;
										fillTimeSlots(calendar, gap, i2, 0.0F, vector);
									}
									calendar.set(11, times[j2 + 2] / 10000);
									calendar.set(12, times[j2 + 2] % 10000 / 100 - 1);
									calendar.set(13, times[j2 + 2] % 10000 % 100);
									int i4 = calendar.get(11) * 10000 + calendar.get(12) * 100
											+ calendar.get(13);
									int resumeSlots = minutesBetween(calendar, i4, band.level);
									if (resumeSlots > 1) {
										fillTimeSlots(calendar, resumeSlots, i4, page.ratio, vector);
									}
								} else if (j3 > 1) {
									fillTimeSlots(calendar, j3, i2, 0.0F, vector);
								}
							}
						}
						vector.add(band);

						i2 = band.level;

						// j2 moves to the next session pair only once the last band is past
						// times[j2+3] and times still has entries up to j2+5.
						if (times.length > j2 + 3 && i2 > times[j2 + 3] && times.length > j2 + 5) {
							j2 += 2;
						}
					}

					// The tail up to endIndex is filled with 0.0F. If endIndex falls in a break,
					// the fill stops one slot before the preceding session end. If it lies past
					// the last session, the fill runs to the final end time.
					if (i2 < page.endIndex) {
						int k3 = 0;
						if (page.endIndex <= times[times.length - 1]) {
							for (int l4 = 0; l4 < times.length - 2; l4 += 2) {
								if (page.endIndex >= times[l4]
										&& page.endIndex <= times[l4 + 1]) {
									k3 = minutesBetween(calendar, i2, page.endIndex);

									break;
								}

								if ((page.endIndex <= times[l4 + 1])
										|| (page.endIndex >= times[l4 + 2])) {
									continue;
								}

								k3 = minutesBetween(calendar, i2, times[l4 + 1]) - 1;

								break;
							}

						} else {
							k3 = minutesBetween(calendar, i2, times[times.length - 1]) - 1;
						}

						if (k3 > 0) {
							fillTimeSlots(calendar, k3, i2, 0.0F, vector);
						}
					}
				}
				// The old entries are cleared only after page.entries points at the new vector.
				// Any holder of the old Vector sees it emptied.
				Vector<PriceBand> list = page.entries;

				// When none of these conditions holds, an empty list is shown instead of the
				// parsed bands.
				if (MarketConfig.isLoaded
						|| MarketConfig.hasStatusCode()
						|| !page.title.startsWith("N")) {
					page.entries = vector;
				} else {
					page.entries = new Vector<PriceBand>();
				}

				page.state = 1;

				list.removeAllElements();

				if (!MarketConfig.isRunning) {
					pendingRequest = page;
				}

			} else if (i == -1) {
				// -1 ends the request without touching entries.
				pendingRequest.state = 1;
			}
		}
	}

}
