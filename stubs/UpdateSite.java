// Stand-in for the update site https://updates.example (stubs/hosts points it at 127.0.0.2): serves
// the files of a folder, by default the release data in stubs/updates/ (/app-release.properties and
// the legacy /en/ page). A file NAME.location answers NAME with a redirect to its content.
package ee.talnotor.abiline;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class UpdateSite {
    private final HttpsServer server;
    private final File root;

    public UpdateSite(File root) throws Exception {
        this.root = root;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SpeechServer.tls()));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() { server.stop(0); }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(root, path.endsWith("/") ? path + "index.html" : path);
        File location = new File(file.getPath() + ".location");
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            exchange.sendResponseHeaders(403, -1);
        } else if (location.isFile()) {
            exchange.getResponseHeaders().set("Location", Files.readString(location.toPath()).trim());
            exchange.sendResponseHeaders(302, -1);
        } else if (file.isFile()) {
            byte[] data = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".html") ? "text/html" : "text/plain");
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
        } else exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }
}
