// Stand-in for the club's server: one parsed request (query, form or multipart parameters, files, cookie session).
package gymserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

final class Req {
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern SESSION = Pattern.compile("JSESSIONID=([^;\\s]+)");

    final Map<String, String> p = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final String action;
    String sid;
    boolean newSession;

    Req(HttpExchange x) throws IOException {
        form(x.getRequestURI().getRawQuery());
        byte[] body = x.getRequestBody().readAllBytes();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            form(new String(body, UTF_8));
        }
        Matcher m = SESSION.matcher(String.valueOf(x.getRequestHeaders().getFirst("Cookie")));
        sid = m.find() ? m.group(1) : null;
        action = s("action");
    }

    private void form(String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8);
            if (!k.isEmpty()) p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private void multipart(byte[] body, String boundary) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            byte[] value = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) files.put(m.group(1), value);
            else p.put(m.group(1), new String(value, UTF_8));
        }
    }

    String s(String k) {
        return p.getOrDefault(k, "");
    }

    int i(String k, int def) {
        return (int) d(k, def);
    }

    double d(String k, double def) {
        try {
            return Double.parseDouble(s(k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The member this request's session acts for. */
    JSONObject me() {
        String uid = sid == null ? null : GymServer.sessions.get(sid);
        JSONObject m = uid == null ? null : Api.one("members", "userid", uid);
        if (m == null) throw Api.fail("请先登录");
        return m;
    }

    /** Opens a new session for the member; the answer sets its cookie. */
    void login(JSONObject member) {
        sid = UUID.randomUUID().toString().replace("-", "");
        newSession = true;
        GymServer.sessions.put(sid, Api.id(member));
    }
}
