// The phone that runs the app under Robolectric, for PhoneHost and the tests: it grants what a user
// grants, starts MainActivity as a launcher does, types into its fields and reads what the screen shows;
// it opens what a tapped notification opens, runs due jobs and restarts as a switched-off phone does.
package ee.talnotor.abiline;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {
    /** The app's main screen; a notification that opens MainActivity, or a restart, replaces it. */
    public ActivityController<MainActivity> controller;
    /** Another of the app's screens in front of MainActivity (SpokenAlertActivity, UpdateNoticeActivity). */
    private ActivityController<? extends Activity> other;
    /** The app finished itself (finishAndRemoveTask); the launcher starts it again. */
    private boolean closed;
    private final List<String> opened = new ArrayList<>();
    /** When each pending periodic job last ran or was first seen, on the phone's clock. */
    private final Map<Integer, Long> jobsSince = new HashMap<>();

    private final MessageNotificationListener listener;
    private int noticeId;

    private Phone(ActivityController<MainActivity> controller) {
        this.controller = controller;
        // The phone binds the app's notification listener, as it does once access is granted.
        listener = Robolectric.buildService(MessageNotificationListener.class).create().get();
        listener.onListenerConnected();
    }

    /** Another app posts a message notification. */
    public void notice(String pkg, String title, String text) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "messages").setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.sym_action_chat).setCategory(Notification.CATEGORY_MESSAGE).build();
        shadowOf(listener).addActiveNotification(pkg, ++noticeId, notification);
    }

    /** A WAV file plays for as long as its samples last; other audio for a second. */
    private static int playMillis(org.robolectric.shadows.util.DataSource source) {
        try {
            java.lang.reflect.Field path = org.robolectric.shadows.util.DataSource.class.getDeclaredField("dataSource");
            path.setAccessible(true);
            java.io.File file = new java.io.File((String) path.get(source));
            byte[] header = new byte[44];
            try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
                if (in.read(header) == 44 && new String(header, 0, 4, java.nio.charset.StandardCharsets.US_ASCII).equals("RIFF")) {
                    int rate = java.nio.ByteBuffer.wrap(header, 24, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
                    return (int) Math.max(1, (file.length() - 44) * 1000 / (rate * 2L));
                }
            }
        } catch (Exception ignored) {}
        return 1000;
    }

    /** The app's screen now; a theme change recreates it. */
    public MainActivity activity() { return controller.get(); }

    /** The screen in front: MainActivity, or another of the app's activities that it or a notification opened. */
    public Activity front() { return other != null ? other.get() : activity(); }

    public boolean closed() { return closed; }

    /** The user starts the app from the launcher. */
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        closed = false;
        settle();
    }

    /** Web pages that another app opened since the last call. */
    public List<String> opened() {
        List<String> out = new ArrayList<>(opened);
        opened.clear();
        return out;
    }

    /**
     * What the app (or a tapped notification) started: the app's own activities come to the front,
     * a web page opens in another app. A finished screen leaves; a finished MainActivity closes the app.
     */
    public void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) { opened.add(intent.getDataString()); continue; }
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) continue;
            closeOther();
            if (intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                if (!closed) controller.pause().stop().destroy();
                controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
                closed = false;
            } else {
                if (closed) launch();
                other = Robolectric.buildActivity(appClass(intent.getComponent().getClassName(), Activity.class), intent).setup();
            }
            settle();
        }
        if (other != null && other.get().isFinishing()) closeOther();
        if (other == null && !closed && activity().isFinishing()) {
            controller.pause().stop().destroy();
            closed = true;
        }
    }

    private void closeOther() {
        if (other == null) return;
        other.pause().stop().destroy();
        other = null;
    }

    /** Taps the newest notification with this title, or its action button, as the phone does: its PendingIntent is sent. */
    public void tapNotification(String title, String button) throws Exception {
        NotificationManager manager = notifications();
        StatusBarNotification found = null;
        for (StatusBarNotification posted : manager.getActiveNotifications())
            if (title.equals(String.valueOf(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && (found == null || posted.getNotification().when >= found.getNotification().when)) found = posted;
        if (found == null) throw new IllegalArgumentException("No notification " + title);
        PendingIntent target = found.getNotification().contentIntent;
        if (button != null) {
            target = null;
            if (found.getNotification().actions != null)
                for (Notification.Action action : found.getNotification().actions)
                    if (button.equals(String.valueOf(action.title))) target = action.actionIntent;
            if (target == null) throw new IllegalArgumentException("No button " + button);
        } else if ((found.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(found.getTag(), found.getId());
        if (target == null) return;
        target.send();
        settleBroadcasts();
        follow();
    }

    /** The phone restarts: alarms, proximity alerts and pending jobs that do not persist are gone, BOOT_COMPLETED reaches the app, the launcher starts it. */
    public void reboot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        closeOther();
        if (!closed) controller.pause().stop().destroy();
        closed = true;
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            if (alarm.operation != null) alarms.cancel(alarm.operation);
            else if (alarm.onAlarmListener != null) alarms.cancel(alarm.onAlarmListener);
        ProximityLocationManager.clear();
        for (String name : new ArrayList<>(SERVICES.keySet())) stopService(name);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : jobs.getAllPendingJobs()) if (!job.isPersisted()) jobs.cancel(job.getId());
        jobsSince.clear();
        notifications().cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settleBroadcasts();
        launch();
    }

    /** Periodic jobs whose period has passed run, as the phone's job scheduler runs them. */
    private void runDueJobs() {
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        long now = clock();
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (!job.isPeriodic()) continue;
            long since = jobsSince.computeIfAbsent(job.getId(), id -> now);
            if (now - since < job.getIntervalMillis()) continue;
            jobsSince.put(job.getId(), now);
            JobService service = Robolectric.buildService(appClass(job.getService().getClassName(), JobService.class)).create().get();
            service.onStartJob(new android.app.job.JobParameters(null, "", job.getId(), job.getExtras(), new Bundle(), null, 0, false, false, false, null, null, null));
        }
    }

    /** What a user allows on a new phone, what it has installed, and the stand-ins it needs. */
    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        AndroidKeyStoreStub.install();
        CalendarStub.install();
        ProximityLocationManager.clear();
        SERVICES.clear();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowAlarmManager.setAutoSchedule(true);
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        ShadowAudioRecord.setSource(MICROPHONE);
        // The phone has an acoustic echo canceller, so StopListener can hear "stop" while the app reads aloud.
        if (!android.media.audiofx.AcousticEchoCanceler.isAvailable())
            org.robolectric.shadows.ShadowAudioEffect.addEffect(new android.media.audiofx.AudioEffect.Descriptor(
                    android.media.audiofx.AudioEffect.EFFECT_TYPE_AEC.toString(), "d2b5e2a0-1c4f-4d43-9a3b-0c6f5b7e8a11",
                    android.media.audiofx.AudioEffect.EFFECT_PRE_PROCESSING, "Echo canceller", "phone"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(playMillis(source), 0));
        // A phone in normal mode: ringer on, no Do Not Disturb, media volume up.
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notices.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(android.media.AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 7, 0);
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.forLanguageTag("es-ES"));
        // The phone's clock starts at the machine's real time (java.time reads the real clock).
        long real = java.time.Instant.now().toEpochMilli();
        if (real > clock()) SystemClock.setCurrentTimeMillis(real);
        shadowOf(notices).setNotificationListenerAccessGranted(new android.content.ComponentName(app, MessageNotificationListener.class), true);
        android.content.pm.PackageInfo telegram = new android.content.pm.PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        telegram.applicationInfo = new android.content.pm.ApplicationInfo();
        telegram.applicationInfo.packageName = telegram.packageName;
        telegram.applicationInfo.nonLocalizedLabel = "Telegram";
        shadowOf(app.getPackageManager()).installPackage(telegram);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.SCHEDULE_EXACT_ALARM);
        return app;
    }

    /** The phone's clock, as the app reads it. */
    public static long clock() { return ShadowSystem.currentTimeMillis(); }

    /** N minutes pass: the clock moves and due alarms fire. */
    public void waitMinutes(int minutes) throws Exception {
        // In slices of five seconds, so alarms fire near their time and speech plays as the clock moves.
        for (int slice = 0; slice < minutes * 12; slice++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            runDueJobs();
            settleBroadcasts();
        }
        follow();
    }

    /** Receivers and services finish their work on threads of their own; this waits for them. */
    public void settleBroadcasts() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            settle();
            boolean running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if ((thread.getName().startsWith("abiline-") && !thread.getName().startsWith("abiline-stop-")) || thread.getName().startsWith("spoken-")
                        || thread.getName().startsWith("geo-") || thread.getName().startsWith("update-"))
                    running |= thread.isAlive();
            if (!running) break;
            Thread.sleep(20);
        }
        settle();
    }

    /** The phone's location becomes this point. */
    public void arrive(double lat, double lon) throws Exception {
        ProximityLocationManager.arrive(RuntimeEnvironment.getApplication(), lat, lon);
        settleBroadcasts();
    }

    private final Set<String> seen = new HashSet<>();

    /** Notifications posted since the last call, as TITLE | TEXT. */
    public List<String> newNotifications() {
        List<String> out = new ArrayList<>();
        NotificationManager manager = notifications();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            String line = notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (seen.add(line + notification.when)) out.add(line);
        }
        return out;
    }

    public static Phone start() { return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)); }

    public static Phone start(Intent intent) {
        prepare();
        Phone phone = new Phone(Robolectric.buildActivity(MainActivity.class, intent).setup());
        phone.settle();
        return phone;
    }

    /** Lets the main thread and the app's background work run until both are quiet. */
    public void settle() {
        // Real time: the phone's own clock is the one this loop moves.
        long end = java.time.Instant.now().toEpochMilli() + 30_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            startServices();
            if (MainActivity.BUSY.get() == (MICROPHONE.waiting() ? 1 : 0)) {
                // Lets short media play out and delayed steps run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                startServices();
                if (MainActivity.BUSY.get() == (MICROPHONE.waiting() ? 1 : 0)) return;
            }
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        } while (java.time.Instant.now().toEpochMilli() < end);
    }

    private static final Set<Object> READY_VOICES = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** The app's running services by class: a start reaches the running one, a stopped one ends with its foreground notification. */
    private static final Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> SERVICES = new HashMap<>();
    private static int startId;

    /** Services the app started run as the phone runs them, and the phone's voice engine reports ready. */
    private void startServices() {
        android.speech.tts.TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && READY_VOICES.add(tts) && shadowOf(tts).getOnInitListener() != null)
            shadowOf(tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> running = SERVICES.get(name);
            if (running == null) SERVICES.put(name, running = Robolectric.buildService(appClass(name, android.app.Service.class), intent).create());
            running.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) stopService(intent.getComponent().getClassName());
        for (String name : new ArrayList<>(SERVICES.keySet()))
            if (shadowOf(SERVICES.get(name).get()).isStoppedBySelf()) stopService(name);
    }

    private static void stopService(String name) {
        org.robolectric.android.controller.ServiceController<? extends android.app.Service> running = SERVICES.remove(name);
        if (running == null) return;
        int foreground = shadowOf(running.get()).getLastForegroundNotificationId();
        running.destroy();
        if (foreground != 0) notifications().cancel(foreground);
    }

    /** One of the app's components, by the class name that an intent or a job names. */
    private static <T> Class<? extends T> appClass(String name, Class<T> kind) {
        try {
            return Class.forName(name).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The phone's microphone: the host's speech, then silence, then nothing until the next speech. */
    static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final java.util.ArrayDeque<byte[]> pending = new java.util.ArrayDeque<>();
        private byte[] current = new byte[0];
        private int position;
        /** When a read last found nothing to give, in real time: by a command's recording, and by StopListener. */
        private volatile long starved, stopStarved;

        /** The app records a command or dictation and nobody speaks. */
        boolean waiting() { return java.time.Instant.now().toEpochMilli() - starved < 200; }

        /** StopListener reads the microphone while the app reads aloud. */
        boolean stopListening() { return java.time.Instant.now().toEpochMilli() - stopStarved < 200; }

        /** The speech has been read; the silence after it is being read. */
        synchronized boolean heard() { return pending.isEmpty(); }

        synchronized void say(byte[] pcm) {
            pending.add(pcm);
            pending.add(new byte[2 * 32000]);
            starved = 0;
            stopStarved = 0;
        }

        /** What no listening took is gone. */
        synchronized void clear() {
            pending.clear();
            position = current.length;
        }

        @Override public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            if (position >= current.length) {
                if (pending.isEmpty()) {
                    long now = java.time.Instant.now().toEpochMilli();
                    if (Thread.currentThread().getName().startsWith("abiline-stop-")) stopStarved = now; else starved = now;
                    // A real microphone blocks until it has samples; a short wait keeps readers from spinning.
                    try { wait(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                    return 0;
                }
                current = pending.poll();
                position = 0;
            }
            int count = Math.min(size, current.length - position);
            System.arraycopy(current, position, data, offset, count);
            position += count;
            return count;
        }
    }

    static final Microphone MICROPHONE = new Microphone();

    private int phoneSpoken;

    /**
     * The user taps GIVE COMMAND (unless the app already listens) and says TEXT. The words answer only
     * the listening that this step starts or finds running; when nothing listens they are lost.
     */
    public void voice(String text, SpeechServer speech) throws Exception {
        // The user speaks a moment after the previous step, when the app may already listen again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        if (I18n.english) {
            SpeechRecognizer latest = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
            if (latest == null || shadowOf(latest).isDestroyed()) {
                tapGiveCommand();
                latest = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
                if (latest == null || shadowOf(latest).isDestroyed()) return;
            }
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
            shadowOf(latest).triggerOnResults(results);
        } else {
            if (!MICROPHONE.waiting() && !MICROPHONE.stopListening()) tapGiveCommand();
            if (!MICROPHONE.waiting() && !MICROPHONE.stopListening()) return;
            speech.hear(text);
            MICROPHONE.say(SpeechServer.microphone(text));
            // The words reach the listening and its recognition before the app goes on.
            long end = java.time.Instant.now().toEpochMilli() + 20_000;
            while (java.time.Instant.now().toEpochMilli() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (MICROPHONE.heard() && speech.idle() && (speech.answered()
                        || !MICROPHONE.waiting() && !MICROPHONE.stopListening() && MainActivity.BUSY.get() == 0)) break;
                Thread.sleep(20);
            }
            Thread.sleep(100);
        }
        settle();
        MICROPHONE.clear();
        speech.forget();
        // The app goes on a moment: hands-free listens again half a second after a command.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    private void tapGiveCommand() {
        for (View view : views(activity().getWindow().getDecorView()))
            if (view instanceof Button && ((Button) view).getText().toString().replace('\n', ' ').equals(I18n.t("ANNA\nKÄSK").replace('\n', ' '))) {
                view.performClick();
                settle();
                return;
            }
        throw new IllegalStateException("GIVE COMMAND is not shown");
    }

    /** What was spoken since the last call: the phone's voice, then the cloud voice. */
    public List<String> spoken(SpeechServer speech) {
        List<String> out = new ArrayList<>();
        android.speech.tts.TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null) {
            List<String> said = shadowOf(tts).getSpokenTextList();
            if (said.size() < phoneSpoken) phoneSpoken = 0;
            out.addAll(said.subList(phoneSpoken, said.size()));
            phoneSpoken = said.size();
        }
        if (speech != null) synchronized (speech.synthesized) {
            out.addAll(speech.synthesized);
            speech.synthesized.clear();
        }
        return out;
    }

    /** Types a command and presses the keyboard's action key. */
    public void type(String command) {
        if (other != null) {
            // On another of the app's screens the words press its button; otherwise the user goes back to the main screen.
            try {
                tap(command);
                follow();
                return;
            } catch (IllegalArgumentException notThere) {
                closeOther();
            }
        }
        activity().commandField.setText(command);
        activity().commandField.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
    }

    /** Types into the visible field whose hint is the given text. */
    public void fill(String hint, String value) {
        for (View view : views(front().getWindow().getDecorView()))
            if (view instanceof EditText && view.isShown() && hint.equals(String.valueOf(((EditText) view).getHint()))) {
                ((EditText) view).setText(value);
                return;
            }
        throw new IllegalArgumentException("No field " + hint);
    }

    /** Taps the visible button or switch with this label. */
    public void tap(String label) {
        for (View view : views(front().getWindow().getDecorView()))
            if (view instanceof Button && view.isShown() && label.equals(((Button) view).getText().toString().replace("\u00AD", ""))) {
                view.performClick();
                settle();
                return;
            }
        throw new IllegalArgumentException("No button " + label);
    }

    /** The texts the screen shows, in order: labels, buttons, switches with their state, fields with their hint. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View view : views(front().getWindow().getDecorView())) {
            if (!(view instanceof TextView) || !view.isShown()) continue;
            TextView text = (TextView) view;
            String value = text.getText().toString().replace("\u00AD", "");
            if (view instanceof EditText) value = "[" + text.getHint() + ": " + value + "]";
            else if (view instanceof CompoundButton) value = value + (((CompoundButton) view).isChecked() ? " [on]" : " [off]");
            else if (view instanceof Button) value = "(" + value.replace('\n', ' ') + ")";
            if (!value.isEmpty()) out.add(value);
        }
        return out;
    }

    public String screen() { return String.join("\n", texts()); }

    private static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i)));
        return out;
    }
}
