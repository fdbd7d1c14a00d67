/*
 * Wraps payloads in length-and-type frames; a request frame is encrypted with the session key and
 * nested inside an outer frame, so only the outer header stays readable.
 */
package com.fennoto.cis.trade.protocol;

import java.io.ByteArrayOutputStream;

/**
 * Frames of the trade protocol: u32 total length (counting itself) | u16 type | payload, all
 * little-endian. Requests travel as type 31303 whose payload is the encrypted inner frame.
 */
public final class PacketBuilder {

	public static byte[] frame(int type, byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The length counts the 4-byte length and the 2-byte type too: the empty handshake gives
		// 6, a 10-byte payload gives 16.
		Domain.writeInt(out, payload.length + 6, 4);
		Domain.writeInt(out, type, 2);
		out.write(payload, 0, payload.length);
		return out.toByteArray();
	}

	public static byte[] buildPacket(Domain domain, byte[] key, int code) {
		return frame(31303, TradeCipher.encrypt(key, frame(code, domain.toBytes())));
	}

	public byte[] buildHandshake() {
		return frame(31300, new byte[0]);
	}

	public static byte[] buildLogin(String account, String password, byte[] key) {
		Domain login = new Domain("LI", null);
		login.put("UID", account);
		login.put("PWD", password);
		return buildPacket(login, key, 31000);
	}

	/**
	 * The server sends its code as one signed byte: -1..-128 as they are, lower codes
	 * (-130, -2xx) wrap to positive bytes and are brought back here.
	 */
	public static String mapErrorCode(String code) {
		// Example: 126 becomes -130 and -5 stays -5; zero is kept, and text that is not an integer
		// after trimming throws NumberFormatException.
		int value = Integer.parseInt(code.trim());
		return String.valueOf(value > 0 ? value - 256 : value);
	}
}
