package a.b.c;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in member, kept in SharedPreferences: a new User reads what the last save() wrote.
 */
public class User {

    /** Preferences file of the member; OkHttpManager keeps the session cookies in it too. */
    public static final String PREFS = "abc_user";

    public String userId;
    public String username;
    public String nickname;
    public String mobile;
    public String avatar;
    public int sex;
    public int height;
    public int weight;
    /** Epoch milliseconds. */
    public long birthday;
    public int versionCode;
    public boolean msgReceivePush;

    private final SharedPreferences sp;

    public User(Context context) {
        sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        userId = sp.getString("userId", "");
        username = sp.getString("username", "");
        nickname = sp.getString("nickname", "");
        mobile = sp.getString("mobile", "");
        avatar = sp.getString("avatar", "");
        sex = sp.getInt("sex", 0);
        height = sp.getInt("height", 0);
        weight = sp.getInt("weight", 0);
        birthday = sp.getLong("birthday", 0);
        versionCode = sp.getInt("versionCode", 0);
        msgReceivePush = sp.getBoolean("msgReceivePush", true);
    }

    public void save() {
        sp.edit().putString("userId", userId).putString("username", username)
                .putString("nickname", nickname).putString("mobile", mobile)
                .putString("avatar", avatar).putInt("sex", sex).putInt("height", height)
                .putInt("weight", weight).putLong("birthday", birthday)
                .putInt("versionCode", versionCode).putBoolean("msgReceivePush", msgReceivePush)
                .commit();
    }

    /**
     * Logs out: drops the member's data and session cookies; the installed version stays known.
     */
    public void clear() {
        sp.edit().clear().putInt("versionCode", versionCode).commit();
    }
}
