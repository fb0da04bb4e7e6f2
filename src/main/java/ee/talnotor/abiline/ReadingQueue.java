/*
 * Splits text into chunks of at most 2400 characters for reading aloud and tracks the current
 * chunk, whether playback is running, and a token. start, pause, resume and clear all change the
 * token. A caller speaks current(), keeps the token it had when it began, and passes that token to
 * complete when speaking ends. A token from before a pause or restart is rejected, so a late
 * callback cannot advance the queue.
 */
package ee.talnotor.abiline;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class ReadingQueue {
    private List<String> parts = Collections.emptyList();
    private int index;
    private boolean playing;
    private int token;

    void start(String text, Locale locale) {
        parts = split(text, locale, 2400);
        index = 0;
        token++;
        playing = !parts.isEmpty();
    }

    int token() { return token; }
    String current() { return index < parts.size() ? parts.get(index) : ""; }
    int part() { return index + 1; }
    int count() { return parts.size(); }

    int characters() {
        int total = 0;
        for (String part : parts) total += part.length();
        return total;
    }

    boolean active(int tokenToCheck) {
        return playing && token == tokenToCheck;
    }

    /**
     * Returns false and changes nothing for a stale token or while paused. Otherwise it moves to
     * the next chunk. With 3 chunks, completing index 2 sets index 3 and playing false, and
     * current() then returns "".
     */
    boolean complete(int tokenToCheck) {
        if (!active(tokenToCheck)) return false;
        index++;
        playing = index < parts.size();
        return true;
    }

    boolean resumable() { return !playing && index < parts.size(); }

    void pause() {
        if (!playing) return;
        playing = false;
        token++;
    }

    void resume() {
        if (resumable()) {
            playing = true;
            token++;
        }
    }

    void clear() {
        parts = Collections.emptyList();
        index = 0;
        playing = false;
        token++;
    }

    static boolean resumeCommand(String spoken, String language) {
        String value = spoken.trim().toLowerCase(Locale.ROOT)
                .replaceAll("[.!?]+$", "").trim();
        if ("es".equals(language)) return value.equals("continúa leyendo")
                || value.equals("continua leyendo") || value.equals("continúa la lectura")
                || value.equals("continua la lectura");
        if ("en".equals(language)) return value.equals("continue reading")
                || value.equals("resume reading");
        return value.equals("jätka lugemist") || value.equals("jatka lugemist")
                || value.equals("jätka ettelugemist") || value.equals("jatka ettelugemist");
    }

    static List<String> split(String text, Locale locale, int limit) {
        if (limit < 4) throw new IllegalArgumentException("Chunk size");
        List<String> result = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) return result;
        BreakIterator sentences = BreakIterator.getSentenceInstance(locale);
        sentences.setText(text);
        for (int start = 0; start < text.length(); ) {
            int end = Math.min(start + limit, text.length());
            if (end < text.length()) {
                // preceding(end + 1) finds the last sentence boundary at or before end, so a
                // sentence ending exactly at the limit still fits. If that boundary is not past
                // start, the cut falls back to the last whitespace. With no whitespace it cuts at
                // the limit, moving one character earlier if the cut would split a surrogate pair.
                int sentence = sentences.preceding(end + 1);
                if (sentence <= start) {
                    int space = end;
                    while (space > start && !Character.isWhitespace(text.charAt(space - 1))) space--;
                    if (space <= start) {
                        // Avoid splitting a surrogate pair
                        end = Character.isHighSurrogate(text.charAt(end - 1))
                                && Character.isLowSurrogate(text.charAt(end)) ? end - 1 : end;
                    } else end = space;
                } else end = sentence;
            }
            result.add(text.substring(start, end));
            start = end;
        }
        return result;
    }
}
