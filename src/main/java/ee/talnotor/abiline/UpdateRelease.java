/*
 * Reads a release's version code and name either from properties text or from the first match on
 * an HTML page, and builds its APK download address from the name. Both parsers go through the
 * constructor, which rejects a negative code or a name that NAME does not fully match.
 */
package ee.talnotor.abiline;

import java.io.StringReader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A direct-download release on updates.example: its version code and a version name that is safe in
 * the APK's address.
 */
final class UpdateRelease {
    /**
     * The name must be one to forty characters and start with a letter or digit. It may contain no
     * slash or space, so it can be inserted directly into the download address.
     */
    private static final Pattern NAME = Pattern.compile("[0-9A-Za-z][0-9A-Za-z._-]{0,39}");
    // The legacy /en/ page names the release as "Version 1.2 (12)".
    private static final Pattern LEGACY = Pattern.compile("(?i)version\\s+([0-9A-Za-z._-]+)\\s*\\((\\d{1,18})\\)");
    final long code;
    final String name;

    UpdateRelease(long code, String name) {
        if (code < 0) throw new IllegalArgumentException("Invalid version");
        if (name == null || !NAME.matcher(name).matches()) throw new IllegalArgumentException("Invalid version name");
        this.code = code;
        this.name = name;
    }

    String download() {
        return "https://updates.example/download/my-assistant-" + name + ".apk";
    }

    /** Reads /app-release.properties: versionCode=12 and versionName=1.2. */
    static UpdateRelease metadata(String text) throws Exception {
        Properties properties = new Properties();
        properties.load(new StringReader(text));
        String code = properties.getProperty("versionCode", "").trim();
        // A limit of 18 digits keeps the value below the long maximum, so parseLong cannot
        // overflow.
        if (!code.matches("\\d{1,18}")) throw new IllegalArgumentException("Invalid version");
        // A missing versionName becomes "", which NAME rejects in the constructor.
        return new UpdateRelease(Long.parseLong(code), properties.getProperty("versionName", "").trim());
    }

    static UpdateRelease legacyPage(String html) {
        Matcher matcher = LEGACY.matcher(html);
        // Only the first match on the page counts.
        if (!matcher.find()) throw new IllegalArgumentException("No release on the update page");
        // For example, "Version 1.2 (12)" gives code 12 and name 1.2. A name that LEGACY accepts
        // can still fail NAME if it is too long or starts with a dot, underscore or hyphen.
        return new UpdateRelease(Long.parseLong(matcher.group(2)), matcher.group(1));
    }
}
