// The phone that runs the app under Robolectric, for PhoneHost and the tests: it grants what a user
// grants, starts MainActivity as a launcher does, types into its fields and reads what the screen shows.
package ee.talnotor.abiline;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private Phone(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** What a user allows on a new phone, and the Keystore that Vault needs. */
    public static Application prepare() {
        AndroidKeyStoreStub.install();
        CalendarStub.install();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowAlarmManager.setAutoSchedule(true);
        // The phone's clock starts at the machine's real time (java.time reads the real clock).
        long real = java.time.Instant.now().toEpochMilli();
        if (real > clock()) SystemClock.setCurrentTimeMillis(real);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.SCHEDULE_EXACT_ALARM);
        return app;
    }

    /** The phone's clock, as the app reads it. */
    public static long clock() { return ShadowSystem.currentTimeMillis(); }

    /** N minutes pass: the clock moves and due alarms fire. */
    public void waitMinutes(int minutes) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
        settleBroadcasts();
    }

    /** Receivers finish their work on threads of their own; this waits for them. */
    public void settleBroadcasts() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread.getName().startsWith("abiline-") || thread.getName().startsWith("spoken-") || thread.getName().startsWith("geo-"))
                    running |= thread.isAlive();
            if (!running) break;
            Thread.sleep(20);
        }
        settle();
    }

    /** The phone's location becomes this point. */
    public void arrive(double lat, double lon) throws Exception {
        ProximityLocationManager.arrive(activity, lat, lon);
        settleBroadcasts();
    }

    private final Set<String> seen = new HashSet<>();

    /** Notifications posted since the last call, as TITLE | TEXT. */
    public List<String> newNotifications() {
        List<String> out = new ArrayList<>();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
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
        long end = System.currentTimeMillis() + 30_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (MainActivity.BUSY.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (MainActivity.BUSY.get() == 0) return;
            }
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
    }

    /** Types a command and presses the keyboard's action key. */
    public void type(String command) {
        activity.commandField.setText(command);
        activity.commandField.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
    }

    /** Types into the visible field whose hint is the given text. */
    public void fill(String hint, String value) {
        for (View view : views(activity.getWindow().getDecorView()))
            if (view instanceof EditText && view.isShown() && hint.equals(String.valueOf(((EditText) view).getHint()))) {
                ((EditText) view).setText(value);
                return;
            }
        throw new IllegalArgumentException("No field " + hint);
    }

    /** Taps the visible button or switch with this label. */
    public void tap(String label) {
        for (View view : views(activity.getWindow().getDecorView()))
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
        for (View view : views(activity.getWindow().getDecorView())) {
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
