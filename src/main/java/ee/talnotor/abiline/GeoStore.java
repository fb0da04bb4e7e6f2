/*
 * Persists named places and the reminders tied to them as one Java properties file per record in a
 * single directory, each named by an id plus .place or .geo. Every non-private operation is
 * synchronized on the store, so a save that first reads other records in this instance runs with
 * no concurrent writer. This covers the name clash check, the place lookup for a reminder and the
 * reminder scan before deleting a place. Writes go to a temporary file that is synced and then
 * moved over the target, atomically where the file system allows it.
 */
package ee.talnotor.abiline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

final class GeoStore {
  /**
   * Immutable value for one .place file; the id is the file name stem and is never written inside
   * the file.
   */
  static final class Place {
    final String id;
    final String name;
    final String alias;
    final String address;
    final double lat;
    final double lon;
    final int radius;
    final String version;
    Place(String id, String name, String alias, String address, double lat, double lon, int radius, String version) {
      this.id = id;
      this.name = name;
      this.alias = alias;
      this.address = address;
      this.lat = lat;
      this.lon = lon;
      this.radius = radius;
      this.version = version;
    }
  }

  /**
   * Immutable reminder record; place holds the id of a Place, and save requires that place file to
   * exist.
   */
  static final class Reminder {
    final String id;
    final String place;
    final String text;
    final boolean delivered;
    Reminder(String id, String place, String text, boolean delivered) {
      this.id = id;
      this.place = place;
      this.text = text;
      this.delivered = delivered;
    }
    /**
     * Returns a copy with only delivered replaced, leaving this instance unchanged.
     */
    Reminder state(boolean value) {
      return new Reminder(id, place, text, value);
    }
  }

  private final File dir;

  /**
   * Creates the directory and any parents when missing, and fails when the path exists but is not
   * a directory or cannot be created.
   */
  GeoStore(File dir) throws IOException {
    this.dir = dir;
    if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException(I18n.es("Cannot open location reminders"));
  }

  /**
   * UUID.toString gives 36 characters of lowercase hex digits and hyphens, which is exactly what
   * file accepts.
   */
  static String id() {
    return UUID.randomUUID().toString();
  }

  /**
   * Every path is built here, so the pattern check keeps an id from carrying a separator or .. out
   * of dir; any 36-character mix of hex digits and hyphens passes, not only well-formed UUIDs.
   */
  private File file(String id, String suffix) {
    if (!id.matches("[a-f0-9-]{36}")) throw new IllegalArgumentException(I18n.es("Invalid ID"));
    return new File(dir, id + suffix);
  }

  /**
   * Throws FileNotFoundException, an IOException, when no record with this id and suffix exists.
   */
  private Properties read(String id, String suffix) throws IOException {
    Properties properties = new Properties();
    try (InputStream input = new FileInputStream(file(id, suffix))) {
      properties.load(input);
    }
    return properties;
  }

