/*
 * Turns a map, or a list of maps, into JSON text with org.json.
 */
package telromex.util.used.json;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JsonMap / List<JsonMap> 转 Json字符串
 */
public class JsonMapOrListJsonMap2JsonUtil<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Map -> Json对象字符串，null时返回"{}"
     */
    public String map2Json(Map<?, ?> data) {
        return data == null ? "{}" : new JSONObject(data).toString();
    }

    /**
     * List<Map> -> Json数组字符串，null时返回"[]"
     */
    public String listJsonMap2Json(List<? extends Map<?, ?>> data) {
        // JSONArray wraps each map in the list as a nested JSON object.
        return data == null ? "[]" : new JSONArray(data).toString();
    }
}
