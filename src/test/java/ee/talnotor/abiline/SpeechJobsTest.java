/*
 * Starts a local SpeechServer before each test and stops it after each one. withSpeech points the
 * app's cloud speech settings at that server. The first tests speak commands, dictation and stop
 * words through Phone.voice and read back what the app said through Phone.spoken. The later tests
 * call CloudSpeech, ReadingQueue, SpokenAlerts and SpokenAlertPlan directly on a prepared
 * Application, with Conscrypt turned off for the whole class.
 */
package ee.talnotor.abiline;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Estonian and English speech and spoken reminders through the app's screen and the speech stand-ins, then the speech rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "et")
@ConscryptMode(ConscryptMode.Mode.OFF)
public final class SpeechJobsTest {
    /**
     * A new server is made for each test, so text it was told to hear does not carry over.
     */
    private SpeechServer speech;

    @Before public void start() throws Exception { speech = new SpeechServer(); }
    @After public void stop() { speech.stop(); }

    /**
     * Saves the server's region and Azure key, then picks paid Estonian speech and the phone's
     * speech service for English and Spanish. The screen is left in the settings.
     */
    private Phone withSpeech() {
        Phone phone = Phone.start();
        phone.type("ava seaded");
        phone.type("Kõneteenused");
        phone.fill("Azure’i piirkond (näiteks northeurope)", SpeechServer.REGION);
        phone.fill("Azure Speechi võti", SpeechServer.AZURE_KEY);
        phone.type("Salvesta seaded");
        phone.type("Tasuline eestikeelne kõne");
        phone.type("Telefoni kõneteenus (inglise ja hispaania keel)");
        return phone;
    }

    /**
     * Each spoken command must open its screen in the current app language. The Estonian one also
     * shows what was recognized.
     */
    @Test public void estonianAndEnglishVoiceCommandsRun() throws Exception {
        Phone phone = withSpeech();
        phone.voice("ava meeldetuletused", speech);
        assertTrue(phone.screen(), phone.screen().startsWith("Isiklikud meeldetuletused\n") && phone.screen().contains("Tuvastasin: ava meeldetuletused"));
        phone.type("ava seaded");
        phone.type("English");
        phone.voice("open voice notes", speech);
        assertTrue(phone.screen(), phone.screen().startsWith("Voice notes\n"));
    }

    /**
     * With hands-free on, the second voice command works with no typed step in between, so
     * listening restarts after the first. After the activity is destroyed, a new start asks
     * whether to resume hands-free, and the spoken off command ends it.
     */
    @Test public void handsFreeListensAgainAfterEachCommand() throws Exception {
        Phone phone = withSpeech();
        phone.type("lülita käed-vabad sisse");
        phone.voice("ava meeldetuletused", speech);
        phone.voice("ava häälmärkmed", speech);
        assertTrue(phone.screen(), phone.screen().startsWith("Häälmärkmed\n"));
        phone.controller.pause().stop().destroy();
        Phone reopened = Phone.start();
        assertTrue(reopened.screen().contains("Kas soovid jätkata käed-vabad režiimis?"));
        reopened.type("jah");
        reopened.voice("lülita käed vabad välja", speech);
        assertTrue(reopened.screen(), reopened.screen().contains("Käed-vabad on välja lülitatud."));
    }

    @Test public void noteIsDictatedAndSaved() throws Exception {
        Phone phone = withSpeech();
        phone.type("dikteeri tekst");
        // The dictated words must fill the text field, after which the app asks whether to save.
        phone.voice("piim ja leib", speech);
        assertTrue(phone.screen(), phone.screen().contains("[Tekst (kirjuta või dikteeri): piim ja leib]") && phone.screen().contains("Kas salvestan?"));
        phone.type("jah");
        assertTrue(phone.screen(), phone.screen().startsWith("Häälmärkmed\n") && phone.screen().contains("(piim ja leib · "));
    }

