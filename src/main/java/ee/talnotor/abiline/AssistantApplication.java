/*
 * Runs once at process start. It restores the chosen calendar into CalendarClient's static fields
 * and sets the UI language, seeding that language from the device locale on first launch.
 */
package ee.talnotor.abiline;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.Locale;

public final class AssistantApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences calendar = getSharedPreferences("calendar-selection", MODE_PRIVATE);
        // With no saved selection, the id is -1 and the label is empty.
        CalendarClient.selectedId = calendar.getLong("id", -1);
        CalendarClient.selectedLabel = calendar.getString("label", "");
        SharedPreferences appearance = getSharedPreferences("appearance", MODE_PRIVATE);
        // Only when neither key exists is the device language kept: "et" or "es" stay, and
        // anything else becomes "en". The legacy english flag is false only for Estonian. commit
        // writes synchronously, so the read below sees the value.
        if (!appearance.contains("language") && !appearance.contains("english")) {
            String language = Locale.getDefault().getLanguage();
            if (!language.equals("et") && !language.equals("es"))
                language = "en";
            appearance.edit().putString("language", language)
                    .putBoolean("english", !language.equals("et")).commit();
        }
        // A store holding only the older english boolean maps to "en" or "et".
        I18n.setLanguage(appearance.getString("language",
                appearance.getBoolean("english", false) ? "en" : "et"));
    }
}
