package transform;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import valneria.utils.BitmapUtils;

/**
 * Picasso transformation that crops the loaded image to a circle (the member avatar).
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = BitmapUtils.cropCircle(source);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "circle";
    }
}
