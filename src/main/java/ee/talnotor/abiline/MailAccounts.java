/*
 * Keeps the mail account settings as one JSON array string in a Vault under mail-accounts-v1,
 * moving older per-account keys into that list on first load. load and save are synchronized on
 * the class. get reloads the list on every call, and validate checks one entry against the others
 * before a caller saves.
 */
package ee.talnotor.abiline;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;

import org.json.JSONArray;
import org.json.JSONObject;

final class MailAccounts {
  /**
   * Mutable settings for one account; the field initialisers are the values a migrated account
   * keeps and the fallbacks optBoolean uses in load.
   */
  static final class Entry {
    int id;
    String name;
    String email;
    String password;
    String imap;
    String smtp;
    int imapPort = 993;
    int smtpPort = 465;
    boolean startTls = false;
    boolean markRead = true;
    boolean saveSent = false;

    /**
     * Writes every field, including the password, under the same keys load reads back.
     */
    JSONObject json() throws Exception {
      return new JSONObject()
          .put("id", id)
          .put("name", name)
          .put("email", email)
          .put("password", password)
          .put("imap", imap)
          .put("smtp", smtp)
          .put("imapPort", imapPort)
          .put("smtpPort", smtpPort)
          .put("startTls", startTls)
          .put("markRead", markRead)
          .put("saveSent", saveSent);
    }
  }

  static synchronized List<Entry> load(Vault vault) throws Exception {
    String text = vault.get("mail-accounts-v1");
    if (text.isEmpty()) {
      // Migrate the two legacy single-key accounts into the JSON list
      List<Entry> accounts = new ArrayList<>();
      // Only slots 0 and 1 exist. A slot without an email is skipped, and a migrated entry keeps
      // its slot number as id, with fixed names and hosts and the default ports and flags.
      for (int id = 0; id < 2; id++) {
        String email = vault.get("email" + id);
        if (email.isEmpty()) continue;
        Entry entry = new Entry();
        entry.id = id;
        entry.name = id == 0 ? "Konto Üks" : "Konto Kaks";
        entry.email = email;
        entry.password = vault.get("password" + id);
        entry.imap = id == 0 ? "imap.mailhost-one.example" : "mail.veebimajutus.ee";
        entry.smtp = id == 0 ? "smtp.mailhost-one.example" : "mail.veebimajutus.ee";
        accounts.add(entry);
      }
      // Saving before removing the old keys means a failed save leaves them in place for another
      // attempt. An empty result is still saved as "[]", so a later load that reads it back parses
      // the array rather than migrating again.
      save(vault, accounts);
      vault.remove("email0", "password0", "email1", "password1");
      return accounts;
    }
    JSONArray values = new JSONArray(text);
    List<Entry> accounts = new ArrayList<>();
    // The six strings and both ports are required, and getString or getInt throws JSONException
    // when one is missing; the three flags are optional.
    for (int i = 0; i < values.length(); i++) {
      JSONObject value = values.getJSONObject(i);
      Entry entry = new Entry();
      entry.id = value.getInt("id");
      entry.name = value.getString("name");
      entry.email = value.getString("email");
      entry.password = value.getString("password");
      entry.imap = value.getString("imap");
      entry.smtp = value.getString("smtp");
      entry.imapPort = value.getInt("imapPort");
      entry.smtpPort = value.getInt("smtpPort");
      entry.startTls = value.optBoolean("startTls", false);
      entry.markRead = value.optBoolean("markRead", true);
      entry.saveSent = value.optBoolean("saveSent", false);
      accounts.add(entry);
    }
    return accounts;
  }

  static synchronized void save(Vault vault, List<Entry> accounts) throws Exception {
    JSONArray array = new JSONArray();
    for (Entry account : accounts) array.put(account.json());
    vault.put("mail-accounts-v1", array.toString());
  }

  /**
   * Returns the first entry with this id after reloading from the vault, so the result reflects
   * the latest save but each call parses the JSON again.
   */
  static Entry get(Vault vault, int id) throws Exception {
    for (Entry entry : load(vault)) if (entry.id == id) return entry;
    throw new Exception(I18n.t("Seda kontot pole lisatud. Ava Seaded → E-posti kontod."));
  }

  /**
   * Throws on the first broken rule; the name must be non-blank and at most 30 characters counted
   * before trimming.
   */
  static void validate(Entry entry, List<Entry> accounts) throws Exception {
    if (entry.name.trim().isEmpty() || entry.name.length() > 30) {
      throw new Exception(I18n.t("Konto nimi peab olema 1–30 tähemärki."));
    }
    InternetAddress address;
    try {
      address = new InternetAddress(entry.email, true);
      address.validate();
    } catch (javax.mail.internet.AddressException e) {
      throw new Exception(I18n.t("Kontrolli e-posti aadressi."));
    }
    if (!address.getAddress().equals(entry.email)) {
      throw new Exception(I18n.t("Kontrolli e-posti aadressi."));
    }
    if (entry.password.isEmpty()) {
      throw new Exception(I18n.t("Sisesta parool või rakenduseparool."));
    }
    for (String host : new String[]{entry.imap, entry.smtp}) {
      if (!host.matches("(?i)[a-z0-9](?:[a-z0-9.-]*[a-z0-9])?")) {
        throw new Exception(I18n.t("Sisesta serveri hostinimi, ilma https:// või kaldkriipsuta."));
      }
    }
    if (entry.imapPort < 1 || entry.imapPort > 65535 || entry.smtpPort < 1 || entry.smtpPort > 65535) {
      throw new Exception(I18n.t("Port peab olema 1–65535."));
    }
    // Entries with the same id are skipped, so editing an account does not clash with itself; name
    // and email are compared case-insensitively.
    for (Entry other : accounts) {
      if (other.id != entry.id
          && (other.name.equalsIgnoreCase(entry.name) || other.email.equalsIgnoreCase(entry.email))) {
        throw new Exception(I18n.t("Sama nime või aadressiga konto on juba olemas."));
      }
    }
  }
}
