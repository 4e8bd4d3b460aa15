package a.b.c.manager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class JSONManager {

    public static JSONObject toJSONObject(Map<String, ?> map) throws JSONException {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            object.put(e.getKey(), e.getValue());
        }
        return object;
    }
}
