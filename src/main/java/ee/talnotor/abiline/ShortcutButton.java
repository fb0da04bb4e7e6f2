/*
 * A Button styled as a shortcut tile: a bold, multi-line, hyphenated label sits under a 20dp icon
 * on a rounded, bordered surface with a ripple. A chevron is drawn over the top-right corner on
 * every draw. All colours come from the given UiPalette.
 */
package ee.talnotor.abiline;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.Layout;
import android.view.Gravity;
import android.widget.Button;

final class ShortcutButton extends Button {
    private final UiIcon chevron;
    /**
     * Converts dp to pixels and rounds the result. For example, at density 2.75, dp(16) = 44.
     */
    private int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }
    ShortcutButton(Context context, UiPalette palette, String label, String icon) {
        super(context);
        setText(label);
        // Soft hyphens are stripped so screen readers read the plain label
        setContentDescription(label.replace("\u00AD", ""));
        setAllCaps(false);
        setTextSize(13);
        setTextColor(palette.tileText);
        setTypeface(null, Typeface.BOLD);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // TextView and View keep separate minimum sizes, so both are cleared here and both are set
        // for height.
        setMinWidth(0);
        setMinimumWidth(0);
        setMinHeight(dp(76)); setMinimumHeight(dp(76));
        setPadding(dp(3), dp(8), dp(3), dp(8)); setIncludeFontPadding(false);
        // With no line limit, long labels wrap in full instead of being cut off.
        setSingleLine(false); setMaxLines(Integer.MAX_VALUE);
        setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY); setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
        UiIcon drawable = new UiIcon(icon, palette.tileIcon); drawable.setBounds(0, 0, dp(20), dp(20));
        setCompoundDrawables(null, drawable, null, null); setCompoundDrawablePadding(dp(5));
        GradientDrawable surface = new GradientDrawable(); surface.setColor(palette.tile); surface.setCornerRadius(dp(16));
        surface.setStroke(dp(1), palette.tileBorder);
        // Only the mask's shape matters, so its opaque fill keeps the ripple inside the rounded
        // corners.
        GradientDrawable mask = new GradientDrawable(); mask.setColor(0xFFFFFFFF); mask.setCornerRadius(dp(16));
        // Dark palettes get a light ripple and light palettes a dark one.
        setBackground(new RippleDrawable(ColorStateList.valueOf(palette.dark ? 0x33FFFFFF : 0x221B3659), surface, mask));
        // The chevron is built once and reused on every draw.
        setElevation(dp(3)); chevron = new UiIcon("chevron", palette.tileIcon);
    }
    // Draws a small chevron in the top-right corner
    @Override protected void onDraw(Canvas canvas) { super.onDraw(canvas); chevron.setBounds(getWidth() - dp(17), dp(7), getWidth() - dp(7), dp(17)); chevron.draw(canvas); }
}
