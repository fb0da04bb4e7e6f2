/*
 * Drives the Estonian screen (the "et" qualifier) through Phone to add a place with an arrival
 * reminder and to write, find, edit and delete notes. It then calls Reminders, GeoReminders, Notes
 * and CurrentPlaceFix directly to check their rules. Each test begins either with Phone.start,
 * which opens the screen, or with Phone.prepare, which gives only the Application.
 */
package ee.talnotor.abiline;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Location reminders and notes through the app's screen, then the rules of reminders, places and notes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "et")
public final class PlacesAndNotesTest {
    /**
     * Adds the place Ehituspood at 59.4370, 24.7536 through the form and creates a reminder for it
     * from a sentence. It then expects a notice only on arriving at the place itself.
     */
    @Test public void arrivalRemindsOfThePlace() throws Exception {
        Phone phone = Phone.start();
        phone.type("ava asukoha meeldetuletused");
        phone.type("Saabumise märguanded");
        phone.type("Lisa koht");
        phone.fill("Koha nimi", "Ehituspood");
        phone.fill("Laiuskraad", "59.4370");
        phone.fill("Pikkuskraad", "24.7536");
        phone.type("Salvesta");
        phone.type("kui jõuan ehituspoodi, tuleta meelde kruvid osta");
        // Answering 'jah' confirms the parsed reminder, and the screen must then list it as place:
        // text.
        phone.type("jah");
        assertTrue(phone.screen(), phone.screen().contains("Ehituspood: kruvid osta"));
        // This point is about 3 km from the place: 0.013° of latitude is about 1.4 km and 0.046°
        // of longitude at this latitude about 2.6 km. So no reminder notice may appear.
        phone.arrive(59.45, 24.80);
        List<String> shown = phone.newNotifications();
        // Notices come as 'title | text'. Those of the automatic update check are dropped so that
        // only reminder notices are counted.
        shown.removeIf(notice -> notice.startsWith(AutomaticUpdates.title(phone.activity()) + " |"));
        assertTrue(shown.isEmpty());
        // This point is about 12 m from the place: 0.0001° is about 11 m north and about 6 m east.
        // So the reminder fires with the place name as its title.
        phone.arrive(59.4371, 24.7537);
        assertEquals("[Ehituspood | kruvid osta]", phone.newNotifications().toString());
    }

    /**
     * The first search hit ('vali 1') is used both to read and to edit the note, so the search for
     * 'leib' must list this note first.
     */
    @Test public void noteIsWrittenFoundEditedAndDeleted() {
        Phone phone = Phone.start();
        phone.type("salvesta mõte");
        phone.fill("Pealkiri", "Ostud");
        phone.fill("Tekst (kirjuta või dikteeri)", "Piim ja leib");
        phone.type("Salvesta");
        phone.type("jah");
        phone.fill("Otsi pealkirjast, tekstist või kuupäevast", "leib");
        phone.type("Otsi");
        phone.type("vali 1");
        assertTrue(phone.screen(), phone.screen().startsWith("Ostud\n") && phone.screen().contains("Piim ja leib"));
        phone.type("Muuda");
        phone.fill("Tekst (kirjuta või dikteeri)", "Piim, leib ja või");
        phone.type("Salvesta");
        phone.type("jah");
        phone.type("vali 1");
        assertTrue(phone.screen().contains("Piim, leib ja või"));
        phone.type("Kustuta");
        phone.type("jah");
        // 'tagasi' returns to the note list, which must no longer show the deleted title.
        phone.type("tagasi");
        assertFalse(phone.screen().contains("Ostud"));
        // A recorded voice note is stopped and saved under a title. The list then shows it as
        // '(title · ' followed by more text.
        phone.type("salvesta oma hääl");
        phone.type("Lõpeta ja salvesta");
        phone.fill("Pealkiri", "Mõte");
        phone.type("Salvesta");
        phone.type("jah");
        assertTrue(phone.screen(), phone.screen().contains("(Mõte · "));
    }

    /**
     * Midnight today is already past at any later moment of the day, so instant refuses it with
     * the message that the time must lie in the future.
     */
    @Test public void reminderRules() throws Exception {
        Application app = Phone.prepare();
        try {
            ReminderCommand parsed = ReminderCommand.parse("tuleta täna kell 00.00 meelde helistada", LocalDate.now());
            ReminderCommand.instant(parsed.date, parsed.time, CalendarClient.zone(), System.currentTimeMillis());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Meeldetuletuse aeg peab olema tulevikus.", e.getMessage());
        }
        // The reminder is ten minutes (600 000 ms) ahead, so the first deliver call comes too
        // early and must change nothing.
        long at = System.currentTimeMillis() + 600_000L;
        Reminders.save(app, at, "helistada");
        Reminders.Item item = Reminders.list(app).get(0);
        Reminders.deliver(app, item.id);
        assertFalse("an early alarm is ignored", Reminders.list(app).get(0).delivered);
        // Robolectric's clock is moved to the due time. The repeated deliver must not post again,
        // so exactly one notification exists.
        SystemClock.setCurrentTimeMillis(at);
        Reminders.deliver(app, item.id);
        Reminders.deliver(app, item.id);
        assertTrue(Reminders.list(app).get(0).delivered);
        assertEquals(1, org.robolectric.Shadows.shadowOf(Reminders.notifications(app)).size());
        try {
            // A copy whose time differs from the stored reminder by one minute is refused with
            // IllegalStateException. The unchanged copy below is removed.
            Reminders.removeChecked(app, new Reminders.Item(item.id, item.at + 60_000L, item.text, false));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Meeldetuletus on muutunud. Vali see uuesti.", e.getMessage());
        }
        Reminders.removeChecked(app, item);
        assertTrue(Reminders.list(app).isEmpty());
    }

