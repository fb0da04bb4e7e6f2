/*
 * Runs the mail features against a local GreenMail server held in MailServer, which is started
 * before each test and stopped after it. withAccount() fills the account form through the screen
 * with the server's localhost ports. The screen tests then list, read and reply to delivered
 * letters. The rule tests call MailAccounts, MailClient and FormDrafts directly to check
 * validation, moving an old single account out of the Vault, paging with an anchor, read marking,
 * reply headers, the size limit and the once-only write guard.
 */
package ee.talnotor.abiline;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The mail jobs through the app's screen against GreenMail, then the mail rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "et")
@ConscryptMode(ConscryptMode.Mode.OFF)
public final class MailJobsTest {
    /**
     * A new server for each test, so delivered and sent letters never carry over between tests.
     */
    private MailServer server;

    @Before public void start() { server = new MailServer(); }
    @After public void stop() { server.stop(); }

    /**
     * Builds an account entry aimed at the local server's IMAP port 3993 and SMTP port 3465
     * without going through the form.
     */
    private static MailAccounts.Entry entry(int id, String name, String email, String password) {
        MailAccounts.Entry entry = new MailAccounts.Entry();
        entry.id = id;
        entry.name = name;
        entry.email = email;
        entry.password = password;
        entry.imap = "localhost";
        entry.smtp = "localhost";
        entry.imapPort = 3993;
        entry.smtpPort = 3465;
        return entry;
    }

    /**
     * Fills each form field by its visible label. The ports typed here are the same ones entry()
     * uses for the local server.
     */
    private static Phone withAccount(String password) {
        Phone phone = Phone.start();
        phone.type("ava seaded");
        phone.type("E-posti kontod");
        phone.type("Lisa e-posti konto");
        phone.fill("Lühike nimi häälkäskude jaoks", "Mari");
        phone.fill("E-posti aadress", "mari@localhost");
        phone.fill("Parool või rakenduseparool", password);
        phone.fill("IMAP-server (SSL/TLS)", "localhost");
        phone.fill("IMAP-port", "3993");
        phone.fill("SMTP-server", "localhost");
        phone.fill("SMTP-port", "3465");
        phone.type("Salvesta konto");
        return phone;
    }

    @Test public void accountIsAddedCheckedEditedAndRemoved() {
        Phone phone = Phone.start();
        phone.type("ava seaded");
        phone.type("E-posti kontod");
        phone.type("Lisa e-posti konto");
        phone.fill("Lühike nimi häälkäskude jaoks", "Mari");
        // An address without "@" is rejected, and the form keeps the typed values instead of
        // clearing them.
        phone.fill("E-posti aadress", "mari at localhost");
        phone.type("Salvesta konto");
        assertTrue("the form stays", phone.screen().contains("[E-posti aadress: mari at localhost]"));
        phone.fill("E-posti aadress", "mari@localhost");
        phone.fill("Parool või rakenduseparool", "parool");
        phone.fill("IMAP-server (SSL/TLS)", "localhost");
        // The ports are not filled here, and the save is still expected to succeed.
        phone.fill("SMTP-server", "localhost");
        phone.type("Salvesta konto");
        assertTrue(phone.screen(), phone.screen().contains("Konto salvestatud.") && phone.screen().contains("Mari · mari@localhost"));
        // Editing and removing address the account by its short name, and removal asks for a "jah"
        // first.
        phone.type("Muuda: Mari");
        phone.fill("Lühike nimi häälkäskude jaoks", "Marimai");
        phone.type("Salvesta konto");
        assertTrue(phone.screen().contains("Marimai · mari@localhost"));
        phone.type("Eemalda: Marimai");
        phone.type("jah");
        assertTrue(phone.screen().contains("Konto eemaldatud.") && !phone.screen().contains("Marimai ·"));
    }

