/*
 * Formats market numbers for display and converts between little-endian byte arrays and numbers or
 * NUL-terminated strings. The display forms are signed differences, percentages, grouped or
 * B/M/K-abbreviated values, and times. The percent and difference helpers go through
 * formatDecimal, and formatNumberOrKeep goes through formatAbbreviated, which uses the private
 * padding and suffix helpers. No state is shared between methods. The parse helpers and byte
 * readers catch exceptions and return a default, zero or empty result instead of throwing.
 */
package com.fennoto.common.common.util;

import android.content.res.Resources;

import com.fennoto.common.market.feed.MarketConfig;

import java.text.DecimalFormat;

/**
 * 数值与字节工具类，集中处理格式化、单位换算和二进制解析。
 */
public final class NumberUtils {

    /**
     * 百分比格式化，例如传入 now/old 输出 +1.23%。
     */
    public static String formatPercent(final double now, final double old) {
        String value = "-";
        // A zero on either side is treated as no data and shown as "-". For example, now 101 and
        // old 100 give "1.00", which parses back as positive, so the result is "+1.00%". If the
        // rounded value is zero, as with 100.001 against 100, "0.00" is returned with neither a
        // sign nor a percent sign.
        if (now != 0 && old != 0) {
            value = formatDecimal(((now - old) / old) * 100, 2);
            // The rounded string is parsed back so that the sign and the percent sign follow what
            // is displayed, not the raw ratio.
            final double percent = parseDoubleOrDefault(value, 0);
            if (percent > 0) {
                value = "+" + value;
            }
            if (percent != 0) {
                value = value + "%";
            }
        }
        return value;
    }

    /**
     * 差值格式化（不带百分号），正数会加 +。
     */
    public static String formatSignedDifference(final double now, final double old, final int decimalPlaces) {
        String value = "-";
        // Uses the same "-" rule as formatPercent; a negative difference keeps the minus sign
        // DecimalFormat emits, so only a positive one needs a prefix.
        if (now != 0 && old != 0) {
            final double diff = now - old;
            value = formatDecimal(diff, decimalPlaces);
            if (diff > 0) {
                value = "+" + value;
            }
        }
        return value;
    }

    /**
     * compact 为 true 时缩写为 B/M/K，否则输出带千分位的整数部分。
     */
    public static String formatAbbreviated(final double number, final boolean compact) {
        String out = "";
        final double numAbs = Math.abs(number);
        // Grouped mode truncates toward zero through the long cast and drops any fraction.
        if (!compact) {
            long firstDivision;
            long secondDivision;
            long remainder;
            long numberAsLong = (long) number;
            firstDivision = numberAsLong / 1000;
            // Peels off three digits per pass from the right. For 1234567, pass one adds ",567"
            // and leaves 1234, and pass two adds ",234" and leaves 1, whose quotient of 0 ends the
            // loop with "1,234,567". The loop runs only while the quotient is positive, so
            // negative inputs come out ungrouped.
            while (firstDivision > 0) {
                remainder = numberAsLong % 1000;
                out = "," + padThreeDigits(remainder) + out;
                numberAsLong /= 1000;
                secondDivision = numberAsLong / 1000;
                firstDivision = secondDivision;
            }

            if (!"".equals(out)) {
                out = numberAsLong + out;
            } else {
                out = "" + numberAsLong;
            }
        } else if (numAbs >= 1000000000) {
            out = formatWithSuffix(number, 1000000000, "B");
        } else if (numAbs >= 1000000) {
            out = formatWithSuffix(number, 1000000, "M");
        } else if (numAbs >= 10000) {
            out = formatWithSuffix(number, 1000, "K");
        } else {
            out = "" + (int) number;
        }

        return out;
    }

    /**
     * 数值格式化，支持分组与固定小数位。
     */
    public static String formatDecimal(final double number, final int precise) {
        String val;
        if (number != 0) {
            DecimalFormat decFormat;
            // Builds a pattern of "0" followed by precise zeros after a point, for example "0.00"
            // for 2. With grouping by 3, 1234.5 becomes "1,234.50". DecimalFormat rounds HALF_EVEN
            // by default and uses the default locale's symbols.
            final StringBuffer buffer = new StringBuffer("0");
            for (int i = 0; i < precise; i++) {
                if (i == 0) {
                    buffer.append(".");
                }
                buffer.append("0");
            }
            decFormat = new DecimalFormat(buffer.toString());
            decFormat.setGroupingUsed(true);
            decFormat.setGroupingSize(3);
            val = decFormat.format(number);
        } else {
            // Zero bypasses DecimalFormat: the result is "0" for precision 0 and "0.00" for any
            // other precision.
            val = precise == 0 ? "0" : "0.00";
        }
        return val;
    }

