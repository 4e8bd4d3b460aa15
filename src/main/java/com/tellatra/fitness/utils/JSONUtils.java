/*
 * Converts in both directions between a JSON array of objects and a list of hash maps, with one
 * map per object.
 */
package com.tellatra.fitness.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * 每个JSONObject转为一个HashMap, 值保留JSON中的类型
     */
    public static List<HashMap<String, Object>> toMapList(JSONArray array) throws JSONException {
        List<HashMap<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Throws JSONException if an element is not a JSON object.
            JSONObject object = array.getJSONObject(i);
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Values are copied as org.json returns them, so nested objects and arrays stay
                // JSONObject and JSONArray rather than becoming maps.
                map.put(key, object.get(key));
            }
            list.add(map);
        }
        return list;
    }

    public static JSONArray toJSONArray(List<HashMap<String, Object>> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (HashMap<String, Object> map : list) {
            array.put(new JSONObject(map));
        }
        return array;
    }
}
