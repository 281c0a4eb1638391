// Stand-in for the badge view of the BadgeView library (q.rorbin.badgeview.QBadgeView), which is
// not served by Maven Central. It draws a red number badge in a corner of the target view, on the
// target's overlay.
package badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

/**
 * Draws on the target's ViewOverlay, so the view tree stays as it was, unlike QBadgeView, whose
 * bindTarget moves the target into a new container inside the target's parent.
 */
public class BadgeAttacher implements Badge {

    public final Context context;
    public View target;
    public int count;
    public int gravity = Gravity.TOP | Gravity.END;
    public final BadgeDrawable drawable = new BadgeDrawable();
    public final View.OnLayoutChangeListener layoutListener =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> drawable.setBounds(0, 0, right - left, bottom - top);

    public BadgeAttacher(Context context) {
        this.context = context;
    }

    /** Puts the badge on target (moving it off a previous one) and returns it. */
    public Badge bindTarget(View target) {
        if (this.target != null) {
            this.target.getOverlay().remove(drawable);
            this.target.removeOnLayoutChangeListener(layoutListener);
        }
        this.target = target;
        if (target != null) {
            drawable.setBounds(0, 0, target.getWidth(), target.getHeight());
            target.getOverlay().add(drawable);
            target.addOnLayoutChangeListener(layoutListener);
        }
        return this;
    }

    @Override
    public Badge setCount(int count) {
        this.count = count;
        drawable.invalidateSelf();
        if (target != null) {
            target.invalidate();
        }
        return this;
    }

    @Override
    public Badge setGravity(int gravity) {
        this.gravity = gravity;
        drawable.invalidateSelf();
        return this;
    }

    public class BadgeDrawable extends Drawable {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            // A negative count hides the badge here just as 0 does, unlike QBadgeView, which draws
            // a dot with no number for a negative count.
            if (count <= 0) {
                return;
            }
            float density = context.getResources().getDisplayMetrics().density;
            String text = count > 99 ? "99+" : String.valueOf(count);
            paint.setTextSize(10 * density);
            float radius = Math.max(8 * density, paint.measureText(text) / 2 + 4 * density);
            int absolute = Gravity.getAbsoluteGravity(gravity, target != null ? target.getLayoutDirection() : View.LAYOUT_DIRECTION_LTR);
            float x = (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT
                    ? getBounds().left + radius : getBounds().right - radius;
            float y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                    ? getBounds().bottom - radius : getBounds().top + radius;
            paint.setColor(Color.rgb(229, 57, 53));
            canvas.drawCircle(x, y, radius, paint);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
