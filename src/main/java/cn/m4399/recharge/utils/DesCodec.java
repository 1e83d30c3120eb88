/*
 * Encrypts a string with DES (CBC mode, PKCS5 padding) into upper-case hex, and decode reverses
 * both steps. Each call rebuilds the same key and IV. Any exception is printed and the input is
 * returned unchanged, so a failed call cannot be told apart by its result.
 */
package cn.m4399.recharge.utils;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加密／解密算法工具类
 */
public class DesCodec {
	private static final SecurityForYddm securityHolder = new SecurityForYddm();

	/**
	 * DES加密，结果为大写十六进制字符串；失败时原样返回。
	 */
	public static String encode(String key) {
		if (key == null) return null;

		try {
			// DESKeySpec takes only the first 8 bytes of this array as the key.
			DESKeySpec dks = new DESKeySpec("YOUR_DES_KEY".getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			// key的长度不能够小于8位字节
			SecretKey secretKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

			// With a fixed IV, equal plaintexts always give equal hex, which lets an encoded key
			// be found again by encoding it a second time.
			IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

			// Padding rounds up to whole 8-byte blocks: a 5-byte input gives 8 bytes, or 16 hex
			// digits.
			byte[] bytes = cipher.doFinal(key.getBytes());
			return toHex(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			return key;
		}
	}

	/**
	 * 解密十六进制密文；失败时原样返回。
	 */
	public static String decode(String key) {
		if (key == null) return null;
		try {
			DESKeySpec dks = new DESKeySpec("YOUR_DES_KEY".getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

			IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

			// Odd-length or non-hex text throws inside fromHex and lands in the catch, so "ABC"
			// comes back as "ABC".
			return new String(cipher.doFinal(fromHex(key.getBytes())));
		} catch (Exception e) {
			e.printStackTrace();
			return key;
		}
	}

	/**
	 * Masks each byte to 0..255 and pads it to two digits: -1 gives "FF" and 10 gives "0A".
	 */
	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; b != null && i < b.length; i++) {
			String s = Integer.toHexString(b[i] & 0xff);
			if (s.length() == 1) {
				sb.append('0');
			}
			sb.append(s);
		}
		return sb.toString().toUpperCase(Locale.US);
	}

	private static byte[] fromHex(byte[] b) {
		if (b.length % 2 != 0) {
			throw new IllegalArgumentException();
		}

		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}
}
