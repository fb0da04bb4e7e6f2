/*
 * Holds the active UI language in two volatile flags and turns Estonian source strings into the
 * text shown or spoken in that language. setLanguage sets the flags. t looks up the English form
 * in the EN table and, in Spanish mode, hands that English form on to SpanishText. es does only
 * the Spanish step, for text that is already in English. Spoken commands go to SpanishCommands or
 * EnglishCommands depending on the flag, and voicePrefix and locale give a voice prefix and a
 * Locale for the same choice. EN is filled once in the static initializer and is only read by the
 * methods here, and strings without an entry pass through unchanged.
 */
package ee.talnotor.abiline;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * UI translations: Estonian source strings are mapped to English, and Spanish is looked up from the English text.
 */
final class I18n {
    /**
     * True whenever the UI is not Estonian, because setLanguage sets it for both "en" and "es", so
     * on its own it does not mean English. Volatile makes a write by setLanguage on one thread
     * visible to later reads on other threads without extra locking.
     */
    static volatile boolean english;
    /**
     * True only after setLanguage("es"). Every method below tests this flag before english,
     * because in Spanish mode both flags are true.
     */
    static volatile boolean spanish;

    /**
     * Any code other than "es" or "en", including null or an unknown tag, leaves both flags false
     * and so selects Estonian. A null code causes no exception because equals is called on the
     * literal. Example: "en" gives spanish=false and english=true, "es" gives true and true, and
     * "et" gives false and false.
     */
    static void setLanguage(String code) {
        // Written first because the next line reads it to decide english.
        spanish = "es".equals(code);
        // Spanish implies english, so code that only asks whether the UI is not Estonian can test
        // english alone.
        english = spanish || "en".equals(code);
    }

    /**
     * No EN lookup happens here. In Spanish mode the argument goes straight to SpanishText.get,
     * and otherwise it is returned as given, so Estonian input stays Estonian in every mode. Only
     * text already in English gets the same result here as through t.
     */
    static String es(String text) { return spanish ? SpanishText.get(text) : text; }

    /**
     * Has only two outcomes, and Estonian mode also yields "english" because the test looks at
     * spanish alone. For example, after setLanguage("et") the result is "english", the same as
     * after "en".
     */
    static String voicePrefix() { return spanish ? "spanish" : "english"; }

    /**
     * Only Spanish mode selects SpanishCommands. English and Estonian modes both go through
     * EnglishCommands.command.
     */
    static String command(String text) {
        return spanish ? SpanishCommands.command(text) : EnglishCommands.command(text);
    }

    /**
     * Looks up a whole normalised phrase in the SIMPLE table of the active command class. It
     * returns an empty string, not null, when nothing matches, so callers can test isEmpty.
     * Estonian mode uses the English table, as command does.
     */
    static String simpleCommand(String text) {
        // The Spanish branch normalises with SpanishCommands.norm. The other branch runs
        // EnglishCommands.clean and then lower-cases with Locale.ROOT, which keeps case mapping
        // independent of the phone's default locale, for example the Turkish dotless i.
        return spanish ? SpanishCommands.SIMPLE.getOrDefault(SpanishCommands.norm(text), "")
                       : EnglishCommands.SIMPLE.getOrDefault(EnglishCommands.clean(text).toLowerCase(Locale.ROOT), "");
    }

    /**
     * Estonian strings are the keys. Estonian mode returns the argument unchanged, and English
     * mode returns its EN value or, with no entry, the Estonian text itself. Spanish mode first
     * takes the English value the same way and passes it to SpanishText.get, so a string missing
     * from EN reaches SpanishText in Estonian. Example: t("Seaded") gives "Seaded", "Settings" or
     * SpanishText.get("Settings").
     */
    static String t(String text) {
        // spanish is tested before english because both are true in Spanish mode, and swapping the
        // two tests would make Spanish behave as English.
        return spanish ? SpanishText.get(EN.getOrDefault(text, text))
                       : english ? EN.getOrDefault(text, text) : text;
    }

    /**
     * Gives a Locale for the active language, which formatters use for things such as month names
     * and number separators.
     */
    static Locale locale() {
        // es-ES is Spanish as used in Spain, Locale.US is American English, and "et" is Estonian
        // with no region. Estonian is the fallback whenever neither flag is set.
        return spanish ? Locale.forLanguageTag("es-ES") : english ? Locale.US : Locale.forLanguageTag("et");
    }

    /**
     * Exact-match table from Estonian UI and speech text to English. Keys keep their leading and
     * trailing spaces, punctuation, quotation marks and newlines, so a caller's literal must match
     * character for character or t falls back to Estonian. The static block fills it during class
     * initialization, which the JVM completes before any static method here runs, so readers see
     * the full map. A repeated put of the same key would keep only the later value.
     */
    static final Map<String, String> EN = new HashMap<>();

