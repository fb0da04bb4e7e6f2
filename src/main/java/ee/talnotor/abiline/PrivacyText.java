/*
 * Returns fixed privacy and permission texts in Estonian, English or Spanish, choosing the
 * language on every call. Each text method passes its three translations through pick, which reads
 * the language flags on I18n. Nothing is cached, so a language switch shows up on the next call.
 * title, speech, notices and location each return a single section. body builds the long document
 * from further sections and then appends the speech, notices and location texts, so those three
 * appear both on their own and inside body.
 */
package ee.talnotor.abiline;

/**
 * Holds no state and has only static methods. Callers in this package use it without creating an
 * instance.
 */
final class PrivacyText {
    /**
     * Chooses one of three already-built strings. Spanish is tested first, so if both I18n.spanish
     * and I18n.english are true the Spanish text wins; when neither is true, Estonian is the
     * default. Java evaluates all three arguments before the call, so every translation is built
     * even though only one is used. The parameter order is Estonian, English, Spanish, and every
     * caller must keep that order, or the wrong language is shown without any error.
     */
    static String pick(String et, String en, String es) {
        return I18n.spanish
                ? es
                : I18n.english ? en : et;
    }

    /**
     * Short heading in the current language. It is not part of body, so a caller that shows both
     * must combine them itself.
     */
    static String title() {
        return pick("Privaatsus ja õigused", "Privacy and permissions", "Privacidad y permisos");
    }

    /**
     * Describes microphone use and which services receive audio and read-aloud text, which differ
     * by language: Estonian goes to cloud services, while English and Spanish use the phone's own
     * speech service. body appends this same string, so an edit here changes both the standalone
     * text and the full document.
     */
    static String speech() {
        return pick(
                "Hääljuhtimine kasutab mikrofoni. Eesti kõne saadetakse tuvastamiseks sinu valitud Azure’i või ElevenLabsi teenusele; etteloetav tekst (sh valitud kirjad, sõnumid, märkmed ja kohtumised) saadetakse Azure’ile. Inglise ja hispaania keel kasutavad telefoni kõneteenust, mis võib andmeid võrgus töödelda. Käed-vabad kuulab ainult nähtavas äpis. Pilveteenuse tasud maksab oma võtme omanik. Võid keelduda ja kasutada nuppe ning teksti.",
                "Voice control uses the microphone. Estonian audio is sent to your chosen Azure or ElevenLabs service for recognition; text read aloud (including selected emails, messages, notes and meetings) is sent to Azure. English and Spanish use the phone speech service, which may process data online. Hands-free listens only while the app is visible. Cloud usage is billed to the owner of the configured key. You can decline and use buttons and text.",
                "El control por voz usa el micrófono. El audio estonio se envía a Azure o ElevenLabs según tu selección; el texto leído (incluidos correos, mensajes, notas y reuniones seleccionados) se envía a Azure. Inglés y español usan el servicio del teléfono, que puede procesar datos en línea. Manos libres escucha solo con la aplicación visible. El titular de la clave paga el uso de la nube. Puedes rechazarlo y usar botones y texto.");
    }

    /**
     * Explains that senders and previews are read from notifications of selected apps. body
     * appends it right after speech(), so it must stay a self-contained paragraph that reads
     * correctly inside the longer text.
     */
    static String notices() {
        return pick(
                "My Assistant loeb sinu valitud rakenduste aktiivsete teavituste saatjaid ja sõnumite eelvaateid päeva ülevaateks ja ettelugemiseks. Vestlusajalugu ei loeta ega salvestata. Ettelugemisel edastatakse nähtav tekst valitud kõneteenusele: eesti keeles Azure’ile, inglise/hispaania keeles telefoni teenusele. Saad rakendusi eraldi välja lülitada ja ligipääsu telefoni seadetes tühistada.",
                "My Assistant reads senders and message previews from active notifications of apps you select for the day overview and reading aloud. It does not read or save conversation history. Reading sends visible text to the speech provider: Azure for Estonian, the phone service for English/Spanish. You can disable individual apps and revoke access in phone settings.",
                "My Assistant lee remitentes y vistas previas de notificaciones activas de las aplicaciones elegidas para el resumen y la lectura. No lee ni guarda el historial de conversaciones. La lectura envía el texto visible a Azure para estonio o al servicio del teléfono para inglés/español. Puedes desactivar cada aplicación y revocar el acceso en los ajustes del teléfono.");
    }

