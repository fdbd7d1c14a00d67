/*
 * Encrypts and decrypts whole packet payloads with Triple-DES, creating a fresh Cipher per call so
 * no cipher state is shared between threads.
 */
package com.fennoto.cis.trade.protocol;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES (DESede/ECB/PKCS5Padding) of the trade protocol: the handshake reply is sealed with
 * handshakeKey, everything after it with the 24-byte session key the server sends there.
 */
public final class TradeCipher {
	public static final byte[] handshakeKey = "FennotoCisTradeHandshake".getBytes();

	public static byte[] encrypt(byte[] key, byte[] data) {
		return run(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decrypt(byte[] key, byte[] data) {
		return run(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] run(int mode, byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
