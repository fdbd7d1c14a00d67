package com.fennoto.common.market.feed;

import android.app.Activity;
import android.util.Log;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.DetailTrend;
import com.fennoto.common.market.KLineActivity;
import com.fennoto.common.market.NameRegistry;
import com.fennoto.common.market.PriceDetail;
import com.fennoto.common.market.TeletextActivity;
import com.fennoto.common.market.data.CodeList;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.IndexQuote;
import com.fennoto.common.market.data.KLineBar;
import com.fennoto.common.market.data.KLineData;
import com.fennoto.common.market.data.MarketResponse;
import com.fennoto.common.market.data.QuoteItem;
import com.fennoto.common.market.data.QuoteSnapshot;
import java.util.Vector;

/**
 * Parses feed packets into the shared watch list, the name registry and whichever screen is held
 * in activity, and builds the login and quote request packets. All offsets here are byte offsets
 * into the packet.
 */
public final class HistoryDownloader implements Runnable {
	private static final int SHARCODE_LEN = 6; // 股票代码长度
	private static final int INDEXCODE_LEN = 5; // 指数
	public static HistoryDownloader instance;
	private int API_USERID;
	private static final int API_CLIENT = 15059; // Client
	public Activity activity;
	public MarketResponse response;
	public int count;

	public SocketConnection connection = null;

