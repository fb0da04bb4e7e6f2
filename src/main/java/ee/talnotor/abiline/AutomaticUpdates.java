/*
 * Checks for a newer app version, through Play or the direct update server, when the app comes to
 * the foreground and from a daily job. It caches the result in the "app-updates" preferences and
 * posts one low-importance notification that opens the update. LOCK guards the read-modify-write
 * steps on those preferences. The "epoch" counter rises whenever the setting, installed version or
 * channel changes, so a check already in flight drops its result. onForeground reconciles state,
 * schedules the job and reposts any cached notice. It then queues at most one background run on a
 * single-thread executor.
 */
package ee.talnotor.abiline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

final class AutomaticUpdates {
    /**
     * NOTICE serves as both the notification id and the PendingIntent request code.
     */
    static final int JOB = 9105, NOTICE = 9106;
    static final String CHANNEL = "app_updates";
    static final String ACTION = "ee.talnotor.abiline.OPEN_UPDATES";
    private static final Object LOCK = new Object();
    private static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor();
    /**
     * Set while a foreground-triggered check is queued or running, so at most one is pending; the
     * task clears it in finally.
     */
    private static final AtomicBoolean QUEUED = new AtomicBoolean();
    /**
     * Direct builds ask the update server. Other builds ask PlayUpdateCheck, which yields an empty
     * name and direct set to false.
     */
    static final Source SOURCE = context -> {
        if (AppUpdates.directDownload(context)) {
            UpdateRelease release = AppUpdates.check();
            return new Candidate(release.code, release.name, true);
        }
        return new Candidate(PlayUpdateCheck.available(context), "", false);
    };

    interface Source {
        Candidate check(Context context) throws Exception;
    }
    static final class Candidate {
        final long code; final String name; final boolean direct;
        Candidate(long code, String name, boolean direct) {
            // A code of 0 is allowed and means no update. Only negative codes are rejected.
            if (code < 0)
                throw new IllegalArgumentException("Invalid version");
            // Constructed only to validate the direct release data.
            if (direct && code > 0)
                new UpdateRelease(code, name);
            this.code = code;
            // Only direct candidates keep a name; Play candidates always carry "".
            this.name = direct ? name : "";
            this.direct = direct;
        }
        String url() {
            return direct
                    ? new UpdateRelease(code, name).download()
                    : AppUpdates.PLAY;
        }
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app-updates", Context.MODE_PRIVATE);
    }

    static boolean enabled(Context context) {
        // Defaults to true, so checks run until the user turns them off.
        return prefs(context).getBoolean("enabled", true);
    }

