/*
 * Exercises OkHttpManager against a local HTTP server that records every request and answers with
 * a small JSON object. text.jsp returns non-JSON text instead, broken.jsp gets status 500, and
 * login.jsp also sets a session cookie. Each request gets a callback from callback(), and await
 * idles the main looper until that callback has run. The first test checks query building, session
 * reuse, multipart upload and the effect of clearing the user; the second checks how failures
 * report network state.
 */
package a.b.c.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import a.b.c.TestWait;
import a.b.c.User;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttpManagerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /** Each request as "METHOD uri | Cookie | Content-Type | body". */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String domain;
    private Object[] answer;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into domain after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " | "
                    + exchange.getRequestHeaders().getFirst("Cookie") + " | "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " | " + body);
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("login.jsp")) {
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/");
            }
            byte[] out = (path.endsWith("text.jsp") ? "<html>" : "{\"type\":true,\"msg\":\"ok\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.endsWith("broken.jsp") ? 500 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        domain = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the request and waits for its callback: answer = {"success"|"failure", Result}. */
    private OkHttpManager.Callback callback(boolean throwing) {
        // answer is cleared while the argument is being evaluated, before get or post sends, so
        // await cannot see the previous request's outcome.
        answer = null;
        return new OkHttpManager.Callback() {
            @Override
            public void success(OkHttpManager.Result result) throws Exception {
                answer = new Object[]{"success", result};
                // The exception is thrown only after answer has recorded success.
                if (throwing) {
                    throw new Exception("thrown by the screen");
                }
            }

            @Override
            public void failure(OkHttpManager.Result result) {
                answer = new Object[]{"failure", result};
            }
        };
    }

    private OkHttpManager.Result await(String outcome) throws Exception {
        TestWait.until(() -> answer != null);
        assertEquals(outcome, answer[0]);
        return (OkHttpManager.Result) answer[1];
    }

    @Test
    public void sendsParametersKeepsSessionAndParsesJson() throws Exception {
        UrlManager.okHttp(ctx).domain(domain).path("action/userjson/login.jsp")
                .put("action", "login").put("mobile", "13800000000").put("skip", null).get(callback(false));
        JSONObject json = await("success").jsonObject(false);
        assertTrue(json.optBoolean("type"));
        String login = requests.get(0);
        // Parameters that the manager adds itself come first in the query, ahead of the ones the
        // caller put.
        assertTrue(login, login.startsWith("GET /action/userjson/login.jsp?jpush_registrationid=&mobile_type=1&mobile_market=tellatra&language="));
        // The text after the bar is the Cookie header, which is null because no session exists
        // yet; put with a null value leaves that parameter out.
        assertTrue(login, login.contains("&mobile_version=v1.3.9&action=login&mobile=13800000000 | null"));
        assertFalse(login, login.contains("skip"));

        File file = new File(ctx.getCacheDir(), "a.jpg");
        try (FileWriter w = new FileWriter(file)) {
            w.write("picture");
        }
        OkHttpManager.newInstance(ctx).domain(domain).path("up.jsp").action("upload").put("img0", file).post(callback(false));
        await("success");
        String upload = requests.get(1);
        // The JSESSIONID set by the login response is sent back, and a File value turns the POST
        // into multipart form data.
        assertTrue(upload, upload.startsWith("POST /up.jsp | JSESSIONID=s1 | multipart/form-data"));
        assertTrue(upload, upload.contains("filename=\"a.jpg\"") && upload.contains("picture") && upload.contains("upload"));

        // Clearing the user drops the session. The next POST carries no Cookie and, having no
        // file, sends a URL-encoded body.
        new User(ctx).clear();
        OkHttpManager.newInstance(ctx).domain(domain).path("x.jsp").action("feedback").put("n", 1).post(callback(false));
        await("success");
        assertEquals("POST /x.jsp | null | application/x-www-form-urlencoded | action=feedback&n=1", requests.get(2));
    }

    @Test
    public void failureTellsNoNetworkFromFailedRequest() throws Exception {
        OkHttpManager.newInstance(ctx).domain(domain).path("broken.jsp").get(callback(false));
        // Status 500 is a failure while the network is up, so hasNetwork is true.
        assertTrue(await("failure").hasNetwork());

        OkHttpManager.newInstance(ctx).domain(domain).path("text.jsp").get(callback(true));
        // A 200 body that is not JSON still reaches success, and jsonObject(false) returns null
        // for it.
        assertNull(await("success").jsonObject(false));

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request fails before it is sent, which is why only two
        // requests reached the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        OkHttpManager.newInstance(ctx).domain(domain).path("x.jsp").get(callback(false));
        assertFalse(await("failure").hasNetwork());
        assertEquals(2, requests.size());
    }
}
