// Stand-in for the club's server (http://127.0.0.1:<gymclient.port>/action/...jsp), the Qiniu form upload (POST /)
// and the file host (/files/<name>), run in-process for the tests and the start.
package gymserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class GymServer {
    static final String base = "http://127.0.0.1:" + Integer.getInteger("gymclient.port", 18765);
    static JSONObject state;
    static final Map<String, String> sessions = new HashMap<>();
    static final Map<String, String[]> codes = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final Map<String, String> queries = new HashMap<>();
    private static final Map<String, Api> apis = Map.of(
            "/action/userjson/login.jsp", new LoginApi(),
            "/action/userjson/uppagepost.jsp", new UpPagePostApi(),
            "/action/userjson/training.jsp", new TrainingApi(),
            "/action/userjson/smart_record.jsp", new SmartRecordApi(),
            "/action/userjson/data_upload.jsp", new DataUploadApi(),
            "/action/userjson/memberFile.jsp", new MemberFileApi(),
            "/action/userjson/mall.jsp", new MallApi(),
            "/action/clockjson/clockTwo.jsp", new ClockApi(),
            "/action/userjson/MobileAppVersion.jsp", new AppVersionApi());

    private GymServer() {
    }

    /** Binds 127.0.0.1 once per JVM; a copy of this class in another class loader takes the serving over. */
    @SuppressWarnings("unchecked")
    public static synchronized void start() throws IOException {
        if (state == null) reset();
        AtomicReference<HttpHandler> ref = (AtomicReference<HttpHandler>) System.getProperties().get("gymserver.handler");
        if (ref == null) {
            AtomicReference<HttpHandler> r = ref = new AtomicReference<>();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("gymclient.port", 18765)), 0);
            server.createContext("/", x -> r.get().handle(x));
            server.start();
            System.getProperties().put("gymserver.handler", ref);
        }
        ref.set(GymServer::handle);
    }

    /** Reloads the seed; drops sessions, SMS codes and stored files. */
    public static synchronized void reset() {
        try (InputStream in = GymServer.class.getResourceAsStream("seed.json")) {
            byte[] seed = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/gymserver/seed.json"));
            state = new JSONObject(new String(seed, UTF_8).replace("{base}", base));
            // seed times under 10^9 count from today's midnight, so the day screens show data
            long day = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            for (String[] t : new String[][]{{"records", "fitness_time"}, {"notes", "create_time"}}) {
                for (JSONObject o : Api.all(t[0], o -> o.optLong(t[1]) < 1e9)) o.put(t[1], o.optLong(t[1]) + day);
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        sessions.clear();
        codes.clear();
        files.clear();
        queries.clear();
    }

    /** The raw URL query of the last request on the path, or null. */
    public static synchronized String query(String path) {
        return queries.get(path);
    }

    /** The last SMS code made for the phone (the SMS gateway's stand-in), or null. */
    public static synchronized String smsCode(String mobile) {
        String[] c = codes.get(mobile);
        return c == null ? null : c[0];
    }

    /** The live in-memory state. */
    public static JSONObject data() {
        return state;
    }

    private static void handle(HttpExchange x) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        String path = x.getRequestURI().getPath();
        try {
            Req r = new Req(x);
            synchronized (GymServer.class) {
                queries.put(path, x.getRequestURI().getRawQuery());
                if (path.startsWith("/files/")) {
                    String name = path.substring(7);
                    boolean stored = files.containsKey(name);
                    out = stored ? files.get(name) : png(name);
                    type = !stored || name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
                } else if (path.equals("/") && x.getRequestMethod().equals("POST")) {
                    type = "application/json";
                    x.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
                    byte[] file = r.files.get("file");
                    if (!MallApi.tokenOk(r.s("token")) || file == null) {
                        status = 401;
                        out = "{\"error\":\"bad token\"}".getBytes(UTF_8);
                    } else {
                        // The hash is the SHA-1 of the whole file at any size; Qiniu builds it
                        // from 4 MB block hashes once a file is larger.
                        byte[] sha = MessageDigest.getInstance("SHA-1").digest(file);
                        byte[] etag = new byte[21];
                        etag[0] = 0x16;
                        System.arraycopy(sha, 0, etag, 1, 20);
                        String hash = Base64.getUrlEncoder().encodeToString(etag);
                        String key = r.p.containsKey("key") ? r.s("key") : hash;
                        files.put(key, file);
                        out = Api.obj("key", key, "hash", hash).toString().getBytes(UTF_8);
                    }
                } else {
                    Api api = apis.get(path);
                    JSONObject answer;
                    try {
                        answer = api == null ? null : api.call(r);
                        if (answer == null) throw Api.fail(api == null ? "未知接口：" + path : "未知操作：" + r.action);
                    } catch (Api.Fail f) {
                        answer = Api.obj("type", false, "msg", f.getMessage());
                    }
                    if (r.newSession) x.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.sid + "; Path=/");
                    out = answer.toString().getBytes(UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain; charset=utf-8";
            out = String.valueOf(e).getBytes(UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    /** A small solid PNG whose colour follows the name, for any file the seed names but nobody stored. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int i = 0; i < 32 * 32; i++) img.setRGB(i % 32, i / 32, rgb);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ImageIO.write(img, "png", os);
        return os.toByteArray();
    }
}
