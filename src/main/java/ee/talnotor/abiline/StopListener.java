/*
 * Listens on the microphone for a spoken stop command while the assistant is speaking. A recording
 * thread captures 16 kHz mono PCM through an echo canceller and cuts it into utterances by
 * loudness. It queues each utterance as a WAV clip to a network thread that calls
 * CloudSpeech.recognizeStop and checks the text with Commands. Results reach the Listener on the
 * main thread. The generation counter ties each session to its threads: stop() increments it, and
 * every callback and loop checks its captured value, so an older session's work is dropped.
 * capturing stays true until the recording thread has released the recorder.
 */
package ee.talnotor.abiline;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

final class StopListener {
    interface Listener { void ready(); void stopped(String text); void heard(String text); void unavailable(); }
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean capturing, running;
    private volatile int generation;

    boolean isCapturing() { return capturing; }
    void stop() { running = false; generation++; }
    void close() { stop(); }

    @SuppressLint("MissingPermission")
    void start(String key, String language, String endpoint, String token, Listener listener) {
        // Ending any earlier session first raises generation, so the old threads' loops and
        // callbacks stop.
        stop();
        // If the previous recording thread has not released its recorder yet, this session is
        // refused.
        if (capturing) { listener.unavailable(); return; }
        int myGeneration = generation; running = true; capturing = true;
        new Thread(() -> {
            AudioRecord record = null; AcousticEchoCanceler aec = null;
            try {
                // Echo cancellation is required so the assistant's own speaker output
                // is not picked up by the microphone while listening for "stop" commands.
                if (!AcousticEchoCanceler.isAvailable()) throw new IOException("AEC unavailable");
                // At least 4096 bytes, or the platform minimum for this format if that is larger.
                int minimum = Math.max(4096, AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT));
                record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 16000,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minimum);
                if (record.getState() != AudioRecord.STATE_INITIALIZED) throw new IOException(I18n.es("Recorder unavailable"));
                aec = AcousticEchoCanceler.create(record.getAudioSessionId());
                if (aec == null || aec.setEnabled(true) != AudioEffect.SUCCESS || !aec.getEnabled())
                    throw new IOException("AEC unavailable");
                // Bails out before recording if stop() ran during the setup above.
                if (!running || myGeneration != generation) return;
                record.startRecording();
                main.post(() -> { if (running && myGeneration == generation) listener.ready(); });
                // Holds at most 4 pending clips. The recorder drops the oldest when the queue is
                // full, so recognition lags by no more than four utterances.
                ArrayBlockingQueue<byte[]> jobs = new ArrayBlockingQueue<>(4);
                AtomicBoolean networkCancelled = new AtomicBoolean(false);
                Thread network = new Thread(() -> {
                    try {
                        while (running && myGeneration == generation && !networkCancelled.get()) {
                            // The 200 ms poll timeout lets the loop notice stop() or cancellation
                            // even when no audio arrives.
                            byte[] job = jobs.poll(200, TimeUnit.MILLISECONDS); if (job == null) continue;
                            String text; try { text = CloudSpeech.recognizeStop(job, key, language, endpoint, token); }
                            catch (Exception e) { if (e.getMessage()!=null&&e.getMessage().startsWith("Kõnet ei tuvastatud"))
                                { main.post(() -> { if (running&&myGeneration==generation) listener.heard(""); }); continue; } throw e; }
                            if (!running || myGeneration != generation) return;
                            if (Commands.stopSpeech(text) || Commands.handsFreeOff(text) ) {
                                // Setting the flag also ends the recording loop, so one stop
                                // command closes the whole session.
                                networkCancelled.set(true);
                                main.post(() -> { if (running && myGeneration == generation) listener.stopped(text); });
                                return;
                            }
                            main.post(() -> { if (running && myGeneration == generation) listener.heard(text); });
                        }
                    }
                    catch (Exception e) {
                        networkCancelled.set(true);
                        main.post(() -> { if (running && myGeneration == generation) { stop(); listener.unavailable(); } });
                    }
                    finally { jobs.clear(); }
                }, "abiline-stop-network");
                network.setDaemon(true); network.start();
                try {
                    // 640 bytes is 320 samples, or 20 ms at 16 kHz. The 6400-byte preroll keeps
                    // the last 200 ms, so the start of a word said before the level crossed the
                    // threshold is kept.
                    byte[] pcm = new byte[640], preroll = new byte[6400]; int prerollBytes = 0;
                    ByteArrayOutputStream utterance = new ByteArrayOutputStream();
                    boolean speaking = false; int silence = 0;
                    while (running && myGeneration == generation && !networkCancelled.get()) {
                        int count = record.read(pcm, 0, pcm.length); if (count < 0) throw new IOException(I18n.es("Recorder read failed")); if (count == 0) continue;
                        // Each sample is two little-endian bytes; the high byte's sign extension
                        // gives the signed value. sum collects the squares of the samples.
                        double sum = 0; for (int i=0;i+1<count;i+=2) { short v=(short)(((pcm[i]&0xff)|(pcm[i+1]<<8))); sum += v*v; }
                        // The root mean square over the samples is compared with 400. count / 2 is
                        // the sample count, and max(1, …) guards against a division by zero.
                        boolean loud = Math.sqrt(sum/Math.max(1,count/2)) > 400;
                        if (loud && !speaking) { utterance.write(preroll,0,prerollBytes); speaking=true; }
                        // Silence counts quiet bytes since the last loud frame; any loud frame
                        // resets it.
                        if (speaking) { utterance.write(pcm,0,count); if (loud) silence=0; else silence+=count; }
                        // This keeps a sliding window of the most recent audio. With a full
                        // preroll (6400) and count 640, tail is 5760: the newest 5760 bytes move
                        // to the front and the new 640 follow, giving 6400 again.
                        int tail = Math.min(prerollBytes, preroll.length - count);
                        System.arraycopy(preroll, prerollBytes-tail, preroll, 0, tail);
                        System.arraycopy(pcm, 0, preroll, tail, count); prerollBytes = tail + count;
                        // An utterance ends after 11,200 quiet bytes (350 ms) or at 128,000 bytes
                        // (4 s), whichever comes first.
                        if (speaking && (silence >= 11200 || utterance.size() >= 128000)) {
                            byte[] job = Commands.wav(utterance.toByteArray());
                            if (!jobs.offer(job)) { jobs.poll(); jobs.offer(job); }
                            utterance.reset(); speaking = false; silence = 0;
                        }
                    }
                } finally { networkCancelled.set(true); network.interrupt(); }
            } catch (Exception ignored) {
                // Only reports failure for the current session, so a newer start() is not stopped
                // by an old thread's error.
                main.post(() -> { if (myGeneration == generation) { stop(); listener.unavailable(); } });
            } finally {
                if (record != null) { try { record.stop(); } catch (Exception ignored) {} record.release(); }
                if (aec != null) aec.release(); capturing = false;
            }
        }, "abiline-stop-listener").start();
    }
}
