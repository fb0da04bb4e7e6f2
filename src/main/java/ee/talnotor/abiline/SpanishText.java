/*
 * Holds a fixed table that maps English interface text to Spanish, plus one lookup over it. The
 * static block fills TEXT once during class initialisation, so any call to get sees the whole
 * table, and nothing in this class changes it afterwards. get matches a key character for
 * character, including spaces, newlines, typographic quotes, middle dots and ellipsis characters.
 * When no key matches, get returns the English argument unchanged. Many keys are sentence
 * fragments with leading or trailing spaces, and their values move words and punctuation between
 * fragments so that pieces joined around a name or number still read as Spanish.
 */
package ee.talnotor.abiline;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members, so it is used without an instance. As a package-private final class, it
 * can be reached only from its own package and cannot be subclassed.
 */
final class SpanishText {
    /**
     * Keyed by the exact English wording, with the Spanish form as the value. Each key has one
     * value, so an English word used in two roles gets the same Spanish in both; Reply, for
     * instance, always becomes the noun Respuesta. A put for a key that is already present
     * replaces its value, so where a key repeats, the later put wins. The map starts at HashMap's
     * default capacity and grows as the block adds entries. Its iteration order is unspecified, so
     * nothing may depend on it.
     */
    static final Map<String, String> TEXT = new HashMap<>();

