/*
 * Draws one filled shape in a single colour across the drawable's bounds, chosen by the name
 * string given at construction. The paint is set up once in the constructor and reused by every
 * draw, so alpha and colour-filter calls affect all later draws.
 */
package ee.talnotor.abiline;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A plain icon: one solid shape in the given colour; the chevron is a small triangle. */
final class UiIcon extends Drawable {
    private final String name;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    UiIcon(String name, int colour) {
        this.name = name;
        paint.setColor(colour);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Any name not listed here falls to the default case and draws a circle.
        switch (name) {
            case "chevron": {
                Path path = new Path();
                path.moveTo(b.left, b.top);
                // The apex sits on the right edge at the vertical centre, so the triangle points
                // right.
                path.lineTo(b.right, b.exactCenterY());
                path.lineTo(b.left, b.bottom);
                path.close();
                canvas.drawPath(path, paint);
                break;
            }
            case "calendar": case "add":
                canvas.drawRect(b, paint);
                break;
            case "mail": case "notes":
                // This band is inset a fifth of the height from the top and from the bottom. For
                // bounds 50 tall starting at 0, it runs from 10 to 40.
                canvas.drawRect(b.left, b.top + b.height() / 5f, b.right, b.bottom - b.height() / 5f, paint);
                break;
            default:
                // The radius is half the shorter side, so 40 by 30 bounds give a radius of 15 and
                // the circle stays inside.
                canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, paint);
        }
    }

    @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }
    @Override public void setColorFilter(ColorFilter filter) { paint.setColorFilter(filter); }
    /**
     * Reported as translucent because the chevron, band and circle leave parts of the bounds
     * unpainted.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
