/*
 * Listens to the system notification stream and keeps a static handle to whichever instance is
 * currently connected, so static helpers can read active notifications on demand. snapshotData
 * checks stored consent, the enabled app list, listener access and the live connection in that
 * order, then filters active notifications down to message-like ones from enabled apps. It turns
 * them into MessageNotices items, optionally with a text preview, and lets MessageNotices pick and
 * format them. The result is a Snapshot holding display text, the visible count and the pieces to
 * speak.
 */
package ee.talnotor.abiline;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public final class MessageNotificationListener extends NotificationListenerService {
    /**
     * Holds the live instance or null; volatile so callers on other threads see connect and
     * disconnect promptly.
     */
    private static volatile MessageNotificationListener connected;

    @Override
    public void onListenerConnected() {
        connected = this;
    }

    @Override
    public void onListenerDisconnected() {
        // Cleared only if it still points at this instance, so a newer connected instance is not
        // wiped by an older one shutting down.
        if (connected == this) connected = null;
    }

    @Override
    public void onDestroy() {
        if (connected == this) connected = null;
        super.onDestroy();
    }

    static boolean access(Context context) {
        ComponentName component = new ComponentName(context, MessageNotificationListener.class);
        // From API 27 the system answers directly; earlier versions read the secure setting, a
        // colon-separated list of flattened component names, and compare each entry with this
        // service.
        if (Build.VERSION.SDK_INT >= 27)
            return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .isNotificationListenerAccessGranted(component);
        String enabled = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (enabled == null) return false;
        // unflattenFromString gives null for a malformed entry, which never equals the component,
        // so bad entries are simply passed over.
        for (String value : enabled.split(":"))
            if (component.equals(ComponentName.unflattenFromString(value))) return true;
        return false;
    }

    static boolean ready() {
        return connected != null;
    }

    static String text(CharSequence value) {
        if (value == null) return "";
        // Replaces every control character except newline with a space, then trims. Example:
        // "a\tb\n" becomes "a b".
        return value.toString().replaceAll("[\\p{Cntrl}&&[^\n]]", " ").trim();
    }

    static String preview(Notification notification) {
        // Any runtime failure while reading extras or the messaging style falls back to the fixed
        // "content not visible" text instead of failing the whole snapshot.
        try { return previewText(notification); }
        catch (RuntimeException ignored) { return I18n.t("Sõnumi sisu pole teavituses nähtav."); }
    }

    private static String previewText(Notification notification) {
        Bundle extras = notification.extras;
        if (extras == null) return "";
        String title = text(extras.getCharSequence(Notification.EXTRA_TITLE));
        // Big text is preferred because it usually holds the full body; the short text is used
        // only when big text is blank.
        String body = text(extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        if (body.isEmpty()) body = text(extras.getCharSequence(Notification.EXTRA_TEXT));
        Parcelable[] rawMessages = extras.getParcelableArray(Notification.EXTRA_MESSAGES);
        // When a messages array exists, the extracted messaging-style list replaces the body; if
        // that list comes out empty, the big or short text found above stays.
        if (rawMessages != null) {
            NotificationCompat.MessagingStyle style =
                    NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification);
            List<NotificationCompat.MessagingStyle.Message> messages = style == null
                    ? Collections.emptyList() : style.getMessages();
            if (!messages.isEmpty()) {
                StringBuilder recent = new StringBuilder();
                // Keeps at most the last five messages. Example: with 8 messages first is 3, so
                // indices 3 to 7 are read and the introductory sentence is added.
                int first = Math.max(0, messages.size() - 5);
                if (first > 0) recent.append(I18n.t("Viimased viis teavituses olevat sõnumit. "));
                for (int i = first; i < messages.size(); i++) {
                    NotificationCompat.MessagingStyle.Message message = messages.get(i);
                    String sender = text(message.getSender());
                    String messageText = text(message.getText());
                    if (messageText.isEmpty()) messageText = I18n.t("Manus või peidetud sisu.");
                    recent.append(sender.isEmpty() ? "" : sender + ": ").append(messageText).append(". ");
                }
                body = recent.toString();
            }
        } else if (body.isEmpty()) {
            CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if (lines != null) {
                StringBuilder recent = new StringBuilder();
                for (CharSequence line : lines) {
                    // The length check runs before each append, so the result can pass 600
                    // characters by up to one line.
                    if (recent.length() > 600) break;
                    recent.append(text(line)).append(". ");
                }
                body = recent.toString();
            }
        }
        String result = (title.isEmpty() ? "" : title + ". ")
                + (body.isEmpty() ? I18n.t("Sõnumi sisu pole teavituses nähtav.") : body);
        // Capped at 700 characters, with a localized note appended after the cut.
        return result.length() > 700 ? result.substring(0, 700) + I18n.t(". Eelvaade on lühendatud.") : result;
    }

    static String snapshot(Context context, boolean includeContent) throws Exception {
        return snapshotData(context, includeContent).text;
    }

    static Snapshot snapshotData(Context context, boolean includeContent) throws Exception {
        // Nothing is read until the stored notification consent flag is true; it defaults to
        // false.
        if (!context.getSharedPreferences("privacy-consent", Context.MODE_PRIVATE).getBoolean("notifications", false))
            return new Snapshot(PrivacyText.pick(
                "Luba sõnumite lugemine Seadetes.",
                "Enable message reading in Settings.",
                "Activa la lectura de mensajes en Ajustes."), 0);
        LinkedHashMap<String, String> catalogue = NoticeApps.enabled(context);
        // With no enabled apps, a plain count request gets an empty string while a content request
        // gets the switched-off sentence.
        if (catalogue.isEmpty()) return new Snapshot(
                includeContent ? I18n.t("Sõnumite teavitused on abilise ülevaates välja lülitatud.") : "", 0);
        if (!access(context)) return new Snapshot(
                I18n.t("Sõnumite teavituste lugemiseks luba teavitustele juurdepääs nupust Sõnumite teavitused."), 0);
        MessageNotificationListener listener = connected;
        if (listener == null) return new Snapshot(
                I18n.t("Sõnumite teavituste ühendus pole veel valmis. Ava Sõnumite teavitused ja proovi uuesti."), 0);
        StatusBarNotification[] active;
        try {
            active = listener.getActiveNotifications();
        } catch (RuntimeException ignored) {
            return new Snapshot(I18n.t("Sõnumite teavitusi ei saanud praegu kontrollida."), 0);
        }
        // Rechecked after the call because the service may have disconnected or been replaced
        // while it ran.
        if (active == null || connected != listener)
            return new Snapshot(I18n.t("Sõnumite teavituste ühendus katkes. Proovi uuesti."), 0);
        List<MessageNotices.Item> notices = new ArrayList<>();
        for (StatusBarNotification sbn : active) {
            if (!catalogue.containsKey(sbn.getPackageName())) continue;
            Notification notification = sbn.getNotification();
            // Ongoing, call, service and progress notifications are skipped. Any other non-message
            // category passes only if it carries a messages array, while a null category always
            // passes.
            if (notification == null || (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0) continue;
            if (Notification.CATEGORY_CALL.equals(notification.category)) continue;
            if (Notification.CATEGORY_SERVICE.equals(notification.category)) continue;
            if (Notification.CATEGORY_PROGRESS.equals(notification.category)) continue;
            if (notification.category != null && !Notification.CATEGORY_MESSAGE.equals(notification.category)
                    && (notification.extras == null
                    || notification.extras.getParcelableArray(Notification.EXTRA_MESSAGES) == null)) continue;
            notices.add(new MessageNotices.Item(sbn.getKey(), sbn.getPackageName(), sbn.getGroupKey(),
                    (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0,
                    sbn.getPostTime(), includeContent ? preview(notification) : ""));
        }
        // Access or the connection may have been lost during the scan, so both are checked again
        // before anything is returned.
        if (!access(context) || connected != listener)
            return new Snapshot(I18n.t("Teavitustele juurdepääs katkes."), 0);
        // The enabled list is read again, so apps switched off during the scan are dropped by
        // select.
        LinkedHashMap<String, String> readable = NoticeApps.enabled(context);
        List<MessageNotices.Item> visible = MessageNotices.select(notices, readable.keySet());
        List<String> sequence = includeContent ? MessageNotices.readSequence(visible, readable) : new ArrayList<>();
        String message = includeContent
                ? MessageNotices.read(visible, readable) : MessageNotices.summary(visible, readable);
        // When per-notice pieces exist, the displayed text is those pieces joined, which matches
        // what is spoken.
        if (includeContent && !sequence.isEmpty()) message = String.join("\n\n", sequence);
        return new Snapshot(message, visible.size(),
                sequence.isEmpty() ? Collections.singletonList(message) : sequence);
    }

    /**
     * Result of a snapshot: count is the number of visible notices, and speech lists the texts to
     * speak in order; the two-argument form speaks just the text.
     */
    static final class Snapshot {
        final String text;
        final int count;
        final List<String> speech;

        Snapshot(String text, int count) {
            this(text, count, Collections.singletonList(text));
        }

        Snapshot(String text, int count, List<String> speech) {
            this.text = text;
            this.count = count;
            this.speech = speech;
        }
    }
}
