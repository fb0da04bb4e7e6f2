/*
 * Keeps personal reminders as JSON strings under "item-<id>" keys in a private SharedPreferences
 * file, with a "next-id" counter. It schedules one exact wake-up alarm per reminder, and each
 * alarm's broadcast carries the reminder id. When that broadcast reaches deliver, it posts a
 * high-importance notification and marks the item delivered. save checks its input and stores the
 * item before it arms the alarm. restore re-arms pending future items and delivers overdue ones.
 * Every public method is synchronized on the class, so a list-then-edit sequence in one call
 * cannot interleave with another.
 */
package ee.talnotor.abiline;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Reminders {
    static final String CHANNEL = "personal_reminders";

    /**
     * An immutable snapshot of one stored entry. at is epoch milliseconds, compared with
     * currentTimeMillis and used with RTC_WAKEUP. id is also the alarm request code and the
     * notification id.
     */
    static class Item {
        final int id;
        final long at;
        final String text;
        final boolean delivered;
        Item(int id, long at, String text, boolean delivered) { this.id=id; this.at=at; this.text=text; this.delivered=delivered; }
    }
    static SharedPreferences prefs(Context c) { return c.getSharedPreferences("personal-reminders", Context.MODE_PRIVATE); }
    static NotificationManager notifications(Context c) { return (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE); }
    static AlarmManager alarms(Context c) { return (AlarmManager)c.getSystemService(Context.ALARM_SERVICE); }

    /**
     * Called before any lookup of the channel, so getNotificationChannel(CHANNEL) in
     * notificationAllowed finds it.
     */
    static void channel(Context c) {
        NotificationChannel ch = new NotificationChannel(CHANNEL, I18n.t("Isiklikud meeldetuletused"), NotificationManager.IMPORTANCE_HIGH);
        ch.setDescription(I18n.t("Sinu määratud ajal kuvatavad meeldetuletused"));
        ch.enableVibration(true); ch.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE); notifications(c).createNotificationChannel(ch);
    }
    /**
     * The user can block this one channel while app notifications stay on, so both settings are
     * checked.
     */
    static boolean notificationAllowed(Context c) {
        channel(c);
        return notifications(c).areNotificationsEnabled()
            && notifications(c).getNotificationChannel(CHANNEL).getImportance()!=NotificationManager.IMPORTANCE_NONE;
    }
    /**
     * Below API 31 exact alarms need no grant, so only newer systems are asked.
     */
    static boolean exactAllowed(Context c) { return Build.VERSION.SDK_INT < 31 || alarms(c).canScheduleExactAlarms(); }

    /**
     * Keys without the "item-" prefix, such as "next-id", are skipped, and entries that fail to
     * parse are dropped. For example, "item-12" gives id 12 through substring(5). The result is
     * sorted by ascending time.
     */
    static synchronized List<Item> list(Context c) {
        List<Item> out = new ArrayList<>();
        for (Map.Entry<String,?> e : prefs(c).getAll().entrySet()) {
            if (!e.getKey().startsWith("item-")) continue;
            try { JSONObject o = new JSONObject((String)e.getValue());
                out.add(new Item(Integer.parseInt(e.getKey().substring(5)), o.getLong("at"), o.getString("text"), o.optBoolean("delivered", false)));
            } catch(Exception ignored) {}
        }
        Collections.sort(out, (a,b) -> Long.compare(a.at,b.at)); return out;
    }
    private static String json(Item i) throws JSONException { return new JSONObject().put("at", i.at).put("text", i.text).put("delivered", i.delivered).toString(); }
    /**
     * Using the id as the request code gives each reminder its own PendingIntent. Building it
     * again with the same id matches it, which lets cancel in remove find the armed alarm.
     */
    private static PendingIntent alarmIntent(Context c, int id) {
        return PendingIntent.getBroadcast(c, id, new Intent(c, ReminderReceiver.class).setAction("ee.talnotor.abiline.REMIND").putExtra("id", id),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    static synchronized void save(Context c, long when, String text) throws Exception {
        if (when <= System.currentTimeMillis()) throw new Exception(I18n.t("Vali tulevane aeg."));
        if (text.trim().isEmpty() || text.length() > 500) throw new Exception(I18n.t("Sisesta kuni 500 märgiga meeldetuletus."));
        if (!notificationAllowed(c)) throw new Exception(I18n.t("Luba esmalt meeldetuletuste teavitused."));
        if (!exactAllowed(c)) throw new Exception(I18n.t("Luba esmalt äratused ja meeldetuletused telefoni seadetes."));
        // The counter stops at Integer.MAX_VALUE so that id + 1 cannot overflow. Ids are never
        // reused, even after a rollback.
        int id = prefs(c).getInt("next-id", 1); if (id == Integer.MAX_VALUE) throw new Exception(I18n.t("Meeldetuletuste piir on täis."));
        Item item = new Item(id, when, text.trim(), false);
        // The counter bump and the item go in one synchronous commit, so they are stored together
        // or not at all.
        if (!prefs(c).edit().putInt("next-id", id + 1).putString("item-" + id, json(item)).commit())
            throw new Exception(I18n.t("Meeldetuletust ei saanud salvestada."));
        // Roll back the stored item if the alarm cannot be scheduled
        try { alarms(c).setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, alarmIntent(c, id)); }
        catch (Exception e) { prefs(c).edit().remove("item-" + id).commit(); throw e; }
        SpokenAlerts.requestRefresh(c);
    }
    static synchronized void remove(Context c, int id) {
        if (!prefs(c).edit().remove("item-" + id).commit())
            throw new IllegalStateException(I18n.t("Meeldetuletust ei saanud eemaldada. Proovi uuesti."));
        alarms(c).cancel(alarmIntent(c, id)); notifications(c).cancel(id); SpokenAlerts.requestRefresh(c);
    }
    /**
     * Compares time and text so that a stale Item, for example one held by a screen since before
     * an edit, is not removed by mistake. The delivered flag is not compared.
     */
    static synchronized void removeChecked(Context c, Item expected) {
        for (Item current : list(c)) {
            if (current.id != expected.id) continue;
            if (current.at != expected.at || !current.text.equals(expected.text))
                throw new IllegalStateException(I18n.t("Meeldetuletus on muutunud. Vali see uuesti."));
            remove(c, current.id); return;
        }
        throw new IllegalStateException(I18n.t("Seda meeldetuletust enam ei ole."));
    }

    /**
     * Items already delivered are skipped. Each early return leaves the item undelivered, so
     * restore can later arm it again or deliver it.
     */
    static synchronized void deliver(Context c, int id) {
        for (Item i : list(c)) {
            if (i.id != id || i.delivered) continue;
            // Ignore alarms that fire more than a second early
            if (i.at > System.currentTimeMillis() + 1000) return;
            if (!notificationAllowed(c)) return;
            PendingIntent page = PendingIntent.getActivity(c, id,
                new Intent(c, MainActivity.class).putExtra("open-reminders", true), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification n = new Notification.Builder(c, CHANNEL).setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(I18n.t("Meeldetuletus")).setContentText(i.text).setStyle(new Notification.BigTextStyle().bigText(i.text))
                .setContentIntent(page).setAutoCancel(true).setCategory(Notification.CATEGORY_REMINDER)
                .setVisibility(Notification.VISIBILITY_PRIVATE).setWhen(i.at).build();
            // The delivered flag is written only after notify succeeds. A failure in either step
            // leaves the item undelivered.
            try { notifications(c).notify(i.id, n);
                prefs(c).edit().putString("item-" + i.id, json(new Item(i.id, i.at, i.text, true))).commit(); }
            catch (Exception ignored) {} return;
        }
    }
    /**
     * Overdue undelivered items are delivered at once, through the reentrant lock. Future ones are
     * re-armed only when exact alarms are allowed. A SecurityException on one item does not stop
     * the loop.
     */
    static synchronized void restore(Context c) {
        channel(c);
        for (Item i : list(c)) {
            if (i.delivered) continue;
            if (i.at <= System.currentTimeMillis()) deliver(c, i.id);
            else if (exactAllowed(c)) try { alarms(c).setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, i.at, alarmIntent(c, i.id)); }
            catch (SecurityException ignored) {}
        }
    }
}
