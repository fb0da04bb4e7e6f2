// Stand-in for the phone's text-to-speech voice: Robolectric's shadow records what is said and
// reports it done at once; this one takes the time that speaking it would take on the phone's clock
// (about 70 ms a character), so the app can be stopped while it reads aloud.
package ee.talnotor.abiline;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

@Implements(TextToSpeech.class)
public class PhoneVoice extends ShadowTextToSpeech {
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Each utterance and each stop moves it on, so a stopped utterance never reports done. */
    private int generation;

    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        int result = super.speak(text, queueMode, params, null);
        if (result != TextToSpeech.SUCCESS || utteranceId == null) return result;
        int current = ++generation;
        main.post(() -> {
            UtteranceProgressListener listener = getUtteranceProgressListener();
            if (listener != null && current == generation) listener.onStart(utteranceId);
        });
        main.postDelayed(() -> {
            UtteranceProgressListener listener = getUtteranceProgressListener();
            if (listener != null && current == generation) listener.onDone(utteranceId);
        }, 70L * text.length());
        return result;
    }

    @Implementation
    @Override
    protected int stop() {
        generation++;
        return super.stop();
    }
}
