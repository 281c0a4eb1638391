/*
 * Encrypts a string with AES under a key derived from a passphrase and returns the ciphertext as
 * uppercase hex. encryptToHex runs the whole flow: the passphrase bytes seed deriveAesKey, the
 * resulting 128-bit key goes to aesEncrypt, and toHex writes each ciphertext byte as two digits
 * through appendHexByte.
 */
package valneria.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher
{

	public static void appendHexByte(StringBuffer buffer, byte byteValue)
	{
		final char hexDigits[] = "0123456789ABCDEF".toCharArray();
		// Masking after the shift drops sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 &
		// 0xf is 0xA, giving "A"; then -85 & 0xf is 0xB, giving "AB".
		buffer.append(hexDigits[byteValue >> 4 & 0xf]).append(hexDigits[byteValue & 0xf]);
	}

	public static String encryptToHex(String key, String clear) throws Exception
	{
		// String.getBytes() uses the platform default charset, so the same key or text can give
		// different bytes on a device with another default.
		byte[] encrypted = aesEncrypt(deriveAesKey(key.getBytes()), clear.getBytes());
		return toHex(encrypted);
	}

	public static byte[] aesEncrypt(byte[] keyBytes, byte[] clear) throws Exception
	{
		SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	// Derives a 128-bit AES key from a SHA1PRNG seeded with the given bytes
	public static byte[] deriveAesKey(byte[] key) throws Exception
	{
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(key);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		byte[] keyBytes = skey.getEncoded();
		
		return keyBytes;
	}

	public static String toHex(byte[] raw)
	{
		if (raw == null)
		{
			return "";
		}
		// Each byte becomes exactly two characters, so the capacity is sized once; a null array
		// gives an empty string.
		final StringBuffer hex = new StringBuffer(2 * raw.length);
		for (int i = 0; i < raw.length; i++)
		{
			appendHexByte(hex, raw[i]);
		}
		return hex.toString();
	}
}