	// Applies one field update to the matching watch list item and to the quote or K-line on screen
	private void applyFieldUpdate(byte[] data) {
		// Packet layout: date is 4 bytes at 2, code is 11 bytes at 10, field number is 2 bytes at
		// 21 and the float value starts at 23.
		String code = NumberUtils.readString(data, 10, 11, "UTF-8");
		int date = NumberUtils.readSignedIntLittleEndian(data, 2, 4);
		int field = NumberUtils.readSignedIntLittleEndian(data, 21, 2);
		float value = NumberUtils.readFloat(data, 23);
		// The watch list is touched only once its status is non-zero, and it takes only fields 4
		// to 6. Every item with a matching code is updated, not just the first.
		if (MarketConfig.watchList != null && MarketConfig.watchList.status != 0) {
			for (QuoteItem item : (Vector<QuoteItem>) MarketConfig.watchList.items) {
				if (code.equals(item.code)) {
					switch (field) {
						case 4:
							item.last = value;
							break;
						case 5:
							item.volume = value;
							break;
						case 6:
							item.turnover = value;
							break;
						default:
							break;
					}
				}
			}
		}
		// This check stands alone, while the PriceDetail, DetailTrend and KLineActivity checks
		// below form one chain, so at most one of those three is updated.
		if (this.activity instanceof TeletextActivity) {
			TeletextActivity teletext = (TeletextActivity) this.activity;
			ExtendedResult result = teletext.getQuote();
			if (result != null && result.code.equals(code)) {
				// Types 15007 and 15064 carry a QuoteSnapshot and accept fields 0 to 8. Type 15008
				// carries an IndexQuote and accepts fields 0 to 6. Any other type is left
				// unchanged.
				if (result.type != 15007 && result.type != 15064) {
					if (result.type == 15008) {
						IndexQuote quote = (IndexQuote) result.data;
						switch (field) {
							case 0:
								quote.prevClose = value;
								break;
							case 1:
								quote.open = value;
								break;
							case 2:
								quote.high = value;
								break;
							case 3:
								quote.low = value;
								break;
							case 4:
								quote.last = value;
								break;
							case 5:
								quote.volume = value;
								break;
							case 6:
								quote.turnover = value;
								break;
							default:
								break;
						}
						// The quote is edited in place. Writing it back and calling showQuote is
						// what makes the screen redraw.
						result.data = quote;
						teletext.showQuote(result);
					}
				} else {
					QuoteSnapshot quote = (QuoteSnapshot) result.data;
					switch (field) {
						case 0:
							quote.prevClose = value;
							break;
						case 1:
							quote.open = value;
							break;
						case 2:
							quote.high = value;
							break;
						case 3:
							quote.low = value;
							break;
						case 4:
							quote.last = value;
							break;
						case 5:
							quote.volume = value;
							break;
						case 6:
							quote.turnover = value;
							break;
						case 7:
							quote.average = value;
							break;
						case 8:
							quote.nominal = value;
							break;
						default:
							break;
					}
					result.data = quote;
					teletext.showQuote(result);
				}
			}
		}
		if (this.activity instanceof PriceDetail) {
			PriceDetail priceDetail = (PriceDetail) this.activity;
			ExtendedResult result = priceDetail.getQuote();
			if (result != null && result.code.equals(code)) {
				if (result.type != 15007 && result.type != 15064) {
					if (result.type == 15008) {
						IndexQuote quote = (IndexQuote) result.data;
						switch (field) {
							case 0:
								quote.prevClose = value;
								break;
							case 1:
								quote.open = value;
								break;
							case 2:
								quote.high = value;
								break;
							case 3:
								quote.low = value;
								break;
							case 4:
								quote.last = value;
								break;
							case 5:
								quote.volume = value;
								break;
							case 6:
								quote.turnover = value;
								break;
							default:
								break;
						}
						result.data = quote;
						priceDetail.showQuote(result);
					}
				} else {
					QuoteSnapshot quote = (QuoteSnapshot) result.data;
					switch (field) {
						case 0:
							quote.prevClose = value;
							break;
						case 1:
							quote.open = value;
							break;
						case 2:
							quote.high = value;
							break;
						case 3:
							quote.low = value;
							break;
						case 4:
							quote.last = value;
							break;
						case 5:
							quote.volume = value;
							break;
						case 6:
							quote.turnover = value;
							break;
						case 7:
							quote.average = value;
							break;
						case 8:
							quote.nominal = value;
							break;
						default:
							break;
					}
					result.data = quote;
					priceDetail.showQuote(result);
				}
			}
		} else if (this.activity instanceof DetailTrend) {
			DetailTrend detailTrend = (DetailTrend) this.activity;
			ExtendedResult result = detailTrend.getQuote();
			if (result != null && result.code.equals(code)) {
				if (result.type != 15007 && result.type != 15064) {
					if (result.type == 15008) {
						IndexQuote quote = (IndexQuote) result.data;
						switch (field) {
							case 0:
								quote.prevClose = value;
								break;
							case 1:
								quote.open = value;
								break;
							case 2:
								quote.high = value;
								break;
							case 3:
								quote.low = value;
								break;
							case 4:
								quote.last = value;
								break;
							case 5:
								quote.volume = value;
								break;
							case 6:
								quote.turnover = value;
								break;
							default:
								break;
						}
						result.data = quote;
						detailTrend.showQuote(result);
					}
				} else {
					QuoteSnapshot quote = (QuoteSnapshot) result.data;
					switch (field) {
						case 0:
							quote.prevClose = value;
							break;
						case 1:
							quote.open = value;
							break;
						case 2:
							quote.high = value;
							break;
						case 3:
							quote.low = value;
							break;
						case 4:
							quote.last = value;
							break;
						case 5:
							quote.volume = value;
							break;
						case 6:
							quote.turnover = value;
							break;
						case 7:
							quote.average = value;
							break;
						case 8:
							quote.nominal = value;
							break;
						default:
							break;
					}
					result.data = quote;
					detailTrend.showQuote(result);
				}
			}
		} else if (this.activity instanceof KLineActivity) {
			KLineActivity kLineActivity = (KLineActivity) this.activity;
			KLineData kLineData = kLineActivity.getKLineData();
			// An empty bar list is skipped because the last bar is read by index.
			if (kLineData != null && kLineData.code.equals(code) && kLineData.bars.size() > 0) {
				KLineBar bar = (KLineBar) kLineData.bars.get(kLineData.bars.size() - 1);
				// only the latest bar of the same date is updated
				if (bar.date == date) {
					// Field 0 has no bar counterpart and is ignored. A date that differs from the
					// last bar's date is dropped rather than starting a new bar.
					switch (field) {
						case 1:
							bar.open = value;
							break;
						case 2:
							bar.high = value;
							break;
						case 3:
							bar.low = value;
							break;
						case 4:
							bar.close = value;
							break;
						case 5:
							bar.volume = value;
							break;
						case 6:
							bar.turnover = value;
							break;
						default:
							break;
					}
					kLineActivity.showKLineData(kLineData);
				}
			}
		}
	}

	// Passes the 40 queue entries and the flag at offset 19 to the teletext screen
	private void applyQueueUpdate(byte[] data) {
		if (this.activity instanceof TeletextActivity) {
			TeletextActivity teletext = (TeletextActivity) this.activity;
			// A flag value of exactly 1 sets the boolean; any other byte clears it.
			byte flag = (byte) NumberUtils.readSignedIntLittleEndian(data, 19, 1);
			int[] queue = new int[40];
			for (int i = 0; i < queue.length; i++) {
				// There are 40 two-byte entries starting at 20, so the packet must hold at least
				// 100 bytes.
				queue[i] = NumberUtils.readSignedIntLittleEndian(data, i * 2 + 20, 2);
			}
			teletext.showQueue(queue, flag == 1);
		}
	}

