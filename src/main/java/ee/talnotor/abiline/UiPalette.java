/*
 * Holds a fixed set of ARGB colours. Each is chosen once in the constructor from the dark flag,
 * and the fields are final, so a palette never changes after it is built.
 */
package ee.talnotor.abiline;

/** The app's colours for the light and the dark theme. */
final class UiPalette {
    final boolean dark;
    final int background, ink, muted, tile, tileText, tileIcon, tileBorder, accent, accentText, error, confirm;

    /**
     * Every value has alpha FF, so all of these colours are fully opaque.
     */
    UiPalette(boolean dark) {
        this.dark = dark;
        background = dark ? 0xFF10151C : 0xFFF3F6FA;
        ink = dark ? 0xFFE9EEF5 : 0xFF17212D;
        muted = dark ? 0xFFA7B2C0 : 0xFF566273;
        tile = dark ? 0xFF1C2633 : 0xFFFFFFFF;
        tileText = dark ? 0xFFE2ECF8 : 0xFF1B3659;
        tileIcon = dark ? 0xFF8DBBF2 : 0xFF2C6AB3;
        tileBorder = dark ? 0xFF2F3C4C : 0xFFD3DBE6;
        accent = dark ? 0xFF8DBBF2 : 0xFF1F5FA8;
        accentText = dark ? 0xFF0B1A2C : 0xFFFFFFFF;
        error = dark ? 0xFFFF9C8F : 0xFFB3261E;
        confirm = dark ? 0xFF82D99A : 0xFF1D7A3A;
    }
}
