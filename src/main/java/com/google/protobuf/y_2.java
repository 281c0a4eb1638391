/*
 * Static helpers used by protobuf code: hash functions, UTF-8 decoding and checking, null checks
 * and message merging. The nested interfaces describe typed random-access lists and number-keyed
 * enum lookups.
 */
package com.google.protobuf;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;

public final class y_2 {
    public static final Charset a = Charset.forName("UTF-8");
    public static final byte[] b;

    static {
        Charset.forName("ISO-8859-1");
        b = new byte[0];
        ByteBuffer.wrap(b);
        CodedInputStream.newInstance(b);
    }

    public static boolean g(byte[] bytes) {
        return Utf8.isValidUtf8(bytes);
    }

    /**
     * Folds the high and low 32 bits together with XOR, so 1L << 32 hashes to 1.
     */
    public static int f(long value) {
        return (int) (value ^ (value >>> 32));
    }

    /**
     * Gives the same values as Boolean.hashCode.
     */
    public static int c(boolean value) {
        return value ? 1231 : 1237;
    }

    /**
     * Both arguments must be MessageLite instances, or the casts throw ClassCastException.
     */
    public static Object h(Object destination, Object source) {
        return ((MessageLite) destination).toBuilder().mergeFrom((MessageLite) source).buildPartial();
    }

    /**
     * Runs the standard 31-multiplier string-style hash over the given range, starting from the
     * supplied seed.
     */
    public static int i(int hash, byte[] bytes, int offset, int length) {
        for (int index = offset; index < offset + length; index++) {
            hash = (hash * 31) + ((int) bytes[index]);
        }
        return hash;
    }

    public interface a_2 extends i_2<Boolean> {

    }

    public static <T> T a(T value) {
        Objects.requireNonNull(value);
        return value;
    }

    public static <T> T b(T value, String message) {
        Objects.requireNonNull(value, message);
        return value;
    }

    public static String j(byte[] bytes) {
        return new String(bytes, a);
    }

    public static int d(byte[] bytes) {
        return e(bytes, 0, bytes.length);
    }

    /**
     * Seeds the hash with the length, so one byte of value 5 gives 1 * 31 + 5 = 36. A result of 0,
     * as for an empty range, is turned into 1.
     */
    public static int e(byte[] bytes, int offset, int length) {
        int hash = i(length, bytes, offset, length);
        if (hash == 0) {
            return 1;
        }
        return hash;
    }

    public interface b_2 extends i_2<Double> {

    }

    public interface c_2 {
        int getNumber();
    }

    public interface d_2<T extends c_2> {
        T a(int number);
    }

    public interface f_2 extends i_2<Float> {

    }

    public interface g_2 extends i_2<Integer> {
        void L(int value);

        int q0(int index);

        g_2 j(int capacity);
    }

    public interface e_2 {
        boolean a(int value);
    }

    public interface h_2 extends i_2<Long> {

    }

    public interface i_2<E> extends List<E>, RandomAccess {
        boolean G0();

        void D();

        i_2<E> j(int capacity);
    }
}
