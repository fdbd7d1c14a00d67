package com.fennoto.common.market.feed;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.ActivityLifecycleHelper;
import com.fennoto.common.market.ActivityStats;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.DetailTrend;
import com.fennoto.common.market.KLineActivity;
import com.fennoto.common.market.PriceDetail;
import com.fennoto.common.market.TeletextActivity;
import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.data.DetailQuote;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.IndexQuote;
import com.fennoto.common.market.data.NoticeItem;
import com.fennoto.common.market.data.PendingRequest;
import com.fennoto.common.market.data.PriceRange;
import com.fennoto.common.market.data.QuoteSnapshot;
import com.fennoto.common.market.data.TradeInfo;

/**
 * Receives market packets and pushes live updates into whichever screen is current. It also
 * completes the single pending request when its reply arrives, filling it and setting its state to
 * 1.
 */
public final class HistoryDownloader implements Runnable {
    public static HistoryDownloader instance;
    
    /** 连接操作对象  */
    public SocketConnection connection = null; 
    
    public int count;
    /**
     * Set at the start of every dispatch call, including calls whose packet is too short to use.
     */
    public long lastUpdate;
    public Activity activity;
    
    /**
     * The one request awaiting a reply. Most reply handlers accept a reply only while its state is
     * 0. On success they set state to 1; some store a non-zero server status there instead.
     */
    public PendingRequest pendingRequest;
    private Handler handler;
    private byte[] buffer;
    private int status;

    /** Whether {@code data} holds {@code length} bytes starting at {@code offset}. */
    private static boolean hasBytes(byte[] data, int offset, int length) {
        // Written as a subtraction so that a large length cannot overflow offset + length. With
        // data.length 10 and offset 8, a length of 2 passes and a length of 3 fails. A negative
        // length read from a packet is rejected outright.
        return offset >= 0 && length >= 0 && offset <= data.length - length;
    }

