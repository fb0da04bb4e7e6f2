/*
 * Handles broadcasts for location reminders on a background thread, keeping the broadcast alive
 * with goAsync until finish runs in the finally block. A proximity alert whose data path holds an
 * id and a token is passed to GeoReminders.deliver. Any other broadcast triggers a forced restore
 * of all registrations. Failures are recorded under the "error" preference instead of being
 * thrown.
 */
package ee.talnotor.abiline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import java.util.List;

public final class GeoReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        final PendingResult pending = goAsync(); final Context app = context.getApplicationContext();
        new Thread(() -> { try {
            if (GeoReminders.ACTION.equals(intent.getAction()) && intent.getData() != null) {
                List<String> path = intent.getData().getPathSegments();
                // An alert with a different path shape or no entering extra is dropped silently.
                if (path.size() == 2 && intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING))
                    GeoReminders.deliver(app, path.get(0), path.get(1), intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
            } else GeoReminders.restore(app, true);
        } catch (Exception e) { GeoReminders.prefs(app).edit().putString("error", e.getMessage()==null?I18n.es("Location unavailable"):e.getMessage()).apply(); } finally { pending.finish(); } }, "geo-arrival").start();
    }
}
