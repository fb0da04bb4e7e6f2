/*
 * Turns recognized speech into decisions. Predicates compare one cleaned-up utterance with fixed
 * Estonian phrases and a few English ones. parse maps free text to a Command with one Kind and an
 * optional text payload, testing rules in a fixed order so that the first match wins. clockTime
 * reads spoken or digit clock times, and deleteTime and clockPrefix build on it; failures surface
 * as IllegalArgumentException with a message from I18n.t. Two helpers escape text for XML and wrap
 * 16-bit mono PCM in a WAV header.
 */
package ee.talnotor.abiline;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.Normalizer;
import java.time.DateTimeException;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;

final class Commands {
    /**
     * Returns 1 for "jah", 0 for "ei" and -1 for anything else. The input is first trimmed,
     * lowercased with the Estonian locale and stripped of trailing ., ! or ?, so "Jah!" gives 1.
     */
    static int handsFreeAnswer(String words) {
        String normalized = words.trim().toLowerCase(Locale.forLanguageTag("et")).replaceAll("[.!?]+$","").trim();
        if (normalized.equals("jah")) return 1;
        if (normalized.equals("ei")) return 0;
        return -1;
    }
    /**
     * Only the whole utterance counts, so a longer sentence that contains "stop" returns false.
     */
    static boolean stopSpeech(String words) {
        String normalized = words.trim().toLowerCase(Locale.forLanguageTag("et")).replaceAll("[.!?]+$","").trim();
        return normalized.equals("peata") || normalized.equals("stop") || normalized.equals("stopp");
    }
    /**
     * Hyphens become spaces and runs of whitespace or Unicode separators collapse to one space, so
     * "Lülita käed-vabad  sisse." matches the single accepted phrase.
     */
    static boolean handsFreeOn(String words) {
        String normalized = words.trim().toLowerCase(Locale.forLanguageTag("et"))
                .replaceAll("[.!?]+$","").trim()
                .replaceAll("-"," ")
                .replaceAll("[\\p{Z}\\s]+"," ");
        return normalized.equals("lülita käed vabad sisse");
    }
    static boolean handsFreeOff(String words) {
        // Mapping ž to z lets the "režiim" spelling reach the pattern as "reziim".
        String normalized = normalizedCommand(words)
                .replaceAll("-"," ")
                .replaceAll("[\\p{Z}\\s]+"," ")
                .replace('ž','z');
        // Accepts "lülita … välja" or a leading "lõpeta" or "sulge", with "käed" written apart
        // from or joined to "vaba"/"vabad" and an optional "reziim"/"reziimi". For example,
        // "Lõpeta käed-vabad režiim" becomes "lõpeta käed vabad reziim" and matches.
        return normalized.matches("(?:lülita käed ?vaba(?:d)?(?: reziim(?:i)?)? välja|(?:lõpeta|sulge) käed ?vaba(?:d)?(?: reziim(?:i)?)?)");
    }
    static boolean exitCommand(String words) {
        String command = words.trim().toLowerCase(Locale.forLanguageTag("et")).replaceAll("[.!?]+$","").trim()
                .replaceAll("[\\p{Z}\\s]+"," ");
        // Plain "sulge" does not match here, although it does match closeCommand.
        return command.equals("sulge äpp");
    }
    static boolean closeCommand(String words) {
        String command = words.trim().toLowerCase(Locale.forLanguageTag("et")).replaceAll("[.!?]+$","").trim();
        return command.equals("sulge") || command.equals("tagasi");
    }
    static boolean backToNotes(String words, String screen) {
        String normalized = normalizedCommand(words);
        // Returns false on any screen other than "note" or "note-edit", even when the phrase
        // matches.
        return (screen.equals("note") || screen.equals("note-edit"))
                && (normalized.equals("tagasi") || normalized.equals("tagasi märkmete juurde"));
    }
    static boolean clearCommand(String words) {
        String command = words.trim().toLowerCase(Locale.forLanguageTag("et")).replaceAll("[.!?]+$","").trim()
                .replaceAll("[\\p{Z}\\s]+"," ");
        return command.equals("kustuta käsk");
    }
    static boolean confirmSend(String words) {
        String command = words.trim().toLowerCase(Locale.forLanguageTag("et")).replaceAll("[.!?]+$", "").trim();
        // These confirm and cancel checks do not collapse inner whitespace, so "ära  saada" with
        // two spaces fails. "jah" and "ei" are accepted by both the send and the save pairs.
        return command.equals("saada") || command.equals("jah");
    }
    static boolean cancelSend(String words) {
        String command = words.trim().toLowerCase(Locale.forLanguageTag("et")).replaceAll("[.!?]+$", "").trim();
        return command.equals("ära saada") || command.equals("ei") || command.equals("loobu");
    }
    static boolean confirmSave(String words) {
        String command = words.trim().toLowerCase(Locale.forLanguageTag("et")).replaceAll("[.!?]+$", "").trim();
        return command.equals("salvesta") || command.equals("jah");
    }
    static boolean cancelSave(String words) {
        String command = words.trim().toLowerCase(Locale.forLanguageTag("et")).replaceAll("[.!?]+$", "").trim();
        return command.equals("loobu") || command.equals("ära salvesta") || command.equals("ei");
    }