    /**
     * The place has radius 150 and a fresh GeoStore.id as its last argument. Saving it again below
     * with another id makes this the version the test calls old.
     */
    @Test public void placeRules() throws Exception {
        Application app = Phone.prepare();
        GeoReminders.setEnabled(app, true);
        GeoStore.Place place = new GeoStore.Place(GeoStore.id(), "Kodu", "koju", "", 59.0, 24.0, 150, GeoStore.id());
        GeoReminders.savePlace(app, place);
        GeoStore.Reminder reminder = new GeoStore.Reminder(GeoStore.id(), place.id, "kass", false);
        GeoReminders.save(app, reminder);
        assertTrue("the spoken form of the name", GeoCommand.matches("koju", "maja", "Kodu"));
        try {
            // A place that still has a reminder cannot be deleted.
            GeoReminders.store(app).deletePlace(place.id);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Kustuta esmalt selle kohaga seotud meeldetuletused.", e.getMessage());
        }
        // The registration stored under 'registered-<reminder id>' begins with a token before the
        // first '|'. deliver counts only an alert that carries the current token.
        String token = GeoReminders.prefs(app).getString("registered-" + reminder.id, "").split("\\|")[0];
        GeoReminders.deliver(app, reminder.id, "other-token", true);
        assertFalse(GeoReminders.store(app).reminder(reminder.id).delivered);
        // Saving the place with radius 300 and a new id registers the reminder again. The token
        // read earlier then no longer delivers, and the fresh one must be read from the
        // preferences.
        GeoReminders.savePlace(app, new GeoStore.Place(place.id, "Kodu", "koju", "", 59.0, 24.0, 300, GeoStore.id()));
        GeoReminders.deliver(app, reminder.id, token, true);
        assertFalse("an alert of the place's old version", GeoReminders.store(app).reminder(reminder.id).delivered);
        String fresh = GeoReminders.prefs(app).getString("registered-" + reminder.id, "").split("\\|")[0];
        GeoReminders.deliver(app, reminder.id, fresh, true);
        assertTrue(GeoReminders.store(app).reminder(reminder.id).delivered);
    }

    /**
     * The four bad drafts are a blank title, a 121-character title, blank text and 10
     * 001-character text, so the limits are 120 and 10 000 characters. Each must throw.
     */
    @Test public void noteRules() throws Exception {
        Application app = Phone.prepare();
        Notes notes = new Notes(new File(app.getFilesDir(), "notes"));
        for (String[] bad : new String[][]{{" ", "tekst"}, {"x".repeat(121), "tekst"}, {"Pealkiri", " "}, {"Pealkiri", "x".repeat(10_001)}}) {
            try {
                notes.save(Notes.draft(false).edit(bad[0], bad[1]));
                fail(bad[0]);
            } catch (IllegalArgumentException expected) {}
        }
        // A draft made with true is accepted with empty text, unlike the false drafts above.
        notes.save(Notes.draft(true).edit("Hääl", ""));
        Notes.Entry old = new Notes.Entry("00000000-0000-0000-0000-000000000001", 1_000L, "Vana", "Leib", false);
        Notes.Entry newer = new Notes.Entry("00000000-0000-0000-0000-000000000002", 2_000L, "Uus", "leib ja piim", false);
        notes.save(old);
        notes.save(newer);
        List<String> found = new ArrayList<>();
        // Search ignores case, so 'LEIB' finds both 'Leib' and 'leib ja piim'. It lists the note
        // with the larger time (2 000) before the one with 1 000.
        for (Notes.Entry note : notes.search("LEIB")) found.add(note.title);
        assertEquals(List.of("Uus", "Vana"), found);
        // An empty query returns all three saved notes, including the one with empty text.
        assertEquals(3, notes.search("").size());
    }

    /**
     * Only a fix that is both recent and accurate enough reaches found. A fix with 5 m accuracy
     * but 200 s old is refused, 120 m taken now is refused, and 30 m taken now is accepted.
     */
    @Test public void currentPlaceTakesAFreshCloseFix() {
        Application app = Phone.prepare();
        List<Location> found = new ArrayList<>();
        CurrentPlaceFix fix = new CurrentPlaceFix(app);
        fix.start(new CurrentPlaceFix.Result() {
            @Override public void found(Location location) { found.add(location); }
            @Override public void error(String message) { fail(message); }
        });
        Location old = new Location(LocationManager.GPS_PROVIDER);
        old.setAccuracy(5);
        // Five minutes are added first so that a timestamp 200 s (200 000 000 000 ns) back still
        // lies after the test clock's start.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 300_000L);
        old.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - 200_000_000_000L);
        fix.onLocationChanged(old);
        Location rough = new Location(LocationManager.GPS_PROVIDER);
        rough.setAccuracy(120);
        rough.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.onLocationChanged(rough);
        assertTrue(found.isEmpty());
        Location close = new Location(LocationManager.GPS_PROVIDER);
        close.setAccuracy(30);
        close.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.onLocationChanged(close);
        assertEquals(List.of(close), found);
    }
}
