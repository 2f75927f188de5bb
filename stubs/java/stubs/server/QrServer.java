/*
 * Stand-in for the QR platform server that the QR-code signing SDK (cn.telnono.QR.sdk) calls: the
 * endpoints under v2/app/... and app/ccs/... (activation by SMS code, by QR code and on a new phone,
 * certificates issued by TestCa, the QR business calls, seals and hand-written signatures), HTTP on
 * 127.0.0.1, all state in memory. It also makes the signed QR-code contents a test scans. SMS is not
 * sent: the code it would have sent is kept for lastSmsCode.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import static stubs.server.TestCa.BC;
import static stubs.server.TestCa.base64;

public final class QrServer {
    // status values of this server ("11000000" = success)
    private static final String OK = "11000000";
    private static final String BAD_REQUEST = "11000400";
    private static final String BAD_TOKEN = "11000401";
    private static final String NOT_ALLOWED = "11000403";
    private static final String NOT_FOUND = "11000404";
    private static final String CHECK_FAILED = "11000406";
    private static final String TOKEN = "X-Qrsp-Authentication-Token";
    // called without a token; a new phone's replacePhone carries an empty one (or another user's)
    private static final Set<String> OPEN = Set.of("app/ccs/ccsInit", "v2/app/user/activation/getMsgCode",
            "v2/app/user/activation/smsActivation", "v2/app/user/activation/qrActivation",
            "v2/app/user/activation/replacePhone");
    private static final Type MAP = new TypeToken<Map<String, String>>() { }.getType();
    private static final Gson GSON = new Gson();

    private final TestCa ca;
    private final KeyPair qrKey;
    private final X509Certificate qrCert;
    private final String appId = QrCrypto.randomHex(8);
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, User> users = new ConcurrentHashMap<>();      // userId -> user
    private final Map<String, String> tokens = new ConcurrentHashMap<>();   // token -> userId
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();  // uuid (type 1: activation code) -> step
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>(); // userId -> last SMS code
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, String> next = new ConcurrentHashMap<>();     // path -> its next answer, as it stands
    private HttpServer server;

    private static final class User {
        final String userId;
        final int id;
        final String phone;
        final String created = time(new Date());
        final List<Map<String, Object>> seals = new ArrayList<>();
        String handSignImg;
        X509Certificate signCert;
        X509Certificate encCert;

        User(String userId, int id, String phone) {
            this.userId = userId;
            this.id = id;
            this.phone = phone;
        }
    }

    /** A step the server waits for: an SMS code, a QR code of bizType type, or a phone switch ("4"). */
    private static final class Ticket {
        final String type;
        final String userId; // null: any activated user may answer
        final String code;   // the SMS code or the random of the QR code
        byte[] plain;
        String sealSignType;
        String[] items;
        String status = "0"; // phone switch: "0" pending, "1" allowed, other refused
        String newToken;

        Ticket(String type, String userId, String code) {
            this.type = type;
            this.userId = userId;
            this.code = code;
        }
    }

    private interface Endpoint {
        Object call(Map<String, String> in, User user) throws Exception;
    }

    private interface Check {
        boolean passes(Ticket ticket) throws Exception;
    }

    private static final class Refused extends Exception {
        Refused(String status) {
            super(status);
        }
    }

    public QrServer(TestCa ca, CcsServer ccs) {
        this.ca = ca;
        try {
            qrKey = TestCa.sm2KeyPair();
            qrCert = ca.issue(new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=QR platform,O=stubs"), qrKey.getPublic())
                    .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(qrKey.getPrivate())).getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        on("app/ccs/ccsInit", (in, u) -> ok(map("ccsServerUrl", ccs.baseUrl(), "ccsServerCert", "")));
        on("app/ccs/getCcsActivationCode", (in, u) -> ok(map("ccsActivationCode", ccs.issueActivationCode())));
        on("v2/app/user/activation/getMsgCode", (in, u) -> { // identity = the user id, username = the device number
            User user = user(need(in, "identity"));
            need(in, "username");
            String code = String.format("%06d", QrCrypto.RANDOM.nextInt(1_000_000));
            String uuid = QrCrypto.randomHex(16);
            smsCodes.put(user.userId, code);
            tickets.put(uuid, new Ticket("sms", user.userId, code));
            return ok(map("uuid", uuid, "user", userView(user)));
        });
        on("v2/app/user/activation/smsActivation", (in, u) -> { // message = that uuid, uuid = the user id, username = the code
            Ticket t = ticket(need(in, "message"), "sms", null);
            check(t.userId.equals(in.get("uuid")) && t.code.equals(in.get("username")), CHECK_FAILED);
            tickets.remove(in.get("message"));
            return activated(t.userId, token(t.userId));
        });
        on("v2/app/user/activation/qrActivation", (in, u) -> { // uuid = the activation code of the QR code
            Ticket t = ticket(need(in, "uuid"), "1", null);
            check(t.code.equals(in.get("random")), CHECK_FAILED);
            tickets.remove(in.get("uuid"));
            return activated(t.userId, token(t.userId));
        });
        on("v2/app/user/activation/getReplacePhoneQrCode", (in, u) -> { // uuid = the old phone's Base64 P7 of the user id
            check(u.userId.equals(in.get("username")), NOT_ALLOWED);
            check(QrCrypto.verifyP7(Base64.decode(need(in, "uuid")), u.signCert, u.userId.getBytes(StandardCharsets.UTF_8)), CHECK_FAILED);
            String uuid = QrCrypto.randomHex(16);
            tickets.put(uuid, new Ticket("4", u.userId, QrCrypto.randomHex(8)));
            return ok(map("img", Base64.toBase64String(QrCrypto.png(qrSwitchDevice(uuid))), "uuid", uuid));
        });
        on("v2/app/user/activation/replacePhone", (in, u) -> {
            Ticket t = ticket(need(in, "uuid"), "4", null);
            check(t.code.equals(in.get("random")) && t.newToken == null && t.status.matches("[01]"), CHECK_FAILED);
            t.newToken = token(t.userId);
            return activated(t.userId, t.newToken);
        });
        on("v2/app/user/activation/getReplacePhoneStauts", (in, u) -> {
            Ticket t = ticket(need(in, "uuid"), "4", u);
            if (!t.status.matches("[01]") && t.newToken != null) { // refused: the new phone loses its token once it has read so
                tokens.remove(t.newToken);
            }
            return ok(map("replacePhoneStauts", t.status));
        });
        on("v2/app/user/activation/updateReplacePhoneStauts", (in, u) -> {
            ticket(need(in, "uuid"), "4", u).status = need(in, "replacePhoneStauts");
            return ok(null);
        });
        on("v2/app/user/cert/enrollCert", (in, u) -> issued(u, ca.issue(Base64.decode(decoded(need(in, "csr"))))));
        on("v2/app/user/cert/updateCert", (in, u) -> {
            String csr = decoded(need(in, "csr"));
            check(u.signCert != null && QrCrypto.md5Hex(u.signCert).equals(in.get("hexMd5Buffer")), NOT_ALLOWED);
            check(QrCrypto.verifyP7(Base64.decode(decoded(need(in, "signCsr"))), u.signCert,
                    ("LOGONDATA:" + csr).getBytes(StandardCharsets.UTF_8)), CHECK_FAILED);
            return issued(u, ca.issue(Base64.decode(csr)));
        });
        on("v2/app/user/cert/recoveryKey", (in, u) -> {
            // encCertSN = whose escrowed key (the SDK sends its remoteUserId there; the user's own id or
            // encryption certificate serial), signCertSN = the serial of the signing certificate just issued
            String whose = need(in, "encCertSN");
            check(u.encCert != null && u.signCert != null, NOT_FOUND);
            check(whose.equals(u.userId) || whose.equals(u.encCert.getSerialNumber().toString(16)), NOT_ALLOWED);
            check(u.signCert.getSerialNumber().toString(16).equals(in.get("signCertSN")), NOT_FOUND);
            return map("status", OK, "signCertBuf", base64(u.signCert), "encCertBuf", base64(u.encCert),
                    "rep1", ca.recover(u.signCert, u.encCert));
        });
        on("v2/app/user/getUserInfo", (in, u) -> {
            check(u.userId.equals(in.get("username")), NOT_ALLOWED);
            return ok(map("user", userView(u)));
        });
        on("v2/app/sign/qrSign", (in, u) -> answer(in, u, "2", "username",
                t -> QrCrypto.verifyP7(Base64.decode(need(in, "signData")), u.signCert, t.plain)));
        on("v2/app/seal/qrSeal", (in, u) -> answer(in, u, "8", "username", t -> {
            byte[] signature = Base64.decode(need(in, "signData"));
            return QrCrypto.md5Hex(u.signCert).equals(in.get("hexMd5Buffer")) && ("P1".equals(t.sealSignType)
                    ? QrCrypto.verifyRaw(u.signCert, t.plain, signature) : QrCrypto.verifyP7(signature, u.signCert, t.plain));
        }));
        on("v2/app/encrypt/qrEncrypt", (in, u) -> answer(in, u, "3", "username", t ->
                QrCrypto.envelopedTo(Base64.decode(need(in, "secretData")), t.plain.length, u.signCert, u.encCert)));
        on("v2/app/encrypt/qrDecrypt", (in, u) -> answer(in, u, "7", "username",
                t -> Arrays.equals(Base64.decode(need(in, "decryptData")), t.plain)));
        on("v2/app/userAuth/qrUserAuth", (in, u) -> answer(in, u, "5", "userName",
                t -> QrCrypto.verifyP7(Base64.decode(need(in, "sign")), u.signCert, t.code.getBytes(StandardCharsets.UTF_8))));
        on("v2/app/userAuth/qrAuth", (in, u) -> answer(in, u, "6", null,
                t -> QrCrypto.verifyP7(Base64.decode(need(in, "sign")), u.signCert, t.code.getBytes(StandardCharsets.UTF_8))));
        on("v2/app/sign/getBatchSignData", (in, u) -> { // the phone Uri-decodes the list, then splits it on ','
            Ticket t = ticket(need(in, "uuid"), "9", u);
            String list = Arrays.stream(t.items).map(s -> s.replace("%", "%25")).collect(Collectors.joining(","));
            return ok(map("signdata", Base64.toBase64String(QrCrypto.envelope(encryptionCert(u), list.getBytes(StandardCharsets.UTF_8)))));
        });
        on("v2/app/sign/qrBatchSign", (in, u) -> answer(in, u, "9", null, t -> {
            Map<String, String> signed = GSON.fromJson(new String(Base64.decode(need(in, "batchSignData")), StandardCharsets.UTF_8), MAP);
            Set<String> items = new HashSet<>(Arrays.asList(t.items));
            return signed.keySet().equals(items) && items.stream().allMatch(item ->
                    QrCrypto.verifyP7(Base64.decode(signed.get(item)), u.signCert, item.getBytes(StandardCharsets.UTF_8)));
        }));
        on("v2/app/seal/create", (in, u) -> { // sealType = the business user id, sealName = the image, sealID = the name
            check(u.userId.equals(in.get("sealType")), NOT_ALLOWED);
            u.seals.add(map("sealID", need(in, "sealID"), "sealName", need(in, "sealName"), "sealType", in.get("sealType"),
                    "sealImgBase64", in.get("sealName")));
            return ok(null);
        });
        on("v2/app/user/getSignSealList", (in, u) -> ok(u.seals.isEmpty() ? map() : map("seals", u.seals)));
        on("v2/app/user/uploadUserSign", (in, u) -> {
            check(u.userId.equals(in.get("username")), NOT_ALLOWED);
            check(in.get("handSignImg") != null, BAD_REQUEST);
            u.handSignImg = in.get("handSignImg");
            return ok(null);
        });
        on("v2/app/user/getUploadUserSign", (in, u) -> {
            check(u.handSignImg != null, NOT_FOUND);
            return ok(map("handSignImg", u.handSignImg));
        });
    }

    public int start() {
        server = CcsServer.listen("/", this::handle);
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The next call of path gets body as it stands (text that is no JSON, say), or HTTP 404 when body is "". */
    public void answerNext(String path, String body) {
        next.put(path, body);
    }

    public String lastSmsCode(String userId) {
        return smsCodes.get(userId);
    }

    /** The certificate (Base64 DER, issued by TestCa) whose key signs the QR codes: the SDK's server certificate. */
    public String qrSignerCertBase64() {
        return base64(qrCert);
    }

    // ---- QR codes: http://127.0.0.1:<port>/qr/<v>/<appId>/<certSerial>/<signCert>/<encCert>/<bizType>/<d>/<sign>/<signPlain>

    /** Type 1: activeCode and random; qrActivation with them activates userId (a new user is made). */
    public String qrActivation(String userId) {
        user(userId);
        String code = QrCrypto.randomHex(8);
        Ticket t = new Ticket("1", userId, QrCrypto.randomHex(8));
        tickets.put(code, t);
        return qr("1", null, QrCrypto.content(null, "activeCode", code, "random", t.code));
    }

    /** Type 2: uuid, username and plain (%-escaped Base64); qrSign wants a P7 signature of plain by userId. */
    public String qrSign(String userId, byte[] plain) {
        String uuid = pending("2", userId, plain);
        return qr("2", null, QrCrypto.content(null, "uuid", uuid, "username", userId, "plain", QrCrypto.escapedBase64(plain)));
    }

    /** Type 3: uuid, username, random and plain; qrEncrypt wants an envelope of plain to userId's certificate. */
    public String qrEncrypt(String userId, byte[] plain) {
        String uuid = pending("3", userId, plain);
        return qr("3", null, QrCrypto.content(null, "uuid", uuid, "username", userId, "random", tickets.get(uuid).code,
                "plain", QrCrypto.escapedBase64(plain)));
    }

    /** Type 4: uuid and random of a phone switch that getReplacePhoneQrCode opened (its image shows this text). */
    public String qrSwitchDevice(String uuid) {
        Ticket t = tickets.get(uuid);
        if (t == null || !t.type.equals("4")) {
            throw new IllegalArgumentException("no phone switch " + uuid);
        }
        return qr("4", null, QrCrypto.content(null, "uuid", uuid, "random", t.code));
    }

    /**
     * Type 5 (withUser: uuid, random, username; qrUserAuth by that user) or 6 (uuid, random, and
     * username when given; qrAuth by any activated user): a P7 signature of random is wanted.
     */
    public String qrAuth(String userId, boolean withUser) {
        String uuid = pending(withUser ? "5" : "6", withUser ? userId : null, null);
        String random = tickets.get(uuid).code;
        return qr(withUser ? "5" : "6", null, userId == null ? QrCrypto.content(null, "uuid", uuid, "random", random)
                : QrCrypto.content(null, "uuid", uuid, "random", random, "username", userId));
    }

    /** Type 7: uuid, username, random and secretData (%-escaped Base64 envelope of plain to userId's encryption certificate). */
    public String qrDecrypt(String userId, byte[] plain) {
        X509Certificate to = encryptionCert(users.get(userId));
        String uuid = pending("7", userId, plain);
        try {
            return qr("7", to, QrCrypto.content(null, "uuid", uuid, "username", userId, "random", tickets.get(uuid).code,
                    "secretData", QrCrypto.escapedBase64(QrCrypto.envelope(to, plain))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Type 8: uuid, username, random, plain (Base64, line breaks where needed) and sealSignType "P1" or "P7"; for qrSeal. */
    public String qrSignPdf(String userId, byte[] plain, String sealSignType) {
        String uuid = pending("8", userId, plain);
        tickets.get(uuid).sealSignType = sealSignType;
        return qr("8", null, QrCrypto.content("plain", "uuid", uuid, "username", userId, "random", tickets.get(uuid).code,
                "plain", Base64.toBase64String(plain), "sealSignType", sealSignType));
    }

    /** Type 8 as above, with plain the text given as it stands, and sealSignType "P7". */
    public String qrSignPdf(String userId, String plain) {
        String uuid = pending("8", userId, null);
        return qr("8", null, QrCrypto.content(null, "uuid", uuid, "username", userId, "random", tickets.get(uuid).code,
                "plain", plain, "sealSignType", "P7"));
    }

    /** Type 9: uuid and username; getBatchSignData then hands out the items (none may hold ','), qrBatchSign wants each signed. */
    public String qrBatch(String userId, String... items) {
        if (items.length == 0 || Arrays.stream(items).anyMatch(s -> s.contains(","))) {
            throw new IllegalArgumentException("batch items must be given and hold no ','");
        }
        String uuid = pending("9", userId, null);
        tickets.get(uuid).items = items.clone();
        return qr("9", encryptionCert(users.get(userId)), QrCrypto.content(null, "uuid", uuid, "username", userId));
    }

    /** Type 0: data is the content segment itself (customData); it may hold no '/'. */
    public String qrCustom(String data) {
        if (data.contains("/")) {
            throw new IllegalArgumentException("custom QR data may hold no '/'");
        }
        return qr("0", null, data.replace("%", "%25"));
    }

    // ---- internals

    /**
     * The QR code of bizType type with content d; signPlain = hex SM3 of the segments before sign, sign =
     * Base64 of the SM2 signature of signPlain (made again until it holds no '/' or '+').
     */
    private String qr(String type, X509Certificate encCert, String d) {
        try {
            String segments = String.join("/", "1", appId, qrCert.getSerialNumber().toString(16), QrCrypto.md5Hex(qrCert),
                    encCert == null ? "0" : QrCrypto.md5Hex(encCert), type, d);
            byte[] text = segments.getBytes(StandardCharsets.UTF_8);
            SM3Digest sm3 = new SM3Digest();
            byte[] hash = new byte[sm3.getDigestSize()];
            sm3.update(text, 0, text.length);
            sm3.doFinal(hash, 0);
            String signPlain = Hex.toHexString(hash);
            String sign;
            do {
                Signature signer = Signature.getInstance("SM3withSM2", BC);
                signer.initSign(qrKey.getPrivate());
                signer.update(signPlain.getBytes(StandardCharsets.UTF_8));
                sign = Base64.toBase64String(signer.sign());
            } while (sign.contains("/") || sign.contains("+"));
            return baseUrl() + "qr/" + segments + "/" + sign + "/" + signPlain;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new QR business ticket (random code, plain kept); returns its uuid. */
    private String pending(String type, String userId, byte[] plain) {
        Ticket t = new Ticket(type, userId, QrCrypto.randomHex(8));
        t.plain = plain == null ? null : plain.clone();
        String uuid = QrCrypto.randomHex(16);
        tickets.put(uuid, t);
        return uuid;
    }

    private void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().substring(1);
            Endpoint endpoint = endpoints.get(path);
            String raw = next.remove(path);
            if (endpoint == null || "".equals(raw)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            } else if (raw != null) {
                CcsServer.reply(exchange, raw);
                return;
            }
            Object answer;
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> in = body.isBlank() ? new HashMap<>() : GSON.fromJson(body, MAP);
                String token = exchange.getRequestHeaders().getFirst(TOKEN);
                boolean noToken = token == null || token.isEmpty();
                User user = noToken ? null : users.get(tokens.getOrDefault(token, ""));
                check(user != null || noToken && OPEN.contains(path), BAD_TOKEN);
                answer = endpoint.call(in, user);
            } catch (Refused e) {
                answer = map("status", e.getMessage(), "message", "refused");
            } catch (Exception e) {
                answer = map("status", BAD_REQUEST, "message", String.valueOf(e));
            }
            CcsServer.reply(exchange, GSON.toJson(answer));
        }
    }

    /** The QR business call for the ticket in "uuid": the caller (and userKey's value) must be its user, and the check pass. */
    private Object answer(Map<String, String> in, User u, String type, String userKey, Check check) throws Exception {
        Ticket t = ticket(need(in, "uuid"), type, u);
        check(userKey == null || u.userId.equals(in.get(userKey)), NOT_ALLOWED);
        check(u.signCert != null && check.passes(t), CHECK_FAILED);
        tickets.remove(in.get("uuid"));
        return ok(null);
    }

    private Ticket ticket(String uuid, String type, User u) throws Refused {
        Ticket t = tickets.get(uuid);
        check(t != null && t.type.equals(type), NOT_FOUND);
        check(u == null || t.userId == null || t.userId.equals(u.userId), NOT_ALLOWED);
        return t;
    }

    /** A new signing certificate; the user's one escrowed encryption key (made on the first) goes with each SM2 one. */
    private Object issued(User u, X509Certificate sign) throws Exception {
        u.signCert = sign;
        Map<String, Object> detail = map("cert", certView(u, sign, null));
        if (sign.getPublicKey() instanceof ECPublicKey) {
            String rep1;
            if (u.encCert == null) {
                Object[] enc = ca.issueEncryption(sign);
                u.encCert = (X509Certificate) enc[0];
                rep1 = (String) enc[1];
            } else {
                rep1 = ca.recover(sign, u.encCert);
            }
            detail.put("certKmc", certView(u, u.encCert, rep1));
        }
        return ok(detail);
    }

    private Map<String, Object> certView(User u, X509Certificate cert, String rep1) throws Exception {
        CMSSignedDataGenerator chain = new CMSSignedDataGenerator();
        chain.addCertificates(new JcaCertStore(List.of(cert, ca.caCert())));
        Map<String, Object> view = map("base64Buffer", base64(cert), "hexMd5Buffer", QrCrypto.md5Hex(cert),
                "serialNumber", cert.getSerialNumber().toString(16),
                "subject", X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).toString(),
                "issuer", X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()).toString(),
                "beginDate", time(cert.getNotBefore()), "finalDate", time(cert.getNotAfter()), "id", ids.incrementAndGet(),
                "version", cert.getVersion(), "itemCreateTime", time(new Date()),
                "signBufferP7", Base64.toBase64String(chain.generate(new CMSAbsentContent()).getEncoded()), "username", u.userId);
        if (rep1 != null) {
            view.put("certKmcRep1", rep1);
        }
        return view;
    }

    private Object activated(String userId, String token) {
        return ok(map("token", token, "user", userView(users.get(userId))));
    }

    private String token(String userId) {
        String token = QrCrypto.randomHex(16);
        tokens.put(token, userId);
        return token;
    }

    private User user(String userId) {
        return users.computeIfAbsent(userId, id -> new User(id, users.size() + 1,
                "1" + String.format("%010d", QrCrypto.RANDOM.nextLong(10_000_000_000L))));
    }

    private Map<String, Object> userView(User u) {
        return map("id", u.id, "userName", u.userId, "name", u.userId, "phone", u.phone, "itemCreateTime", u.created,
                "userStatus", tokens.containsValue(u.userId) ? "1" : "0");
    }

    private static X509Certificate encryptionCert(User u) {
        if (u == null || u.signCert == null) {
            throw new IllegalStateException("the user has no certificate");
        }
        return u.encCert != null ? u.encCert : u.signCert;
    }

    private static Map<String, Object> ok(Object data) {
        return data == null ? map("status", OK, "message", "success") : map("status", OK, "message", "success", "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static String need(Map<String, String> in, String key) throws Refused {
        String value = in.get(key);
        check(value != null && !value.isEmpty(), BAD_REQUEST);
        return value;
    }

    private static void check(boolean condition, String status) throws Refused {
        if (!condition) {
            throw new Refused(status);
        }
    }

    /** Uri.encode-d text back ('+' stays '+'). */
    private static String decoded(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