    /**
     * 去掉多余的小数与百分号后缀的 0（"1.20%" -> "1.2%"）。
     */
    public static String trimTrailingZeros(final String sNumbric) {
        if (sNumbric == null) {
            return null;
        }
        String data = sNumbric;
        boolean needAppendSuffix = false;

        // The percent sign is split off first and appended again at the end, so that zeros in
        // front of it can be trimmed.
        int indexAfterDiv = sNumbric.lastIndexOf("%");
        if (indexAfterDiv >= 0) {
            data = sNumbric.substring(0, indexAfterDiv);
            needAppendSuffix = true;
        }
        indexAfterDiv = sNumbric.indexOf(".");
        if (indexAfterDiv > 0) {
            // Walks back from the end, cutting zeros after the point, and the point itself once
            // only zeros followed it. For example, "1.20%" gives "1.2%" and "5.00" gives "5". A
            // string with no point, or with the point at index 0, comes back unchanged.
            for (int i = data.length() - 1; i > 0; i--) {
                final char c = data.charAt(i);
                if ('0' == c && i > indexAfterDiv) {
                    data = data.substring(0, i);
                } else if ('.' == c) {
                    data = data.substring(0, i);
                    break;
                } else {
                    break;
                }

            }
        }

        if (needAppendSuffix) {
            data += "%";
        }

        return data;
    }

    /**
     * 解析小端字节为有符号整数。
     */
    public static final int readSignedIntLittleEndian(final byte[] b, int offset, final int bytes) {
        int value = 0;
        try {
            final int max = offset + bytes;
            // Byte k of the field lands in bits 8k to 8k+7.
            for (int i = offset; i < max; i++) {
                final int shiftAmount = (i - offset) * 8;
                value = (value | (b[i] & 0xFF) << shiftAmount);
            }

            // In a field shorter than 4 bytes, a negative top byte means a negative number, so the
            // missing high bytes are filled with 0xFF. For example, {0xFE, 0xFF} with bytes 2
            // turns 0xFFFE into 0xFFFFFFFE, which is -2. An index outside b is caught, and the
            // bits gathered so far are returned.
            if (bytes < 4) {
                if (b[max - 1] < 0) {
                    for (int i = bytes; i < 4; ++i) {
                        value |= 0xFF << i * 8;
                    }
                }
            }
        } catch (final Exception e) {
            // ignore
        }

        return value;
    }

    /**
     * 解析小端浮点（4 字节）。
     */
    public static float readFloatLittleEndian(final byte[] b, final int offset) {
        float re = 0;
        try {
            // Returns 0 when fewer than 4 bytes remain from offset.
            if (b.length >= offset + 4) {
                // Each byte after the first is sign-extended by the widening, so each step masks
                // the value back to the bytes already gathered before OR-ing in the next one. The
                // final cast keeps the top byte as the high 8 bits, and those 32 bits are
                // reinterpreted as an IEEE 754 float.
                int value = (int) (b[offset] & 0xFF | ((long) b[offset + 1]) << 8);
                value = (int) ((value & 0x0FFFF) | ((long) b[offset + 2]) << 16);
                value = (int) ((value & 0x0FFFFFF) | ((long) b[offset + 3]) << 24);
                re = Float.intBitsToFloat(value);
            }
        } catch (final Exception e) {
            // ignore
        }
        return re;
    }

    /**
     * 解析字符串为 double，失败用默认值。
     */
    public static double parseDoubleOrDefault(final String value, final double defaultValue) {
        // Any failure, including a null or non-numeric string, leaves the default in place.
        double v = defaultValue;
        try {
            v = Double.parseDouble(value);
        } catch (final Exception e) {
            // ignore
        }
        return v;
    }

    /**
     * 解析字符串为 int，失败用默认值。
     */
    public static int parseIntOrDefault(final String value, final int defaultValue) {
        int v = defaultValue;
        try {
            // Parses base 10 only; an out-of-range value also falls back to the default.
            v = Integer.parseInt(value, 10);
        } catch (final Exception e) {
            // ignore
        }
        return v;
    }

    /**
     * 解析字符串为 long，失败用默认值（默认 0）。
     */
    public static long parseLongOrDefault(final String value) {
        long v = 0;
        try {
            v = Long.parseLong(value, 10);
        } catch (final Exception e) {
            // ignore
        }
        return v;
    }

