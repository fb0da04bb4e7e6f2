/*
 * Checks, with a device language qualifier, what the app sets up on first start and how the home
 * screen answers typed commands. The first two tests read the saved "appearance" preferences and
 * the static I18n flags right after the application is created. The third drives a Phone through
 * the screen, switches language three times and checks that each language's words open the
 * matching page.
 */
package ee.talnotor.abiline;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's start, its home screen and typed commands in three languages. */
@RunWith(RobolectricTestRunner.class)
public final class AppStartTest {
    @Test @Config(qualifiers = "et")
    public void estonianDeviceGetsEstonianAndTheSavedCalendar() {
        // Only the application is created here, so the language preference and the calendar
        // selection must already be settled before any activity starts.
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("et", app.getSharedPreferences("appearance", Context.MODE_PRIVATE).getString("language", ""));
        assertFalse(I18n.english);
        // A fresh start is expected to have no calendar selected; -1 is also the fallback these
        // tests use when reading the saved calendar id.
        assertEquals(-1, CalendarClient.selectedId);
    }

    @Test @Config(qualifiers = "de")
    public void otherDeviceLanguageGetsEnglish() {
        // A device language the app does not offer falls back to "en" rather than leaving the
        // preference empty.
        assertEquals("en", RuntimeEnvironment.getApplication().getSharedPreferences("appearance", Context.MODE_PRIVATE).getString("language", ""));
        assertTrue(I18n.english && !I18n.spanish);
    }

    @Test @Config(qualifiers = "et")
    public void homeShowsGreetingTilesAndRunsCommands() {
        Phone phone = Phone.start();
        String home = phone.screen();
        // No name has been saved in this fresh run, so the greeting stands alone on the first
        // line.
        assertTrue(home, home.startsWith("Tere\n"));
        for (String tile : new String[]{"(Kalender)", "(Postkastid)", "(Häälmärkmed)", "(Lisa kohtumine)", "(Meeldetuletused)",
                "(Asukohameeldetuletused)", "(Kuula päeva ülevaadet)", "(Seaded)", "(ANNA KÄSK)"})
            assertTrue(tile, home.contains(tile));
        phone.type("Ava seaded.");
        assertTrue(phone.screen().startsWith("Seaded\n"));
        // Typing a language name on the settings screen switches the language, and the next
        // command, given in English, must still be recognised.
        phone.type("English");
        phone.type("open reminders");
        assertTrue(phone.screen(), phone.screen().startsWith("Personal reminders\n"));
        phone.type("settings");
        phone.type("Español");
        phone.type("abre ajustes");
        assertTrue(phone.screen().startsWith("Ajustes\n"));
        phone.type("Eesti");
        // The soft hyphen (U+00AD) inside the word must be ignored by command matching, so the
        // text still opens the reminders page.
        phone.type("meelde\u00ADtuletused");
        assertTrue(phone.screen().startsWith("Isiklikud meeldetuletused\n"));
        // After closing back to home, an unknown command is echoed in Estonian quotation marks
        // together with a suggestion to try a command.
        phone.type("sulge");
        phone.type("xyz");
        assertTrue(phone.screen().contains("Tuvastasin: „xyz”. Proovi käsku"));
    }
}
