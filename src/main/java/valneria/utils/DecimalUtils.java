/*
 * Stateless decimal arithmetic on numeric strings, done in BigDecimal so that results avoid binary
 * floating-point error. The add, subtract, multiply and divide methods first pass each operand
 * through isNumeric and replace anything it rejects with "0". formatScale and negate2 skip that
 * check. Two helpers turn float and double values into text without a trailing ".0" or exponent
 * notation.
 */
package valneria.utils;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 數值處理工具類
 * 提供高精度的數值計算功能
 */
public class DecimalUtils {

    /**
     * 加法運算
     */
    public static String add2(String v1, String v2) {
        // Null or malformed operands count as zero, so add2("abc", "2") returns "2".
        v1 = isNumeric(v1) ? v1 : "0";
        v2 = isNumeric(v2) ? v2 : "0";
        
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        
        return b1.add(b2).toString();
    }

    /**
     * 浮點數轉字串
     * 若有小數點則保留小數點，若無則轉為整數字串
     */
    public static String floatToString(float value) {
        // A float with a fraction keeps Float's text, so 2.5f gives "2.5", while 3.0f gives "3"
        // through BigDecimal, which also avoids exponent output for large whole values.
        return (value % 1) != 0 ? 
            String.valueOf(value) : 
            new BigDecimal(value).toBigInteger().toString();
    }

    /**
     * A calculator result without an exponent: 1.0E7 gives "10000000", while NaN and Infinity
     * stay as String.valueOf writes them.
     */
    public static String plainString(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return String.valueOf(value);
        // BigDecimal.valueOf goes through Double.toString, so 0.1 gives "0.1" and not the long
        // exact binary expansion.
        return BigDecimal.valueOf(value).toPlainString();
    }

    /**
     * 數值格式化
     */
    public static String formatScale(String value, int scale) {
        if (value == null) {
            value = "0";
        }
        
        if (scale < 0) {
            throw new IllegalArgumentException(
                "The scale must be a positive integer or zero");
        }
        
        // The value is not checked with isNumeric here, so a malformed string makes the BigDecimal
        // constructor throw NumberFormatException.
        BigDecimal b1 = new BigDecimal(value);
        BigDecimal b2 = new BigDecimal("1");
        
        // Dividing by one only rescales with half-up rounding: "2.345" at scale 2 gives "2.35",
        // and "2.344" gives "2.34".
        String result = b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toString();
        
        // An all-zero fraction is dropped: "3" at scale 2 gives "3.00", which is returned as "3".
        return result.matches("-?\\d+\\.0+") ? 
            result.substring(0, result.indexOf(".")) : result;
    }

    /**
     * 乘法運算
     */
    public static String multiply2(String v1, String v2) {
        v1 = isNumeric(v1) ? v1 : "0";
        v2 = isNumeric(v2) ? v2 : "0";
        
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        
        return b1.multiply(b2).toString();
    }

    /**
     * 數字驗證
     * 支援整數、小數及正負號
     */
    public static boolean isNumeric(String str) {
        if (str == null) return false;
        
        // Digits are required on both sides of a dot, so ".5", "5." and "1e3" are rejected, and
        // the arithmetic methods treat them as zero.
        return Pattern.compile("^([-+]?\\d+)(\\.\\d+)?$")
                     .matcher(str)
                     .matches();
    }

    /**
     * 取反運算
     */
    public static String negate2(String value) {
        // The input is used as given, without the isNumeric fallback the other operations apply.
        return new BigDecimal(value).negate().toString();
    }

    /**
     * 除法運算
     */
    public static String divide2(String v1, String v2, int scale) {
        // A non-numeric divisor becomes "0", and BigDecimal.divide then throws
        // ArithmeticException.
        v1 = isNumeric(v1) ? v1 : "0";
        v2 = isNumeric(v2) ? v2 : "0";
        
        if (scale < 0) {
            throw new IllegalArgumentException(
                "The scale must be a positive integer or zero");
        }
        
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        
        // With half-up rounding, divide2("1", "3", 2) gives "0.33" and divide2("2", "3", 2) gives
        // "0.67".
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 減法運算
     */
    public static String subtract2(String v1, String v2) {
        v1 = isNumeric(v1) ? v1 : "0";
        v2 = isNumeric(v2) ? v2 : "0";
        
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        
        // BigDecimal keeps the larger operand scale, so subtract2("5.50", "2") gives "3.50".
        return b1.subtract(b2).toString();
    }
}
