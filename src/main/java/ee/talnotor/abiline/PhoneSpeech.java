/*
 * Drives the phone's speech recognizer and text-to-speech engine, with callbacks and delayed
 * checks posted to a main-looper Handler and outcomes reported through the Result, Failure and
 * VoiceResult callbacks. Each listen or speak first bumps a generation counter through
 * stopRecognition or stopSpeaking. Every later callback compares the generation it captured, and
 * the closed flag, before acting, so events from an earlier request are dropped. The TTS engine
 * starts asynchronously: a speak made before then is parked in pending and run by the init
 * callback, while voice listing polls until it is ready. close cancels both activities and shuts
 * the engine down.
 */
package ee.talnotor.abiline;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Wraps Android's phone speech recognition and text-to-speech services. */
final class PhoneSpeech {
    interface Result { void accept(String text); }
    interface Failure { void accept(int code, String message); }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Locale locale;
    private TextToSpeech tts;
    private Runnable pending;
    private SpeechRecognizer recognizer;
    /**
     * Raised on every stop; a callback acts only while its captured value still equals the current
     * one.
     */
    private int recognitionGeneration = 0, voiceGeneration = 0;
    /**
     * Once systemFallback is set it stays set, so every later listen skips the on-device
     * recognizer.
     */
    private boolean systemFallback = false, initialized = false, failed = false, closed = false;
    // Empty means the installed default voice for the locale.
    String selectedVoice = "";

    PhoneSpeech(Context context) { this(context, Locale.US); }

    PhoneSpeech(Context context, Locale locale) {
        this.locale = locale; this.context = context;
        // The init result is handled on the main thread. Even a failed init runs the parked
        // request, which then reports the failure through its own failed check.
        tts = new TextToSpeech(context, status -> handler.post(() -> {
            if (closed) return;
            initialized = true; failed = status != TextToSpeech.SUCCESS; Runnable next = pending; pending = null; if (next != null) next.run();
        }));
    }

