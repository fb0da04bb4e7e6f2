/*
 * Exercises the calendar features on Robolectric's calendar provider, first by typing commands
 * into a Phone and then by calling CalendarClient directly. chosen() is the common start: it picks
 * a calendar in settings so that CalendarClient.selectedId is set. event() then inserts rows into
 * that calendar without going through the app. The rule test checks overlap confirmation by
 * signature, the refusals for recurring, invited and past events, and how an all-day event maps to
 * local days.
 */
package ee.talnotor.abiline;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The calendar jobs through the app's screen on the phone's calendar storage, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "et")
public final class CalendarJobsTest {
    /**
     * Opens settings, then the calendar picker, then taps the listed account. Later steps rely on
     * this having set CalendarClient.selectedId.
     */
    private static Phone chosen() {
        Phone phone = Phone.start();
        phone.type("ava seaded");
        phone.type("Kalender");
        phone.type("Mari · mari@example.com");
        return phone;
    }

    @Test public void calendarIsChosenAndRestored() {
        Phone phone = chosen();
        assertTrue(phone.screen().contains("Kalender: Mari · mari@example.com"));
        // The choice must be held in memory and also written under "id" in the
        // "calendar-selection" preferences, so that it survives a restart.
        assertEquals(CalendarClient.selectedId, phone.activity().getSharedPreferences("calendar-selection", 0).getLong("id", -1));
        // Creating the sample calendar moves the selection to it, and its 10:00–10:30 sample
        // meeting then shows on tomorrow's agenda.
        phone.type("Loo näidiskalender");
        assertTrue(phone.screen(), phone.screen().contains("Kalender: Näidiskalender (ainult telefonis) · Minu abiline"));
        phone.type("ava homne kalender");
        assertTrue(phone.screen().contains("10:00–10:30  Näidiskohtumine"));
    }

    @Test public void meetingIsAddedMovedAndDeleted() {
        Phone phone = chosen();
        // A full sentence with a day, "kell", an hour and a name skips the questions and goes
        // straight to the save confirmation.
        phone.type("planeeri homme kell 13 kohtumine nimega Arutelu");
        assertTrue(phone.screen().contains("Kas salvestan?"));
        phone.type("jah");
        assertTrue(phone.screen(), phone.screen().startsWith("Homne kalender\n") && phone.screen().contains("13:00–14:00  Arutelu"));
        // 13:30 with the default hour length overlaps the 13:00–14:00 meeting, so after the first
        // "jah" a second confirmation naming one overlapping meeting is asked.
        phone.type("planeeri homme kell 13.30 kohtumine nimega Lõuna");
        phone.type("jah");
        assertTrue(phone.screen().contains("Valitud ajal on 1 kattuv kohtumine. Kas salvestan siiski?"));
        phone.type("jah");
        assertTrue(phone.screen().contains("13:30–14:30  Lõuna"));
        phone.type("tõsta arutelu homme kell 15 peale");
        phone.type("jah");
        assertTrue(phone.screen(), phone.screen().contains("15:00–16:00  Arutelu") && phone.screen().contains("Ümber tõstetud."));
        // Deletion can be addressed by start time alone rather than by name.
        phone.type("kustuta 13.30 kohtumine");
        phone.type("jah");
        assertFalse(phone.screen().contains("Lõuna"));
        // On an open calendar day the add flow skips the date and asks the time first. An
        // unparsable answer repeats the question instead of moving on.
        phone.type("lisa kohtumine");
        assertTrue("the open day skips the date", phone.screen().contains("Mis kell?"));
        phone.type("hiljem");
        assertTrue("a wrong answer repeats the question", phone.screen().contains("Mis kell?"));
        phone.type("10:00");
        phone.type("Hommikukohv");
        phone.type("jah");
        assertTrue(phone.screen().contains("10:00–11:00  Hommikukohv"));
        phone.type("sulge");
        // After closing, the home screen shows the next upcoming meeting.
        assertTrue(phone.screen(), phone.screen().contains("Järgmine kohtumine\nHommikukohv"));
    }

