// Stand-in for the cloud speech services that CloudSpeech calls, over HTTPS on this machine (the
// hosts file stubs/hosts points their names here): Azure's token, speech-to-text and text-to-speech
// for region northeurope, and ElevenLabs speech-to-text. Keys are checked against AZURE_KEY and
// ELEVENLABS_KEY. Speech-to-text is a plain stand-in: it checks the WAV and answers with the text
// that the host said was spoken (hear). Text-to-speech synthesizes the SSML's text with espeak-ng.
package ee.talnotor.abiline;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SpeechServer {
    public static final String REGION = "northeurope", AZURE_KEY = "azure-test-key", ELEVENLABS_KEY = "elevenlabs-test-key";
    private final HttpsServer server;
    private final ConcurrentLinkedQueue<String> utterances = new ConcurrentLinkedQueue<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    /** Texts synthesized for the app, in order. */
    public final List<String> synthesized = Collections.synchronizedList(new ArrayList<>());

    /** The stand-ins' TLS with the certificate in stubs/localhost.p12, from the JDK's own provider. */
    static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("greenmail.tls.keystore.file"))) { keys.load(in, "changeit".toCharArray()); }
        KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        managers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(managers.getKeyManagers(), null, null);
        return tls;
    }

    public SpeechServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The next recognition request is answered with this text, as if the user said it. */
    public void hear(String text) { utterances.add(text); }

    /** Every text the user said has gone to a recognition request. */
    public boolean answered() { return utterances.isEmpty(); }

    /** No request is being answered. */
    public boolean idle() { return inFlight.get() == 0; }

    /** Words that no recognition asked for are lost. */
    public void forget() { utterances.clear(); }

    public void stop() { server.stop(0); }

    private void handle(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (host.equals(REGION + ".api.cognitive.microsoft.com") && path.equals("/sts/v1.0/issueToken")) {
                if (!AZURE_KEY.equals(exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key"))) { answer(exchange, 401, "", "text/plain"); return; }
                // Azure's issued token expires after ten minutes, but these random tokens stay
                // valid until the server stops.
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                answer(exchange, 200, token, "text/plain");
            } else if (host.equals(REGION + ".stt.speech.microsoft.com") && path.equals("/speech/recognition/conversation/cognitiveservices/v1")) {
                String bearer = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
                if (!tokens.contains(bearer) && !AZURE_KEY.equals(exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key"))) { answer(exchange, 401, "", "text/plain"); return; }
                if (!wave(body, 0)) { answer(exchange, 400, "", "text/plain"); return; }
                // Azure recognizes the audio itself, but here the answer is the next text queued
                // by hear, whatever the WAV holds, and the reply has no Offset or Duration fields.
                String text = utterances.poll();
                answer(exchange, 200, text == null ? "{\"RecognitionStatus\":\"NoMatch\"}"
                        : "{\"RecognitionStatus\":\"Success\",\"DisplayText\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}", "application/json");
            } else if (host.equals("api.elevenlabs.io") && path.equals("/v1/speech-to-text")) {
                if (!ELEVENLABS_KEY.equals(exchange.getRequestHeaders().getFirst("xi-api-key"))) { answer(exchange, 401, "", "text/plain"); return; }
                String form = new String(body, StandardCharsets.ISO_8859_1);
                int file = form.indexOf("RIFF");
                if (!form.contains("name=\"model_id\"") || file < 0 || !wave(body, file)) { answer(exchange, 400, "", "text/plain"); return; }
                String text = utterances.poll();
                // ElevenLabs also returns language and word details, but this returns only the
                // text field.
                answer(exchange, 200, "{\"text\":\"" + (text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"}", "application/json");
            } else if (host.equals(REGION + ".tts.speech.microsoft.com") && path.equals("/cognitiveservices/v1")) {
                if (!AZURE_KEY.equals(exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key"))) { answer(exchange, 401, "", "text/plain"); return; }
                // Azure offers many output formats, but this accepts only this one and answers 400
                // to any other.
                if (!"riff-22050hz-16bit-mono-pcm".equals(exchange.getRequestHeaders().getFirst("X-Microsoft-OutputFormat"))) { answer(exchange, 400, "", "text/plain"); return; }
                // SSML tags are dropped rather than applied, so the voice, language and prosody
                // that Azure would honour are ignored.
                String text = new String(body, StandardCharsets.UTF_8).replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">")
                        .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&").trim();
                synthesized.add(text);
                byte[] audio = espeak(text);
                exchange.getResponseHeaders().set("Content-Type", "audio/wav");
                exchange.sendResponseHeaders(200, audio.length);
                exchange.getResponseBody().write(audio);
                exchange.close();
            } else answer(exchange, 404, "", "text/plain");
        } catch (Exception e) {
            answer(exchange, 500, String.valueOf(e), "text/plain");
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private static boolean wave(byte[] data, int at) {
        return data.length > at + 44 && new String(data, at, 4, StandardCharsets.US_ASCII).equals("RIFF")
                && new String(data, at + 8, 4, StandardCharsets.US_ASCII).equals("WAVE");
    }

    private static void answer(HttpExchange exchange, int code, String text, String type) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) exchange.getResponseBody().write(data);
        exchange.close();
    }

    /** espeak-ng's Estonian voice as a WAV file with its chunk sizes set (it streams them unset). */
    public static byte[] espeak(String text) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("espeak-ng", "-v", "et", "--stdout", text).redirectErrorStream(false).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        process.getInputStream().transferTo(out);
        process.waitFor();
        byte[] wav = out.toByteArray();
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(4, wav.length - 8);
        header.putInt(40, wav.length - 44);
        return wav;
    }

    /** The samples of espeak-ng's speech of TEXT, resampled to 16 kHz mono 16-bit PCM as a phone's microphone gives them. */
    public static byte[] microphone(String text) throws IOException, InterruptedException {
        byte[] wav = espeak(text);
        ByteBuffer in = ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN);
        int rate = ByteBuffer.wrap(wav, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        short[] samples = new short[(wav.length - 44) / 2];
        for (int i = 0; i < samples.length; i++) samples[i] = in.getShort();
        int count = (int) ((long) samples.length * 16000 / rate);
        ByteBuffer out = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) out.putShort(samples[Math.min(samples.length - 1, (int) ((long) i * rate / 16000))]);
        return out.array();
    }
}
