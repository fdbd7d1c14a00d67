/*
 * Flat snapshot of one quote: a ten-level bid and ask ladder held in numbered fields, summary and
 * depth values, order counts, and many abbreviated values kept under their own names. All state is
 * public, and copyFrom is the only method; it rewrites just the ladder fields of one snapshot from
 * another, leaving the summary, level, abbreviated, date and time fields of the target as they
 * were.
 */
package com.fennoto.common.market.data;

import java.io.Serializable;

/**
 * A stock snapshot. 15007/15064 fill it (summary floats: preClose, openPrice, highPrice, lowPrice,
 * totalVolume, totalAmount, buyPrice1, sellPrice1, upperLimit, lowerLimit, maxPrice, minPrice; depth
 * blocks: buyVolume, sellVolume, priceLevel; counts: buyOrder, sellOrder), 11022/11041 pushes update
 * the ten-level ladder (copyFrom), and the click-price server fills the remaining fields. No
 * serialVersionUID is declared.
 */
public final class QuoteSnapshot extends PriceQuote implements Serializable {

    /**
     * Ladder fields are numbered single fields rather than arrays, so copyFrom must name each one;
     * adding a level means adding its field here and its assignment in copyFrom.
     */
    public float buyPrice1, buyPrice2, buyPrice3, buyPrice4, buyPrice5, buyPrice6, buyPrice7, buyPrice8;
    public float buyPrice9, buyPrice10, buyVolume1, buyVolume2, buyVolume3, buyVolume4, buyVolume5, buyVolume6;
    public float buyVolume7, buyVolume8, buyVolume9, buyVolume10, sellPrice1, sellPrice2, sellPrice3, sellPrice4;
    public float sellPrice5, sellPrice6, sellPrice7, sellPrice8, sellPrice9, sellPrice10, sellVolume1, sellVolume2;
    public float sellVolume3, sellVolume4, sellVolume5, sellVolume6, sellVolume7, sellVolume8, sellVolume9, sellVolume10;
    /**
     * priceLevel runs to 10 but volumeLevel only to 5, and afterHourSummary1 to 5 share these
     * lines; copyFrom copies none of them, so they keep their earlier values after a copy.
     */
    public float priceLevel1, priceLevel2, priceLevel3, priceLevel4, priceLevel5, priceLevel6, priceLevel7, priceLevel8;
    public float priceLevel9, priceLevel10, volumeLevel1, volumeLevel2, volumeLevel3, volumeLevel4, volumeLevel5, afterHourSummary1;
    public float afterHourSummary2, afterHourSummary3, afterHourSummary4, afterHourSummary5, maxPrice, minPrice, averageTurnover, trendScale;
    /**
     * copyFrom does not touch these abbreviated fields, nor the sumNumber, sumPrice, close, high,
     * low and open values that follow.
     */
    public float qty, upPri, downPri, yDiffTgl, yUpDnPerc, neutPri, vol, spd;
    public float yTdDiff, buyUpD, sellUpD, buyDwD, sellDwD, aspLstPre, aspMQPri, aspMCPri;
    public float aspBestPre, aspM2LsP, aspM2HiP, amBidLS, amAskHS, amBidLS2, amAskHS2, amBidLS3;
    public float amAskHS3, amBidLS4, amAskHS4, amBidLS5, amAskHS5, aSpdRD, aSpdLD, aMidLRD;
    public float aMidLRS, aFRes, aSRes, aVCCV, aLSst, aLSRD, aYUCV, normalPrice;
    public float sumNumber, sumPrice, close, high, low, open;
    /**
     * Order counts are ints, unlike the float prices and volumes; buyOrder and sellOrder 1 to 10
     * belong to the ladder that copyFrom copies, while tradeCount through time do not.
     */
    public int buyOrder1, buyOrder2, buyOrder3, buyOrder4, buyOrder5, buyOrder6, buyOrder7, buyOrder8;
    public int buyOrder9, buyOrder10, sellOrder1, sellOrder2, sellOrder3, sellOrder4, sellOrder5, sellOrder6;
    public int sellOrder7, sellOrder8, sellOrder9, sellOrder10, tradeCount, stockKind, tradeStatus, afterHourTotal;
    public int noCode, noDataIndic, date, time;

