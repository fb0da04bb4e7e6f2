/*
 * Keeps location reminders registered as LocationManager proximity alerts and turns a fired alert
 * into a notification. Reminders and places live in a GeoStore under the app's files directory.
 * The "location-reminders-state" preferences hold the enabled flag, the last error, and one
 * "registered-<id>" entry for each active alert. restore reconciles those entries with the store
 * and runs after setEnabled, save and savePlace. deliver accepts an alert only if its token and
 * place version still match the entry. The public state-changing methods are synchronized on the
 * class, so restore, save and deliver never interleave.
 */
package ee.talnotor.abiline;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class GeoReminders {
    static final String CHANNEL = "location_reminders", ACTION = "ee.talnotor.abiline.GEO_ENTER";
    static GeoStore store(Context c) throws IOException { return new GeoStore(new File(c.getFilesDir(), "location-reminders")); }
    static SharedPreferences prefs(Context c) { return c.getSharedPreferences("location-reminders-state", Context.MODE_PRIVATE); }
    /**
     * Also switches the shared I18n language as a side effect. The stored "language" string is
     * preferred, and the older boolean "english" flag is the fallback.
     */
    static boolean en(Context c) { SharedPreferences p=c.getSharedPreferences("appearance",Context.MODE_PRIVATE); I18n.setLanguage(p.getString("language",p.getBoolean("english",false)?"en":"et")); return I18n.english; }
    static boolean enabled(Context c) { return prefs(c).getBoolean("enabled", false); }
    static boolean fine(Context c) { return c.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED; }
    /**
     * Before API 29 there is no separate background-location permission, so this counts as
     * granted.
     */
    static boolean background(Context c) { return Build.VERSION.SDK_INT < 29 || c.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED; }
    static LocationManager locations(Context c) { return (LocationManager) c.getSystemService(Context.LOCATION_SERVICE); }
    /**
     * Before API 28, location counts as on if either the GPS or the network provider is enabled.
     */
    static boolean locationOn(Context c) { LocationManager manager = locations(c); if (manager == null) return false; if (Build.VERSION.SDK_INT >= 28) return manager.isLocationEnabled(); return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); }
    static NotificationManager notifications(Context c) { return (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE); }
    /**
     * Recreating an existing channel does not fail, so this can run before every readiness check.
     */
    static void channel(Context c) { NotificationChannel ch = new NotificationChannel(CHANNEL, en(c)?I18n.es("Location reminders"):"Asukoha meeldetuletused", NotificationManager.IMPORTANCE_HIGH); ch.enableVibration(true); ch.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE); notifications(c).createNotificationChannel(ch); }
    /**
     * channel(c) runs first so getNotificationChannel finds the channel; a user-muted channel
     * counts as notifications off.
     */
    static boolean notices(Context c) { channel(c); return notifications(c).areNotificationsEnabled() && notifications(c).getNotificationChannel(CHANNEL).getImportance() != NotificationManager.IMPORTANCE_NONE; }
    static boolean ready(Context c) { return fine(c) && background(c) && locationOn(c) && notices(c); }
    /**
     * Every alert shares request code 0, but the id/token data URI keeps each PendingIntent
     * distinct. Mutability on API 31+ lets the system add the entering extra when it fires.
     */
    private static PendingIntent intent(Context c, String id, String token) { return PendingIntent.getBroadcast(c, 0, new Intent(c, GeoReceiver.class).setAction(ACTION).setData(Uri.parse("abiline://geo/" + id + "/" + token)), PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0)); }
    // Registrations are stored as "registered-<id>" = "<token>|<place version>"
    private static void cancel(Context c, String id) { String registered = prefs(c).getString("registered-" + id, ""); if (!registered.isEmpty()) { PendingIntent p = intent(c,id,registered.split("\\|",2)[0]); try { locations(c).removeProximityAlert(p); } catch (Exception ignored) {} p.cancel(); } prefs(c).edit().remove("registered-" + id).commit(); }

    /**
     * Disabling is always allowed; enabling requires every permission and service in ready.
     */
    static synchronized void setEnabled(Context c, boolean enabled) throws Exception {
        if (enabled && !ready(c)) throw new Exception(en(c) ? I18n.es("Allow precise location, background location and notifications; turn on phone location.") : "Luba täpne asukoht, asukoht kogu aeg ja teavitused ning lülita telefoni asukoht sisse.");
        if (!prefs(c).edit().putBoolean("enabled", enabled).commit()) throw new IOException(I18n.es("Cannot save setting"));
        restore(c, true);
    }

    /**
     * With forceRepair every existing registration is cancelled and rebuilt. Without it, only
     * stale ones are replaced.
     */
    static synchronized void restore(Context c, boolean forceRepair) throws Exception {
        GeoStore store = store(c); List<GeoStore.Reminder> reminders = store.reminders();
        Set<String> active = new HashSet<>(); for (GeoStore.Reminder r : reminders) if (!r.delivered) active.add(r.id);
        // The 11 characters cut off are the "registered-" prefix. Entries are cancelled when the
        // feature is off, permissions are missing, the reminder is gone or delivered, or a repair
        // is forced.
        for (String key : prefs(c).getAll().keySet()) if (key.startsWith("registered-") && (!enabled(c) || !ready(c) || !active.contains(key.substring(11)) || forceRepair)) cancel(c, key.substring(11));
        if (!enabled(c)) return;
        // Leaves nothing registered and records a pause message that the error clearing below does
        // not reach.
        if (!ready(c)) { prefs(c).edit().putString("error", en(c)?I18n.es("Location reminders are paused: check location and notification permissions."):"Asukoha märguanded on pausil: kontrolli asukohta ja teavituste lubasid.").commit(); return; }
        for (GeoStore.Reminder r : reminders) if (!r.delivered) {
            GeoStore.Place place = store.place(r.place); String registered = prefs(c).getString("registered-" + r.id, "");
            // A registration for the place's current version is kept; a changed version forces
            // re-registration.
            if (registered.endsWith("|" + place.version)) continue;
            // A fresh token makes any alert from an older registration fail the token check in
            // deliver.
            cancel(c, r.id); String token = GeoStore.id();
            // The entry is committed before the alert is added, so an alert that fires at once
            // already finds its token.
            if (!prefs(c).edit().putString("registered-" + r.id, token + "|" + place.version).commit()) throw new IOException(I18n.es("Cannot register location reminder"));
            // Expiration -1 means the alert never expires on its own; if adding fails, the entry
            // just written is rolled back.
            try { locations(c).addProximityAlert(place.lat, place.lon, place.radius, -1, intent(c,r.id,token)); }
            catch (Exception e) { cancel(c,r.id); throw e; }
        }
        prefs(c).edit().remove("error").commit();
    }

    static void restoreAsync(Context c) { final Context app=c.getApplicationContext(); new Thread(() -> { try { restore(app,true); } catch (Exception e) { prefs(app).edit().putString("error",e.getMessage()==null?I18n.es("Location unavailable"):e.getMessage()).apply(); } }, "geo-restore").start(); }
    /**
     * Refuses when the feature is off or not ready, or when 100 undelivered reminders already
     * exist. If registration fails, the saved reminder and any partial registration are removed
     * again.
     */
    static synchronized void save(Context c, GeoStore.Reminder reminder) throws Exception {
        if (!enabled(c) || !ready(c)) throw new Exception(en(c)?I18n.es("Enable arrival alerts and grant location/notification permissions first."):"Lülita esmalt saabumise märguanded sisse ning luba asukoht ja teavitused.");
        GeoStore store = store(c); int active = 0; for (GeoStore.Reminder r : store.reminders()) if (!r.delivered) active++;
        if (active >= 100) throw new Exception(en(c)?I18n.es("Remove an active reminder first (limit 100)."):"Eemalda esmalt mõni aktiivne märguanne (piir 100).");
        store.save(reminder); try { restore(c,false); } catch (Exception e) { cancel(c,reminder.id); store.delete(reminder.id); throw e; }
    }
    /**
     * The notification id is id.hashCode(), the same value deliver uses, so an unread notification
     * is also removed.
     */
    static synchronized void remove(Context c, String id) throws Exception { store(c).delete(id); cancel(c,id); notifications(c).cancel(id.hashCode()); }
    static synchronized void savePlace(Context c, GeoStore.Place place) throws Exception { store(c).savePlace(place); restore(c,false); }

    /**
     * Exits, a disabled feature or missing permissions make the alert a no-op rather than an
     * error.
     */
    static synchronized void deliver(Context c, String id, String token, boolean entering) throws Exception {
        if (!entering || !enabled(c) || !ready(c)) return;
        // A token that is not the one currently registered marks a stale alert, which is ignored.
        String active = prefs(c).getString("registered-" + id, ""); if (!active.startsWith(token + "|")) return;
        GeoStore store = store(c); GeoStore.Reminder reminder = store.reminder(id); GeoStore.Place place = store.place(reminder.place);
        // An alert registered for an older place version is ignored too.
        if (reminder.delivered || !active.endsWith("|" + place.version)) return;
        PendingIntent open = PendingIntent.getActivity(c, 8800, new Intent(c, MainActivity.class).putExtra("open-location-reminders", true), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification n = new Notification.Builder(c, CHANNEL).setSmallIcon(android.R.drawable.ic_popup_reminder).setContentTitle(place.name).setContentText(reminder.text).setStyle(new Notification.BigTextStyle().bigText(reminder.text)).setContentIntent(open).setAutoCancel(true).setVisibility(Notification.VISIBILITY_PRIVATE).setCategory(Notification.CATEGORY_REMINDER).build();
        // The delivered state is saved before notifying; if notify throws, the original reminder
        // is saved back. The one-shot alert is cancelled only after a successful notify.
        store.save(reminder.state(true)); try { notifications(c).notify(id.hashCode(), n); } catch (Exception e) { store.save(reminder); throw e; } cancel(c, id);
    }
}
