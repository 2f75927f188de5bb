/*
 * Stand-in for the cooperative key server (the "/ccs/..." API that com.zenlara.enroll.UserApi calls):
 * device activation, user accounts with their PIN hashes, certificate enrolment through TestCa, and the
 * server half of two-party SM2 (stubs.tbc.CoopServerHalf). HTTP on 127.0.0.1, all state in memory.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.bouncycastle.util.encoders.Base64;
import stubs.tbc.CoopServerHalf;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BinaryOperator;

import static stubs.server.TestCa.base64;

public final class CcsServer {
    // retCode values of this server (0 = success)
    private static final int BAD_REQUEST = 1;
    private static final int NOT_AUTHORIZED = 2;
    private static final int BAD_ACTIVATION_CODE = 3;
    private static final int NO_SUCH_USER = 4;
    private static final int WRONG_PIN = 5;
    private static final int NO_SUCH_KEY = 6;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final TestCa ca;
    private final Set<String> activationCodes = ConcurrentHashMap.newKeySet();
    private final Map<String, String> devSKeys = new ConcurrentHashMap<>();   // devID -> devSKey
    private final Map<String, String> pinHashes = new ConcurrentHashMap<>();  // userID -> PIN hash
    private final Map<String, String[]> keys = new ConcurrentHashMap<>();     // keyID -> {userID, d2 hex}
    private HttpServer server;

    public CcsServer(TestCa ca) {
        this.ca = ca;
    }

    public int start() {
        server = listen("/ccs/", this::handle);
        return server.getAddress().getPort();
    }

    /** An HTTP server on 127.0.0.1 and a free port, started, with handler at path (also QrServer's). */
    static HttpServer listen(String path, HttpHandler handler) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext(path, handler);
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A 200 answer with a JSON body (also QrServer's). */
    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String issueActivationCode() {
        String code = QrCrypto.randomHex(8);
        activationCodes.add(code);
        return code;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            JsonObject out = new JsonObject();
            int retCode;
            try {
                JsonElement body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JsonObject in = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
                retCode = path.equals("/ccs/register/active") ? activate(in, out)
                        : !authorized(exchange.getRequestHeaders().getFirst("Authorization")) ? NOT_AUTHORIZED
                        : answer(path, in, out);
            } catch (RuntimeException e) { // not JSON, a missing field, or a value the CA or the SM2 maths refuses
                retCode = BAD_REQUEST;
            }
            if (retCode < 0) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (retCode != 0) {
                out = new JsonObject();
            }
            out.addProperty("retCode", retCode);
            reply(exchange, GSON.toJson(out));
        }
    }

    // Basic base64(devSKey:devID), the devSKey being the one this server gave that devID
    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String credentials = new String(Base64.decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        return colon > 0 && credentials.substring(0, colon).equals(devSKeys.get(credentials.substring(colon + 1)));
    }

    private int activate(JsonObject in, JsonObject out) {
        String devId = field(in, "devID");
        if (!activationCodes.remove(field(in, "activationCode"))) {
            return BAD_ACTIVATION_CODE;
        }
        String devSKey = QrCrypto.randomHex(16);
        devSKeys.put(devId, devSKey);
        out.addProperty("devSKey", devSKey);
        return 0;
    }

    private int answer(String path, JsonObject in, JsonObject out) {
        switch (path) {
            case "/ccs/user/registerUser": {
                // registering an existing userID again sets its PIN hash anew: after SFTCA.resetUser the
                // client's only way back is to bind the same account again
                JsonObject user = in.getAsJsonObject("userInfo");
                pinHashes.put(field(user, "userID"), field(user, "userPin"));
                return 0;
            }
            case "/ccs/user/changePin": {
                String userId = field(in, "userID");
                int checked = checkPin(userId, field(in, "oldPinHash2"));
                if (checked == 0) {
                    pinHashes.put(userId, field(in, "newPinHash2"));
                }
                return checked;
            }
            case "/ccs/cert/enroll": {
                X509Certificate signCert = ca.issue(Base64.decode(field(in, "csr")));
                String encCert = "";
                String payload = "";
                if (signCert.getPublicKey() instanceof ECPublicKey) {
                    Object[] enc = ca.issueEncryption(signCert);
                    encCert = base64((X509Certificate) enc[0]);
                    payload = (String) enc[1];
                }
                out.addProperty("certSignBuf", base64(signCert));
                out.addProperty("certSignBufKmc", encCert);
                out.addProperty("certKmcRep1", payload);
                return 0;
            }
            case "/ccs/cooperative/genCooperativeKey": {
                String userId = field(in, "userID");
                int checked = checkPin(userId, field(in, "pinHash2"));
                if (checked == 0) {
                    String[] generated = CoopServerHalf.genKey(field(in, "p1"));
                    out.addProperty("p2", generated[0]);
                    out.addProperty("keyID", newKey(userId, generated[1]));
                }
                return checked;
            }
            case "/ccs/cooperative/cooperativeSign":
                return withKey(in, out, "q1", "signedData", CoopServerHalf::sign);
            case "/ccs/cooperative/cooperativeDec":
                return withKey(in, out, "t1", "t2", CoopServerHalf::decrypt);
            case "/ccs/cooperative/importCooperativeKey": {
                String userId = field(in, "userID");
                int checked = checkPin(userId, field(in, "pinHash2"));
                if (checked == 0) {
                    out.addProperty("keyID", newKey(userId, CoopServerHalf.importShare(field(in, "d2"))));
                }
                return checked;
            }
            default:
                return -1;
        }
    }

    private int checkPin(String userId, String pinHash) {
        String kept = pinHashes.get(userId);
        return kept == null ? NO_SUCH_USER : kept.equals(pinHash) ? 0 : WRONG_PIN;
    }

    private int checkKey(String[] key, String userId, String pinHash) {
        return key == null || !key[0].equals(userId) ? NO_SUCH_KEY : checkPin(userId, pinHash);
    }

    // the server half of a two-party operation with the user's kept key: out[name] = half(d2, in[arg])
    private int withKey(JsonObject in, JsonObject out, String arg, String name, BinaryOperator<String> half) {
        String[] key = keys.get(field(in, "keyID"));
        int checked = checkKey(key, field(in, "userID"), field(in, "pinHash2"));
        if (checked == 0) {
            out.addProperty(name, half.apply(key[1], field(in, arg)));
        }
        return checked;
    }

    private String newKey(String userId, String d2Hex) {
        String keyId = QrCrypto.randomHex(16);
        keys.put(keyId, new String[]{userId, d2Hex});
        return keyId;
    }

    private static String field(JsonObject in, String name) {
        JsonElement value = in.get(name);
        if (value == null || !value.isJsonPrimitive()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value.getAsString();
    }
}