    static long installed(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
            // Any lookup failure reports the installed version as 0.
            return 0;
        }
    }

    /**
     * Uses the same language fallback as AssistantApplication: the "language" key first, else the
     * english boolean. Any value other than "es" or "en", such as "fr", gives the Estonian string.
     */
    static String text(Context context, String et, String en, String es) {
        SharedPreferences appearance =
                context.getSharedPreferences("appearance", Context.MODE_PRIVATE);
        String language = appearance.getString(
                "language",
                appearance.getBoolean("english", false) ? "en" : "et");
        if ("es".equals(language)) return es;
        return "en".equals(language) ? en : et;
    }

    static String title(Context context) {
        return text(context, "Uus versioon on saadaval",
                "A new version is available",
                "Hay una nueva versión disponible");
    }

    static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void channel(Context context) {
        // Recreating a channel with an existing id is allowed and refreshes its name, so the name
        // follows the current language. Sound and vibration are off, and importance is low.
        NotificationChannel channel = new NotificationChannel(CHANNEL,
                text(context, "Äpi uuendused", "App updates",
                        "Actualizaciones de la aplicación"),
                NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        channel.enableVibration(false);
        manager(context).createNotificationChannel(channel);
    }

    static boolean notificationsAllowed(Context context) {
        // The channel is created first so that getNotificationChannel below finds it.
        channel(context);
        // Blocking at app level or for this channel alone both count as not allowed.
        return manager(context).areNotificationsEnabled()
                && manager(context).getNotificationChannel(CHANNEL)
                        .getImportance()
                        != NotificationManager.IMPORTANCE_NONE;
    }

    static void setEnabled(Context context, boolean enabled) {
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            // Raising the epoch makes any check already in flight discard its result in run.
            prefs.edit().putBoolean("enabled", enabled)
                    .putLong("epoch", prefs.getLong("epoch", 0) + 1)
                    .apply();
            if (!enabled) manager(context).cancel(NOTICE);
        }
        // schedule and onForeground run outside the lock. Turning updates on also starts an
        // immediate foreground check.
        schedule(context);
        if (enabled) onForeground(context);
    }

    static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (!enabled(context)) { scheduler.cancel(JOB); return; }
        // A job that is already pending is left alone, so its period is not reset.
        if (scheduler.getPendingJob(JOB) != null) return;
        // The job runs once per 24 hours within a 2-hour flex window. It needs any network and a
        // battery that is not low, and it survives reboots.
        scheduler.schedule(new JobInfo.Builder(JOB, new ComponentName(context, UpdateCheckJob.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresBatteryNotLow(true)
                .setPeriodic(24 * 60 * 60_000, 2 * 60 * 60_000)
                .setPersisted(true).build());
    }

    // Resets cached update state when the installed version or distribution channel changed.
    static void reconcile(Context context) {
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            long current = installed(context);
            boolean direct = AppUpdates.directDownload(context);
            // The default for "direct" is the opposite of the current channel. When the key has
            // never been stored, this always counts as a change and triggers a reset.
            if (prefs.getLong("installed", 0) != current
                    || prefs.getBoolean("direct", !direct) != direct) {
                // Clears the cached version and name and both check timestamps. It also raises the
                // epoch.
                prefs.edit().putLong("installed", current)
                        .putBoolean("direct", direct)
                        .putLong("epoch", prefs.getLong("epoch", 0) + 1)
                        .remove("available").remove("name")
                        .remove("success").remove("attempt").apply();
                manager(context).cancel(NOTICE);
            }
            // Even without a change, the notice is removed when the cached code is 0 or not above
            // the installed version.
            if (prefs.getLong("available", 0) <= current)
                manager(context).cancel(NOTICE);
        }
    }

    static Candidate cached(Context context) {
        SharedPreferences prefs = prefs(context);
        long code = prefs.getLong("available", 0);
        boolean direct = AppUpdates.directDownload(context);
        // The same !direct default makes a never-stored channel return null.
        if (!enabled(context)
                || prefs.getBoolean("direct", !direct) != direct
                || !UpdatePolicy.newer(installed(context), code))
            return null;
        try {
            return new Candidate(code, prefs.getString("name", ""), direct);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    static void onForeground(Context context) {
        // The application context is used because the queued task outlives the caller.
        Context appContext = context.getApplicationContext();
        reconcile(appContext); schedule(appContext); notifyCached(appContext);
        if (!enabled(appContext)
                || !QUEUED.compareAndSet(false, true)) return;
        EXECUTOR.execute(() -> {
            Operation operation = new Operation();
            try {
                operation.enter();
                // Runs between operation.enter and leave. Exceptions are swallowed, so QUEUED is
                // always cleared.
                run(appContext, SOURCE, false);
            } catch (Exception ignored) {
            } finally {
                operation.leave();
                QUEUED.set(false);
            }
        });
    }

    /**
     * Works in two locked phases around an unlocked network check. A manual call skips the due
     * test. It returns true only when a result was stored.
     */
    static boolean run(Context context, Source source, boolean manual) throws Exception {
        reconcile(context);
        long epoch;
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            long now = System.currentTimeMillis();
            // UpdatePolicy.due decides from the current time and the last success and attempt
            // timestamps.
            if (!enabled(context) || (!manual && !UpdatePolicy.due(now,
                    prefs.getLong("success", 0),
                    prefs.getLong("attempt", 0)))) return false;
            epoch = prefs.getLong("epoch", 0);
            // The attempt is recorded before the network call, so a failed check still counts as
            // an attempt.
            prefs.edit().putLong("attempt", now).apply();
        }
        // The check runs outside LOCK so that other calls are not blocked during network I/O.
        Candidate update = source.check(context);
        Operation.check();
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            // Discard the result if settings or the distribution channel changed meanwhile.
            if (!enabled(context) || epoch != prefs.getLong("epoch", 0)
                    || update.direct != AppUpdates.directDownload(context)) return false;
            // A result that is not newer stores 0 and an empty name, which clears the cache.
            boolean fresh = UpdatePolicy.newer(installed(context), update.code);
            prefs.edit().putLong("success", System.currentTimeMillis())
                    .putLong("available", fresh ? update.code : 0)
                    .putString("name", fresh ? update.name : "")
                    .apply();
            if (!fresh) manager(context).cancel(NOTICE); else notifyCached(context);
            return true;
        }
    }

    static void notifyCached(Context context) {
        synchronized (LOCK) {
        Candidate update = cached(context);
        if (update == null || !notificationsAllowed(context)) return;
        SharedPreferences prefs = prefs(context);
        // Separate keys per channel, so a notice from one channel does not suppress the other for
        // the same code.
        String key = update.direct ? "notified-direct" : "notified-play";
        // UpdatePolicy.notify compares the installed version, the candidate and the last notified
        // code for this channel.
        if (!UpdatePolicy.notify(installed(context), update.code,
                prefs.getLong(key, 0))) return;
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent across notices.
        PendingIntent target = PendingIntent.getActivity(context, NOTICE,
                new Intent(context, UpdateNoticeActivity.class).setAction(ACTION)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = update.direct
                ? text(context, "Versioon ", "Version ", "Versión ")
                        + update.name + text(context, ". Puuduta uuendamiseks.",
                                ". Tap to update.", ". Toca para actualizar.")
                : text(context, "Puuduta, et uuendada Google Plays.",
                        "Tap to update in Google Play.",
                        "Toca para actualizar en Google Play.");
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title(context))
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setContentIntent(target).setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false).setCategory(Notification.CATEGORY_STATUS).build();
        try {
            manager(context).notify(NOTICE, notification);
            // The notified code is saved only after notify succeeds. A SecurityException leaves it
            // unchanged, so a later call tries again.
            prefs.edit().putLong(key, update.code).apply();
        } catch (SecurityException ignored) {}
        }
    }

    static void open(Context context, Candidate update) {
        // A direct candidate uses its own download link only while the build still counts as
        // direct; otherwise the Play page is used.
        String url = update.direct && AppUpdates.directDownload(context)
                ? update.url() : AppUpdates.PLAY;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Direct candidates open in whatever handles the URL, without targeting the Play Store
        // app.
        if (update.direct) { context.startActivity(intent); return; }
        intent.setPackage("com.android.vending");
        // The Play Store app is tried first. If it is missing, the package is cleared and any app
        // that can view the link opens it.
        try { context.startActivity(intent); }
        catch (ActivityNotFoundException ignored) {
            intent.setPackage(null); context.startActivity(intent);
        }
    }
}