    /**
     * Writes the row straight into the provider under the selected calendar and returns the new
     * row id, parsed from the last path segment of the returned Uri.
     */
    private static long event(ContentResolver resolver, String title, long start, long end, boolean allDay) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, CalendarClient.selectedId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        return Long.parseLong(resolver.insert(CalendarContract.Events.CONTENT_URI, values).getLastPathSegment());
    }

    /**
     * Passes only when the action throws with exactly this message. fail() throws an
     * AssertionError, which is not an Exception, so the catch below does not swallow a normal
     * return.
     */
    private static void refused(String message, ThrowingRunnable action) {
        try {
            action.run();
            fail(message);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    private interface ThrowingRunnable { void run() throws Exception; }

    @Test public void calendarRules() throws Exception {
        Phone phone = chosen();
        ContentResolver resolver = phone.activity().getContentResolver();
        LocalDate day = LocalDate.now().plusDays(2);
        // Nine o'clock two days ahead, in CalendarClient's own zone, so the stored times match
        // what the client computes.
        long nine = day.atTime(9, 0).atZone(CalendarClient.zone()).toInstant().toEpochMilli();
        long id = event(resolver, "Plaan", nine, nine + 3_600_000L, false);
        HashSet<String> confirmed = new HashSet<>();
        try {
            // 9:30 for 30 minutes lies inside 9:00–10:00, so add throws Conflict. Its signatures
            // are kept as the overlaps the user would have confirmed.
            CalendarClient.add(resolver, "Teine", day, LocalTime.of(9, 30), 30, -1, new HashSet<>());
            fail();
        } catch (CalendarClient.Conflict conflict) {
            confirmed.addAll(conflict.signatures);
        }
        // After the overlapping event is renamed, the earlier confirmed signatures are expected to
        // no longer cover it, so the same add is refused again.
        ContentValues renamed = new ContentValues();
        renamed.put(CalendarContract.Events.TITLE, "Plaan B");
        resolver.update(CalendarContract.Events.CONTENT_URI, renamed, CalendarContract.Events._ID + "=?", new String[]{String.valueOf(id)});
        refused("Valitud ajal on kalendris kattuvusi.", () -> CalendarClient.add(resolver, "Teine", day, LocalTime.of(9, 30), 30, -1, confirmed));

        // A weekly event at 14:00–15:00 on the same day. Moving it and deleting it are each
        // refused with a fixed message.
        long recurringId = event(resolver, "Iga nädal", nine + 5 * 3_600_000L, nine + 6 * 3_600_000L, false);
        ContentValues weekly = new ContentValues();
        weekly.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY");
        resolver.update(CalendarContract.Events.CONTENT_URI, weekly, CalendarContract.Events._ID + "=?", new String[]{String.valueOf(recurringId)});
        CalendarClient.Meeting recurring = CalendarClient.find(resolver, "Iga nädal").get(0);
        refused("Korduvat või kogu päeva sündmust selles versioonis muuta ega kustutada ei saa. Muuda seda kalendrirakenduses.",
                () -> CalendarClient.move(resolver, recurring, MoveCommand.parse("tõsta iga nädal homme kell 16 peale", LocalDate.now()), new HashSet<>()));
        refused("Korduvaid sündmusi abiline ei kustuta.", () -> CalendarClient.delete(resolver, recurring));

        // Adding an attendee to the first event makes it a meeting with participants, which move
        // refuses. Only the message prefix is checked.
        ContentValues attendee = new ContentValues();
        attendee.put(CalendarContract.Attendees.EVENT_ID, id);
        attendee.put(CalendarContract.Attendees.ATTENDEE_EMAIL, "jaan@example.com");
        resolver.insert(CalendarContract.Attendees.CONTENT_URI, attendee);
        CalendarClient.Meeting invited = CalendarClient.find(resolver, "Plaan B").get(0);
        try {
            CalendarClient.move(resolver, invited, MoveCommand.parse("tõsta plaan b homme kell 16 peale", LocalDate.now()), new HashSet<>());
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Osalejatega koosolekut muuda praegu kalendrirakenduses"));
        }

        // The all-day event starts at UTC midnight and spans 86,400,000 ms. The agenda must show
        // it on that day only, not on the day before or after, whatever the local zone is.
        long midnight = day.plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        event(resolver, "Sünnipäev", midnight, midnight + 86_400_000L, true);
        assertTrue(CalendarClient.agenda(resolver, day.plusDays(1)).contains("Sünnipäev"));
        assertFalse(CalendarClient.agenda(resolver, day).contains("Sünnipäev"));
        assertFalse(CalendarClient.agenda(resolver, day.plusDays(2)).contains("Sünnipäev"));

        // A start in the past is refused with a fixed message.
        refused("Algusaeg on minevikus. Vali tulevane aeg.",
                () -> CalendarClient.add(resolver, "Eile", LocalDate.now().minusDays(1), LocalTime.of(10, 0), 30, -1, new HashSet<>()));
    }
}
