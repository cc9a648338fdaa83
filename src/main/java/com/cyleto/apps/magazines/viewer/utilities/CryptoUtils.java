/*
 * Encrypts an account name with AES in CBC mode under a key built from a fixed prefix, and makes
 * SHA-1 and MD5 digests, all returned as lowercase hex strings. encryptForContext gets the account
 * name, builds the key with getKeyPrefix and calls encrypt. encrypt pads the key with zeros and
 * the text with spaces to a block boundary, then hex-encodes the cipher output. Errors inside
 * encrypt are rethrown unchecked through sneakyThrow, so encryptForContext catches Exception and
 * falls back to an empty string.
 */
package com.cyleto.apps.magazines.viewer.utilities;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	
	
	/** The Constant iv stores the Initialization Vector as String. */
	private static String iv = "+{_P)O(I*U&Y^T%R";

	/**
	 * Encrypts the text with AES/CBC, using the key padded with zeros to 32
	 * characters, and returns the result as hex.
	 *
	 * @param text the text to encrypt
	 * @param otherKey the key
	 * @return the encrypted text as hex
	 */
	public static String encrypt(String text, String otherKey)
			 {
		try {
			// The key gets '0' characters until it is 32 long, so a key of 22 characters gets ten
			// zeros. Keys of 32 characters or more are used unchanged.
			if(otherKey.length()<32)
			{
				StringBuilder sb=new StringBuilder(otherKey);
				do {
					sb.append("0");				} while(sb.length() <32);
				otherKey=sb.toString();
			}
			
			// CBC needs a 16-byte IV, and it comes from the bytes of the fixed iv string, so the
			// same key and text always give the same output.
			IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
			SecretKeySpec keySpec = new SecretKeySpec(otherKey.getBytes(),
					"AES");
			Cipher cipher;
			byte[] encrypted = null;

			try {
				// NoPadding makes the cipher reject input that is not a multiple of 16 bytes,
				// which is why the text goes through pad first.
				cipher = Cipher.getInstance("AES/CBC/NoPadding");

				cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
				encrypted = cipher.doFinal(CryptoUtils.pad(text).getBytes());
			} catch (Exception e) {
				// Only the message is kept, with an [encrypt] prefix; the outer catch then
				// rethrows it.
				throw new Exception("[encrypt] " + e.getMessage());
			}
			return CryptoUtils.toHex(encrypted);
		} catch (Throwable t) {
			// sneakyThrow throws by itself; the throw keyword here only tells the compiler that
			// this path ends.
			throw sneakyThrow(t);
		}
	}

	private static String pad(String s) {
		// This always adds between 1 and 16 spaces: a 3-character text gets 13 to reach 16, and a
		// 16-character text gets a full 16 more to reach 32.
		int length = 16 - s.length() % 16;
		for (int i = 0; i < length; i++) {
			s += ' ';
		}
		return s;
	}

	private static String toHex(byte[] bytes) {
		
		String str = "";
		if (bytes == null) {
			str = null;
		} else {
			int len = bytes.length;
			for (int i = 0; i < len; i++) {
				// Masking with 0xff turns a signed byte into 0..255, and values below 16 get a
				// leading zero so each byte is two digits: 10 becomes 0a, -1 becomes ff.
				if ((bytes[i] & 0xff) < 16) {
					str = str + "0" + Integer.toHexString(bytes[i] & 0xff);
				} else {
					str = str + Integer.toHexString(bytes[i] & 0xff);
				}
			}
		}
		return str;
	}

	
	/**
	 * Returns the hex ciphertext of the account name under the key from getKeyPrefix, or an empty
	 * string when there is no account name or encrypt throws.
	 */
	public static String encryptForContext(Context context, String key) {
	    String encryptedKey = "";

	    String name = AppUtils.getAccountName(context);

	    if (!TextUtils.isEmpty(name)) {
	        String keyPrefix = getKeyPrefix(context, key);

	        if (!TextUtils.isEmpty(name)) {
	            try {
	                // encrypt can deliver checked exceptions unchecked, so catching Exception is
	                // what keeps them from escaping this method.
	                encryptedKey = CryptoUtils.encrypt(name, keyPrefix);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    return encryptedKey;
	}

	public static String getKeyPrefix(Context context, String key) {
	    return "comsamappsmagazines" + key;
	  }
	
	/**
	 * Sha1.
	 *
	 * @param text the text
	 * @return the SHA-1 hash as hex, or the text itself if hashing fails
	 */
	public static String sha1(String text) {

		String sha1 = text;
		try {
			MessageDigest crypt = MessageDigest.getInstance("SHA-1");

			crypt.reset();
			// The text is hashed as UTF-8; if either exception occurs, the unhashed text set at
			// the start is returned.
			crypt.update(text.getBytes("utf-8"));
			sha1 = toHexPadded(crypt.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sha1;

	}

	public static String md5(final String s) {
		final String MD5 = "MD5";

		try {
			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);

			// Unlike sha1, this uses the platform default charset for the bytes.
			digest.update(s.getBytes());

			byte messageDigest[] = digest.digest();

			// Create Hex String
			return toHexPadded(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the decimal hashCode of the text is returned instead, which
			// is neither hex nor 32 characters long.
			return String.valueOf(s.hashCode());
		}
	}

	/**
	 * Uses the same two-digits-per-byte encoding as toHex but never returns null; a 20-byte SHA-1
	 * digest gives 40 characters and a 16-byte MD5 digest gives 32.
	 */
	private static String toHexPadded(byte[] buf) {

		StringBuilder result = new StringBuilder();

		for (int i = 0; i < buf.length; i++) {

			String t = Integer.toHexString(0xFF & buf[i]);
			if (t.length() == 1) {
				result.append('0');
			}
			result.append(t);
		}
		return result.toString();

	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased at runtime, so the cast checks nothing and the original throwable, checked
		// or not, is thrown as it is.
		throw (T) thrown;
	}
}
