/*
 * Stores form drafts as java.util.Properties text in a Vault under the key "draft-<name>". The
 * reserved "_write" key acts as a per-draft flag: beginWrite sets it only if it is absent,
 * allowRetry clears it, and save carries it over so it survives updates. The read-modify-write
 * methods are synchronized on the class so that checking and setting the flag cannot interleave.
 */
package ee.talnotor.abiline;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

final class FormDrafts {
    /**
     * Builds Properties from alternating key/value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static Properties values(String... pairs) { Properties p = new Properties(); for (int i = 0; i < pairs.length; i += 2) p.setProperty(pairs[i], pairs[i + 1]); return p; }
    /**
     * An empty stored string yields empty Properties rather than a parse.
     */
    static Properties load(Vault vault, String name) throws Exception { Properties p = new Properties(); String value = vault.get("draft-" + name); if (!value.isEmpty()) p.load(new StringReader(value)); return p; }
    // Keeps an existing "_write" marker so a pending write is not lost when the draft is updated
    static synchronized void save(Vault vault, String name, Properties values) throws Exception {
        // Copies the marker into the caller's Properties object, so the caller sees it added.
        String marker = load(vault, name).getProperty("_write", ""); if (!marker.isEmpty()) values.setProperty("_write", marker); store(vault, name, values);
    }
    private static void store(Vault vault, String name, Properties values) throws Exception { StringWriter out = new StringWriter(); values.store(out, null); vault.put("draft-" + name, out.toString()); }
    static synchronized boolean beginWrite(Vault vault, String name) throws Exception {
        // Returns false when a write is already marked, so a second concurrent submit can be
        // refused.
        Properties p = load(vault, name); if (p.containsKey("_write")) return false; p.setProperty("_write", "pending"); store(vault, name, p); return true;
    }
    static synchronized void allowRetry(Vault vault, String name) throws Exception { Properties p = load(vault, name); p.remove("_write"); store(vault, name, p); }
    static synchronized void clear(Vault vault, String name) throws Exception { vault.remove("draft-" + name); }
}
