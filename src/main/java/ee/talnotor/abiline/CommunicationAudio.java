/*
 * Puts the device into communication audio for a voice session and undoes it afterwards. begin
 * records the current mode and speakerphone state, switches to MODE_IN_COMMUNICATION and routes
 * output to a headset, or otherwise to the built-in speaker. end restores what begin changed.
 * begin calls end first, so sessions do not stack; the fields carry state from one call to the
 * other.
 */
package ee.talnotor.abiline;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

final class CommunicationAudio {

    /**
     * Non-null only while a session is active; end reads and clears it as its flag.
     */
    private AudioManager manager;
    private int previousMode;
    private boolean previousSpeaker;
    private boolean selected;

    boolean begin(Context context) {
        end();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Returns false without changing anything when the mode is not MODE_NORMAL, for example
        // during a call.
        if (audio == null || audio.getMode() != AudioManager.MODE_NORMAL) return false;
        manager = audio;
        previousMode = audio.getMode();
        previousSpeaker = audio.isSpeakerphoneOn();
        try {
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
            if (Build.VERSION.SDK_INT >= 31) {
                AudioDeviceInfo target = null;
                for (AudioDeviceInfo device : audio.getAvailableCommunicationDevices()) {
                    int type = device.getType();
                    // A headset ends the search at once. The built-in speaker is only a fallback,
                    // and any headset met later still replaces it.
                    if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                            || type == AudioDeviceInfo.TYPE_USB_HEADSET
                            || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                            || type == AudioDeviceInfo.TYPE_BLE_HEADSET) {
                        target = device;
                        break;
                    }
                    if (type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) target = device;
                }
                // Records whether end must call clearCommunicationDevice. On failure, end restores
                // the mode.
                selected = target != null && audio.setCommunicationDevice(target);
                if (!selected) {
                    end();
                    return false;
                }
                return true;
            }
            // On older APIs, the speakerphone is turned on only when neither a wired nor an SCO
            // headset is active.
            if (!audio.isWiredHeadsetOn() && !audio.isBluetoothScoOn()) audio.setSpeakerphoneOn(true);
            return true;
        } catch (RuntimeException exception) {
            end();
            return false;
        }
    }

    void end() {
        // Clearing manager first makes repeated calls no-ops. Each restore step has its own try,
        // so a failure in the first step still lets the mode be restored.
        AudioManager audio = manager;
        manager = null;
        if (audio == null) return;
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                if (selected) audio.clearCommunicationDevice();
            } else {
                audio.setSpeakerphoneOn(previousSpeaker);
            }
        } catch (RuntimeException ignored) {}
        try {
            // The mode is restored only if it is still MODE_IN_COMMUNICATION, so a mode that was
            // changed in the meantime is left alone.
            if (audio.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                audio.setMode(previousMode);
            }
        } catch (RuntimeException ignored) {}
        selected = false;
    }
}