    static String normalizedCommand(String words) {
        return Normalizer.normalize(words, Normalizer.Form.NFC)
                .replace("\u00AD", "")
                .toLowerCase(Locale.forLanguageTag("et"))
                .replaceAll("[\\p{Z}\\s]+", " ")
                .trim()
                .replaceAll("[.!?]+$", "")
                .trim();
    }
    enum Kind { GEO, GEO_REMIND, NOTES, NOTE_DICTATE, NOTE_AUDIO, SETTINGS, HELP, MESSAGE_NOTICES, NOTICE_SETTINGS, MORNING, REMINDERS, REMIND, DELETE_REMINDER, TODAY, TOMORROW, DELETE_MEETING, CALENDAR_DATE, NEXT_DAY, PREVIOUS_DAY, MAILBOXES, MAIL, MAIL_VESIKA, MAIL_NITRO, OPEN_MAIL, NEXT_MAIL, PREVIOUS_MAIL, BACK_TO_MAIL, READ, REPLY, ADD, MOVE, UNKNOWN }

    /**
     * Immutable result. text is "" when no argument applies; otherwise it holds either the trimmed
     * original wording or a normalized fragment, depending on the rule that matched.
     */
    static final class Command {
        final Kind kind;
        final String text;
        Command(Kind kind, String text) {
            this.kind = kind;
            this.text = text;
        }
    }
    static Command parse(String words) {
        // The original is kept so that rules returning free text can preserve the user's casing
        // and punctuation.
        String original = words.trim();
        String normalized = normalizedCommand(original);
        if (normalized.matches("(?:ava )?postkastid|kõik postkastid")) return new Command(Kind.MAILBOXES, "");
        if (normalized.matches("(?:ava )?(?:häälkäskude abi|võimalikud häälkäsud|help)")) return new Command(Kind.HELP, "");
        if (normalized.equals("kuula päeva ülevaadet")) return new Command(Kind.MORNING, "");
        if (normalized.equals("ava kalender") || normalized.equals("kalender")) return new Command(Kind.TODAY, "");
        if (normalized.matches("(?:ava )?(?:asukohapõhised meeldetuletused|asukoha meeldetuletused|asukoha meeldetuletus)")) return new Command(Kind.GEO, "");
        if (normalized.startsWith("kui jõuan ") || normalized.startsWith("when i arrive ") || normalized.startsWith("when i get to ")) return new Command(Kind.GEO_REMIND, original);
        if (normalized.matches("(?:ava )?(?:häälmärkmed|häälemärkmed|hääl märkmed|hääle märkmed|hääl-märkmed)") || normalized.equals("ava märkmed")) return new Command(Kind.NOTES, "");
        if (normalized.equals("salvesta mõte") || normalized.equals("salvesta mote") || normalized.equals("dikteeri tekst"))
            return new Command(Kind.NOTE_DICTATE, "");
        if (normalized.equals("salvesta oma hääl"))
            return new Command(Kind.NOTE_AUDIO, "");
        if (normalized.equals("ava seaded") || normalized.equals("seaded")) return new Command(Kind.SETTINGS, "");
        if (normalized.equals("mida võin öelda") || normalized.equals("ava häälkäskude abi")) return new Command(Kind.HELP, "");
        if (normalized.equals("loe sõnumite teavitused ette")) return new Command(Kind.MESSAGE_NOTICES, "");
        if (normalized.equals("ava sõnumite teavitused") || normalized.equals("sõnumite teavitused"))
            return new Command(Kind.NOTICE_SETTINGS, "");
        if (normalized.equals("tee päeva ülevaade") || normalized.equals("päeva ülevaade")
                || normalized.equals("ava päeva ülevaade")
                || normalized.equals("tee hommikune ülevaade")
                || normalized.equals("hommikune ülevaade")
                || normalized.equals("ava hommikune ülevaade")) return new Command(Kind.MORNING, "");
        if (normalized.equals("ava meeldetuletused") || normalized.equals("meeldetuletused")) return new Command(Kind.REMINDERS, "");
        // The payload is the normalized remainder after the prefix, so "Kustuta meeldetuletus
        // Kolm" gives "kolm". This rule runs before the generic "kustuta " rule.
        if (normalized.startsWith("kustuta meeldetuletus ") && normalized.length() > "kustuta meeldetuletus ".length())
            return new Command(Kind.DELETE_REMINDER, normalized.substring("kustuta meeldetuletus ".length()));
        if (normalized.startsWith("tuleta ")) return new Command(Kind.REMIND, original);
        if (normalized.equals("kustuta kohtumine") || normalized.equals("kustuta sündmus")) return new Command(Kind.DELETE_MEETING, "");
        // Other "kustuta …" phrases count as a meeting deletion only when deleteTime can read a
        // time from them. Otherwise the exception is swallowed, matching continues and the phrase
        // may end as UNKNOWN.
        if (normalized.startsWith("kustuta ")) {
            try { deleteTime(normalized); return new Command(Kind.DELETE_MEETING, normalized); } catch (IllegalArgumentException e) {}
        }
        if (normalized.equals("tagasi kirjade juurde")) return new Command(Kind.BACK_TO_MAIL, "");
        if (normalized.matches("(?:ava )?järgmine kiri")) return new Command(Kind.NEXT_MAIL, "");
        if (normalized.matches("(?:ava )?eelmine kiri")) return new Command(Kind.PREVIOUS_MAIL, "");
        Matcher mail = java.util.regex.Pattern.compile("^ava (esimene|teine|kolmas|neljas|viies|kuues|seitsmes|kaheksas|üheksas|kümnes|kümmnes|[0-9]{1,2}\\.?) kiri$").matcher(normalized);
        // "kümmnes" is rewritten to "kümnes" before EventCommand.number is applied. The payload is
        // the decimal string of the int it returns.
        if (mail.matches()) return new Command(Kind.OPEN_MAIL, Integer.toString(EventCommand.number(mail.group(1).replace("kümmnes", "kümnes"))));
        if (normalized.matches("(?:ava )?järgmine päev")) return new Command(Kind.NEXT_DAY, "");
        if (normalized.matches("(?:ava )?eelmine päev")) return new Command(Kind.PREVIOUS_DAY, "");
        if (normalized.startsWith("ava kalendris ")) return new Command(Kind.CALENDAR_DATE, normalized.substring("ava kalendris ".length()));
        if (normalized.startsWith("tõsta ")) return new Command(Kind.MOVE, original);
        if (normalized.matches("(?:(?:ava|loe|näita)\\s+)?(?:vesi|vesika|vesimentori)\\s+(?:kirjad|kirju|mail|meil)")) return new Command(Kind.MAIL_VESIKA, "");
        if (normalized.matches("(?:(?:ava|loe|näita)\\s+)?(?:nitro|nitrotoli)\\s+(?:kirjad|kirju|mail|meil)")) return new Command(Kind.MAIL_NITRO, "");
        if (normalized.matches("(loe |näita |ava )?(tänast kalendrit|tänane kalender|tänane päevakava)") || normalized.equals("mis mul täna plaanis on")) return new Command(Kind.TODAY, "");
        // Phrases that ask for tomorrow skip this whole block and reach the final TOMORROW return.
        // Every later rule lives inside the block.
        if (!normalized.matches("(loe |näita |ava )?(homset kalendrit|homne kalender|homne päevakava)") && !normalized.equals("mis mul homme plaanis on")) {
            if (normalized.matches("(loe|näita|ava) (mu |minu )?(kirju|kirjad|viimased kirjad|viimaseid kirju)")) return new Command(Kind.MAIL, "");
            if (normalized.equals("loe tekst ette") || normalized.equals("loe kiri ette") || normalized.equals("loe ette")) return new Command(Kind.READ, "");
            // This rule runs on the original text, case-insensitively and across line breaks,
            // after "vasta" plus a colon, a comma or whitespace. "Vasta: tulen kell viis" yields
            // "tulen kell viis", while "vastan …" does not match.
            Matcher reply = java.util.regex.Pattern.compile("(?is)vasta(?:\\s*[:,]\\s*|\\s+)(.+)").matcher(original);
            if (reply.matches()) return new Command(Kind.REPLY, reply.group(1));
            if (normalized.equals("lisa kohtumine") || normalized.equals("lisa kohtimine") || normalized.equals("planeeri kohtumine") ||
                    normalized.equals("lisa sündmus") || normalized.equals("ava lisa kohtumine") || normalized.equals("ava lisa sündmus")) return new Command(Kind.ADD, "");
            // A booking verb followed by any text yields ADD with the original wording; the bare
            // phrases above yield ADD with "".
            if (normalized.matches("^(salvesta|lisa|pane|planeeri|broneeri)\\s+.+")) return new Command(Kind.ADD, original);
            return new Command(Kind.UNKNOWN, original);
        }
        return new Command(Kind.TOMORROW, "");
    }
    static boolean mailboxNamed(String words, String name) {
        // At most one leading "ava", "loe" or "näita" is removed. What remains must equal the name
        // plus " kirjad", " mail" or " meil", so "Loe Töö kirjad" with the name "töö" is true. An
        // empty normalized name always gives false.
        String command = normalizedCommand(words).replaceFirst("^(?:ava|loe|näita) ", "");
        String wanted = normalizedCommand(name);
        return !wanted.isEmpty() && (command.equals(wanted + " kirjad")
                || command.equals(wanted + " mail")
                || command.equals(wanted + " meil"));
    }
    static LocalTime deleteTime(String words) {
        String normalized = normalizedCommand(words);
        // The lazy group stops before the closing noun, which must end the phrase. The words
        // "kustuta kell 8:10 kohtumine" give the group "8:10". clockTime may still throw for the
        // group.
        Matcher matcher = java.util.regex.Pattern.compile("^kustuta (?:kell )?(.+?) (?:kohtumine|kohumine|koosolek|sündmus)$").matcher(normalized);
        if (!matcher.matches()) throw new IllegalArgumentException(I18n.t("Ütle näiteks „Kustuta kell kaheksa kümme kohtumine”."));
        return clockTime(matcher.group(1));
    }
    static LocalTime clockTime(String value) {
        String spoken = normalizedCommand(value)
                .replaceAll("-"," ")
                .replaceAll("(kakskümmend|kolmkümmend|nelikümmend|viiskümmend)(?=\\p{L})", "$1 ");
        // Three or four bare digits become H:MM, so "810" becomes "8:10" and "1345" becomes
        // "13:45".
        if (spoken.matches("[0-9]{3,4}")) spoken = spoken.substring(0, spoken.length() - 2) + ":" + spoken.substring(spoken.length() - 2);
        Matcher matcher = java.util.regex.Pattern.compile("([0-9]{1,2})[:.]([0-9]{2})").matcher(spoken);
        // The minutes must have exactly two digits, and checkedTime rejects values such as 24:00
        // or 8:75.
        if (matcher.matches()) return checkedTime(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
        // Reads the whole phrase as an hour with zero minutes when clockNumber accepts it; on
        // failure, the split search below takes over.
        try { return checkedTime(clockNumber(spoken), 0); } catch (IllegalArgumentException ignored) {}
        LocalTime selected = null;
        // Tries every space as the boundary between hours and minutes. Each split that yields a
        // valid time is a candidate. Identical candidates are allowed, but two different ones make
        // the time ambiguous.
        for (int space = spoken.indexOf(' '); space >= 0; space = spoken.indexOf(' ', space + 1)) {
            try {
                int hours = clockNumber(spoken.substring(0, space));
                String minutesText = spoken.substring(space + 1);
                // A spoken leading zero is dropped, and the rest must then be at most 9. So
                // "kaheksa null 5" becomes 08:05, while a split whose minutes would read as "null"
                // followed by more than 9 is skipped.
                if (minutesText.startsWith("null ") || minutesText.startsWith("0 ")) {
                    minutesText = minutesText.substring(minutesText.indexOf(' ') + 1);
                    if (clockNumber(minutesText) > 9) continue;
                }
                LocalTime candidate = checkedTime(hours, clockNumber(minutesText));
                // IllegalStateException is used only to leave the loop. It is not an
                // IllegalArgumentException, so the first catch does not swallow it; the second
                // catch turns it into the ambiguity message.
                if (selected != null && !selected.equals(candidate)) throw new IllegalStateException();
                selected = candidate;
            } catch (IllegalArgumentException ignored) {} catch (IllegalStateException exception) {
                throw new IllegalArgumentException(I18n.t("Kellaaeg jäi ebaselgeks. Ütle tund ja minutid eraldi."));
            }
        }
        if (selected != null) return selected;
        throw new IllegalArgumentException(I18n.t("Kellaaeg jäi ebaselgeks. Ütle näiteks „Kustuta 8:10 kohtumine”."));
    }

    /**
     * Holds a time read from the start of a phrase and the remaining words, left as they were
     * apart from whitespace.
     */
    static final class ClockPrefix {
        final LocalTime time;
        final String rest;
        ClockPrefix(LocalTime time, String rest) {
            this.time = time;
            this.rest = rest;
        }
    }

    static ClockPrefix clockPrefix(String value) {
        String[] tokens = value.trim().split("[\\p{Z}\\s]+");
        // Tries the longest start first, up to five tokens, and always leaves at least one token
        // for rest. A single-token input therefore has no candidate and throws.
        for (int length = Math.min(5, tokens.length - 1); length >= 1; length--) {
            String candidate = String.join(" ", Arrays.copyOfRange(tokens, 0, length))
                    .replaceAll("[.,;:!?]+$", "");
            try {
                LocalTime time = clockTime(candidate);
                String rest = String.join(" ",
                        Arrays.copyOfRange(tokens, length, tokens.length));
                // Skips a split when the next word could continue the number: a leading digit, a
                // word ending in "kümmend", "sada", "tuhat", or anything EventCommand.number
                // accepts. For example, the start "8" followed by "30" is skipped because "30"
                // starts with a digit. This prevents a shorter start from being taken as a time
                // whose minutes were cut off.
                String next = normalizedCommand(rest).split(" ")[0];
                if (next.matches("[0-9].*") || next.matches(".*(kümmend|kümmend[0-9]+)")
                        || next.equals("sada") || next.equals("tuhat"))
                    continue;
                try {
                    EventCommand.number(next);
                    continue;
                } catch (IllegalArgumentException ignored) {}
                return new ClockPrefix(time, rest);
            } catch (IllegalArgumentException ignored) {}
        }
        throw new IllegalArgumentException(I18n.t("Kellaaeg jäi ebaselgeks. Ütle tund ja minutid eraldi."));
    }
    private static LocalTime checkedTime(int hours, int minutes) {
        // Turns DateTimeException into IllegalArgumentException so callers handle one exception
        // type. Hours must be 0–23 and minutes 0–59.
        try { return LocalTime.of(hours, minutes); } catch (DateTimeException exception) {
            throw new IllegalArgumentException(I18n.t("Kellaaeg peab olema vahemikus 00.00–23.59."));
        }
    }
    private static int clockNumber(String value) {
        // The index selects the tens word, and (tens + 2) * 10 gives 20, 30, 40 or 50. Only a
        // single-digit remainder is combined here, so "kolmkümmend 5" gives 35; everything else
        // goes to EventCommand.number.
        for (int tens = 0; tens < 4; tens++) {
            String prefix = new String[]{"kakskümmend", "kolmkümmend", "nelikümmend", "viiskümmend"}[tens] + " ";
            if (value.startsWith(prefix)) {
                String remainder = value.substring(prefix.length());
                if (remainder.matches("[1-9]")) return (tens + 2) * 10 + Integer.parseInt(remainder);
            }
        }
        return EventCommand.number(value);
    }
    static boolean confirmDelete(String words) {
        String command = words.trim().toLowerCase(Locale.forLanguageTag("et")).replaceAll("[.!?]+$", "").trim();
        // Only "jah" or "kustuta" confirms, after trimming, lowercasing and stripping trailing
        // punctuation.
        return command.equals("jah") || command.equals("kustuta");
    }
    static String xml(String value) {
        // & is replaced first so that the ampersands in the later entities are not escaped again:
        // "<a&b>" becomes "&lt;a&amp;b&gt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
    static byte[] wav(byte[] pcm) {
        // Builds a 44-byte little-endian RIFF header: RIFF size 36 + data, a 16-byte fmt chunk
        // with format 1, one channel at 16000 Hz, a byte rate of 32000 (16000 × 2), a block align
        // of 2 and 16 bits per sample. The data is not inspected, so 32000 bytes of input give one
        // second of audio in 32044 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(new byte[]{'R', 'I', 'F', 'F'}).putInt(36 + pcm.length).put(new byte[]{'W', 'A', 'V', 'E'});
        buffer.put(new byte[]{'f', 'm', 't', ' '}).putInt(16).putShort((short) 1).putShort((short) 1);
        buffer.putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16);
        buffer.put(new byte[]{'d', 'a', 't', 'a'}).putInt(pcm.length).put(pcm);
        return buffer.array();
    }
}
