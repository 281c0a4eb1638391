// Part of the app API stand-in (AppApiHost): captcha codes by purpose and device uuid, drawn as a
// small grey PNG (digits of a 5x7 font with noise dots). A code is good for one check.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Captcha {
    private static final String[] FONT = {
            "01110100011001110101110011000101110", "00100011000010000100001000010001110",
            "01110100010000100010001000100011111", "11110000010000101110000010000111110",
            "00010001100101010010111110001000010", "11111100001111000001000011000101110",
            "00110010001000011110100011000101110", "11111000010001000100010000100001000",
            "01110100011000101110100011000101110", "01110100011000101111000010001001100"};
    private static final int SCALE = 4;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> CODES = new HashMap<>();

    private Captcha() {
    }

    /** A new code for the purpose ("login", "register") and device, and its image. */
    public static synchronized byte[] issue(String purpose, String uuid) throws IOException {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        CODES.put(purpose + ":" + uuid, code);
        return png(code);
    }

    /** The code the device's current image shows (what a person reads off it), or null. */
    public static synchronized String shown(String purpose, String uuid) {
        return CODES.get(purpose + ":" + uuid);
    }

    /** Forgets every issued code, as a fresh server. */
    public static synchronized void reset() {
        CODES.clear();
    }

    /** True when the typed code matches; the code is used up either way. */
    public static synchronized boolean check(String purpose, String uuid, String typed) {
        String code = CODES.remove(purpose + ":" + uuid);
        return code != null && code.equals(typed == null ? null : typed.trim());
    }

    static byte[] png(String digits) throws IOException {
        int width = (digits.length() * 6 + 2) * SCALE;
        int height = 9 * SCALE;
        byte[][] rows = new byte[height][width];
        for (byte[] row : rows) {
            java.util.Arrays.fill(row, (byte) 235);
        }
        for (int n = 0; n < digits.length(); n++) {
            String glyph = FONT[digits.charAt(n) - '0'];
            for (int gy = 0; gy < 7; gy++) {
                for (int gx = 0; gx < 5; gx++) {
                    if (glyph.charAt(gy * 5 + gx) == '1') {
                        for (int y = 0; y < SCALE; y++) {
                            for (int x = 0; x < SCALE; x++) {
                                rows[(gy + 1) * SCALE + y][((n * 6 + 1) + gx) * SCALE + x + SCALE] = (byte) 40;
                            }
                        }
                    }
                }
            }
        }
        for (int i = 0; i < width * height / 25; i++) {
            rows[RANDOM.nextInt(height)][RANDOM.nextInt(width)] = (byte) RANDOM.nextInt(256);
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (byte[] row : rows) {
                z.write(0);
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 0, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