    // Copies the ladder of the second snapshot into the first; levels 6 to 10 only when changeType is set.
    public static boolean copyFrom(QuoteSnapshot src, QuoteSnapshot quoteSnapshot, boolean changeType) {
        // Either argument being null returns false before any write, so a null side never causes a
        // partial copy; true means only that both were non-null.
        if (src == null || quoteSnapshot == null) {
            return false;
        }
        // Despite its name, src is the target written here and quoteSnapshot is the source read;
        // passing the same object for both changes nothing.
        src.buyPrice1 = quoteSnapshot.buyPrice1;
        src.buyPrice2 = quoteSnapshot.buyPrice2;
        src.buyPrice3 = quoteSnapshot.buyPrice3;
        src.buyPrice4 = quoteSnapshot.buyPrice4;
        src.buyPrice5 = quoteSnapshot.buyPrice5;
        src.buyVolume1 = quoteSnapshot.buyVolume1;
        src.buyVolume2 = quoteSnapshot.buyVolume2;
        src.buyVolume3 = quoteSnapshot.buyVolume3;
        src.buyVolume4 = quoteSnapshot.buyVolume4;
        src.buyVolume5 = quoteSnapshot.buyVolume5;
        src.sellPrice1 = quoteSnapshot.sellPrice1;
        src.sellPrice2 = quoteSnapshot.sellPrice2;
        src.sellPrice3 = quoteSnapshot.sellPrice3;
        src.sellPrice4 = quoteSnapshot.sellPrice4;
        src.sellPrice5 = quoteSnapshot.sellPrice5;
        src.sellVolume1 = quoteSnapshot.sellVolume1;
        src.sellVolume2 = quoteSnapshot.sellVolume2;
        src.sellVolume3 = quoteSnapshot.sellVolume3;
        src.sellVolume4 = quoteSnapshot.sellVolume4;
        src.sellVolume5 = quoteSnapshot.sellVolume5;
        src.buyOrder1 = quoteSnapshot.buyOrder1;
        src.buyOrder2 = quoteSnapshot.buyOrder2;
        src.buyOrder3 = quoteSnapshot.buyOrder3;
        src.buyOrder4 = quoteSnapshot.buyOrder4;
        src.buyOrder5 = quoteSnapshot.buyOrder5;
        src.sellOrder1 = quoteSnapshot.sellOrder1;
        src.sellOrder2 = quoteSnapshot.sellOrder2;
        src.sellOrder3 = quoteSnapshot.sellOrder3;
        src.sellOrder4 = quoteSnapshot.sellOrder4;
        src.sellOrder5 = quoteSnapshot.sellOrder5;
        // Example: with changeType false and quoteSnapshot.buyPrice6 = 10.5, src.buyPrice6 keeps
        // its old value while buyPrice1 to buyPrice5 are overwritten.
        if (changeType) {
            src.buyPrice6 = quoteSnapshot.buyPrice6;
            src.buyPrice7 = quoteSnapshot.buyPrice7;
            src.buyPrice8 = quoteSnapshot.buyPrice8;
            src.buyPrice9 = quoteSnapshot.buyPrice9;
            src.buyPrice10 = quoteSnapshot.buyPrice10;
            src.buyVolume6 = quoteSnapshot.buyVolume6;
            src.buyVolume7 = quoteSnapshot.buyVolume7;
            src.buyVolume8 = quoteSnapshot.buyVolume8;
            src.buyVolume9 = quoteSnapshot.buyVolume9;
            src.buyVolume10 = quoteSnapshot.buyVolume10;
            src.sellPrice6 = quoteSnapshot.sellPrice6;
            src.sellPrice7 = quoteSnapshot.sellPrice7;
            src.sellPrice8 = quoteSnapshot.sellPrice8;
            src.sellPrice9 = quoteSnapshot.sellPrice9;
            src.sellPrice10 = quoteSnapshot.sellPrice10;
            src.sellVolume6 = quoteSnapshot.sellVolume6;
            src.sellVolume7 = quoteSnapshot.sellVolume7;
            src.sellVolume8 = quoteSnapshot.sellVolume8;
            src.sellVolume9 = quoteSnapshot.sellVolume9;
            src.sellVolume10 = quoteSnapshot.sellVolume10;
            src.buyOrder6 = quoteSnapshot.buyOrder6;
            src.buyOrder7 = quoteSnapshot.buyOrder7;
            src.buyOrder8 = quoteSnapshot.buyOrder8;
            src.buyOrder9 = quoteSnapshot.buyOrder9;
            src.buyOrder10 = quoteSnapshot.buyOrder10;
            src.sellOrder6 = quoteSnapshot.sellOrder6;
            src.sellOrder7 = quoteSnapshot.sellOrder7;
            src.sellOrder8 = quoteSnapshot.sellOrder8;
            src.sellOrder9 = quoteSnapshot.sellOrder9;
            src.sellOrder10 = quoteSnapshot.sellOrder10;
        }
        return true;
    }
}
