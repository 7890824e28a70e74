/*
 * Turns a hex string into bytes and decrypts them with Triple DES, using a key taken from the
 * bytes of a fixed string. The plaintext is returned as a string built with the default charset.
 */
package com.lorraro.wefound.pay;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
	private static byte hexValue(char ch)
	{
		String src = "0123456789ABCDEF";
		return (byte) src.indexOf(ch);
	}

	/**
	 * Returns null for null or empty input, and also when any of the listed cipher exceptions is
	 * caught.
	 */
	public static String decrypt(String crptText) {
		String result = null;
		if(crptText != null && crptText.length() > 0)
		{
			SecretKey key = null;
			String password = "PLACEHOLDER_DESEDE_KEY24";
			key = new SecretKeySpec(password.getBytes(), "DESede");
			try {
				Cipher cipher = Cipher.getInstance("DESede");
				cipher.init(Cipher.DECRYPT_MODE, key);
				byte []temp = hexToBytes(crptText);
				result = new String(cipher.doFinal(temp));
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (NoSuchPaddingException e2) {
				e2.printStackTrace();
			} catch (InvalidKeyException e3) {
				e3.printStackTrace();
			} catch (IllegalBlockSizeException e4) {
				e4.printStackTrace();
			} catch (BadPaddingException e5) {
				e5.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Each pair of characters forms one byte, high digit first: "A3" gives 10 << 4 | 3 = 0xA3. The
	 * input is upper-cased first, so lower-case digits work, and an odd final character is
	 * dropped.
	 */
	public static byte[] hexToBytes(String hexString)
	    {
	        if (hexString == null || hexString.equals("")) {
	            return null;
	        }
	        hexString = hexString.toUpperCase();
	        int length = hexString.length() / 2;
	        char[] hexChars = hexString.toCharArray();
	        byte[] d = new byte[length];
	        for (int i = 0; i < length; i++)
	        {
	            int pos = i * 2;
	            int part1 = hexValue(hexChars[pos]) << 4;
	            int part2 = hexValue(hexChars[pos + 1]);
	            d[i] = (byte) (part1 | part2);
	        }

	        return d;
	    }
}
