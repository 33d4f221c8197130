/*
 * Parses JSON text into a JsonMap or a list of JsonMap. Any parse error is logged and swallowed,
 * so callers get a non-null result that may be empty or only partly filled. Each array element is
 * turned back into text and parsed again as an object.
 */
package telromex.util.used.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import telromex.util.used.log.Log;

/**
 * Json字符串解析为JsonMap / List<JsonMap>
 */
public final class JsonParseHelper {
    private static final String TAG = "JsonParseHelper";

    private JsonParseHelper() {
    }

    /**
     * Json对象字符串 -> JsonMap（值为org.json的原始值），解析失败返回空的JsonMap
     */
    public static JsonMap<String, Object> getJsonMap(String json) {
        JsonMap<String, Object> map = new JsonMap<String, Object>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values stay as org.json types, such as JSONObject, JSONArray or JSONObject.NULL.
                // JsonMap getters later read these through toString.
                map.put(key, object.get(key));
            }
        } catch (Exception e) {
            Log.w(TAG, "getJsonMap: " + e);
        }
        return map;
    }

    /**
     * Json数组字符串 -> List<JsonMap>，解析失败返回空的List
     */
    public static List<JsonMap<String, Object>> getList_JsonMap(String json) {
        List<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object, such as the number 5, fails inside getJsonMap.
                // That failure is caught there and adds an empty JsonMap, so the rest of the array
                // is still read.
                list.add(getJsonMap(array.get(i).toString()));
            }
        } catch (Exception e) {
            Log.w(TAG, "getList_JsonMap: " + e);
        }
        return list;
    }
}
