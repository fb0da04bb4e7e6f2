/*
 * Plain unit tests for the parsing and encoding helpers behind commands: Commands.parse, reading
 * clock times, the sentence parsers for events, moves and reminders, yes/no and control phrases,
 * English and Spanish phrases turned into Estonian command text, the WAV wrapper and XML escaping.
 * The tests share no state apart from I18n's static language. @Before resets that language to
 * Estonian because other tests switch it.
 */
package ee.talnotor.abiline;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.LocalTime;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The command rules that every typed or spoken command rests on. */
public final class CommandsTest {
    /**
     * A fixed "today", so relative words such as "homme" resolve to a known date.
     */
    private static final LocalDate TODAY = LocalDate.of(2026, 12, 17);

    @Before public void estonian() { I18n.setLanguage("et"); }

    @Test public void parseGivesEachKind() {
        String[][] cases = {
                {"Ava tänane kalender.", "TODAY"}, {"ava homne kalender", "TOMORROW"}, {"ava kalendris 25 oktoober", "CALENDAR_DATE"},
                {"ava järgmine päev", "NEXT_DAY"}, {"eelmine päev", "PREVIOUS_DAY"}, {"ava postkastid", "MAILBOXES"},
                {"kõik postkastid", "MAILBOXES"}, {"loe kirju", "MAIL"}, {"ava vesika kirjad", "MAIL_VESIKA"}, {"nitro mail", "MAIL_NITRO"},
                {"ava teine kiri", "OPEN_MAIL"}, {"järgmine kiri", "NEXT_MAIL"}, {"eelmine kiri", "PREVIOUS_MAIL"},
                {"tagasi kirjade juurde", "BACK_TO_MAIL"}, {"loe ette", "READ"}, {"lisa kohtumine", "ADD"},
                {"planeeri homme kell 13 kohtumine nimega Arutelu", "ADD"}, {"tõsta arutelu homme kell 15 peale", "MOVE"},
                {"kustuta 13.30 kohtumine", "DELETE_MEETING"}, {"ava meeldetuletused", "REMINDERS"},
                {"tuleta homme kell 9 meelde helistada", "REMIND"}, {"kustuta meeldetuletus helistada", "DELETE_REMINDER"},
                {"ava asukoha meeldetuletused", "GEO"}, {"kui jõuan koju, tuleta meelde kass", "GEO_REMIND"},
                {"ava häälmärkmed", "NOTES"}, {"salvesta mõte", "NOTE_DICTATE"}, {"salvesta oma hääl", "NOTE_AUDIO"},
                {"ava seaded", "SETTINGS"}, {"mida võin öelda", "HELP"}, {"loe sõnumite teavitused ette", "MESSAGE_NOTICES"},
                {"ava sõnumite teavitused", "NOTICE_SETTINGS"}, {"tee päeva ülevaade", "MORNING"}, {"xyz", "UNKNOWN"}};
        // The enum constant's name is compared, so renaming a Kind breaks this table. The phrase
        // is passed as the failure message, so a miss names the phrase.
        for (String[] c : cases) assertEquals(c[0], c[1], Commands.parse(c[0]).kind.name());
        Commands.Command reply = Commands.parse("Vasta: Tulen homme!");
        assertEquals(Commands.Kind.REPLY, reply.kind);
        // The reply text keeps its case and punctuation after the "Vasta:" prefix. "vastasin juba"
        // shares its first letters but must not be taken as a reply.
        assertEquals("Tulen homme!", reply.text);
        // Ordinal words are turned into digit text, so "teine" gives "2".
        assertEquals("2", Commands.parse("ava teine kiri").text);
        assertEquals(Commands.Kind.UNKNOWN, Commands.parse("vastasin juba").kind);
    }

    @Test public void clockTimeReadsDigitsWordsAndRefusesAnAmbiguousSplit() {
        assertEquals(LocalTime.of(13, 0), Commands.clockTime("13.00"));
        assertEquals(LocalTime.of(8, 10), Commands.clockTime("8:10"));
        // Three digits with no separator are read as the hour and then two minute digits: "905"
        // gives 9:05.
        assertEquals(LocalTime.of(9, 5), Commands.clockTime("905"));
        // Number words are read as the hour and then the minutes, so "kaheksa kümme" gives 8:10. A
        // single compound word gives only the hour: "kakskümmend" gives 20:00.
        assertEquals(LocalTime.of(8, 10), Commands.clockTime("kaheksa kümme"));
        assertEquals(LocalTime.of(20, 0), Commands.clockTime("kakskümmend"));
        // clockPrefix splits off the leading time and returns the rest without the comma and the
        // space.
        Commands.ClockPrefix prefix = Commands.clockPrefix("13.00, kohtumine");
        assertEquals(LocalTime.of(13, 0), prefix.time);
        assertEquals("kohtumine", prefix.rest);
        try {
            // Number words followed by a digit could split in more than one way, so the call is
            // refused with a message asking for hours and minutes separately.
            Commands.clockPrefix("kaks kümme 5 inimest");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Kellaaeg jäi ebaselgeks. Ütle tund ja minutid eraldi.", e.getMessage());
        }
        try {
            // An hour above 23 is refused rather than wrapped.
            Commands.clockTime("25.00");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Kellaaeg peab olema vahemikus 00.00–23.59.", e.getMessage());
        }
    }

