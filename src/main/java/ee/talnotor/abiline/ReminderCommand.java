/*
 * Parses a spoken reminder of the form "tuleta [mulle] <when> meelde [et] <text>" into a date,
 * time and title. It also matches spoken text against reminder titles and turns a date and time
 * into a future epoch time. The when part splits on " kell " if present; otherwise every space is
 * tried as the date/time boundary. Failures throw IllegalArgumentException.
 */
package ee.talnotor.abiline;

import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses the small, explicit set of spoken reminder commands. */
final class ReminderCommand {
    final LocalDate date;
    final LocalTime time;
    final String title;

    ReminderCommand(LocalDate date, LocalTime time, String title) {
        this.date = date;
        this.time = time;
        this.title = title;
    }

    static ReminderCommand parse(String spoken, LocalDate today) {
        String normalized = Normalizer.normalize(spoken, Normalizer.Form.NFC)
                .replaceAll("[\\p{Z}\\s]+", " ").trim();
        // The lazy groups stop at the first " meelde" that lets the rest match and leave trailing
        // .!? out of the title. For example, "Tuleta mulle homme kell 9 meelde, et osta piima."
        // gives when "homme kell 9" and title "osta piima".
        Matcher command = Pattern.compile(
                "(?iu)^tuleta (?:mulle )?(.+?) meelde\\s*[,.:]?\\s*(?:et\\s+)?(.+?)[.!?]*$")
                .matcher(normalized);
        if (!command.matches()) {
            throw new IllegalArgumentException(
                    I18n.t("Ütle näiteks: Tuleta täna 20:55 meelde helistada."));
        }
        String title = command.group(2).trim();
        if (title.isEmpty() || title.length() > 500) {
            throw new IllegalArgumentException(
                    I18n.t("Meeldetuletuse tekst peab olema 1–500 märki."));
        }
        String whenPart = command.group(1);
        Matcher timed = Pattern.compile("(?iu)^(.+?) kell (.+)$").matcher(whenPart);
        if (timed.matches()) {
            return new ReminderCommand(date(timed.group(1), today), time(timed.group(2)), title);
        }
        ReminderCommand match = null;
        // Splits whose date or time parse throws IllegalArgumentException are skipped. If two
        // splits give different date/times, the command is rejected as ambiguous; identical
        // results are accepted.
        for (int split = whenPart.indexOf(' '); split >= 0;
                split = whenPart.indexOf(' ', split + 1)) {
            ReminderCommand candidate;
            try {
                candidate = new ReminderCommand(date(whenPart.substring(0, split), today),
                        time(whenPart.substring(split + 1)), title);
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            if (match != null && (!match.date.equals(candidate.date)
                    || !match.time.equals(candidate.time))) {
                throw new IllegalArgumentException(I18n.t(
                        "Aeg jäi ebaselgeks. Ütle kuupäev ja seejärel kell ning kellaaeg."));
            }
            match = candidate;
        }
        if (match == null) {
            throw new IllegalArgumentException(I18n.t(
                    "Ütle näiteks: Tuleta täna 20:55 meelde helistada."));
        }
        return match;
    }

    private static LocalDate date(String spoken, LocalDate today) {
        // Drops a trailing period or comma after täna, homme or ülehomme: "homme," becomes
        // "homme".
        String value = spoken.trim().replaceFirst("(?iu)^(täna|homme|ülehomme)[.,]$", "$1");
        return EventCommand.parseDate(value, today);
    }

    private static LocalTime time(String spoken) {
        String value = spoken.trim();
        // Reads three or four digits as a clock time by inserting a colon before the last two
        // digits: "955" becomes "9:55", and "2055" becomes "20:55".
        if (value.matches("[0-9]{3,4}"))
            value = value.substring(0, value.length() - 2) + ":"
                    + value.substring(value.length() - 2);
        return Commands.clockTime(value);
    }

    /**
     * Lower-cases both strings with Estonian rules and collapses whitespace, then looks for the
     * title as a whole phrase. Title "pood" matches "mine pood nüüd" but not "poodi". An empty
     * title returns false because an empty pattern would match any speech.
     */
    static boolean matches(String spoken, String title) {
        String speech = Normalizer.normalize(spoken, Normalizer.Form.NFC)
                .toLowerCase(Locale.forLanguageTag("et"))
                .replaceAll("[\\p{Z}\\s]+", " ").trim();
        String reminder = Normalizer.normalize(title, Normalizer.Form.NFC)
                .toLowerCase(Locale.forLanguageTag("et"))
                .replaceAll("[\\p{Z}\\s]+", " ").trim();
        if (reminder.isEmpty()) return false;
        return Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(reminder)
                + "(?![\\p{L}\\p{N}])").matcher(speech).find();
    }

    static long instant(LocalDate date, LocalTime time, ZoneId zone, long now) {
        LocalDateTime local = LocalDateTime.of(date, time);
        // A local time skipped or repeated by a clock change has zero or two offsets and is
        // rejected. The result must also be strictly after now, in milliseconds.
        if (zone.getRules().getValidOffsets(local).size() != 1)
            throw new IllegalArgumentException(I18n.t(
                    "See kellaaeg on kellakeeramise tõttu puuduv või kahetähenduslik."));
        long result = local.atZone(zone).toInstant().toEpochMilli();
        if (result <= now) throw new IllegalArgumentException(
                I18n.t("Meeldetuletuse aeg peab olema tulevikus."));
        return result;
    }
}
