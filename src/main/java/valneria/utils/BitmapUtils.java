/*
 * Bitmap and drawable helpers for an Android app: tinting a drawable, drawing a barcode matrix as
 * a black-and-white bitmap, cropping to a centred circle or rounding corners, and decoding a
 * content Uri scaled down by a power-of-two sample size. The methods are independent static calls,
 * except that decodeSampledBitmap relies on lowerPowerOfTwo to pick its sample size and on App's
 * content resolver to open the image twice.
 */
package valneria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lib.valneria.App;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtils
{
	public static Drawable tintDrawable(Drawable drawable, int color) 
	{
		// Callers must use the returned wrapper, because the tint is set on it and not on the
		// drawable passed in.
		drawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(drawable, color);
		return drawable;
	}

	public static Bitmap createQrBitmap(String string, BarcodeFormat barcodeFormat, int dimension, int dimension2) throws WriterException, IllegalArgumentException
	{
		String text2 = string;
		// Empty text returns null instead of a bitmap, so callers must check for null before use.
		if (text2.length() == 0)
		{
			return null;
		}
		String textUTF8 = null;
		try
		{
			textUTF8 = text2;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException();
		}
		Map<EncodeHintType, String> qrParam = new HashMap<EncodeHintType, String>();
		// Without the UTF-8 hint, non-ASCII text may not be encoded as UTF-8 by the writer.
		qrParam.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix bitMatrix = (new MultiFormatWriter()).encode(textUTF8, barcodeFormat, dimension, dimension2, qrParam);

		// The bitmap takes the matrix's own size, not the requested dimension and dimension2.
		int androidWidth = bitMatrix.getWidth();
		int androidHeight = bitMatrix.getHeight();
		int[] androidPixels = new int[androidWidth * androidHeight];
		for (int i = 0; i < androidHeight; i++)
		{
			int offset = i * androidWidth;
			for (int j = 0; j < androidWidth; j++)
			{
				// Pixels are row-major, so row i starts at i * width; set modules become opaque
				// black and all others opaque white.
				androidPixels[offset + j] = (bitMatrix.get(j, i) ? 0xff000000 : 0xffffffff);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(androidWidth, androidHeight, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(androidPixels, 0, androidWidth, 0, 0, androidWidth, androidHeight);
		return bitmap;
	}

	public static Bitmap cropCircle(Bitmap bitmap) 
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The shorter side sets the square: a 400x300 bitmap gives 300, and the source rect on the
		// next lines runs from (50,0) to (350,300), so the crop is centred.
		int widthlight = width > height ? height : width;

		Bitmap output1 = Bitmap.createBitmap(widthlight, widthlight, Bitmap.Config.ARGB_8888);
		// 构建一个和SRC图片效果一样的新图片
		Canvas canvas = new Canvas(output1);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		final Rect rect = new Rect(0, 0, widthlight, widthlight);
		final RectF rect2f = new RectF(rect);
		// A corner radius of half the side turns the rounded rect into a full circle, which serves
		// as the mask for the next draw.
		canvas.drawRoundRect(rect2f, widthlight / 2, widthlight / 2, paint);
		// 用SRC_IN模式把原Bitmap堆到新的上面
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		final Rect src = new Rect((width - widthlight) / 2, (height - widthlight) / 2, (width - widthlight) / 2 + widthlight, (height - widthlight) / 2 + widthlight);
		canvas.drawBitmap(bitmap, src, rect2f, paint);
		return output1;
	}

	public static int lowerPowerOfTwo(double x)
	{
		// Floors x, then keeps its highest set bit: 5.7 gives 5, then 4; 0.5 gives 0, which is
		// raised to 1 below so the sample size stays valid.
		int floorPot = Integer.highestOneBit((int) Math.floor(x));

		if (floorPot == 0)
		{
			floorPot = 1;
		}
		return floorPot;
	}
	
	public static Bitmap roundCorners(Bitmap bitmap, float roundCorners)
	{
		Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circleBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// The canvas is cleared to transparent so everything outside the rounded rect stays
		// see-through; only the alpha of the grey paint matters as a mask.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundCorners, roundCorners, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// SRC_IN keeps the source pixels only where the rounded rect was drawn, so corners outside
		// the radius come out transparent.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		

		return circleBitmap;
	}
	
	public static Bitmap decodeSampledBitmap(Uri selectedImage, int size) throws FileNotFoundException, IOException
	{
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();

		InputStream stream = App.getInstance().getContentResolver().openInputStream(selectedImage);
		o.inJustDecodeBounds = true; // only the out... fields are filled, no pixels are allocated
		o.inDither = true;//optional
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
		BitmapFactory.decodeStream(stream , null, o);
		stream.close();
		
		// Define new picture size
		if ((o.outWidth == -1) || (o.outHeight == -1)) 
		{
			return null;
		}
		
		int originalSize = (o.outHeight > o.outWidth) ? o.outHeight : o.outWidth;
		// Integer division: a 3000-pixel longest side with size 1000 gives 3, lowerPowerOfTwo
		// turns that into 2, and the decoded image has a longest side of 1500.
		double Ratio = (originalSize > size) ? originalSize / size : 1.0;

		BitmapFactory.Options  options = new BitmapFactory.Options(); 
		options.inSampleSize = lowerPowerOfTwo(Ratio); // power of 2 not above the ratio
		options.inDither = true;//optional
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
		// The first stream was read and closed by the bounds pass, so a fresh one is opened for
		// the real decode.
		InputStream stream2 = App.getInstance().getContentResolver().openInputStream(selectedImage);
		Bitmap scaledBitmap = BitmapFactory.decodeStream(stream2, null, options); //Decode to Bitmap
		stream2.close();
		return scaledBitmap;
	}
}
