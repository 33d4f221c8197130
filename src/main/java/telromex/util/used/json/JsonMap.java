/*
 * HashMap whose getters never throw. Each string getter goes through getString, which trims the
 * value's toString and turns any exception into the default. Number and boolean getters parse that
 * string. Nested objects and arrays are parsed again by JsonParseHelper from their string form.
 */
package telromex.util.used.json;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Json数据Map，取值方法不抛异常：取不到或转换失败时返回默认值
 */
public class JsonMap<K, V> extends HashMap<K, V> implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 取字符串（去首尾空格），没有时返回""
     */
    public String getString(Object key) {
        return getString(key, "");
    }

    /**
     * 取字符串（去首尾空格），没有时返回defaultValue
     */
    public String getString(Object key, String defaultValue) {
        try {
            // A missing key, or a key mapped to null, makes toString throw a NullPointerException,
            // which is caught and gives defaultValue.
            return get(key).toString().trim();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 取字符串，"null"返回""
     */
    public String getStringNoNull(String key) {
        return getStringNoNull(key, "");
    }

    /**
     * 取字符串，"null"返回""
     */
    public String getStringNoNull(String key, String defaultValue) {
        String s = getString(key, defaultValue);
        // Only the exact trimmed text "null" is replaced, for example a JSON null that
        // JsonParseHelper stored as JSONObject.NULL.
        return "null".equals(s) ? "" : s;
    }

    /**
     * 取字符串（不去空格），没有时返回""
     */
    public String getStr(Object key) {
        try {
            return get(key).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public int getInt(Object key) {
        return getInt(key, 0);
    }

    public int getInt(Object key, int defaultValue) {
        try {
            // Because the text is trimmed, " 7 " parses to 7. "12.5" or an empty string fails to
            // parse and gives defaultValue.
            return Integer.parseInt(getString(key));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public double getDouble(Object key) {
        return getDouble(key, 0);
    }

    public double getDouble(Object key, double defaultValue) {
        try {
            return Double.parseDouble(getString(key));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(Object key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(Object key, boolean defaultValue) {
        String s = getString(key);
        // A missing or empty value gives defaultValue. Any other text except "true" (in any case)
        // gives false, so "1" gives false.
        return "".equals(s) ? defaultValue : Boolean.parseBoolean(s);
    }

    /**
     * 取Json对象，没有时返回空的JsonMap
     */
    public JsonMap<String, Object> getJsonMap(Object key) {
        // A missing key becomes "", which fails to parse, so the result is an empty JsonMap.
        return JsonParseHelper.getJsonMap(getString(key));
    }

    /**
     * 取Json数组，没有时返回空的List
     */
    public List<JsonMap<String, Object>> getList_JsonMap(Object key) {
        return JsonParseHelper.getList_JsonMap(getString(key));
    }
}