    /** Routes an incoming packet by its protocol number and pushes the update to the open screen. */
    public final void dispatch(byte[] data) {
        int value;
        // Stamped before the length check, so even an empty or one-byte packet counts as activity.
        this.lastUpdate = System.currentTimeMillis();
        if (data == null || data.length < 2) {
            return;
        }
        
        // The command is the first two bytes, little-endian and signed.
        int cmd = NumberUtils.readSignedIntLittleEndian(data, 0, 2);
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>  protocal:"+cmd);
        // 服务器状态Begin
        if (cmd == 30004) {
        	String servername = NumberUtils.readCString(data, 2, 30, "UTF-8");
        	String serverip = NumberUtils.readCString(data, 32, 20, "UTF-8");
        	int servestatus= NumberUtils.readSignedIntLittleEndian(data, 52, 4);
        	if(servername.equals(MarketConfig.serverName) ) {
        		if (servestatus == 0 || servestatus == 1) {
        			ActivityStats as =  ActivityStats.getInstance(null);
        			as.setState(servestatus);
        			as.sendEmptyMessage(0);
        			return;
        		}
        	}
        }

        
        // 服务器状态End
        if (MarketConfig.currentIndex != 0)
        	return;
        // Pushed updates are applied only while a screen is current; the key-gated replies further
        // down run even without one.
        if (BaseActivity.getCurrentActivity() != null) {
        this.activity = BaseActivity.getCurrentActivity();
        switch (cmd) {
        default: {
        	break;
        }
        case 11022:
        case 11041: {
        	parseQuote(data, cmd);
        	break;
        }
        case 11040: {
            handleTickPacket(data, cmd);
            break;
        }
        case 11021:{
            String stockCode = NumberUtils.readCString(data, 10, 11, "UTF-8");
            float lastPrice = NumberUtils.readFloatLittleEndian(data, 21);
            // Multiplied by 100, so a wire value of 0.0125 becomes 1.25.
            float percentChg = NumberUtils.readFloatLittleEndian(data, 25) * 100.0f;
            float chg = NumberUtils.readFloatLittleEndian(data, 29);
            // Volumes arrive divided by 100; a wire value of 12.5 becomes 1250.
            float volume = NumberUtils.readFloatLittleEndian(data, 33) * 100.0f;
            int buyCount = NumberUtils.readSignedIntLittleEndian(data, 37, 2);
            int aGPanKouId = NumberUtils.readSignedIntLittleEndian(data, 39, 2);
            // The teletext check is a plain if, so a teletext screen that is neither PriceDetail
            // nor DetailTrend also goes on to the last branch of the chain below.
            if (this.activity instanceof TeletextActivity) {
				TeletextActivity teletextActivity = (TeletextActivity) this.activity;
				ExtendedResult extendedResult = teletextActivity.getStockPrice();
				// offset records which reply filled the payload: 15007 and 15064 carry a
				// QuoteSnapshot, and 15008, set in the index reply below, carries an IndexQuote.
				// The cast relies on that pairing.
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = lastPrice;
					quoteSnapshot.buyVolume1 = percentChg;
					quoteSnapshot.buyCount = buyCount;
					quoteSnapshot.sellPrice1 = chg;
					quoteSnapshot.sellVolume1 = volume;
					quoteSnapshot.sellCount = aGPanKouId;
					extendedResult.payload = quoteSnapshot;
					teletextActivity.setStockPrice(extendedResult);
				}
			}
			if (this.activity instanceof PriceDetail) {
				PriceDetail priceDetailActivity = (PriceDetail) this.activity;
				ExtendedResult extendedResult = priceDetailActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = lastPrice;
					quoteSnapshot.buyVolume1 = percentChg;
					quoteSnapshot.buyCount = buyCount;
					quoteSnapshot.sellPrice1 = chg;
					quoteSnapshot.sellVolume1 = volume;
					quoteSnapshot.sellCount = aGPanKouId;
					extendedResult.payload = quoteSnapshot;
					priceDetailActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else if (this.activity instanceof DetailTrend) {
				DetailTrend detailTrendActivity = (DetailTrend) this.activity;
				ExtendedResult extendedResult = detailTrendActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = lastPrice;
					quoteSnapshot.buyVolume1 = percentChg;
					quoteSnapshot.buyCount = buyCount;
					quoteSnapshot.sellPrice1 = chg;
					quoteSnapshot.sellVolume1 = volume;
					quoteSnapshot.sellCount = aGPanKouId;
					extendedResult.payload = quoteSnapshot;
					detailTrendActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else {
				// Reached for any other screen. The pending request's first-level prices are
				// updated and the handler is sent message 0 only when all three hold: lock screen
				// is enabled, the screen is one of the buy, sale or change-order classes named in
				// MarketConfig, and a request is pending.
				try {
					if (!MarketConfig.lockScreenEnabled
							|| ((!Class.forName(MarketConfig.buyClassName).isInstance(
									this.activity) && !Class.forName(MarketConfig.saleClassName)
									.isInstance(this.activity)) && !Class.forName(
									MarketConfig.changeOrderClassName).isInstance(this.activity))
									|| this.pendingRequest == null) {
						break;
					}
					if (this.pendingRequest instanceof ExtendedResult) {
						final ExtendedResult request = (ExtendedResult) this.pendingRequest;
						// Here the request must come from a 15030 or 15064 reply, and its payload
						// is type-checked before the cast.
						if (request.name.equals(stockCode)
								&& (request.offset == 15030 || request.offset == 15064)
								&& request.payload instanceof QuoteSnapshot) {
							final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) request.payload;
							quoteSnapshot.buyPrice1 = lastPrice;
							quoteSnapshot.sellPrice1 = chg;
							this.pendingRequest = request;
							handler.sendEmptyMessage(0);
						}
					}
				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
				}
				break;
			}
        }
        case 11023: {
        	final String stockCode = NumberUtils.readCString(data, 10, 11, "UTF-8");
			// fieldType is a 2-byte selector at 21 and fieldValue a 4-byte int at 23.
			final int fieldType = NumberUtils.readSignedIntLittleEndian(data, 21, 2);
			final int fieldValue = NumberUtils.readSignedIntLittleEndian(data, 23, 4);
			if (this.activity instanceof TeletextActivity) {
				TeletextActivity teletextActivity = (TeletextActivity) this.activity;
				ExtendedResult extendedResult = teletextActivity.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					// Only selector 9 maps to a field. The screen is still handed the result for
					// any other selector, with the snapshot unchanged.
					switch (fieldType) {
					case 9:
						quoteSnapshot.statusValue = fieldValue;
						break;
					default:
						break;
					}
					extendedResult.payload = quoteSnapshot;
					teletextActivity.setStockPrice(extendedResult);
				}
			}
			if (this.activity instanceof PriceDetail) {
				PriceDetail priceDetailActivity = (PriceDetail) this.activity;
				ExtendedResult extendedResult = priceDetailActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					switch (fieldType) {
					case 9:
						quoteSnapshot.statusValue = fieldValue;
						break;
					default:
						break;
					}
					extendedResult.payload = quoteSnapshot;
					priceDetailActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else if (this.activity instanceof DetailTrend) {
				DetailTrend detailTrendActivity = (DetailTrend) this.activity;
				ExtendedResult extendedResult = detailTrendActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					switch (fieldType) {
					case 9:
						quoteSnapshot.statusValue = fieldValue;
						break;
					default:
						break;
					}
					extendedResult.payload = quoteSnapshot;
					detailTrendActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else {
				break;
			}
        }
        case 11007: {
        	applyQuoteUpdate(data);   
        	break;
        }
        case 11009:{
            final String stockCode = NumberUtils.readCString(data, 10, 11, "UTF-8");
            final float buyPrice = NumberUtils.readFloatLittleEndian(data, 21);
            final float sellPrice = NumberUtils.readFloatLittleEndian(data, 25);
            if (this.activity instanceof TeletextActivity) {
				TeletextActivity teletextActivity = (TeletextActivity) this.activity;
				ExtendedResult extendedResult = teletextActivity.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice;
					quoteSnapshot.sellPrice1 = sellPrice;
					extendedResult.payload = quoteSnapshot;
					teletextActivity.setStockPrice(extendedResult);
				}
			}
			if (this.activity instanceof PriceDetail) {
				PriceDetail priceDetailActivity = (PriceDetail) this.activity;
				ExtendedResult extendedResult = priceDetailActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice;
					quoteSnapshot.sellPrice1 = sellPrice;
					extendedResult.payload = quoteSnapshot;
					priceDetailActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else if (this.activity instanceof DetailTrend) {
				DetailTrend detailTrendActivity = (DetailTrend) this.activity;
				ExtendedResult extendedResult = detailTrendActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice;
					quoteSnapshot.sellPrice1 = sellPrice;
					extendedResult.payload = quoteSnapshot;
					detailTrendActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else {
				try {
					if (!MarketConfig.lockScreenEnabled
							|| ((!Class.forName(MarketConfig.buyClassName).isInstance(
									this.activity) && !Class.forName(MarketConfig.saleClassName)
									.isInstance(this.activity)) && !Class.forName(
									MarketConfig.changeOrderClassName).isInstance(this.activity))
									|| this.pendingRequest == null) {
						break;
					}
					if (this.pendingRequest instanceof ExtendedResult) {
						final ExtendedResult request = (ExtendedResult) this.pendingRequest;
						if (request.name.equals(stockCode)
								&& (request.offset == 15030 || request.offset == 15064)
								&& request.payload instanceof QuoteSnapshot) {
							final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) request.payload;
							quoteSnapshot.buyPrice1 = buyPrice;
							quoteSnapshot.sellPrice1 = sellPrice;
							this.pendingRequest = request;
							handler.sendEmptyMessage(0);
						}
					}
				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
				}
				break;
			}
        }
        case 11010:{
            final String stockCode = NumberUtils.readCString(data, 10, 11, "UTF-8");
            // The bar period is read from bytes 2 to 5, ahead of the stock code at byte 10, so
            // candle screens can match it against their newest bar.
            final int period = NumberUtils.readSignedIntLittleEndian(data, 2, 4);
            final float amount = NumberUtils.readFloatLittleEndian(data, 21);
            final float turnover = NumberUtils.readFloatLittleEndian(data, 25);
            if (this.activity instanceof TeletextActivity) {
				TeletextActivity teletextActivity = (TeletextActivity) this.activity;
				ExtendedResult extendedResult = teletextActivity.getStockPrice();
				if (extendedResult != null && extendedResult.name.equals(stockCode)) {
					if (extendedResult.offset == 15007
							|| extendedResult.offset == 15064) {
						final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
						quoteSnapshot.amount = amount;
						quoteSnapshot.turnover = turnover;
						extendedResult.payload = quoteSnapshot;
						teletextActivity.setStockPrice(extendedResult);
					} else if (extendedResult.offset == 15008) {
						// An index payload takes the same totals; any other offset leaves the
						// screen untouched.
						final IndexQuote indexQuote = (IndexQuote) extendedResult.payload;
						indexQuote.amount = amount;
						indexQuote.turnover = turnover;
						extendedResult.payload = indexQuote;
						teletextActivity.setStockPrice(extendedResult);
					}
				}
			}
			if (this.activity instanceof PriceDetail) {
				PriceDetail priceDetailActivity = (PriceDetail) this.activity;
				ExtendedResult extendedResult = priceDetailActivity
						.getStockPrice();
				if (extendedResult != null && extendedResult.name.equals(stockCode)) {
					if (extendedResult.offset == 15007
							|| extendedResult.offset == 15064) {
						final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
						quoteSnapshot.amount = amount;
						quoteSnapshot.turnover = turnover;
						extendedResult.payload = quoteSnapshot;
						priceDetailActivity.setStockPrice(extendedResult);
					} else if (extendedResult.offset == 15008) {
						final IndexQuote indexQuote = (IndexQuote) extendedResult.payload;
						indexQuote.amount = amount;
						indexQuote.turnover = turnover;
						extendedResult.payload = indexQuote;
						priceDetailActivity.setStockPrice(extendedResult);
					}
				}
				break;
			}
			else if (this.activity instanceof DetailTrend) {
				DetailTrend detailTrendActivity = (DetailTrend) this.activity;
				ExtendedResult extendedResult = detailTrendActivity
						.getStockPrice();
				if (extendedResult != null && extendedResult.name.equals(stockCode)) {
					if (extendedResult.offset == 15007
							|| extendedResult.offset == 15064) {
						final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
						quoteSnapshot.amount = amount;
						quoteSnapshot.turnover = turnover;
						extendedResult.payload = quoteSnapshot;
						detailTrendActivity.setStockPrice(extendedResult);
					} else if (extendedResult.offset == 15008) {
						final IndexQuote indexQuote = (IndexQuote) extendedResult.payload;
						indexQuote.amount = amount;
						indexQuote.turnover = turnover;
						extendedResult.payload = indexQuote;
						detailTrendActivity.setStockPrice(extendedResult);
					}
				}
				break;
			}
			else if (this.activity instanceof KLineActivity) {
				KLineActivity kLineActivity = (KLineActivity) this.activity;
				BoardList boardList = kLineActivity.getBoardList();
				// Only the newest bar is updated, and only when its period equals the packet's. An
				// empty list or a different period leaves the chart as it was.
				if (boardList != null && boardList.code.equals(stockCode)
						&& boardList.items.size() > 0) {
					final PriceRange lastBar = (PriceRange) boardList.items
							.get(boardList.items.size() - 1);
					if (lastBar.period == period) {
						lastBar.amount = amount;
						lastBar.turnover = turnover;
						kLineActivity.setBoardList(boardList);
					}
				}
				break;
			}
			else {
				break;
			}
        }
        case 11012:{
            final String stockCode = NumberUtils.readCString(data, 10, 11, "UTF-8");
            final float buyPrice = NumberUtils.readFloatLittleEndian(data, 21);
            // Same scaling as other volumes: 12.5 on the wire is stored as 1250.
            final float buyVolume = NumberUtils.readFloatLittleEndian(data, 25) * 100.0f;
            final float sellPrice = NumberUtils.readFloatLittleEndian(data, 29);
            final float sellVolume = NumberUtils.readFloatLittleEndian(data, 33) * 100.0f;
            if (this.activity instanceof TeletextActivity) {
				TeletextActivity teletextActivity = (TeletextActivity) this.activity;
				ExtendedResult extendedResult = teletextActivity.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice;
					quoteSnapshot.buyVolume1 = buyVolume;
					quoteSnapshot.sellPrice1 = sellPrice;
					quoteSnapshot.sellVolume1 = sellVolume;
					extendedResult.payload = quoteSnapshot;
					teletextActivity.setStockPrice(extendedResult);
				}
			}
			if (this.activity instanceof PriceDetail) {
				PriceDetail priceDetailActivity = (PriceDetail) this.activity;
				ExtendedResult extendedResult = priceDetailActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice;
					quoteSnapshot.buyVolume1 = buyVolume;
					quoteSnapshot.sellPrice1 = sellPrice;
					quoteSnapshot.sellVolume1 = sellVolume;
					extendedResult.payload = quoteSnapshot;
					priceDetailActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else if (this.activity instanceof DetailTrend) {
				DetailTrend detailTrendActivity = (DetailTrend) this.activity;
				ExtendedResult extendedResult = detailTrendActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice;
					quoteSnapshot.buyVolume1 = buyVolume;
					quoteSnapshot.sellPrice1 = sellPrice;
					quoteSnapshot.sellVolume1 = sellVolume;
					extendedResult.payload = quoteSnapshot;
					detailTrendActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else {
				try {
					if (!MarketConfig.lockScreenEnabled
							|| ((!Class.forName(MarketConfig.buyClassName).isInstance(
									this.activity) && !Class.forName(MarketConfig.saleClassName)
									.isInstance(this.activity)) && !Class.forName(
									MarketConfig.changeOrderClassName).isInstance(this.activity))
									|| this.pendingRequest == null) {
						break;
					}
					if (this.pendingRequest instanceof ExtendedResult) {
						final ExtendedResult request = (ExtendedResult) this.pendingRequest;
						if (request.name.equals(stockCode)
								&& (request.offset == 15030 || request.offset == 15064)
								&& request.payload instanceof QuoteSnapshot) {
							final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) request.payload;
							quoteSnapshot.buyPrice1 = buyPrice;
							quoteSnapshot.sellPrice1 = sellPrice;
							this.pendingRequest = request;
							handler.sendEmptyMessage(0);
						}
					}
				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
				}
				break;
			}
        }
        case 11013: {
        	final String stockCode = NumberUtils.readCString(data, 10, 11, "UTF-8");
			// Five depth levels of four bytes each: buy prices at 21 to 37, buy volumes at 41 to
			// 57, sell prices at 61 to 77 and sell volumes at 81 to 97. The packet therefore spans
			// 101 bytes.
			final float buyPrice1 = NumberUtils.readFloatLittleEndian(data, 21);
			final float buyPrice2 = NumberUtils.readFloatLittleEndian(data, 25);
			final float buyPrice3 = NumberUtils.readFloatLittleEndian(data, 29);
			final float buyPrice4 = NumberUtils.readFloatLittleEndian(data, 33);
			final float buyPrice5 = NumberUtils.readFloatLittleEndian(data, 37);
			// Each volume is scaled by 100; 35.0 on the wire is stored as 3500.
			final float buyVolume1 = NumberUtils.readFloatLittleEndian(data, 41) * 100.0f;
			final float buyVolume2 = NumberUtils.readFloatLittleEndian(data, 45) * 100.0f;
			final float buyVolume3 = NumberUtils.readFloatLittleEndian(data, 49) * 100.0f;
			final float buyVolume4 = NumberUtils.readFloatLittleEndian(data, 53) * 100.0f;
			final float buyVolume5 = NumberUtils.readFloatLittleEndian(data, 57) * 100.0f;
			final float sellPrice1 = NumberUtils.readFloatLittleEndian(data, 61);
			final float sellPrice2 = NumberUtils.readFloatLittleEndian(data, 65);
			final float sellPrice3 = NumberUtils.readFloatLittleEndian(data, 69);
			final float sellPrice4 = NumberUtils.readFloatLittleEndian(data, 73);
			final float sellPrice5 = NumberUtils.readFloatLittleEndian(data, 77);
			final float sellVolume1 = NumberUtils.readFloatLittleEndian(data, 81) * 100.0f;
			final float sellVolume2 = NumberUtils.readFloatLittleEndian(data, 85) * 100.0f;
			final float sellVolume3 = NumberUtils.readFloatLittleEndian(data, 89) * 100.0f;
			final float sellVolume4 = NumberUtils.readFloatLittleEndian(data, 93) * 100.0f;
			final float sellVolume5 = NumberUtils.readFloatLittleEndian(data, 97) * 100.0f;
			if (this.activity instanceof TeletextActivity) {
				TeletextActivity teletextActivity = (TeletextActivity) this.activity;
				ExtendedResult extendedResult = teletextActivity.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice1;
					quoteSnapshot.buyPrice2 = buyPrice2;
					quoteSnapshot.buyPrice3 = buyPrice3;
					quoteSnapshot.buyPrice4 = buyPrice4;
					quoteSnapshot.buyPrice5 = buyPrice5;
					quoteSnapshot.buyVolume1 = buyVolume1;
					quoteSnapshot.buyVolume2 = buyVolume2;
					quoteSnapshot.buyVolume3 = buyVolume3;
					quoteSnapshot.buyVolume4 = buyVolume4;
					quoteSnapshot.buyVolume5 = buyVolume5;
					quoteSnapshot.sellPrice1 = sellPrice1;
					quoteSnapshot.sellPrice2 = sellPrice2;
					quoteSnapshot.sellPrice3 = sellPrice3;
					quoteSnapshot.sellPrice4 = sellPrice4;
					quoteSnapshot.sellPrice5 = sellPrice5;
					quoteSnapshot.sellVolume1 = sellVolume1;
					quoteSnapshot.sellVolume2 = sellVolume2;
					quoteSnapshot.sellVolume3 = sellVolume3;
					quoteSnapshot.sellVolume4 = sellVolume4;
					quoteSnapshot.sellVolume5 = sellVolume5;
					extendedResult.payload = quoteSnapshot;
					teletextActivity.setStockPrice(extendedResult);
				}
			}
			if (this.activity instanceof PriceDetail) {
				PriceDetail priceDetailActivity = (PriceDetail) this.activity;
				ExtendedResult extendedResult = priceDetailActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice1;
					quoteSnapshot.buyPrice2 = buyPrice2;
					quoteSnapshot.buyPrice3 = buyPrice3;
					quoteSnapshot.buyPrice4 = buyPrice4;
					quoteSnapshot.buyPrice5 = buyPrice5;
					quoteSnapshot.buyVolume1 = buyVolume1;
					quoteSnapshot.buyVolume2 = buyVolume2;
					quoteSnapshot.buyVolume3 = buyVolume3;
					quoteSnapshot.buyVolume4 = buyVolume4;
					quoteSnapshot.buyVolume5 = buyVolume5;
					quoteSnapshot.sellPrice1 = sellPrice1;
					quoteSnapshot.sellPrice2 = sellPrice2;
					quoteSnapshot.sellPrice3 = sellPrice3;
					quoteSnapshot.sellPrice4 = sellPrice4;
					quoteSnapshot.sellPrice5 = sellPrice5;
					quoteSnapshot.sellVolume1 = sellVolume1;
					quoteSnapshot.sellVolume2 = sellVolume2;
					quoteSnapshot.sellVolume3 = sellVolume3;
					quoteSnapshot.sellVolume4 = sellVolume4;
					quoteSnapshot.sellVolume5 = sellVolume5;
					extendedResult.payload = quoteSnapshot;
					priceDetailActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else if (this.activity instanceof DetailTrend) {
				DetailTrend detailTrendActivity = (DetailTrend) this.activity;
				ExtendedResult extendedResult = detailTrendActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice1;
					quoteSnapshot.buyPrice2 = buyPrice2;
					quoteSnapshot.buyPrice3 = buyPrice3;
					quoteSnapshot.buyPrice4 = buyPrice4;
					quoteSnapshot.buyPrice5 = buyPrice5;
					quoteSnapshot.buyVolume1 = buyVolume1;
					quoteSnapshot.buyVolume2 = buyVolume2;
					quoteSnapshot.buyVolume3 = buyVolume3;
					quoteSnapshot.buyVolume4 = buyVolume4;
					quoteSnapshot.buyVolume5 = buyVolume5;
					quoteSnapshot.sellPrice1 = sellPrice1;
					quoteSnapshot.sellPrice2 = sellPrice2;
					quoteSnapshot.sellPrice3 = sellPrice3;
					quoteSnapshot.sellPrice4 = sellPrice4;
					quoteSnapshot.sellPrice5 = sellPrice5;
					quoteSnapshot.sellVolume1 = sellVolume1;
					quoteSnapshot.sellVolume2 = sellVolume2;
					quoteSnapshot.sellVolume3 = sellVolume3;
					quoteSnapshot.sellVolume4 = sellVolume4;
					quoteSnapshot.sellVolume5 = sellVolume5;
					extendedResult.payload = quoteSnapshot;
					detailTrendActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else if (this.activity instanceof KLineActivity) {
				KLineActivity kLineActivity = (KLineActivity) this.activity;
				ExtendedResult extendedResult = kLineActivity.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice1;
					quoteSnapshot.buyPrice2 = buyPrice2;
					quoteSnapshot.buyPrice3 = buyPrice3;
					quoteSnapshot.buyPrice4 = buyPrice4;
					quoteSnapshot.buyPrice5 = buyPrice5;
					quoteSnapshot.buyVolume1 = buyVolume1;
					quoteSnapshot.buyVolume2 = buyVolume2;
					quoteSnapshot.buyVolume3 = buyVolume3;
					quoteSnapshot.buyVolume4 = buyVolume4;
					quoteSnapshot.buyVolume5 = buyVolume5;
					quoteSnapshot.sellPrice1 = sellPrice1;
					quoteSnapshot.sellPrice2 = sellPrice2;
					quoteSnapshot.sellPrice3 = sellPrice3;
					quoteSnapshot.sellPrice4 = sellPrice4;
					quoteSnapshot.sellPrice5 = sellPrice5;
					quoteSnapshot.sellVolume1 = sellVolume1;
					quoteSnapshot.sellVolume2 = sellVolume2;
					quoteSnapshot.sellVolume3 = sellVolume3;
					quoteSnapshot.sellVolume4 = sellVolume4;
					quoteSnapshot.sellVolume5 = sellVolume5;
					extendedResult.payload = quoteSnapshot;
					kLineActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else {
				try {
					if (!MarketConfig.lockScreenEnabled
							|| ((!Class.forName(MarketConfig.buyClassName).isInstance(
									this.activity) && !Class.forName(MarketConfig.saleClassName).isInstance(
									this.activity)) && !Class.forName(MarketConfig.changeOrderClassName)
									.isInstance(this.activity)) || this.pendingRequest == null) {
						break;
					}
					if (this.pendingRequest instanceof ExtendedResult) {
						final ExtendedResult request = (ExtendedResult) this.pendingRequest;
						if (request.name.equals(stockCode)
								&& (request.offset == 15030 || request.offset == 15064)
								&& request.payload instanceof QuoteSnapshot) {
							// Only the first level reaches the pending request; the other four
							// levels are not copied.
							final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) request.payload;
							quoteSnapshot.buyPrice1 = buyPrice1;
							quoteSnapshot.sellPrice1 = sellPrice1;
							this.pendingRequest = request;
							handler.sendEmptyMessage(0);
						}
					}
				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
				}
				break;
			}
        }
        case 11011:{
            final String stockCode = NumberUtils.readCString(data, 10, 11, "UTF-8");
            final int period = NumberUtils.readSignedIntLittleEndian(data, 2, 4);
            final float volume = NumberUtils.readFloatLittleEndian(data, 21);
            final float amount = NumberUtils.readFloatLittleEndian(data, 25);
            final float turnover = NumberUtils.readFloatLittleEndian(data, 29);
            if (this.activity instanceof TeletextActivity) {
				TeletextActivity teletextActivity = (TeletextActivity) this.activity;
				ExtendedResult extendedResult = teletextActivity.getStockPrice();
				if (extendedResult != null && extendedResult.name.equals(stockCode)) {
					if (extendedResult.offset == 15007
							|| extendedResult.offset == 15064) {
						final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
						quoteSnapshot.volume = volume;
						quoteSnapshot.amount = amount;
						quoteSnapshot.turnover = turnover;
						extendedResult.payload = quoteSnapshot;
						teletextActivity.setStockPrice(extendedResult);
					} else if (extendedResult.offset == 15008) {
						final IndexQuote indexQuote = (IndexQuote) extendedResult.payload;
						indexQuote.volume = volume;
						indexQuote.amount = amount;
						indexQuote.turnover = turnover;
						extendedResult.payload = indexQuote;
						teletextActivity.setStockPrice(extendedResult);
					}
				}
			}
			if (this.activity instanceof PriceDetail) {
				PriceDetail priceDetailActivity = (PriceDetail) this.activity;
				ExtendedResult extendedResult = priceDetailActivity
						.getStockPrice();
				if (extendedResult != null && extendedResult.name.equals(stockCode)) {
					if (extendedResult.offset == 15007
							|| extendedResult.offset == 15064) {
						final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
						quoteSnapshot.volume = volume;
						quoteSnapshot.amount = amount;
						quoteSnapshot.turnover = turnover;
						extendedResult.payload = quoteSnapshot;
						priceDetailActivity.setStockPrice(extendedResult);
					} else if (extendedResult.offset == 15008) {
						final IndexQuote indexQuote = (IndexQuote) extendedResult.payload;
						indexQuote.volume = volume;
						indexQuote.amount = amount;
						indexQuote.turnover = turnover;
						extendedResult.payload = indexQuote;
						priceDetailActivity.setStockPrice(extendedResult);
					}
				}
				break;
			}
			else if (this.activity instanceof DetailTrend) {
				DetailTrend detailTrendActivity = (DetailTrend) this.activity;
				ExtendedResult extendedResult = detailTrendActivity
						.getStockPrice();
				if (extendedResult != null && extendedResult.name.equals(stockCode)) {
					if (extendedResult.offset == 15007
							|| extendedResult.offset == 15064) {
						final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
						quoteSnapshot.volume = volume;
						quoteSnapshot.amount = amount;
						quoteSnapshot.turnover = turnover;
						extendedResult.payload = quoteSnapshot;
						detailTrendActivity.setStockPrice(extendedResult);
					} else if (extendedResult.offset == 15008) {
						final IndexQuote indexQuote = (IndexQuote) extendedResult.payload;
						indexQuote.volume = volume;
						indexQuote.amount = amount;
						indexQuote.turnover = turnover;
						extendedResult.payload = indexQuote;
						detailTrendActivity.setStockPrice(extendedResult);
					}
				}
				break;
			}
			else if (this.activity instanceof KLineActivity) {
				KLineActivity kLineActivity = (KLineActivity) this.activity;
				BoardList boardList = kLineActivity.getBoardList();
				if (boardList != null && boardList.code.equals(stockCode)
						&& boardList.items.size() > 0) {
					final PriceRange lastBar = (PriceRange) boardList.items
							.get(boardList.items.size() - 1);
					if (lastBar.period == period) {
						lastBar.volume = volume;
						lastBar.amount = amount;
						lastBar.turnover = turnover;
						kLineActivity.setBoardList(boardList);
					}
				}
				break;
			}
			else {
				try {
					if (!MarketConfig.lockScreenEnabled
							|| ((!Class.forName(MarketConfig.buyClassName).isInstance(
									this.activity) && !Class.forName(MarketConfig.saleClassName).isInstance(
									this.activity)) && !Class.forName(MarketConfig.changeOrderClassName)
									.isInstance(this.activity)) || this.pendingRequest == null) {
						break;
					}
					if (this.pendingRequest instanceof ExtendedResult) {
						final ExtendedResult request = (ExtendedResult) this.pendingRequest;
						// Only volume is copied to the pending request; amount and turnover reach
						// screens only.
						if (request.name.equals(stockCode)
								&& (request.offset == 15030 || request.offset == 15064)
								&& request.payload instanceof QuoteSnapshot) {
							((QuoteSnapshot) request.payload).volume = volume;
							this.pendingRequest = request;
							handler.sendEmptyMessage(0);
						}
					}
				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
				}
				break;
			}
        }
        case 11018:{
        	this.handleTeletextData(data);
        	break;
        }
        case 15052:{
        	this.handleNameUpdateList(data);
        	break;
        }
        case 30010:
        case 30068:{
        	HistoryDownloader.parseServices(data);
        	break;
        }
        }   
        }
        
        if(data == null || data.length < 35)
            return;
        // The key block is the 33 bytes after the 2-byte command, which is why packets shorter
        // than 35 bytes stop at the check above.
        byte[] keyCopy = new byte[33];
        NumberUtils.copyBytesFrom(data, keyCopy, 2);
        // value is 33 only when a key buffer of matching size exists. It is reused further down as
        // a reply status, so this meaning lasts only until the gate below.
        if (MarketConfig.keyBuffer != null && MarketConfig.keyBuffer.length == keyCopy.length)
            value = keyCopy.length;
        else
            value = 0;
        // Handled before the key gate, so this packet is read even when no request is pending.
        if (cmd == 15054) {
        	System.out.println(data.toString());
            // The layout from byte 37 is a 2-byte length, that many address bytes and a 4-byte
            // flag. When the flag is 0, it continues with four skipped bytes, a second 2-byte
            // length and the address text. With a first length of 12, the flag sits at 51, the
            // second length at 59 and the text at 61. Every read is preceded by a hasBytes check,
            // so a truncated packet just returns.
            int position = 37;
            if (!hasBytes(data, position, 2))
                return;
            int addrLen = NumberUtils.readSignedIntLittleEndian(data, position, 2);
            if (!hasBytes(data, position + 2, addrLen))
                return;
            position += 2 + addrLen;
            if (!hasBytes(data, position, 4))
                return;
            int isNew = NumberUtils.readSignedIntLittleEndian(data, position, 4);
            position += 4;
            // Only a flag of 0 refreshes the key and the server address; any other value changes
            // nothing further.
            if(isNew == 0) {
            	 NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
            	 position += 4;
            	if (!hasBytes(data, position, 2))
            		return;
	            int addrLen2 = NumberUtils.readSignedIntLittleEndian(data, position, 2);
            	position += 2;
            	if (!hasBytes(data, position, addrLen2))
            		return;
	            String address = NumberUtils.readCString(data, position, addrLen2, "UTF-8");
	            MarketConfig.serverAddress = address;
                MarketConfig.serverKey.compareTo(address);
                // A negative comparison result sends message 0 to the lifecycle helper; an equal
                // or greater result leaves it alone.
                if (MarketConfig.compareVersion(MarketConfig.serverKey, address) < 0 ) {
					ActivityLifecycleHelper ALH =  ActivityLifecycleHelper.getInstance(null);
					ALH.sendEmptyMessage(0);
				}

            }
        }
        // Every reply handler below runs only when a 33-byte key buffer exists and a request is
        // pending, so each may assume pendingRequest is non-null. The pushed packets handled above
        // are not subject to this gate.
        if (value != keyCopy.length || this.pendingRequest == null)
            return;
        switch (cmd) {
        default:
        	break;
	        case 11024:{
	        	if(this.pendingRequest == null || !(this.pendingRequest instanceof ExtendedResult)) return;
				ExtendedResult stockPrice =(ExtendedResult) this.pendingRequest;
	            // The code is read from byte 2 here, inside the key block, while pushed packets
	            // carry it at byte 10. The 38-byte message follows at 13.
	            String stockCode = NumberUtils.readCString(data, 2, 11, "utf-8");
	            String msg = NumberUtils.readCString(data, 13, 38, "utf-8");
	            Log.e("", stockCode +" teletext message>>"+ msg);
	            if(stockPrice.name!= null && stockPrice.name.equals(stockCode))
	            	stockPrice.code = msg;
	            // state becomes 1 even when the name does not match, so the request completes
	            // without a message.
	            stockPrice.state = 1;
	            break;
	        }
	        case 15005:{
	            this.handleSearchResult(data);
	            break;
	        }
	        case 15007:{
	        	parseSnapshot(data, cmd);
	            break;
	        }
	        case 15064:{
	        	parseSnapshotLite(data, cmd);
	            break;
	        }
	        case 15008:{
	            // The reply status is a 4-byte int at 35. A 0 fills the request, -1 completes it
	            // empty, and any other value leaves it waiting.
	            value = NumberUtils.readSignedIntLittleEndian(data, 35, 4);
	            // Replies are ignored unless the pending request is an ExtendedResult still in
	            // state 0.
	            if (this.pendingRequest == null || !(this.pendingRequest instanceof ExtendedResult)
	                    || this.pendingRequest.state != 0)
                    return;
	            if (value == 0) {
	                ExtendedResult stockPrice = (ExtendedResult) this.pendingRequest;
	                // A successful reply refreshes the shared key from byte 2 onward; 15030, 15044
	                // and 15058 do the same.
	                NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
	                IndexQuote indexQuote = null;
	                // The quote body runs from byte 39 to 135 and is parsed only when the packet
	                // reaches past byte 39.
	                if (39 < data.length) {
	                    indexQuote = new IndexQuote();
	                    indexQuote.id = NumberUtils.readSignedIntLittleEndian(data, 39, 4);
	                    indexQuote.type = NumberUtils.readSignedIntLittleEndian(data, 43, 4);
	                    indexQuote.code = NumberUtils.readCString(data, 47, 11, "UTF-8");
	                    indexQuote.name = NumberUtils.readCString(data, 58, 32, "UTF-8");
	                    indexQuote.status = NumberUtils.readSignedIntLittleEndian(data, 90, 1);
	                    indexQuote.open = NumberUtils.readFloatLittleEndian(data, 91);
	                    indexQuote.high = NumberUtils.readFloatLittleEndian(data, 95);
	                    indexQuote.low = NumberUtils.readFloatLittleEndian(data, 99);
	                    indexQuote.close = NumberUtils.readFloatLittleEndian(data, 103);
	                    indexQuote.volume = NumberUtils.readFloatLittleEndian(data, 107);
	                    indexQuote.amount = NumberUtils.readFloatLittleEndian(data, 111);
	                    indexQuote.turnover = NumberUtils.readFloatLittleEndian(data, 115);
	                    indexQuote.upCount = NumberUtils.readSignedIntLittleEndian(data, 119, 4);
	                    indexQuote.downCount = NumberUtils.readSignedIntLittleEndian(data, 123, 4);
	                    indexQuote.flatCount = NumberUtils.readSignedIntLittleEndian(data, 127, 4);
	                    indexQuote.price = NumberUtils.readFloatLittleEndian(data, 131);
	                }
	                // Before loading finishes and without a status code, a quote whose code starts
	                // with "N" keeps only its code and name. Every numeric field is left at its
	                // default.
	                if (!MarketConfig.isLoaded && !MarketConfig.hasStatusCode()
	                        && indexQuote.code.startsWith("N")) {
	                	new IndexQuote();
	                	IndexQuote aIndexQuote = new IndexQuote();
	                	aIndexQuote.code = indexQuote.code;
	                	aIndexQuote.name = indexQuote.name;
	                	indexQuote = aIndexQuote;
	                }
	                stockPrice.payload = indexQuote;
	                stockPrice.state = 1;
	                // Tagging offset with 15008 is what lets the 11010 and 11011 pushes recognise
	                // the payload as an IndexQuote.
	                stockPrice.offset = 15008;
	                stockPrice.requestType = 15008;
	                // The return below runs whether or not isRunning is set; only the reassignment
	                // depends on it.
	                if (!MarketConfig.isRunning)
	                    this.pendingRequest = stockPrice;
                    return;
	            }
	            if (value == -1) {
	                this.pendingRequest.state = 1;
                    return;
	            }
	            break;
	        }
	        case 15011:
	        case 15070:{
	        	this.handleDetailPacket(data, cmd);
	            break;
	        }
	        case 15013:{
	        	this.parseTrend(data);
	            break;
	        }
	        case 15015:{
	        	this.parseTickList(data);
	            break;
	        }
	        case 15017:{
	        	this.parseCodeTable(data);
	            break;
	        }
	        case 15030:{
	            // The status is a 4-byte int at 50. On a non-zero value it is copied into the
	            // request's state, so state then holds the server's code instead of 1.
	            value = NumberUtils.readSignedIntLittleEndian(data, 50, 4);
	            // Only a DetailQuote still in state 0 accepts this reply.
	            if (this.pendingRequest == null || !(this.pendingRequest instanceof DetailQuote)
	                    || this.pendingRequest.state != 0)
                    return;
	            if (value == 0) {
	                NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
	                DetailQuote detailQuote = (DetailQuote) this.pendingRequest;
	                detailQuote.name = NumberUtils.readCString(data, 54, 32, "UTF-8");
	                detailQuote.pinyin = NumberUtils.readCString(data, 86, 10, "UTF-8");
	                // open and close are single bytes at 96 and 97, and volume is a 4-byte integer
	                // at 98. The three fields after them are floats.
	                detailQuote.open = NumberUtils.readSignedIntLittleEndian(data, 96, 1);
	                detailQuote.close = NumberUtils.readSignedIntLittleEndian(data, 97, 1);
	                NumberUtils.readCString(data, 97, 1, "UTF-8");
	                detailQuote.volume = NumberUtils.readSignedIntLittleEndian(data, 98, 4);
	                detailQuote.high = NumberUtils.readFloatLittleEndian(data, 102);
	                detailQuote.low = NumberUtils.readFloatLittleEndian(data, 106);
	                detailQuote.amount = NumberUtils.readFloatLittleEndian(data, 110);
	                detailQuote.state = 1;
	                detailQuote.requestType = 15030;
	                if (!MarketConfig.isRunning)
	                    this.pendingRequest = detailQuote;
                    return;
	            }
	            this.pendingRequest.state = value;
                break;
	        }
	        case 15032:{
	        	// Read without checking the pending request's type; only the key gate above
	        	// applies.
	        	MarketConfig.fontScale = NumberUtils.readFloatLittleEndian(data, 54);
	            break;
	        }
	        case 15034:{
	        	this.parseStockList(data);
	            break;
	        }
	        case 15036:{
	        	this.parseStockDetails(data);
	            break;
	        }
	        case 15038:{
	            this.handleExtendedSearch(data);
	            break;
	        }
	        case 15040:{
	        	this.parseSectorList(data);
	            break;
	        }
	        case 15042:{
	        	this.parseTimeSeries(data);
	            break;
	        }
	        case 15044:{
	            // The status is at 45. On 0, the remark is a 4-byte length at 49 followed by that
	            // many bytes at 53. A truncated remark leaves state at 0. A non-zero status leaves
	            // state unchanged, unlike 15058, which stores it.
	            if (!(this.pendingRequest instanceof TradeInfo))
                    return;
	            final TradeInfo tradeInfo = (TradeInfo) this.pendingRequest;
	            value = NumberUtils.readSignedIntLittleEndian(data, 45, 4);
	            if (value == 0) {
	            	NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
	                if (this.pendingRequest.state == 0) {
	                	if (!hasBytes(data, 49, 4))
	                		break;
	                	int remarkLength = NumberUtils.readSignedIntLittleEndian(data, 49, 4);
	                	if (!hasBytes(data, 53, remarkLength))
	                		break;
	                	tradeInfo.remark = NumberUtils.readCString(data, 53, remarkLength, "UTF-8");
	                    tradeInfo.state = 1;
	                    if (!MarketConfig.isRunning)
	                        this.pendingRequest = tradeInfo;
	                }
	            }
	            break;
	        }
	        case 15046:{
	        	this.parseMinuteBars(data);
	            break;
	        }
	        case 15050:{
	        	this.handleNameList(data);
	            break;
	        }
	        case 15056:{
	        	this.parseTopicList(data);
	            break;
	        }
	        case 15058:{
	            if (!(this.pendingRequest instanceof NoticeItem))
                    return;
	            final NoticeItem noticeItem = (NoticeItem) this.pendingRequest;
	            // The status is at 50, the content length at 54 and the content at 58. A non-zero
	            // status is copied into state, and a truncated content leaves state at 0.
	            value = NumberUtils.readSignedIntLittleEndian(data, 50, 4);
	            if (value == 0) {
	            	NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
	                if (this.pendingRequest.state == 0) {
	                	if (!hasBytes(data, 54, 4))
	                		break;
	                	int contentLength = NumberUtils.readSignedIntLittleEndian(data, 54, 4);
	                	if (!hasBytes(data, 58, contentLength))
	                		break;
	                	noticeItem.content = NumberUtils.readCString(data, 58,
	                            contentLength, "UTF-8");
	                    noticeItem.state = 1;
	                    if (!MarketConfig.isRunning)
	                        this.pendingRequest = noticeItem;
	                }
	            } else
	                this.pendingRequest.state = value;
                break;
	        }
	}
}
}
