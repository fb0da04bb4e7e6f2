package ee.talnotor.abiline;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Estonian speech in the cloud: Azure Speech (speech-to-text for short audio and neural
 * text-to-speech) and ElevenLabs Scribe speech-to-text.
 */
final class CloudSpeech {
    static final String ELEVENLABS = "https://api.elevenlabs.io/v1/speech-to-text";
    private static final int TEXT_LIMIT = 64 * 1024, AUDIO_LIMIT = 8 * 1024 * 1024;

    /** What a recognition request needs: the key, the language, the address and an Azure access token. */
    static final class Recognizer {
        final String key, language, endpoint, token;
        Recognizer(String key, String language, String endpoint, String token) {
            this.key = key; this.language = language; this.endpoint = endpoint; this.token = token;
        }
    }

    /**
     * The recognizer chosen in settings ("recognizer" is "elevenlabs" or Azure). For Azure an access
     * token is fetched once, so the many short requests of a listening session do not resend the key.
     */
    static Recognizer recognizer(Vault vault) throws Exception {
        if ("elevenlabs".equals(vault.get("recognizer"))) {
            String key = vault.get("elevenlabs");
            if (key.isEmpty()) throw new IOException(I18n.t("Sisesta seadetes ElevenLabsi võti."));
            return new Recognizer(key, "et", ELEVENLABS, "");
        }
        String region = vault.get("region"), key = vault.get("azure");
        if (region.isEmpty() || key.isEmpty()) throw new IOException(I18n.t("Sisesta seadetes Azure Speechi piirkond ja võti."));
        HttpURLConnection connection = open("https://" + region + ".api.cognitive.microsoft.com/sts/v1.0/issueToken");
        try {
            connection.setRequestProperty("Ocp-Apim-Subscription-Key", key);
            String token = new String(send(connection, new byte[0], TEXT_LIMIT), StandardCharsets.UTF_8).trim();
            return new Recognizer(key, "et-EE", "https://" + region
                    + ".stt.speech.microsoft.com/speech/recognition/conversation/cognitiveservices/v1?language=et-EE&format=simple", token);
        } finally {
            connection.disconnect();
        }
    }

    static String recognize(byte[] wav, Recognizer recognizer) throws Exception {
        return recognizeStop(wav, recognizer.key, recognizer.language, recognizer.endpoint, recognizer.token);
    }

    /** Recognizes one short WAV utterance; no speech ends in "Kõnet ei tuvastatud. Proovi uuesti." */
    static String recognizeStop(byte[] wav, String key, String language, String endpoint, String token) throws Exception {
        HttpURLConnection connection = open(endpoint);
        try {
            String text;
            if (endpoint.startsWith(ELEVENLABS)) {
                String boundary = "abiline-" + UUID.randomUUID();
                connection.setRequestProperty("xi-api-key", key);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                String fields = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"model_id\"\r\n\r\nscribe_v1\r\n"
                        + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"language_code\"\r\n\r\n" + language + "\r\n"
                        + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"speech.wav\"\r\n"
                        + "Content-Type: audio/wav\r\n\r\n";
                body.write(fields.getBytes(StandardCharsets.UTF_8));
                body.write(wav);
                body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                text = new JSONObject(new String(send(connection, body.toByteArray(), TEXT_LIMIT), StandardCharsets.UTF_8)).optString("text", "");
            } else {
                if (token.isEmpty()) connection.setRequestProperty("Ocp-Apim-Subscription-Key", key);
                else connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.setRequestProperty("Content-Type", "audio/wav; codecs=audio/pcm; samplerate=16000");
                connection.setRequestProperty("Accept", "application/json");
                JSONObject result = new JSONObject(new String(send(connection, wav, TEXT_LIMIT), StandardCharsets.UTF_8));
                text = "Success".equals(result.optString("RecognitionStatus")) ? result.optString("DisplayText", "") : "";
            }
            text = text.trim();
            if (text.isEmpty()) throw new IOException(I18n.t("Kõnet ei tuvastatud. Proovi uuesti."));
            return text;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Estonian speech from Azure's Anu voice as 22 kHz 16-bit mono WAV. The male voice is Anu's
     * lowered pitch; variant 1 is the raised cartoon voice.
     */
    static byte[] synthesize(String text, String region, String key, boolean male, int variant) throws Exception {
        if (region.isEmpty() || key.isEmpty()) throw new IOException(I18n.t("Sisesta seadetes Azure Speechi piirkond ja võti."));
        String pitch = male ? "-30%" : variant == 1 ? "+40%" : "+0%";
        String ssml = "<speak version=\"1.0\" xmlns=\"http://www.w3.org/2001/10/synthesis\" xml:lang=\"et-EE\">"
                + "<voice name=\"et-EE-AnuNeural\"><prosody pitch=\"" + pitch + "\">" + Commands.xml(text)
                + "</prosody></voice></speak>";
        HttpURLConnection connection = open("https://" + region + ".tts.speech.microsoft.com/cognitiveservices/v1");
        try {
            connection.setRequestProperty("Ocp-Apim-Subscription-Key", key);
            connection.setRequestProperty("Content-Type", "application/ssml+xml");
            connection.setRequestProperty("X-Microsoft-OutputFormat", "riff-22050hz-16bit-mono-pcm");
            connection.setRequestProperty("User-Agent", "abiline");
            return send(connection, ssml.getBytes(StandardCharsets.UTF_8), AUDIO_LIMIT);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String address) throws Exception {
        Operation.check();
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        Operation.register(connection::disconnect);
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(20_000);
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        return connection;
    }

    private static byte[] send(HttpURLConnection connection, byte[] body, int limit) throws Exception {
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream output = connection.getOutputStream()) { output.write(body); }
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK)
            throw new IOException(I18n.t("Kõneteenus vastas koodiga ") + code
                    + I18n.t(". Kontrolli võtit, piirkonda, tellimust ja kasutuslimiiti."));
        try (InputStream input = connection.getInputStream()) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1; ) {
                Operation.check();
                if (output.size() + read > limit) throw new IOException(I18n.t("Kõneteenuse vastus on liiga suur."));
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        }
    }
}
