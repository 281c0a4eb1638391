// Stand-in for me.itangqi.waveloadingview.WaveLoadingView (tangqi92's wave gauge, served only by JitPack):
// a small working replacement with the members the app calls. It fills its square up to the given level
// with a wave of the given colour and amplitude, draws the border and writes the top and bottom titles.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only SQUARE exists here, while the library also offers other shapes such as CIRCLE and TRIANGLE.
 */
public class WaveLoadingView extends View {

    public enum ShapeType {
        SQUARE
    }

    private ShapeType shapeType = ShapeType.SQUARE;
    private String topTitle;
    private String bottomTitle;
    private int progressValue = 50;
    private int amplitudeRatio = 50;
    private float borderWidth = 0f;

    private final Paint topTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bottomTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        topTitlePaint.setTextAlign(Paint.Align.CENTER);
        bottomTitlePaint.setTextAlign(Paint.Align.CENTER);
        topTitlePaint.setColor(Color.DKGRAY);
        bottomTitlePaint.setColor(Color.WHITE);
        topTitlePaint.setTextSize(spToPx(12f));
        bottomTitlePaint.setTextSize(spToPx(16f));
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
    }

    private float spToPx(float sp) {
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The shape is stored but onDraw never reads it, so this stub always paints a square.
     */
    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
        invalidate();
    }

    public void setTopTitleColor(int color) {
        topTitlePaint.setColor(color);
        invalidate();
    }

    public void setTopTitleSize(float sp) {
        topTitlePaint.setTextSize(spToPx(sp));
        invalidate();
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
        invalidate();
    }

    public void setBottomTitleColor(int color) {
        bottomTitlePaint.setColor(color);
        invalidate();
    }

    public void setBottomTitleSize(float sp) {
        bottomTitlePaint.setTextSize(spToPx(sp));
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    /** Wave height in thousandths of the view's height, 0 to 100. */
    public void setAmplitudeRatio(int ratio) {
        amplitudeRatio = Math.max(0, Math.min(100, ratio));
        invalidate();
    }

    /** Fill level in percent, 0 to 100. */
    public void setProgressValue(int progress) {
        progressValue = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * The wave is drawn standing still at a fixed phase, and nothing here animates it, unlike the
     * library, which keeps the wave moving.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // The level line sits progressValue percent up from the bottom; the wave runs one period
        // across the width around it.
        float level = h * (100 - progressValue) / 100f;
        float amplitude = progressValue == 0 ? 0 : h * amplitudeRatio / 1000f;
        wavePath.reset();
        wavePath.moveTo(0, h);
        for (int x = 0; x <= (int) w; x += 4) {
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / w));
        }
        wavePath.lineTo(w, level);
        wavePath.lineTo(w, h);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);

        if (borderWidth > 0) {
            float half = borderWidth / 2;
            canvas.drawRect(half, half, w - half, h - half, borderPaint);
        }
        if (topTitle != null) {
            canvas.drawText(topTitle, w / 2, h * 0.3f - (topTitlePaint.descent() + topTitlePaint.ascent()) / 2, topTitlePaint);
        }
        if (bottomTitle != null) {
            canvas.drawText(bottomTitle, w / 2, h * 0.8f - (bottomTitlePaint.descent() + bottomTitlePaint.ascent()) / 2, bottomTitlePaint);
        }
    }
}
