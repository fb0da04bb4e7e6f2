/*
 * Turns collected notification items into readable text for a set of messaging packages. select
 * keeps only the wanted packages, collapses repeated keys, hides a group summary when a real
 * message of that group is present, and orders the rest newest first. summary, read and
 * readSequence then format that list either as per-app counts or as the notice texts under a
 * length cap.
 */
package ee.talnotor.abiline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageNotices {
    /**
     * PACKAGES[i] and NAMES[i] describe the same app, and any boolean[] passed in here must be at
     * least this long.
     */
    static final String[] PACKAGES = {"com.whatsapp", "org.thoughtcrime.securesms", "com.facebook.orca"};
    static final String[] NAMES = {"WhatsApp", "Signal", "Messenger"};

    static int app(String pkg) {
        for (int i = 0; i < PACKAGES.length; i++) if (PACKAGES[i].equals(pkg)) return i;
        return -1;
    }

    static List<Item> select(List<Item> notices, boolean[] enabled) {
        Set<String> packages = new HashSet<>();
        for (int i = 0; i < PACKAGES.length; i++) if (enabled[i]) packages.add(PACKAGES[i]);
        return select(notices, packages);
    }

    static List<Item> select(List<Item> notices, Set<String> packages) {
        // Keyed by notification key: a later item with the same key replaces the earlier value but
        // keeps the first insertion slot, so duplicates collapse to the last one seen.
        Map<String, Item> seen = new LinkedHashMap<>();
        for (Item item : notices) if (packages.contains(item.pkg)) seen.put(item.key, item);
        Set<String> groupsWithMessages = new HashSet<>();
        for (Item item : seen.values()) {
            // Group identity is package plus group key, so equal group keys from different apps
            // stay apart.
            if (!item.summary && item.group != null) groupsWithMessages.add(item.pkg + "/" + item.group);
        }
        List<Item> visible = new ArrayList<>();
        for (Item item : seen.values()) {
            // A summary is dropped only when its group has at least one non-summary item; a
            // summary standing alone, or any item without a group, stays. Example: two messages
            // and one summary in group g leave just the two messages.
            if (!item.summary || item.group == null || !groupsWithMessages.contains(item.pkg + "/" + item.group))
                visible.add(item);
        }
        // Newest post time first; List.sort is stable, so equal times keep the key-map order.
        visible.sort((first, second) -> Long.compare(second.at, first.at));
        return visible;
    }

    static String summary(List<Item> notices, boolean[] enabled) {
        int[] counts = new int[PACKAGES.length];
        // Counts every notice of a built-in package, enabled or not; only the lines written below
        // are limited to enabled apps.
        for (Item notice : notices) {
            int index = app(notice.pkg);
            if (index >= 0) ++counts[index];
        }
        StringBuilder text = new StringBuilder(I18n.t("Sõnumite teavitused. "));
        boolean enabledAny = false;
        for (int i = 0; i < PACKAGES.length; i++) {
            if (!enabled[i]) continue;
            enabledAny = true;
            text.append(NAMES[i]).append(": ").append(counts[i]).append(I18n.t(" aktiivset teavitust. "));
        }
        return enabledAny ? text.toString() : I18n.t("Sõnumite teavitused on abilise ülevaates välja lülitatud.");
    }

    // Reads with the built-in app names.
    static String read(List<Item> notices) {
        Map<String, String> allEnabled = new LinkedHashMap<>();
        for (int i = 0; i < PACKAGES.length; i++) allEnabled.put(PACKAGES[i], NAMES[i]);
        return read(notices, allEnabled);
    }

    static String summary(List<Item> notices, Map<String, String> readable) {
        StringBuilder text = new StringBuilder();
        // Walks the readable map in its own order and writes one line per app with a nonzero
        // count, joined by newlines; the result is empty when nothing matches.
        for (Map.Entry<String, String> app : readable.entrySet()) {
            int count = 0;
            for (Item notice : notices) if (notice.pkg.equals(app.getKey())) ++count;
            if (count > 0)
                text.append(text.length() > 0 ? "\n" : "")
                        .append(app.getValue()).append(": ").append(count).append(" ")
                        .append(I18n.t(" aktiivset teavitust. ").trim());
        }
        return text.toString();
    }

    static List<String> readSequence(List<Item> notices, Map<String, String> readable) {
        List<String> result = new ArrayList<>();
        // Each readable notice is formatted on its own through read, so every entry carries the
        // app name and its own length cap; notices of packages outside readable are skipped.
        for (Item notice : notices) if (readable.containsKey(notice.pkg))
            result.add(read(Collections.singletonList(notice), readable));
        return result;
    }

    static String read(List<Item> notices, Map<String, String> readable) {
        if (notices.isEmpty()) return I18n.t("Valitud rakendustest pole praegu aktiivseid sõnumite teavitusi.");
        StringBuilder text = new StringBuilder();
        int readableItems = 0;
        for (Item notice : notices) {
            if (!readable.containsKey(notice.pkg)) continue;
            String item = readable.get(notice.pkg) + ". "
                    + (notice.text.trim().isEmpty() ? I18n.t("Sõnumi sisu pole teavituses nähtav.") : notice.text)
                    + "\n\n";
            // Stops at the first item that would push the text past 2700 characters, and later,
            // shorter items are not tried. A single item longer than the cap yields only the
            // remainder sentence below.
            if (text.length() + item.length() > 2700) break;
            text.append(item);
            ++readableItems;
        }
        // The remainder counts every notice not appended, including ones skipped because their
        // package is not in readable.
        if (readableItems < notices.size())
            text.append(I18n.t("Ülejäänud ")).append(notices.size() - readableItems)
                    .append(I18n.t(" teavitust vaata telefoni teavituste loendist."));
        return text.toString();
    }

    /**
     * One notification: group may be null, summary marks a group-summary notification, at is its
     * post time in milliseconds, and text must be non-null because read trims it.
     */
    static final class Item {
        final String key;
        final String pkg;
        final String group; final boolean summary;
        final long at;
        final String text;

        Item(String key, String pkg, String group, boolean summary, long at, String text) {
            this.key = key;
            this.pkg = pkg;
            this.group = group; this.summary = summary;
            this.at = at;
            this.text = text;
        }
    }
}