    /**
     * Explains background precise location for arrival reminders and says that turning the alerts
     * off stops monitoring. It is the last section body appends, so body ends with this text and
     * has no trailing separator.
     */
    static String location() {
        return pick(
                "My Assistant kasutab täpset asukohta saabumise meeldetuletusteks ka siis, kui äpp on suletud või seda ei kasutata. Android võrdleb asukohta sinu salvestatud kohtadega. Koordinaadid ja meeldetuletused hoitakse telefonis; liikumisajalugu ei salvestata. Aadressiotsing ja kaardi avamine edastavad päringu või asukoha kaarditeenusele. Saabumise märguannete väljalülitamine peatab jälgimise. Muud võimalused töötavad ka asukohaloata.",
                "My Assistant uses precise location for arrival reminders even when the app is closed or not in use. Android compares your location with saved places. Coordinates and reminders stay on the phone; no travel history is saved. Address lookup and opening maps send the query or location to the map service. Turning Arrival alerts off stops monitoring. Other features work without location access.",
                "My Assistant usa la ubicación precisa para avisos de llegada incluso cuando está cerrada o no se usa. Android compara la ubicación con los lugares guardados. Las coordenadas y los recordatorios se guardan en el teléfono, sin historial de desplazamientos. Buscar direcciones o abrir mapas envía la consulta o ubicación al servicio de mapas. Desactivar Avisos de llegada detiene el seguimiento. Las demás funciones no requieren ubicación.");
    }

