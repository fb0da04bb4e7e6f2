/*
 * Reads and writes events in one user-selected device calendar through the Android calendar
 * provider. primary checks the shared static selectedId against the writable, syncing calendars
 * listed by choices, and every query and write path except choices and demoCalendar calls it
 * first, failing with CalendarSelectionRequired when nothing matches. Read paths query the
 * Instances table over a range widened by a day on each side, then re-clip rows in local time,
 * turning all-day bounds from UTC dates into local midnights. Writes (move, delete, add) first
 * re-read and validate, then apply a batch whose selection repeats the values seen, so a row
 * changed in between matches nothing and the batch fails.
 */
package ee.talnotor.abiline;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class CalendarClient {
    /**
     * Thrown by primary when no calendar is selected or the selected id is no longer offered by
     * choices; the message language is picked from the I18n flags, with Spanish checked before
     * English.
     */
    static final class CalendarSelectionRequired extends Exception {
        CalendarSelectionRequired() { super(I18n.spanish ? "Elige un calendario en Ajustes → Calendario." : I18n.english ? "Choose a calendar in Settings → Calendar." : "Vali kalender: Seaded → Kalender."); }
    }

    /**
     * Shared across threads, hence volatile; any negative value means nothing is selected, which
     * primary rejects before querying.
     */
    static volatile long selectedId = -1;
    static volatile String selectedLabel = "";

    /**
     * One selectable calendar: the provider row id plus a label for display.
     */
    static final class Choice {
        final long id; final String label;
        Choice(long id, String label) {
            this.id = id;
            this.label = label;
        }
    }

    /**
     * Snapshot of one event as it was read. start and end are epoch millis and calendar is the
     * calendar it came from; movable and deletable compare these fields with the current Events
     * row, so they must hold the values read back from the provider.
     */
    static final class Meeting {
        final long id, calendar, start, end; final String title; final boolean allDay;
        /**
         * Shorthand for a timed event: allDay is false.
         */
        Meeting(long id, long calendar, long start, long end, String title) { this(id, calendar, start, end, title, false); }
        Meeting(long id, long calendar, long start, long end, String title, boolean allDay) {
            this.id = id; this.calendar = calendar; this.start = start; this.end = end; this.title = title; this.allDay = allDay;
        }
        /**
         * All-day events show only the title and an all-day label; timed events add start and end,
         * formatted by when in the system zone.
         */
        String display() { return (allDay ? title + I18n.t("\nKogu päev") : title + "\n" + when(start) + " – " + when(end)); }
    }

    /**
     * Carries the overlapping meetings and their signature strings; the signatures are the set
     * checkConflicts hands to OverlapPolicy.needsConfirmation together with the caller's confirmed
     * set.
     */
    static final class Conflict extends Exception {
        final List<Meeting> meetings; final java.util.Set<String> signatures;
        Conflict(List<Meeting> meetings, java.util.Set<String> signatures) { super(I18n.t("Valitud ajal on kalendris kattuvusi.")); this.meetings = meetings; this.signatures = signatures; }
    }

    /**
     * The pattern itself goes through I18n.t, so the date layout can differ by language;
     * conversion uses the system zone at call time.
     */
    static String when(long millis) { return Instant.ofEpochMilli(millis).atZone(zone()).format(DateTimeFormatter.ofPattern(I18n.t("dd.MM.yyyy 'kell' HH:mm"))); }

    /**
     * Returns upcoming instances of the selected calendar whose non-null title passes
     * MoveCommand.matches, earliest first. At most one Meeting is kept per event id, and its times
     * come from the instance row.
     */
    static List<Meeting> find(ContentResolver resolver, String query) throws Exception {
        long calendar = primary(resolver);
        // The window runs from local midnight today to local midnight 366 days later, so instances
        // that already happened earlier today are covered by the range and then removed by the END
        // filter below.
        long start = LocalDate.now(zone()).atStartOfDay(zone()).toInstant().toEpochMilli();
        long end = LocalDate.now(zone()).plusDays(366).atStartOfDay(zone()).toInstant().toEpochMilli();
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI needs the window's begin and end appended as path segments in that
        // order; the provider expands recurring events only inside that window.
        android.content.ContentUris.appendId(builder, start); android.content.ContentUris.appendId(builder, end);
        List<Meeting> result = new ArrayList<>(); java.util.Set<Long> seen = new java.util.HashSet<>();
        // Keeps rows in the selected calendar that end after now and whose status is null or not
        // STATUS_CANCELED (value 2), sorted by begin.
        try (Cursor cursor = resolver.query(builder.build(), new String[]{CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END, CalendarContract.Instances.TITLE}, CalendarContract.Instances.CALENDAR_ID + "=? AND " + CalendarContract.Instances.END + ">? AND (" + CalendarContract.Instances.STATUS + " IS NULL OR " + CalendarContract.Instances.STATUS + "!=2)", new String[]{String.valueOf(calendar), String.valueOf(System.currentTimeMillis())}, CalendarContract.Instances.BEGIN + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                String title = cursor.getString(3);
                // seen.add runs last in the condition, so only a matching title claims an event
                // id; with ascending begin order, the earliest upcoming instance of a repeating
                // event is the one kept.
                if (title != null && MoveCommand.matches(title, query) && seen.add(cursor.getLong(0))) result.add(new Meeting(cursor.getLong(0), calendar, cursor.getLong(1), cursor.getLong(2), title));
            }
        }
        return result;
    }

    /**
     * Returns normally only if the event can still be moved: the selected calendar is unchanged,
     * and the row exists, is not deleted, is in the same calendar and is not cancelled. It must
     * also not be recurring, an exception instance or all-day, its title, start and end must equal
     * the snapshot, and it must have no attendee rows. Column indexes follow the projection order.
     */
    static void movable(ContentResolver resolver, Meeting meeting) throws Exception {
        if (primary(resolver) != meeting.calendar) throw new Exception(I18n.t("Põhikalender muutus. Otsi kohtumine uuesti."));
        try (Cursor c = resolver.query(android.content.ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, meeting.id), new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.RRULE, CalendarContract.Events.RDATE, CalendarContract.Events.ORIGINAL_ID, CalendarContract.Events.ALL_DAY, CalendarContract.Events.DELETED, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.STATUS, CalendarContract.Events.ORIGINAL_SYNC_ID}, null, null, null)) {
            // Index 7 is DELETED, 8 CALENDAR_ID and 9 STATUS; a null cursor or a missing row is
            // reported the same way as a deleted one.
            if (c == null || !c.moveToFirst() || c.getInt(7) != 0 || c.getLong(8) != meeting.calendar || c.getInt(9) == CalendarContract.Events.STATUS_CANCELED) throw new Exception(I18n.t("Kohtumist enam ei leitud. Otsi uuesti."));
            // recurring receives RRULE, RDATE, whether ORIGINAL_ID is set, and ORIGINAL_SYNC_ID;
            // index 6 is ALL_DAY.
            if (recurring(c.getString(3), c.getString(4), !c.isNull(5), c.getString(10)) || c.getInt(6) != 0) throw new Exception(I18n.t("Korduvat või kogu päeva sündmust selles versioonis muuta ega kustutada ei saa. Muuda seda kalendrirakenduses."));
            // equals is called on the snapshot title, so a null title in the provider counts as a
            // change; find only builds meetings with non-null titles.
            if (!meeting.title.equals(c.getString(0)) || meeting.start != c.getLong(1) || meeting.end != c.getLong(2)) throw new Exception(I18n.t("Kohtumine on vahepeal muutunud. Otsi see uuesti."));
        }
        // Any attendee row blocks the move, and a null cursor is treated as a failed check rather
        // than as no attendees.
        try (Cursor c = resolver.query(CalendarContract.Attendees.CONTENT_URI, new String[]{CalendarContract.Attendees._ID}, CalendarContract.Attendees.EVENT_ID + "=?", new String[]{String.valueOf(meeting.id)}, null)) {
            if (c == null) throw new Exception(I18n.t("Osalejate kontroll ei õnnestunud.")); if (c.moveToFirst()) throw new Exception(I18n.t("Osalejatega koosolekut muuda praegu kalendrirakenduses, et kutsete uuendamine oleks kontrollitav."));
        }
    }

    /**
     * Gathers instances in the selected calendar that OverlapPolicy.overlaps reports as
     * overlapping start..end, skipping excludeId (the event being moved, or -1 for a new one),
     * cancelled rows and rows with AVAILABILITY_FREE (value 1). It throws Conflict when
     * OverlapPolicy.needsConfirmation decides the collected signatures still need confirming
     * against confirmed.
     */
    static void checkConflicts(ContentResolver resolver, long start, long end, long excludeId, java.util.Set<String> confirmed) throws Exception {
        long calendar = primary(resolver);
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // One day (86,400,000 ms) is added on each side so that all-day instances, stored at UTC
        // midnight, are still fetched after they shift to local midnight.
        android.content.ContentUris.appendId(builder, start - 86400000L);
        android.content.ContentUris.appendId(builder, end + 86400000L);
        List<Meeting> found = new ArrayList<>(); java.util.Set<String> signatures = new java.util.HashSet<>();
        try (Cursor cursor = resolver.query(builder.build(), new String[]{CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END, CalendarContract.Instances.TITLE, CalendarContract.Instances.ALL_DAY}, CalendarContract.Instances.CALENDAR_ID + "=? AND (" + CalendarContract.Instances.STATUS + " IS NULL OR " + CalendarContract.Instances.STATUS + "!=2) AND (" + CalendarContract.Instances.AVAILABILITY + " IS NULL OR " + CalendarContract.Instances.AVAILABILITY + "!=1)", new String[]{String.valueOf(calendar)}, CalendarContract.Instances.BEGIN + " ASC")) {
            if (cursor == null) throw new Exception(I18n.t("Kattuvuste kontroll ei õnnestunud. Kohtumist ei salvestatud."));
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0), begin = cursor.getLong(1), finish = cursor.getLong(2);
                // All-day bounds are UTC midnights; their UTC date is re-anchored at local start
                // of day. In a UTC+2 zone, an all-day begin at 00:00 UTC of day D becomes 00:00
                // local of day D, which is 22:00 UTC of day D−1, two hours earlier in millis.
                if (cursor.getInt(4) != 0) { begin = Instant.ofEpochMilli(begin).atZone(ZoneOffset.UTC).toLocalDate().atStartOfDay(zone()).toInstant().toEpochMilli(); finish = Instant.ofEpochMilli(finish).atZone(ZoneOffset.UTC).toLocalDate().atStartOfDay(zone()).toInstant().toEpochMilli(); }
                if (id == excludeId || !OverlapPolicy.overlaps(start, end, begin, finish)) continue;
                String title = cursor.getString(3) == null ? I18n.t("Nimetu kohtumine") : cursor.getString(3);
                Meeting meeting = new Meeting(id, calendar, begin, finish, title);
                // The signature joins id, local begin, finish and title, so a change to any of
                // them produces a different string than one confirmed earlier.
                found.add(meeting); signatures.add(id + "/" + begin + "/" + finish + "/" + title);
            }
        }
        if (OverlapPolicy.needsConfirmation(signatures, confirmed)) throw new Conflict(found, signatures);
    }

    /**
     * Order matters: movable re-validates the snapshot, the new times come from MoveCommand, the
     * conflict check skips the event itself, and only then is the batch built. Any failure of the
     * batch surfaces as an OperationApplicationException, which becomes a generic exception.
     */
    static void move(ContentResolver resolver, Meeting original, MoveCommand command, java.util.Set<String> confirmed) throws Exception {
        movable(resolver, original);
        // start comes from the command's date and time relative to now; end is derived by
        // MoveCommand.end from the new start and the original start and end.
        long now = System.currentTimeMillis(), start = MoveCommand.start(command.date, command.time, now), end = MoveCommand.end(start, original.start, original.end);
        checkConflicts(resolver, start, end, original.id, confirmed);
        ArrayList<android.content.ContentProviderOperation> operations = new ArrayList<>();
        // Expected count 0 makes the batch fail if an attendee row appeared after movable checked.
        operations.add(android.content.ContentProviderOperation.newAssertQuery(CalendarContract.Attendees.CONTENT_URI).withSelection(CalendarContract.Attendees.EVENT_ID + "=?", new String[]{String.valueOf(original.id)}).withExpectedCount(0).build());
        // Repeats movable's checks in SQL so the update matches only a row that still has the read
        // values; empty RRULE, RDATE and ORIGINAL_SYNC_ID count as absent, as in recurring.
        String guard = CalendarContract.Events._ID + "=? AND " + CalendarContract.Events.CALENDAR_ID + "=? AND " + CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.DTSTART + "=? AND " + CalendarContract.Events.DTEND + "=? AND " + CalendarContract.Events.DELETED + "=0 AND (" + CalendarContract.Events.STATUS + " IS NULL OR " + CalendarContract.Events.STATUS + "!=2) AND " + CalendarContract.Events.ALL_DAY + "=0 AND (" + CalendarContract.Events.RRULE + " IS NULL OR " + CalendarContract.Events.RRULE + "='') AND (" + CalendarContract.Events.RDATE + " IS NULL OR " + CalendarContract.Events.RDATE + "='') AND " + CalendarContract.Events.ORIGINAL_ID + " IS NULL AND (" + CalendarContract.Events.ORIGINAL_SYNC_ID + " IS NULL OR " + CalendarContract.Events.ORIGINAL_SYNC_ID + "='')";
        // Expected count 1 turns a zero-row match into a batch failure. The event time zone is
        // rewritten to the system zone along with the new times.
        operations.add(android.content.ContentProviderOperation.newUpdate(CalendarContract.Events.CONTENT_URI).withSelection(guard, new String[]{String.valueOf(original.id), String.valueOf(original.calendar), original.title, String.valueOf(original.start), String.valueOf(original.end)}).withValue(CalendarContract.Events.DTSTART, start).withValue(CalendarContract.Events.DTEND, end).withValue(CalendarContract.Events.EVENT_TIMEZONE, zone().getId()).withExpectedCount(1).build());
        try { resolver.applyBatch(CalendarContract.AUTHORITY, operations); } catch (android.content.OperationApplicationException error) { throw new Exception(I18n.t("Kohtumine muutus või muudatust ei saanud kinnitada. Kontrolli kalendrit ja otsi kohtumine uuesti.")); }
    }

    /**
     * Lists non-recurring events of the selected calendar that touch local day date; with a time
     * given, only timed instances starting on that date at that hour and minute count. Each hit is
     * re-read from Events, so the Meeting carries DTSTART, DTEND, title and all-day flag exactly
     * as deletable later compares them.
     */
    static List<Meeting> findAt(ContentResolver resolver, LocalDate date, LocalTime time) throws Exception {
        long calendar = primary(resolver);
        long start = date.atStartOfDay(zone()).toInstant().toEpochMilli();
        long end = date.plusDays(1).atStartOfDay(zone()).toInstant().toEpochMilli();
        Uri.Builder queryUri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        android.content.ContentUris.appendId(queryUri, start - 86400000L); android.content.ContentUris.appendId(queryUri, end + 86400000L);
        List<Meeting> result = new ArrayList<>(); java.util.Set<Long> seen = new java.util.HashSet<>();
        try (Cursor c = resolver.query(queryUri.build(), new String[]{CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END, CalendarContract.Instances.TITLE, CalendarContract.Instances.ALL_DAY}, CalendarContract.Instances.CALENDAR_ID + "=? AND (" + CalendarContract.Instances.STATUS + " IS NULL OR " + CalendarContract.Instances.STATUS + "!=2)", new String[]{String.valueOf(calendar)}, CalendarContract.Instances.BEGIN + " ASC")) {
            if (c == null) throw new Exception(I18n.t("Kalendri lugemine ei õnnestunud."));
            while (c.moveToNext()) {
                boolean all = c.getInt(4) != 0; long begin = c.getLong(1), finish = c.getLong(2);
                if (all) { begin = Instant.ofEpochMilli(begin).atZone(ZoneOffset.UTC).toLocalDate().atStartOfDay(zone()).toInstant().toEpochMilli(); finish = Instant.ofEpochMilli(finish).atZone(ZoneOffset.UTC).toLocalDate().atStartOfDay(zone()).toInstant().toEpochMilli(); }
                // The query range is a day wider on each side, so this keeps only instances that
                // begin before the next local midnight and end after this one.
                if (begin >= end || finish <= start) continue;
                ZonedDateTime localStart = Instant.ofEpochMilli(c.getLong(1)).atZone(zone());
                // The time test uses the raw instance begin, not the re-anchored value, and
                // compares only hour and minute, so a start at 14:30:45 matches 14:30. Because of
                // operator precedence, seen.add runs only for rows that pass the time test, so the
                // first matching instance per event wins.
                if (time != null && (all || !localStart.toLocalDate().equals(date) || localStart.getHour() != time.getHour() || localStart.getMinute() != time.getMinute()) || !seen.add(c.getLong(0))) continue;
                try (Cursor details = resolver.query(android.content.ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, c.getLong(0)), new String[]{CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.RRULE, CalendarContract.Events.RDATE, CalendarContract.Events.ORIGINAL_ID, CalendarContract.Events.ORIGINAL_SYNC_ID, CalendarContract.Events.TITLE, CalendarContract.Events.ALL_DAY}, null, null, null)) {
                    if (details == null) throw new Exception(I18n.t("Sündmuse kontroll ei õnnestunud."));
                    // A missing Events row or a recurring event is skipped silently; a null title
                    // becomes "", which deletable and delete's COALESCE also use.
                    if (details.moveToFirst() && !recurring(details.getString(2), details.getString(3), !details.isNull(4), details.getString(5))) result.add(new Meeting(c.getLong(0), calendar, details.getLong(0), details.getLong(1), details.getString(6) == null ? "" : details.getString(6), details.getInt(7) != 0));
                }
            }
        }
        return result;
    }

    /**
     * True when RRULE or RDATE is non-empty, the row is an exception with ORIGINAL_ID set, or
     * ORIGINAL_SYNC_ID is non-empty; && binds tighter than ||, and null and empty are treated
     * alike.
     */
    static boolean recurring(String rrule, String rdate, boolean exception, String originalSyncId) { return rrule != null && !rrule.isEmpty() || rdate != null && !rdate.isEmpty() || exception || originalSyncId != null && !originalSyncId.isEmpty(); }

    /**
     * Like movable, but all-day events are allowed, attendees are not checked, a null title is
     * compared as "", and the all-day flag must also match the snapshot.
     */
    static void deletable(ContentResolver resolver, Meeting event) throws Exception {
        if (primary(resolver) != event.calendar) throw new Exception(I18n.t("Põhikalender muutus. Otsi sündmus uuesti."));
        try (Cursor c = resolver.query(android.content.ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.id), new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.RRULE, CalendarContract.Events.RDATE, CalendarContract.Events.ORIGINAL_ID, CalendarContract.Events.ORIGINAL_SYNC_ID, CalendarContract.Events.ALL_DAY, CalendarContract.Events.DELETED, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.STATUS}, null, null, null)) {
            if (c == null || !c.moveToFirst() || c.getInt(8) != 0 || c.getLong(9) != event.calendar || c.getInt(10) == CalendarContract.Events.STATUS_CANCELED) throw new Exception(I18n.t("Sündmust enam ei leitud."));
            if (recurring(c.getString(3), c.getString(4), !c.isNull(5), c.getString(6))) throw new Exception(I18n.t("Korduvaid sündmusi abiline ei kustuta."));
            if (!event.title.equals(c.getString(0) == null ? "" : c.getString(0)) || event.start != c.getLong(1) || event.end != c.getLong(2) || event.allDay != (c.getInt(7) != 0)) throw new Exception(I18n.t("Sündmus on vahepeal muutunud. Vali see uuesti."));
        }
    }

    /**
     * COALESCE maps a null title to "" so untitled events match the snapshot, and ALL_DAY is bound
     * as "1" or "0". Expected count 1 makes a changed or vanished row fail the batch instead of
     * deleting nothing silently.
     */
    static void delete(ContentResolver resolver, Meeting event) throws Exception {
        deletable(resolver, event);
        ArrayList<android.content.ContentProviderOperation> operations = new ArrayList<>();
        operations.add(android.content.ContentProviderOperation.newDelete(CalendarContract.Events.CONTENT_URI).withSelection(CalendarContract.Events._ID + "=? AND " + CalendarContract.Events.CALENDAR_ID + "=? AND COALESCE(" + CalendarContract.Events.TITLE + ",'')=? AND " + CalendarContract.Events.DTSTART + "=? AND " + CalendarContract.Events.DTEND + "=? AND " + CalendarContract.Events.DELETED + "=0 AND (" + CalendarContract.Events.STATUS + " IS NULL OR " + CalendarContract.Events.STATUS + "!=2) AND " + CalendarContract.Events.ALL_DAY + "=? AND (" + CalendarContract.Events.RRULE + " IS NULL OR " + CalendarContract.Events.RRULE + "='') AND (" + CalendarContract.Events.RDATE + " IS NULL OR " + CalendarContract.Events.RDATE + "='') AND " + CalendarContract.Events.ORIGINAL_ID + " IS NULL AND (" + CalendarContract.Events.ORIGINAL_SYNC_ID + " IS NULL OR " + CalendarContract.Events.ORIGINAL_SYNC_ID + "='')", new String[]{String.valueOf(event.id), String.valueOf(event.calendar), event.title, String.valueOf(event.start), String.valueOf(event.end), event.allDay ? "1" : "0"}).withExpectedCount(1).build());
        try { resolver.applyBatch(CalendarContract.AUTHORITY, operations); } catch (android.content.OperationApplicationException error) { throw new Exception(I18n.t("Kustutamine ei saanud kinnitust. Kontrolli kalendrit ja vali sündmus uuesti.")); }
    }

    /**
     * All local-time conversions read the system default zone at each call, so a device zone
     * change between calls changes the results.
     */
    static ZoneId zone() { return ZoneId.systemDefault(); }

    /**
     * Returns the local demo calendar, creating it with two sample events if it is not found by
     * account name, account type and internal name. synchronized on the class so two callers in
     * this process cannot both miss the lookup and insert twice. An existing calendar is labelled
     * with its stored display name; a new one uses the freshly picked label.
     */
    static synchronized Choice demoCalendar(ContentResolver resolver) throws Exception {
        String label = PrivacyText.pick("Näidiskalender (ainult telefonis)", "Demo calendar (on this device)", "Calendario de ejemplo (en este dispositivo)");
        try (Cursor c = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME}, CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=? AND " + CalendarContract.Calendars.NAME + "=?", new String[]{"Minu abiline", CalendarContract.ACCOUNT_TYPE_LOCAL, "minu-abiline-demo"}, null)) {
            if (c == null) throw new Exception("Calendar provider unavailable");
            if (c.moveToFirst()) return new Choice(c.getLong(0), c.getString(1) + " · Minu abiline");
        }
        // Inserting into Calendars is done as a sync adapter, with the account name and type
        // repeated as query parameters.
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "Minu abiline").appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
        ArrayList<android.content.ContentProviderOperation> operations = new ArrayList<>();
        operations.add(android.content.ContentProviderOperation.newInsert(calendarUri).withValue(CalendarContract.Calendars.ACCOUNT_NAME, "Minu abiline").withValue(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).withValue(CalendarContract.Calendars.NAME, "minu-abiline-demo").withValue(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, label).withValue(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF16806A).withValue(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER).withValue(CalendarContract.Calendars.OWNER_ACCOUNT, "Minu abiline").withValue(CalendarContract.Calendars.VISIBLE, 1).withValue(CalendarContract.Calendars.SYNC_EVENTS, 1).withValue(CalendarContract.Calendars.CALENDAR_TIME_ZONE, zone().getId()).withValue(CalendarContract.Calendars.ALLOWED_REMINDERS, String.valueOf(CalendarContract.Reminders.METHOD_ALERT)).build());
        String[] titles = {PrivacyText.pick("Näidiskohtumine", "Sample meeting", "Reunión de ejemplo"), PrivacyText.pick("Näidisarutelu", "Sample discussion", "Conversación de ejemplo")};
        for (int index = 0; index < titles.length; index++) {
            // Index 0 gives 10:00 local tomorrow and index 1 gives 10:00 the day after; each event
            // lasts 30 minutes.
            long start = LocalDate.now(zone()).plusDays(index + 1).atTime(10, 0).atZone(zone()).toInstant().toEpochMilli();
            // The back reference to operation 0 fills CALENDAR_ID with the id of the calendar
            // inserted in the same batch.
            operations.add(android.content.ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI).withValueBackReference(CalendarContract.Events.CALENDAR_ID, 0).withValue(CalendarContract.Events.TITLE, titles[index]).withValue(CalendarContract.Events.DTSTART, start).withValue(CalendarContract.Events.DTEND, start + 30 * 60_000L).withValue(CalendarContract.Events.EVENT_TIMEZONE, zone().getId()).withValue(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED).build());
        }
        android.content.ContentProviderResult[] results = resolver.applyBatch(CalendarContract.AUTHORITY, operations);
        // The calendar id is parsed from the first result's URI, which is the calendar insert.
        return new Choice(android.content.ContentUris.parseId(results[0].uri), label + " · Minu abiline");
    }

    /**
     * Offers calendars with access level at least contributor that sync events, sorted by display
     * name and labelled "display · account"; a null cursor yields an empty list.
     */
    static List<Choice> choices(ContentResolver resolver) {
        List<Choice> result = new ArrayList<>();
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.ACCOUNT_NAME}, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=" + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR + " AND " + CalendarContract.Calendars.SYNC_EVENTS + "=1", null, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " ASC")) {
            while (cursor != null && cursor.moveToNext()) result.add(new Choice(cursor.getLong(0), cursor.getString(1) + " · " + cursor.getString(2)));
        }
        return result;
    }

    /**
     * Returns selectedId only while it is still among choices, so a removed calendar or lost write
     * access throws; each call queries Calendars again.
     */
    static long primary(ContentResolver resolver) throws Exception {
        if (selectedId < 0) throw new CalendarSelectionRequired();
        for (Choice choice : choices(resolver)) if (choice.id == selectedId) return choice.id;
        throw new CalendarSelectionRequired();
    }

    static String agenda(ContentResolver resolver, LocalDate date) throws Exception {
        return agenda(resolver, date, null);
    }

    /**
     * Uses from both to pick the local day and as the lower visibility bound, so the day header is
     * omitted, events that ended before from drop out, and events still running stay.
     */
    static String remainingAgenda(ContentResolver resolver, long from) throws Exception {
        return agenda(resolver, Instant.ofEpochMilli(from).atZone(zone()).toLocalDate(), from);
    }

    /**
     * The second element is the spoken form: one line per event with its start time only.
     */
    static String[] remainingAgendaWithSpeech(ContentResolver resolver, long from) throws Exception {
        StringBuilder speech = new StringBuilder();
        return new String[]{agenda(resolver, Instant.ofEpochMilli(from).atZone(zone()).toLocalDate(), from, speech), speech.toString()};
    }

    /**
     * All-day bounds are moved from their UTC date to local midnight; timed bounds are returned
     * unchanged.
     */
    static long localBound(long instant, boolean allDay) {
        return allDay ? Instant.ofEpochMilli(instant).atZone(ZoneOffset.UTC).toLocalDate().atStartOfDay(zone()).toInstant().toEpochMilli() : instant;
    }
    /**
     * An event is visible when its local begin is before dayEnd and its local end is after start.
     * An all-day event of the previous day ends at UTC midnight of today, which becomes local
     * midnight, equal to start, so it is excluded.
     */
    static boolean overviewVisible(long begin, long end, boolean allDay, long start, long dayEnd) {
        return localBound(begin, allDay) < dayEnd && localBound(end, allDay) > start;
    }

    static String[] agendaWithSpeech(ContentResolver resolver, LocalDate date) throws Exception {
        StringBuilder speech = new StringBuilder();
        return new String[]{agenda(resolver, date, null, speech), speech.toString()};
    }

    private static String agenda(ContentResolver resolver, LocalDate date, Long minimumStart) throws Exception {
        return agenda(resolver, date, minimumStart, null);
    }

    /**
     * Builds the text for one local day: when minimumStart is null it adds a date header and an
     * empty-day message, otherwise neither. The SQL repeats the widened window as begin and end
     * filters, and overviewVisible does the exact local clipping. speech, when given, gets a
     * shorter line per event in the same order.
     */
    private static String agenda(ContentResolver resolver, LocalDate date, Long minimumStart, StringBuilder speech) throws Exception {
        long calendar = primary(resolver);
        long start = date.atStartOfDay(zone()).toInstant().toEpochMilli();
        long end = date.plusDays(1).atStartOfDay(zone()).toInstant().toEpochMilli();
        Uri.Builder queryUri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        android.content.ContentUris.appendId(queryUri, start - 86400000L); android.content.ContentUris.appendId(queryUri, end + 86400000L);
        StringBuilder builder = new StringBuilder(minimumStart == null ? date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) + "\n\n" : "");
        int count = 0;
        try (Cursor cursor = resolver.query(queryUri.build(), new String[]{CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END, CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.EVENT_LOCATION}, CalendarContract.Instances.CALENDAR_ID + "=? AND " + CalendarContract.Instances.BEGIN + "<? AND " + CalendarContract.Instances.END + ">? AND (" + CalendarContract.Instances.STATUS + " IS NULL OR " + CalendarContract.Instances.STATUS + "!=2)", new String[]{String.valueOf(calendar), String.valueOf(end + 86400000L), String.valueOf(start - 86400000L)}, CalendarContract.Instances.BEGIN + " ASC")) {
            if (cursor == null) throw new Exception(I18n.t("Kalendri lugemine ei õnnestunud."));
            while (cursor.moveToNext()) {
                if (!overviewVisible(cursor.getLong(1), cursor.getLong(2), cursor.getInt(3) != 0, minimumStart == null ? start : minimumStart, end)) continue;
                count++;
                String begin = Instant.ofEpochMilli(cursor.getLong(1)).atZone(zone()).format(DateTimeFormatter.ofPattern("HH:mm"));
                String finish = Instant.ofEpochMilli(cursor.getLong(2)).atZone(zone()).format(DateTimeFormatter.ofPattern("HH:mm"));
                // The spoken line has only the start time (or the all-day label) and ends with a
                // period; the written line also has the end time and, when present, the location
                // on its own line.
                if (speech != null) speech.append(cursor.getInt(3) == 1 ? I18n.t("Kogu päev") : begin).append("  ").append(cursor.getString(0)).append(".\n");
                builder.append(cursor.getInt(3) == 1 ? I18n.t("Kogu päev") : begin + "–" + finish).append("  ").append(cursor.getString(0)).append("\n");
                if (cursor.getString(4) != null && !cursor.getString(4).isEmpty()) builder.append(cursor.getString(4)).append("\n");
                builder.append("\n");
            }
        }
        if (count == 0 && minimumStart == null) builder.append(I18n.t("Telefoniga sünkroonitud kalendris selleks päevaks sündmusi pole."));
        if (count == 0 && minimumStart == null && speech != null) speech.append(I18n.t("Telefoniga sünkroonitud kalendris selleks päevaks sündmusi pole."));
        return builder.toString();
    }

    /**
     * An instance counts as next when it begins at or after now and its status is null or not
     * STATUS_CANCELED.
     */
    static boolean nextVisible(long begin, Integer status, long now) { return begin >= now && (status == null || status != CalendarContract.Events.STATUS_CANCELED); }

    static String nextCard(ContentResolver resolver, long from) throws Exception { return nextCardInfo(resolver, from)[0]; }

    static String[] nextCardInfo(ContentResolver resolver, long from) throws Exception {
        // nextCardInfo returns the description and the location; nextCard keeps only the
        // description.
        NextCard card = nextHomeCard(resolver, from); return new String[]{card.description, card.location};
    }

    /**
     * Scans up to 366 days ahead in 31-day chunks and returns the first card found. A
     * SecurityException is passed through unchanged. Any other failure on a chunk makes it retry
     * that chunk one local day at a time, and an error on a single day then propagates. Returns a
     * title-only card when nothing is found.
     */
    static NextCard nextHomeCard(ContentResolver resolver, long from) throws Exception {
        long calendar = primary(resolver), end = from + 366L * 86_400_000L;
        for (long begin = from; begin < end; ) {
            long chunkEnd = Math.min(end, begin + 31L * 86_400_000L);
            NextCard card = null;
            try { card = nextCardRange(resolver, calendar, begin, chunkEnd, from); }
            catch (SecurityException privacy) { throw privacy; }
            catch (Exception providerChunkError) {
                // If the provider fails on the larger range, retry it one day at a time.
                while (begin < chunkEnd) {
                    // Each step ends at the next local midnight or the chunk end, whichever is
                    // earlier, so when from is 15:00 the first retry covers 15:00 to midnight.
                    long dayEnd = Math.min(chunkEnd, Instant.ofEpochMilli(begin).atZone(zone()).toLocalDate().plusDays(1).atStartOfDay(zone()).toInstant().toEpochMilli());
                    card = nextCardRange(resolver, calendar, begin, dayEnd, from);
                    if (card != null) break;
                    begin = dayEnd;
                }
            }
            if (card != null) return card;
            begin = chunkEnd;
        }
        return new NextCard(I18n.t("Järgmise aasta jooksul kohtumisi ei leitud."));
    }

    static final class NextCard {
        final String title, location, description; final long start; final boolean allDay;
        NextCard(String title, String location, long start, boolean allDay, long now) {
            this.title = title; this.location = location; this.start = start; this.allDay = allDay;
            // The description is fixed at construction: an all-day card shows its date and label,
            // a timed card shows when(start) plus MeetingCountdown text relative to now.
            description = title + "\n" + (allDay ? date().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) + " · " + I18n.t("Kogu päev") : when(start) + "\n" + MeetingCountdown.text(start, now, I18n.english));
        }
        /**
         * Used for the nothing-found message; start −1 marks that there is no event.
         */
        NextCard(String title) { this.title = title; location = ""; description = title; start = -1; allDay = false; }
        /**
         * All-day starts are stored at UTC midnight, so reading them in UTC gives the intended
         * day; timed starts use the local zone.
         */
        LocalDate date() { return Instant.ofEpochMilli(start).atZone(allDay ? ZoneOffset.UTC : zone()).toLocalDate(); }
    }

    /**
     * Returns the instance with the lowest local bound in [max(from, start), end), tracking the
     * minimum itself rather than relying on the begin order. In a UTC+3 zone, a timed event at
     * 22:00 UTC of day D−1 sorts before an all-day event on day D (begin 00:00 UTC of D), but the
     * all-day bound is 21:00 UTC of D−1, so the all-day event wins. On ties the first row read is
     * kept.
     */
    private static NextCard nextCardRange(ContentResolver resolver, long calendar, long start, long end, long from) throws Exception {
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        android.content.ContentUris.appendId(builder, start - 86_400_000L); android.content.ContentUris.appendId(builder, end + 86_400_000L);
        NextCard best = null; long earliest = Long.MAX_VALUE;
        try (Cursor cursor = resolver.query(builder.build(), new String[]{CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END, CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.EVENT_LOCATION}, CalendarContract.Instances.CALENDAR_ID + "=? AND " + CalendarContract.Instances.BEGIN + "<? AND " + CalendarContract.Instances.END + ">? AND (" + CalendarContract.Instances.STATUS + " IS NULL OR " + CalendarContract.Instances.STATUS + "!=2)", new String[]{String.valueOf(calendar), String.valueOf(end + 86_400_000L), String.valueOf(start - 86_400_000L)}, CalendarContract.Instances.BEGIN + " ASC")) {
            if (cursor == null) throw new Exception(I18n.t("Kalendrit ei saanud lugeda."));
            while (cursor.moveToNext()) {
                long begin = cursor.getLong(1); boolean allDay = cursor.getInt(3) != 0; long bound = localBound(begin, allDay);
                if (bound < Math.max(from, start) || bound >= end || bound >= earliest) continue;
                best = new NextCard(cursor.getString(0) == null ? I18n.t("Nimetu kohtumine") : cursor.getString(0), cursor.getString(4) == null ? "" : cursor.getString(4).trim(), begin, allDay, from); earliest = bound;
            }
        }
        return best;
    }

    /**
     * Finds the first timed, non-cancelled instance starting between from and the next local
     * midnight and reports the wait, rounded up to whole minutes. A wait of 3,661,000 ms becomes
     * (3,661,000 + 59,999) / 60,000 = 62 minutes, shown as 1 hour and 2 minutes; a start exactly
     * at from gives 0.
     */
    static String nextMeeting(ContentResolver resolver, long from) throws Exception {
        long end = Instant.ofEpochMilli(from).atZone(zone()).toLocalDate().plusDays(1).atStartOfDay(zone()).toInstant().toEpochMilli();
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon(); android.content.ContentUris.appendId(uri, from); android.content.ContentUris.appendId(uri, end);
        try (Cursor c = resolver.query(uri.build(), new String[]{CalendarContract.Instances.BEGIN, CalendarContract.Instances.TITLE}, CalendarContract.Instances.CALENDAR_ID + "=? AND " + CalendarContract.Instances.BEGIN + ">=? AND " + CalendarContract.Instances.BEGIN + "<? AND " + CalendarContract.Instances.ALL_DAY + "=0 AND (" + CalendarContract.Instances.STATUS + " IS NULL OR " + CalendarContract.Instances.STATUS + "!=2)", new String[]{String.valueOf(primary(resolver)), String.valueOf(from), String.valueOf(end)}, CalendarContract.Instances.BEGIN + " ASC")) {
            if (c == null) throw new Exception(I18n.t("Kalendri lugemine ei õnnestunud."));
            if (c.moveToFirst()) { long minutes = Math.max(0, (c.getLong(0) - from + 59_999L) / 60_000L); return I18n.t("Järgmise kohtumiseni on ") + minutes / 60 + I18n.t(" tundi ja ") + minutes % 60 + I18n.t(" minutit. "); }
        }
        return I18n.t("Täna rohkem kellaajaga kohtumisi algamas ei ole. ");
    }

    /**
     * Validates a new event and returns its start in millis, checking name and duration, then time
     * validity, then the past, then the reminder. A local time with zero valid offsets (a DST gap)
     * or two (an overlap) is rejected instead of being guessed. reminderMinutes −1 means no
     * reminder and the maximum is 10,080 (one week in minutes). With a start of 10:00 and a
     * 30-minute reminder, 09:30 must still be after now.
     */
    static long validateAdd(String title, LocalDate date, LocalTime time, int durationMinutes, int reminderMinutes, long now) throws Exception {
        if (title == null || title.trim().isEmpty() || durationMinutes < 1 || durationMinutes > 1_440) throw new Exception(I18n.t("Sisesta nimi ja kestus 1–1440 minutit."));
        LocalDateTime local = LocalDateTime.of(date, time);
        if (zone().getRules().getValidOffsets(local).size() != 1) throw new Exception(I18n.t("See kellaaeg on kellakeeramise tõttu puuduv või kahetähenduslik. Vali teine aeg."));
        long start = local.atZone(zone()).toInstant().toEpochMilli();
        if (start < now) throw new Exception(I18n.t("Algusaeg on minevikus. Vali tulevane aeg."));
        if (reminderMinutes < -1 || reminderMinutes > 10_080) throw new Exception(I18n.t("Meeldetuletuse aeg ei sobi."));
        if (reminderMinutes >= 0 && start - reminderMinutes * 60_000L <= now) throw new Exception(I18n.t("Meeldetuletuse aeg on juba möödas. Vali lühem etteteatamine või hilisem algusaeg."));
        return start;
    }

    /**
     * Everything before applyBatch is in the try: Conflict passes through as is, and any other
     * failure there, including CalendarSelectionRequired and conflict-query errors, becomes
     * NotWritten. Errors from applyBatch itself propagate unwrapped.
     */
    static void add(ContentResolver resolver, String title, LocalDate date, LocalTime time, int durationMinutes, int reminderMinutes, java.util.Set<String> confirmed) throws Exception {
        ArrayList<android.content.ContentProviderOperation> operations = new ArrayList<>();
        long start;
        try {
            long calendar = primary(resolver); start = validateAdd(title, date, time, durationMinutes, reminderMinutes, System.currentTimeMillis()); long end = start + durationMinutes * 60_000L;
            checkConflicts(resolver, start, end, -1, confirmed);
            android.content.ContentValues values = new android.content.ContentValues(); values.put(CalendarContract.Events.CALENDAR_ID, calendar); values.put(CalendarContract.Events.TITLE, title); values.put(CalendarContract.Events.DTSTART, start); values.put(CalendarContract.Events.DTEND, end); values.put(CalendarContract.Events.EVENT_TIMEZONE, zone().getId()); values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED); values.put(CalendarContract.Events.HAS_ALARM, reminderMinutes >= 0 ? 1 : 0);
            operations.add(android.content.ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI).withValues(values).build());
            // The back reference to operation 0 gives the reminder the new event's id; this insert
            // is added only when HAS_ALARM was set to 1 above.
            if (reminderMinutes >= 0) operations.add(android.content.ContentProviderOperation.newInsert(CalendarContract.Reminders.CONTENT_URI).withValueBackReference(CalendarContract.Reminders.EVENT_ID, 0).withValue(CalendarContract.Reminders.MINUTES, reminderMinutes).withValue(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT).build());
        } catch (Conflict conflict) { throw conflict; }
        catch (Exception inputError) { throw new NotWritten(inputError); }
        resolver.applyBatch(CalendarContract.AUTHORITY, operations);
    }

    /**
     * Keeps the cause's message as its own so callers can show it directly.
     */
    static final class NotWritten extends Exception { NotWritten(Exception cause) { super(cause.getMessage(), cause); } }
}
