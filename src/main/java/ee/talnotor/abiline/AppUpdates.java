/*
 * Decides whether the running build is the direct-download distribution and fetches release data
 * for it from the update server. check asks for a properties file and builds an UpdateRelease from
 * it. If the server answers with an HTML page or a 404, it parses the legacy English page instead.
 * fetch makes each request itself and follows redirects by hand, checking each one. It calls
 * Operation.check before every request and every chunk read, and caps the body size.
 */
package ee.talnotor.abiline;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

final class AppUpdates {
    static final String PLAY =
            "https://play.google.com/store/apps/details?id=ee.talnotor.abiline";
    /**
     * Lowercase hex SHA-256 of the single signing certificate that a direct build must carry. It
     * is compared as a string with the digest computed below.
     */
    private static final String DIRECT_CERT =
            "601cdada8892474d5336438d89580ec026799de244f0341aa14fbe17913ebd6c";

    // True only for builds not installed by Play and signed with the direct-download certificate.
    static boolean directDownload(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            String pkg = context.getPackageName();
            // A Play install returns false before signatures are looked at, so a Play build never
            // counts as direct even if it has the same certificate.
            if ("com.android.vending".equals(manager.getInstallerPackageName(pkg)))
                return false;
            PackageInfo info = manager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            // Zero signers or several signers are rejected, so only a build with exactly one
            // certificate can match.
            if (info.signatures == null || info.signatures.length != 1)
                return false;
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte value : digest)
                hex.append(String.format(Locale.ROOT, "%02x", value & 0xFF));
            return DIRECT_CERT.equals(hex.toString());
        } catch (Exception ignored) {
            // Any failure, such as a package lookup error, treats the build as not direct.
            return false;
        }
    }

    static UpdateRelease check() throws Exception {
        try {
            String metadata = fetch("/app-release.properties");
            // The text is trimmed and lowercased only for this test, so a leading "  <HTML" still
            // counts as a page. The untouched metadata is what gets parsed.
            String prefix =
                    metadata.trim().toLowerCase(Locale.ROOT);
            if (prefix.startsWith("<!doctype html") || prefix.startsWith("<html"))
                return UpdateRelease.legacyPage(fetch("/en/"));
            return UpdateRelease.metadata(metadata);
        } catch (FileNotFoundException missingMetadata) {
            return UpdateRelease.legacyPage(fetch("/en/"));
        }
    }

    private static String fetch(String path) throws Exception {
        URL url = new URL("https://updates.example" + path);
        // At most three requests are made, so at most two redirects are followed. A third redirect
        // response ends the loop and throws "Too many redirects".
        for (int hop = 0; hop < 3; hop++) {
            Operation.check();
            HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection();
            Operation.register(connection::disconnect);
            try {
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                // Automatic redirects are off so that each Location can be checked below before it
                // is followed.
                connection.setInstanceFollowRedirects(false);
                connection.setUseCaches(false);
                connection.setRequestProperty("Cache-Control", "no-cache");
                int code = connection.getResponseCode();
                // A 404 is mapped to FileNotFoundException so that check can tell a missing file
                // from other failures.
                if (code == HttpURLConnection.HTTP_NOT_FOUND)
                    throw new FileNotFoundException(path);
                if (code >= 300 && code < 400) {
                    String location = connection.getHeaderField("Location");
                    if (location == null) throw new IOException("Missing redirect");
                    // A relative Location is resolved against the current URL before the host
                    // check.
                    url = new URL(url, location);
                    // Redirects are followed only within the same HTTPS host.
                    if (!url.getProtocol().equals("https")
                            || !url.getHost().equals("updates.example")
                            || url.getPort() != -1 || url.getUserInfo() != null)
                        throw new IOException("Untrusted update redirect");
                    // The finally block still disconnects this hop's connection before the next
                    // request.
                    continue;
                }
                if (code != HttpURLConnection.HTTP_OK)
                    throw new IOException("Update server HTTP " + code);
                try (InputStream input = connection.getInputStream()) {
                    ByteArrayOutputStream output =
                            new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int read; (read = input.read(buffer)) != -1; ) {
                        Operation.check();
                        // The body is capped at 256 KiB (262,144 bytes). A chunk that would pass
                        // the cap aborts the fetch rather than truncating the text.
                        if (output.size() + read > 1024 * 256)
                            throw new IOException("Update response too large");
                        output.write(buffer, 0, read);
                    }
                    return new String(output.toByteArray(), StandardCharsets.UTF_8);
                }
            } finally {
                connection.disconnect();
            }
        }
        throw new IOException("Too many redirects");
    }
}