    /**
     * Builds the full document from six sections in fixed order: storage, mail and calendar; then
     * drafts and backups; then update checks; then speech, notices and location. Each section
     * picks its language on its own, and sections are joined by a blank line ("\n\n"). The result
     * has no heading from title and no trailing newline.
     */
    static String body() {
        // The first section is a header line followed by four paragraphs, with each literal except
        // the last ending in "\n\n". All three translations keep the same breaks, so each language
        // gets the same layout, and edits should keep them parallel.
        return pick(
                "My Assistant · privaatsusinfo · 24.10.2026\n\n"
                + "Rakendusel pole arendaja analüütika-, reklaami- ega kontoserverit. Meilikontod ja teenusevõtmed salvestatakse Android Keystore’i abil krüpteeritult selles telefonis. Kirjad loetakse IMAP-i ja saadetakse SMTP kaudu sinu teenusepakkujale turvalise ühendusega. Paroolipõhine IMAP/SMTP ei pruugi sobida teenustele, mis nõuavad OAuth-sisselogimist.\n\n"
                + "Kalendriluba võimaldab lugeda sinu valitud kalendrit ning sinu kinnitatud tegevustega lisada, muuta või kustutada sündmusi. Kalendri sünkroonimist haldab telefoni kalendriteenus.\n\n"
                + "Märkmed, originaalheli, meeldetuletused ja seaded hoitakse äpi privaatses salvestusruumis. Märkmeid ja meeldetuletusi saab ükshaaval kustutada. Kontode eemaldamine kustutab need äpist, mitte meiliteenuse juurest. Kõik kohalikud andmed saab eemaldada telefoni seadetes äpi andmeid kustutades või äppi eemaldades. Androidi automaatne varundus on keelatud. Teenusepakkujale juba saadetud andmetele kehtib tema säilituspoliitika.\n\n"
                + "Õigusi saad tühistada telefoni seadetes. Vajalikust loast keeldumine takistab vastavat funktsiooni, mitte kogu äpi kasutamist.",
                "My Assistant · privacy information · 24 October 2026\n\n"
                + "The app has no developer analytics, advertising or account server. Mail credentials and service keys are encrypted on this phone using Android Keystore. Mail is read via IMAP and sent via SMTP over secure connections to your provider. Password-based IMAP/SMTP may not work with providers requiring OAuth sign-in.\n\n"
                + "Calendar permission reads your selected calendar and allows adding, changing or deleting events through actions you confirm. The phone calendar service manages synchronization.\n\n"
                + "Notes, original audio, reminders and settings stay in private app storage. Notes and reminders can be deleted individually. Removing an account removes it from the app, not from the mail provider. Clear app data or uninstall in phone settings to remove all local data. Android automatic backup is disabled. Data already sent to providers is subject to their retention policies.\n\n"
                + "Revoke permissions in phone settings. Declining a required permission disables the related feature, not the whole app.",
                "My Assistant · información de privacidad · 24 de octubre de 2026\n\n"
                + "La aplicación no tiene servidor del desarrollador para analítica, publicidad o cuentas. Las credenciales y claves se cifran en este teléfono mediante Android Keystore. El correo se lee por IMAP y se envía por SMTP con conexiones seguras al proveedor. IMAP/SMTP con contraseña puede no funcionar con proveedores que exigen OAuth.\n\n"
                + "El permiso del calendario permite leer el calendario elegido y añadir, cambiar o eliminar eventos mediante acciones confirmadas. El servicio del teléfono gestiona la sincronización.\n\n"
                + "Notas, audio original, recordatorios y ajustes permanecen en el almacenamiento privado. Puedes borrar notas y recordatorios individualmente. Quitar una cuenta no elimina el buzón del proveedor. Borra los datos de la aplicación o desinstálala para eliminar todos los datos locales. La copia automática de Android está desactivada. Los datos ya enviados están sujetos a la conservación del proveedor.\n\n"
                + "Puedes revocar permisos en los ajustes del teléfono. Rechazar un permiso desactiva su función, no toda la aplicación.")
                + "\n\n" + pick(
                "Pooleliolevad kirjavastused, kohtumised ja tekstimärkmed salvestatakse krüpteeritud kohalike mustanditena. Neid saab taastada või kustutada. Valikuline parooliga krüpteeritud varukoopia sisaldab märkmeid, originaalheli, kohti ja isiklikke meeldetuletusi. See ei sisalda kontosid, teenusevõtmeid, mustandeid ega kalendrikirjeid. Faili asukoha valid ise; pilvekausta valimisel haldab faili sinu valitud teenus.",
                "Unfinished replies, meetings and text notes are saved as encrypted local drafts that you can restore or discard. Optional password-encrypted backups contain notes, original recordings, places and personal reminders. They exclude accounts, service keys, drafts and calendar events. You choose where to save the file; if you select a cloud folder, that service manages the file.",
                "Las respuestas, reuniones y notas sin terminar se guardan como borradores locales cifrados que puedes restaurar o descartar. Las copias opcionales cifradas con contraseña contienen notas, grabaciones, lugares y recordatorios personales. Excluyen cuentas, claves, borradores y eventos del calendario. Tú eliges dónde guardar el archivo; si eliges una carpeta en la nube, ese servicio lo gestiona.")
                + "\n\n" + pick(
                "Automaatne uuenduste kontroll on algselt lubatud ja töötab umbes kord ööpäevas, ka taustal. Selle saab välja lülitada valikus Seaded → Uuendused. Kodulehe APK kontroll võtab ühenduse kodulehega, mille server näeb tavalisi ühenduse andmeid, näiteks IP-aadressi. Google Play versioon küsib saadavust Google Play ametliku teegi kaudu, kasutades äpi ja versiooni andmeid; Play arvestab konto ja seadme sobivust. Meilikontode paroole, kirju, kõneteksti ega asukohta uuenduste kontrolliks ei saadeta. Paigaldamine nõuab kasutaja tegevust.",
                "Automatic update checks are on by default and run about once a day, including in the background. Turn them off in Settings → Updates. Website APK checks contact the website, whose server receives normal connection data such as the IP address. The Play build checks availability through the official Google Play library using app and version information; Play determines account and device eligibility. Mail passwords, emails, speech text and location are not sent for update checks. Installation requires user action.",
                "La búsqueda automática de actualizaciones está activada inicialmente y se realiza aproximadamente una vez al día, incluso en segundo plano. Puedes desactivarla en Ajustes → Actualizaciones. El APK consulta la web, cuyo servidor recibe datos habituales de conexión, como la dirección IP. La versión de Play consulta la disponibilidad mediante la biblioteca oficial de Google Play con datos de la aplicación y versión; Play determina si corresponde a la cuenta y dispositivo. No se envían contraseñas de correo, correos, texto de voz ni ubicación para buscar actualizaciones. Tú confirmas la instalación.")
                + "\n\n" + speech() + "\n\n" + notices() + "\n\n" + location();
    }
}
