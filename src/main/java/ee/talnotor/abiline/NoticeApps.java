/*
 * Keeps the list of messaging apps to watch as a package-to-label JSON object in preferences,
 * seeding it with the built-in packages on first use. Each package also has its own boolean flag
 * in the same preferences, defaulting to enabled, and enabled filters the list by those flags.
 * Read-modify-write methods are synchronized on the class so concurrent add and remove calls do
 * not lose each other's changes.
 */
package ee.talnotor.abiline;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

final class NoticeApps {
    static synchronized LinkedHashMap<String, String> all(Context context) throws Exception {
        String saved = context.getSharedPreferences("message-notices", Context.MODE_PRIVATE).getString("apps-v1", null);
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        // With nothing stored yet, the built-in packages and names are written back at once, so
        // later reads find a saved list.
        if (saved == null) {
            for (int i = 0; i < MessageNotices.PACKAGES.length; i++)
                result.put(MessageNotices.PACKAGES[i], MessageNotices.NAMES[i]);
            save(context, result);
            return result;
        }
        JSONObject values = new JSONObject(saved);
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) { String key = keys.next(); result.put(key, values.getString(key)); }
        return result;
    }

    static void save(Context context, Map<String, String> apps) throws Exception {
        JSONObject values = new JSONObject();
        for (Map.Entry<String, String> app : apps.entrySet()) values.put(app.getKey(), app.getValue());
        // commit writes synchronously and reports failure, which is turned into an exception here.
        if (!context.getSharedPreferences("message-notices", Context.MODE_PRIVATE)
                .edit().putString("apps-v1", values.toString()).commit())
            throw new Exception(I18n.t("Rakenduste valikut ei saanud salvestada."));
    }

    static LinkedHashMap<String, String> enabled(Context context) throws Exception {
        LinkedHashMap<String, String> result = all(context);
        // A package with no stored flag counts as enabled.
        result.entrySet().removeIf(app -> !context.getSharedPreferences("message-notices", Context.MODE_PRIVATE)
                .getBoolean(app.getKey(), true));
        return result;
    }

    static void enable(Context context, String pkg, boolean enabled) throws Exception {
        if (!context.getSharedPreferences("message-notices", Context.MODE_PRIVATE)
                .edit().putBoolean(pkg, enabled).commit()) throw new Exception(I18n.t("Valikut ei saanud salvestada."));
    }

    static synchronized void add(Context context, String pkg, String label) throws Exception {
        LinkedHashMap<String, String> apps = all(context);
        // Adding always switches the package on, even if it was switched off before.
        enable(context, pkg, true);
        apps.put(pkg, label);
        save(context, apps);
    }

    static synchronized void remove(Context context, String pkg) throws Exception {
        LinkedHashMap<String, String> apps = all(context);
        // Only the label entry is removed; the package's enabled flag stays in preferences.
        apps.remove(pkg);
        save(context, apps);
    }
}
