/*
 * Foreground service that keeps a queue of reminders and plays them one at a time. Each start
 * command enqueues the decoded item and begins next only when nothing is current. next checks
 * ringer, Do Not Disturb and volume, then a background thread checks validity and consent and, for
 * Estonian, fetches cloud audio; back on the main thread beginPlayback requests audio focus and
 * either speaks through TextToSpeech or plays the MP3 bytes. Every path ends in complete, which
 * shows the fallback notification when skipped, records the result, releases resources and moves
 * on. Each callback carries a generation token and is ignored once generation has moved past it.
 */
package ee.talnotor.abiline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Set;

/** Plays queued spoken reminders one at a time, falling back to a notification. */
public final class SpokenAlertService extends Service {
	/**
	 * Fixed id for the foreground notification; the negative value stays apart from the
	 * per-reminder notification ids.
	 */
	static final int FOREGROUND_ID = -870001;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayDeque<SpokenAlertPlan.Item> queue = new ArrayDeque<>();
	private TextToSpeech tts;
	private MediaPlayer player;
	private File audio;
	private AudioFocusRequest focus;
	private PowerManager.WakeLock wake;
	private SpokenAlertPlan.Item current;
	/**
	 * Set only once audio has actually started; complete uses it to pick the result text and to
	 * clear the stored error.
	 */
	private boolean played = false;
	private boolean destroyed = false;
	/**
	 * Raised in next and again in cleanup; callbacks capture its value and act only while it still
	 * matches.
	 */
	private int generation = 0;
	/**
	 * Posted for 90 seconds in next; if playback has not finished by then the item ends as
	 * skipped.
	 */
	private final Runnable timeout = () -> complete(true);

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		// The notification's Stop action clears the queue so nothing further plays once the
		// service is stopped.
		if (intent != null && "STOP".equals(intent.getAction())) {
			queue.clear();
			stopSelf();
			return START_NOT_STICKY;
		}
		SpokenAlerts.channel(this);
		PendingIntent stopIntent = PendingIntent.getService(this, 0,
			new Intent(this, SpokenAlertService.class).setAction("STOP"),
			PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(this, "spoken_playback")
			.setSmallIcon(android.R.drawable.ic_popup_reminder)
			.setContentTitle(SpokenAlerts.title(this))
			.setContentText(SpokenAlerts.english(this)
				? I18n.es("Preparing / reading reminder")
				: "Valmistan ette / loen meeldetuletust")
			.setVisibility(Notification.VISIBILITY_PRIVATE)
			.setOnlyAlertOnce(true)
			.setOngoing(true)
			.addAction(new Notification.Action.Builder(android.R.drawable.ic_media_pause,
				SpokenAlerts.english(this) ? I18n.es("Stop") : "Peata", stopIntent).build());
		if (Build.VERSION.SDK_INT >= 31)
			builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
		Notification notice = builder.build();
		// startForeground runs before the enabled check because a service started with
		// startForegroundService has to enter the foreground promptly, even when it is about to
		// stop.
		if (Build.VERSION.SDK_INT >= 29)
			startForeground(FOREGROUND_ID, notice,
				android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
		else startForeground(FOREGROUND_ID, notice);
		if (!SpokenAlerts.enabled(this)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		try {
			// A missing or undecodable item adds nothing; next then stops the service if the queue
			// is empty.
			if (intent != null && intent.hasExtra("item"))
				queue.add(SpokenAlerts.decode(intent.getStringExtra("item")));
		} catch (Exception ignored) {}
		// A busy service keeps the new item queued until complete calls next.
		if (current == null) next();
		return START_NOT_STICKY;
	}

	private void next() {
		if (destroyed) return;
		if (!SpokenAlerts.enabled(this) || queue.isEmpty()) {
			stopSelf();
			return;
		}
		SpokenAlertPlan.Item item = queue.remove();
		current = item;
		played = false;
		// If generation was 3, this item's token is 4; cleanup later raises generation to 5, so
		// late callbacks carrying 4 do nothing.
		int token = ++generation;
		handler.postDelayed(timeout, 90_000);
		// The wake lock times out after 120 seconds, longer than the 90-second item timeout;
		// cleanup releases it, so each item takes a new one.
		if (wake == null) {
			wake = ((PowerManager) getSystemService(POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "abiline:spoken-alert");
			wake.acquire(120_000);
		}
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		NotificationManager policy = SpokenAlerts.manager(this);
		// Silent or vibrate mode, any Do Not Disturb filter, zero media volume or a refusal from
		// MainActivity ends the item without the fallback notification and records it as skipped
		// with the notification kept.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL
			|| policy.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL
			|| audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
			|| !MainActivity.prepareSpokenAlert()) {
			complete(false);
			return;
		}
		new Thread(() -> {
			try {
				// Validity is checked before and again after synthesis, because the network call
				// can take long enough for the reminder to change.
				if (!SpokenAlerts.stillValid(this, item)) {
					handler.post(() -> { if (token == generation) complete(false); });
					return;
				}
				boolean english = SpokenAlerts.english(this);
				SharedPreferences consent = getSharedPreferences("privacy-consent", MODE_PRIVATE);
				// English speech needs the "speech-phone" consent and Estonian the "speech-cloud"
				// one; a missing consent throws and ends as a skipped item with the message
				// stored.
				if (!consent.getBoolean(english ? "speech-phone" : "speech-cloud", false))
					throw new IOException("Speech consent required in Settings");
				byte[] cloudAudio = null;
				if (!english) {
					Vault vault = new Vault(this);
					SharedPreferences personal = getSharedPreferences("personal", MODE_PRIVATE);
					String preferredVoice = personal.getString("estonian-voice",
						personal.getBoolean("male-voice", false) ? "male" : "female");
					// The saved voice maps to a style value: "male" gives 0, "cartoon" gives 1,
					// any other value gives 4.
					cloudAudio = CloudSpeech.synthesize(item.speech(false),
						vault.get("region"), vault.get("azure"), preferredVoice.equals("male"),
						preferredVoice.equals("male") ? 0 : preferredVoice.equals("cartoon") ? 1 : 4);
				}
				// Stays null for English, which is spoken by TextToSpeech instead.
				final byte[] data = cloudAudio;
				if (!SpokenAlerts.stillValid(this, item)) {
					handler.post(() -> { if (token == generation) complete(false); });
					return;
				}
				handler.post(() -> {
					if (destroyed || token != generation) return;
					if (!SpokenAlerts.enabled(this)) {
						complete(false);
						return;
					}
					// The english flag becomes the spoken argument, choosing TextToSpeech over MP3
					// playback.
					beginPlayback(item, data, english, token, 0);
				});
			} catch (Exception e) {
				handler.post(() -> {
					if (destroyed || token != generation) return;
					SpokenAlerts.prefs(this).edit().putString("error",
						e.getMessage() == null ? I18n.es("Speech failed") : e.getMessage()).apply();
					complete(true);
				});
			}
		}, "spoken-audio").start();
	}

	private void beginPlayback(SpokenAlertPlan.Item item, byte[] data, boolean spoken,
		int token, int attempt) {
		if (destroyed || token != generation) return;
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		NotificationManager policy = SpokenAlerts.manager(this);
		// Rechecked because settings or volume may have changed while the audio was prepared.
		if (!SpokenAlerts.enabled(this)
			|| audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL
			|| policy.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL
			|| audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			complete(false);
			return;
		}
		if (!audioFocus()) {
			// Up to five requests in all, 250 ms apart (about one second), before the error is
			// stored and the item skipped.
			if (attempt < 4)
				handler.postDelayed(() ->
					beginPlayback(item, data, spoken, token, attempt + 1), 250);
			else {
				SpokenAlerts.prefs(this).edit().putString("error",
					SpokenAlerts.english(this)
						? I18n.es("Android did not allow background speech. Tap Read aloud in the notification.")
						: "Android ei lubanud taustal ettelugemist. Vajuta teavitusel Loe ette.").apply();
				complete(true);
			}
			return;
		}
		if (spoken) speak(item.speech(true), token);
		else play(data, token);
	}

	private boolean audioFocus() {
		AudioAttributes attributes = new AudioAttributes.Builder()
			.setUsage(AudioAttributes.USAGE_MEDIA)
			.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
			.build();
		// The listener keeps the token of the item it was built for; the request is reused across
		// retries for that item and cleared by cleanup.
		int token = generation;
		if (focus == null)
			focus = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
				.setAudioAttributes(attributes)
				.setOnAudioFocusChangeListener(change -> {
					// Any focus loss (a negative change) drops the whole queue and ends the
					// current item without the fallback notification.
					if (change < 0 && token == generation) {
						queue.clear();
						complete(false);
					}
				}, handler).build();
		return ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(focus)
			== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	private void play(byte[] data, int token) {
		try {
			// The bytes go to a temporary file in the cache directory because the player is given
			// a file path; cleanup deletes it.
			audio = File.createTempFile("alert-", ".mp3", getCacheDir());
			try (FileOutputStream output = new FileOutputStream(audio)) { output.write(data); }
			player = new MediaPlayer();
			player.setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
			player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
			player.setDataSource(audio.getAbsolutePath());
			player.setOnCompletionListener(mp -> {
				if (token == generation) complete(false);
			});
			// Returning true marks the error as handled, so the completion listener does not also
			// run.
			player.setOnErrorListener((mp, what, extra) -> {
				if (token == generation) complete(true);
				return true;
			});
			// prepare is synchronous; any failure here ends the item as skipped.
			player.prepare();
			player.start();
			played = true;
		} catch (Exception e) {
			complete(true);
		}
	}

	private void speak(String text, int token) {
		// The init callback is moved onto the handler; a null tts means cleanup already ran for
		// this item.
		tts = new TextToSpeech(this, status -> handler.post(() -> {
			if (destroyed || token != generation || tts == null) return;
			// Initialisation failure or a negative setLanguage result (language missing or
			// unsupported) skips the item.
			if (status != TextToSpeech.SUCCESS || tts.setLanguage(I18n.locale()) < 0) {
				complete(true);
				return;
			}
			SharedPreferences personal = getSharedPreferences("personal", MODE_PRIVATE);
			String role = I18n.voicePrefix() + "-role";
			// The voice name is stored under the prefix plus "-voice-" plus the saved role; when
			// none is stored the engine default voice is used.
			String chosen = personal.getString(I18n.voicePrefix() + "-voice-"
				+ personal.getString(role, ""), "");
			if (!chosen.isEmpty()) {
				Voice match = null;
				Set<Voice> voices = tts.getVoices();
				if (voices != null)
					for (Voice voice : voices) if (chosen.equals(voice.getName())) match = voice;
				// A chosen voice that is absent or rejected skips the item rather than falling
				// back to the default voice.
				if (match == null || tts.setVoice(match) == TextToSpeech.ERROR) {
					complete(true);
					return;
				}
			}
			tts.setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override public void onStart(String utterance) {
					// played is set on start, so a later completion is recorded as read aloud.
					handler.post(() -> { if (token == generation) played = true; });
				}
				@Override public void onDone(String utterance) {
					handler.post(() -> { if (token == generation) complete(false); });
				}
				@Override public void onError(String utterance) {
					handler.post(() -> { if (token == generation) complete(true); });
				}
			});
			// The utterance id includes the token; QUEUE_FLUSH drops anything the engine still had
			// queued.
			if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "alert-" + token)
				== TextToSpeech.ERROR) complete(true);
		}));
	}

	private void complete(boolean skipped) {
		if (destroyed) return;
		// The stored error is cleared only after a finished playback that actually started.
		if (played && !skipped) SpokenAlerts.prefs(this).edit().remove("error").apply();
		if (skipped && current != null && SpokenAlerts.enabled(this) && SpokenAlerts.allowed(this))
			SpokenAlerts.manager(this).notify(SpokenAlerts.notificationId(current),
				SpokenAlerts.notification(this, current, true));
		if (current != null) {
			boolean english = SpokenAlerts.english(this);
			// Skipped wins over played, and a finished item that never started is recorded as
			// skipped with the notification kept.
			String result = skipped ? (english ? I18n.es("Voice unavailable; notification shown") : "Heli puudus; teavitus kuvatud")
				: played ? (english ? I18n.es("Read aloud") : "Ette loetud")
				: (english ? I18n.es("Speech skipped; notification retained") : "Ettelugemine vahele jäetud; teavitus alles");
			SpokenAlerts.prefs(this).edit().putString("last-result",
				Notes.date(System.currentTimeMillis()) + " · " + result).apply();
		}
		cleanup();
		// current is cleared before next, so next either starts the following item or stops the
		// service.
		current = null;
		next();
	}

	private void cleanup() {
		// Raising generation invalidates every pending callback for the finished item, including
		// posts from its background thread.
		generation++;
		handler.removeCallbacks(timeout);
		if (player != null) {
			player.release();
			player = null;
		}
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
		}
		if (audio != null) {
			audio.delete();
			audio = null;
		}
		if (focus != null) {
			((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocusRequest(focus);
			focus = null;
		}
		if (wake != null) {
			if (wake.isHeld()) wake.release();
			wake = null;
		}
	}

	@Override public void onDestroy() {
		// Set first so any complete or next that still arrives returns at once.
		destroyed = true;
		queue.clear();
		cleanup();
		MainActivity.finishSpokenAlert();
		// Removes the foreground notification along with leaving the foreground state.
		stopForeground(STOP_FOREGROUND_REMOVE);
		super.onDestroy();
	}

	@Override public IBinder onBind(Intent intent) {
		return null;
	}
}
