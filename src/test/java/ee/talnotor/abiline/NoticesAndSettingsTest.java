/*
 * Tests message notices, the day overview, settings, help pages and update checks, partly through
 * the Phone screen and partly by calling MessageNotificationListener, MessageNotices, NoticeApps,
 * AppUpdates and PlayUpdateCheck directly. The screen tests grant reading consent by typing, post
 * notices with phone.notice and read them back. The rule tests check the refusal messages, from
 * missing consent through disabled apps and an unready connection to revoked system access, then
 * notice de-duplication and app order. The last test covers the update chain: a local UpdateSite,
 * its fallback page, a redirect check and a fake Play update manager.
 */
package ee.talnotor.abiline;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Message notices, the day overview, updates, settings and help through the app's screen, then the rules of notices and updates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "et")
@ConscryptMode(ConscryptMode.Mode.OFF)
public final class NoticesAndSettingsTest {
    /**
     * Notices are posted by package only after consent has been typed. The read-out gives each
     * app's name, the sender and the text.
     */
    @Test public void messageNoticesAreShownPerApp() {
        Phone phone = Phone.start();
        phone.type("ava sõnumite teavitused");
        phone.type("Luban sõnumite teavitusi lugeda");
        phone.notice("com.whatsapp", "Mari", "Tulen kell viis");
        phone.notice("org.thoughtcrime.securesms", "Jüri", "Kas kohtume homme?");
        phone.type("loe sõnumite teavitused ette");
        assertTrue(phone.screen(), phone.screen().contains("WhatsApp. Mari. Tulen kell viis") && phone.screen().contains("Signal. Jüri. Kas kohtume homme?"));
        // Tapping an app's name in the notice settings turns it off, so its notices drop out of
        // the read-out while the others stay.
        phone.type("ava sõnumite teavitused");
        phone.type("WhatsApp");
        phone.type("loe sõnumite teavitused ette");
        assertTrue(!phone.screen().contains("Mari") && phone.screen().contains("Jüri"));
        phone.type("ava sõnumite teavitused");
        // "Lisa rakendus" followed by "vali 1" adds the first offered app, which the list then
        // shows as switched on.
        phone.type("Lisa rakendus");
        phone.type("vali 1");
        assertTrue(phone.screen(), phone.screen().contains("Telegram [on]"));
    }

    @Test public void dayOverviewOffersToReadMessages() {
        Phone phone = Phone.start();
        phone.type("ava seaded");
        phone.type("Kalender");
        phone.type("Mari · mari@example.com");
        phone.type("ava sõnumite teavitused");
        phone.type("Luban sõnumite teavitusi lugeda");
        phone.notice("com.whatsapp", "Mari", "Tulen kell viis");
        // The overview puts today's part first and the per-app notice count after it, then offers
        // to read the notices out. "jah" reads the waiting notice.
        phone.type("tee päeva ülevaade");
        String overview = phone.screen();
        assertTrue(overview, overview.indexOf("Tänane ülevaade.") < overview.indexOf("WhatsApp: 1 aktiivset teavitust."));
        assertTrue(overview.contains("Kas loen sõnumid ette?"));
        phone.type("jah");
        assertTrue(phone.screen().contains("WhatsApp. Mari. Tulen kell viis"));
    }

    @Test public void settingsChangeThemeNameAndForgetKeys() throws Exception {
        Phone phone = Phone.start();
        // A key is put in the Vault beforehand so that the forget-all action can be seen emptying
        // it.
        new Vault(phone.activity()).put("azure", "key");
        phone.type("ava seaded");
        phone.fill("Sinu nimi", "Mari");
        phone.type("Salvesta");
        phone.type("Tume režiim");
        // The dark-mode choice is checked on the activity's palette rather than in the screen
        // text.
        assertTrue(phone.activity().palette.dark);
        phone.type("Unusta kõik kontod ja võtmed");
        phone.type("jah");
        assertEquals("", new Vault(phone.activity()).get("azure"));
        phone.type("sulge");
        assertTrue(phone.screen().startsWith("Tere Mari\n"));
        phone.type("ava seaded");
        // The update page shows the installed version, and the check is expected to report a newer
        // one with an update button.
        phone.type("Uuendused");
        assertTrue(phone.screen().contains("Paigaldatud versioon: 0.99 (1)"));
        phone.type("Kontrolli uuendusi");
        assertTrue(phone.screen(), phone.screen().contains("Uus versioon on saadaval\n(Uuenda)"));
    }

    @Test public void helpAboutGuideAndPrivacyInThreeLanguages() {
        Phone phone = Phone.start();
        phone.type("mida võin öelda");
        assertTrue(phone.screen().contains("Ava tänane kalender · Ava homne kalender"));
        String[][] pages = {{"Teave", "Kasutusjuhend", "Privaatsus ja õigused"}, {"About the app", "User guide", "Privacy and permissions"},
                {"Acerca de la aplicación", "Manual de uso", "Privacidad y permisos"}};
        String[] languages = {"Eesti", "English", "Español"};
        // Each round switches the language in settings and opens the about, guide and privacy
        // pages by their names in that language. It compares them with the text the helper classes
        // give for the current language.
        for (int i = 0; i < 3; i++) {
            phone.type("ava seaded");
            phone.type(languages[i]);
            phone.type(pages[i][0]);
            assertTrue(phone.screen(), phone.screen().contains(AppHelp.about(I18n.english)));
            phone.type("ava seaded");
            phone.type(pages[i][1]);
            assertTrue(phone.screen().contains(UserManual.text()));
            phone.type("ava seaded");
            phone.type(pages[i][2]);
            assertTrue(phone.screen().contains(PrivacyText.body()));
        }
        // The loop ends in Spanish, so the guide text must equal the Spanish version.
        assertTrue(UserManual.text().equals(UserManual.es()));
        phone.type("ava seaded");
        phone.type("Ayuda de comandos de voz");
        assertTrue(phone.screen(), phone.screen().contains("Abre el primer correo · Siguiente correo · Correo anterior"));
    }