	// Reads two lists of 40 ids followed by 80 length-prefixed names
	private void handleNameListResponse(byte[] data) {
		// Names start right after the two id lists: the first list fills 52 to 131 and the second
		// fills 132 to 211.
		int offset = 212;
		int index = 0;
		int requestId = NumberUtils.readSignedIntLittleEndian(data, 0, 2);
		// A zero status at 48 means success. Any other value marks the response with status 2, and
		// the lists are not read.
		if (NumberUtils.readSignedIntLittleEndian(data, 48, 4) == 0) {
			int[] firstIds = new int[40];
			int[] secondIds = new int[40];
			for (int i = 0; i < 40; i++) {
				firstIds[i] = NumberUtils.readSignedIntLittleEndian(data, i * 2 + 52, 2);
			}
			for (int i = 0; i < 40; i++) {
				secondIds[i] = NumberUtils.readSignedIntLittleEndian(data, i * 2 + 132, 2);
			}
			NameRegistry registry = NameRegistry.getInstance();
			// The packet needs at least 214 bytes to hold one length prefix. Shorter packets still
			// replace the code list, just with no names registered.
			if (212 < data.length - 1) {
				for (; index < 80; index++) {
					// Each name is a 2-byte length followed by that many bytes. A truncated
					// prefix, or a length that is negative or runs past the end, stops the loop
					// and keeps the names already stored.
					if (offset > data.length - 2) {
						break;
					}
					int length = NumberUtils.readSignedIntLittleEndian(data, offset, 2);
					offset += 2;
					if (length < 0 || length > data.length - offset) {
						break;
					}
					String name = NumberUtils.readString(data, offset, length, "UTF-8");
					offset += length;
					// Names 0 to 39 pair with firstIds and names 40 to 79 pair with secondIds. Ids
					// of 0 or less get no name but still go into the code list.
					if (index < 40) {
						if (firstIds[index] > 0) {
							registry.put(Integer.valueOf(firstIds[index]), name);
						}
					} else if (secondIds[index - 40] > 0) {
						registry.put(Integer.valueOf(secondIds[index - 40]), name);
					}
				}
			}
			// This assumes the pending response is a CodeList. The old codes are cleared before
			// both id lists are added.
			CodeList codeList = (CodeList) this.response;
			codeList.codes.clear();
			codeList.addCodes(firstIds);
			codeList.addCodes(secondIds);
			codeList.status = 1;
			codeList.requestId = requestId;
			return;
		}
		this.response.status = 2;
		this.response.requestId = requestId;
	}

	// Reads a list of ids with their names; the flag at offset 37 selects where they are stored
	private static void handleNameUpdate(byte[] data) {
		int index = 0;
		if (data == null || data.length < 40) {
			return;
		}
		// The flag is 1 byte at 37 and the id count is 2 bytes at 38.
		int flag = NumberUtils.readSignedIntLittleEndian(data, 37, 1);
		int total = NumberUtils.readSignedIntLittleEndian(data, 38, 2);
		// This bound covers the ids plus the 4-byte status that follows them. For example, total 3
		// puts ids at 40 to 45, status at 46 to 49 and names from 50.
		if (total < 0 || total * 2 + 44 > data.length) {
			return;
		}
		int[] ids = new int[total];
		for (int i = 0; i < total; i++) {
			ids[i] = NumberUtils.readSignedIntLittleEndian(data, i * 2 + 40, 2);
		}
		int status = NumberUtils.readSignedIntLittleEndian(data, total * 2 + 40, 4);
		NameRegistry registry = NameRegistry.getInstance();
		if (status == 0) {
			int offset = total * 2 + 40 + 4;
			for (; index < total; index++) {
				if (offset > data.length - 2) {
					break;
				}
				int length = NumberUtils.readSignedIntLittleEndian(data, offset, 2);
				offset += 2;
				if (length < 0 || length > data.length - offset) {
					break;
				}
				String name = NumberUtils.readString(data, offset, length, "UTF-8");
				offset += length;
				// A flag of 1 stores names through putSecondary; every other flag stores them
				// through put.
				if (flag == 1) {
					registry.putSecondary(Integer.valueOf(ids[index]), name);
				} else {
					registry.put(Integer.valueOf(ids[index]), name);
				}
			}
		}
	}