  /**
   * Both record kinds stage through the same id.tmp name; the sync before the move makes the
   * content durable before it replaces the target.
   */
  private void write(String id, String suffix, Properties properties) throws IOException {
    File temporary = file(id, ".tmp");
    File target = file(id, suffix);
    try (FileOutputStream output = new FileOutputStream(temporary)) {
      properties.store(output, null);
      output.getFD().sync();
    }
    // ATOMIC_MOVE replaces the target in one step; where the file system cannot do that, a plain
    // replacing move is used instead.
    try {
      Files.move(temporary.toPath(), target.toPath(),
          StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    } catch (AtomicMoveNotSupportedException ignored) {
      Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /**
   * Creates and updates alike, since an existing id is overwritten. The name must be non-blank and
   * at most 80 characters counted before trimming, and the alias at most 80. Address and version
   * must be non-null because Properties rejects null values.
   */
  synchronized void savePlace(Place place) throws IOException {
    // Any exception from GeoCommand.coordinates stops the save before the directory is scanned.
    GeoCommand.coordinates(place.lat, place.lon, place.radius);
    if (place.name.trim().isEmpty() || place.name.length() > 80 || place.alias.length() > 80) {
      throw new IllegalArgumentException(I18n.english ? I18n.es("Enter a place name up to 80 characters.") : "Sisesta kuni 80 märgiga kohanimi.");
    }
    // Reads every .place file and compares names after GeoCommand.normal; the same id is skipped,
    // so re-saving a place under its own name passes.
    for (Place existing : places()) {
      if (!existing.id.equals(place.id)
          && GeoCommand.normal(existing.name).equals(GeoCommand.normal(place.name))) {
        throw new IllegalArgumentException(I18n.english ? I18n.es("A place with this name already exists.") : "Selle nimega koht on juba olemas.");
      }
    }
    Properties properties = new Properties();
    properties.setProperty("name", place.name.trim());
    properties.setProperty("alias", place.alias.trim());
    properties.setProperty("address", place.address);
    properties.setProperty("lat", String.valueOf(place.lat));
    properties.setProperty("lon", String.valueOf(place.lon));
    properties.setProperty("radius", String.valueOf(place.radius));
    properties.setProperty("version", place.version);
    write(place.id, ".place", properties);
  }

  /**
   * Alias and address default to empty. A missing lat or lon makes parseDouble throw
   * NullPointerException, and a missing radius makes parseInt throw NumberFormatException, while a
   * missing name or version comes back null.
   */
  synchronized Place place(String id) throws IOException {
    Properties properties = read(id, ".place");
    return new Place(id, properties.getProperty("name"),
        properties.getProperty("alias", ""), properties.getProperty("address", ""),
        Double.parseDouble(properties.getProperty("lat")),
        Double.parseDouble(properties.getProperty("lon")),
        Integer.parseInt(properties.getProperty("radius")),
        properties.getProperty("version"));
  }

  /**
   * A missing or unrecognised delivered value parses as false, so such a reminder counts as
   * undelivered.
   */
  synchronized Reminder reminder(String id) throws IOException {
    Properties properties = read(id, ".geo");
    return new Reminder(id, properties.getProperty("place"),
        properties.getProperty("text"),
        Boolean.parseBoolean(properties.getProperty("delivered")));
  }

  /**
   * Loading the place first makes save fail with an IOException when the referenced place file is
   * absent, so no reminder is written for a missing place.
   */
  synchronized void save(Reminder reminder) throws IOException {
    place(reminder.place);
    // The 500 limit counts the untrimmed text; only the stored value is trimmed.
    if (reminder.text.trim().isEmpty() || reminder.text.length() > 500) {
      throw new IllegalArgumentException(I18n.english ? I18n.es("Enter reminder text (up to 500 characters).") : "Sisesta meeldetuletuse tekst (kuni 500 märki).");
    }
    Properties properties = new Properties();
    properties.setProperty("place", reminder.place);
    properties.setProperty("text", reminder.text.trim());
    properties.setProperty("delivered", String.valueOf(reminder.delivered));
    write(reminder.id, ".geo", properties);
  }

  /**
   * Returns file names with the suffix cut off, in listFiles order, which is unspecified. A stray
   * name such as notes.place yields an id that file later rejects with IllegalArgumentException.
   */
  private List<String> ids(String suffix) throws IOException {
    File[] files = dir.listFiles((value, name) -> name.endsWith(suffix));
    if (files == null) throw new IOException(I18n.es("Cannot list places"));
    List<String> result = new ArrayList<>();
    for (File file : files) result.add(file.getName().substring(0, file.getName().length() - suffix.length()));
    return result;
  }

  synchronized List<Place> places() throws IOException {
    List<Place> result = new ArrayList<>();
    for (String id : ids(".place")) result.add(place(id));
    // Sorted by String.compareTo on name, so uppercase initials come before lowercase ones.
    result.sort(Comparator.comparing(value -> value.name));
    return result;
  }

  synchronized List<Reminder> reminders() throws IOException {
    List<Reminder> result = new ArrayList<>();
    for (String id : ids(".geo")) result.add(reminder(id));
    return result;
  }

  synchronized void delete(String id) throws IOException {
    // Deleting an absent reminder is not an error.
    Files.deleteIfExists(file(id, ".geo").toPath());
  }

  /**
   * Refuses while any reminder still names this place, which keeps stored reminders pointing at
   * existing places; this scans every .geo file.
   */
  synchronized void deletePlace(String id) throws IOException {
    for (Reminder reminder : reminders()) {
      if (reminder.place.equals(id)) {
        throw new IllegalArgumentException(I18n.english ? I18n.es("Delete this place's reminders first.") : "Kustuta esmalt selle kohaga seotud meeldetuletused.");
      }
    }
    Files.deleteIfExists(file(id, ".place").toPath());
  }
}
