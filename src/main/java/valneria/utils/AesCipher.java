package valneria.utils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher
{

	public static void appendHexByte(StringBuffer buffer, byte byteValue)
	{
		final char hexDigits[] = "0123456789ABCDEF".toCharArray();
		buffer.append(hexDigits[byteValue >> 4 & 0xf]).append(hexDigits[byteValue & 0xf]);
	}

	public static String encryptToHex(String key, String clear) throws Exception
	{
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

	// Derives a 128-bit AES key: the first 16 bytes of the SHA-256 of the given bytes, the same
	// key on every call and device
	public static byte[] deriveAesKey(byte[] key) throws Exception
	{
		byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
		
		return keyBytes;
	}

	public static String toHex(byte[] raw)
	{
		if (raw == null)
		{
			return "";
		}
		final StringBuffer hex = new StringBuffer(2 * raw.length);
		for (int i = 0; i < raw.length; i++)
		{
			appendHexByte(hex, raw[i]);
		}
		return hex.toString();
	}
}
