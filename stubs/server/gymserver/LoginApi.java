// Stand-in for the club's server: action/userjson/login.jsp (sign-in, registration, SMS codes, password, phone, profile, feedback).
package gymserver;

import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONObject;

final class LoginApi extends Api {
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    JSONObject call(Req r) {
        return switch (r.action) {
            case "login" -> login(r);
            case "setuserother" -> other(r);
            case "getverify" -> verify(r);
            case "mobilereg" -> register(r);
            case "getpwd" -> getpwd(r);
            case "setpwd" -> setpwd(r);
            case "GetUserInfo" -> info(r.me());
            case "userFeedback" -> feedback(r);
            case "updatePassword" -> password(r);
            case "setmobile" -> setmobile(r);
            default -> null;
        };
    }

    private static String username(JSONObject m) {
        return m.optString("mobile").isEmpty() ? m.optString("openid") : m.optString("mobile");
    }

    private static JSONObject member(String mobile, String openid, String password, String name, String headpic) {
        return add("members", "userid", obj("mobile", mobile, "openid", openid, "password", password, "name", name,
                "headpic", headpic, "sex", 1, "height", 0, "weight", 0, "birth", 0, "coaches", new JSONArray(), "requests", new JSONArray()));
    }

    /** Checks the phone's last code for this purpose (1 register, 2 reset, 3 change phone); a used code fails. */
    private static void check(String mobile, String code, int opt, boolean use) {
        String[] c = GymServer.codes.get(mobile);
        if (c == null || !c[0].equals(code) || !c[1].equals(String.valueOf(opt)) || c[2] != null) throw fail("验证码错误");
        if (use) c[2] = "used";
    }

    private JSONObject login(Req r) {
        JSONObject m = one("members", "mobile", r.s("username"));
        if (m == null || m.optString("password").isEmpty() || !m.optString("password").equals(r.s("password"))) {
            throw fail("用户名或密码错误");
        }
        r.login(m);
        return ok("msg", "登录成功", "uid", id(m), "mem_headpic", m.optString("headpic"), "mem_username", username(m),
                "mem_name", m.optString("name"), "mem_sex", m.optInt("sex"));
    }

    private JSONObject other(Req r) {
        if (r.s("username").isEmpty()) throw fail("授权信息不完整");
        JSONObject m = one("members", "openid", r.s("username"));
        if (m == null) m = member("", r.s("username"), "", r.s("mem_name"), r.s("mem_headpic"));
        r.login(m);
        return ok("msg", "登录成功", "userid", id(m));
    }

    private JSONObject verify(Req r) {
        String mobile = phone(r.s("mobile"));
        int opt = r.i("opt", 0);
        boolean taken = one("members", "mobile", mobile) != null;
        if (opt < 1 || opt > 3) throw fail("参数错误");
        if (opt == 3) r.me();
        if (opt != 2 && taken) throw fail(opt == 1 ? "该手机号已注册" : "该手机号已被绑定");
        if (opt == 2 && !taken) throw fail("该手机号未注册");
        GymServer.codes.put(mobile, new String[]{String.format("%06d", RANDOM.nextInt(1000000)), String.valueOf(opt), null});
        return ok("msg", "验证码已发送");
    }

    private JSONObject register(Req r) {
        String mobile = phone(r.s("mobile"));
        if (one("members", "mobile", mobile) != null) throw fail("该手机号已注册");
        if (r.s("password").isEmpty()) throw fail("密码不能为空");
        check(mobile, r.s("verify"), 1, true);
        JSONObject m = member(mobile, "", r.s("password"), "", "");
        r.login(m);
        return ok("msg", "注册成功", "userid", id(m));
    }

    private JSONObject getpwd(Req r) {
        JSONObject m = need("members", "mobile", phone(r.s("mobile")), "该手机号未注册");
        check(m.optString("mobile"), r.s("verify"), 2, false);
        r.login(m);
        return ok("msg", "验证成功", "userid", id(m));
    }

    private JSONObject setpwd(Req r) {
        JSONObject m = r.me();
        if (r.s("password").isEmpty()) throw fail("密码不能为空");
        check(m.optString("mobile"), r.s("verify"), 2, true);
        set(m, "password", r.s("password"));
        return ok("msg", "密码已重置，请重新登录");
    }

    private JSONObject info(JSONObject m) {
        return ok("userid", id(m), "mem_username", username(m), "mem_name", m.optString("name"), "mem_mobile", m.optString("mobile"),
                "mem_headpic", m.optString("headpic"), "mem_sex", m.optInt("sex", 1), "men_shengao", m.optInt("height"),
                "men_tizhong", m.optInt("weight"), "mem_birth", m.optLong("birth"), "is_password", m.optString("password").isEmpty() ? 0 : 1);
    }

    private JSONObject feedback(Req r) {
        JSONObject m = r.me();
        if (r.s("content").trim().isEmpty()) throw fail("请输入反馈内容");
        add("feedback", null, obj("member", id(m), "content", r.s("content"), "time", now()));
        return ok("msg", "感谢您的反馈");
    }

    private JSONObject password(Req r) {
        JSONObject m = r.me();
        if (m.optString("password").isEmpty()) throw fail("您还未设置登录密码");
        if (!m.optString("password").equals(r.s("password_old"))) throw fail("原密码错误");
        if (r.s("password").isEmpty()) throw fail("新密码不能为空");
        set(m, "password", r.s("password"));
        return ok("msg", "密码修改成功");
    }

    private JSONObject setmobile(Req r) {
        JSONObject m = r.me();
        String mobile = phone(r.s("mobile"));
        if (one("members", "mobile", mobile) != null) throw fail("该手机号已被绑定");
        check(mobile, r.s("verify"), 3, true);
        set(m, "mobile", mobile);
        return ok("msg", "绑定成功");
    }
}