    static {
        // Missing entries fall back to the English text.
        TEXT.put("If Android blocks speech, tap Read aloud in the notification. Open it within five minutes and keep the reading screen open. A phone system update may restore automatic speech.", "Si Android bloquea la lectura, pulsa Leer en voz alta en la notificación en un plazo de cinco minutos y mantén la pantalla abierta. Una actualización del sistema puede restablecer la lectura automática.");
        TEXT.put("Android did not allow background speech. Tap Read aloud in the notification.", "Android no permitió la lectura en segundo plano. Pulsa Leer en voz alta en la notificación.");
        // Silent mode and Do Not Disturb become modo silencioso and No molestar. The
        // spoken-reminder explanation further down uses the same two terms, so a change to one
        // wording has to reach the other.
        TEXT.put("Keep this screen open during speech. Silent mode and Do Not Disturb still apply.", "Mantén esta pantalla abierta durante la lectura. Se respetan el modo silencioso y No molestar.");
        TEXT.put("Stop and close", "Detener y cerrar");
        TEXT.put("The reminder expired, changed, or spoken reminders are off.", "El recordatorio ha caducado, ha cambiado o los recordatorios hablados están desactivados.");
        TEXT.put("Could not start speech. The reminder text is still shown above.", "No se pudo iniciar la lectura. El texto del recordatorio sigue visible arriba.");
        // Spanish questions and exclamations open with ¿ or ¡, which the English keys never
        // contain. Those marks live only in the values, so adding or removing them never affects
        // whether a key is found.
        TEXT.put("Would you like to continue hands-free?", "¿Quieres continuar en modo manos libres?");
        TEXT.put("What shall we open?", "¿Qué abrimos?");
        // GIVE COMMAND in the sentence becomes DAR ORDEN, the same words as the two-line button
        // label. Every later sentence that names the button uses the same pair, so renaming the
        // button means editing all of these values together.
        TEXT.put("Hands-free is off. Tap GIVE COMMAND to speak.", "Manos libres desactivado. Pulsa DAR ORDEN para hablar.");
        TEXT.put("I could not understand your answer. Hands-free is off. Use GIVE COMMAND or the home screen switch.", "No he entendido tu respuesta. Manos libres desactivado. Usa DAR ORDEN o el interruptor de inicio.");
        TEXT.put("Hands-free · preparing to listen…", "Manos libres · preparando la escucha…");
        TEXT.put("Microphone off", "Micrófono apagado");
        // The key holds a real line break between the two words, so a one-line GIVE COMMAND is a
        // different key and comes back untranslated. The value also breaks after its first word,
        // which keeps the label on two lines.
        TEXT.put("GIVE\nCOMMAND", "DAR\nORDEN");
        TEXT.put("Could not start the microphone.", "No se pudo iniciar el micrófono.");
        TEXT.put("Could not sign in to the mailbox. Check the address and password.", "No se pudo acceder al buzón. Comprueba la dirección y la contraseña.");
        TEXT.put("Could not connect to the mail server. Check your connection and account settings.", "No se pudo conectar al servidor de correo. Comprueba la conexión y la cuenta.");
        TEXT.put("That did not work. Please try again.", "No ha funcionado. Inténtalo de nuevo.");
        TEXT.put("Finish recording or wait for the current action to complete.", "Termina la grabación o espera a que finalice la operación.");
        TEXT.put("Please wait for the previous action to finish.", "Espera a que termine la operación anterior.");
        TEXT.put("Leave blank to keep the existing value", "Deja en blanco para conservar el valor actual");
        // The key uses the typographic pair “ and ”, so the same text with straight ASCII quotes
        // would not match it. The value replaces them with the Spanish guillemets « and », and
        // each quoted command becomes a tú imperative.
        TEXT.put("“Read message notifications” · “Open message notifications” · “Close”", "«Lee las notificaciones de mensajes» · «Abre las notificaciones de mensajes» · «Cierra»");
        // Spoken commands in quotation marks are imperatives (Lee, Para, Cierra). Plain labels
        // elsewhere in the table use infinitives, such as Leer en voz alta and Parar. Keeping this
        // split tells the user which words to say and which only name a button.
        TEXT.put("“Read aloud” · “Stop” · “Close”", "«Lee en voz alta» · «Para» · «Cierra»");
        // The value writes the twelve-hour 8:55 PM as 20:55, because 8 PM plus 12 hours gives hour
        // 20. Other spoken examples in the table convert the same way, for instance 2:30 PM to
        // 14:30.
        TEXT.put("“Remind me today at 8:55 PM to call” · “Delete reminder call” · “Close”", "«Recuérdame hoy a las 20:55 llamar» · «Elimina el recordatorio llamar» · «Cierra»");
        TEXT.put("“Yes” or “Delete” · “No” cancels", "«Sí» o «Elimina» · «No» cancela");
        TEXT.put("After the question: “Yes” or “Save” · “No” cancels", "Después de la pregunta: «Sí» o «Guarda» · «No» cancela");
        // Both sides have three lines split by \n in the same order, and the slash alternatives
        // stay paired. The Spanish therefore breaks at the same points as the English.
        TEXT.put("“Open next day” · “Open previous day”\n“Delete meeting” / “Delete event” · “Delete meeting at 13:00” · “Close”\n“Schedule at 13:00 a meeting called Discussion”", "«Abre el día siguiente» · «Abre el día anterior»\n«Elimina la reunión» / «Elimina el evento» · «Elimina la reunión de las 13:00» · «Cierra»\n«Planifica a las 13:00 una reunión llamada Debate»");
        TEXT.put("“Open first email” · “Open second email”\n“Read aloud” · “Close”", "«Abre el primer correo» · «Abre el segundo correo»\n«Lee en voz alta» · «Cierra»");
        // Next email has no verb in front, so its Spanish is the noun phrase Siguiente correo
        // rather than an imperative. The other entries on these lines are commands and take the tú
        // form.
        TEXT.put("“Next email” · “Previous email”\n“Back to inbox” · “Read email” · “Stop”\n“Reply: …” · “Close”", "«Siguiente correo» · «Correo anterior»\n«Vuelve a la bandeja de entrada» · «Lee el correo» · «Para»\n«Responde: …» · «Cierra»");
        // The value keeps the \n and the · separators where the key has them; only the words
        // between them change.
        TEXT.put("After reading the reply: “Yes” or “Send”\n“No” cancels · “Back” / “Close” opens the home screen", "Después de escuchar la respuesta: «Sí» o «Envía»\n«No» cancela · «Atrás» / «Cierra» abre el inicio");
        TEXT.put("After the question: “Yes” or “Save”\n“No” cancels · “Back” / “Close” opens the home screen", "Después de la pregunta: «Sí» o «Guarda»\n«No» cancela · «Atrás» / «Cierra» abre el inicio");
        TEXT.put("After the warning: “Yes” or “Save”\n“No” cancels · “Stop” stops reading", "Después del aviso: «Sí» o «Guarda»\n«No» cancela · «Para» detiene la lectura");
        TEXT.put("After the question: “Yes” or “Delete”\n“No” cancels · “Back” / “Close” opens the home screen", "Después de la pregunta: «Sí» o «Elimina»\n«No» cancela · «Atrás» / «Cierra» abre el inicio");
        TEXT.put("“Choose first” · “Choose second”\n“Cancel” · “Close”", "«Elige el primero» · «Elige el segundo»\n«Cancela» · «Cierra»");
        // The value renders “Close app” as «Cierra la aplicación», the same phrase used in the
        // reminders-and-controls help, so the user meets the same command in both lists.
        TEXT.put("“Back” / “Close” opens the home screen\n“Close app” exits", "«Atrás» / «Cierra» abre el inicio\n«Cierra la aplicación» sale");
        // The trailing newline is part of both key and value. Looking up the heading without it
        // finds nothing and returns the English. The later heading that adds the word voice ends
        // the same way.
        TEXT.put("Available commands\n", "Comandos disponibles\n");
        // The value equals the key, so get returns exactly what the fallback would give, and the
        // entry only records that this name stays as it is. The same holds for the short name with
        // the middle dot, for Audio, for the lone full stop and for " min.".
        TEXT.put("My Assistant", "My Assistant");
        // The number in this label is part of the key, so a label with any other number is a
        // separate string and falls back to English.
        TEXT.put("Preview version 0.99", "Versión de prueba 0.99");
        TEXT.put("Voice command or text", "Orden de voz o texto");
        TEXT.put("For example: open tomorrow's calendar", "Por ejemplo: abre el calendario de mañana");
        // The ● bullet and the en dash – are single characters in the key, so a hyphen or an
        // asterisk in their place would not match. The value keeps both characters.
        TEXT.put("● LISTENING – say a command", "● ESCUCHANDO – di una orden");
        TEXT.put("FINISH", "TERMINAR");
        // The name in this sample greeting is part of the key, so the same greeting built with
        // another name is a different string and comes back in English. That is why the later
        // sample greeting with a different name has its own entry.
        TEXT.put("Hello, Alex", "Hola, Alex");
        TEXT.put("Next meeting", "Próxima reunión");
        TEXT.put("Checking calendar…", "Consultando el calendario…");
        TEXT.put("Allow calendar access in settings.", "Permite el acceso al calendario en los ajustes.");
        TEXT.put("Could not read the calendar right now.", "No se pudo consultar el calendario ahora.");
        TEXT.put("Day overview", "Resumen del día");
        TEXT.put("Today's calendar", "Calendario de hoy");
        TEXT.put("Tomorrow's calendar", "Calendario de mañana");
        // Starts with a space so it can follow an account name. Appending it to Work gives "Work
        // mail" in English but "Work: correo" in Spanish, where a colon replaces the space so the
        // name can stay first.
        TEXT.put(" mail", ": correo");
        TEXT.put("All mailboxes", "Todos los buzones");
        TEXT.put("Add mailbox", "Añadir buzón");
        TEXT.put("Add meeting", "Añadir reunión");
        TEXT.put("Message notifications", "Notificaciones de mensajes");
        TEXT.put("What can I say?", "¿Qué puedo decir?");
        TEXT.put("Hands-free", "Manos libres");
        TEXT.put("Hands-free is on. Listening for commands automatically.", "Manos libres activado. Escucho órdenes automáticamente.");
        TEXT.put("Hands-free is off.", "Manos libres desactivado.");
        TEXT.put("Voice command help", "Ayuda de comandos de voz");
        // Both sides have five lines in the same order. The example date October 25 becomes 25 de
        // octubre, with the day before the month, and the example title Discussion becomes Debate
        // so the spoken example stays natural.
        TEXT.put("Open today's calendar · Open tomorrow's calendar\nOpen calendar October 25\nOpen next day · Open previous day\nSchedule at 13:00 a meeting called Discussion\nDelete meeting · Delete event", "Abre el calendario de hoy · Abre el calendario de mañana\nAbre el calendario del 25 de octubre\nAbre el día siguiente · Abre el día anterior\nPlanifica a las 13:00 una reunión llamada Debate\nElimina la reunión · Elimina el evento");
        TEXT.put("Mail and overview", "Correo y resumen");
        // Five lines on each side. The mailbox names in the first line stay as written, and only
        // the words around them change.
        TEXT.put("Open Alfa mail · Open Beeta mail\nOpen first email · Next email · Previous email\nBack to inbox · Reply …\nGive me a day overview\nRead message notifications", "Abre el correo de Alfa · Abre el correo de Beeta\nAbre el primer correo · Siguiente correo · Correo anterior\nVuelve a la bandeja de entrada · Responde …\nHaz un resumen del día\nLee las notificaciones de mensajes");
        TEXT.put("Reminders and controls", "Recordatorios y controles");
        // Six lines on each side. The value speaks 9 AM as a las nueve, with the hour in words,
        // where the English uses a digit and AM.
        TEXT.put("Remind me tomorrow at 9 AM to call\nDelete reminder call\nStop · Clear command\nClose · Back · Close app\nTurn off hands-free\nOpen settings", "Recuérdame mañana a las nueve llamar\nElimina el recordatorio llamar\nPara · Borra el comando\nCierra · Atrás · Cierra la aplicación\nDesactiva manos libres\nAbre ajustes");
        TEXT.put("Appearance", "Apariencia");
        TEXT.put("Light mode", "Modo claro");
        TEXT.put("Dark mode", "Modo oscuro");
        TEXT.put("Could not save the theme.", "No se pudo guardar el tema.");
        TEXT.put("Accounts and connections", "Cuentas y conexiones");
        TEXT.put("Email accounts", "Cuentas de correo");
        TEXT.put("Speech services", "Servicios de voz");
        TEXT.put("Apps and notifications", "Aplicaciones y notificaciones");
        TEXT.put("These switches affect only the assistant. Other apps keep their own notification settings.", "Estos interruptores solo afectan al asistente. Las otras aplicaciones conservan sus propios ajustes de notificación.");
        TEXT.put("Phone permissions", "Permisos del teléfono");
        TEXT.put("Microphone: ", "Micrófono: ");
        TEXT.put("not allowed", "no permitido");
        // Starts with a newline, so it begins a new line after whatever comes before it. The value
        // keeps the newline, and the colon with its trailing space. The Calendar label without the
        // newline is a separate key with its own entry.
        TEXT.put("\nCalendar: ", "\nCalendario: ");
        TEXT.put("permission needed", "requiere permiso");
        TEXT.put("Microphone and calendar permissions", "Permisos de micrófono y calendario");
        TEXT.put("Reminder notifications: ", "Notificaciones de recordatorios: ");
        TEXT.put("\nExact alarms: ", "\nAlarmas exactas: ");
        TEXT.put("Reminder notification permission", "Permiso de notificaciones de recordatorios");
        TEXT.put("Exact alarm permission", "Permiso de alarmas exactas");
        TEXT.put("Refresh permission status", "Actualizar estado de permisos");
        TEXT.put("My Assistant · 0.99", "My Assistant · 0.99");
        TEXT.put("Estonian cloud speech", "Voz en estonio en la nube");
        TEXT.put("While reading in Estonian, the assistant listens for Peata and Stop. Audio is sent to the selected speech service and counts towards usage. Other commands are disabled while reading.", "Durante la lectura en estonio, el asistente escucha Peata y Stop. El audio se envía al servicio elegido y consume uso. Los otros comandos se desactivan durante la lectura.");
        // The value goes beyond the key. Where the English says only that English uses the phone's
        // speech service, the Spanish says English and Spanish both do. Several other notes about
        // speech services are extended the same way.
        TEXT.put("Estonian recognition can use Azure or ElevenLabs. Estonian reading uses Azure's Anu voice. English uses the phone's speech service.", "El reconocimiento en estonio usa Azure o ElevenLabs. La lectura en estonio usa Azure. El inglés y el español usan el servicio de voz del teléfono.");
        // The region code in the example stays untranslated because it is something the user
        // types, not prose. The later hint about entering a region keeps the same code.
        TEXT.put("Azure region (for example northeurope)", "Región de Azure (por ejemplo northeurope)");
        TEXT.put("Azure Speech key", "Clave de Azure Speech");
        TEXT.put("ElevenLabs key (for Scribe only)", "Clave de ElevenLabs (solo Scribe)");
        // Like the other speech-service notes, the value names Spanish alongside English as using
        // the phone's service.
        TEXT.put("For Estonian speech, audio is sent to the chosen service and text for reading is sent to Azure. The provider bills your account for usage. English uses the phone's speech service instead.", "En estonio, el audio se envía al servicio elegido y el texto a Azure para su lectura. El proveedor factura el uso. El español y el inglés usan el servicio del teléfono.");
        TEXT.put("Save settings", "Guardar ajustes");
        TEXT.put("Enter a region such as northeurope.", "Introduce una región como northeurope.");
        TEXT.put("Settings saved. Connections have not been tested yet.", "Ajustes guardados. Las conexiones aún no se han probado.");
        TEXT.put("Test voice", "Probar voz");
        TEXT.put("Hello, Alex! I am your assistant. I can read your mail and help with your calendar.", "¡Hola, Alex! Soy tu asistente. Puedo leer tu correo y ayudarte con el calendario.");
        TEXT.put("Calendar: ", "Calendario: ");
        TEXT.put("\nUses the selected calendar synced to this phone. Times follow the phone timezone.", "\nUsa el calendario elegido sincronizado con este teléfono. Las horas siguen la zona del teléfono.");
        TEXT.put("Forget all accounts and keys", "Olvidar todas las cuentas y claves");
        TEXT.put("Delete this app's saved accounts and keys?", "¿Eliminar las cuentas y claves guardadas en esta aplicación?");
        TEXT.put("Mailboxes and calendar events will remain.", "Los buzones y eventos del calendario se conservarán.");
        TEXT.put("Manage email accounts", "Gestionar cuentas de correo");
        TEXT.put("Add a mailbox or edit an existing one. Removing an account deletes its details only from the assistant.", "Añade un buzón o edita uno existente. Eliminar una cuenta solo borra sus datos del asistente.");
        TEXT.put("Edit: ", "Editar: ");
        TEXT.put("Remove: ", "Eliminar: ");
        TEXT.put("Remove ", "Eliminar ");
        TEXT.put(" from the assistant?", " del asistente?");
        TEXT.put("Mail and the mailbox will remain. The saved password will be removed from the assistant.", "El correo y el buzón se conservarán. La contraseña guardada se eliminará del asistente.");
        TEXT.put("Account removed.", "Cuenta eliminada.");
        TEXT.put("Add email account", "Añadir cuenta de correo");
        TEXT.put("Edit email account", "Editar cuenta de correo");
        // The protocol names IMAP, SMTP, SSL and TLS stay unchanged in the value; only the
        // surrounding prose is translated.
        TEXT.put("Secure IMAP/SMTP. You need server details and a password or app password. Google/Microsoft browser sign-in is not supported by this form yet.", "IMAP/SMTP seguros. Necesitas los datos del servidor y una contraseña o contraseña de aplicación. Este formulario aún no admite el inicio de sesión de Google/Microsoft en el navegador.");
        TEXT.put("Short name for voice commands", "Nombre corto para comandos de voz");
        TEXT.put("Email address", "Dirección de correo");
        TEXT.put("Password or app password", "Contraseña o contraseña de aplicación");
        TEXT.put("New password (leave blank to keep current)", "Nueva contraseña (en blanco conserva la actual)");
        TEXT.put("IMAP server (SSL/TLS)", "Servidor IMAP (SSL/TLS)");
        // STARTTLS on port 587 and implicit SSL/TLS on port 465 are the usual mail-submission
        // conventions. The next entry names 465 in the same way, so the two texts describe the two
        // settings of one switch.
        TEXT.put("SMTP uses STARTTLS (usually port 587)", "SMTP usa STARTTLS (normalmente puerto 587)");
        TEXT.put("When off, SMTP uses SSL/TLS (usually port 465). Your email address is the username. Server certificates are checked.", "Si está desactivado, SMTP usa SSL/TLS (normalmente puerto 465). La dirección de correo es el usuario. Se verifican los certificados del servidor.");
        TEXT.put("Save account", "Guardar cuenta");
        TEXT.put("Re-enter the password when changing the address or server.", "Vuelve a introducir la contraseña si cambias la dirección o el servidor.");
        TEXT.put("Account saved. Open the mailbox to test the connection.", "Cuenta guardada. Abre el buzón para probar la conexión.");
        // 65535 is the largest 16-bit value, the top of the TCP port range, and 0 is left out. The
        // shorter port message further down states the same bounds with an en dash.
        TEXT.put("Enter a port number from 1 to 65535.", "Introduce un puerto de 1 a 65535.");
        TEXT.put("Back to accounts", "Volver a cuentas");
        TEXT.put("Preparing your day overview…", "Preparando el resumen del día…");
        TEXT.put("Today's overview. ", "Resumen de hoy. ");
        TEXT.put("Could not read the calendar. ", "No se pudo leer el calendario. ");
        // The middle of a count sentence whose tail is the unread-emails fragment below. Joined as
        // Work, this fragment, 3 and that tail, the English reads "Work mailbox has 3 unread
        // emails." and the Spanish reads "Work: correos sin leer: 3.". The value moves all the
        // words before the number and leaves only a full stop after it.
        TEXT.put(" mailbox has ", ": correos sin leer: ");
        // Shrinks to a lone full stop in Spanish, because the words it carries in English are
        // already in the fragment before the number.
        TEXT.put(" unread emails.", ".");
        // As with the mail label, the leading space becomes a colon, so an account name placed
        // before it stays at the front of the Spanish sentence.
        TEXT.put(" mailbox could not be checked. Check the connection and account settings.", ": no se pudieron consultar los correos sin leer. Comprueba la conexión y la cuenta.");
        TEXT.put("Read overview", "Leer resumen");
        TEXT.put("Choose which apps contribute message notifications to your overview and reading. These switches do not change the apps' own notifications.", "Elige qué aplicaciones aportan notificaciones al resumen y a la lectura. Estos interruptores no cambian las notificaciones de las propias aplicaciones.");
        TEXT.put("Access allowed. Connected.", "Acceso permitido. Conectado.");
        TEXT.put("Access allowed. Waiting for connection.", "Acceso permitido. Esperando conexión.");
        TEXT.put("Notification access is not allowed yet.", "El acceso a las notificaciones aún no está permitido.");
        // The value names Spanish and English together as using the phone's voice, where the key
        // names only English.
        TEXT.put("Only active message notifications from your selected apps are used. The assistant cannot access chat history or send messages. Hidden content cannot be read. English reading uses the phone's speech service; Estonian reading sends text to Azure.", "Solo se usan las notificaciones activas de las aplicaciones elegidas. El asistente no accede al historial ni envía mensajes. No puede leer contenido oculto. En español e inglés usa la voz del teléfono; en estonio envía el texto a Azure.");
        // Starts with a space so an app name can go before it: Chat followed by this fragment
        // gives "Chat añadido al resumen.". The switched-off fragment after it works the same way.
        TEXT.put(" added to the overview.", " añadido al resumen.");
        TEXT.put(" switched off.", " desactivado.");
        TEXT.put("The app will remain on your phone.", "La aplicación permanecerá en el teléfono.");
        TEXT.put("Add app", "Añadir aplicación");
        TEXT.put("Allow notification access", "Permitir acceso a notificaciones");
        TEXT.put("Refresh connection status", "Actualizar estado de conexión");
        TEXT.put("Read message notifications", "Leer notificaciones de mensajes");
        TEXT.put("No new apps found. Install the app on your phone and try again.", "No se encontraron aplicaciones nuevas. Instala la aplicación y vuelve a intentarlo.");
        TEXT.put("Choose a messaging app", "Elegir aplicación de mensajes");
        TEXT.put("Add ", "Añadir ");
        TEXT.put("The assistant will include this app's message notifications in the overview. Reading uses the selected language's speech service. Notifications must be enabled in the app itself.", "El asistente incluirá las notificaciones de esta aplicación en el resumen. La lectura usa el servicio de voz del idioma elegido. Activa las notificaciones en la propia aplicación.");
        TEXT.put("Reading active message notifications…", "Leyendo notificaciones de mensajes activas…");
        TEXT.put("Choose apps", "Elegir aplicaciones");
        TEXT.put("Exact alarms are allowed on this Android version.", "Las alarmas exactas están permitidas en esta versión de Android.");
        // The value speaks 9 AM as a las nueve and keeps the rest of the example command word for
        // word.
        TEXT.put("Say: Remind me tomorrow at 9 AM to call the accountant.", "Di: Recuérdame mañana a las nueve llamar al contable.");
        TEXT.put("Notifications: ", "Notificaciones: ");
        TEXT.put("Allow notifications", "Permitir notificaciones");
        TEXT.put("Allow exact alarms", "Permitir alarmas exactas");
        TEXT.put("Refresh list", "Actualizar lista");
        TEXT.put("Add reminder", "Añadir recordatorio");
        TEXT.put("No reminders yet.", "Todavía no hay recordatorios.");
        TEXT.put("\nNotification shown", "\nNotificación mostrada");
        TEXT.put("Remove this reminder?", "¿Eliminar este recordatorio?");
        TEXT.put("Reminders appear as phone notifications even when the app is closed. The phone must be on. Reopen the app after force-stopping it. Silent mode and notification settings may mute sounds. Times follow the phone timezone.", "Los recordatorios aparecen como notificaciones incluso con la aplicación cerrada. El teléfono debe estar encendido. Abre la aplicación después de forzar su detención. El modo silencioso y los ajustes pueden silenciar el sonido. Las horas siguen la zona horaria del teléfono.");
        TEXT.put("No matching reminder found. Try: Delete reminder call.", "No se encontró ese recordatorio. Prueba: Elimina el recordatorio llamar.");
        TEXT.put("Choose a reminder", "Elegir recordatorio");
        TEXT.put(" · notified", " · notificado");
        TEXT.put("Choose a reminder.", "Elige un recordatorio.");
        TEXT.put("Delete reminder", "Eliminar recordatorio");
        TEXT.put("Shall I delete it?", "¿Lo elimino?");
        TEXT.put("What should I remind you about?", "¿Qué debo recordarte?");
        // The day.month.year order matches the dd.MM.yyyy pattern given later for date and time,
        // and the value keeps the same order.
        TEXT.put("Date (day.month.year)", "Fecha (día.mes.año)");
        TEXT.put("Review and confirm", "Revisar y confirmar");
        TEXT.put("Check the date and time.", "Comprueba la fecha y la hora.");
        // The 500-character limit is written into several keys and values (reminder text, place
        // reminders, note hints). Because it is literal text, both sides of each entry have to
        // change together. Otherwise the new English wording becomes a key with no Spanish, and
        // get returns it in English.
        TEXT.put("Enter a reminder of up to 500 characters.", "Introduce un recordatorio de hasta 500 caracteres.");
        TEXT.put("Confirm reminder", "Confirmar recordatorio");
        // The quoted button name «Pedir confirmación» is the value given to the Ask for
        // confirmation label just below, so the instruction and the button read the same.
        TEXT.put("Allow notifications and exact alarms before saving. After granting access, tap “Ask for confirmation”.", "Permite las notificaciones y las alarmas exactas antes de guardar. Después pulsa «Pedir confirmación».");
        TEXT.put("Ask for confirmation", "Pedir confirmación");
        TEXT.put("Shall I save it?", "¿Lo guardo?");
        TEXT.put("Connecting to mailbox…", "Conectando con el buzón…");
        TEXT.put("Say, for example: open first email", "Di, por ejemplo: abre el primer correo");
        TEXT.put("The mailbox is empty.", "El buzón está vacío.");
        TEXT.put("Latest emails. ", "Últimos correos. ");
        TEXT.put("Read list", "Leer lista");
        TEXT.put("Loading email…", "Cargando correo…");
        // Two similar keys exist: one with the advice to open the mail app and a shorter one
        // without it. Each has its own value, and neither matches the other.
        TEXT.put("This email has no readable text. Open it in your mail app.", "Este correo no tiene texto legible. Ábrelo en tu aplicación de correo.");
        TEXT.put("From: ", "De: ");
        TEXT.put("This email has no readable text.", "Este correo no tiene texto legible.");
        TEXT.put("Read email", "Leer correo");
        TEXT.put("Reply to email", "Responder al correo");
        TEXT.put("Back to inbox", "Volver a la bandeja de entrada");
        TEXT.put("Open an email from the mailbox list first.", "Abre primero un correo de la lista.");
        TEXT.put("This is the first email in the list.", "Este es el primer correo de la lista.");
        TEXT.put("This is the last email in the list.", "Este es el último correo de la lista.");
        TEXT.put("Choose an email to reply to first.", "Elige primero el correo al que quieres responder.");
        // The leading newline starts the recipient on its own line, and the value keeps it in
        // front of Para.
        TEXT.put("\nTo: ", "\nPara: ");
        TEXT.put("Type or dictate your reply.", "Escribe o dicta tu respuesta.");
        // Starts with a full stop and a space, so it ends the piece before it. The Reply fragment
        // and the closing question below begin the same way. The closing value also adds the ¿
        // that Spanish needs, inside the fragment.
        TEXT.put(". To: ", ". Para: ");
        TEXT.put(". Reply: ", ". Respuesta: ");
        TEXT.put(". Shall I send it?", ". ¿Lo envío?");
        // The quoted «Revisar y enviar» is the value of the Review and send label, so the
        // instruction and the button read the same. Renaming one means renaming the other.
        TEXT.put("The reply is too long for voice confirmation. Shorten it or use “Review and send”.", "La respuesta es demasiado larga para confirmarla por voz. Acórtala o usa «Revisar y enviar».");
        TEXT.put("The reply changed. Listen to the new reply before sending.", "La respuesta ha cambiado. Escucha la nueva respuesta antes de enviarla.");
        TEXT.put("Dictate reply", "Dictar respuesta");
        TEXT.put("Read reply and confirm by voice", "Leer respuesta y confirmar por voz");
        TEXT.put("Review and send", "Revisar y enviar");
        TEXT.put("Enter a reply.", "Introduce una respuesta.");
        TEXT.put("Send reply?", "¿Enviar respuesta?");
        // The quoted answers “yes”, “send” and “don't send” are rendered as «sí», «envía» and «no
        // envíes», the spoken forms a Spanish user would say.
        TEXT.put("After reading, say “yes” or “send”. “No” or “don't send” cancels. Saving a copy in Sent is not supported in this version yet.", "Después de escuchar, di «sí» o «envía». «No» o «no envíes» cancela. Esta versión aún no guarda una copia en Enviados.");
        TEXT.put("Sending… Do not send the same reply again.", "Enviando… No vuelvas a enviar la misma respuesta.");
        TEXT.put("Sending was not confirmed. Check with the recipient before retrying: the server may already have accepted the email despite a network error.", "No se confirmó el envío. Consulta al destinatario antes de reintentar: el servidor podría haber aceptado el correo pese al error de red.");
        TEXT.put("The mail server accepted the email.", "El servidor ha aceptado el correo.");
        TEXT.put("Allow calendar access, then try the action again.", "Permite el acceso al calendario y repite la acción.");
        TEXT.put("Open the calendar first, for example: Open today's calendar.", "Abre primero el calendario, por ejemplo: Abre el calendario de hoy.");
        TEXT.put("Reading calendar…", "Leyendo calendario…");
        TEXT.put("Calendar · ", "Calendario · ");
        TEXT.put("Read agenda", "Leer agenda");
        TEXT.put("Data comes from the phone's calendar and depends on Google account synchronisation.", "Los datos provienen del calendario del teléfono y dependen de la sincronización de Google.");
        TEXT.put("Checking conflicts and saving…", "Comprobando coincidencias y guardando…");
        TEXT.put(" The change will reach Google when the calendar syncs.", " El cambio llegará a Google cuando se sincronice el calendario.");
        TEXT.put("Time conflict", "Conflicto de horarios");
        TEXT.put("Overlapping events:", "Eventos coincidentes:");
        TEXT.put("This check uses the primary calendar synced to your phone.", "Esta comprobación usa el calendario principal sincronizado con el teléfono.");
        TEXT.put("Save anyway", "Guardar de todos modos");
        TEXT.put("Not saved.", "No se ha guardado.");
        TEXT.put("There are ", "Hay ");
        TEXT.put("one overlapping meeting", "una reunión coincidente");
        TEXT.put(" overlapping meetings", " reuniones coincidentes");
        TEXT.put(". Save anyway?", ". ¿Guardar de todos modos?");
        TEXT.put("New meeting", "Nueva reunión");
        // The value keeps the time-zone identifier Europe/Tallinn as written, since it is an
        // identifier rather than a word. A second key with the same text plus a trailing newline
        // has its own entry.
        TEXT.put(" · Europe/Tallinn time", " · Hora de Europe/Tallinn");
        // The default duration of 60 minutes and the reminder of 10 minutes are literal text in
        // both key and value.
        TEXT.put("Voice command filled the form. Check the details. Default duration is 60 minutes with a reminder 10 minutes before.", "El comando ha rellenado el formulario. Revisa los datos. La duración predeterminada es de 60 minutos con aviso 10 minutos antes.");
        TEXT.put("Meeting title", "Título de la reunión");
        TEXT.put("Dictate meeting title", "Dictar título de la reunión");
        TEXT.put("Date: ", "Fecha: ");
        TEXT.put("Start: ", "Inicio: ");
        TEXT.put("Duration in minutes", "Duración en minutos");
        TEXT.put("No reminder", "Sin recordatorio");
        // The offsets 5, 10, 15 and 30 minutes, 1 hour and 1 day each have their own key. A label
        // with any other offset finds no entry and stays in English.
        TEXT.put("5 minutes before", "5 minutos antes");
        TEXT.put("10 minutes before", "10 minutos antes");
        TEXT.put("15 minutes before", "15 minutos antes");
        TEXT.put("30 minutes before", "30 minutos antes");
        TEXT.put("1 hour before", "1 hora antes");
        TEXT.put("1 day before", "1 día antes");
        TEXT.put("Your phone's calendar app sends the alert. Allow its notifications; sounds depend on calendar and phone settings.", "La aplicación de calendario del teléfono envía el aviso. Permite sus notificaciones; el sonido depende de los ajustes del calendario y del teléfono.");
        // 1440 minutes is one day (24 × 60), so the stated range runs from one minute to a full
        // day.
        TEXT.put("Enter a title and a duration from 1 to 1440 minutes.", "Introduce un título y una duración de 1 a 1440 minutos.");
        TEXT.put("\nDuration: ", "\nDuración: ");
        // The newline in the middle separates the minutes line from the reminder line. The value
        // keeps it in the same place, between minutos and Recordatorio.
        TEXT.put(" minutes\nReminder: ", " minutos\nRecordatorio: ");
        TEXT.put("Add to calendar?", "¿Añadir al calendario?");
        // Two leading newlines leave a blank line before the sentence, and the value keeps both.
        TEXT.put("\n\nI will check for conflicts before saving.", "\n\nComprobaré los conflictos antes de guardar.");
        TEXT.put("Review and add", "Revisar y añadir");
        TEXT.put("The form is filled but not saved. After the question, say “save”, “yes” or “cancel”. Pause after your answer; listening will stop automatically.", "El formulario está rellenado pero no guardado. Tras la pregunta, di «guarda», «sí» o «cancela». Haz una pausa al responder; la escucha terminará automáticamente.");
        TEXT.put("Done! Shall I save it?", "¡Hecho! ¿Lo guardo?");
        TEXT.put("Searching the primary calendar…", "Buscando en el calendario principal…");
        // The 366-day window is literal text on both sides.
        TEXT.put("No matching meeting found within the next 366 days. Say its calendar title.", "No se encontró esa reunión en los próximos 366 días. Di su título en el calendario.");
        TEXT.put("Choose a meeting", "Elegir reunión");
        // The number 12 is literal on both sides.
        TEXT.put("More than 12 matching meetings found. Say a more specific title.", "Hay más de 12 coincidencias. Di un título más concreto.");
        TEXT.put("Several meetings match. Say “choose first”, “choose second” or tap a meeting.", "Hay varias reuniones. Di «elige el primero», «elige el segundo» o toca una reunión.");
        // Opens a count sentence whose second half follows. With 3 matches, the Spanish reads
        // "Encontradas 3 reuniones coincidentes. Revisa la lista y di, por ejemplo, elige el
        // primero.". Encontradas is feminine plural to agree with reuniones in the second
        // fragment.
        TEXT.put("Found ", "Encontradas ");
        TEXT.put(" matching meetings. Check the list and say, for example, choose first.", " reuniones coincidentes. Revisa la lista y di, por ejemplo, elige el primero.");
        TEXT.put("Checking meeting…", "Comprobando reunión…");
        TEXT.put("Move meeting", "Mover reunión");
        TEXT.put("Current: ", "Actual: ");
        TEXT.put("\nNew start: ", "\nNuevo inicio: ");
        TEXT.put("\nNew end: ", "\nNuevo final: ");
        TEXT.put("Duration and reminder offsets stay the same. I will check the new time for conflicts. A reminder whose new time has passed may not trigger an alert.", "Se conservan la duración y los avisos relativos al inicio. Comprobaré los conflictos. Un aviso cuya nueva hora ya pasó podría no activarse.");
        TEXT.put("Moved.", "Movida.");
        TEXT.put("Confirm new time", "Confirmar nueva hora");
        TEXT.put("Meeting time was not changed.", "La hora de la reunión no ha cambiado.");
        // The first of four fragments that frame a title and two times: Meeting with the title,
        // then the current-start and new-start fragments, then the closing question. Each later
        // fragment begins with ". ", so its value ends the clause before it. The closing value
        // opens its question with ¿.
        TEXT.put("Meeting ", "Reunión ");
        TEXT.put(". Current start: ", ". Inicio actual: ");
        TEXT.put(". New start: ", ". Nuevo inicio: ");
        TEXT.put(". Duration and reminder offsets stay the same. Shall I move it?", ". Se conservan la duración y los avisos. ¿La muevo?");
        TEXT.put("The title is too long to read. Check the change on screen.", "El título es demasiado largo para leerlo. Revisa el cambio en pantalla.");
        TEXT.put("Open the day containing the meeting you want to delete first.", "Abre primero el día de la reunión que quieres eliminar.");
        TEXT.put("Finding meeting to delete…", "Buscando reunión para eliminar…");
        TEXT.put("There are no deletable one-off events on this day.", "No hay eventos individuales que se puedan eliminar este día.");
        // Ends with a space so a time can follow, and the lone full-stop entry closes the
        // sentence.
        TEXT.put("No one-off meeting found on this day starting at ", "No se encontró una reunión individual este día que empiece a las ");
        // The value equals the key, so get(".") returns "." whether or not this entry exists.
        TEXT.put(".", ".");
        TEXT.put("Choose a meeting to delete", "Elegir reunión para eliminar");
        TEXT.put("Choose a one-off event to delete. Recurring events are not shown here.", "Elige un evento individual. Los recurrentes no aparecen aquí.");
        TEXT.put("Choose a meeting.", "Elige una reunión.");
        TEXT.put("Delete meeting", "Eliminar reunión");
        TEXT.put("Confirming deletes this event and its reminders. Sync may send a cancellation notice if the meeting has attendees.", "La confirmación elimina este evento y sus avisos. La sincronización podría enviar una cancelación si hay asistentes.");
        TEXT.put("Deleting meeting…", "Eliminando reunión…");
        TEXT.put("Meeting deleted. The change will reach Google when the calendar syncs.", "Reunión eliminada. El cambio llegará a Google al sincronizar.");
        TEXT.put("Hands-free off.", "Manos libres desactivado.");
        TEXT.put("Home", "Inicio");
        TEXT.put("Command cleared. No pending action was confirmed.", "Comando borrado. No se confirmó ninguna acción pendiente.");
        TEXT.put("Listen to the question first.", "Escucha primero la pregunta.");
        TEXT.put("Listen to the confirmation question first.", "Escucha primero la pregunta de confirmación.");
        TEXT.put("Cancelled.", "Cancelado.");
        TEXT.put("Listen to the conflict warning or use “Save anyway”.", "Escucha el aviso de conflicto o usa «Guardar de todos modos».");
        TEXT.put("Listen to the deletion question first.", "Escucha primero la pregunta de eliminación.");
        TEXT.put("Meeting was not deleted.", "La reunión no se eliminó.");
        // The quoted «Leer respuesta y confirmar por voz» is the value of the matching button
        // label, so the two stay equal only if both entries are edited together.
        TEXT.put("Use “Read reply and confirm by voice” before sending.", "Usa «Leer respuesta y confirmar por voz» antes de enviar.");
        TEXT.put("Email not sent. Your draft is still in the form.", "Correo no enviado. El borrador sigue en el formulario.");
        TEXT.put("There is no meeting waiting for confirmation.", "No hay ninguna reunión pendiente de confirmación.");
        TEXT.put("Not saved. The form is still open for review.", "No guardado. El formulario sigue abierto para revisarlo.");
        TEXT.put("This command works in an open email.", "Este comando funciona dentro de un correo abierto.");
        TEXT.put("Open a mailbox list first.", "Abre primero la lista de un buzón.");
        // With 12 asked for and 5 available, the two fragments read "No hay un correo con el
        // número 12. Número de correos: 5".
        TEXT.put("There is no email numbered ", "No hay un correo con el número ");
        TEXT.put(". Number of emails: ", ". Número de correos: ");
        TEXT.put("Open an email or agenda first.", "Abre primero un correo o una agenda.");
        // Ends with an opening typographic quote, which the value turns into «. The next fragment
        // starts with the closing ” in English and » in Spanish. The recognised text therefore
        // sits between a matching pair of marks only when both fragments come from the same
        // language.
        TEXT.put("Recognised: “", "Reconocido: «");
        TEXT.put("”. Try “open today's calendar”, “open mail”, “reply …” or use the buttons.", "». Prueba «abre el calendario de hoy», «abre el correo», «responde …» o usa los botones.");
        TEXT.put("Unknown command. Check the suggestion.", "Comando desconocido. Consulta la sugerencia.");
        TEXT.put("Reading stopped.", "Lectura detenida.");
        // The same prefix without a quote mark is a separate key with its own value.
        TEXT.put("Recognised: ", "Reconocido: ");
        TEXT.put("Allow microphone access and tap GIVE COMMAND again.", "Permite el micrófono y pulsa DAR ORDEN de nuevo.");
        TEXT.put("Save your speech recognition key in settings first.", "Guarda primero la clave de reconocimiento de voz en los ajustes.");
        TEXT.put("Preparing to listen…", "Preparando la escucha…");
        TEXT.put("Listening. Pause when you finish speaking; listening will stop automatically.", "Escuchando. Haz una pausa al terminar; la escucha finalizará automáticamente.");
        // The 30-second limit is literal text. Tap Finish becomes Pulsa Terminar, which matches
        // the TERMINAR value of the uppercase FINISH label.
        TEXT.put("Listening for up to 30 seconds. Tap Finish to end.", "Escuchando hasta 30 segundos. Pulsa Terminar para finalizar.");
        TEXT.put("Could not read the microphone.", "No se pudo leer el micrófono.");
        TEXT.put("Processing command…", "Procesando comando…");
        TEXT.put("Hands-free: waiting for the next command.", "Manos libres: esperando la siguiente orden.");
        TEXT.put("No speech heard. Tap GIVE COMMAND to try again.", "No se oyó voz. Pulsa DAR ORDEN para reintentar.");
        TEXT.put("The recording was too short. Try again.", "La grabación fue demasiado corta. Inténtalo de nuevo.");
        TEXT.put("Recognising speech using the cloud service…", "Reconociendo voz mediante el servicio en la nube…");
        TEXT.put("There is no text to read.", "No hay texto que leer.");
        // One of two suffixes that say a long text was shortened. Both begin with ". " so they end
        // the clause before them, and each has its own entry.
        TEXT.put(". This long text has been shortened. You can read the rest on screen.", ". El texto se ha acortado. Puedes leer el resto en pantalla.");
        TEXT.put("Preparing speech…", "Preparando voz…");
        TEXT.put("Reading finished.", "Lectura terminada.");
        TEXT.put("Could not play the audio.", "No se pudo reproducir el audio.");
        TEXT.put("Reading aloud…", "Leyendo en voz alta…");
        TEXT.put("Stop listener: no speech detected", "Escucha de parada: no se detectó voz");
        // Ends with an opening quote, which the value turns into «.
        TEXT.put("Stop listener heard: “", "La escucha de parada oyó: «");
        // Differs from the similar entry further down only in the typographic quotes around Stop.
        // Both are present, so either wording is found. In the value, the spoken command is the
        // imperative Para, as in the other command lists.
        TEXT.put("● Reading · say “Stop” to interrupt", "● Leyendo · di «Para» para detener");
        // Tap STOP becomes pulsa PARAR, which matches the value of the uppercase STOP label, so
        // the hint names the button as it reads on screen.
        TEXT.put("Voice stop unavailable · tap STOP", "Parada por voz no disponible · pulsa PARAR");
        // The 3000-character figure is literal text on both sides.
        TEXT.put("Reading the first 3000 characters.", "Leyendo los primeros 3000 caracteres.");
        TEXT.put("\nAll day", "\nTodo el día");
        // A date-time pattern: dd, MM, yyyy, HH and mm are pattern letters, and the text between
        // single quotes is literal. The value keeps every pattern letter and changes only the
        // quoted literal. A formatter given the value therefore prints the same day, month, year
        // and time, with a las in place of at.
        TEXT.put("dd.MM.yyyy 'at' HH:mm", "dd.MM.yyyy 'a las' HH:mm");
        TEXT.put("Primary calendar changed. Find the meeting again.", "El calendario principal ha cambiado. Busca la reunión de nuevo.");
        TEXT.put("Meeting no longer found. Search again.", "La reunión ya no se encuentra. Busca de nuevo.");
        TEXT.put("Recurring or all-day events cannot be changed here. Use your calendar app.", "No se pueden cambiar aquí eventos recurrentes o de todo el día. Usa tu calendario.");
        TEXT.put("The meeting changed. Find it again.", "La reunión ha cambiado. Búscala de nuevo.");
        TEXT.put("Could not check attendees.", "No se pudieron comprobar los asistentes.");
        TEXT.put("Use your calendar app to move meetings with attendees so invitation updates can be checked.", "Usa tu calendario para mover reuniones con asistentes y comprobar el envío de las invitaciones actualizadas.");
        TEXT.put("There are overlapping events at the selected time.", "Hay eventos coincidentes en ese horario.");
        TEXT.put("Could not check conflicts. The meeting was not saved.", "No se pudieron comprobar los conflictos. La reunión no se guardó.");
        TEXT.put("Untitled meeting", "Reunión sin título");
        TEXT.put("The meeting changed or the update could not be confirmed. Check your calendar and find it again.", "La reunión cambió o no se pudo confirmar la modificación. Revisa el calendario y búscala de nuevo.");
        TEXT.put("Could not read the calendar.", "No se pudo leer el calendario.");
        TEXT.put("Could not check the event.", "No se pudo comprobar el evento.");
        TEXT.put("Primary calendar changed. Find the event again.", "El calendario principal cambió. Busca el evento de nuevo.");
        TEXT.put("Event no longer found.", "El evento ya no se encuentra.");
        TEXT.put("The assistant does not delete recurring events.", "El asistente no elimina eventos recurrentes.");
        TEXT.put("The event changed. Select it again.", "El evento cambió. Selecciónalo de nuevo.");
        TEXT.put("Deletion could not be confirmed. Check your calendar and select the event again.", "No se confirmó la eliminación. Revisa el calendario y selecciona el evento de nuevo.");
        // The calendar name goes between this fragment and the next. The Spanish value moves the
        // verb to the front ("No se encontró el calendario principal"), and the next value starts
        // with a full stop, so the calendar name ends the first Spanish sentence.
        TEXT.put("Primary calendar ", "No se encontró el calendario principal ");
        // Starts by closing the sentence with a full stop where the English continues with "was
        // not found".
        TEXT.put(" was not found. Enable calendar sync for this Google account in your phone settings. The Family calendar is not used.", ". Activa la sincronización de esta cuenta de Google en el teléfono. No se usa el calendario Familia.");
        TEXT.put(" · Europe/Tallinn time\n", " · Hora de Europe/Tallinn\n");
        TEXT.put("All day", "Todo el día");
        TEXT.put("No events for this day in the calendar synced to your phone.", "No hay eventos este día en el calendario sincronizado.");
        TEXT.put("No ongoing or upcoming events remain today.", "Hoy no quedan eventos en curso ni próximos.");
        TEXT.put("No meetings found within the next year.", "No se encontraron reuniones en el próximo año.");
        // Opens a countdown sentence that the hours and minutes fragments complete. With 2 hours
        // and 15 minutes, it reads "La próxima reunión comienza en 2 horas y 15 minutos. ". The
        // minutes fragment ends with a space, so a following sentence can be joined directly.
        TEXT.put("The next meeting starts in ", "La próxima reunión comienza en ");
        TEXT.put(" hours and ", " horas y ");
        TEXT.put(" minutes. ", " minutos. ");
        TEXT.put("No more timed meetings start today. ", "Hoy no empiezan más reuniones con hora. ");
        // The daylight-saving message comes in two lengths, one ending with the advice to choose
        // another time. They are separate keys, and each must match exactly.
        TEXT.put("This time is missing or ambiguous due to daylight saving time. Choose another time.", "Esta hora no existe o es ambigua por el cambio de hora. Elige otra.");
        TEXT.put("Start time is in the past. Choose a future time.", "La hora de inicio ya pasó. Elige una futura.");
        TEXT.put("Invalid reminder time.", "Hora de recordatorio no válida.");
        TEXT.put("The reminder time has passed. Choose a shorter offset or later start time.", "La hora del aviso ya pasó. Elige menos antelación o un inicio posterior.");
        TEXT.put("Personal reminders", "Recordatorios personales");
        TEXT.put("Reminders shown at your chosen time", "Recordatorios a la hora elegida");
        TEXT.put("Choose a future time.", "Elige una hora futura.");
        TEXT.put("Allow reminder notifications first.", "Permite primero las notificaciones de recordatorios.");
        TEXT.put("Allow alarms and reminders in your phone settings first.", "Permite primero las alarmas y recordatorios en los ajustes del teléfono.");
        TEXT.put("The reminder limit has been reached.", "Se ha alcanzado el límite de recordatorios.");
        TEXT.put("Could not save the reminder.", "No se pudo guardar el recordatorio.");
        TEXT.put("Could not remove the reminder. Try again.", "No se pudo eliminar el recordatorio. Inténtalo de nuevo.");
        TEXT.put("The reminder changed. Select it again.", "El recordatorio ha cambiado. Selecciónalo de nuevo.");
        TEXT.put("That reminder no longer exists.", "Ese recordatorio ya no existe.");
        TEXT.put("Unread email count is unavailable.", "No está disponible el número de correos sin leer.");
        TEXT.put("The email list is not available right now.", "La lista de correos no está disponible ahora.");
        TEXT.put("(No subject)", "(Sin asunto)");
        TEXT.put("Unknown sender", "Remitente desconocido");
        TEXT.put("Mailbox changed. Refresh the email list.", "El buzón ha cambiado. Actualiza la lista.");
        TEXT.put("Email not found. Refresh the list.", "Correo no encontrado. Actualiza la lista.");
        // The 2 MB size is literal text in both key and value.
        TEXT.put("This email is too large for the preview app (over 2 MB). Open it in your mail app.", "Este correo supera los 2 MB. Ábrelo en tu aplicación de correo.");
        TEXT.put("The email has no reply address.", "El correo no tiene dirección de respuesta.");
        TEXT.put("\n[The end of the email has been omitted.]", "\n[Se ha omitido el final del correo.]");
        // The path Settings → Email accounts becomes Ajustes → Cuentas de correo. These are the
        // values of the Settings and Email accounts labels, so the message names the screens as
        // they appear.
        TEXT.put("That account has not been added. Open Settings → Email accounts.", "Esa cuenta no se ha añadido. Abre Ajustes → Cuentas de correo.");
        // The range 1–30 uses an en dash in both key and value; a hyphen would make a different
        // key.
        TEXT.put("The account name must be 1–30 characters.", "El nombre de cuenta debe tener entre 1 y 30 caracteres.");
        TEXT.put("Check the email address.", "Comprueba la dirección de correo.");
        TEXT.put("Enter a password or app password.", "Introduce una contraseña o contraseña de aplicación.");
        TEXT.put("Enter a server hostname without https:// or slashes.", "Introduce el nombre del servidor sin https:// ni barras.");
        TEXT.put("The port must be 1–65535.", "El puerto debe estar entre 1 y 65535.");
        TEXT.put("An account with this name or address already exists.", "Ya existe una cuenta con ese nombre o dirección.");
        TEXT.put("Message notifications. ", "Notificaciones de mensajes. ");
        TEXT.put(" active notifications. ", " notificaciones activas. ");
        TEXT.put("Message notifications are switched off in the assistant.", "Las notificaciones de mensajes están desactivadas en el asistente.");
        TEXT.put("No active message notifications from the selected apps.", "No hay notificaciones de mensajes activas de las aplicaciones elegidas.");
        TEXT.put("The notification's message content is hidden.", "El contenido del mensaje está oculto en la notificación.");
        // Opens a count sentence. With 4, the Spanish reads "Consulta las 4 notificaciones
        // restantes en el teléfono.". The word remaining comes before the number in English but
        // after it in Spanish (restantes), which is why the second fragment's value carries it.
        TEXT.put("Check the remaining ", "Consulta las ");
        TEXT.put(" notifications in your phone's notification list.", " notificaciones restantes en el teléfono.");
        // The count of five messages is literal text on both sides.
        TEXT.put("The last five messages in this notification. ", "Los últimos cinco mensajes de esta notificación. ");
        TEXT.put("Attachment or hidden content.", "Archivo adjunto o contenido oculto.");
        TEXT.put(". Preview shortened.", ". Vista previa acortada.");
        TEXT.put("Allow notification access under Message notifications to read them.", "Permite el acceso en Notificaciones de mensajes para poder leerlas.");
        TEXT.put("Notification connection is not ready yet. Open Message notifications and try again.", "La conexión de notificaciones aún no está lista. Abre Notificaciones de mensajes y reintenta.");
        TEXT.put("Could not check message notifications right now.", "No se pudieron consultar las notificaciones ahora.");
        TEXT.put("Notification connection lost. Try again.", "Se perdió la conexión de notificaciones. Reintenta.");
        TEXT.put("Notification access lost.", "Se perdió el acceso a las notificaciones.");
        TEXT.put("Could not save the app selection.", "No se pudo guardar la selección de aplicaciones.");
        TEXT.put("Could not save your selection.", "No se pudo guardar la selección.");
        // The value's example differs from the key's. The English example says October 25 at 1 PM,
        // while the Spanish one uses mañana and 13:00.
        TEXT.put("Say a date, time and title. For example: Schedule October 25 at 1 PM a meeting called Lunch.", "Di fecha, hora y título. Por ejemplo: Planifica mañana a las 13:00 una reunión llamada Almuerzo.");
        TEXT.put("The time is ambiguous.", "La hora es ambigua.");
        // The value drops the twelve-hour form and gives only 13:00.
        TEXT.put("Say the time clearly, for example 1 PM or 13:00.", "Di la hora claramente, por ejemplo 13:00.");
        TEXT.put("The meeting title is missing.", "Falta el título de la reunión.");
        TEXT.put("Time must be between 00:00 and 23:59.", "La hora debe estar entre 00:00 y 23:59.");
        TEXT.put("The date is in the past. Include a year if needed.", "La fecha ya pasó. Incluye el año si es necesario.");
        TEXT.put("Say a date such as October 25 or tomorrow.", "Di una fecha como 25 de octubre o mañana.");
        TEXT.put("That date does not exist. Please specify the date.", "Esa fecha no existe. Especifica la fecha.");
        TEXT.put("Say a date or open the desired day in the calendar first.", "Di una fecha o abre primero el día deseado en el calendario.");
        TEXT.put("Number not understood: ", "Número no reconocido: ");
        // The value writes 2 PM as 14:00 and gives no example date, where the key names October
        // 25.
        TEXT.put("Say, for example: Move Lunch to tomorrow at 2 PM. You can also say a date such as October 25.", "Di, por ejemplo: Mueve Almuerzo a mañana a las 14:00. También puedes indicar una fecha.");
        TEXT.put("New time not understood. Say, for example: at 2:30 PM.", "No se entendió la nueva hora. Di, por ejemplo: a las 14:30.");
        TEXT.put("The new start time is in the past. Choose a future time.", "La nueva hora de inicio ya pasó. Elige una futura.");
        TEXT.put("Could not read the meeting duration.", "No se pudo leer la duración de la reunión.");
        TEXT.put("Say, for example: Remind me today at 8:55 PM to call.", "Di, por ejemplo: Recuérdame hoy a las 20:55 llamar.");
        TEXT.put("The reminder text must be 1–500 characters.", "El recordatorio debe tener entre 1 y 500 caracteres.");
        // The quoted “at” becomes «a las», the words a Spanish speaker puts before a time.
        TEXT.put("Time is ambiguous. Say a date followed by “at” and the time.", "Hora ambigua. Di la fecha seguida de «a las» y la hora.");
        TEXT.put("This time is missing or ambiguous due to daylight saving time.", "La hora no existe o es ambigua por el cambio de horario.");
        TEXT.put("Reminder time must be in the future.", "La hora del recordatorio debe ser futura.");
        TEXT.put("The speech service returned code ", "El servicio de voz devolvió el código ");
        TEXT.put(". Check the key, region, subscription and usage limit.", ". Comprueba la clave, región, suscripción y límite de uso.");
        TEXT.put("The speech service response is too large.", "La respuesta del servicio de voz es demasiado grande.");
        TEXT.put("Enter your ElevenLabs key in settings.", "Introduce la clave de ElevenLabs en los ajustes.");
        TEXT.put("No speech recognised. Try again.", "No se reconoció voz. Reintenta.");
        TEXT.put("Enter your Azure Speech region and key in settings.", "Introduce la región y la clave de Azure Speech en los ajustes.");
        TEXT.put("Could not save.", "No se pudo guardar.");
        TEXT.put("Could not remove the settings.", "No se pudieron eliminar los ajustes.");
        // The value writes 8:10 AM as 8:10, since morning hours read the same in 24-hour form.
        TEXT.put("Say, for example: Delete meeting at 8:10 AM.", "Di, por ejemplo: Elimina la reunión de las 8:10.");
        TEXT.put("Time is ambiguous. Say the hour and minutes clearly.", "Hora ambigua. Di claramente la hora y los minutos.");
        TEXT.put("Time not understood. Try: Delete meeting at 8:10 AM.", "No se entendió la hora. Prueba: Elimina la reunión de las 8:10.");
        TEXT.put("At start time", "Al inicio");
        // Remove and Delete both map to Eliminar, so the two English labels look the same in
        // Spanish.
        TEXT.put("Remove", "Eliminar");
        TEXT.put("IMAP port", "Puerto IMAP");
        TEXT.put("Calendar", "Calendario");
        TEXT.put("Time", "Hora");
        TEXT.put("Email", "Correo");
        TEXT.put("Delete", "Eliminar");
        TEXT.put("Cleared", "Borrado");
        TEXT.put("Deleted.", "Eliminado.");
        TEXT.put("Add", "Añadir");
        TEXT.put("Cancel", "Cancelar");
        TEXT.put("Reminder", "Recordatorio");
        TEXT.put("Reminders", "Recordatorios");
        // The ellipsis … is one character in both key and value; three full stops would make a
        // different key.
        TEXT.put("WAIT…", "ESPERA…");
        // The uppercase STOP label becomes PARAR. The lowercase Stop label is a separate key with
        // the value Parar.
        TEXT.put("STOP", "PARAR");
        TEXT.put("Edit", "Editar");
        TEXT.put("Mailbox", "Buzón");
        TEXT.put("Mailboxes", "Buzones");
        TEXT.put("SMTP port", "Puerto SMTP");
        TEXT.put("SMTP server", "Servidor SMTP");
        TEXT.put("Send", "Enviar");
        TEXT.put("Sent.", "Enviado.");
        TEXT.put("Save", "Guardar");
        TEXT.put("Saved.", "Guardado.");
        TEXT.put("Settings", "Ajustes");
        TEXT.put("Forget", "Olvidar");
        TEXT.put("Done.", "Hecho.");
        // Reply becomes Respuesta, a noun. The table's verb label for replying to an email is a
        // separate key, Responder al correo.
        TEXT.put("Reply", "Respuesta");
        TEXT.put("allowed", "permitido");
        // Surrounded by spaces so it can join two pieces. A title, this fragment and a time give,
        // for example, "Almuerzo a las 13:00".
        TEXT.put(" at ", " a las ");
        TEXT.put("Before you start", "Antes de empezar");
        // The value adds Spanish to the languages served by the phone. Both sides have three
        // paragraphs separated by blank lines, and the step number 5 stays the same because it
        // points to the fifth step heading.
        TEXT.put("This app uses Azure for Estonian speech. English uses the phone's speech service.\n\nIf Azure already works, you do not need another account or Speech resource. To re-enter your key, skip to step 5.\n\nThese instructions work offline. Azure pages require internet access; their layout and names may change.", "Esta aplicación usa Azure para la voz en estonio. El inglés y el español usan el servicio del teléfono.\n\nSi Azure ya funciona, no necesitas otra cuenta ni recurso Speech. Para volver a introducir la clave, ve al paso 5.\n\nEstas instrucciones funcionan sin conexión. Las páginas de Azure necesitan internet y pueden cambiar.");
        // The plan and support-level names stay in their English form inside the value, as they
        // appear on the provider's pages.
        TEXT.put("Open the Azure account page below. Sign in with your Microsoft account or create one.\n\nChoose a Pay as you go subscription and complete registration. Microsoft may ask you to verify your phone and payment card.\n\nFor support, Basic or “No technical support…” is sufficient. This app does not require a paid monthly support plan. Support plans and Speech usage charges are separate.", "Abre la página de cuentas de Azure. Inicia sesión con Microsoft o crea una cuenta.\n\nElige Pay as you go y completa el registro. Microsoft puede pedir verificar el teléfono y la tarjeta.\n\nPara soporte basta Basic o No technical support. No necesitas un plan mensual de soporte de pago. El soporte y el consumo de Speech se cobran por separado.");
        TEXT.put("Open Azure Portal. Search for Speech at the top. Find Speech services / Speech service and choose Create.\n\nIt may also appear under Microsoft Foundry. You need a Speech resource.\n\nUnder Subscription, select your active subscription, for example Azure subscription 1.", "Abre Azure Portal y busca Speech. Elige Speech services / Speech service → Create.\n\nTambién puede aparecer en Microsoft Foundry. Necesitas un recurso Speech.\n\nEn Subscription elige tu suscripción activa.");
        // The key separates its paragraphs with blank lines, but the value uses single newlines.
        // The value also leaves out the sentence that ties S0 to an existing setup and the example
        // resource name, while keeping the region code.
        TEXT.put("Resource group → Create new: for example minu-abiline.\n\nRegion: North Europe. The code used in the app is northeurope.\n\nName: for example my-assistant-speech. Choose another name if it is taken.\n\nPricing tier: Standard S0, matching our existing setup. This is paid, usage-based service. Check current prices before confirming.\n\nIf Free F0 is offered, it has free usage limits and is different from S0.", "Resource group → Create new: por ejemplo minu-abiline.\nRegion: North Europe. Código: northeurope.\nName: un nombre disponible.\nPricing tier: Standard S0 es de pago según uso. Comprueba los precios actuales.\nSi se ofrece Free F0, tiene límites gratuitos y es diferente de S0.");
        // The value leaves out the closing advice about waiting for provider registration and
        // retrying. The quoted portal names, such as Review + create and Go to resource, stay in
        // English.
        TEXT.put("For this phone connection, the resource must be reachable over the internet: select All networks under Network if needed. Access still requires your key. Identity and Tags can remain at their defaults.\n\nSelect Review + create. Check the name, region and pricing tier, then choose Create.\n\nWait for deployment to finish and select Go to resource. If provider registration takes time, wait and retry.", "El recurso debe ser accesible por internet. Si es necesario, selecciona All networks en Network. Se sigue necesitando la clave. Identity y Tags pueden quedar por defecto.\n\nPulsa Review + create, revisa los datos y pulsa Create. Espera al despliegue y pulsa Go to resource.");
        // The value again uses single newlines. KEY 1, KEY 2 and the portal section names stay in
        // English because they must match what the portal shows.
        TEXT.put("Open the Speech resource you created and select Keys and Endpoint, usually under Resource Management.\n\nCopy KEY 1 or KEY 2. You need only one key.\n\nCheck the region of the same resource: North Europe → northeurope. The key and region must belong to the same resource. If you chose another region, use its code.\n\nThis app does not require the Endpoint URL. Keep the key private; do not include it in messages or screenshots.", "Abre el recurso Speech → Keys and Endpoint, normalmente en Resource Management.\nCopia KEY 1 o KEY 2. Solo necesitas una.\nComprueba la región: North Europe → northeurope. Clave y región deben pertenecer al mismo recurso.\nEsta aplicación no necesita la URL Endpoint. No compartas la clave ni la incluyas en capturas.");
        // The in-app names in the value match the values of the Settings, Speech services and Save
        // settings entries (Ajustes, Servicios de voz, Guardar ajustes). The language name Eesti
        // is kept as written.
        TEXT.put("Open Settings → Speech services.\n\nRecognition provider: Azure Speech.\nAzure region: northeurope (if you chose North Europe).\nAzure Speech key: paste the copied key.\n\nTap Save settings. The key field clears after saving; the key remains encrypted on your phone. Leaving it blank next time keeps the saved key.\n\nTo test Estonian speech, select Settings → Language → Eesti.", "Abre Ajustes → Servicios de voz.\nProveedor: Azure Speech.\nRegión: northeurope si elegiste North Europe.\nClave: pega la clave copiada.\n\nPulsa Guardar ajustes. El campo de clave se vacía; la clave queda cifrada en el teléfono. Dejarlo en blanco conserva la clave anterior.\nPara probar estonio, selecciona Ajustes → Idioma → Eesti.");
        TEXT.put("Turn on phone location.", "Activa la ubicación del teléfono.");
        TEXT.put("No precise location. Try outdoors, use address search or enter coordinates.", "No se obtuvo una ubicación precisa. Prueba al aire libre, busca una dirección o introduce coordenadas.");
        TEXT.put("Location unavailable", "Ubicación no disponible");
        TEXT.put("Say: When I arrive at Hardware store, remind me to buy screws.", "Di: Cuando llegue a Ferretería, recuérdame comprar tornillos.");
        TEXT.put("Use a short place name and reminder (up to 500 characters).", "Usa un nombre de lugar corto y un recordatorio de hasta 500 caracteres.");
        // The 100–1000 m range matches the radius field label further down. Only that label adds
        // the recommended 200.
        TEXT.put("Check coordinates and radius (100–1000 m).", "Comprueba las coordenadas y el radio (100–1000 m).");
        TEXT.put("Location reminders", "Recordatorios por ubicación");
        TEXT.put("Allow precise location, background location and notifications; turn on phone location.", "Permite ubicación precisa, ubicación en segundo plano y notificaciones; activa la ubicación del teléfono.");
        TEXT.put("Cannot save setting", "No se pudo guardar el ajuste");
        TEXT.put("Location reminders are paused: check location and notification permissions.", "Recordatorios por ubicación en pausa: comprueba los permisos de ubicación y notificaciones.");
        TEXT.put("Cannot register location reminder", "No se pudo registrar el recordatorio por ubicación");
        TEXT.put("Enable arrival alerts and grant location/notification permissions first.", "Activa los avisos de llegada y permite ubicación y notificaciones primero.");
        // The limit of 100 active reminders is literal text on both sides.
        TEXT.put("Remove an active reminder first (limit 100).", "Elimina primero un recordatorio activo (límite 100).");
        TEXT.put("Cannot open location reminders", "No se pudieron abrir los recordatorios por ubicación");
        TEXT.put("Invalid ID", "Identificador no válido");
        TEXT.put("Enter a place name up to 80 characters.", "Introduce un nombre de lugar de hasta 80 caracteres.");
        TEXT.put("Enter reminder text (up to 500 characters).", "Introduce un recordatorio de hasta 500 caracteres.");
        TEXT.put("Cannot list places", "No se pudieron listar los lugares");
        TEXT.put("Delete this place's reminders first.", "Elimina primero los recordatorios de este lugar.");
        // The three greetings follow the time ranges stated in the greeting explanation further
        // down. The evening greeting, Buenas noches, covers 18:00–04:59.
        TEXT.put("Good morning", "Buenos días");
        TEXT.put("Good afternoon", "Buenas tardes");
        TEXT.put("Good evening", "Buenas noches");
        // Off and On become the masculine forms Desactivado and Activado, and Paused becomes En
        // pausa.
        TEXT.put("Off", "Desactivado");
        TEXT.put("Paused", "En pausa");
        // Ends with a colon and a space so a value can follow, such as the Off label, or a number
        // followed by the " min." entry.
        TEXT.put("Hands-free auto-off: ", "Desconexión de manos libres: ");
        // Opens a sentence that the inactivity fragment finishes. With 3, the Spanish reads "Manos
        // libres detenido tras 3 min sin actividad. Pulsa DAR ORDEN para continuar.".
        TEXT.put("Hands-free stopped after ", "Manos libres detenido tras ");
        TEXT.put("When I arrive at Hardware store, remind me to buy screws · Close", "Cuando llegue a Ferretería, recuérdame comprar tornillos · Cierra");
        TEXT.put("After the question: Yes / Save · No cancels", "Tras la pregunta: Sí / Guarda · No cancela");
        // Each command becomes a tú imperative (Abre, Guarda, Graba, Cierra), and the · separators
        // stay in place.
        TEXT.put("Open voice notes · Save a thought · Record my voice · Close", "Abre las notas de voz · Guarda una idea · Graba mi voz · Cierra");
        TEXT.put("Save / Yes · Back (notes) · Open voice notes", "Guarda / Sí · Atrás (notas) · Abre las notas de voz");
        TEXT.put("Read text aloud · Back (notes) · Open voice notes", "Lee el texto en voz alta · Atrás (notas) · Abre las notas de voz");
        TEXT.put("Read aloud · Stop · Close\nAfter the message question: Yes / No", "Lee en voz alta · Para · Cierra\nTras la pregunta de mensajes: Sí / No");
        // Both sides end with a newline, so text added after the value starts on a new line.
        TEXT.put("Add meeting · Plan meeting\nRead aloud\n", "Añade una reunión · Planifica una reunión\nLee en voz alta\n");
        // The ellipsis stands for the commands from second to ninth and is kept as one … character
        // in the value.
        TEXT.put("Open first email … Open tenth email\nRead aloud · Close", "Abre el primer correo … Abre el décimo correo\nLee en voz alta · Cierra");
        TEXT.put("Available voice commands\n", "Comandos de voz disponibles\n");
        TEXT.put("Open an email", "Abrir un correo");
        // Ten lines on each side, from first to tenth in order. The tap hint about all ten
        // commands refers to the same count.
        TEXT.put("Open first email\nOpen second email\nOpen third email\nOpen fourth email\nOpen fifth email\nOpen sixth email\nOpen seventh email\nOpen eighth email\nOpen ninth email\nOpen tenth email", "Abre el primer correo\nAbre el segundo correo\nAbre el tercer correo\nAbre el cuarto correo\nAbre el quinto correo\nAbre el sexto correo\nAbre el séptimo correo\nAbre el octavo correo\nAbre el noveno correo\nAbre el décimo correo");
        TEXT.put("Back", "Atrás");
        TEXT.put("Navigate to ", "Navegar a ");
        TEXT.put("Navigate", "Navegar");
        TEXT.put("Open directions?", "¿Abrir ruta?");
        TEXT.put("Open map", "Abrir mapa");
        TEXT.put("Choose precise location. Then return and enable background access.", "Elige ubicación precisa. Después permite el acceso en segundo plano.");
        TEXT.put("Precise location is allowed.", "Ubicación precisa permitida.");
        TEXT.put("Background location is allowed.", "Ubicación en segundo plano permitida.");
        TEXT.put("Location while closed", "Ubicación con la aplicación cerrada");
        // The path Permissions > Location becomes Permisos > Ubicación, keeping the > separator.
        // Allow all the time becomes Permitir siempre.
        TEXT.put("Arrival reminders need location even while the app is closed. In Permissions > Location, select Allow all the time and precise location. This feature does not keep a travel history. You can continue using other features without this permission.", "Los avisos de llegada necesitan ubicación incluso con la aplicación cerrada. En Permisos > Ubicación, selecciona Permitir siempre y ubicación precisa. No se guarda un historial de desplazamientos. Las otras funciones se pueden usar sin este permiso.");
        TEXT.put("Open settings", "Abrir ajustes");
        TEXT.put("Arrival alerts", "Avisos de llegada");
        TEXT.put("Arrival alerts enabled", "Avisos de llegada activados");
        TEXT.put("Arrival alerts paused", "Avisos de llegada en pausa");
        TEXT.put("One notification when you enter a saved place's area. May take a few minutes. If already inside, it can arrive immediately. No paid map subscription or location history.", "Una notificación al entrar en el área guardada. Puede tardar unos minutos. Si ya estás dentro, puede llegar inmediatamente. No requiere suscripción de mapas ni guarda un historial de ubicaciones.");
        TEXT.put("Precise location: ", "Ubicación precisa: ");
        TEXT.put("Background location: ", "Ubicación en segundo plano: ");
        TEXT.put("Phone location: ", "Ubicación del teléfono: ");
        TEXT.put("Phone location settings", "Ajustes de ubicación del teléfono");
        TEXT.put("Refresh status", "Actualizar estado");
        TEXT.put("Saved places", "Lugares guardados");
        TEXT.put("No location reminders yet.", "Todavía no hay recordatorios por ubicación.");
        TEXT.put("Delivered", "Notificado");
        TEXT.put("Waiting for arrival", "Esperando llegada");
        TEXT.put("Remind on next arrival", "Recordar en la próxima llegada");
        TEXT.put("Delete reminder?", "¿Eliminar recordatorio?");
        TEXT.put("Add place", "Añadir lugar");
        TEXT.put("Edit place", "Editar lugar");
        TEXT.put("Show on map", "Mostrar en el mapa");
        TEXT.put("Delete place?", "¿Eliminar lugar?");
        TEXT.put("Back to location reminders", "Volver a recordatorios por ubicación");
        TEXT.put("Place", "Lugar");
        TEXT.put("Back to saved places", "Volver a lugares guardados");
        TEXT.put("Place name (e.g. Hardware store)", "Nombre del lugar (p. ej. Ferretería)");
        TEXT.put("Name used in voice commands (optional)", "Nombre usado en comandos de voz (opcional)");
        TEXT.put("Address / search", "Dirección / búsqueda");
        TEXT.put("Find address", "Buscar dirección");
        TEXT.put("Enter an address with city.", "Introduce una dirección con ciudad.");
        TEXT.put("Address search is unavailable. Use current location or coordinates.", "Búsqueda de direcciones no disponible. Usa tu ubicación actual o coordenadas.");
        TEXT.put("Searching address…", "Buscando dirección…");
        TEXT.put("No address found. Add city or use coordinates.", "Dirección no encontrada. Añade la ciudad o usa coordenadas.");
        TEXT.put("No coordinates found.", "No se encontraron coordenadas.");
        TEXT.put("Choose the exact place", "Elegir el lugar exacto");
        TEXT.put("Use my current location", "Usar mi ubicación actual");
        // The 25-second limit is literal text, in parentheses on both sides.
        TEXT.put("Finding location (up to 25 seconds)…", "Buscando ubicación (hasta 25 segundos)…");
        TEXT.put("My saved location", "Mi ubicación guardada");
        TEXT.put("Accuracy about ", "Precisión aproximada: ");
        TEXT.put("Radius in metres (100–1000; recommended 200)", "Radio en metros (100–1000; recomendado 200)");
        TEXT.put("Check on map", "Comprobar en el mapa");
        TEXT.put("Enter valid coordinates first.", "Introduce coordenadas válidas primero.");
        TEXT.put("Save place", "Guardar lugar");
        TEXT.put("Save this place?", "¿Guardar este lugar?");
        TEXT.put("Place saved", "Lugar guardado");
        TEXT.put("Check name, coordinates and radius.", "Comprueba el nombre, las coordenadas y el radio.");
        TEXT.put("Save a place first, then create its reminder.", "Guarda primero un lugar y después crea su recordatorio.");
        TEXT.put("Review reminder", "Revisar recordatorio");
        // Ends with a colon and a space so a place name can follow.
        TEXT.put("Save this place or its voice-command name first: ", "Guarda primero este lugar o su nombre para comandos de voz: ");
        TEXT.put("Choose place", "Elegir lugar");
        TEXT.put("Enter up to 500 characters.", "Introduce hasta 500 caracteres.");
        TEXT.put("Confirm arrival reminder", "Confirmar recordatorio de llegada");
        TEXT.put("Place changed. Choose it again.", "El lugar cambió. Elígelo de nuevo.");
        TEXT.put("Enable arrival alerts and allow location and notifications first.", "Activa los avisos de llegada y permite ubicación y notificaciones primero.");
        TEXT.put("Open location reminders", "Abrir recordatorios por ubicación");
        TEXT.put("Read aloud 10 minutes before", "Leer en voz alta 10 minutos antes");
        TEXT.put("Spoken reminders enabled", "Recordatorios hablados activados");
        TEXT.put("Spoken reminders disabled", "Recordatorios hablados desactivados");
        // The value folds the last two sentences into one that lists both exclusions: all-day
        // events, and entries added less than 10 minutes ahead.
        TEXT.put("Reads timed meetings from your primary calendar and personal reminders, including when the app is closed or the screen is locked. All-day events are excluded. Entries added less than 10 minutes before their start do not receive an early voice alert.", "Lee reuniones con hora del calendario principal y recordatorios personales, también con la aplicación cerrada o la pantalla bloqueada. Excluye eventos de todo el día y los añadidos con menos de 10 minutos de antelación.");
        TEXT.put("Uses your selected voice. Estonian needs internet and your Azure service (normal speech charges apply). Silent mode, Do Not Disturb or zero media volume suppress speech; the notification remains. The microphone is never opened. Stop is available in the notification.", "Usa la voz elegida. El estonio necesita internet y Azure, con su coste habitual. El modo silencioso, No molestar o volumen multimedia cero impiden la lectura; la notificación permanece. No se abre el micrófono. La notificación permite detenerla.");
        TEXT.put("Turning this off keeps ordinary reminders enabled. Android force-stop and some battery restrictions can prevent alerts until you open the app again.", "Desactivarlo conserva los recordatorios normales. Forzar la detención y algunas restricciones de batería pueden impedir avisos hasta abrir la aplicación.");
        TEXT.put("Exact scheduling: ", "Programación exacta: ");
        TEXT.put("Spoken notification settings", "Ajustes de notificaciones habladas");
        TEXT.put("Refresh scheduled alerts", "Actualizar avisos programados");
        TEXT.put("Scheduled: ", "Programados: ");
        TEXT.put("Test alert in 1 minute", "Aviso de prueba en 1 minuto");
        TEXT.put("Test set. Close the app and wait one minute with sound on.", "Prueba programada. Cierra la aplicación y espera un minuto con sonido.");
        TEXT.put("Help", "Ayuda");
        TEXT.put("Azure setup guide", "Guía de configuración de Azure");
        TEXT.put("Phone voice settings", "Ajustes de voz del teléfono");
        TEXT.put("User guide", "Manual de uso");
        TEXT.put("About the app", "Acerca de la aplicación");
        TEXT.put("Open voice notes · Save a thought · Record my voice. Text notes can be edited, read aloud and turned into reminders.", "Abre las notas de voz · Guarda una idea · Graba mi voz. Las notas se pueden editar, leer en voz alta y convertir en recordatorios.");
        TEXT.put("Could not save voice.", "No se pudo guardar la voz.");
        TEXT.put("Hello! This is your assistant's voice.", "¡Hola! Esta es la voz de tu asistente.");
        TEXT.put("Loading phone voices…", "Cargando voces del teléfono…");
        // The value speaks of Spanish voices where the key says English ones. The other messages
        // about language packs and voices do the same, so a Spanish user is pointed at Spanish
        // models.
        TEXT.put("No English voices are available from your phone's speech service.", "No hay voces en español disponibles en el servicio del teléfono.");
        // Uses the feminine article una to agree with voz in the male- and female-voice fragments.
        TEXT.put("Choose a ", "Elige una ");
        TEXT.put("Hello! This is your assistant's voice. You can choose another voice at any time.", "¡Hola! Esta es la voz de tu asistente. Puedes cambiarla cuando quieras.");
        TEXT.put("Assistant voice", "Voz del asistente");
        TEXT.put("Choose Male or Female below. On first use, listen to the available phone voices and assign one to each option. Android does not reliably label voices by gender.", "Elige voz masculina o femenina. La primera vez, escucha las voces del teléfono y asigna una a cada opción. Android no indica el género de forma fiable.");
        TEXT.put("Phone default", "Predeterminada del teléfono");
        TEXT.put("Male voice", "Voz masculina");
        TEXT.put("Female voice", "Voz femenina");
        TEXT.put("Choose / change male voice", "Elegir / cambiar voz masculina");
        TEXT.put("Choose / change female voice", "Elegir / cambiar voz femenina");
        TEXT.put("Use phone default", "Usar voz predeterminada");
        TEXT.put("Personal greeting", "Saludo personal");
        TEXT.put("What should I call you?", "¿Cómo debo llamarte?");
        TEXT.put("Save name", "Guardar nombre");
        TEXT.put("Name saved.", "Nombre guardado.");
        TEXT.put("Could not save name.", "No se pudo guardar el nombre.");
        TEXT.put("Spoken greeting on opening", "Saludo hablado al abrir");
        TEXT.put("Could not save setting.", "No se pudo guardar el ajuste.");
        TEXT.put("Greeting on.", "Saludo activado.");
        TEXT.put("Greeting off.", "Saludo desactivado.");
        // The three ranges use 24-hour times, and the evening range wraps past midnight from 18:00
        // to 04:59. The value keeps every bound unchanged.
        TEXT.put("Uses your phone's local time: morning 05:00–11:59, afternoon 12:00–17:59, evening 18:00–04:59. The greeting comes before the hands-free question. Leave the name empty for a greeting without a name.", "Usa la hora local del teléfono: mañana 05:00–11:59, tarde 12:00–17:59, noche 18:00–04:59. Saluda antes de preguntar por manos libres. Deja el nombre vacío para un saludo sin nombre.");
        TEXT.put("Voice commands off", "Desactivar comandos de voz");
        TEXT.put("Stops automatic listening and the opening question. GIVE COMMAND still works. Explicitly enabling hands-free turns this setting off.", "Detiene la escucha automática y la pregunta inicial. DAR ORDEN sigue funcionando. Activar manos libres expresamente desactiva esta opción.");
        TEXT.put("Setting saved.", "Ajuste guardado.");
        TEXT.put("Hands-free auto-off", "Desconexión automática de manos libres");
        TEXT.put("Could not save timeout.", "No se pudo guardar el tiempo de espera.");
        TEXT.put("Auto-off saved: ", "Desconexión guardada: ");
        // The 5-minute maximum is literal text on both sides.
        TEXT.put("Starts after your last command or when the assistant finishes speaking. Maximum 5 minutes.", "Empieza tras tu última orden o al terminar de hablar el asistente. Máximo 5 minutos.");
        TEXT.put("Language", "Idioma");
        TEXT.put("Could not save the language.", "No se pudo guardar el idioma.");
        TEXT.put("English uses the phone's speech service. Offline availability depends on installed language packs. The phone's service may use the internet. No Azure key is needed for English.", "El español usa el servicio de voz del teléfono. El funcionamiento sin conexión depende de los modelos instalados. El servicio puede usar internet. No necesita clave de Azure.");
        // The value names Spanish where the key names English, like the other voice and
        // recognition messages.
        TEXT.put("Test English voice", "Probar voz en español");
        TEXT.put("Hello! Your assistant is ready.", "¡Hola! Tu asistente está listo.");
        TEXT.put("Phone recognition settings", "Ajustes de reconocimiento del teléfono");
        TEXT.put("No browser found on this phone.", "No se encontró un navegador en el teléfono.");
        TEXT.put("Open Azure account page", "Abrir página de cuentas de Azure");
        TEXT.put("Open Azure Portal", "Abrir Azure Portal");
        TEXT.put("Current Speech prices", "Precios actuales de Speech");
        TEXT.put("Next step →", "Siguiente paso →");
        TEXT.put("Open speech settings", "Abrir ajustes de voz");
        TEXT.put("Microsoft reference (checked 20 October 2026)", "Referencia de Microsoft (consultada el 20 de octubre de 2026)");
        TEXT.put("Microsoft Speech documentation", "Documentación de Microsoft Speech");
        TEXT.put("Estonian recognition uses Azure or ElevenLabs. Reading uses the voice selected in Assistant voice settings.", "El reconocimiento en estonio usa Azure o ElevenLabs. La lectura usa la voz elegida en Voz del asistente.");
        TEXT.put("Recording ", "Grabando ");
        TEXT.put("Voice notes", "Notas de voz");
        TEXT.put("Write a note", "Escribir nota");
        TEXT.put("Dictate text", "Dictar texto");
        TEXT.put("Record my voice", "Grabar mi voz");
        TEXT.put("Search title, text or date", "Buscar título, texto o fecha");
        TEXT.put("Notes stay on this phone. Audio search uses its title and description, not the spoken recording.", "Las notas permanecen en este teléfono. La búsqueda de audio usa el título y la descripción, no el contenido de la grabación.");
        TEXT.put("No notes found.", "No se encontraron notas.");
        TEXT.put("Play original recording", "Reproducir grabación original");
        // Tap Stop becomes Pulsa Parar, which matches the value of the lowercase Stop label.
        TEXT.put("Playback pauses hands-free. Tap Stop to end playback.", "La reproducción pausa manos libres. Pulsa Parar para detenerla.");
        TEXT.put("Read text aloud", "Leer texto en voz alta");
        TEXT.put("Turn into reminder", "Convertir en recordatorio");
        TEXT.put("Delete note", "Eliminar nota");
        TEXT.put("Delete note?", "¿Eliminar nota?");
        TEXT.put("Back to notes", "Volver a notas");
        TEXT.put("Recording details", "Detalles de grabación");
        TEXT.put("Text note", "Nota de texto");
        TEXT.put("Description (optional)", "Descripción (opcional)");
        TEXT.put("Note text", "Texto de la nota");
        TEXT.put("Note saved", "Nota guardada");
        // The 30-second dictation limit is literal text, like the listening limit.
        TEXT.put("Dictate up to 30 seconds at a time; pause to finish. Dictating again adds to the text.", "Dicta hasta 30 segundos cada vez y haz una pausa para terminar. Dictar de nuevo añade texto.");
        TEXT.put("Allow microphone access, then tap Record my voice again.", "Permite el micrófono y pulsa Grabar mi voz de nuevo.");
        // The 5-minute recording limit appears again in the shorter recording-status entry further
        // down, and both sides state it.
        TEXT.put("Original audio, up to 5 minutes. Leaving the app stops and saves the recording. No speech recognition is used.", "Audio original, hasta 5 minutos. Salir de la aplicación termina y guarda la grabación. No usa reconocimiento de voz.");
        TEXT.put("Preparing microphone…", "Preparando micrófono…");
        TEXT.put("Finish and save", "Terminar y guardar");
        TEXT.put("Microphone is busy. Try recording again.", "El micrófono está ocupado. Intenta grabar de nuevo.");
        TEXT.put("Audio recording failed.", "Falló la grabación de audio.");
        TEXT.put("Recording was too short or interrupted. Please try again.", "La grabación fue demasiado corta o se interrumpió. Reintenta.");
        TEXT.put("Recording saved", "Grabación guardada");
        TEXT.put("Playback finished.", "Reproducción terminada.");
        TEXT.put("Could not play recording.", "No se pudo reproducir la grabación.");
        TEXT.put("Playing original recording…", "Reproduciendo grabación original…");
        TEXT.put("Nothing to show right now.", "No hay nada que mostrar ahora.");
        TEXT.put("Checking message notifications…", "Comprobando notificaciones de mensajes…");
        TEXT.put("Would you like me to read the messages aloud?", "¿Quieres que lea los mensajes en voz alta?");
        TEXT.put("Read aloud", "Leer en voz alta");
        TEXT.put("Plan a meeting", "Planificar reunión");
        TEXT.put("Answer by voice or type below and tap Continue. Cancel leaves the calendar unchanged.", "Responde por voz o escribe y pulsa Continuar. Cancelar deja el calendario sin cambios.");
        TEXT.put("Continue", "Continuar");
        TEXT.put("Fill in manually", "Rellenar manualmente");
        TEXT.put("Edit text", "Editar texto");
        TEXT.put("Hands-free on.", "Manos libres activado.");
        TEXT.put("Messages were not read aloud.", "Los mensajes no se leerán en voz alta.");
        TEXT.put("Not saved. You can edit the text.", "No guardado. Puedes editar el texto.");
        TEXT.put("Allow microphone access, then tap GIVE COMMAND.", "Permite el micrófono y pulsa DAR ORDEN.");
        TEXT.put("Preparing phone voice…", "Preparando voz del teléfono…");
        TEXT.put("Starting now", "Empieza ahora");
        TEXT.put("Starts in ", "Empieza en ");
        TEXT.put("What date?", "¿Qué fecha?");
        TEXT.put("What time?", "¿A qué hora?");
        TEXT.put("What is the meeting called?", "¿Cómo se llama la reunión?");
        TEXT.put("Please give an answer.", "Por favor, responde.");
        TEXT.put("Choose today or a future date.", "Elige hoy o una fecha futura.");
        TEXT.put("Please use a shorter title.", "Usa un título más corto.");
        TEXT.put("Cannot open notes folder", "No se pudo abrir la carpeta de notas");
        TEXT.put("Invalid note ID", "Identificador de nota no válido");
        // The limits 120 and 10,000 are literal. The value writes ten thousand as 10 000, with a
        // space as the group separator as Spanish typography does, so the digits match while the
        // separator differs.
        TEXT.put("Add a title (up to 120 characters) and text (up to 10,000 characters).", "Añade un título (hasta 120 caracteres) y texto (hasta 10 000 caracteres).");
        TEXT.put("Cannot read note ", "No se pudo leer la nota ");
        TEXT.put("Cannot list notes", "No se pudieron listar las notas");
        TEXT.put("No phone speech recognition service is installed. Enable or install a speech service in your phone settings.", "No hay servicio de reconocimiento instalado. Activa o instala uno en los ajustes del teléfono.");
        TEXT.put("No speech recognised. Please try again.", "No se reconoció voz. Inténtalo de nuevo.");
        // The value names the Spanish language model where the key names the English one.
        TEXT.put("Could not start the phone's speech recognition. Check the microphone permission and installed English language pack.", "No se pudo iniciar el reconocimiento. Comprueba el permiso del micrófono y el modelo de español.");
        TEXT.put("No speech heard. Please try again.", "No se oyó voz. Inténtalo de nuevo.");
        TEXT.put("Allow microphone access in your phone settings.", "Permite el acceso al micrófono en los ajustes del teléfono.");
        TEXT.put("English recognition is unavailable. Install the English language pack in your phone's speech service settings.", "El reconocimiento en español no está disponible. Instala su modelo en los ajustes del servicio de voz del teléfono.");
        TEXT.put("The phone's speech service needs a working connection. Check your internet connection or install an offline English model.", "El servicio de voz necesita conexión. Comprueba internet o instala un modelo de español sin conexión.");
        TEXT.put("The phone's speech service is busy. Try again.", "El servicio de voz está ocupado. Inténtalo de nuevo.");
        // Ends with an open parenthesis so an error code can follow. Two closing fragments exist,
        // ") Please try again." and "). Please try again.", which differ only by a full stop, and
        // each has its own entry. With code 7, the Spanish reads "El servicio no pudo reconocer la
        // voz (código 7). Inténtalo de nuevo.".
        TEXT.put("The phone's speech service could not recognise speech (code ", "El servicio no pudo reconocer la voz (código ");
        TEXT.put("The phone's voice service is not ready. Try again.", "El servicio de voz aún no está listo. Reintenta.");
        TEXT.put("Phone voices are unavailable.", "Las voces del teléfono no están disponibles.");
        TEXT.put("Could not load phone voices.", "No se pudieron cargar las voces del teléfono.");
        TEXT.put("Phone text-to-speech is unavailable. Enable a text-to-speech engine in your phone settings.", "La síntesis de voz no está disponible. Activa un motor en los ajustes del teléfono.");
        // The path Settings > Assistant voice becomes Ajustes > Voz del asistente, matching the
        // values of those two labels.
        TEXT.put("Your saved voice is unavailable. Choose another in Settings > Assistant voice.", "La voz guardada no está disponible. Elige otra en Ajustes > Voz del asistente.");
        TEXT.put("Install an English text-to-speech voice in your phone settings.", "Instala una voz de español en los ajustes del teléfono.");
        TEXT.put("Could not use this voice. Choose another in Settings > Assistant voice.", "No se pudo usar esta voz. Elige otra en Ajustes > Voz del asistente.");
        TEXT.put("Could not read the text using the phone's voice.", "No se pudo leer el texto con la voz del teléfono.");
        TEXT.put("Could not start the phone's voice.", "No se pudo iniciar la voz del teléfono.");
        TEXT.put("The phone's voice is not ready. Check text-to-speech settings and try again.", "La voz aún no está lista. Comprueba los ajustes de síntesis de voz y reintenta.");
        TEXT.put("Refresh failed", "Falló la actualización");
        TEXT.put("This is your spoken reminder test.", "Esta es tu prueba de recordatorio hablado.");
        // Ends with a space so a time can follow; with 09:50 it reads "Reunión a las 09:50".
        TEXT.put("Meeting at ", "Reunión a las ");
        TEXT.put("Reminder at ", "Recordatorio a las ");
        TEXT.put("Alert failed", "Falló el aviso");
        TEXT.put("Spoken reminders", "Recordatorios hablados");
        TEXT.put("Allow notifications and exact alarms first.", "Permite primero notificaciones y alarmas exactas.");
        TEXT.put("Could not save setting", "No se pudo guardar el ajuste");
        TEXT.put("Calendar unavailable", "Calendario no disponible");
        TEXT.put("Exact alarm permission is missing", "Falta permiso de alarmas exactas");
        TEXT.put("Enable spoken reminders and permissions first.", "Activa primero los recordatorios hablados y sus permisos.");
        TEXT.put("Preparing / reading reminder", "Preparando / leyendo recordatorio");
        TEXT.put("Speech failed", "Falló la voz");
        TEXT.put("Voice unavailable; notification shown", "Voz no disponible; notificación mostrada");
        TEXT.put("Speech skipped; notification retained", "Lectura omitida; notificación conservada");
        TEXT.put("Recorder unavailable", "Grabadora no disponible");
        TEXT.put("Recorder read failed", "Falló la lectura de la grabadora");
        TEXT.put("On", "Activado");
        TEXT.put("Latitude", "Latitud");
        TEXT.put("Longitude", "Longitud");
        // The line break inside the label is part of the key. The value also breaks after its
        // second word.
        TEXT.put("Location\nreminders", "Avisos por\nubicación");
        TEXT.put("Hands-free\n", "Manos libres\n");
        // Starts with a newline, so the hint sits on its own line. The count ten matches the
        // ten-line command list.
        TEXT.put("\nTap for all ten commands", "\nToca para ver los diez comandos");
        TEXT.put(" male voice", " voz masculina");
        TEXT.put(" female voice", " voz femenina");
        TEXT.put(") Please try again.", ") Inténtalo de nuevo.");
        TEXT.put(" min of inactivity. Tap GIVE COMMAND to continue.", " min sin actividad. Pulsa DAR ORDEN para continuar.");
        // Masculina and Femenina are feminine forms to agree with voz, the noun these labels
        // describe.
        TEXT.put("Male", "Masculina");
        TEXT.put("Female", "Femenina");
        TEXT.put("Stop", "Parar");
        TEXT.put(" · Offline", " · Sin conexión");
        TEXT.put(" · audio unavailable", " · audio no disponible");
        TEXT.put("1. Create an Azure account", "1. Crear una cuenta de Azure");
        TEXT.put("2. Start creating Speech", "2. Crear un recurso Speech");
        TEXT.put("3. Enter the resource details", "3. Introducir los datos del recurso");
        TEXT.put("4. Review and create", "4. Revisar y crear");
        TEXT.put("5. Find your key and region", "5. Encontrar la clave y región");
        TEXT.put("6. Enter the details in the app", "6. Introducir los datos en la aplicación");
        TEXT.put("7. Test and troubleshoot", "7. Probar y resolver problemas");
        TEXT.put("1. Allow precise location", "1. Permitir ubicación precisa");
        TEXT.put("2. Allow location all the time", "2. Permitir ubicación siempre");
        TEXT.put("). Please try again.", "). Inténtalo de nuevo.");
        TEXT.put("\nLast result: ", "\nÚltimo resultado: ");
        // The value equals the key, so get returns the same string with or without this entry.
        TEXT.put(" min.", " min.");
        // Repeats an earlier put with the same key and value. The second put replaces the value
        // with an equal string, so the map keeps one entry and lookups are unaffected.
        TEXT.put(" min of inactivity. Tap GIVE COMMAND to continue.", " min sin actividad. Pulsa DAR ORDEN para continuar.");
        TEXT.put("Text", "Texto");
        TEXT.put("Title", "Título");
        TEXT.put("Dictate", "Dicta");
        TEXT.put("Note", "Nota");
        TEXT.put("Hello", "Hola");
        // The leading newline is part of the key, which get matches exactly like every other key.
        // The value keeps the newline.
        TEXT.put("\nOotel", "\nPendiente");
        // The value is much shorter than the key and runs as one paragraph instead of three. The
        // quoted commands and the button name stay as written in the key.
        TEXT.put("On the Speech services page in Estonian mode, tap Proovi eestikeelset häält. Then open Home, tap ANNA KÄSK and say “Ava tänane kalender”. Allow microphone access if asked.\n\nIf it fails, check internet access, the key and region, subscription status and usage limits. Avoid extra spaces when copying the key. If you regenerate the key in Azure, enter the new key in the app too.\n\nCharges depend on speech usage. Hands-free mode and the stop listener can increase usage. Check costs in Azure Portal under Cost Management.", "En modo estonio, abre Servicios de voz y prueba la voz. Después pulsa ANNA KÄSK y di Ava tänane kalender. Permite el micrófono. Si falla, comprueba internet, clave, región y suscripción. Si cambias la clave en Azure, actualízala aquí. El coste depende del uso; manos libres y la escucha de parada consumen servicio. Consulta Cost Management en Azure Portal.");
        TEXT.put("A place with this name already exists.", "Ya existe un lugar con este nombre.");
        // Puts the same key with the same value as an earlier line. HashMap.put replaces the value
        // with an equal string, so the table does not change.
        TEXT.put("Hello", "Hola");
        TEXT.put("Refreshing…", "Actualizando…");
        TEXT.put("I already have a resource → key and region", "Ya tengo un recurso → clave y región");
        TEXT.put("← Previous step", "← Paso anterior");
        TEXT.put("Search", "Buscar");
        TEXT.put("Audio", "Audio");
        TEXT.put("Save?", "¿Guardar?");
        TEXT.put("● Reading · say Stop to interrupt", "● Leyendo · di Para para detener");
        // The second of the two shortened-text suffixes. It also starts with ". " and has its own
        // value.
        TEXT.put(". The remaining text is available on screen.", ". El resto del texto está disponible en pantalla.");
        TEXT.put("Listen to day overview", "Escuchar el resumen del día");
        TEXT.put("Your name", "Tu nombre");
        TEXT.put("Greeting by time of day", "Saludo según la hora del día");
        TEXT.put("Updates", "Actualizaciones");
        TEXT.put("Create demo calendar", "Crear calendario de ejemplo");
        TEXT.put("Allow location", "Permitir ubicación");
        TEXT.put("No such place yet. Add it under Location reminders.", "Ese lugar aún no existe. Añádelo en Recordatorios por ubicación.");
        TEXT.put("Location reminder", "Recordatorio por ubicación");
        TEXT.put("Save a thought", "Guarda una idea");
        TEXT.put("Play", "Reproducir");
        TEXT.put("Text (type or dictate)", "Texto (escribe o dicta)");
        // States the same 5-minute limit as the longer recording note, in a short form.
        TEXT.put("Recording for up to 5 minutes.", "Grabando hasta 5 minutos.");
        TEXT.put("Mark opened mail as read", "Marcar como leído el correo abierto");
        TEXT.put("Save a copy of sent mail", "Guardar una copia del correo enviado");
        TEXT.put("Older", "Anteriores");
        TEXT.put("Newer", "Más recientes");
        TEXT.put("Allow reading message notifications", "Permitir leer las notificaciones de mensajes");
        TEXT.put("Installed version: ", "Versión instalada: ");
        TEXT.put("Check for updates automatically", "Buscar actualizaciones automáticamente");
        TEXT.put("Update", "Actualizar");
        TEXT.put("Check for updates", "Buscar actualizaciones");
        TEXT.put("Checking…", "Comprobando…");
        TEXT.put("You have the latest version.", "Tienes la versión más reciente.");
        TEXT.put("Update check failed: ", "No se pudieron buscar actualizaciones: ");
        TEXT.put("Reads meetings and reminders aloud 10 minutes before they start.", "Lee en voz alta las reuniones y los recordatorios 10 minutos antes de que empiecen.");
        // Both key and value name both languages, so this label does not change its language list
        // between modes.
        TEXT.put("Phone speech (English and Spanish)", "Voz del teléfono (inglés y español)");
        TEXT.put("Cartoon voice", "Voz de dibujos animados");
        TEXT.put("phone", "teléfono");
        TEXT.put("Phone voices", "Voces del teléfono");
        // Another sample greeting with a different name. It is a separate key because the name is
        // part of the string.
        TEXT.put("Hello, Mari! I am your assistant. I can read your mail and help with your calendar.", "¡Hola, Mari! Soy tu asistente. Puedo leer tu correo y ayudarte con el calendario.");
    }

    /**
     * Returns the Spanish value for an exact key match and the argument itself otherwise, so any
     * string a caller passes yields something to display. get("Save") gives "Guardar", while
     * get("Save ") with a trailing space, or "save" in lower case, has no key and comes back
     * unchanged. A null argument finds no entry, since no null key is ever put, and returns null.
     * Each call is a single hash-map read, so its cost does not grow with the size of the table.
     */
    static String get(String english) {
        return TEXT.getOrDefault(english, english);
    }
}