    @Test public void readingStopsAndContinues() throws Exception {
        Phone phone = withSpeech();
        // The list of sayable commands is read aloud. Exactly one part has been spoken when the
        // stop control and the reading status appear.
        phone.type("mida võin öelda");
        phone.type("loe ette");
        List<String> said = phone.spoken(speech);
        assertTrue(said.toString(), said.size() == 1 && said.get(0).startsWith("Ava tänane kalender"));
        assertTrue(phone.screen(), phone.screen().contains("(PEATA)") && phone.screen().contains("● Loen · peata häälega"));
        phone.voice("peata", speech);
        assertTrue(phone.screen(), phone.screen().contains("Ettelugemine peatatud.") && phone.screen().contains("(ANNA KÄSK)"));
        phone.type("jätka lugemist");
        // Continuing replays the same paused part rather than the next one.
        assertEquals("the paused part again", said, phone.spoken(speech));
        phone.tap("PEATA");
        assertTrue(phone.screen().contains("Ettelugemine peatatud."));
        phone.type("jätka lugemist");
        // A minute of waiting lets the remaining parts finish.
        phone.waitMinutes(1);
        assertTrue(phone.screen().contains("Ettelugemine lõpetatud."));
        phone.type("ava seaded");
        phone.type("English");
        phone.type("what can i say");
        phone.type("read aloud");
        List<String> english = phone.spoken(speech);
        assertTrue(phone.screen() + english, !english.isEmpty() && english.get(0).startsWith("Open today"));
    }

    /**
     * With voice alerts on, a reminder 15 minutes ahead is read ten minutes before it is due.
     * After 6 minutes, just past the 5-minute mark, the one spoken line gives the time with a
     * colon and then the text.
     */
    @Test public void spokenReminderIsReadTenMinutesBefore() throws Exception {
        Phone phone = withSpeech();
        phone.type("ava seaded");
        phone.type("Häälteavitused");
        phone.type("Häälteavitused");
        String at = Instant.ofEpochMilli(Phone.clock() + 15 * 60_000L).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH.mm"));
        phone.type("tuleta täna kell " + at + " meelde helistada");
        phone.type("jah");
        phone.waitMinutes(6);
        assertEquals(List.of("Meeldetuletus kell " + at.replace('.', ':') + ". helistada"), phone.spoken(speech));
        phone.type("ava seaded");
        phone.type("Häälteavitused");
        // The voice alert settings then list the reminder as already read aloud.
        assertTrue(phone.screen(), phone.screen().contains(" · Ette loetud"));
    }

    @Test public void cloudSpeechErrors() throws Exception {
        Phone.prepare();
        // The same WAV of 'tere' is sent each time, so each answer depends only on the key and on
        // what the server was told to hear.
        byte[] wav = Commands.wav(SpeechServer.microphone("tere"));
        String endpoint = "https://northeurope.stt.speech.microsoft.com/speech/recognition/conversation/cognitiveservices/v1?language=et-EE&format=simple";
        try {
            // A wrong key gets HTTP 401, shown as a message to check the key, region, subscription
            // and usage limit.
            CloudSpeech.recognizeStop(wav, "wrong-key", "et-EE", endpoint, "");
            fail();
        } catch (Exception e) {
            assertEquals("Kõneteenus vastas koodiga 401. Kontrolli võtit, piirkonda, tellimust ja kasutuslimiiti.", e.getMessage());
        }
        try {
            // With the right key but nothing set to hear, the error starts with 'Kõnet ei
            // tuvastatud'.
            CloudSpeech.recognizeStop(wav, SpeechServer.AZURE_KEY, "et-EE", endpoint, "");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Kõnet ei tuvastatud"));
        }
        speech.hear("peata");
        assertEquals("peata", CloudSpeech.recognizeStop(wav, SpeechServer.AZURE_KEY, "et-EE", endpoint, ""));
        // A 70 000-character answer is refused as too large.
        speech.hear("a".repeat(70_000));
        try {
            CloudSpeech.recognizeStop(wav, SpeechServer.AZURE_KEY, "et-EE", endpoint, "");
            fail();
        } catch (Exception e) {
            assertEquals("Kõneteenuse vastus on liiga suur.", e.getMessage());
        }
        Vault vault = new Vault(Phone.prepare());
        // Choosing the ElevenLabs recognizer fails in recognizer while no ElevenLabs key is
        // stored.
        vault.put("recognizer", "elevenlabs");
        try {
            CloudSpeech.recognizer(vault);
            fail();
        } catch (Exception e) {
            assertEquals("Sisesta seadetes ElevenLabsi võti.", e.getMessage());
        }
        vault.put("elevenlabs", SpeechServer.ELEVENLABS_KEY);
        speech.hear("ava seaded");
        assertEquals("ava seaded", CloudSpeech.recognize(wav, CloudSpeech.recognizer(vault)));
    }

