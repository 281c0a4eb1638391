/*
 * Encrypts and decrypts with AES in ECB mode with PKCS5 padding. Text passes through UTF-8 bytes
 * and an uppercase hex form. encryptToHex runs content to UTF-8 to encryptBytes to toHex, and
 * decryptHex reverses that through hexToBytes, decryptBytes and a UTF-8 string. Both cipher
 * methods derive the key from a string through makeKey, so encryption and decryption must be given
 * the same key string. Failures are printed, not thrown, and show up as null results.
 */
package app.feature;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 ECB PKCS5 對稱式加解密工具類別。
 *
 * 注意：使用 ECB 模式，故不支援 IV 參數。
 * 金鑰長度不正確會自動 pad 或截斷為 32 bytes。
 */
public class AesCrypto {

    public static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255, so toHexString gives at most
            // two digits. For example, byte -1 becomes 255, which gives "ff" and then "FF".
            String str = Integer.toHexString(buf[i] & 0xFF);
            // Single-digit values get a leading zero so each byte always takes two characters. For
            // example, byte 10 gives "a", which becomes "0A".
            if (str.length() == 1) {
                result.append("0");
            }
            result.append(str);
        }

        return result.toString().toUpperCase();
    }

    /**
     * Builds the key from text: null is treated as empty, shorter text is right-padded with '0'
     * characters, and longer text is cut to 32 characters before UTF-8 encoding. For example,
     * "abc" becomes "abc" followed by 29 '0' characters.
     */
    public static SecretKeySpec makeKey(String text) {
        if (text == null) text = "";

        SecretKeySpec key2 = null;

        StringBuffer strBuf = new StringBuffer(32);
        strBuf.append(text);

        while (strBuf.length() < 32) {
            strBuf.append("0"); // pad with '0'...
        }

        if (strBuf.length() > 32) {
            strBuf.setLength(32);
        }

        byte[] key = null;
        try {
            key = strBuf.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        key2 = new SecretKeySpec(key, "AES");

        return key2;
    }

    /**
     * 解密 Hex 字串，回傳明碼 String。
     */
    public static String decryptHex(String inputHex, String key) {
        byte[] encrypted = null;
        try {
            // If parsing throws, encrypted stays null, and decryptBytes catches any resulting
            // exception and returns null.
            encrypted = hexToBytes(inputHex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] decrypted = decryptBytes(encrypted, key);

        // A null here means the cipher step failed, for example on a wrong key or corrupt data,
        // and it is passed on as null.
        if (decrypted == null) return null;

        String outputStr = null;
        try {
            outputStr = new String(decrypted, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return outputStr;
    }

    /**
     * 解密 byte array。
     */
    public static byte[] decryptBytes(byte[] def_value, String secret_key) {
        byte[] decrypted = null;

        try {
            SecretKeySpec skey = makeKey(secret_key);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skey);
            // doFinal removes the PKCS5 padding. A mismatched key or damaged input can fail the
            // padding check, which the catch below turns into a null result.
            decrypted = cipher.doFinal(def_value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decrypted;
    }

    /**
     * 加密字串，回傳 Hex 字串。
     */
    public static String encryptToHex(String content, String key) {
        byte[] byteSrc = null;
        try {
            byteSrc = content.getBytes("UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The ciphertext is always a whole number of 16-byte blocks. A 5-byte input gives 16
        // bytes, which is 32 hex characters.
        byte[] byteEnc = encryptBytes(byteSrc, key);
        return toHex(byteEnc);
    }

    /**
     * 加密 byte array。
     */
    public static byte[] encryptBytes(byte[] def_value, String secret_key) {
        byte[] encrypted = null;

        try {
            SecretKeySpec skey = makeKey(secret_key);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skey);
            encrypted = cipher.doFinal(def_value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    /**
     * Parses pairs of hex digits; a null input gives an empty array. Because len is length/2, an
     * odd trailing digit is dropped, and a non-hex pair throws NumberFormatException. For example,
     * "0aFF" gives {10, -1}.
     */
    public static byte[] hexToBytes(String inputHex) {
        int len = 0;
        byte[] out = null;

        if (inputHex == null) return new byte[0];
        inputHex = inputHex.toLowerCase();

        len = inputHex.length() / 2;
        out = new byte[len];

        for(int i = 0; i < len; i++) {
            String ss = inputHex.substring(i*2, i*2+2);
            // Values from 128 to 255 wrap to negative bytes when cast. For example, "ff" parses to
            // 255 and is stored as -1.
            out[i] = (byte) (Integer.parseInt(ss, 16) & 0xFF);
        }

        return out;
    }

}
