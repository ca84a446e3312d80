// Stand-in for the version server at https://api.example/pubint/index.php, which can't be had here:
// an HTTPS server on 127.0.0.1:443 that answers the app's version query from the versions it holds
// for each app name, and serves each app's APK. The JVM's hosts file and trust store point
// api.example at it (README).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class VersionServer {
    private final HttpsServer server;
    private final Map<String, String> versions = new ConcurrentHashMap<String, String>();
    private final Map<String, byte[]> apks = new ConcurrentHashMap<String, byte[]>();

    /** Starts serving, with the key and certificate of the JVM's javax.net.ssl.keyStore. */
    public VersionServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/pubint/index.php", this::answerVersion);
        server.createContext("/apk/", this::serveApk);
        server.start();
    }

    /** From now on the newest version of appName is version, with its update info and APK. */
    public void publish(String appName, String version, String updateInfo, byte[] apk) throws Exception {
        JSONObject data = new JSONObject().put("version", version).put("update_info", updateInfo)
                .put("url", "https://api.example/apk/" + appName + ".apk");
        versions.put(appName, data.toString());
        apks.put(appName + ".apk", apk);
    }

    public void stop() {
        server.stop(0);
    }

    private void answerVersion(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String data = versions.get(String.valueOf(query.get("app_name")));
        if (!"mobile_get_package_version".equals(query.get("action")) || data == null) {
            send(exchange, 404, "{\"error\":\"unknown app or action\"}".getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, ("{\"data\":" + JSONObject.quote(data) + "}").getBytes("UTF-8"));
    }

    private void serveApk(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] apk = apks.get(path.substring(path.lastIndexOf('/') + 1));
        if (apk == null) {
            send(exchange, 404, new byte[0]);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            send(exchange, 200, apk);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