    /**
     * 对数字字符串做缩写格式化，解析失败则返回原字符串。
     */
    public static String formatNumberOrKeep(final String value) {
        try {
            // The string is parsed here only to test it, so non-numeric text such as "-" passes
            // through unchanged. Valid input is abbreviated in compact mode, so "1234567" becomes
            // "1.23M".
            Double.parseDouble(value);
        } catch (final Exception e) {
            return value;
        }
        return formatAbbreviated(parseDoubleOrDefault(value, 0), true);
    }

    /**
     * 解析以 \0 结尾的 C 字符串。
     */
    public static String readCString(final byte[] data, final int startIndex, final int maxLength,
            final String charSet) {
        String result = "";
        try {
            int length = 0;
            // Stops at the first zero byte or after maxLength bytes, whichever comes first.
            while (length < maxLength && data[startIndex + length] != 0) {
                ++length;
            }

            if (length > 0) {
                int crCount = 0;
                final byte[] internalBuf = new byte[length];
                // Carriage-return bytes are dropped by shifting later bytes left by the number
                // skipped, and only the filled prefix is decoded. Any exception, such as reading
                // past the end of data or an unknown charset name, leaves the result empty, and
                // the decoded text is trimmed.
                for (int i = 0; i < internalBuf.length; i++) {
                    final byte b = data[startIndex + i];
                    if (b == '\r') {
                        crCount++;
                    } else {
                        internalBuf[i - crCount] = b;
                    }
                }

                result = new String(internalBuf, 0, internalBuf.length - crCount, charSet);
            }
        } catch (final Exception e) {
            // ignore
        }
        return result.trim();
    }

    /**
     * 将源字节拷贝到目标数组的指定偏移处。
     */
    public static void copyBytesTo(final byte[] src, byte[] dest, int destPos) {
        // dest must have room for all of src starting at destPos; bytes outside that range are
        // left untouched.
        for (int i = 0; i < src.length; i++) {
            dest[destPos + i] = src[i];
        }
    }

    /**
     * 返回 0.01 的 8 字节表示（小端）。
     */
    public static byte[] pointZeroOneBytes() {
        final byte[] data = new byte[8];

        // write the bits of 0.01 lowest byte first
        Long l = Double.doubleToLongBits(0.01);
        for (int i = 0; i < data.length; i++) {
            data[i] = l.byteValue();
            l >>= 8;
        }
        return data;
    }

    /**
     * int 转字节数组（小端）。
     */
    public static final byte[] intToBytes(final int value, final int bytes) {
        final byte[] array = new byte[bytes];
        // Writes the lowest byte first and cuts off higher bytes; for example, 0x12345678 with
        // bytes 2 gives {0x78, 0x56}.
        for (int i = 0; i < bytes; i++) {
            array[i] = (byte) (value >>> i * 8);
        }
        return array;
    }

    /**
     * 取反字节数组。
     */
    public static byte[] invertBytes(final byte[] src) {
        final byte[] dest = new byte[src.length];
        for (int i = 0; i < src.length; i++) {
            // Flips every bit of each byte, so applying this twice gives back the input.
            dest[i] = (byte) ~src[i];
        }
        return dest;
    }

    /**
     * 调整字节长度（补零或截断）。
     */
    public static byte[] resizeBytes(final byte[] src, final int newLength) {
        final byte[] dest = new byte[newLength];

        // Copies the shared prefix: when newLength is longer the tail stays zero, and when it is
        // shorter src is cut.
        final int min = src.length > newLength ? newLength : src.length;

        for (int i = 0; i < min; i++) {
            dest[i] = src[i];
        }
        for (int i = min; i < newLength; i++) {
            dest[i] = '\0';
        }
        return dest;
    }

    /**
     * 从字节数组拷贝到目标数组。
     */
    public static void copyBytesFrom(final byte[] src, byte[] dest, int startPos) {
        // Fills all of dest, so src needs dest.length bytes starting at startPos.
        for (int i = 0; i < dest.length; i++) {
            dest[i] = src[startPos + i];
        }
    }

    /**
     * 排除指定下标的元素（下标以逗号分隔）。
     */
    public static String[] excludeItems(final String[] items, final String excludeIndexString) {
        // The result length assumes each comma-separated token names a distinct index inside
        // items, and a token that does not parse counts as index 0. For example, {"a","b","c","d"}
        // with "1,3" gives {"a","c"}.
        final String[] excludeIndexArray = excludeIndexString.split(",");
        final String[] re = new String[items.length - excludeIndexArray.length];

        int index = 0;
        for (int i = 0; i < items.length; i++) {
            boolean needExclude = false;
            for (int j = 0; j < excludeIndexArray.length; j++) {
                if (i == parseIntOrDefault(excludeIndexArray[j], 0)) {
                    needExclude = true;
                }
            }
            if (!needExclude) {
                re[index] = items[i];
                index++;
            }
        }
        return re;
    }

