/*
 * Schedules and delivers spoken reminder alerts from primary-calendar events and undelivered
 * Reminders items. The "spoken-alerts" preferences hold the shared state: an "enabled" flag, one
 * "item-<key>" JSON entry per scheduled alert, a "done-<key>" marker holding the start time once
 * an alert is claimed, and the "error", "updated" and "count" status of the last refresh. refresh
 * rebuilds the item set and arms one exact alarm per key, whose broadcast goes to
 * SpokenAlertReceiver. claim later turns an item into a done marker after rechecking it against
 * its source. The synchronized static methods all lock on the class, so refresh, claim, test, jobs
 * and setEnabled never overlap.
 */
package ee.talnotor.abiline;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

final class SpokenAlerts {
    static final String ACTION = "ee.talnotor.abiline.SPOKEN_ALERT";
    static final String CHANNEL = "spoken_alerts";
    static final int PERIODIC = 8701, CHANGES = 8702;
    /**
     * A single thread, so refreshes requested through requestRefresh run one after another and
     * never in parallel.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("spoken-alerts", Context.MODE_PRIVATE);
    }

    static boolean enabled(Context context) {
        return prefs(context).getBoolean("enabled", false);
    }

    static boolean english(Context context) {
        SharedPreferences p = context.getSharedPreferences("appearance", Context.MODE_PRIVATE);
        // A stored "language" value wins; without one, the "english" boolean picks "en" or "et" as
        // the fallback.
        I18n.setLanguage(p.getString("language", p.getBoolean("english", false) ? "en" : "et"));
        return I18n.english;
    }

    static String title(Context context) {
        return english(context) ? I18n.es("Spoken reminders") : "Häälega meeldetuletused";
    }

    static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(NotificationManager.class);
    }

    static void channel(Context context) {
        NotificationChannel c = new NotificationChannel(CHANNEL, title(context), NotificationManager.IMPORTANCE_DEFAULT);
        // Private visibility keeps the reminder text hidden on a secure lock screen.
        c.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        manager(context).createNotificationChannel(c);
        // The second channel, "spoken_playback", has low importance and no sound, so it does not
        // make a noise of its own while an alert is being spoken.
        NotificationChannel playback = new NotificationChannel("spoken_playback", title(context), NotificationManager.IMPORTANCE_LOW);
        playback.setSound(null, null);
        manager(context).createNotificationChannel(playback);
    }

    static boolean allowed(Context context) {
        // The channel is created first, so getNotificationChannel(CHANNEL) below finds it and does
        // not return null.
        channel(context);
        return manager(context).areNotificationsEnabled()
                && manager(context).getNotificationChannel(CHANNEL).getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    static String json(SpokenAlertPlan.Item item) throws JSONException {
        return new JSONObject().put("source", item.source).put("id", item.id)
                .put("start", item.start).put("title", item.title).toString();
    }

    static SpokenAlertPlan.Item decode(String text) throws JSONException {
        JSONObject j = new JSONObject(text);
        return new SpokenAlertPlan.Item(j.getString("source"), j.getLong("id"), j.getLong("start"), j.getString("title"));
    }

    static PendingIntent alarm(Context context, String key) {
        // Every alarm uses request code 0; the per-key data URI is what keeps each key's
        // PendingIntent distinct, since intents that differ only in extras would match.
        // FLAG_UPDATE_CURRENT then reuses the intent that already exists for that key.
        return PendingIntent.getBroadcast(context, 0,
                new Intent(context, SpokenAlertReceiver.class).setAction(ACTION).setData(Uri.parse("abiline://spoken/" + key)),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static synchronized void setEnabled(Context context, boolean value) throws Exception {
        // Enabling is refused unless notifications and exact alarms are both permitted. Disabling
        // always proceeds.
        if (value && (!allowed(context) || !Reminders.exactAllowed(context)))
            throw new Exception(english(context) ? I18n.es("Allow notifications and exact alarms first.") : "Luba esmalt teavitused ja täpne ajastus.");
        // The flag is committed before anything is scheduled or cancelled, so a failed save leaves
        // alarms and jobs as they were.
        if (!prefs(context).edit().putBoolean("enabled", value).commit())
            throw new Exception(I18n.es("Could not save setting"));
        if (!value) {
            // Disabling cancels each "item-" alarm and removes its entry. The "done-" markers are
            // kept, so items that were already spoken are not rescheduled after a later re-enable.
            for (String key : prefs(context).getAll().keySet()) if (key.startsWith("item-")) {
                Reminders.alarms(context).cancel(alarm(context, key.substring(5)));
                prefs(context).edit().remove(key).commit(); }
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(PERIODIC); scheduler.cancel(CHANGES);
            context.stopService(new Intent(context, SpokenAlertService.class));
        } else { jobs(context); requestRefresh(context); }
    }

    static synchronized void jobs(Context context) {
        if (!enabled(context)) return;
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName c = new ComponentName(context, SpokenAlertJob.class);
        // Jobs are scheduled only when none is pending, so repeated calls do not restart the
        // 6-hour (21,600,000 ms) periodic timer.
        if (scheduler.getPendingJob(PERIODIC) == null)
            scheduler.schedule(new JobInfo.Builder(PERIODIC, c).setPeriodic(6*60*60_000L).setPersisted(true).build());
        if (scheduler.getPendingJob(CHANGES) == null)
            scheduler.schedule(new JobInfo.Builder(CHANGES, c).addTriggerContentUri(
                    new JobInfo.TriggerContentUri(CalendarContract.Events.CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
                    .setTriggerContentUpdateDelay(5000).setTriggerContentMaxDelay(30000).build());
    }
    static void requestRefresh(Context context) {
        // Only the application context is captured, so the background task does not keep an
        // activity or service alive. A failure is stored as "error" instead of being thrown.
        Context appContext = context.getApplicationContext();
        if (!enabled(appContext)) return;
        executor.execute(() -> {
            try { jobs(appContext); refresh(appContext); }
            catch (Exception e) { prefs(appContext).edit().putString("error", e.getMessage()==null ? I18n.es("Refresh failed") : e.getMessage()).apply(); }
        });
    }

    static List<SpokenAlertPlan.Item> calendar(Context context, long from, long until) throws Exception {
        List<SpokenAlertPlan.Item> out = new ArrayList<>();
        // Without calendar permission the result is an empty list, not an error.
        if (context.checkSelfPermission(android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) return out;
        long primary = CalendarClient.primary(context.getContentResolver());
        // The Instances URI takes the from and until times as two appended path ids. The selection
        // then keeps only timed (not all-day), non-cancelled instances of the primary calendar
        // that begin inside [from, until).
        Uri.Builder b = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(b, from); ContentUris.appendId(b, until);
        try (Cursor c = context.getContentResolver().query(b.build(),
                new String[]{CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.BEGIN, CalendarContract.Instances.TITLE},
                CalendarContract.Instances.CALENDAR_ID+"=? AND allDay=0 AND begin>=? AND begin<? AND (eventStatus IS NULL OR eventStatus!="+CalendarContract.Events.STATUS_CANCELED+")",
                new String[]{primary+"", from+"", until+""}, CalendarContract.Instances.BEGIN+" ASC")) {
            if (c == null) throw new Exception(english(context) ? I18n.es("Calendar unavailable") : "Kalendrit ei saanud lugeda");
            while (c.moveToNext() && out.size() < 150) out.add(new SpokenAlertPlan.Item("c", c.getLong(0), c.getLong(1), c.getString(2)));
        }
        return out;
    }

    static synchronized void refresh(Context context) throws Exception {
        // Gathers candidate items, asks SpokenAlertPlan.upcoming which of them are due, keeps
        // still-deliverable stored items, then rewrites all alarms and entries in one commit.
        if (!enabled(context)) return;
        long now = System.currentTimeMillis();
        List<SpokenAlertPlan.Item> sources = new ArrayList<>();
        String error = "";
        // The window runs from 10 minutes ahead to 366 days ahead. With now = 0, that is 600,000
        // to 31,622,400,000 ms.
        try { sources.addAll(calendar(context, now + 10*60_000L, now + 366L*24*60*60_000L)); }
        catch (Exception e) { error = e.getMessage()==null ? I18n.es("Calendar unavailable") : e.getMessage(); }
        for (Reminders.Item r : Reminders.list(context)) if (!r.delivered) sources.add(new SpokenAlertPlan.Item("r", r.id, r.at, r.text));
        Map<String,String> existing = new HashMap<>();
        for (Map.Entry<String,?> entry : prefs(context).getAll().entrySet()) if (entry.getKey().startsWith("item-")) {
            // existing keeps the raw JSON of each stored item under its key without the "item-"
            // prefix. It is used to keep items alive and to find stale alarms to cancel.
            existing.put(entry.getKey().substring(5), (String) entry.getValue());
            SpokenAlertPlan.Item stored = decode((String) entry.getValue());
            // Stored calendar items are kept only when the calendar could not be read
            if (stored.source.equals("t") || (!error.isEmpty() && stored.source.equals("c"))) sources.add(stored);
        }
        Map<String, SpokenAlertPlan.Item> due = new LinkedHashMap<>();
        // Keys that already have a "done-" marker were claimed earlier and are skipped.
        for (SpokenAlertPlan.Item item : SpokenAlertPlan.upcoming(sources, now)) if (!prefs(context).contains("done-"+item.key())) due.put(item.key(), item);
        for (Map.Entry<String,String> entry : existing.entrySet()) {
            // An item scheduled earlier stays scheduled while deliverable(now) holds, even if
            // upcoming no longer returns it.
            SpokenAlertPlan.Item item = decode(entry.getValue());
            if (item.deliverable(now)) due.put(item.key(), item);
        }
        SharedPreferences.Editor edit = prefs(context).edit();
        // Any stored key that is no longer due loses both its alarm and its entry.
        for (String old : existing.keySet()) if (!due.containsKey(old)) { Reminders.alarms(context).cancel(alarm(context, old)); edit.remove("item-"+old); }
        // Without exact-alarm permission no alarm is armed and no entry is written, but the stale
        // removals above still happen and the error is recorded.
        if (Reminders.exactAllowed(context)) for (SpokenAlertPlan.Item item : due.values()) {
            String encoded = json(item); edit.putString("item-"+item.key(), encoded);
            // Math.max clamps a due time in the past to 100 ms from now, so an overdue item fires
            // almost at once instead of being skipped.
            Reminders.alarms(context).setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, Math.max(now + 100, item.due()), alarm(context, item.key()));
        } else error = english(context) ? I18n.es("Exact alarm permission is missing") : "Täpse ajastuse luba puudub";
        // Done markers store the item's start time, so a marker is purged once that start time is
        // in the past.
        for (String key : prefs(context).getAll().keySet()) if (key.startsWith("done-") && prefs(context).getLong(key,0) < now) edit.remove(key);
        // Everything is applied in one commit, so partial updates are never saved. "count" is the
        // number of keys left armed or pending.
        edit.putString("error", error).putLong("updated", now).putInt("count", due.size()).commit();
    }

    static boolean stillValid(Context context, SpokenAlertPlan.Item item) throws Exception {
        // Rechecks an item against its source just before it is spoken. An item that cannot be
        // matched is rejected.
        if (!enabled(context) || !item.deliverable(System.currentTimeMillis())) return false;
        if (item.source.equals("t")) return true; // local test item
        // A reminder must still exist undelivered, with the same id, time and text. Any edit makes
        // the stored item invalid.
        if (item.source.equals("r")) for (Reminders.Item reminder : Reminders.list(context)) if (reminder.id == item.id)
            return !reminder.delivered && reminder.at == item.start && reminder.text.equals(item.title);
        // The query window [start, start + 1) only returns instances that begin at exactly the
        // stored start. A moved or renamed event therefore fails the check.
        if (item.source.equals("c")) for (SpokenAlertPlan.Item event : calendar(context, item.start, item.start + 1))
            if (event.id == item.id && event.title.equals(item.title)) return true;
        return false;
    }

    static synchronized SpokenAlertPlan.Item claim(Context context, String key) throws Exception {
        String encoded = prefs(context).getString("item-"+key, "");
        // Returns null for an unknown key, an item that was already claimed, or a disabled
        // feature.
        if (encoded.isEmpty() || prefs(context).contains("done-"+key) || !enabled(context)) return null;
        SpokenAlertPlan.Item item = decode(encoded);
        if (!stillValid(context, item)) return null;
        // Removing the item and writing the done marker in one commit means a second alarm for the
        // same key finds no entry and gets null. A failed commit also yields null.
        return prefs(context).edit().remove("item-"+key).putLong("done-"+key, item.start).commit() ? item : null;
    }

    static synchronized void test(Context context) throws Exception {
        if (!enabled(context) || !allowed(context) || !Reminders.exactAllowed(context))
            throw new Exception(english(context) ? I18n.es("Enable spoken reminders and permissions first.") : "Lülita esmalt häälteavitused sisse ja luba teavitused ning täpne ajastus.");
        // The current time doubles as the test item's id. Its start is 660,000 ms (11 minutes)
        // from now.
        SpokenAlertPlan.Item item = new SpokenAlertPlan.Item("t", System.currentTimeMillis(), System.currentTimeMillis() + 660_000, "Test");
        prefs(context).edit().putString("item-"+item.key(), json(item)).commit();
        Reminders.alarms(context).setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, item.due(), alarm(context, item.key()));
    }

    /**
     * OR-ing in the sign bit makes every id negative.
     */
    static int notificationId(SpokenAlertPlan.Item item) { return item.key().hashCode() | 0x80000000; }