    @Test public void mailboxIsListedAndLettersRead() throws Exception {
        Phone phone = withAccount(MailServer.PASSWORD);
        server.deliver("jaan@example.com", "Koosolek", "Kas homme sobib?");
        server.deliver("anna@example.com", "Lõuna", "Lähme kell 12?");
        phone.type("ava postkastid");
        // The summary counts both delivered letters as unread.
        assertTrue(phone.screen(), phone.screen().contains("Mari: 2 lugemata kirja."));
        phone.type("ava mari kirjad");
        // Letters are numbered newest first, so "teine" opens the older letter. Stepping back past
        // the first letter shows a message instead of wrapping around.
        assertTrue(phone.screen(), phone.screen().contains("(1. anna@example.com Lõuna)\n(2. jaan@example.com Koosolek)"));
        phone.type("ava teine kiri");
        assertTrue(phone.screen().contains("Kas homme sobib?"));
        phone.type("eelmine kiri");
        assertTrue(phone.screen().contains("Lähme kell 12?"));
        phone.type("eelmine kiri");
        assertTrue(phone.screen().contains("See on loendi esimene kiri."));
        phone.type("tagasi kirjade juurde");
        assertTrue(phone.screen().startsWith("Mari kirjad\n"));
    }

    @Test public void wrongPasswordShowsTheSignInError() {
        Phone phone = withAccount("vale");
        // A wrong password must come up as the sign-in message, not as a raw exception.
        phone.type("loe kirju");
        assertTrue(phone.screen(), phone.screen().contains("Postkasti sisselogimine ebaõnnestus. Kontrolli aadressi ja parooli."));
    }

    @Test public void replyIsSentAfterConfirmation() throws Exception {
        Phone phone = withAccount(MailServer.PASSWORD);
        server.deliver("jaan@example.com", "Koosolek", "Kas homme sobib?");
        phone.type("loe kirju");
        phone.type("ava esimene kiri");
        // The reply is only shown for confirmation at first. "ei" leaves the server's sent list
        // empty, and "saada" then sends exactly one letter with the "Re:" subject to the sender.
        phone.type("Vasta: Sobib hästi.");
        assertTrue(phone.screen(), phone.screen().contains("Re: Koosolek. Saaja: jaan@example.com. Vastus: Sobib hästi. Kas saadan?"));
        phone.type("ei");
        assertTrue(server.sent().isEmpty());
        phone.type("saada");
        assertEquals(List.of("jaan@example.com | Re: Koosolek"), server.sent());
        assertTrue(phone.screen().contains("Meiliserver võttis kirja vastu."));
    }

    @Test public void accountRules() throws Exception {
        List<MailAccounts.Entry> none = new ArrayList<>();
        // Each row holds a name, an address, a password and the expected message. An address with
        // a display name in angle brackets is refused just like one without "@".
        String[][] bad = {{"", "a@b.ee", "x", "Konto nimi peab olema 1–30 tähemärki."}, {"Mari", "Mari <a@b.ee>", "x", "Kontrolli e-posti aadressi."},
                {"Mari", "vale", "x", "Kontrolli e-posti aadressi."},
                {"Mari", "a@b.ee", "", "Sisesta parool või rakenduseparool."}};
        for (String[] c : bad) {
            try {
                MailAccounts.validate(entry(0, c[0], c[1], c[2]), none);
                fail(c[3]);
            } catch (Exception e) {
                assertEquals(c[3], e.getMessage());
            }
        }
        MailAccounts.Entry host = entry(0, "Mari", "a@b.ee", "x");
        // Hosts must be bare names, so a URL with a scheme and a slash is refused.
        host.imap = "https://imap.b.ee/";
        try { MailAccounts.validate(host, none); fail(); } catch (Exception e) { assertEquals("Sisesta serveri hostinimi, ilma https:// või kaldkriipsuta.", e.getMessage()); }
        // Names are compared without case, so "MARI" clashes with an existing "Mari" even with a
        // different address and id.
        try { MailAccounts.validate(entry(1, "MARI", "c@d.ee", "x"), List.of(entry(0, "Mari", "a@b.ee", "x"))); fail(); }
        catch (Exception e) { assertEquals("Sama nime või aadressiga konto on juba olemas.", e.getMessage()); }

        // The old-style keys "email1" and "password1" become one account with id 1 on load. The
        // old key is then emptied, so a second load still gives one account, not two.
        Vault vault = new Vault(Phone.prepare());
        vault.put("email1", "vana@example.com");
        vault.put("password1", "salasona");
        List<MailAccounts.Entry> migrated = MailAccounts.load(vault);
        assertEquals(1, migrated.size());
        assertEquals(1, migrated.get(0).id);
        assertEquals("Konto Kaks", migrated.get(0).name);
        assertEquals("", vault.get("email1"));
        assertEquals(1, MailAccounts.load(vault).size());
    }