	/**
	 * The no-argument login() must return 0 before this packet is sent; any other result is
	 * returned unchanged.
	 */
	public int login(final String sPhoneNo, final String sID,
			final String sSigCode) {
		int nResult;
		try {
			nResult = login();
			if (nResult == 0) {
				// Layout: length 0 to 3, command 4 to 5, "Mobile" 6 to 15, 8 bytes at 16, phone 24
				// to 43, id 44 to 63, language 64 to 65 and sign code 66 to 85, which gives 86
				// bytes in all.
				MarketConfig.dataBuffer = new byte[86];
				byte[] lengt = NumberUtils.intToBytes(MarketConfig.dataBuffer.length, 4);
				byte[] cmd = NumberUtils.intToBytes(15002, 2);
				byte[] mobile = NumberUtils.resizeBytes("Mobile".getBytes(), 10);
				byte[] nUserIDA = NumberUtils.pointZeroOneBytes();// 8L;
				byte[] username = (sPhoneNo).getBytes();
				byte[] phoneNo = NumberUtils.invertBytes(NumberUtils.resizeBytes(username, 20));
				byte[] password = NumberUtils.invertBytes(NumberUtils.resizeBytes(sID.getBytes(), 20));
				byte[] sLanguage = NumberUtils.intToBytes(MarketConfig.languageIndex, 2);
				byte[] signCode = NumberUtils.resizeBytes(sSigCode.getBytes(), 20);
				NumberUtils.copyBytesTo(lengt, MarketConfig.dataBuffer, 0);
				NumberUtils.copyBytesTo(cmd, MarketConfig.dataBuffer, 4);
				NumberUtils.copyBytesTo(mobile, MarketConfig.dataBuffer, 6);
				NumberUtils.copyBytesTo(nUserIDA, MarketConfig.dataBuffer, 16);
				NumberUtils.copyBytesTo(phoneNo, MarketConfig.dataBuffer, 24);
				NumberUtils.copyBytesTo(password, MarketConfig.dataBuffer, 44);
				NumberUtils.copyBytesTo(sLanguage, MarketConfig.dataBuffer, 64);
				NumberUtils.copyBytesTo(signCode, MarketConfig.dataBuffer, 66);
				// currentIndex stays -1 until the server accepts the login, so a failed or broken
				// exchange never leaves the old index in place.
				MarketConfig.currentIndex = -1;
				MarketConfig.keyBuffer = new byte[33];

				byte[] loginResponse = connection.sendAndReceive2(MarketConfig.dataBuffer);
				if (loginResponse != null) {
					// The result code is 4 bytes at 42. On 0, the bytes from 46 onward fill the
					// 33-byte key buffer and the connection switches to mode 1.
					nResult = NumberUtils.readSignedIntLittleEndian(loginResponse, 42, 4);
					if (nResult == 0) {
						NumberUtils.copyBytesFrom(loginResponse, MarketConfig.keyBuffer, 46);
						MarketConfig.currentIndex = 0;
						connection.setMode(1);
					}
				} else
					nResult = 1;
			}
		} catch (final Exception e) {
			MarketConfig.currentIndex = -1;
			Log.w("DataService", "" + e);
			nResult = 1;
		}
		return nResult;
	}

