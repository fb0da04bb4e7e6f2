/*
 * Parses a spoken command to move a meeting into a title and a new date and time, delegating the
 * date and time phrase to EventCommand.parse. It also matches titles by whole words, and computes
 * new start and end times in the system zone while keeping the old duration.
 */
package ee.talnotor.abiline;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MoveCommand {
    final String title;
    final LocalDate date;
    final LocalTime time;

    MoveCommand(String title, LocalDate date, LocalTime time) {
        this.title = title;
        this.date = date;
        this.time = time;
    }

    static MoveCommand parse(String command, LocalDate today) {
        String normalized = command.trim().replaceAll("[.!?]+$", "");
        // Captures title, date phrase and time phrase; the title is lazy, so it ends at the first
        // date phrase that lets the rest match. Example: "Tõsta koosolek homme kella 14 peale."
        // loses its final dot and gives "koosolek", "homme" and "14".
        Matcher naturalMove = Pattern.compile("(?iu)^tõsta\\s+(.+?)\\s+"
                + "(täna|homme|ülehomme|\\d{1,2}\\.\\d{1,2}(?:\\.\\d{4})?\\.?|"
                + "\\d{1,2}\\.?\\s+(?:jaanuar(?:il)?|jaan|veebruar(?:il)?|veebr|"
                + "märts(?:il)?|aprill(?:il)?|apr|mai|mail|juuni(?:l)?|juuli(?:l)?|"
                + "august(?:il)?|aug|september|septembril|sept|oktoober|"
                + "oktoobril|okt|november|novembril|nov|detsember|detsembril|"
                + "dets)\\.?(?:\\s+\\d{4})?)\\s+"
                + "kell(?:a)?\\s+(.+?)(?:\\s+peale)?$").matcher(normalized);
        if (!naturalMove.matches())
            throw new IllegalArgumentException(I18n.t(
                "Ütle näiteks „Tõsta koosolek leedukatega homme kella 14 peale”. Kuupäeva võid öelda ka kujul „25. oktoobril”."));
        EventCommand destination = EventCommand.parse("Salvesta " + naturalMove.group(2)
            + " kell " + naturalMove.group(3) + " kohtumine", today);
        // The time phrase is fed through a save-style command ending in a fixed word; any other
        // parsed title means the date or time part did not parse as expected.
        if (!destination.title.equals("kohtumine"))
            throw new IllegalArgumentException(I18n.t(
                "Uus kellaaeg jäi ebaselgeks. Ütle näiteks „kella 14.30 peale”."));
        return new MoveCommand(naturalMove.group(1).trim(), destination.date, destination.time);
    }

    static String normalized(String value) {
        return value.toLowerCase(Locale.forLanguageTag("et"))
                .replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    // Require whole words, so “kolme” never selects “kolmekesi”.
    static boolean matches(String title, String query) {
        String normalizedQuery = normalized(query);
        // Padding both sides with spaces makes a multi-word query match only as consecutive whole
        // words, and an empty query never matches.
        return !normalizedQuery.isEmpty()
                && (" " + normalized(title) + " ").contains(" " + normalizedQuery + " ");
    }

    static long start(LocalDate date, LocalTime time, long currentTime) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDateTime selected = LocalDateTime.of(date, time);
        // A skipped local time has no valid offset and a repeated one has two; both are rejected
        // rather than guessing.
        if (zone.getRules().getValidOffsets(selected).size() != 1)
            throw new IllegalArgumentException(I18n.t(
                    "See kellaaeg on kellakeeramise tõttu puuduv või kahetähenduslik. Vali teine aeg."));
        long utcStart = selected.atZone(zone).toInstant().toEpochMilli();
        if (utcStart <= currentTime)
            throw new IllegalArgumentException(I18n.t("Uus algusaeg on minevikus. Vali tulevane aeg."));
        return utcStart;
    }

    static long end(long newStart, long oldStart, long oldEnd) {
        if (oldEnd <= oldStart) throw new IllegalArgumentException(
                I18n.t("Kohtumise kestust ei saanud lugeda."));
        // Keeps the old duration and throws ArithmeticException on overflow. Example: 10:00 to
        // 11:30 moved to 14:00 ends at 15:30.
        return Math.addExact(newStart, Math.subtractExact(oldEnd, oldStart));
    }
}