    @Test public void sentencesReadTheirTime() {
        EventCommand event = EventCommand.parse("Salvesta homme kell 13.00 koosolek leedukatega", TODAY);
        assertEquals(TODAY.plusDays(1), event.date);
        assertEquals(LocalTime.of(13, 0), event.time);
        assertEquals("koosolek leedukatega", event.title);
        // The three-argument form accepts a sentence with no day word and takes the date from its
        // third argument.
        assertEquals("Arutelu", EventCommand.parse("planeeri kell 13.00, kohtumine nimega Arutelu", TODAY, TODAY).title);
        MoveCommand move = MoveCommand.parse("Tõsta arutelu homme kell 15.30 peale.", TODAY);
        assertEquals("arutelu", move.title);
        assertEquals(LocalTime.of(15, 30), move.time);
        ReminderCommand reminder = ReminderCommand.parse("Tuleta homme kell 9.15 meelde helistada.", TODAY);
        assertEquals(LocalTime.of(9, 15), reminder.time);
        assertEquals("helistada", reminder.title);
        try {
            // Without "kell" and a time the parser throws. Only the start of the message is fixed.
            EventCommand.parse("planeeri homme koosolek", TODAY);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("Ütle kuupäev, „kell”, kellaaeg ja nimi."));
        }
    }

    @Test public void confirmationAndControlWords() {
        assertTrue(Commands.confirmSave("Jah.") && Commands.confirmSave("salvesta"));
        assertTrue(Commands.cancelSave("ei") && Commands.cancelSave("loobu"));
        assertTrue(Commands.confirmSend("jah") && Commands.cancelSend("Ei!"));
        assertTrue(Commands.confirmDelete("jah") && !Commands.confirmDelete("ei"));
        assertFalse(Commands.confirmSave("ei"));
        // handsFreeAnswer gives 1 for yes, 0 for no and -1 for anything else.
        assertEquals(1, Commands.handsFreeAnswer("Jah."));
        assertEquals(0, Commands.handsFreeAnswer("ei"));
        assertEquals(-1, Commands.handsFreeAnswer("võib-olla"));
        // Doubled spaces and a trailing full stop are ignored.
        assertTrue(Commands.handsFreeOn("Lülita  käed-vabad sisse."));
        assertTrue(Commands.handsFreeOff("lülita käed-vabad välja"));
        assertTrue(Commands.stopSpeech("Peata."));
        assertTrue(Commands.exitCommand("Sulge   äpp"));
        assertTrue(Commands.clearCommand("kustuta käsk"));
        assertTrue(Commands.mailboxNamed("Ava Alfa kirjad.", "alfa"));
        // An empty mailbox name never matches.
        assertFalse(Commands.mailboxNamed("ava alfa kirjad", ""));
    }

    @Test public void englishAndSpanishPhrasesGiveTheEstonianCommand() {
        assertEquals("ava Alfa kirjad", EnglishCommands.command("open Alfa mail"));
        // "at 9 am" becomes the zero-padded "09:00" and "tomorrow" becomes "homme". The rest of
        // the phrase is kept untranslated as the reminder title.
        assertEquals("tuleta homme kell 09:00 meelde answer emails", EnglishCommands.command("remind me tomorrow at 9 am to answer emails"));
        assertEquals("tuleta homme kell 09:00 meelde revisar el correo", SpanishCommands.command("recuérdame mañana a las nueve revisar el correo"));
        // "una menos cuarto de la tarde" is a quarter to one in the afternoon, so 12:45.
        assertEquals("12:45", SpanishCommands.time("una menos cuarto de la tarde"));
    }

    @Test public void wavHeaderIsA16kHzMonoPcmWave() throws Exception {
        // 3200 bytes of 16-bit mono samples make 1600 frames. The header must make the standard
        // audio reader agree on rate, channels, sample size, encoding and length.
        byte[] pcm = new byte[3200];
        AudioInputStream stream = AudioSystem.getAudioInputStream(new ByteArrayInputStream(Commands.wav(pcm)));
        AudioFormat format = stream.getFormat();
        assertEquals(16000f, format.getSampleRate(), 0);
        assertEquals(1, format.getChannels());
        assertEquals(16, format.getSampleSizeInBits());
        assertEquals(AudioFormat.Encoding.PCM_SIGNED, format.getEncoding());
        assertEquals(1600, stream.getFrameLength());
    }

    @Test public void xmlEscapesMarkup() {
        // All five XML special characters are escaped, and each entity's own "&" is not escaped a
        // second time.
        assertEquals("a &amp; b &lt;c&gt; &quot;d&quot; &apos;e&apos;", Commands.xml("a & b <c> \"d\" 'e'"));
    }
}
