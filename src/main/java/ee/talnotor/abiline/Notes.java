/*
 * Stores notes as property files in one folder, each named by a UUID with an optional .m4a
 * recording beside it. Saving validates, writes to a temporary file, syncs it and renames it over
 * the note, so a reader sees the old or the new file. search loads every note, matches a
 * case-folded query against title, text and formatted date, and returns newest first.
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
import java.text.Normalizer;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

final class Notes {
    final File dir;

    Notes(File dir) throws IOException {
        this.dir = dir;
        // Succeeds when the folder already exists or can be created, and fails otherwise.
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException(I18n.es("Cannot open notes folder"));
    }

    static Entry draft(boolean audio) {
        return new Entry(UUID.randomUUID().toString(), System.currentTimeMillis(), "", "", audio);
    }

    private File file(String id, String extension) {
        // Only lowercase UUID text is accepted, so an id can never contain path separators or
        // refer outside dir.
        if (!id.matches("[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}"))
            throw new IllegalArgumentException(I18n.es("Invalid note ID"));
        return new File(dir, id + extension);
    }

    File audio(Entry note) {
        return file(note.id, ".m4a");
    }

    void save(Entry note) throws IOException {
        // Title must be non-blank and at most 120 characters, and text at most 10,000; blank text
        // is allowed only for audio notes.
        if (note.title.trim().isEmpty() || note.title.length() > 120
                || note.text.length() > 10_000 || (!note.audio && note.text.trim().isEmpty()))
                throw new IllegalArgumentException(I18n.english
                    ? I18n.es("Add a title (up to 120 characters) and text (up to 10,000 characters).")
                    : "Lisa pealkiri (kuni 120 märki) ja tekst (kuni 10 000 märki).");
        Properties values = new Properties();
        values.setProperty("title", note.title);
        values.setProperty("text", note.text);
        values.setProperty("created", Long.toString(note.created));
        values.setProperty("audio", Boolean.toString(note.audio));
        File destination = file(note.id, ".note");
        File temporary = file(note.id, ".tmp");
        try (FileOutputStream output = new FileOutputStream(temporary)) {
            values.store(output, null);
            // Flushed to disk before the rename, so the final file never points at unwritten data
            // after a crash.
            output.getFD().sync();
        }
        try {
            Files.move(temporary.toPath(), destination.toPath(),
                    StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(temporary.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    Entry get(String id) throws IOException {
        Properties values = new Properties();
        try (InputStream input = new FileInputStream(file(id, ".note"))) { values.load(input); }
        try {
            // A missing or non-numeric created value throws at parse time and is rethrown as
            // IOException naming the note; a missing audio value reads as false.
            return new Entry(id, Long.parseLong(values.getProperty("created")),
                values.getProperty("title", ""), values.getProperty("text", ""),
                Boolean.parseBoolean(values.getProperty("audio")));
        } catch (RuntimeException e) { throw new IOException(I18n.es("Cannot read note ") + id, e); }
    }

    List<Entry> search(String query) throws IOException {
        String needle = normal(query);
        List<Entry> result = new ArrayList<>();
        // A blank query leaves an empty needle, which every note contains, so all notes are
        // returned. One unreadable note file fails the whole search.
        File[] files = dir.listFiles((folder, name) -> name.endsWith(".note"));
        if (files == null) throw new IOException(I18n.es("Cannot list notes"));
        for (File file : files) {
            Entry note = get(file.getName().substring(0, file.getName().length() - ".note".length()));
            // The formatted creation date is searched too, so a query in dd.MM.yyyy form finds
            // notes made that day.
            if (normal(note.title + "\n" + note.text + "\n" + date(note.created)).contains(needle)) result.add(note);
        }
        result.sort((first, second) -> {
            int order = Long.compare(second.created, first.created);
            // Ties on creation time are broken by id, giving a fixed order.
            return order != 0 ? order : first.id.compareTo(second.id);
        });
        return result;
    }

    void delete(Entry note) throws IOException {
        // Files that are already gone are ignored, so deleting twice does not fail.
        Files.deleteIfExists(file(note.id, ".note").toPath());
        Files.deleteIfExists(audio(note).toPath());
    }

    static String date(long created) {
        return Instant.ofEpochMilli(created).atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"));
    }

    private static String normal(String value) {
        // NFC makes composed and decomposed accented letters compare equal before case folding.
        return Normalizer.normalize(value, Normalizer.Form.NFC).toLowerCase(Locale.ROOT).trim();
    }

    static final class Entry {
        final String id;
        final long created;
        final String title;
        final String text;
        final boolean audio;

        Entry(String id, long created, String title, String text, boolean audio) {
            this.id = id;
            this.created = created;
            this.title = title;
            this.text = text;
            this.audio = audio;
        }

        Entry edit(String title, String text) {
            // Keeps id, creation time and audio flag, so the edited note overwrites the same file
            // on save.
            return new Entry(id, created, title, text, audio);
        }
    }
}
