/*
 * Turns a recognized Spanish utterance into the Estonian command text the assistant acts on.
 * command first looks the folded phrase up in SIMPLE. It then tries a fixed chain of regular
 * expressions, passing captured parts through number, time, date or when. Those helpers report
 * unreadable input with IllegalArgumentException, which callers either catch to try another
 * reading or let escape with a Spanish message for the user.
 */
package ee.talnotor.abiline;

import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SpanishCommands {
  // Normalized Spanish phrase -> Estonian command
  static final Map<String, String> SIMPLE = new HashMap<>();
  static {
    // Keys go through norm, so case, accents and Spanish punctuation at the ends don't matter;
    // when two phrases fold to the same key, the later add wins because HashMap.put replaces the
    // value.
    add("ava postkastid", "buzones", "abre buzones");
    add("ava h\u00e4\u00e4lm\u00e4rkmed", "notas de voz", "notas");
    add("ava meeldetuletused", "recordatorios");
    add("ava asukoha meeldetuletused", "recordatorios de ubicaci\u00f3n", "recordatorios por ubicaci\u00f3n", "abre recordatorios de ubicaci\u00f3n", "abre los recordatorios de ubicaci\u00f3n");
    add("tee p\u00e4eva \u00fclevaade", "escuchar resumen del d\u00eda");
    add("mida v\u00f5in \u00f6elda", "comandos de voz disponibles", "abre comandos de voz disponibles");
    add("ava s\u00f5numite teavitused", "notificaciones de mensajes");
    add("lisa kohtumine", "a\u00f1adir reuni\u00f3n", "abre a\u00f1adir reuni\u00f3n");
    add("jah", "s\u00ed", "si");
    add("ei", "no");
    add("salvesta", "guarda", "guardar");
    add("saada", "env\u00eda", "enviar", "env\u00edalo");
    add("kustuta", "elimina", "borrar", "borra");
    add("loobu", "cancela", "cancelar");
    add("\u00e4ra saada", "no env\u00edes", "no enviar");
    add("\u00e4ra salvesta", "no guardes");
    add("\u00e4ra kustuta", "no borres", "no elimines");
    add("peata", "para", "parar", "detente", "stop", "pausa");
    add("tagasi", "atr\u00e1s", "volver", "vuelve");
    add("sulge", "cierra", "cerrar", "inicio", "vuelve al inicio");
    add("sulge \u00e4pp", "cierra la aplicaci\u00f3n", "cierra la app", "sal de la aplicaci\u00f3n");
    add("kustuta k\u00e4sk", "borra el comando", "elimina el comando");
    add("l\u00fclita k\u00e4ed vabad sisse", "activa manos libres", "activa el modo manos libres");
    add("l\u00fclita k\u00e4ed vabad v\u00e4lja", "desactiva manos libres", "desactiva el modo manos libres");
    add("ava seaded", "abre ajustes", "abre los ajustes", "ajustes", "abre configuraci\u00f3n");
    add("mida v\u00f5in \u00f6elda", "abre ayuda", "qu\u00e9 puedo decir", "ayuda");
    add("tee p\u00e4eva \u00fclevaade", "resumen del d\u00eda", "haz un resumen del d\u00eda", "dame un resumen del d\u00eda", "abre el resumen del d\u00eda");
    add("loe s\u00f5numite teavitused ette", "lee las notificaciones de mensajes", "lee notificaciones", "lee los mensajes");
    add("ava s\u00f5numite teavitused", "abre las notificaciones de mensajes");
    add("ava kalender", "abre el calendario", "abre calendario", "calendario");
    add("ava t\u00e4nane kalender", "abre el calendario de hoy");
    add("ava homne kalender", "abre el calendario de ma\u00f1ana");
    add("ava j\u00e4rgmine p\u00e4ev", "abre el d\u00eda siguiente", "d\u00eda siguiente", "siguiente d\u00eda");
    add("ava eelmine p\u00e4ev", "abre el d\u00eda anterior", "d\u00eda anterior");
    add("ava meeldetuletused", "abre los recordatorios", "abre recordatorios");
    add("ava asukoha meeldetuletused", "abre los recordatorios por ubicaci\u00f3n", "abre recordatorios por ubicaci\u00f3n");
    add("ava h\u00e4\u00e4lm\u00e4rkmed", "abre las notas de voz", "abre notas de voz", "abre las notas");
    add("salvesta m\u00f5te", "guarda una idea", "guarda un pensamiento", "dicta texto", "dictar texto");
    add("salvesta oma h\u00e4\u00e4l", "graba mi voz", "grabar mi voz");
    add("tagasi m\u00e4rkmete juurde", "vuelve a las notas");
    add("loe tekst ette", "lee el texto en voz alta", "lee el texto");
    add("loe ette", "lee en voz alta");
    add("loe kiri ette", "lee el correo");
    add("ava postkastid", "abre los buzones", "abre todos los buzones");
    add("ava kirjad", "abre el correo", "lee el correo electr\u00f3nico", "abre los correos");
    add("j\u00e4rgmine kiri", "siguiente correo", "abre el siguiente correo");
    add("eelmine kiri", "correo anterior", "abre el correo anterior");
    add("tagasi kirjade juurde", "vuelve a la bandeja de entrada", "vuelve a los correos");
    add("lisa kohtumine", "a\u00f1ade una reuni\u00f3n", "agrega una reuni\u00f3n", "crea una reuni\u00f3n", "planifica una reuni\u00f3n", "a\u00f1ade un evento", "abre a\u00f1adir reuni\u00f3n");
    add("kustuta kohtumine", "elimina la reuni\u00f3n", "borra la reuni\u00f3n", "elimina una reuni\u00f3n");
    add("kustuta s\u00fcndmus", "elimina el evento", "borra el evento");
  }

  /**
   * Trims the text, drops a final run of . ! ? ¿ ¡, then any leading ¿ or ¡, and collapses
   * whitespace, so "¿Qué puedo decir?" becomes "Qué puedo decir".
   */
  static String clean(String text) {
    return text.trim().replaceAll("[.!?\u00bf\u00a1]+$", "").replaceFirst("^[\u00bf\u00a1]+","").replaceAll("\\s+"," ");
  }
  /**
   * Removes every combining mark after NFD decomposition, so "Añadir Reunión" folds to "anadir
   * reunion"; literals compared against folded text must therefore be written without accents.
   */
  static String norm(String text) {
    return Normalizer.normalize(clean(text).toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}","");
  }
  static void add(String command, String... phrases) { for (String p : phrases) SIMPLE.put(norm(p), command); }
  /**
   * Callers use matches(), so each pattern must cover the whole string.
   */
  static Matcher match(String regex, String value) { return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(value); }

  /**
   * Pattern order matters because several overlap: the ordinal-mail form must run before the
   * generic mail forms. Captured free text comes from the cleaned, unfolded string, so names keep
   * their accents and case.
   */
  static String command(String original) {
    String text = clean(original);
    String key = norm(text); String found = SIMPLE.get(key); if (found != null) return found;
    // Matches the raw trimmed input, so trailing punctuation stays in the reply: "Responde: vale!"
    // yields "vasta vale!".
    Matcher m = match("^(?:responde|responder|contesta)\\s*[:,]?\\s+(.+)$", original.trim());
    if (m.matches()) return "vasta " + m.group(1);
    m = match("^(?:elimina|borra) (?:el )?recordatorio (.+)$", text);
    if (m.matches()) return "kustuta meeldetuletus " + m.group(1);
    m = match("^(?:elige|selecciona) (?:el |la )?(.+)$", text);
    if (m.matches()) return "vali " + number(m.group(1));
    m = match("^abre (?:el )?(.+?) correo$", text);
    // "abre el tercer correo" gives "ava 3 kiri"; a non-number is swallowed here so "abre trabajo
    // correo" can reach the mailbox pattern below.
    if (m.matches()) { try { return "ava " + number(m.group(1)) + " kiri"; } catch (IllegalArgumentException ignored) { } }
    m = match("^abre (?:el )?calendario (?:del |de |para el |para )?(.+)$", text);
    if (m.matches()) return "ava kalendris " + date(m.group(1));
    m = match("^(?:abre )?(?:el |los )?(?:correo|correos|buz\u00f3n|buzon|mail) de (.+)$", text);
    if (m.matches()) return "ava " + m.group(1) + " kirjad";
    m = match("^(?!(?:recu\u00e9rdame|recuerdame|cuando llegue|al llegar|planifica|programa|a\u00f1ade|anade|crea|agrega) )(?:abre )?(.+?) (?:mail|correo|correos)$", text);
    if (m.matches()) return "ava " + m.group(1) + " kirjad";
    // "borra la reunión de las tres" captures "las tres", since the optional "a las" needs a
    // leading "a"; time strips the article and returns 03:00.
    m = match("^(?:elimina|borra) (?:la |el )?(?:reuni\u00f3n|reunion|evento) (?:de )?(?:a las? )?(.+)$", text);
    if (m.matches()) return "kustuta " + time(m.group(1)) + " kohtumine";
    m = match("^(?:elimina|borra) (.+?) (?:reuni\u00f3n|reunion|evento)$", text);
    if (m.matches()) return "kustuta " + time(m.group(1)) + " kohtumine";
    // The lazy place group stops before an optional comma: "cuando llegue a la oficina, recuérdame
    // llamar" gives place "oficina" and text "llamar".
    m = match("^(?:cuando llegue|al llegar) (?:a la |al |a )(.+?),?\\s+(?:recu\u00e9rdame|recuerdame)\\s+(.+)$", text);
    if (m.matches()) return "kui j\u00f5uan " + m.group(1).replaceAll(",$", "") + ", tuleta meelde " + m.group(2);
    m = match("^(?:recu\u00e9rdame|recuerdame) (.+)$", text);
    if (m.matches()) {
      String source = m.group(1);
      // Try the longest date/time prefix first; the rest is the reminder text
      for (int i = source.length() - 1; i > 0; i--) if (source.charAt(i) == ' ') {
        try {
          String when[] = when(source.substring(0, i), false);
          String title = source.substring(i + 1).replaceFirst("(?iu)^que\\s+","");
          if (!title.isEmpty()) return "tuleta " + when[0] + " kell " + when[1] + " meelde " + title;
        } catch (IllegalArgumentException ignored) { }
      }
      throw new IllegalArgumentException("Di: Recu\u00e9rdame ma\u00f1ana a las nueve llamar al contable.");
    }
    // Time may come before or after the meeting noun; with onlyTime true, "añade una reunión a las
    // diez titulada revisión" gives "planeeri kell 10:00 kohtumine nimega revisión" with no date.
    m = match("^(?:planifica|programa|a\u00f1ade|anade|crea|agrega) (?:una? )?(?:reuni\u00f3n|reunion|evento) (.+?) (?:con (?:el )?t\u00edtulo|con (?:el )?titulo|llamad[oa]|titulad[oa])\\s*:?\\s*(.+)$", text);
    if (!m.matches()) m = match("^(?:planifica|programa|a\u00f1ade|anade|crea|agrega) (.+?) (?:una? )?(?:reuni\u00f3n|reunion|evento) (?:con (?:el )?t\u00edtulo|con (?:el )?titulo|llamad[oa]|titulad[oa])\\s*:?\\s*(.+)$", text);
    if (m.matches()) { String when[] = when(m.group(1), true); return "planeeri " + (when[0].isEmpty() ? "" : when[0] + " ") + "kell " + when[1] + " kohtumine nimega " + m.group(2); }
    // The lazy subject ends at the first " a " or " para ": "mueve revisión a mañana a las once"
    // gives "tõsta revisión homme kell 11:00 peale".
    m = match("^(?:mueve|cambia|traslada) (?:la reuni\u00f3n |la reunion )?(.+?) (?:a|para) (.+)$", text);
    if (m.matches()) { String when[] = when(m.group(2), false); return "t\u00f5sta " + m.group(1) + " " + when[0] + " kell " + when[1] + " peale"; }
    return text;
  }

  /**
   * Accepts one to four digits, folded cardinals up to veintinueve, un, una, primer, tercer,
   * ordinals up to décimo in either gender, and treinta to cincuenta with an optional "y" plus a
   * unit 1 to 9, so "cuarenta y dos" returns 42; anything else throws.
   */
  static int number(String value) {
    String v = norm(value).replaceAll("[\u00ba\u00aa]$","");
    if (v.matches("\\d{1,4}")) return Integer.parseInt(v);
    String[] names = {"cero","uno","dos","tres","cuatro","cinco","seis","siete","ocho","nueve","diez","once","doce","trece","catorce","quince","dieciseis","diecisiete","dieciocho","diecinueve","veinte","veintiuno","veintidos","veintitres","veinticuatro","veinticinco","veintiseis","veintisiete","veintiocho","veintinueve"};
    if (v.equals("una")||v.equals("un")||v.equals("primer")) return 1; if (v.equals("tercer")) return 3;
    for (int i=0;i<names.length;i++) if (v.equals(names[i])) return i;
    String[] ord={"primero","segundo","tercero","cuarto","quinto","sexto","septimo","octavo","noveno","decimo"};
    // Ordinals also match their feminine form (-a)
    for (int i=0;i<ord.length;i++) if (v.equals(ord[i])||v.equals(ord[i].substring(0,ord[i].length()-1)+"a")) return i+1;
    String[] tens={"treinta","cuarenta","cincuenta"};
    for (int i=0;i<tens.length;i++) { if (v.equals(tens[i])) return (i+3)*10; if (v.startsWith(tens[i]+" y ")) { int unit=number(v.substring(tens[i].length()+3)); if (unit>0&&unit<10) return (i+3)*10+unit; } }
    throw new IllegalArgumentException("N\u00famero no reconocido: " + value);
  }

  static String time(String value) {
    // Strips "a las", "las" or "la" before the hour and "en punto" after it, so "a la una en
    // punto" leaves "una".
    String v = norm(value).replaceFirst("^(?:a )?las? ", "").replaceFirst(" en punto$", "");
    if (v.equals("mediodia")) return "12:00"; if (v.equals("medianoche")) return "00:00";
    boolean night = v.endsWith("de la noche"); boolean pm = v.matches(".*(?:de la tarde|de la noche|p\\.?\\s*m\\.?)$"); boolean am = v.matches(".*(?:de la manana|de la madrugada|a\\.?\\s*m\\.?)$");
    v = v.replaceFirst("\\s*(?:de la (?:tarde|noche|manana|madrugada)|[ap]\\.?\\s*m\\.?)$", "").trim();
    // Shapes tried in order: "8:10" or "8.10", digits like "1430" split as 14 and 30, "y media",
    // "y cuarto", "menos cuarto" (one hour less, 45 minutes), a lone number up to 23, then any
    // hour-minute split such as "ocho y diez".
    int hour=-1, minute=0; Matcher m = match("^(\\d{1,2})[:.](\\d{2})$", v);
    if (m.matches()) { hour=Integer.parseInt(m.group(1)); minute=Integer.parseInt(m.group(2)); }
    else if (v.matches("\\d{3,4}")) { hour=Integer.parseInt(v.substring(0,v.length()-2)); minute=Integer.parseInt(v.substring(v.length()-2)); }
    else if (v.endsWith(" y media")) { hour=number(v.substring(0,v.length()-8)); minute=30; }
    else if (v.endsWith(" y cuarto")) { hour=number(v.substring(0,v.length()-9)); minute=15; }
    else if (v.endsWith(" menos cuarto")) { hour=number(v.substring(0,v.length()-13))-1; minute=45; if (hour==0&&(pm||am)) hour=12; }
    else { try { hour=number(v); if (hour>23) hour=-1; } catch (IllegalArgumentException ignored) { }
      // Split spoken "hour minute" at every space; differing valid readings are ambiguous
      if (hour<0) for (int i=v.indexOf(' ');i>=0;i=v.indexOf(' ',i+1)) try { int h=number(v.substring(0,i)); int mi=number(v.substring(i+1).replaceFirst("^y ","").replaceFirst("^(?:cero|0) ","")); if (h<=23&&mi<=59) { if (hour>=0&&(hour!=h||minute!=mi)) throw new IllegalStateException(); hour=h; minute=mi; } } catch (IllegalArgumentException ignored) { } catch (IllegalStateException e) { throw new IllegalArgumentException("Hora ambigua. Di la hora y los minutos.");} }
    // With am or pm the hour must be 1 to 12: "tres de la tarde" becomes 15, "doce de la tarde"
    // 12, while "doce de la noche" and "doce de la mañana" both become 00:00.
    if (pm||am) { if (hour<1||hour>12) throw new IllegalArgumentException("Usa horas de 1 a 12 con ma\u00f1ana o tarde."); hour=hour%12+((pm&&(!night||hour!=12))?12:0); }
    if (hour<0||hour>23||minute<0||minute>59) throw new IllegalArgumentException("Di una hora v\u00e1lida, por ejemplo ocho y diez o 14:35.");
    return String.format(Locale.ROOT,"%02d:%02d",hour,minute);
  }

  /**
   * Returns täna, homme, ülehomme or a dotted day.month with an optional year; "5/3" becomes "5.3"
   * and "primero de mayo" becomes "1.5".
   */
  static String date(String value) {
    String v = norm(value).replaceFirst("^el ","").replace(",",""); if (v.equals("hoy")) return "t\u00e4na"; if (v.equals("manana")) return "homme"; if (v.equals("pasado manana")) return "\u00fclehomme";
    if (v.matches("\\d{1,2}[/.]\\d{1,2}(?:[/.]\\d{4})?")) return v.replace('/','.');
    if (v.matches("\\d{4}-\\d{2}-\\d{2}")) { try { return LocalDate.parse(v).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")); } catch (Exception e) { throw new IllegalArgumentException("Esa fecha no existe."); } }
    String[] months={"enero","febrero","marzo","abril","mayo","junio","julio","agosto","septiembre","octubre","noviembre","diciembre"};
    // A day outside 1 to 31 breaks to the generic error, while an unreadable day word lets
    // number's own exception through.
    for (int i=0;i<months.length;i++) { Matcher m=match("^(.+?) (?:de )?"+months[i]+"(?: (?:de |del )?(\\d{4}))?$", v); if (m.matches()) { int d=number(m.group(1)); if (d<1||d>31) break; return d+"."+(i+1)+(m.group(2)!=null?"."+m.group(2):""); } }
    throw new IllegalArgumentException("Di una fecha, por ejemplo 25 de octubre, hoy o ma\u00f1ana.");
  }

  /**
   * Returns {date, time}, with an empty date only on the onlyTime path. A failing "a las" form
   * throws at once; otherwise each space is tried from the left, so "mañana nueve" gives homme and
   * 09:00.
   */
  static String[] when(String value, boolean onlyTime) {
    String s=clean(value); Matcher m=match("^(.+?) a las? (.+)$", s); if (m.matches()) return new String[]{date(m.group(1)),time(m.group(2))};
    if (onlyTime) try { return new String[]{"",time(s)}; } catch (IllegalArgumentException ignored) { }
    for (int i=s.indexOf(' ');i>=0;i=s.indexOf(' ',i+1)) try { return new String[]{date(s.substring(0,i)),time(s.substring(i+1))}; } catch (IllegalArgumentException ignored) { }
    throw new IllegalArgumentException("Di fecha y hora, por ejemplo ma\u00f1ana a las nueve. En un d\u00eda abierto puedes omitir la fecha.");
  }
}
