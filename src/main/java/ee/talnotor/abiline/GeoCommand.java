/*
 * Parses arrival-reminder commands in Estonian or English into a place name and a reminder text,
 * with length limits. It also gives the helpers used to compare a spoken place with stored aliases
 * and names through one normal form. Coordinates and radius are checked before a place is
 * accepted.
 */
package ee.talnotor.abiline;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class GeoCommand {
    final String place, text;
    GeoCommand(String place, String text) { this.place=place; this.text=text; }
    /**
     * Applies NFC, root-locale lower case, collapses any Unicode or ASCII whitespace to single
     * spaces and strips trailing sentence punctuation, so spoken and typed forms compare equal.
     */
    static String normal(String value) { return Normalizer.normalize(value, Normalizer.Form.NFC).toLowerCase(Locale.ROOT).trim().replaceAll("[\\p{Z}\\s]+", " ").replaceAll("[.!?]+$", "").trim(); }

    static GeoCommand parse(String command) {
        // The lazy place group stops at the first "tuleta meelde"; the Estonian form is tried
        // before the English one.
        Matcher m = Pattern.compile("(?iu)^kui jõuan\\s+(.+?)\\s*[,;:]?\\s+tuleta (?:mulle )?meelde\\s*[,;:]?\\s+(?:et\\s+)?(.+)$").matcher(command.trim());
        if (!m.matches()) m = Pattern.compile("(?i)^when I (?:arrive (?:at|in)|get to)\\s+(.+?)\\s*[,;:]?\\s+remind me to\\s+(.+)$").matcher(command.trim());
        if (!m.matches()) throw new IllegalArgumentException(I18n.english ? I18n.es("Say: When I arrive at Hardware store, remind me to buy screws.") : "Ütle: Kui jõuan ehituspoodi, tuleta meelde kruvid osta.");
        String place = m.group(1).replaceAll("[,;:]$", "").trim(), text = m.group(2).trim().replaceAll("[.!?]+$", "");
        // The place may be at most 80 characters and the text at most 500.
        if (place.isEmpty() || place.length()>80 || text.isEmpty() || text.length()>500) throw new IllegalArgumentException(I18n.english ? I18n.es("Use a short place name and reminder (up to 500 characters).") : "Kasuta lühikest kohanime ja kuni 500 märgiga meeldetuletust.");
        return new GeoCommand(place, text);
    }
    /**
     * Maps a base name to the form used after "kui jõuan": "kodu" becomes "koju", "töö" becomes
     * "tööle", and "ehituspood" becomes "ehituspoodi".
     */
    static String suggestedAlias(String name) { String n=normal(name); if (n.equals("kodu")) return "koju"; if (n.equals("töö")) return "tööle"; if (n.endsWith("pood")) return n+"i"; return n; }
    /**
     * An empty command never matches; otherwise the normalized command may equal the alias, the
     * name, or the suggested form of either.
     */
    static boolean matches(String command, String alias, String name) { String c=normal(command); return !c.isEmpty() && (c.equals(normal(alias)) || c.equals(normal(name)) || c.equals(suggestedAlias(alias)) || c.equals(suggestedAlias(name))); }
    /**
     * Throws instead of returning a value; it accepts latitude from -90 to 90, longitude from -180
     * to 180 and a radius from 100 to 1000.
     */
    static void coordinates(double lat, double lon, int radius) { if (!Double.isFinite(lat) || !Double.isFinite(lon) || lat<-90||lat>90||lon<-180||lon>180||radius<100||radius>1000) throw new IllegalArgumentException(I18n.english ? I18n.es("Check coordinates and radius (100–1000 m).") : "Kontrolli koordinaate ja raadiust (100–1000 m)."); }
}
