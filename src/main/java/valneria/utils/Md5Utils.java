/*
 * Hashes a string's bytes in the platform default charset with MessageDigest MD5 and returns the
 * digest as lowercase hex. Each of the 16 bytes becomes two characters, giving 32 in all.
 */
package valneria.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     *  32位小写MD5.
     */
    public static String md5(final String s) {       
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(s)) return "";
        try {
            // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");

            // 计算后获得字节数组
            byte[] bytes = md.digest(s.getBytes());

            // 把数组每一字节换成16进制连成md5字符串
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF makes the byte unsigned, so the byte -1 gives "ff" rather than
                // a sign-extended "ffffffff".
                String x = Integer.toHexString(b & 0xFF);
                // Single-digit values are zero-padded, for example 0x0A becomes "0a", which keeps
                // every byte at two characters.
                if (x.length() == 1) {
                    x = "0" + x;
                }
                hex.append(x);
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; the empty string then looks the same as the result
        // for empty input.
        return "";
    }
}
