/*
 * Types a reminder sentence for 40 minutes ahead, confirms it, and lets 41 minutes pass so it
 * fires. It then deletes the reminder with a sentence that names its text.
 */
package ee.talnotor.abiline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A reminder from a sentence, delivered at its time, then deleted by name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "et")
public final class ReminderJobTest {
    @Test public void sentenceReminderIsDeliveredAtItsTime() throws Exception {
        Phone phone = Phone.start();
        // The time is written as HH.mm in the system zone, the form the sentence uses. At 40
        // minutes ahead it stays well in the future.
        String at = Instant.ofEpochMilli(Phone.clock() + 40 * 60_000L).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH.mm"));
        phone.type("tuleta täna kell " + at + " meelde helistada");
        phone.type("jah");
        // The reminder list shows the text followed by its delete command in brackets.
        assertTrue(phone.screen(), phone.screen().contains("helistada\n(Kustuta: helistada)"));
        phone.waitMinutes(41);
        List<String> shown = phone.newNotifications();
        // Notices of the update check are removed so that only the reminder notice, titled
        // Meeldetuletus, remains.
        shown.removeIf(notice -> notice.startsWith(AutomaticUpdates.title(phone.activity()) + " |"));
        assertEquals("[Meeldetuletus | helistada]", shown.toString());
        phone.type("kustuta meeldetuletus helistada");
        phone.type("jah");
        assertTrue(phone.screen().contains("Meeldetuletusi veel ei ole."));
    }
}