    @Test public void readingQueueSplitsWithinItsLimit() {
        // The text has 15 + 40 × 17 + 5 = 700 characters, so a 100-character limit needs at least
        // seven parts. Each part must be non-empty and within the limit.
        List<String> parts = ReadingQueue.split("Esimene lause. " + "Teine pikk lause ".repeat(40) + "lõpp.", Locale.forLanguageTag("et"), 100);
        assertTrue(parts.size() > 5);
        for (String part : parts) assertTrue(part, part.length() <= 100 && !part.isEmpty());
        // Whitespace alone gives no parts, and a limit of 3 is refused.
        assertTrue(ReadingQueue.split("  ", Locale.US, 100).isEmpty());
        try {
            ReadingQueue.split("x", Locale.US, 3);
            fail();
        } catch (IllegalArgumentException expected) {}
    }

    /**
     * The service started for the alert screen must survive recreate, as on turning the phone. It
     * must stop only when the screen is paused and stopped.
     */
    @Test public void readingScreenKeepsSpeakingWhenTurned() throws Exception {
        Application app = Phone.prepare();
        SpokenAlerts.setEnabled(app, true);
        long now = System.currentTimeMillis();
        String item = SpokenAlerts.json(new SpokenAlertPlan.Item("t", now, now + 9 * 60_000L, "Test"));
        ActivityController<SpokenAlertActivity> screen = Robolectric.buildActivity(SpokenAlertActivity.class,
                new Intent(app, SpokenAlertActivity.class).putExtra("item", item)).setup().windowFocusChanged(true);
        Intent started = null;
        // Polls up to 300 times at 10 ms, idling the main looper each time, because the service
        // start does not happen within setup.
        for (int i = 0; i < 300 && started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(SpokenAlertService.class.getName(), started.getComponent().getClassName());
        screen.recreate();
        assertNull("speech goes on", shadowOf(app).getNextStoppedService());
        screen.pause().stop();
        assertEquals(SpokenAlertService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test public void spokenAlertRules() throws Exception {
        Application app = Phone.prepare();
        long now = System.currentTimeMillis();
        SpokenAlertPlan.Item item = new SpokenAlertPlan.Item("r", 1, now + 12 * 60_000L, "helistada");
        // The reminder is due in 12 minutes. At now (12 minutes before) it is too early, at +2
        // minutes (10 before) it is deliverable, and at +8 minutes (4 before) it no longer is.
        assertTrue(!item.deliverable(now) && item.deliverable(now + 2 * 60_000L) && !item.deliverable(now + 8 * 60_000L));
        // upcoming keeps the 12-minute item and drops the one due in 5 minutes.
        assertEquals(List.of(item), SpokenAlertPlan.upcoming(List.of(item, new SpokenAlertPlan.Item("r", 2, now + 5 * 60_000L, "hilja")), now));

        SpokenAlerts.setEnabled(app, true);
        Reminders.save(app, now + 15 * 60_000L, "helistada");
        SpokenAlerts.refresh(app);
        Reminders.Item saved = Reminders.list(app).get(0);
        // An alert is stored under 'item-' plus a key built from type, id, time and text, so any
        // change to the reminder gives another key.
        String key = new SpokenAlertPlan.Item("r", saved.id, saved.at, saved.text).key();
        assertTrue(SpokenAlerts.prefs(app).contains("item-" + key));
        // Replacing the reminder and refreshing must drop the stored entry of the old one.
        Reminders.remove(app, saved.id);
        Reminders.save(app, now + 20 * 60_000L, "helistada hiljem");
        SpokenAlerts.refresh(app);
        assertTrue("a changed reminder is dropped", !SpokenAlerts.prefs(app).contains("item-" + key));

        Reminders.Item later = Reminders.list(app).get(0);
        String laterKey = new SpokenAlertPlan.Item("r", later.id, later.at, later.text).key();
        // Nine minutes before the later reminder lies inside its window. The first claim returns
        // it, and the second returns null.
        android.os.SystemClock.setCurrentTimeMillis(later.at - 9 * 60_000L);
        assertEquals("helistada hiljem", SpokenAlerts.claim(app, laterKey).title);
        assertNull("delivered once", SpokenAlerts.claim(app, laterKey));
    }
}
