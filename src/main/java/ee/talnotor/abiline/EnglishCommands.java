/*
 * Turns a spoken English phrase into the app's own command string. command first tries an exact
 * lookup in SIMPLE, then a fixed order of regular-expression patterns. Dates, times and numbers
 * are rebuilt through when, date, time and number, which return normalised text or throw
 * IllegalArgumentException with a user-facing hint. A phrase matching nothing comes back cleaned
 * but otherwise unchanged. Several patterns overlap, so their order decides which one wins.
 */
package ee.talnotor.abiline;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class EnglishCommands {
    /**
     * The lookup key is lowercased, but captured groups come from trimmed, so titles and names
     * keep their case. IllegalArgumentException from the helpers reaches the caller, except in the
     * ordinal-mail branch.
     */
    static String command(String phrase) {
        String trimmed = clean(phrase);
        String key = trimmed.toLowerCase(Locale.ROOT);
        String exact = SIMPLE.get(key);
        if (exact != null) return exact;

        // Matches the raw phrase, not the cleaned one, so the reply text keeps its final
        // punctuation and inner spacing.
        Matcher reply = Pattern.compile("(?i)^reply\\s*[:,]?\\s+(.+)$").matcher(phrase.trim());
        if (reply.matches()) return "vasta " + reply.group(1);

        Matcher deleteReminder = Pattern.compile("(?i)^delete (?:the )?reminder\\s+(.+)$").matcher(trimmed);
        if (deleteReminder.matches()) return "kustuta meeldetuletus " + deleteReminder.group(1);

        Matcher selection = Pattern.compile("(?i)^(?:choose|select) (.+)$").matcher(trimmed);
        // number throws when the choice is not a number it knows, and that error propagates.
        if (selection.matches()) return "vali " + number(selection.group(1));

        Matcher openOrdinalMail = Pattern.compile("(?i)^open (?:the )?(.+?) (?:email|message)$").matcher(trimmed);
        // If the words before "email" are not a number, the phrase falls through to the later
        // patterns. For example, "open the second email" gives "ava 2 kiri".
        if (openOrdinalMail.matches()) try { return "ava " + number(openOrdinalMail.group(1)) + " kiri"; }
            catch (IllegalArgumentException ignored) {}

        Matcher calendarDay = Pattern.compile("(?i)^open calendar(?: for| on)? (.+)$").matcher(trimmed);
        // Example: "open calendar for 25 October" calls date("25 October"), which returns "25.10".
        if (calendarDay.matches()) return "ava kalendris " + date(calendarDay.group(1));

        // The negative lookahead keeps reminder and event phrases that happen to end in "mail"
        // away from this mailbox pattern, since they are tested further down.
        Matcher mailbox = Pattern.compile("(?i)^(?!remind me |when i |schedule |plan |add |create )(?:open )?(.+?) (?:emails|mail|inbox)$").matcher(trimmed);
        if (mailbox.matches()) return "ava " + mailbox.group(1) + " kirjad";

        Matcher deleteEvent = Pattern.compile("(?i)^delete (?:the )?(?:meeting|event)(?: at)? (.+)$").matcher(trimmed);
        // Example: "delete the meeting at 3 pm" gives "kustuta 15:00 kohtumine". The reversed form
        // below handles "delete the 3 pm meeting".
        if (deleteEvent.matches()) return "kustuta " + time(deleteEvent.group(1)) + " kohtumine";
        Matcher deleteEventReversed = Pattern.compile("(?i)^delete (?:the )?(.+?) (?:meeting|event)$").matcher(trimmed);
        if (deleteEventReversed.matches()) return "kustuta " + time(deleteEventReversed.group(1).replaceFirst("(?i)^at ", "")) + " kohtumine";

        Matcher reminder = Pattern.compile("(?i)^remind me (.+?) to (.+)$").matcher(trimmed);
        // The lazy first group stops at the first " to ", so the reminder text may itself contain
        // "to". A date is required here because dateMayBeBlank is false.
        if (reminder.matches()) { String[] when = when(reminder.group(1), false); return "tuleta " + when[0] + " kell " + when[1] + " meelde " + reminder.group(2); }

        Matcher event = Pattern.compile("(?i)^(?:schedule|plan|add|create) (.+?) (?:a |an )?(?:meeting|event)(?:[,;:]?\\s+(?:(?:and )?(?:call it|name it|title it|named|called|titled|with title)\\s*[:,-]?\\s*)?(.+))?$").matcher(trimmed);
        // Trace: "Schedule tomorrow at 1 PM a meeting called Lunch" gives group 1 "tomorrow at 1
        // PM" and title "Lunch". when returns {"homme", "13:00"}, so the result is "planeeri homme
        // kell 13:00 kohtumine nimega Lunch". A blank date from when drops the date word entirely.
        if (event.matches()) { String[] when = when(event.group(1), true); String title = event.group(2); if (title == null || title.trim().isEmpty()) throw new IllegalArgumentException("Say a meeting title, for example: Schedule tomorrow at 1 PM a meeting called Lunch."); return "planeeri " + (when[0].isEmpty() ? "" : when[0] + " ") + "kell " + when[1] + " kohtumine nimega " + title; }

        Matcher move = Pattern.compile("(?i)^move (.+?) to (.+)$").matcher(trimmed);
        // Example: "move lunch to tomorrow at 2 pm" gives "tõsta lunch homme kell 14:00 peale".
        // The item is everything before the first " to ".
        if (move.matches()) { String[] when = when(move.group(2), false); return "tõsta " + move.group(1) + " " + when[0] + " kell " + when[1] + " peale"; }
        return trimmed;
    }

    /**
     * Returns {date, time}. An explicit " at " split is tried first. When dateMayBeBlank is set, a
     * bare time yields an empty date.
     */
    static String[] when(String spoken, boolean dateMayBeBlank) {
        String text = clean(spoken).replaceFirst("(?i)^on ", "");
        Matcher exact = Pattern.compile("(?i)^(.+?) at (.+)$").matcher(text);
        if (exact.matches()) return new String[]{date(exact.group(1)), time(exact.group(2))};
        if (dateMayBeBlank) try { return new String[]{"", time(text.replaceFirst("(?i)^at ", ""))}; } catch (IllegalArgumentException ignored) {}
        // Try every split point between a date part and a time part.
        for (int i = text.indexOf(' '); i >= 0; i = text.indexOf(' ', i + 1)) try {
            // The first split where both halves parse wins. For "25 October 3 pm", the split after
            // "25" fails in date, and the next gives {"25.10", "15:00"}.
            return new String[]{date(text.substring(0, i)), time(text.substring(i + 1))};
        } catch (IllegalArgumentException ignored) {}
        throw new IllegalArgumentException("Say a date and time, for example: tomorrow at 1:30 PM. In an open calendar day you can omit the date.");
    }

    static String date(String spoken) {
        // Commas and the ordinal suffixes after a digit are removed, so "October 25th, 2026"
        // becomes "october 25 2026".
        String d = clean(spoken).toLowerCase(Locale.ROOT).replaceFirst("^on ", "").replace(",", "").replaceAll("(?<=\\d)(st|nd|rd|th)\\b", "");
        if (d.equals("today")) return "täna"; if (d.equals("tomorrow")) return "homme"; if (d.equals("the day after tomorrow") || d.equals("day after tomorrow")) return "ülehomme";
        // Dotted day.month forms, with an optional four-digit year, pass through unchanged and
        // without a range check.
        if (d.matches("\\d{1,2}\\.\\d{1,2}(?:\\.\\d{4})?")) return d;
        // A yyyy-mm-dd value is reformatted to dd.MM.yyyy. A day that does not exist, such as the
        // 30th of February, fails LocalDate.parse and is reported as such.
        if (d.matches("\\d{4}-\\d{2}-\\d{2}")) try { return LocalDate.parse(d).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")); } catch (Exception ex) { throw new IllegalArgumentException("That date does not exist."); }
        String[] months = {"january","february","march","april","may","june","july","august","september","october","november","december"};
        for (int m = 0; m < 12; m++) {
            // Each month matches its full name or its first three letters. For May these are the
            // same.
            String name = "(?:" + months[m] + "|" + months[m].substring(0, 3) + ")";
            // Day-first forms like "the 25th of october" use this pattern, and month-first forms
            // like "october the 25" use the inverted one below.
            Matcher day = Pattern.compile("^(?:the )?(.+?)(?: of)? " + name + "(?: (\\d{4}))?$").matcher(d);
            Matcher inverted = Pattern.compile("^" + name + " (?:the )?(.+?)(?: (\\d{4}))?$").matcher(d);
            Matcher use = day.matches() ? day : inverted.matches() ? inverted : null;
            if (use == null) continue;
            // A day outside 1–31 stops the month search and ends in the generic date error.
            int dayOfMonth = number(use.group(1)); if (dayOfMonth < 1 || dayOfMonth > 31) break;
            // The month is not zero-padded, so 5 March gives "5.3", with ".yyyy" appended only
            // when a year was spoken.
            return dayOfMonth + "." + (m + 1) + (use.group(2) == null ? "" : "." + use.group(2));
        }
        throw new IllegalArgumentException("Say a date such as October 25, 25 October, today or tomorrow. Use a year if needed.");
    }

    static int number(String spoken) {
        // Hyphens become spaces, so "thirty-first" is read as the compound "thirty first".
        // Accepted values are one or two digits, zero through nineteen, and twenty to fifty plus
        // an optional unit, giving 0 to 59.
        String value = spoken.toLowerCase(Locale.ROOT).trim().replace('-', ' ').replaceAll("(?<=\\d)(st|nd|rd|th)$", "");
        if (value.matches("\\d{1,2}")) return Integer.parseInt(value);
        String[] small = {"zero","one","two","three","four","five","six","seven","eight","nine","ten","eleven","twelve","thirteen","fourteen","fifteen","sixteen","seventeen","eighteen","nineteen"};
        String[] ordinal = {"zeroth","first","second","third","fourth","fifth","sixth","seventh","eighth","ninth","tenth","eleventh","twelfth","thirteenth","fourteenth","fifteenth","sixteenth","seventeenth","eighteenth","nineteenth"};
        // "oh" and "o" count as zero, as in a spoken minute like "eight oh".
        if (value.equals("oh") || value.equals("o")) return 0;
        for (int i = 0; i < small.length; i++) if (value.equals(small[i]) || value.equals(ordinal[i])) return i;
        String[] tens = {"twenty","thirty","forty","fifty"}, tensOrdinal = {"twentieth","thirtieth","fortieth","fiftieth"};
        for (int t = 0; t < tens.length; t++) {
            if (value.equals(tens[t]) || value.equals(tensOrdinal[t])) return (t + 2) * 10;
            // The unit is parsed recursively and must be 1–9, so "twenty one" gives 21 but "twenty
            // zero" is rejected.
            if (value.startsWith(tens[t] + " ")) { int one = number(value.substring(tens[t].length() + 1)); if (one > 0 && one < 10) return (t + 2) * 10 + one; }
        }
        throw new IllegalArgumentException("Number not understood: " + spoken);
    }

    static String time(String spoken) {
        // Variants like "p.m." or "p m" collapse to "pm", and a trailing "o'clock" is dropped.
        String text = clean(spoken).toLowerCase(Locale.ROOT).replaceAll("\\b([ap])\\.?\\s*m\\.?$", "$1m").replaceFirst(" o['’]?clock$", "");
        if (text.equals("noon")) return "12:00"; if (text.equals("midnight")) return "00:00";
        String suffix = ""; Matcher meridiem = Pattern.compile("^(.*?)\\s*([ap]m)$").matcher(text); if (meridiem.matches()) { text = meridiem.group(1).trim(); suffix = meridiem.group(2); }
        int hour = -1, minute = 0; Matcher numeric = Pattern.compile("^(\\d{1,2})[:.](\\d{2})$").matcher(text);
        // Handles "7:30" and "7.30". The next branch treats three or four digits as hour plus
        // final two minutes, so "1430" gives 14:30.
        if (numeric.matches()) { hour = Integer.parseInt(numeric.group(1)); minute = Integer.parseInt(numeric.group(2)); }
        else if (text.matches("\\d{3,4}")) { hour = Integer.parseInt(text.substring(0, text.length() - 2)); minute = Integer.parseInt(text.substring(text.length() - 2)); }
        // Spoken "hour minute" words: every split must agree, otherwise the time is ambiguous.
        else { try { hour = number(text); } catch (IllegalArgumentException ignored) {}
            // Each space is tried as the hour/minute boundary, after stripping a leading "oh" or
            // "zero" from the minutes. "eight ten" gives 8:10, and "twenty one fifteen" only
            // parses as 21:15. Two valid splits that disagree are rejected as ambiguous.
            if (hour < 0) for (int i = text.indexOf(' '); i >= 0; i = text.indexOf(' ', i + 1)) try { int h = number(text.substring(0, i)), mi = number(text.substring(i + 1).replaceFirst("^(?:oh|o|zero|0) ", "")); if (h <= 23 && mi <= 59) { if (hour >= 0 && (hour != h || minute != mi)) throw new IllegalStateException(); hour = h; minute = mi; } } catch (IllegalArgumentException ignored) {} catch (IllegalStateException ex) { throw new IllegalArgumentException("Time is ambiguous. Say the hour and minutes clearly."); } }
        // Only hours 1–12 take AM/PM. 12 am maps to 0, 12 pm stays 12, and 1 pm becomes 13.
        if (!suffix.isEmpty()) { if (hour < 1 || hour > 12) throw new IllegalArgumentException("AM/PM hours must be 1–12."); hour = hour % 12 + (suffix.equals("pm") ? 12 : 0); }
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) throw new IllegalArgumentException("Say a valid time, for example 8:10 AM or 14:35.");
        // Always two-digit hour and minute, for example "08:05".
        return String.format(Locale.ROOT, "%02d:%02d", hour, minute);
    }

    /**
     * Strips trailing sentence punctuation and collapses runs of whitespace, so keys and patterns
     * see single spaces.
     */
    static String clean(String value) { return value.trim().replaceAll("[.!?]+$", "").replaceAll("\\s+", " "); }

    /**
     * Exact phrase lookup filled once in the static block. Keys are lowercase to match the
     * lowercased cleaned phrase, and several keys map to the same command.
     */
    static final Map<String,String> SIMPLE = new HashMap<>();
    static {
        for (String[] p : new String[][] {
                {"calendar", "ava kalender"}, {"mailboxes", "ava postkastid"}, {"voice notes", "ava häälmärkmed"},
                {"notes", "ava häälmärkmed"}, {"reminders", "ava meeldetuletused"}, {"location reminders", "ava asukoha meeldetuletused"}, {"listen to day overview", "tee päeva ülevaade"}, {"message notifications", "ava sõnumite teavitused"}, {"available voice commands", "mida võin öelda"}, {"open available voice commands", "mida võin öelda"}, {"help", "mida võin öelda"},
                {"open calendar", "ava kalender"}, {"open location reminders", "ava asukoha meeldetuletused"}, {"read text aloud", "loe tekst ette"}, {"back to notes", "tagasi märkmete juurde"}, {"open voice notes", "ava häälmärkmed"}, {"open notes", "ava märkmed"}, {"save a thought", "salvesta mõte"}, {"dictate text", "dikteeri tekst"}, {"record my voice", "salvesta oma hääl"}, {"yes", "jah"}, {"no", "ei"}, {"save", "salvesta"}, {"send", "saada"}, {"delete", "kustuta"}, {"cancel", "loobu"}, {"stop", "peata"}, {"pause", "peata"}, {"don't send", "ära saada"}, {"do not send", "ära saada"}, {"don't save", "ära salvesta"}, {"don't delete", "ära kustuta"}, {"back", "tagasi"}, {"close", "sulge"}, {"home", "sulge"}, {"close app", "sulge äpp"}, {"close the app", "sulge äpp"}, {"exit app", "sulge äpp"}, {"clear command", "kustuta käsk"}, {"turn on hands-free", "lülita käed vabad sisse"}, {"turn on hands free", "lülita käed vabad sisse"}, {"enable hands-free", "lülita käed vabad sisse"}, {"turn off hands-free", "lülita käed vabad välja"}, {"turn off hands free", "lülita käed vabad välja"}, {"disable hands-free", "lülita käed vabad välja"}, {"open settings", "ava seaded"}, {"settings", "ava seaded"}, {"what can i say", "mida võin öelda"}, {"open help", "mida võin öelda"},
                {"day overview", "tee päeva ülevaade"}, {"give me a day overview", "tee päeva ülevaade"}, {"give me today's overview", "tee päeva ülevaade"}, {"open day overview", "tee päeva ülevaade"},
                {"read message notifications", "loe sõnumite teavitused ette"}, {"read notifications", "loe sõnumite teavitused ette"},
                {"open message notifications", "ava sõnumite teavitused"}, {"open reminders", "ava meeldetuletused"},
                {"open today's calendar", "ava tänane kalender"}, {"open today calendar", "ava tänane kalender"},
                {"open tomorrow's calendar", "ava homne kalender"}, {"open tomorrow calendar", "ava homne kalender"},
                {"open next day", "ava järgmine päev"}, {"next day", "ava järgmine päev"},
                {"open previous day", "ava eelmine päev"}, {"previous day", "ava eelmine päev"},
                {"open mailboxes", "ava postkastid"}, {"open all mailboxes", "ava postkastid"},
                {"open mail", "ava kirjad"}, {"read mail", "ava kirjad"},
                {"next email", "järgmine kiri"}, {"next message", "järgmine kiri"}, {"open next email", "ava järgmine kiri"},
                {"previous email", "eelmine kiri"}, {"previous message", "eelmine kiri"}, {"open previous email", "ava eelmine kiri"},
                {"back to emails", "tagasi kirjade juurde"}, {"back to inbox", "tagasi kirjade juurde"},
                {"read aloud", "loe ette"}, {"read email", "loe kiri ette"}, {"read this email", "loe kiri ette"},
                {"plan meeting", "planeeri kohtumine"}, {"add meeting", "lisa kohtumine"}, {"open add meeting", "lisa kohtumine"}, {"add event", "lisa sündmus"}, {"delete meeting", "kustuta kohtumine"}, {"delete event", "kustuta sündmus"}
        }) SIMPLE.put(p[0], p[1]);
    }
}
