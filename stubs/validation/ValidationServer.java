// Stand-in for the purchase validation server that LLStoreManager posts each purchase to: an HTTP server on
// 127.0.0.1 that answers the JSON {type, packageName, productId, token} with 200 when the Play Store stand-in
// owns a purchase of that product, type and token, and with 400 otherwise. The example and the tests start it
// and point the system property LLStoreManager.ValidationUrl at getUrl().
package validation;

import com.android.billingclient.api.PlayStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ValidationServer {

    private static final String Path = "/android-inapp-validation";

    private final HttpServer server;

    private ValidationServer(HttpServer server) {
        this.server = server;
    }

    public static ValidationServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(Path, ValidationServer::validate);
        server.start();
        return new ValidationServer(server);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + Path;
    }

    public void stop() {
        server.stop(0);
    }

    private static void validate(HttpExchange exchange) throws IOException {
        int code = 400;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (PlayStore.holds(body.getString("productId"), body.getString("type"), body.getString("token"))) {
                code = 200;
            }
        } catch (JSONException ignored) {
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }
}