    @Test public void mailRules() throws Exception {
        Phone.prepare();
        MailClient.Account account = new MailClient.Account(entry(0, "Mari", MailServer.USER, MailServer.PASSWORD));
        for (int i = 1; i <= 12; i++) server.deliver("saatja" + i + "@example.com", "Kiri " + i, "Sisu " + i);
        // With 12 letters, the first page holds the 10 newest and starts with "Kiri 12".
        MailClient.Page first = MailClient.listPage(account, 0, null);
        assertEquals("1–10 / 12", first.range());
        assertEquals("Kiri 12", first.letters.get(0).subject);
        server.deliver("uus@example.com", "Uus", "Uus kiri");
        // A 13th letter arrives in between. Counting from the newest, offset 10 of 13 would start
        // at letter 3, but with the first page as anchor the page must still hold letters 2 and 1.
        MailClient.Page older = MailClient.listPage(account, 10, first);
        assertEquals("the anchor keeps the older page in place", List.of("Kiri 2", "Kiri 1"),
                List.of(older.letters.get(0).subject, older.letters.get(1).subject));
        assertFalse(older.hasOlder());

        MailClient.Account peek = new MailClient.Account(entry(0, "Mari", MailServer.USER, MailServer.PASSWORD));
        MailAccounts.Entry noMark = entry(0, "Mari", MailServer.USER, MailServer.PASSWORD);
        // With markRead off, opening a letter leaves all 13 unread. Opening it through the default
        // account then marks it read, leaving 12.
        noMark.markRead = false;
        MailClient.open(new MailClient.Account(noMark), older.letters.get(1));
        assertEquals(13, MailClient.unread(peek));
        MailClient.Opened opened = MailClient.open(peek, older.letters.get(1));
        assertEquals(12, MailClient.unread(peek));

        // send is expected to return an empty string on success.
        assertEquals("", MailClient.send(opened.reply, "Tänan!"));
        MimeMessage sent = null;
        for (MimeMessage message : server.greenMail.getReceivedMessages())
            if ("Re: Kiri 1".equals(message.getSubject())) sent = message;
        // The first received letter is the first one delivered, "Kiri 1", which the reply answers.
        // Its Message-ID must appear in In-Reply-To and in References so that mail programs thread
        // the reply.
        String original = server.greenMail.getReceivedMessages()[0].getMessageID();
        assertEquals(original, sent.getHeader("In-Reply-To")[0]);
        assertTrue(sent.getHeader("References")[0].contains(original));

        // A body of 2,100,000 characters is just over the 2 MB limit, so opening the newest letter
        // fails with a fixed message.
        server.deliver("suur@example.com", "Suur", "x".repeat(2_100_000));
        try {
            MailClient.open(peek, MailClient.listPage(peek, 0, null).letters.get(0));
            fail();
        } catch (Exception e) {
            assertEquals("See kiri on prooviversiooni jaoks liiga suur (üle 2 MB). Ava see Outlookis.", e.getMessage());
        }
    }

    @Test public void secondSendOfTheSameReplyIsRefused() throws Exception {
        Vault vault = new Vault(Phone.prepare());
        FormDrafts.save(vault, "reply", FormDrafts.values("text", "Tulen"));
        // beginWrite returns true only once for a draft, and a second call is refused until
        // allowRetry. allowRetry keeps the draft text, while clear empties it.
        assertTrue(FormDrafts.beginWrite(vault, "reply"));
        assertFalse(FormDrafts.beginWrite(vault, "reply"));
        FormDrafts.allowRetry(vault, "reply");
        assertEquals("Tulen", FormDrafts.load(vault, "reply").getProperty("text"));
        assertTrue(FormDrafts.beginWrite(vault, "reply"));
        FormDrafts.clear(vault, "reply");
        assertTrue(FormDrafts.load(vault, "reply").isEmpty());
    }
}
