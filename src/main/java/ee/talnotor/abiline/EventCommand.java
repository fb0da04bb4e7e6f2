/*
 * Turns a typed or spoken Estonian calendar command into a date, a time and a title, and reports
 * every failure as an IllegalArgumentException with a localized message. The three-argument parse
 * runs first: when the command has no date, it rewrites the command with the day currently open in
 * the calendar. It then hands the text to the two-argument parse. That method strips leading
 * command words and splits the text at the word "kell". The left side goes to parseDate and the
 * right side to Commands.clockPrefix, then the title is cleaned up. Both parseDate and the clock
 * side rely on number for spelled-out numerals.
 */
package ee.talnotor.abiline;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class EventCommand {
    final LocalDate date; final LocalTime time; final String title;
    EventCommand(LocalDate date, LocalTime time, String title) { this.date = date; this.time = time; this.title = title; }

    static EventCommand parse(String input, LocalDate today) {
        // Trailing punctuation goes first, then at most one verb, then "mulle", "kalendrisse" and
        // "mulle" again in that order, so both "mulle kalendrisse" and "kalendrisse mulle" are
        // removed.
        String body = input.trim().replaceAll("[.!?]+$", "")
                .replaceFirst("(?iu)^(salvesta|lisa|pane|planeeri|broneeri)\\s+", "")
                .replaceFirst("(?iu)^mulle\\s+", "").replaceFirst("(?iu)^kalendrisse\\s+", "").replaceFirst("(?iu)^mulle\\s+", "");
        // The lazy first group splits at the first " kell ": "25. oktoobril kell 13.00 koosolek"
        // gives "25. oktoobril" and "13.00 koosolek".
        Matcher m = Pattern.compile("(?iu)^(.+?)\\s+kell\\s+(.+)$").matcher(body);
        if (!m.matches()) throw new IllegalArgumentException(I18n.t("Ütle kuupäev, „kell”, kellaaeg ja nimi. Näiteks: salvesta 25. oktoobril kell 13.00 koosolek leedukatega."));
        LocalDate date = parseDate(m.group(1).trim().toLowerCase(Locale.forLanguageTag("et")), today);
        Commands.ClockPrefix clock = Commands.clockPrefix(m.group(2));
        int hour = clock.time.getHour(), minute = clock.time.getMinute();
        // Drops a leading noun such as "teade" or "sündmus", optionally preceded by "mulle" and
        // followed by a separator, so only the real title is left.
        String title = clock.rest.replaceFirst("(?iu)^(mulle\\s+)?(teade|meeldetuletus|sündmus)\\s*[:,-]?\\s+", "")
                .replaceFirst("(?iu)^mulle\\s+", "").trim();
        // "koosolek pealkirjaga X" style phrasing: keep only the given title
        Matcher named = Pattern.compile("(?iu)^(?:kohtumine|koosolek|sündmus)[,;]?(?:\\s+ja)?\\s+(?:pane\\s+pealkirjaks|pealkirjaga|nimega)\\s*[:,-]?\\s*(.*)$").matcher(title);
        // For example "koosolek pealkirjaga Eelarve" becomes "Eelarve"; an empty capture falls
        // through to the empty-title check below.
        if (named.matches()) title = named.group(1).trim();
        if (title.isEmpty()) throw new IllegalArgumentException(I18n.t("Kohtumise nimi puudub."));
        LocalTime time; try { time = LocalTime.of(hour, minute); } catch (DateTimeException e) { throw new IllegalArgumentException(I18n.t("Kellaaeg peab olema vahemikus 00.00–23.59.")); }
        // The year defaults to the current one and never rolls forward, so a day earlier this year
        // is rejected here rather than moved to next year.
        if (date.isBefore(today)) throw new IllegalArgumentException(I18n.t("Kuupäev on minevikus. Vajadusel ütle ka aasta."));
        return new EventCommand(date, time, title);
    }

    /**
     * Accepts "täna", "homme" and "ülehomme", numeric day.month with an optional four-digit year,
     * or a day word followed by a month name. A DateTimeException for an impossible date is turned
     * into a user message. Errors from number pass through unchanged.
     */
    static LocalDate parseDate(String lower, LocalDate today) {
        // Only "!" and "?" are stripped because the period is part of forms like "25." and
        // "25.10.".
        String datePart = lower.trim().toLowerCase(Locale.forLanguageTag("et")).replaceAll("[!?]+$", "");
        if (datePart.equals("homme")) return today.plusDays(1);
        if (datePart.equals("täna")) return today;
        if (datePart.equals("ülehomme")) return today.plusDays(2);
        String[] months = {"jaanuar","veebruar","märts","aprill","mai","juuni","juuli","august","september","oktoober","november","detsember"};
        String[] locative = {"jaanuaril","veebruaril","märtsil","aprillil","mail","juunil","juulil","augustil","septembril","oktoobril","novembril","detsembril"};
        String[] abbrev = {"jaan","veebr","märts","apr","mai","juuni","juuli","aug","sept","okt","nov","dets"};
        // Matches "5.3", "5.3." and "5.3.yyyy"; day comes first, then month.
        Matcher num = Pattern.compile("^(\\d{1,2})\\.(\\d{1,2})(?:\\.(\\d{4}))?\\.?$").matcher(datePart);
        try {
            if (num.matches()) {
                int y = num.group(3) == null ? today.getYear() : Integer.parseInt(num.group(3));
                // LocalDate.of throws for day 0, month 13 or "31.2"; the catch below turns that
                // into the "no such date" message.
                return LocalDate.of(y, Integer.parseInt(num.group(2)), Integer.parseInt(num.group(1)));
            }
            int d = 0, mo = 0, y = today.getYear();
            for (int i = 0; i < 12; i++) {
                // The pattern is rebuilt for each month and accepts the nominative, locative or
                // abbreviated month name, an optional period and an optional year. "25. oktoobril"
                // gives group 1 "25" and month 10.
                Matcher word = Pattern.compile("^(.+?)\\.?\\s+(?:" + months[i] + "|" + locative[i] + "|" + abbrev[i] + ")\\.?(?:\\s+(\\d{4}))?$").matcher(datePart);
                // The first month whose pattern matches wins. An unreadable day word makes number
                // throw, and that escapes the DateTimeException catch.
                if (word.matches()) { d = number(word.group(1).replaceAll("\\.$", "")); mo = i + 1; if (word.group(2) != null) y = Integer.parseInt(word.group(2)); break; }
            }
            // Month 0 means no month pattern matched at all.
            if (mo == 0) throw new IllegalArgumentException(I18n.t("Kuupäev jäi ebaselgeks. Ütle näiteks „25. oktoobril” või „homme”."));
            return LocalDate.of(y, mo, d);
        } catch (DateTimeException e) {
            throw new IllegalArgumentException(I18n.t("Sellist kuupäeva ei ole. Palun täpsusta kuupäeva."));
        }
    }

    /**
     * Chooses between a normal dated command and one that relies on the calendar's selected day;
     * selectedDate may be null when no day is open.
     */
    static EventCommand parse(String input, LocalDate today, LocalDate selectedDate) {
        String clean = input.trim().replaceFirst("(?iu)^(salvesta|lisa|pane|planeeri|broneeri)\\s+", "")
                .replaceFirst("(?iu)^mulle\\s+", "").replaceFirst("(?iu)^kalendrisse\\s+", "").replaceFirst("(?iu)^mulle\\s+", "");
        boolean timedOnly = clean.matches("(?iu)^kell\\s+.+"); boolean titledOnly;
        // Any exception from clockPrefix just means this is not a "time then meeting noun"
        // command.
        try { titledOnly = Commands.clockPrefix(clean).rest.matches("(?iu)^(?:kohtumine|koosolek|sündmus)(?:[,;:]|\\s|$).*"); } catch (IllegalArgumentException ignored) { titledOnly = false; }
        // A command without a date falls back to the day opened in the calendar
        if (timedOnly || (titledOnly && !clean.matches("(?iu).*\\bkell\\b.*"))) {
            if (selectedDate == null) throw new IllegalArgumentException(I18n.t("Ütle kuupäev või ava esmalt soovitud päev kalendris."));
            // The rewritten text has the form "Planeeri dd.MM.yyyy kell …", which the numeric
            // branch of parseDate accepts with an explicit year.
            input = "Planeeri " + selectedDate.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                    + " kell " + clean.replaceFirst("(?iu)^kell\\s+", "");
        }
        return parse(input, today);
    }

    /**
     * Returns one- or two-digit numbers directly, and also accepts spelled cardinals and ordinals
     * from 0 to 59.
     */
    static int number(String word) {
        String w = word.trim().toLowerCase(Locale.forLanguageTag("et")).replaceAll("\\.$", "");
        if (w.matches("\\d{1,2}")) return Integer.parseInt(w);
        String[] units = {"null","üks","kaks","kolm","neli","viis","kuus","seitse","kaheksa","üheksa","kümme","üksteist","kaksteist","kolmteist","neliteist","viisteist","kuusteist","seitseteist","kaheksateist","üheksateist"};
        String[] ordinal = {"","esimene","teine","kolmas","neljas","viies","kuues","seitsmes","kaheksas","üheksas","kümnes","üheteistkümnes","kaheteistkümnes","kolmeteistkümnes","neljateistkümnes","viieteistkümnes","kuueteistkümnes","seitsmeteistkümnes","kaheksateistkümnes","üheksateistkümnes"};
        // The array index is the value; ordinal[0] is empty, so zero can only be matched as
        // "null".
        for (int i=0;i<units.length;i++) if (w.equals(units[i]) || !ordinal[i].isEmpty() && w.equals(ordinal[i])) return i;
        String[] tens = {"","","kakskümmend","kolmkümmend","nelikümmend","viiskümmend"};
        String[] tensStem = {"","","kahekümne","kolmekümne","neljakümne","viiekümne"};
        // Handles round tens such as "kakskümmend" or "kahekümnes" (20), and compounds such as
        // "kakskümmend viis" or "kahekümne viies" (25).
        for (int t=2;t<tens.length;t++) { if (w.equals(tens[t]) || w.equals(tensStem[t] + "s")) return t*10; for (int i=1;i<10;i++) if (w.equals(tens[t]+" "+units[i]) || w.equals(tensStem[t]+" "+ordinal[i])) return t*10+i; }
        // Words outside these tables, and digit strings longer than two, end up here.
        throw new IllegalArgumentException(I18n.t("Arv jäi ebaselgeks: ") + w);
    }
}