    @Test public void snapshotRefusesWithoutConsentAppsAccessOrConnection() throws Exception {
        Application app = Phone.prepare();
        // The listener is connected and then disconnected, so no live connection remains for the
        // "not ready" case below.
        MessageNotificationListener gone = org.robolectric.Robolectric.buildService(MessageNotificationListener.class).create().get();
        gone.onListenerConnected();
        gone.onListenerDisconnected();
        // Without consent the snapshot asks for reading to be allowed in Settings.
        assertEquals("Luba sõnumite lugemine Seadetes.", MessageNotificationListener.snapshotData(app, true).text);
        app.getSharedPreferences("privacy-consent", Context.MODE_PRIVATE).edit().putBoolean("notifications", true).commit();
        // With consent given but every known package disabled, the snapshot says notices are
        // switched off in the overview.
        for (String pkg : MessageNotices.PACKAGES) NoticeApps.enable(app, pkg, false);
        assertEquals("Sõnumite teavitused on abilise ülevaates välja lülitatud.", MessageNotificationListener.snapshotData(app, true).text);
        NoticeApps.enable(app, "com.whatsapp", true);
        // With one app enabled but no connected listener, the snapshot reports that the connection
        // is not ready. Once system access is revoked, it asks for that access instead.
        assertTrue(MessageNotificationListener.snapshotData(app, true).text.startsWith("Sõnumite teavituste ühendus pole veel valmis."));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationListenerAccessGranted(new ComponentName(app, MessageNotificationListener.class), false);
        assertTrue(MessageNotificationListener.snapshotData(app, true).text.startsWith("Sõnumite teavituste lugemiseks luba"));
    }

    @Test public void noticesKeepOneItemPerKeyAndHideSummaries() throws Exception {
        List<MessageNotices.Item> items = new ArrayList<>(List.of(
                new MessageNotices.Item("k1", "com.whatsapp", "g", false, 1, "vana"),
                new MessageNotices.Item("k1", "com.whatsapp", "g", false, 3, "uus"),
                new MessageNotices.Item("s", "com.whatsapp", "g", true, 2, "2 sõnumit"),
                new MessageNotices.Item("k2", "com.facebook.orca", null, true, 4, "kokkuvõte")));
        // Only "kokkuvõte" and "uus" remain, with the larger fifth argument first. Of the two "k1"
        // items the later "uus" is kept, the "2 sõnumit" item in group "g" is dropped, and the
        // item with a null group stays.
        List<MessageNotices.Item> visible = MessageNotices.select(items, Set.of("com.whatsapp", "com.facebook.orca"));
        assertEquals(2, visible.size());
        assertEquals("kokkuvõte", visible.get(0).text);
        assertEquals("uus", visible.get(1).text);

        Application app = Phone.prepare();
        // The order of additions is kept, so the added package comes last and the removed one is
        // gone.
        NoticeApps.add(app, "org.telegram.messenger", "Telegram");
        NoticeApps.remove(app, "org.thoughtcrime.securesms");
        assertEquals(List.of("com.whatsapp", "com.facebook.orca", "org.telegram.messenger"), new ArrayList<>(NoticeApps.all(app).keySet()));
    }

    /**
     * Runs the call on a new single worker thread and waits for it, keeping the update checks off
     * the test's main thread.
     */
    private static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test public void updateSiteAndPlay() throws Exception {
        Application app = Phone.prepare();
        // A site copy holding only en/index.html covers the case where the primary release file
        // answers 404.
        File legacyOnly = Files.createTempDirectory("updates").toFile();
        new File(legacyOnly, "en").mkdirs();
        Files.copy(new File("stubs/updates/en/index.html").toPath(), new File(legacyOnly, "en/index.html").toPath());
        UpdateSite site = new UpdateSite(new File("stubs/updates"));
        try {
            // The full site gives release code 2 named "1.1".
            UpdateRelease release = offMain(AppUpdates::check);
            assertEquals(2, release.code);
            assertEquals("1.1", release.name);
        } finally {
            site.stop();
        }
        site = new UpdateSite(legacyOnly);
        try {
            assertEquals("the legacy page after a 404", 2, offMain(AppUpdates::check).code);
            // A location file pointing to another host must make the check fail with "Untrusted
            // update redirect", read from the ExecutionException's cause.
            Files.writeString(new File(legacyOnly, "app-release.properties.location").toPath(), "https://elsewhere.example/app-release.properties");
            try {
                offMain(AppUpdates::check);
                fail();
            } catch (java.util.concurrent.ExecutionException e) {
                assertEquals("Untrusted update redirect", e.getCause().getMessage());
            }
        } finally {
            site.stop();
        }
        // The fake manager gives 0 while no update is set, and the available version code 7 once
        // it is set.
        FakeAppUpdateManager play = new FakeAppUpdateManager(app);
        assertEquals(0, (long) offMain(() -> PlayUpdateCheck.available(play)));
        play.setUpdateAvailable(7);
        assertEquals(7, (long) offMain(() -> PlayUpdateCheck.available(play)));
    }
}
