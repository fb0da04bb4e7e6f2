/*
 * Holds constant publisher and support contact strings. As static final String literals, they are
 * compile-time constants inlined into the code that reads them.
 */
package ee.talnotor.abiline;

/** Compile-time release metadata and public endpoints. */
final class ReleaseInfo {
    static final String PUBLISHER = "Example Publisher";
    static final String SUPPORT_EMAIL = "support@assistant-app.example";
    static final String SUPPORT_URL =
            "https://assistant-app.example/et/support.html";
    static final String PRIVACY_URL =
            "https://assistant-app.example/et/privacy.html";
}
