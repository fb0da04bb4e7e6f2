/*
 * Delivers the reminder named by the "id" extra for the REMIND action and restores reminders for
 * any other action. It first sets the language from saved preferences, falling back to the
 * "english" boolean. The work runs on a background thread kept alive by goAsync, and finish runs
 * in finally, so the broadcast ends even if the work throws.
 */
package ee.talnotor.abiline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settings = context.getSharedPreferences("appearance", Context.MODE_PRIVATE);
        I18n.setLanguage(settings.getString("language", settings.getBoolean("english", false) ? "en" : "et"));
        PendingResult pending = goAsync();
        new Thread(() -> {
            try {
                if ("ee.talnotor.abiline.REMIND".equals(intent.getAction()))
                    Reminders.deliver(context, intent.getIntExtra("id", -1));
                else Reminders.restore(context);
            } finally {
                pending.finish();
            }
        }, "abiline-reminder").start();
    }
}
