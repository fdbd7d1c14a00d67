/*
 * Encodes and decodes the key-value records of the trade protocol and lends its little-endian
 * integer and string helpers to Table and PacketBuilder. Reading threads a one-element position
 * array through readInt and readString, so each call advances one shared cursor over the bytes.
 */
package com.fennoto.cis.trade.protocol;

import com.fennoto.common.common.util.NumberUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named record of string keys and values, the unit of the trade protocol:
 * str name | str id | u16 count | count x (str key | str value), where str is a little-endian
 * u16 length (0xFFFF for null) followed by GBK bytes.
 */
public class Domain {
	private String name;
	private String id;
	private int type;
	/**
	 * Insertion order matters: toBytes writes keys in this order, and a repeated key keeps its
	 * first position but takes its last value.
	 */
	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	public Domain() {
	}

	public Domain(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public final void put(String key, Object value) {
		// A null value stays null and is later written as the 0xFFFF null marker; anything else
		// goes through String.valueOf, so the integer 5 is kept as "5".
		fields.put(key, value == null ? null : String.valueOf(value));
	}

	public final String get(String key) {
		return fields.get(key);
	}

	public final String getName() {
		return name;
	}

	public final String getId() {
		return id;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final String[] getFieldNames() {
		return fields.keySet().toArray(new String[0]);
	}

	public final String[] getFieldValues() {
		return fields.values().toArray(new String[0]);
	}

	public final void clear() {
		name = null;
		id = null;
		fields.clear();
	}

	public final void parse(byte[] data) {
		// Clearing first lets one Domain be reused for several packets; a truncated array throws
		// ArrayIndexOutOfBoundsException partway and leaves a partial record.
		clear();
		int[] pos = new int[1];
		name = readString(data, pos);
		id = readString(data, pos);
		int count = readInt(data, pos, 2);
		for (int i = 0; i < count; i++) {
			String key = readString(data, pos);
			fields.put(key, readString(data, pos));
		}
	}

	public final byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeString(out, name);
		writeString(out, id);
		writeInt(out, fields.size(), 2);
		for (Map.Entry<String, String> e : fields.entrySet()) {
			writeString(out, e.getKey());
			writeString(out, e.getValue());
		}
		return out.toByteArray();
	}

	@Override
	public String toString() {
		return name + "[" + id + "]" + fields;
	}

	public static byte[] subBytes(byte[] data, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}

	static int readInt(byte[] data, int[] pos, int bytes) {
		int value = 0;
		for (int i = 0; i < bytes; i++) {
			// Little-endian: bytes 0x34, 0x12 read with bytes 2 give 0x1234; masking with 0xFF
			// stops negative bytes from sign-extending.
			value |= (data[pos[0] + i] & 0xFF) << (8 * i);
		}
		pos[0] += bytes;
		return value;
	}

	static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
		out.write(NumberUtils.intToBytes(value, bytes), 0, bytes);
	}

	static String readString(byte[] data, int[] pos) {
		int length = readInt(data, pos, 2);
		// Since 0xFFFF marks null, a real string can hold at most 65534 GBK bytes.
		if (length == 0xFFFF) {
			return null;
		}
		try {
			// The assignment moves the cursor past the string and the subtraction recovers its
			// start, so a length of 3 at cursor 10 reads bytes 10 to 12 and leaves the cursor at
			// 13.
			return new String(data, (pos[0] += length) - length, length, "GBK");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static void writeString(ByteArrayOutputStream out, String value) {
		if (value == null) {
			writeInt(out, 0xFFFF, 2);
			return;
		}
		try {
			byte[] bytes = value.getBytes("GBK");
			writeInt(out, bytes.length, 2);
			out.write(bytes, 0, bytes.length);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
