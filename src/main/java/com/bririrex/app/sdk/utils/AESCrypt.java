/*
 * Encrypts strings with AES in ECB mode with PKCS5 padding into lowercase hex, and decrypts such
 * hex back to text, rebuilding the key through genKey on every call from the static key string
 * that setDDPKey can replace. Failures are printed, after which encrypt returns null and decrypt
 * returns its input unchanged.
 */
package com.bririrex.app.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密
 */
public final class AESCrypt {

	private static final String ENCODE = "utf-8";
	private static String AES_KEY = "REPLACE_WITH_KEY";

	public static String decrypt(String sSrc) {
		try {

			// Non-hex characters make parseHexStr2Byte throw, and the catch below then returns the
			// input string as it was.
			byte[] raw = parseHexStr2Byte(sSrc);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			SecretKeySpec spec = genKey();
			cipher.init(Cipher.DECRYPT_MODE, spec);
			byte[] original = cipher.doFinal(raw);

			return new String(original);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sSrc;
	}

	public static String encrypt(String sSrc) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			byte[] raw;

			raw = sSrc.getBytes(ENCODE);
			SecretKeySpec spec = genKey();
			cipher.init(Cipher.ENCRYPT_MODE, spec);
			byte[] encrypted = cipher.doFinal(raw);

			return parseByte2HexStr(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static SecretKeySpec genKey() {
		String sSrc = AES_KEY;
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "SUN");
			sr.setSeed(sSrc.getBytes("utf-8"));
			int keySize = 128;
			kgen.init(keySize, sr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Only the first 16 UTF-8 bytes of the key string become the 128-bit AES key; a key
			// shorter than 16 bytes makes arraycopy throw, which the callers' catch blocks handle.
			byte[] raw2 = sSrc.getBytes("utf-8");
			byte[] raw = new byte[16];
			System.arraycopy(raw2, 0, raw, 0, 16);
			return new SecretKeySpec(raw, "AES");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String parseByte2HexStr(byte buf[]) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0xFF maps a negative byte into 0..255, so -1 gives "ff", and a
			// one-digit result such as 10 → "a" is padded to "0a" to keep two characters per byte.
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	private static byte[] parseHexStr2Byte(String hexStr) {
		if (hexStr.length() < 1)
			return null;
		// Each byte takes two characters, so an odd trailing character is dropped; "ff" gives high
		// 15 and low 15, so 255, stored as byte -1.
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length() / 2; i++) {
			int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
			int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2),
					16);
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}

	public static void setDDPKey(String key) {
		AES_KEY = key;
	}

}