    // private

    private static String padThreeDigits(final long value) {
        // Left-pads with zeros to three characters, turning 7 into "007", so that inner groups of
        // a grouped number keep their width.
        String out = "" + value;
        while (out.length() < 3) {
            out = "0" + out;
        }
        return out;
    }

    private static String formatWithSuffix(final double number, final double divisor, final String suffix) {
        String out;
        // For 1234567 with divisor 1000000, the quotient 1.234567 has more than two decimals. The
        // code adds 0.005 to get 1.239567, cuts it after two decimals to "1.23", and appends "M".
        double quotient = number / divisor;
        out = String.valueOf(quotient);

        final int divisionCharIndex = out.indexOf(".");
        if (divisionCharIndex >= 0) {
            // reserve two decimal places
            final int validDecmailCount = 2;
            if (out.substring(divisionCharIndex + 1).length() > validDecmailCount) {
                // round half up by adding 0.005 before truncating
                StringBuffer sb = new StringBuffer("0.");
                for (int i = 0; i < validDecmailCount; i++) {
                    sb.append("0");
                }
                sb.append("5");

                double appentItem = Double.valueOf(sb.toString()).doubleValue();
                quotient = quotient + appentItem;

                out = String.valueOf(quotient);
                int ret = divisionCharIndex + 1 + validDecmailCount;
                ret = ret > out.length() ? out.length() : ret;

                out = out.substring(0, ret);
            }
        }

        // drop trailing zeros, and the decimal point too when only zeros follow it
        int strimdPos = -1;
        // Scans from the end for the last nonzero digit or the point, so "20.0" stops at the point
        // and becomes "20", and "1.50" becomes "1.5".
        for (int i = out.length() - 1; i >= 0; i--) {
            char c = out.charAt(i);
            if (c > '0' && c <= '9') {
                strimdPos = i + 1;
                break;
            } else if (c == '.') {
                strimdPos = i;
                break;
            } else {
                continue;
            }
        }
        if (strimdPos >= 0 && strimdPos < out.length()) {
            out = out.substring(0, strimdPos);
        }

        out += suffix;
        return out;
    }

    public static String formatHourMinute(final int hhmmss) {
        // Reads hour and minute arithmetically from HHmmss, drops the seconds and zero-pads both
        // parts, so 93005 gives "09:30".
        final int hour = hhmmss / 10000;
        final int min = (hhmmss % 10000) / 100;

        String strhour = "" + hour;
        if (hour < 10) {
            strhour = "0" + strhour;
        }
        String strmin = "" + min;

        if (min < 10) {
            strmin = strhour + ":0" + min;
        } else {
            strmin = strhour + ":" + min;
        }

        return strmin;
    }

    public static String formatTimeCode(final int hhmmss) {
        // Splits the decimal string instead and expects five or six digits. Five digits mean a
        // one-digit hour, so 93005 gives the unpadded "9:30", while 153000 gives "15:30".
        String hhmmssStr = "" + hhmmss;
        final int strHourIndex = hhmmssStr.length() == 5 ? 1 : 2;
        final String hour = hhmmssStr.substring(0, strHourIndex);
        final String min = hhmmssStr.substring(strHourIndex, strHourIndex + 2);
        return hour + ":" + min;
    }

    /**
     * 根据 HHmmss 形式的时间返回市场状态文字的资源 id。
     */
    public static int getMarketTitleId(Resources resources, double time) {
        // Reading time as HHmmss, the range from 80000 up to 93000 picks the open text and the
        // range from 93000 up to 160000 picks the trading text. Every other time keeps the over
        // text. Each id is looked up by name with the "string" type through MarketConfig.
        final String market = "maket_over_market";
        final String type = "string";
        int marketTitle = MarketConfig.getResourceId(resources, market, type);
        if (time >= 80000.0D && time < 93000.0D) {
            marketTitle = MarketConfig.getResourceId(resources, "maket_open_market", type);
        } else if (time >= 93000.0D && time < 160000.0D) {
            marketTitle = MarketConfig.getResourceId(resources, "maket_trading_market", type);
        }
        return marketTitle;
    }
}
