/*
 * Supplies the Spanish texts shown to the user: about returns a fixed description of the assistant
 * built from concatenated literals, and manual returns whatever UserManual.es produces.
 */
package ee.talnotor.abiline;

final class SpanishHelp {
  static String about() {
    return "MI ASISTENTE\n"
        + "Asistente personal para correo, calendario, notas y recordatorios. "
        + "El espa\u00f1ol usa el reconocimiento y la voz del tel\u00e9fono, sin Azure. "
        + "El servicio del tel\u00e9fono puede necesitar internet. Los comandos siguen "
        + "patrones definidos; no es un chat de inteligencia artificial.\n\n"
        + "Las cuentas y claves permanecen en el tel\u00e9fono. El correo se conecta por IMAP/SMTP "
        + "y el calendario usa la cuenta principal sincronizada. Las horas del calendario "
        + "siguen la zona del tel\u00e9fono. Las notificaciones solo muestran el contenido que "
        + "otras aplicaciones permiten ver. Las acciones de enviar, guardar o eliminar "
        + "requieren confirmaci\u00f3n.";
  }

  /**
   * Only delegates; the Spanish manual text itself comes from UserManual.es.
   */
  static String manual() {
    return UserManual.es();
  }
}