	public int login(final String sPhoneNo, final String sID,
					 final String sDeviceId, final String sSigCode) {
		int nResult = 1;
		try {
			nResult = login();
			if (nResult == 0) {
				// Same layout as the three-argument form, with the device id appended at 86. That
				// leaves 32 bytes of the 118 for it.
				MarketConfig.dataBuffer = new byte[118];
				byte[] lengt = NumberUtils.intToBytes(MarketConfig.dataBuffer.length, 4);
				byte[] cmd = NumberUtils.intToBytes(API_CLIENT, 2);
				byte[] mobile = NumberUtils.resizeBytes("Mobile".getBytes(), 10);
				byte[] nUserIDA = NumberUtils.pointZeroOneBytes();// 8L;
				byte[] username = (sPhoneNo).getBytes();
				byte[] phoneNo = NumberUtils.invertBytes(NumberUtils.resizeBytes(username, 20));
				byte[] password = NumberUtils.invertBytes(NumberUtils.resizeBytes(sID.getBytes(), 20));
				byte[] sUserUniqueId = sDeviceId.getBytes();
				byte[] sLanguage = NumberUtils.intToBytes(MarketConfig.languageIndex, 2);
				byte[] signCode = NumberUtils.resizeBytes(sSigCode.getBytes(), 20);
				NumberUtils.copyBytesTo(lengt, MarketConfig.dataBuffer, 0);
				NumberUtils.copyBytesTo(cmd, MarketConfig.dataBuffer, 4);
				NumberUtils.copyBytesTo(mobile, MarketConfig.dataBuffer, 6);
				NumberUtils.copyBytesTo(nUserIDA, MarketConfig.dataBuffer, 16);
				NumberUtils.copyBytesTo(phoneNo, MarketConfig.dataBuffer, 24);
				NumberUtils.copyBytesTo(password, MarketConfig.dataBuffer, 44);
				NumberUtils.copyBytesTo(sLanguage, MarketConfig.dataBuffer, 64);
				NumberUtils.copyBytesTo(signCode, MarketConfig.dataBuffer, 66);
				NumberUtils.copyBytesTo(sUserUniqueId, MarketConfig.dataBuffer, 86);
				MarketConfig.currentIndex = -1;
				MarketConfig.keyBuffer = new byte[33];
				byte[] loginResponse = connection.sendAndReceive2(MarketConfig.dataBuffer);
				if (loginResponse != null) {
					nResult = NumberUtils.readSignedIntLittleEndian(loginResponse, 42, 4);
					if (nResult == 0) {
						NumberUtils.copyBytesFrom(loginResponse, MarketConfig.keyBuffer, 46);
						MarketConfig.currentIndex = 0;
						connection.setMode(1);
					}
				} else
					nResult = 1;
			}
		} catch (final Exception e) {
			Log.w("DataService", "" + e);
			nResult = 1;
		}
		return nResult;
	}

	/**
	 * The caller supplies the whole packet, which is sent as given. A null or empty packet returns
	 * 1 without calling login().
	 */
	public int login(final byte[] param) {
		if (param != null && param.length > 0) {
			try {
				int nResult = login();
				if (nResult == 0) {
					MarketConfig.currentIndex = -1;
					MarketConfig.keyBuffer = new byte[33];
					byte[] loginResponse = connection.sendAndReceive2(param);
					if (loginResponse != null) {
						nResult = NumberUtils.readSignedIntLittleEndian(loginResponse, 42, 4);
						if (nResult == 0) {
							NumberUtils.copyBytesFrom(loginResponse, MarketConfig.keyBuffer, 46);
							MarketConfig.currentIndex = 0;
							connection.setMode(1);
						} else
							MarketConfig.currentIndex = -1;
					} else
						nResult = 1;
				}
				return nResult;
			} catch (final Exception e) {
				MarketConfig.currentIndex = -1;
				Log.e("DataService", "" + e);
				e.printStackTrace();
			}
		}
		// Reached on null or empty input, and after an exception once currentIndex has been reset
		// to -1.
		return 1;
	}

	/**
	 * 构造Request.
	 *
	 * @param strCode
	 *            : 代码
	 */
	public ExtendedResult buildStockRequest(String strCode,
			final String account) {
		// Any code that is not 6 characters is padded with zeros to 5 and prefixed with "E", so
		// "700" becomes "E00700". A code longer than 5 characters only gets the prefix.
		if (strCode.length() != SHARCODE_LEN) {
			final int len = INDEXCODE_LEN - strCode.length();
			for (int i = 0; i < len; i++)
				strCode = "0" + strCode;
			strCode = "E" + strCode;
		}
		final byte[] length = NumberUtils.intToBytes(21, 4);
		final byte[] cmd = NumberUtils.intToBytes(10006, 2);
		final byte[] group = NumberUtils.intToBytes(11, 4);
		final byte[] opt = NumberUtils.intToBytes(1, 4);
		final byte[] code = NumberUtils.resizeBytes(strCode.getBytes(), 7);
		// Layout: length 0 to 3, command 4 to 5, group 6 to 9, option 10 to 13 and code 14 to 20,
		// which gives 21 bytes.
		final byte[] xx = new byte[21];
		NumberUtils.copyBytesTo(length, xx, 0);
		NumberUtils.copyBytesTo(cmd, xx, 4);
		NumberUtils.copyBytesTo(group, xx, 6);
		NumberUtils.copyBytesTo(opt, xx, 10);
		NumberUtils.copyBytesTo(code, xx, 14);
		return buildRequest(account, "123456", xx, 0);		
	}


}