    /**
     * With stopOnly, partial results are requested and a partial result that is a stop command
     * ends recognition early.
     */
    void listen(Runnable ready, Result result, Failure error, boolean stopOnly) {
        stopRecognition();
        // Captured after stopRecognition's increment, so only this recognizer's events pass
        // valid().
        int current = recognitionGeneration;
        try {
            // The on-device recognizer is tried only on Android 12 (API S) or later, when the
            // device offers it and no earlier language failure set systemFallback.
            boolean onDevice = !systemFallback && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && SpeechRecognizer.isOnDeviceRecognitionAvailable(context);
            if (!onDevice && !SpeechRecognizer.isRecognitionAvailable(context)) {
                error.accept(-1, I18n.es("No phone speech recognition service is installed. Enable or install a speech service in your phone settings."));
                return;
            }
            recognizer = onDevice ? SpeechRecognizer.createOnDeviceSpeechRecognizer(context) : SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(new RecognitionListener() {
                private boolean valid() { return !closed && current == recognitionGeneration; }
                private void finish(Bundle b, boolean partial) {
                    if (!valid()) return;
                    ArrayList<String> r = b == null ? null : b.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    String t = r == null || r.isEmpty() ? "" : r.get(0).trim();
                    // Final results always finish; partial ones only when they are a stop command.
                    boolean stop = !partial || stopOnly && (locale.getLanguage().equals("es")
                        ? Arrays.asList("para", "parar", "detente", "stop", "pausa").contains(SpanishCommands.norm(t))
                        : EnglishCommands.clean(t).equalsIgnoreCase("stop"));
                    // Recognition is stopped before the callbacks run, so any further events from
                    // this recognizer fail valid(). Blank text is reported as ERROR_NO_MATCH
                    // rather than as an empty result.
                    if (stop) { stopRecognition(); if (t.isEmpty()) error.accept(SpeechRecognizer.ERROR_NO_MATCH, I18n.es("No speech recognised. Please try again.")); else result.accept(t); }
                }
                @Override public void onReadyForSpeech(Bundle b) { if (valid()) ready.run(); }
                @Override public void onBeginningOfSpeech() {}
                @Override public void onRmsChanged(float db) {}
                @Override public void onBufferReceived(byte[] b) {}
                @Override public void onEndOfSpeech() {}
                @Override public void onError(int code) {
                    if (!valid()) return;
                    stopRecognition();
                    // A language error from the on-device recognizer retries once with the system
                    // recognizer. systemFallback makes the recursive listen choose
                    // createSpeechRecognizer, so that retry cannot loop back here.
                    if (onDevice && (code == SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED || code == SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE) && SpeechRecognizer.isRecognitionAvailable(context)) {
                        systemFallback = true; listen(ready, result, error, stopOnly); return;
                    }
                    error.accept(code, message(code));
                }
                @Override public void onResults(Bundle b) { finish(b, false); }
                @Override public void onPartialResults(Bundle b) { finish(b, true); }
                @Override public void onEvent(int type, Bundle params) {}
            });
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toLanguageTag()).putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, stopOnly).putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            recognizer.startListening(i);
            // After 30 seconds, stopListening asks for whatever result was heard, unless a stop or
            // newer listen has changed the generation in the meantime.
            handler.postDelayed(() -> { if (current == recognitionGeneration && recognizer != null) recognizer.stopListening(); }, 30000);
        } catch (Exception e) {
            // Any exception while creating or starting the recognizer tears it down and reports
            // code -1.
            stopRecognition();
            error.accept(-1, I18n.es("Could not start the phone's speech recognition. Check the microphone permission and installed English language pack."));
        }
    }

    /**
     * Unknown codes fall to the default branch, which includes the numeric code in the message.
     */
    static String message(int code) {
        return switch (code) {
            case SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> I18n.es("No speech heard. Please try again.");
            case SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> I18n.es("The phone's speech service needs a working connection. Check your internet connection or install an offline English model.");
            case SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED, SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE -> I18n.es("English recognition is unavailable. Install the English language pack in your phone's speech service settings.");
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> I18n.es("The phone's speech service is busy. Try again.");
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> I18n.es("Allow microphone access in your phone settings.");
            default -> I18n.es("The phone's speech service could not recognise speech (code ") + code + I18n.es("). Please try again.");
        };
    }

    /**
     * Unlike stopRecognition, this keeps the generation, so the recognizer can still deliver its
     * final result.
     */
    void finishListening() { if (recognizer != null) recognizer.stopListening(); }
    void stopRecognition() {
        recognitionGeneration++;
        if (recognizer != null) { try { recognizer.cancel(); recognizer.destroy(); } catch (Exception ignored) {} recognizer = null; }
    }

    /**
     * Voices whose features mark them not installed are skipped. Matching is by language only, so
     * for en-US an en-GB voice is kept too. Sorting by name gives a stable order.
     */
    private List<Voice> localeVoices() {
        List<Voice> out = new ArrayList<>();
        Set<Voice> all = tts.getVoices();
        if (all != null) for (Voice voice : all) {
            if (voice.getFeatures() != null && voice.getFeatures().contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED)) continue;
            if (locale.getLanguage().equals(voice.getLocale().getLanguage())) out.add(voice);
        }
        Collections.sort(out, (a,b) -> a.getName().compareTo(b.getName()));
        return out;
    }

    void voices(VoiceResult result, Failure error) { loadVoices(result, error, 0); }
    private void loadVoices(VoiceResult result, Failure error, int attempt) {
        if (closed) return;
        // Retries every 200 ms; attempts 0 to 39 wait, and attempt 40 reports failure, about 8
        // seconds in total, the same as speak's readiness timeout.
        if (!initialized) { if (attempt >= 40) error.accept(-1, I18n.es("The phone's voice service is not ready. Try again.")); else handler.postDelayed(() -> loadVoices(result, error, attempt + 1), 200); return; }
        if (failed || tts == null) { error.accept(-1, I18n.es("Phone voices are unavailable.")); return; }
        try { result.accept(localeVoices()); } catch (Exception e) { error.accept(-1, I18n.es("Could not load phone voices.")); }
    }
    interface VoiceResult { void accept(List<Voice> voices); }

    void speak(String text, boolean call, Runnable started, Runnable done, Failure error) {
        // The generation is read after stopSpeaking's increment, so older parked requests and
        // utterance callbacks no longer match.
        stopSpeaking(); int current = voiceGeneration;
        Runnable speakNow = () -> {
            if (closed || current != voiceGeneration) return;
            if (failed || tts == null) { error.accept(-1, I18n.es("Phone text-to-speech is unavailable. Enable a text-to-speech engine in your phone settings.")); return; }
            List<Voice> voices = localeVoices(); Voice selected = null;
            // With no saved voice, the locale is set on the engine and an installed voice with
            // exactly this locale that needs no network is preferred. If none exists, selected
            // stays null and the engine's voice for the language is used.
            if (selectedVoice.isEmpty()) {
                int status = tts.setLanguage(locale);
                if (status == TextToSpeech.LANG_MISSING_DATA || status == TextToSpeech.LANG_NOT_SUPPORTED) { error.accept(-1, I18n.es("Install an English text-to-speech voice in your phone settings.")); return; }
                for (Voice voice : voices) if (voice.getLocale().equals(locale) && !voice.isNetworkConnectionRequired()) { selected = voice; break; }
            } else {
                // A saved voice must be among the installed voices.
                for (Voice voice : voices) if (voice.getName().equals(selectedVoice)) { selected = voice; break; }
                if (selected == null) { error.accept(-1, I18n.es("Your saved voice is unavailable. Choose another in Settings > Assistant voice.")); return; }
            }
            if (selected != null && tts.setVoice(selected) == TextToSpeech.ERROR) { error.accept(-1, I18n.es("Could not use this voice. Choose another in Settings > Assistant voice.")); return; }
            // During a call, speech uses the voice-communication usage; otherwise it plays as
            // media.
            tts.setAudioAttributes(new AudioAttributes.Builder().setUsage(call ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            // The id ties progress callbacks to this request; each callback is posted to the main
            // thread and checked against the id, the generation and closed.
            String id = "english-" + current;
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                public void onStart(String u) { handler.post(() -> { if (!closed && current == voiceGeneration && id.equals(u)) started.run(); }); }
                public void onDone(String u) { handler.post(() -> { if (!closed && current == voiceGeneration && id.equals(u)) done.run(); }); }
                public void onError(String u) { handler.post(() -> { if (!closed && current == voiceGeneration && id.equals(u)) error.accept(-1, I18n.es("Could not read the text using the phone's voice.")); }); }
            });
            // QUEUE_FLUSH drops anything the engine still had queued.
            if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id) == TextToSpeech.ERROR) error.accept(-1, I18n.es("Could not start the phone's voice."));
        };
        // Only the latest pending request is kept. If the engine is still not ready after 8
        // seconds and no newer speak or stop happened, the request is dropped and a failure
        // reported.
        if (initialized) speakNow.run(); else { pending = speakNow; handler.postDelayed(() -> { if (!closed && !initialized && current == voiceGeneration) { pending = null; error.accept(-1, I18n.es("The phone's voice is not ready. Check text-to-speech settings and try again.")); } }, 8000); }
    }
    /**
     * Clearing pending keeps a parked request from running once init completes.
     */
    void stopSpeaking() { voiceGeneration++; pending = null; if (tts != null) tts.stop(); }

    /**
     * Setting closed first makes the init callback, recognition listeners, parked requests and
     * voice polling all return without acting.
     */
    void close() {
        closed = true;
        stopRecognition();
        stopSpeaking();
        if (tts != null) { tts.shutdown(); tts = null; }
    }
}