    static {
        // Each value is what t returns in English mode. In Spanish mode the same value is the key
        // handed to SpanishText.get, so rewording an English value here changes which Spanish text
        // is found.
        EN.put("Kas soovid jätkata käed-vabad režiimis?", "Would you like to continue hands-free?");
        EN.put("Mis valiku avame?", "What shall we open?");
        // ANNA KÄSK in capitals refers to the button label entered further down as "ANNA\nKÄSK".
        // The English GIVE COMMAND is that entry's value without the line break, which keeps the
        // spoken hint and the button wording the same.
        EN.put("Käed-vabad on väljas. Käsu andmiseks vajuta ANNA KÄSK.", "Hands-free is off. Tap GIVE COMMAND to speak.");
        EN.put("Vastus jäi ebaselgeks. Käed-vabad jäi välja. Kasuta ANNA KÄSK nuppu või avaekraani lülitit.", "I could not understand your answer. Hands-free is off. Use GIVE COMMAND or the home screen switch.");
        EN.put("Käed-vabad · valmistun järgmist käsku kuulama…", "Hands-free · preparing to listen…");
        EN.put("Mikrofon väljas", "Microphone off");
        // The newline is part of both key and value and splits the button label over two lines. A
        // caller passing "ANNA KÄSK" with a space would not match and would get Estonian.
        EN.put("ANNA\nKÄSK", "GIVE\nCOMMAND");
        EN.put("Mikrofoni käivitamine ebaõnnestus.", "Could not start the microphone.");
        // Sign-in failure and server-connection failure are separate entries, so the user is
        // pointed either at credentials or at the network and account settings.
        EN.put("Postkasti sisselogimine ebaõnnestus. Kontrolli aadressi ja parooli.", "Could not sign in to the mailbox. Check the address and password.");
        EN.put("Meiliserveriga suhtlemine ebaõnnestus. Kontrolli internetiühendust ja konto seadeid.", "Could not connect to the mail server. Check your connection and account settings.");
        EN.put("Toiming ei õnnestunud. Proovi uuesti.", "That did not work. Please try again.");
        // Both texts ask the user to wait. This one names recording as the blocking activity,
        // while the next one is the general form.
        EN.put("Lõpeta salvestamine või oota käimasoleva toimingu lõppu.", "Finish recording or wait for the current action to complete.");
        EN.put("Palun oota eelmise toimingu lõppu.", "Please wait for the previous action to finish.");
        EN.put("Jäta tühjaks, et säilitada olemasolev", "Leave blank to keep the existing value");
        // Help lines use Estonian quotation marks „…” in the key and English “…” in the value. The
        // key must keep the exact Estonian marks to match, and the user sees only the value's
        // style.
        EN.put("„Loe sõnumite teavitused ette” · „Ava sõnumite teavitused” · „Sulge”", "“Read message notifications” · “Open message notifications” · “Close”");
        EN.put("„Loe ette” · „Peata” / „Stop” · „Sulge”", "“Read aloud” · “Stop” · “Close”");
        // The example time 20:55 in the key becomes 8:55 PM in the value, since 20 − 12 = 8 on a
        // 12-hour clock. In the value the example becomes an English sentence, with the time
        // placed before the task.
        EN.put("„Tuleta täna 20:55 meelde helistada” · „Kustuta meeldetuletus helistada” · „Sulge”", "“Remind me today at 8:55 PM to call” · “Delete reminder call” · “Close”");
        EN.put("„Jah” või „Kustuta” · „Ei” loobub", "“Yes” or “Delete” · “No” cancels");
        EN.put("Pärast küsimust: „Jah” või „Salvesta” · „Ei” loobub", "After the question: “Yes” or “Save” · “No” cancels");
        // Multi-line help block: each \n in the key lines up with one in the value, so both render
        // as three lines with the same grouping of commands.
        EN.put("„Ava järgmine päev” · „Ava eelmine päev”\n„Kustuta kohtumine” / „Kustuta sündmus” · „Kustuta 13.00 kohtumine” · „Sulge”\n„Planeeri kell 13 kohtumine nimega Arutelu”", "“Open next day” · “Open previous day”\n“Delete meeting” / “Delete event” · “Delete meeting at 13:00” · “Close”\n“Schedule at 13:00 a meeting called Discussion”");
        EN.put("„Ava esimene kiri” · „Ava teine kiri”\n„Loe ette” · „Sulge”", "“Open first email” · “Open second email”\n“Read aloud” · “Close”");
        // The Estonian key lists „Peata” and „Stop” as two stop words, while the English value
        // lists only “Stop”, since both words read the same in English.
        EN.put("„Järgmine kiri” · „Eelmine kiri”\n„Tagasi kirjade juurde” · „Loe kiri ette” · „Peata” / „Stop”\n„Vasta: …” · „Sulge”", "“Next email” · “Previous email”\n“Back to inbox” · “Read email” · “Stop”\n“Reply: …” · “Close”");
        EN.put("Pärast vastuse ettelugemist: „Jah” või „Saada”\n„Ei” jätab saatmata · „Tagasi” / „Sulge” viib peamenüüsse", "After reading the reply: “Yes” or “Send”\n“No” cancels · “Back” / “Close” opens the home screen");
        EN.put("Pärast kinnitusküsimust: „Jah” või „Salvesta”\n„Ei” jätab salvestamata · „Tagasi” / „Sulge” viib peamenüüsse", "After the question: “Yes” or “Save”\n“No” cancels · “Back” / “Close” opens the home screen");
        EN.put("Pärast hoiatust: „Jah” või „Salvesta”\n„Ei” loobub · „Peata” katkestab ettelugemise", "After the warning: “Yes” or “Save”\n“No” cancels · “Stop” stops reading");
        EN.put("Pärast küsimust: „Jah” või „Kustuta”\n„Ei” loobub · „Tagasi” / „Sulge” viib peamenüüsse", "After the question: “Yes” or “Delete”\n“No” cancels · “Back” / “Close” opens the home screen");
        EN.put("„Vali esimene” · „Vali teine”\n„Loobu” · „Sulge”", "“Choose first” · “Choose second”\n“Cancel” · “Close”");
        EN.put("„Tagasi” / „Sulge” viib peamenüüsse\n„Sulge äpp” lõpetab kasutamise", "“Back” / “Close” opens the home screen\n“Close app” exits");
        // The trailing newline is part of the key, so this heading is expected to be followed
        // directly by the command lines.
        EN.put("Võimalikud käsud\n", "Available commands\n");
        // Maps to itself. With or without the entry, English mode returns the same string, and
        // Spanish mode passes this same text to SpanishText.get either way.
        EN.put("My Assistant", "My Assistant");
        // The version figure 0.99 is literal text in both key and value, as in the "My Assistant ·
        // 0.99" entry below, so changing the version means editing the key and the value of each
        // entry that shows it.
        EN.put("Prooviversioon 0.99", "Preview version 0.99");
        EN.put("Häälkäsk või tekst", "Voice command or text");
        // An example hint inside an input field. The English value is the translated example
        // command, so it still reads as something the command parser would be given.
        EN.put("Näiteks: ava homne kalender", "For example: open tomorrow's calendar");
        EN.put("● KUULAN – ütle käsk", "● LISTENING – say a command");
        EN.put("LÕPETA", "FINISH");
        EN.put("Tere, Mari", "Hello, Mari");
        EN.put("Järgmine kohtumine", "Next meeting");
        EN.put("Kontrollin kalendrit…", "Checking calendar…");
        EN.put("Luba kalendri kasutamine seadetes.", "Allow calendar access in settings.");
        EN.put("Kalendrit ei saanud praegu lugeda.", "Could not read the calendar right now.");
        EN.put("Päeva ülevaade", "Day overview");
        EN.put("Tänane kalender", "Today's calendar");
        EN.put("Homne kalender", "Tomorrow's calendar");
        // The leading space is part of the key and shows that the fragment follows other text,
        // such as an account name: "Alfa" followed by " mail" reads "Alfa mail".
        EN.put(" kirjad", " mail");
        EN.put("Kõik postkastid", "All mailboxes");
        EN.put("Lisa postkast", "Add mailbox");
        EN.put("Lisa kohtumine", "Add meeting");
        EN.put("Sõnumite teavitused", "Message notifications");
        EN.put("Mida võin öelda?", "What can I say?");
        EN.put("Käed-vabad", "Hands-free");
        EN.put("Käed-vabad on sees. Kuulan käske automaatselt.", "Hands-free is on. Listening for commands automatically.");
        EN.put("Käed-vabad on välja lülitatud.", "Hands-free is off.");
        EN.put("Häälkäskude abi", "Voice command help");
        // Each line of this help block is a separate spoken example. The date example keeps the
        // same day number, 25, and only reorders month and day for English.
        EN.put("Ava tänane kalender · Ava homne kalender\nAva kalendris 25 oktoober\nAva järgmine päev · Ava eelmine päev\nPlaneeri kell 13 kohtumine nimega Arutelu\nKustuta kohtumine · Kustuta sündmus", "Open today's calendar · Open tomorrow's calendar\nOpen calendar October 25\nOpen next day · Open previous day\nSchedule at 13:00 a meeting called Discussion\nDelete meeting · Delete event");
        EN.put("Kirjad ja ülevaade", "Mail and overview");
        // Alfa and Beeta are example mailbox names used in commands and stay unchanged in the
        // English value.
        EN.put("Ava Alfa kirjad · Ava Beeta kirjad\nAva esimene kiri · Järgmine kiri · Eelmine kiri\nTagasi kirjade juurde · Vasta …\nTee päeva ülevaade\nLoe sõnumite teavitused ette", "Open Alfa mail · Open Beeta mail\nOpen first email · Next email · Previous email\nBack to inbox · Reply …\nGive me a day overview\nRead message notifications");
        EN.put("Meeldetuletused ja juhtimine", "Reminders and controls");
        EN.put("Tuleta homme kell 9 meelde helistada\nKustuta meeldetuletus helistada\nPeata · Stop · Kustuta käsk\nSulge · Tagasi · Sulge äpp\nLülita käed-vabad välja\nAva seaded", "Remind me tomorrow at 9 AM to call\nDelete reminder call\nStop · Clear command\nClose · Back · Close app\nTurn off hands-free\nOpen settings");
        EN.put("Välimus", "Appearance");
        EN.put("Hele režiim", "Light mode");
        EN.put("Tume režiim", "Dark mode");
        EN.put("Teemat ei saanud salvestada.", "Could not save the theme.");
        EN.put("Kontod ja ühendused", "Accounts and connections");
        EN.put("E-posti kontod", "Email accounts");
        EN.put("Kõneteenused", "Speech services");
        EN.put("Rakendused ja teavitused", "Apps and notifications");
        // The English value is shorter than the key but keeps both points: the switches act inside
        // the assistant only, and other apps keep their own settings.
        EN.put("Teavituste lülitid mõjutavad ainult abilist. Teiste rakenduste enda teavitused jäävad nende seadistada.", "These switches affect only the assistant. Other apps keep their own notification settings.");
        EN.put("Telefonis antavad load", "Phone permissions");
        // Status fragments are joined into a two-line text. "Mikrofon: " + "lubatud" +
        // "\nKalender: " + "vajab luba" reads "Microphone: allowed\nCalendar: permission needed"
        // in English. The leading newline on the calendar label starts its second line.
        EN.put("Mikrofon: ", "Microphone: ");
        EN.put("pole lubatud", "not allowed");
        EN.put("\nKalender: ", "\nCalendar: ");
        EN.put("vajab luba", "permission needed");
        EN.put("Mikrofoni ja kalendri load", "Microphone and calendar permissions");
        EN.put("Meeldetuletuste teavitused: ", "Reminder notifications: ");
        EN.put("vajavad luba", "permission needed");
        // Starts with a newline like the calendar label, so it is the second line of the
        // reminder-permission status that begins with "Meeldetuletuste teavitused: ".
        EN.put("\nTäpne ajastus: ", "\nExact alarms: ");
        EN.put("Meeldetuletuste teavituste luba", "Reminder notification permission");
        EN.put("Täpse ajastuse luba", "Exact alarm permission");
        EN.put("Värskenda lubade olekut", "Refresh permission status");
        EN.put("My Assistant · 0.99", "My Assistant · 0.99");
        EN.put("Tasuline eestikeelne kõne", "Estonian cloud speech");
        // „Peata” and „Stop” are the two stop words heard while reading in Estonian. The English
        // value quotes them unchanged because they are words the user says in Estonian.
        EN.put("Ettelugemise ajal kuulan sõnu Peata ja Stop. Kõnelõigud saadetakse valitud kõneteenusele; see lisab kõneteenuse kasutust. Muud käsud on sel ajal välja lülitatud.", "While reading in Estonian, the assistant listens for Peata and Stop. Audio is sent to the selected speech service and counts towards usage. Other commands are disabled while reading.");
        // The English values here and below describe more than the Estonian keys do: they add that
        // English uses the phone's own speech service. The keys stay in Estonian form, so only the
        // value needs editing when this wording changes.
        EN.put("Kõnetuvastuseks vali Azure või ElevenLabs. Ettelugemiseks kasutab see versioon alati Azure’i Anu häält.", "Estonian recognition can use Azure or ElevenLabs. Estonian reading uses Azure's Anu voice. English uses the phone's speech service.");
        // northeurope is an example region name and is kept verbatim in both texts, including its
        // lower case.
        EN.put("Azure’i piirkond (näiteks northeurope)", "Azure region (for example northeurope)");
        EN.put("Azure Speechi võti", "Azure Speech key");
        EN.put("ElevenLabsi võti (ainult Scribe’i valikul)", "ElevenLabs key (for Scribe only)");
        // The value also says that English speech uses the phone's service, which the key does not
        // state.
        EN.put("Rääkimisel saadetakse helilõik sinu valitud teenusele. Ettelugemisel saadetakse ette loetav tekst Azure’ile. Muid kirju äpp kõneteenustele ei saada. Teenusepakkuja arvestab kasutust sinu kontol.", "For Estonian speech, audio is sent to the chosen service and text for reading is sent to Azure. The provider bills your account for usage. English uses the phone's speech service instead.");
        EN.put("Salvesta seaded", "Save settings");
        EN.put("Piirkond peab olema näiteks northeurope.", "Enter a region such as northeurope.");
        // Saving settings is kept apart from testing them, so this message says no connection has
        // been tried yet.
        EN.put("Seaded salvestatud. Ühendusi pole veel kontrollitud.", "Settings saved. Connections have not been tested yet.");
        EN.put("Proovi eestikeelset häält", "Test voice");
        EN.put("Tere, Mari! Mina olen sinu abiline. Loen sulle kirju ja aitan kalendrit korraldada.", "Hello, Mari! I am your assistant. I can read your mail and help with your calendar.");
        EN.put("Kalender: ", "Calendar: ");
        EN.put("\nÄpp kasutab telefonis sünkroonitud valitud kalendrit. Kellaajad järgivad telefoni ajavööndit.", "\nUses the selected calendar synced to this phone. Times follow the phone timezone.");
        EN.put("Unusta kõik kontod ja võtmed", "Forget all accounts and keys");
        // Removing accounts and keys is described as affecting only the assistant's stored
        // settings. The next entry says that mailboxes and calendar events stay.
        EN.put("Kustuta selle äpi salvestatud seaded?", "Delete this app's saved accounts and keys?");
        EN.put("Postkastid ja kalendrisündmused jäävad alles.", "Mailboxes and calendar events will remain.");
        EN.put("Halda e-posti kontosid", "Manage email accounts");
        EN.put("Lisa oma postkast või muuda olemasolevat. Eemaldamine kustutab konto andmed ainult abilisest.", "Add a mailbox or edit an existing one. Removing an account deletes its details only from the assistant.");
        EN.put("Muuda: ", "Edit: ");
        EN.put("Eemalda: ", "Remove: ");
        // Wraps a name: "Eemalda " + name + " abilisest?" becomes "Remove " + name + " from the
        // assistant?". With the name Alfa the English reads "Remove Alfa from the assistant?".
        // Both fragments keep their spaces so the join needs none.
        EN.put("Eemalda ", "Remove ");
        EN.put(" abilisest?", " from the assistant?");
        EN.put("Kirjad ja postkast jäävad alles. Salvestatud parool eemaldatakse abilisest.", "Mail and the mailbox will remain. The saved password will be removed from the assistant.");
        EN.put("Konto eemaldatud.", "Account removed.");
        EN.put("Lisa e-posti konto", "Add email account");
        EN.put("Muuda e-posti kontot", "Edit email account");
        // The value names no particular provider's sign-in beyond what the key lists, and says the
        // form accepts only server details with a password or app password.
        EN.put("Turvaline IMAP/SMTP. Vajad serveriandmeid ja parooli või rakenduseparooli. Google’i/Microsofti brauseriga sisselogimist see vorm veel ei toeta.", "Secure IMAP/SMTP. You need server details and a password or app password. Google/Microsoft browser sign-in is not supported by this form yet.");
        EN.put("Lühike nimi häälkäskude jaoks", "Short name for voice commands");
        EN.put("E-posti aadress", "Email address");
        EN.put("Parool või rakenduseparool", "Password or app password");
        EN.put("Uus parool (tühjaks jättes säilib praegune)", "New password (leave blank to keep current)");
        EN.put("IMAP-server (SSL/TLS)", "IMAP server (SSL/TLS)");
        // STARTTLS on 587 and implicit SSL/TLS on 465 are the usual SMTP submission ports. The
        // next entry describes the switched-off case.
        EN.put("SMTP kasutab STARTTLS-i (tavaliselt port 587)", "SMTP uses STARTTLS (usually port 587)");
        EN.put("Väljalülitatult kasutab SMTP SSL/TLS-i (tavaliselt port 465). Kasutajanimi on e-posti aadress. Serveri sertifikaati kontrollitakse.", "When off, SMTP uses SSL/TLS (usually port 465). Your email address is the username. Server certificates are checked.");
        EN.put("Salvesta konto", "Save account");
        // A changed address or server needs the password again, while a plain edit does not.
        EN.put("Muudetud aadressi või serveri jaoks sisesta parool uuesti.", "Re-enter the password when changing the address or server.");
        EN.put("Konto salvestatud. Ava postkast ühenduse proovimiseks.", "Account saved. Open the mailbox to test the connection.");
        EN.put("Sisesta pordiks arv 1–65535.", "Enter a port number from 1 to 65535.");
        EN.put("Tagasi kontode juurde", "Back to accounts");
        EN.put("Koostan päeva ülevaadet…", "Preparing your day overview…");
        EN.put("Tänane ülevaade. ", "Today's overview. ");
        EN.put("Kalendrit ei õnnestunud lugeda. ", "Could not read the calendar. ");
        // Joined as name + " postkastis on " + count + " lugemata kirja.". For Alfa with 3 the
        // English reads "Alfa mailbox has 3 unread emails.", and the spaces in both fragments
        // provide the gaps.
        EN.put(" postkastis on ", " mailbox has ");
        EN.put(" lugemata kirja.", " unread emails.");
        EN.put(" postkasti lugemata kirjade arvu ei saanud kontrollida. Kontrolli ühendust ja konto seadeid.", " mailbox could not be checked. Check the connection and account settings.");
        EN.put("Loe ülevaade ette", "Read overview");
        EN.put("Vali, milliste rakenduste teavitused lisatakse päeva ülevaatesse ja ettelugemisse. Lülitid ei muuda rakenduste enda teavitusi.", "Choose which apps contribute message notifications to your overview and reading. These switches do not change the apps' own notifications.");
        EN.put("Juurdepääs lubatud. Ühendus valmis.", "Access allowed. Connected.");
        EN.put("Juurdepääs lubatud. Ootan ühendust.", "Access allowed. Waiting for connection.");
        EN.put("Teavitustele juurdepääs pole veel lubatud.", "Notification access is not allowed yet.");
        // The English value splits reading by language, while the key describes only the Estonian
        // reading path.
        EN.put("Abiline loeb ainult sinu valitud rakenduste aktiivseid sõnumite teavitusi. See ei anna ligipääsu vestluste ajaloole ega saada sõnumeid. Peidetud sisu pole loetav. Ettelugemisel saadetakse tekst Azure’i kõneteenusele.", "Only active message notifications from your selected apps are used. The assistant cannot access chat history or send messages. Hidden content cannot be read. English reading uses the phone's speech service; Estonian reading sends text to Azure.");
        EN.put(" lisatud ülevaatesse.", " added to the overview.");
        EN.put(" välja lülitatud.", " switched off.");
        EN.put("Rakendus jääb telefoni alles.", "The app will remain on your phone.");
        EN.put("Lisa rakendus", "Add app");
        EN.put("Luba teavitustele juurdepääs", "Allow notification access");
        EN.put("Värskenda ühenduse olekut", "Refresh connection status");
        EN.put("Loe sõnumite teavitused ette", "Read message notifications");
        EN.put("Uusi rakendusi ei leitud. Paigalda soovitud rakendus telefoni ja proovi uuesti.", "No new apps found. Install the app on your phone and try again.");
        EN.put("Vali sõnumirakendus", "Choose a messaging app");
        EN.put("Lisa ", "Add ");
        // The value talks about the speech service of the selected language rather than a single
        // fixed service.
        EN.put("Abiline lisab selle rakenduse sõnumite teavitused ülevaatesse. Ettelugemisel saadetakse nähtav tekst Azure’ile. Rakenduse enda teavitused peavad olema lubatud.", "The assistant will include this app's message notifications in the overview. Reading uses the selected language's speech service. Notifications must be enabled in the app itself.");
        EN.put("Loen aktiivseid sõnumite teavitusi…", "Reading active message notifications…");
        EN.put("Vali rakendused", "Choose apps");
        // Shown when exact alarms need no separate permission on the running Android version.
        EN.put("Selles Androidi versioonis on täpne ajastus lubatud.", "Exact alarms are allowed on this Android version.");
        EN.put("Ütle: Tuleta homme kell üheksa meelde, et helistaksin raamatupidajale.", "Say: Remind me tomorrow at 9 AM to call the accountant.");
        EN.put("Teavitused: ", "Notifications: ");
        EN.put("Luba teavitused", "Allow notifications");
        EN.put("Luba täpne ajastus", "Allow exact alarms");
        EN.put("Värskenda loendit", "Refresh list");
        EN.put("Lisa meeldetuletus", "Add reminder");
        EN.put("Meeldetuletusi veel ei ole.", "No reminders yet.");
        // The leading newline puts this status on its own line below a reminder's text and time.
        EN.put("\nTeavitus näidatud", "\nNotification shown");
        EN.put("Eemaldan meeldetuletuse?", "Remove this reminder?");
        EN.put("Meeldetuletus kuvatakse telefoni teavitusena ka suletud äpiga. Telefon peab olema sisse lülitatud. Sundpeatamise järel ava äpp uuesti. Vaikne režiim ja telefoni teavitusseaded võivad heli vaigistada. Kellaajad järgivad telefoni ajavööndit.", "Reminders appear as phone notifications even when the app is closed. The phone must be on. Reopen the app after force-stopping it. Silent mode and notification settings may mute sounds. Times follow the phone timezone.");
        EN.put("Selle nimega meeldetuletust ei leitud. Ütle näiteks: Kustuta meeldetuletus helistada.", "No matching reminder found. Try: Delete reminder call.");
        EN.put("Vali meeldetuletus", "Choose a reminder");
        // The leading middle dot and space attach this status after a reminder entry on the same
        // line.
        EN.put(" · teavitatud", " · notified");
        EN.put("Vali meeldetuletus.", "Choose a reminder.");
        EN.put("Kustuta meeldetuletus", "Delete reminder");
        EN.put("Kas kustutan?", "Shall I delete it?");
        EN.put("Mida meelde tuletada?", "What should I remind you about?");
        EN.put("Kuupäev (päev.kuu.aasta)", "Date (day.month.year)");
        EN.put("Kontrolli ja kinnita", "Review and confirm");
        EN.put("Kontrolli kuupäeva ja kellaaega.", "Check the date and time.");
        EN.put("Sisesta kuni 500 märgiga meeldetuletus.", "Enter a reminder of up to 500 characters.");
        EN.put("Kinnita meeldetuletus", "Confirm reminder");
        EN.put("Enne salvestamist luba teavitused ja täpne ajastus. Pärast lubade andmist vajuta „Küsi kinnitust”.", "Allow notifications and exact alarms before saving. After granting access, tap “Ask for confirmation”.");
        EN.put("Küsi kinnitust", "Ask for confirmation");
        EN.put("Kas salvestan?", "Shall I save it?");
        EN.put("Ühendan postkastiga…", "Connecting to mailbox…");
        EN.put("Ütle näiteks: ava esimene kiri", "Say, for example: open first email");
        EN.put("Postkast on tühi.", "The mailbox is empty.");
        EN.put("Viimased kirjad. ", "Latest emails. ");
        EN.put("Loe loend ette", "Read list");
        EN.put("Laadin kirja…", "Loading email…");
        // The English value names no particular mail program, unlike the key, and only suggests
        // the user's own mail app.
        EN.put("Kirjal pole loetavat tekstiosa. Ava kiri Outlookis.", "This email has no readable text. Open it in your mail app.");
        EN.put("Saatja: ", "From: ");
        EN.put("Kirjal pole loetavat tekstiosa.", "This email has no readable text.");
        EN.put("Loe kiri ette", "Read email");
        EN.put("Vasta kirjale", "Reply to email");
        EN.put("Tagasi kirjade juurde", "Back to inbox");
        EN.put("Ava esmalt kiri postkasti loendist.", "Open an email from the mailbox list first.");
        EN.put("See on loendi esimene kiri.", "This is the first email in the list.");
        EN.put("See on loendi viimane kiri.", "This is the last email in the list.");
        EN.put("Vali esmalt kiri, millele vastata.", "Choose an email to reply to first.");
        // The leading newline adds the recipient on a new line under the reply text.
        EN.put("\nSaaja: ", "\nTo: ");
        EN.put("Sisesta või dikteeri vastus.", "Type or dictate your reply.");
        EN.put(". Saaja: ", ". To: ");
        EN.put(". Vastus: ", ". Reply: ");
        EN.put(". Kas saadan?", ". Shall I send it?");
        EN.put("Vastus on häälkinnituseks liiga pikk. Lühenda seda või kasuta nuppu „Vaata üle ja saada”.", "The reply is too long for voice confirmation. Shorten it or use “Review and send”.");
        EN.put("Vastus muutus. Kuula uus vastus enne saatmist üle.", "The reply changed. Listen to the new reply before sending.");
        EN.put("Dikteeri vastus", "Dictate reply");
        EN.put("Kuula vastust ja kinnita häälega", "Read reply and confirm by voice");
        EN.put("Vaata üle ja saada", "Review and send");
        EN.put("Sisesta vastus.", "Enter a reply.");
        EN.put("Saada vastus?", "Send reply?");
        EN.put("Pärast ettelugemist ütle „jah” või „saada”. „Ei” või „ära saada” jätab saatmata. Koopia salvestamine kausta Saadetud ei ole selles versioonis veel lisatud.", "After reading, say “yes” or “send”. “No” or “don't send” cancels. Saving a copy in Sent is not supported in this version yet.");
        // Tells the user not to send the same reply again while a send is under way.
        EN.put("Saadan… Ära saada sama vastust uuesti.", "Sending… Do not send the same reply again.");
        // An unconfirmed send may still have reached the server, so the message asks the user to
        // check before resending instead of promising a retry.
        EN.put("Saatmine ei saanud kinnitust. Enne uuesti saatmist kontrolli saajalt, kas kiri jõudis kohale. Võrguvea korral võis server kirja juba vastu võtta.", "Sending was not confirmed. Check with the recipient before retrying: the server may already have accepted the email despite a network error.");
        EN.put("Meiliserver võttis kirja vastu.", "The mail server accepted the email.");
        EN.put("Anna kalendri luba ja vajuta seejärel toimingut uuesti.", "Allow calendar access, then try the action again.");
        EN.put("Ava esmalt kalender, näiteks ütle „Ava tänane kalender”.", "Open the calendar first, for example: Open today's calendar.");
        EN.put("Loen kalendrit…", "Reading calendar…");
        EN.put("Kalender · ", "Calendar · ");
        EN.put("Loe päevakava ette", "Read agenda");
        // The value drops the account provider's name and says only that freshness depends on
        // account synchronisation.
        EN.put("Andmed pärinevad telefoni kalendrist. Värskus sõltub Google’i konto sünkroonimisest.", "Data comes from the phone's calendar and depends on Google account synchronisation.");
        EN.put("Kontrollin kattuvusi ja salvestan…", "Checking conflicts and saving…");
        EN.put(" Google’isse jõuab muudatus sünkroonimisel.", " The change will reach Google when the calendar syncs.");
        EN.put("Ajad kattuvad", "Time conflict");
        EN.put("Valitud ajaga kattuvad:", "Overlapping events:");
        EN.put("Kontroll põhineb telefoni sünkroonitud põhikalendril.", "This check uses the primary calendar synced to your phone.");
        EN.put("Salvesta siiski", "Save anyway");
        EN.put("Ei salvestanud.", "Not saved.");
        // Joined as "Valitud ajal on " + count + " kattuvat kohtumist" + ". Kas salvestan
        // siiski?". With 3 the English reads "There are 3 overlapping meetings. Save anyway?".
        EN.put("Valitud ajal on ", "There are ");
        EN.put("kattuv kohtumine", "one overlapping meeting");
        EN.put(" kattuvat kohtumist", " overlapping meetings");
        EN.put(". Kas salvestan siiski?", ". Save anyway?");
        EN.put("Uus kohtumine", "New meeting");
        EN.put(" · Eesti aeg", " · Europe/Tallinn time");
        // 60 minutes and 10 minutes are literal text in both languages and are not computed here.
        EN.put("Häälkäsk täitis vormi. Kontrolli andmeid. Vaikimisi kestus on 60 minutit ja meeldetuletus 10 minutit enne.", "Voice command filled the form. Check the details. Default duration is 60 minutes with a reminder 10 minutes before.");
        EN.put("Kohtumise nimi", "Meeting title");
        EN.put("Dikteeri kohtumise nimi", "Dictate meeting title");
        EN.put("Kuupäev: ", "Date: ");
        EN.put("Algus: ", "Start: ");
        EN.put("Kestus minutites", "Duration in minutes");
        EN.put("Ilma meeldetuletuseta", "No reminder");
        EN.put("5 minutit enne", "5 minutes before");
        EN.put("10 minutit enne", "10 minutes before");
        EN.put("15 minutit enne", "15 minutes before");
        EN.put("30 minutit enne", "30 minutes before");
        EN.put("1 tund enne", "1 hour before");
        EN.put("1 päev enne", "1 day before");
        EN.put("Märguande annab telefoni kalendrirakendus. Luba selle teavitused; heli sõltub kalendri ja telefoni heliseadetest.", "Your phone's calendar app sends the alert. Allow its notifications; sounds depend on calendar and phone settings.");
        // 1440 minutes is 24 × 60, so the longest meeting entered here lasts exactly one day.
        EN.put("Sisesta nimi ja kestus 1–1440 minutit.", "Enter a title and a duration from 1 to 1440 minutes.");
        // Joined as "\nKestus " + minutes + " minutit\nMeeldetuletus: " + choice. With 45 and a
        // ten-minute choice the English reads "\nDuration: 45 minutes\nReminder: 10 minutes
        // before". The English adds a colon after Duration.
        EN.put("\nKestus ", "\nDuration: ");
        EN.put(" minutit\nMeeldetuletus: ", " minutes\nReminder: ");
        EN.put("Lisa kalendrisse?", "Add to calendar?");
        EN.put("\n\nEnne salvestamist kontrollin kattuvusi.", "\n\nI will check for conflicts before saving.");
        EN.put("Vaata üle ja lisa", "Review and add");
        EN.put("Vorm on täidetud, kuid salvestamata. Pärast küsimust ütle „salvesta”, „jah” või „loobu”. Vastuse lõpus lõpeta rääkimine; salvestus peatub ise.", "The form is filled but not saved. After the question, say “save”, “yes” or “cancel”. Pause after your answer; listening will stop automatically.");
        EN.put("Tehtud! Kas salvestan?", "Done! Shall I save it?");
        EN.put("Otsin kohtumist põhikalendrist…", "Searching the primary calendar…");
        // 366 days covers a whole year even when it includes 29 February. Both values give this as
        // literal text.
        EN.put("Selle nimega kohtumist ei leitud tänasest järgmise 366 päeva seast. Ütle kalendris olev pealkiri.", "No matching meeting found within the next 366 days. Say its calendar title.");
        EN.put("Vali kohtumine", "Choose a meeting");
        EN.put("Leidsin üle 12 sobiva kohtumise. Ütle täpsem pealkiri.", "More than 12 matching meetings found. Say a more specific title.");
        EN.put("Mitu sobivat kohtumist. Ütle „vali esimene”, „vali teine” või vajuta õiget kohtumist.", "Several meetings match. Say “choose first”, “choose second” or tap a meeting.");
        // Joined as "Leidsin " + count + " sobivat kohtumist...". With 4 the English reads "Found
        // 4 matching meetings. Check the list and say, for example, choose first.".
        EN.put("Leidsin ", "Found ");
        EN.put(" sobivat kohtumist. Vaata nimekirja ja ütle näiteks vali esimene.", " matching meetings. Check the list and say, for example, choose first.");
        EN.put("Kontrollin kohtumist…", "Checking meeting…");
        EN.put("Tõsta kohtumine", "Move meeting");
        EN.put("Praegu: ", "Current: ");
        // Each fragment starts with a newline so that the current, new start and new end times
        // stack on separate lines after "Praegu: ".
        EN.put("\nUus aeg: ", "\nNew start: ");
        EN.put("\nUus lõpp: ", "\nNew end: ");
        EN.put("Kestus ja olemasolevate meeldetuletuste etteteatamisaeg säilivad. Enne muutmist kontrollin uue aja kattuvusi. Kui meeldetuletuse uus aeg on juba möödas, ei pruugi telefon märku anda.", "Duration and reminder offsets stay the same. I will check the new time for conflicts. A reminder whose new time has passed may not trigger an alert.");
        EN.put("Ümber tõstetud.", "Moved.");
        EN.put("Kinnita uus aeg", "Confirm new time");
        EN.put("Kohtumise aega ei muudetud.", "Meeting time was not changed.");
        // Joined as "Kohtumine " + title + ". Praegune algus on " + time + ". Uus algus on " +
        // time + ". Kestus…". Each fragment starts with its own full stop so the title and times
        // need no punctuation of their own.
        EN.put("Kohtumine ", "Meeting ");
        EN.put(". Praegune algus on ", ". Current start: ");
        EN.put(". Uus algus on ", ". New start: ");
        EN.put(". Kestus ja meeldetuletused jäävad samaks. Kas tõstan ümber?", ". Duration and reminder offsets stay the same. Shall I move it?");
        EN.put("Pealkiri on ettelugemiseks liiga pikk. Kontrolli muudatust ekraanil.", "The title is too long to read. Check the change on screen.");
        EN.put("Ava esmalt päev, mille kohtumist soovid kustutada.", "Open the day containing the meeting you want to delete first.");
        EN.put("Otsin kustutatavat kohtumist…", "Finding meeting to delete…");
        EN.put("Sellel päeval pole kustutatavaid ühekordseid sündmusi.", "There are no deletable one-off events on this day.");
        EN.put("Selle päeva kell ", "No one-off meeting found on this day starting at ");
        EN.put(" algavat ühekordset kohtumist ei leitud.", ".");
        EN.put("Vali kustutatav kohtumine", "Choose a meeting to delete");
        EN.put("Vali kustutatav ühekordne sündmus. Korduvaid sündmusi siin ei kuvata.", "Choose a one-off event to delete. Recurring events are not shown here.");
        EN.put("Vali kohtumine.", "Choose a meeting.");
        EN.put("Kustuta kohtumine", "Delete meeting");
        EN.put("Kinnitamisel kustutatakse see sündmus koos meeldetuletustega. Osalejatega kohtumise puhul võib sünkroonimine saata tühistusteate.", "Confirming deletes this event and its reminders. Sync may send a cancellation notice if the meeting has attendees.");
        EN.put("Kustutan kohtumise…", "Deleting meeting…");
        EN.put("Kohtumine kustutatud. Google’isse jõuab muudatus sünkroonimisel.", "Meeting deleted. The change will reach Google when the calendar syncs.");
        EN.put("Käed-vabad väljas.", "Hands-free off.");
        EN.put("Peamenüü", "Home");
        // The pending-action wording makes clear that clearing a command never counts as a yes.
        EN.put("Käsk kustutatud. Ootel toimingut ei kinnitatud.", "Command cleared. No pending action was confirmed.");
        // Together with the next entries, these messages refuse a spoken yes until the question
        // has been heard in full.
        EN.put("Kuula esmalt küsimus lõpuni.", "Listen to the question first.");
        EN.put("Kuula esmalt kinnitusküsimus lõpuni.", "Listen to the confirmation question first.");
        EN.put("Toimingust loobuti.", "Cancelled.");
        EN.put("Kuula kattuvuse hoiatus lõpuni või kasuta nuppu „Salvesta siiski”.", "Listen to the conflict warning or use “Save anyway”.");
        EN.put("Kuula esmalt kustutamise küsimus lõpuni.", "Listen to the deletion question first.");
        EN.put("Kohtumist ei kustutatud.", "Meeting was not deleted.");
        EN.put("Kuula vastus enne saatmist üle nupuga „Kuula vastust ja kinnita häälega”.", "Use “Read reply and confirm by voice” before sending.");
        EN.put("Kirja ei saadetud. Vastus jäi vormile alles.", "Email not sent. Your draft is still in the form.");
        EN.put("Praegu pole kinnitamist ootavat kohtumist.", "There is no meeting waiting for confirmation.");
        EN.put("Ei salvestanud. Vorm jäi ülevaatamiseks avatuks.", "Not saved. The form is still open for review.");
        EN.put("See käsk töötab avatud kirja vaates.", "This command works in an open email.");
        // The English value names no mailbox, while the key names Alfa and Beeta.
        EN.put("Ava esmalt Alfa või Beeta kirjade loend.", "Open a mailbox list first.");
        // Joined as prefix + n + ". Kirju on " + count. With 7 and 5 the English reads "There is
        // no email numbered 7. Number of emails: 5".
        EN.put("Selles loendis pole kirja numbriga ", "There is no email numbered ");
        EN.put(". Kirju on ", ". Number of emails: ");
        EN.put("Ava esmalt kiri või päevakava.", "Open an email or agenda first.");
        EN.put("Tuvastasin: „", "Recognised: “");
        EN.put("”. Proovi käsku „tänane kalender”, „loe kirju”, „vasta …” või kasuta nuppe.", "”. Try “open today's calendar”, “open mail”, “reply …” or use the buttons.");
        EN.put("Vale käsk, vaata soovitust", "Unknown command. Check the suggestion.");
        EN.put("Ettelugemine peatatud.", "Reading stopped.");
        EN.put("Tuvastasin: ", "Recognised: ");
        EN.put("Anna mikrofoni luba ja vajuta ANNA KÄSK uuesti.", "Allow microphone access and tap GIVE COMMAND again.");
        EN.put("Salvesta esmalt seadetes kõnetuvastuse võti.", "Save your speech recognition key in settings first.");
        EN.put("Valmistun kuulama…", "Preparing to listen…");
        // The English value drops the pause length of about 1.5 seconds, which the Estonian key
        // writes with a decimal comma as 1,5.
        EN.put("Kuulan. Pärast rääkimist tee umbes 1,5-sekundiline paus. Lõpetan kuulamise ise.", "Listening. Pause when you finish speaking; listening will stop automatically.");
        // 30 seconds is literal text, not a value computed here.
        EN.put("Kuulan kuni 30 sekundit. Lõpetamiseks vajuta Lõpeta.", "Listening for up to 30 seconds. Tap Finish to end.");
        EN.put("Mikrofoni lugemine ebaõnnestus.", "Could not read the microphone.");
        EN.put("Töötlen käsku…", "Processing command…");
        EN.put("Käed-vabad: ootan järgmist käsku.", "Hands-free: waiting for the next command.");
        EN.put("Kõnet ei kuulnud. Uuesti proovimiseks vajuta ANNA KÄSK.", "No speech heard. Tap GIVE COMMAND to try again.");
        EN.put("Salvestus oli liiga lühike. Proovi uuesti.", "The recording was too short. Try again.");
        EN.put("Tuvastan kõnet pilveteenuses…", "Recognising speech using the cloud service…");
        EN.put("Pole teksti, mida ette lugeda.", "There is no text to read.");
        // Starts with ". " so it can follow the end of a shortened text directly.
        EN.put(". Pikk tekst on lühendatud. Ülejäänut saad ekraanilt lugeda.", ". This long text has been shortened. You can read the rest on screen.");
        EN.put("Valmistan eestikeelset kõnet…", "Preparing speech…");
        EN.put("Ettelugemine lõpetatud.", "Reading finished.");
        EN.put("Heli esitamine ei õnnestunud.", "Could not play the audio.");
        EN.put("Loen ette…", "Reading aloud…");
        // Status lines for the listener that runs during reading and waits for a stop word.
        EN.put("Peatamiskuulaja: kõnet ei tuvastatud", "Stop listener: no speech detected");
        EN.put("Peatamiskuulaja kuulis: „", "Stop listener heard: “");
        EN.put("● Loen · peata häälega: „Peata” / „Stop”", "● Reading · say “Stop” to interrupt");
        EN.put("Häälpeatus pole saadaval · vajuta PEATA", "Voice stop unavailable · tap STOP");
        // 3000 characters is fixed text and is not computed here.
        EN.put("Loen esimesed 3000 märki.", "Reading the first 3000 characters.");
        EN.put("\nKogu päev", "\nAll day");
        // A date-time pattern, not plain text. dd, MM, yyyy and HH are day, month, year and 0–23
        // hour, and the quoted word is a literal. The value keeps every pattern letter and only
        // replaces the quoted 'kell' with 'at', so the result can still be given to a formatter.
        EN.put("dd.MM.yyyy 'kell' HH:mm", "dd.MM.yyyy 'at' HH:mm");
        EN.put("Põhikalender muutus. Otsi kohtumine uuesti.", "Primary calendar changed. Find the meeting again.");
        EN.put("Kohtumist enam ei leitud. Otsi uuesti.", "Meeting no longer found. Search again.");
        // The value merges the recurring and all-day cases into one sentence and points to the
        // calendar app.
        EN.put("Korduvat või kogu päeva sündmust selles versioonis muuta ega kustutada ei saa. Muuda seda kalendrirakenduses.", "Recurring or all-day events cannot be changed here. Use your calendar app.");
        EN.put("Kohtumine on vahepeal muutunud. Otsi see uuesti.", "The meeting changed. Find it again.");
        EN.put("Osalejate kontroll ei õnnestunud.", "Could not check attendees.");
        EN.put("Osalejatega koosolekut muuda praegu kalendrirakenduses, et kutsete uuendamine oleks kontrollitav.", "Use your calendar app to move meetings with attendees so invitation updates can be checked.");
        EN.put("Valitud ajal on kalendris kattuvusi.", "There are overlapping events at the selected time.");
        EN.put("Kattuvuste kontroll ei õnnestunud. Kohtumist ei salvestatud.", "Could not check conflicts. The meeting was not saved.");
        EN.put("Nimetu kohtumine", "Untitled meeting");
        EN.put("Kohtumine muutus või muudatust ei saanud kinnitada. Kontrolli kalendrit ja otsi kohtumine uuesti.", "The meeting changed or the update could not be confirmed. Check your calendar and find it again.");
        EN.put("Kalendri lugemine ei õnnestunud.", "Could not read the calendar.");
        EN.put("Sündmuse kontroll ei õnnestunud.", "Could not check the event.");
        EN.put("Põhikalender muutus. Otsi sündmus uuesti.", "Primary calendar changed. Find the event again.");
        EN.put("Sündmust enam ei leitud.", "Event no longer found.");
        EN.put("Korduvaid sündmusi abiline ei kustuta.", "The assistant does not delete recurring events.");
        EN.put("Sündmus on vahepeal muutunud. Vali see uuesti.", "The event changed. Select it again.");
        EN.put("Kustutamine ei saanud kinnitust. Kontrolli kalendrit ja vali sündmus uuesti.", "Deletion could not be confirmed. Check your calendar and select the event again.");
        // Joined as "Põhikalendrit " + calendar name + " ei leitud. …". The English puts the name
        // after "Primary calendar " and keeps the same fragment order.
        EN.put("Põhikalendrit ", "Primary calendar ");
        EN.put(" ei leitud. Luba selle Google’i konto kalendri sünkroonimine telefoni seadetes ja ava kalender. Family-kalendrit äpp ei kasuta.", " was not found. Enable calendar sync for this Google account in your phone settings. The Family calendar is not used.");
        EN.put(" · Eesti aeg\n", " · Europe/Tallinn time\n");
        EN.put("Kogu päev", "All day");
        EN.put("Telefoniga sünkroonitud kalendris selleks päevaks sündmusi pole.", "No events for this day in the calendar synced to your phone.");
        EN.put("Tänaseks pole enam käimasolevaid ega eesolevaid sündmusi.", "No ongoing or upcoming events remain today.");
        EN.put("Kalendrit ei saanud lugeda.", "Could not read the calendar.");
        EN.put("Järgmise aasta jooksul kohtumisi ei leitud.", "No meetings found within the next year.");
        // Joined as prefix + hours + " tundi ja " + minutes + " minutit. ". With 2 and 15 the
        // English reads "The next meeting starts in 2 hours and 15 minutes. ", and the trailing
        // space lets more text follow.
        EN.put("Järgmise kohtumiseni on ", "The next meeting starts in ");
        EN.put(" tundi ja ", " hours and ");
        EN.put(" minutit. ", " minutes. ");
        EN.put("Täna rohkem kellaajaga kohtumisi algamas ei ole. ", "No more timed meetings start today. ");
        EN.put("See kellaaeg on kellakeeramise tõttu puuduv või kahetähenduslik. Vali teine aeg.", "This time is missing or ambiguous due to daylight saving time. Choose another time.");
        EN.put("Algusaeg on minevikus. Vali tulevane aeg.", "Start time is in the past. Choose a future time.");
        EN.put("Meeldetuletuse aeg ei sobi.", "Invalid reminder time.");
        EN.put("Meeldetuletuse aeg on juba möödas. Vali lühem etteteatamine või hilisem algusaeg.", "The reminder time has passed. Choose a shorter offset or later start time.");
        EN.put("Isiklikud meeldetuletused", "Personal reminders");
        EN.put("Sinu määratud ajal kuvatavad meeldetuletused", "Reminders shown at your chosen time");
        EN.put("Vali tulevane aeg.", "Choose a future time.");
        EN.put("Luba esmalt meeldetuletuste teavitused.", "Allow reminder notifications first.");
        EN.put("Luba esmalt äratused ja meeldetuletused telefoni seadetes.", "Allow alarms and reminders in your phone settings first.");
        EN.put("Meeldetuletuste piir on täis.", "The reminder limit has been reached.");
        EN.put("Meeldetuletust ei saanud salvestada.", "Could not save the reminder.");
        EN.put("Meeldetuletust ei saanud eemaldada. Proovi uuesti.", "Could not remove the reminder. Try again.");
        EN.put("Meeldetuletus on muutunud. Vali see uuesti.", "The reminder changed. Select it again.");
        EN.put("Seda meeldetuletust enam ei ole.", "That reminder no longer exists.");
        EN.put("Lugemata kirjade arv pole saadaval.", "Unread email count is unavailable.");
        EN.put("Kirjade loend pole praegu saadaval.", "The email list is not available right now.");
        EN.put("(Teemata kiri)", "(No subject)");
        EN.put("Tundmatu saatja", "Unknown sender");
        EN.put("Postkast muutus. Värskenda kirjade loendit.", "Mailbox changed. Refresh the email list.");
        EN.put("Kirja ei leitud. Värskenda loendit.", "Email not found. Refresh the list.");
        // Over 2 MB is the size above which an email is not opened in the app.
        EN.put("See kiri on prooviversiooni jaoks liiga suur (üle 2 MB). Ava see Outlookis.", "This email is too large for the preview app (over 2 MB). Open it in your mail app.");
        EN.put("Kirjal puudub vastamise aadress.", "The email has no reply address.");
        EN.put("\n[Kirja lõpp on välja jäetud.]", "\n[The end of the email has been omitted.]");
        EN.put("Seda kontot pole lisatud. Ava Seaded → E-posti kontod.", "That account has not been added. Open Settings → Email accounts.");
        EN.put("Konto nimi peab olema 1–30 tähemärki.", "The account name must be 1–30 characters.");
        EN.put("Kontrolli e-posti aadressi.", "Check the email address.");
        EN.put("Sisesta parool või rakenduseparool.", "Enter a password or app password.");
        EN.put("Sisesta serveri hostinimi, ilma https:// või kaldkriipsuta.", "Enter a server hostname without https:// or slashes.");
        EN.put("Port peab olema 1–65535.", "The port must be 1–65535.");
        // Both name and address must be unique among accounts.
        EN.put("Sama nime või aadressiga konto on juba olemas.", "An account with this name or address already exists.");
        EN.put("Sõnumite teavitused. ", "Message notifications. ");
        EN.put(" aktiivset teavitust. ", " active notifications. ");
        EN.put("Sõnumite teavitused on abilise ülevaates välja lülitatud.", "Message notifications are switched off in the assistant.");
        EN.put("Valitud rakendustest pole praegu aktiivseid sõnumite teavitusi.", "No active message notifications from the selected apps.");
        EN.put("Sõnumi sisu pole teavituses nähtav.", "The notification's message content is hidden.");
        // Joined as "Ülejäänud " + count + " teavitust …". With 4 the English reads "Check the
        // remaining 4 notifications in your phone's notification list.".
        EN.put("Ülejäänud ", "Check the remaining ");
        EN.put(" teavitust vaata telefoni teavituste loendist.", " notifications in your phone's notification list.");
        // At most five messages of one notification are read, and the count is fixed text here.
        EN.put("Viimased viis teavituses olevat sõnumit. ", "The last five messages in this notification. ");
        EN.put("Manus või peidetud sisu.", "Attachment or hidden content.");
        EN.put(". Eelvaade on lühendatud.", ". Preview shortened.");
        EN.put("Sõnumite teavituste lugemiseks luba teavitustele juurdepääs nupust Sõnumite teavitused.", "Allow notification access under Message notifications to read them.");
        EN.put("Sõnumite teavituste ühendus pole veel valmis. Ava Sõnumite teavitused ja proovi uuesti.", "Notification connection is not ready yet. Open Message notifications and try again.");
        EN.put("Sõnumite teavitusi ei saanud praegu kontrollida.", "Could not check message notifications right now.");
        EN.put("Sõnumite teavituste ühendus katkes. Proovi uuesti.", "Notification connection lost. Try again.");
        EN.put("Teavitustele juurdepääs katkes.", "Notification access lost.");
        EN.put("Rakenduste valikut ei saanud salvestada.", "Could not save the app selection.");
        EN.put("Valikut ei saanud salvestada.", "Could not save your selection.");
        // The values use different sample events, and the English example is written as an English
        // command sentence.
        EN.put("Ütle kuupäev, „kell”, kellaaeg ja nimi. Näiteks: salvesta 25. oktoobril kell 13.00 koosolek leedukatega.", "Say a date, time and title. For example: Schedule October 25 at 1 PM a meeting called Lunch.");
        EN.put("Kellaaeg on ebaselge.", "The time is ambiguous.");
        EN.put("Kellaaeg jäi ebaselgeks. Ütle näiteks „kell kolmteist” või kirjuta „kell 13.00”.", "Say the time clearly, for example 1 PM or 13:00.");
        EN.put("Kohtumise nimi puudub.", "The meeting title is missing.");
        EN.put("Kellaaeg peab olema vahemikus 00.00–23.59.", "Time must be between 00:00 and 23:59.");
        EN.put("Kuupäev on minevikus. Vajadusel ütle ka aasta.", "The date is in the past. Include a year if needed.");
        EN.put("Kuupäev jäi ebaselgeks. Ütle näiteks „25. oktoobril” või „homme”.", "Say a date such as October 25 or tomorrow.");
        EN.put("Sellist kuupäeva ei ole. Palun täpsusta kuupäeva.", "That date does not exist. Please specify the date.");
        EN.put("Ütle kuupäev või ava esmalt soovitud päev kalendris.", "Say a date or open the desired day in the calendar first.");
        EN.put("Arv jäi ebaselgeks: ", "Number not understood: ");
        EN.put("Ütle näiteks „Tõsta koosolek leedukatega homme kella 14 peale”. Kuupäeva võid öelda ka kujul „25. oktoobril”.", "Say, for example: Move Lunch to tomorrow at 2 PM. You can also say a date such as October 25.");
        EN.put("Uus kellaaeg jäi ebaselgeks. Ütle näiteks „kella 14.30 peale”.", "New time not understood. Say, for example: at 2:30 PM.");
        EN.put("Uus algusaeg on minevikus. Vali tulevane aeg.", "The new start time is in the past. Choose a future time.");
        EN.put("Kohtumise kestust ei saanud lugeda.", "Could not read the meeting duration.");
        EN.put("Ütle näiteks: Tuleta täna 20:55 meelde helistada.", "Say, for example: Remind me today at 8:55 PM to call.");
        EN.put("Meeldetuletuse tekst peab olema 1–500 märki.", "The reminder text must be 1–500 characters.");
        EN.put("Aeg jäi ebaselgeks. Ütle kuupäev ja seejärel kell ning kellaaeg.", "Time is ambiguous. Say a date followed by “at” and the time.");
        EN.put("See kellaaeg on kellakeeramise tõttu puuduv või kahetähenduslik.", "This time is missing or ambiguous due to daylight saving time.");
        EN.put("Meeldetuletuse aeg peab olema tulevikus.", "Reminder time must be in the future.");
        // Joined as prefix + code + ". Kontrolli…". With code 401 the English reads "The speech
        // service returned code 401. Check the key, region, subscription and usage limit.".
        EN.put("Kõneteenus vastas koodiga ", "The speech service returned code ");
        EN.put(". Kontrolli võtit, piirkonda, tellimust ja kasutuslimiiti.", ". Check the key, region, subscription and usage limit.");
        EN.put("Kõneteenuse vastus on liiga suur.", "The speech service response is too large.");
        EN.put("Sisesta seadetes ElevenLabsi võti.", "Enter your ElevenLabs key in settings.");
        EN.put("Kõnet ei tuvastatud. Proovi uuesti.", "No speech recognised. Try again.");
        EN.put("Sisesta seadetes Azure Speechi piirkond ja võti.", "Enter your Azure Speech region and key in settings.");
        EN.put("Salvestamine ebaõnnestus.", "Could not save.");
        EN.put("Seadete eemaldamine ebaõnnestus.", "Could not remove the settings.");
        EN.put("Ütle näiteks „Kustuta kell kaheksa kümme kohtumine”.", "Say, for example: Delete meeting at 8:10 AM.");
        EN.put("Kellaaeg jäi ebaselgeks. Ütle tund ja minutid eraldi.", "Time is ambiguous. Say the hour and minutes clearly.");
        EN.put("Kellaaeg jäi ebaselgeks. Ütle näiteks „Kustuta 8:10 kohtumine”.", "Time not understood. Try: Delete meeting at 8:10 AM.");
        // Reminder offset of zero, which fires when the meeting starts.
        EN.put("Algusajal", "At start time");
        EN.put("Avaleht", "Home");
        EN.put("Eemalda", "Remove");
        EN.put("IMAP-port", "IMAP port");
        EN.put("Kalender", "Calendar");
        EN.put("Kellaaeg", "Time");
        EN.put("Kiri", "Email");
        EN.put("Kustuta", "Delete");
        // "Kustutatud" without a full stop gives "Cleared", while "Kustutatud." on the next line
        // gives "Deleted.", so the trailing period alone picks the English word.
        EN.put("Kustutatud", "Cleared");
        EN.put("Kustutatud.", "Deleted.");
        EN.put("Lisa", "Add");
        EN.put("Loobu", "Cancel");
        EN.put("Meeldetuletus", "Reminder");
        EN.put("Meeldetuletused", "Reminders");
        // The key ends in the single ellipsis character, so "OOTA..." with three dots would not
        // match.
        EN.put("OOTA…", "WAIT…");
        EN.put("PEATA", "STOP");
        EN.put("Paranda", "Edit");
        EN.put("Postkast", "Mailbox");
        EN.put("Postkastid", "Mailboxes");
        EN.put("SMTP-port", "SMTP port");
        EN.put("SMTP-server", "SMTP server");
        // "Saada" and "Saadetud." are the action and its result, told apart in the keys by form
        // and final full stop.
        EN.put("Saada", "Send");
        EN.put("Saadetud.", "Sent.");
        EN.put("Salvesta", "Save");
        EN.put("Salvestatud.", "Saved.");
        EN.put("Seaded", "Settings");
        EN.put("Unusta", "Forget");
        EN.put("Valmis.", "Done.");
        EN.put("Vastus", "Reply");
        // Lower case so it reads naturally after a label such as "Mikrofon: ".
        EN.put("lubatud", "allowed");
        // Spaces on both sides let it join a date and a time directly, so date + " at " + "13:00"
        // reads naturally in English.
        EN.put(" kell ", " at ");
    }
}
