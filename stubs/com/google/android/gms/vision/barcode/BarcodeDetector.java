// Stand-in for play-services-vision's BarcodeDetector (Play services are not rebuilt here): decodes
// the frame's luminance with ZXing. A value keeps one id for the detector's life, so a code held
// in front of the camera is one tracked item.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {
    private final int formats;
    private final Map<String, Integer> ids = new HashMap<>();

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> result = new SparseArray<>();
        ByteBuffer data = frame.getGrayscaleImageData();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        if (data == null || width <= 0 || height <= 0) {
            return result;
        }
        byte[] bytes = new byte[data.remaining()];
        data.duplicate().get(bytes);
        MultiFormatReader reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> wanted = zxingFormats();
        // An empty list, from ALL_FORMATS or only unmapped bits, leaves ZXing trying all its
        // formats, unlike the real detector, which keeps to those asked for.
        if (!wanted.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        try {
            // Decodes at most one code per frame, where the real detector returns every code it
            // finds.
            Result decoded = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(bytes, width, height, 0, 0, width, height, false))));
            Barcode barcode = new Barcode();
            barcode.rawValue = decoded.getText();
            barcode.displayValue = decoded.getText();
            barcode.format = visionFormat(decoded.getBarcodeFormat());
            ResultPoint[] points = decoded.getResultPoints();
            barcode.cornerPoints = new Point[points == null ? 0 : points.length];
            for (int i = 0; i < barcode.cornerPoints.length; i++) {
                barcode.cornerPoints[i] = new Point((int) points[i].getX(), (int) points[i].getY());
            }
            Integer id = ids.get(barcode.rawValue);
            if (id == null) {
                id = ids.size() + 1;
                ids.put(barcode.rawValue, id);
            }
            result.put(id, barcode);
        } catch (Exception notFound) {
            // no code in this frame
        }
        return result;
    }

    private List<BarcodeFormat> zxingFormats() {
        List<BarcodeFormat> list = new ArrayList<>();
        if ((formats & Barcode.QR_CODE) != 0) list.add(BarcodeFormat.QR_CODE);
        if ((formats & Barcode.CODE_39) != 0) list.add(BarcodeFormat.CODE_39);
        if ((formats & Barcode.CODE_128) != 0) list.add(BarcodeFormat.CODE_128);
        if ((formats & Barcode.EAN_13) != 0) list.add(BarcodeFormat.EAN_13);
        return list;
    }

    private static int visionFormat(BarcodeFormat format) {
        switch (format) {
            case QR_CODE: return Barcode.QR_CODE;
            case CODE_39: return Barcode.CODE_39;
            case CODE_128: return Barcode.CODE_128;
            case EAN_13: return Barcode.EAN_13;
            // Other formats come back as 0 here; the real detector gives each its own code, such
            // as PDF417.
            default: return Barcode.ALL_FORMATS;
        }
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