    static Notification notification(Context context, SpokenAlertPlan.Item item, boolean unavailable) {
        channel(context);
        PendingIntent app = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class).putExtra("open-spoken-settings", true),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String speech = item.speech(english(context));
        Notification.Builder b = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_popup_reminder).setContentTitle(title(context)
                + (unavailable ? (english(context) ? I18n.es(" · audio unavailable") : " · heli puudub") : ""))
                .setContentText(speech).setStyle(new Notification.BigTextStyle().bigText(speech))
                .setContentIntent(app).setVisibility(Notification.VISIBILITY_PRIVATE)
                .setCategory(Notification.CATEGORY_REMINDER).setAutoCancel(true).setOnlyAlertOnce(true);
        // When audio is unavailable, both the notification tap and a "Read aloud" action open
        // SpokenAlertActivity. The per-key data URI keeps each item's PendingIntent separate, and
        // the item travels as a JSON extra.
        if (unavailable) {
            Intent reader = new Intent(context, SpokenAlertActivity.class).setData(Uri.parse("abiline://spoken-read/"+item.key()));
            // If encoding fails, the activity is opened without the "item" extra.
            try { reader.putExtra("item", json(item)); } catch (JSONException ignored) {}
            PendingIntent readPending = PendingIntent.getActivity(context, 0, reader, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            b.setContentIntent(readPending)
                    .addAction(new Notification.Action.Builder(android.R.drawable.ic_popup_reminder, english(context) ? I18n.es("Read aloud") : "Loe ette", readPending).build());
        }
        return b.build();
    }
}
