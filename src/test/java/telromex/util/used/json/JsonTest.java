/*
 * Parses one JSON object into a shared JsonMap fixture and uses it to test the getters' fallback
 * rules. JsonParseHelper is shown to return empty results, never errors, for bad, null or
 * wrong-kind input. A map holding a nested map and a list is then written out with
 * JsonMapOrListJsonMap2JsonUtil and parsed back with JsonParseHelper, so the writer's escaping and
 * the parser's types are tested together.
 */
package telromex.util.used.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * JsonMap的取值规则、JsonParseHelper的解析、JsonMap转Json再解析回来
 */
@RunWith(host.HerbuyRunner.class)
public class JsonTest {

	/**
	 * The fixture has one key of each JSON kind: string, int, double, boolean, null, text, object
	 * and array; the trailing newline must be tolerated.
	 */
	private final JsonMap<String, Object> data = JsonParseHelper.getJsonMap(
			"{\"S\":\" a b \",\"I\":7,\"D\":2.5,\"B\":true,\"N\":null,\"T\":\"text\","
			+ "\"O\":{\"k\":\"v\"},\"L\":[{\"k\":1},{\"k\":2}]}\n");

	@Test
	public void stringGetters() {
		assertEquals("a b", data.getString("S"));
		// getString trims; getStr returns the raw value.
		assertEquals(" a b ", data.getStr("S"));
		assertEquals("", data.getString("absent"));
		assertEquals("", data.getStr("absent"));
		assertEquals("d", data.getString("absent", "d"));
		// A present number is returned as its text, and the default is used only for an absent
		// key.
		assertEquals("7", data.getString("I", "d"));
		assertEquals("null", data.getString("N"));
		assertEquals("", data.getStringNoNull("N"));
		// A JSON null reads as "null" through getString, but as "" through getStringNoNull even
		// when a default is given; the default applies only to an absent key.
		assertEquals("", data.getStringNoNull("N", "0"));
		assertEquals("0", data.getStringNoNull("absent", "0"));
		assertEquals("a b", data.getStringNoNull("S", "0"));
	}

	@Test
	public void numberAndBooleanGetters() {
		assertEquals(7, data.getInt("I"));
		assertEquals(0, data.getInt("absent"));
		assertEquals(5, data.getInt("absent", 5));
		assertEquals(5, data.getInt("N", 5));
		assertEquals(5, data.getInt("T", 5));
		// getInt gives the default for null, text and 2.5, so a double is not truncated to 2.
		assertEquals(5, data.getInt("D", 5));
		assertEquals(2.5, data.getDouble("D"), 0);
		// An int value is widened when read as a double.
		assertEquals(7.0, data.getDouble("I", 1), 0);
		assertEquals(0.0, data.getDouble("absent"), 0);
		assertEquals(1.5, data.getDouble("T", 1.5), 0);
		assertEquals(1.5, data.getDouble("N", 1.5), 0);
		assertTrue(data.getBoolean("B"));
		assertEquals(false, data.getBoolean("absent"));
		assertTrue(data.getBoolean("absent", true));
		assertEquals(false, data.getBoolean("T", true));
		// With default true, text and null still read false, so the boolean default applies only
		// when the key is absent.
		assertEquals(false, data.getBoolean("N", true));
	}

	@Test
	public void nestedGetters() {
		assertEquals("v", data.getJsonMap("O").getString("k"));
		assertTrue(data.getJsonMap("absent").isEmpty());
		assertTrue(data.getJsonMap("T").isEmpty());
		// A string or array value gives an empty map rather than an error.
		assertTrue(data.getJsonMap("L").isEmpty());
		List<JsonMap<String, Object>> list = data.getList_JsonMap("L");
		assertEquals(2, list.size());
		assertEquals(2, list.get(1).getInt("k"));
		assertTrue(data.getList_JsonMap("absent").isEmpty());
		// An object value gives an empty list.
		assertTrue(data.getList_JsonMap("O").isEmpty());
	}

	@Test
	public void parseHelper() {
		assertEquals(8, data.size());
		// Whole numbers are stored as Integer, since the boxed 7 must equal the stored value.
		assertEquals(7, data.get("I"));
		List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap("[{\"a\":1},{\"a\":\"x\"}]\n");
		assertEquals(2, list.size());
		assertEquals("x", list.get(1).getString("a"));
		assertTrue(JsonParseHelper.getJsonMap("not json").isEmpty());
		assertTrue(JsonParseHelper.getJsonMap("[{\"a\":1}]").isEmpty());
		assertTrue(JsonParseHelper.getJsonMap(null).isEmpty());
		assertTrue(JsonParseHelper.getList_JsonMap("not json").isEmpty());
		// Invalid text, null, an array passed to getJsonMap and an object passed to
		// getList_JsonMap all give empty results.
		assertTrue(JsonParseHelper.getList_JsonMap("{\"a\":1}").isEmpty());
	}

	@Test
	public void serialiseAndParseBack() {
		JsonMap<String, Object> inner = new JsonMap<String, Object>();
		// Quote, backslash and slash must survive escaping, both in a nested map and inside a
		// list.
		inner.put("Name", "内\"层\\/");
		List<JsonMap<String, Object>> items = new ArrayList<JsonMap<String, Object>>();
		items.add(inner);
		JsonMap<String, Object> params = new JsonMap<String, Object>();
		params.put("Text", "say \"hi\"\n");
		params.put("Count", 3);
		params.put("Price", 99.5);
		params.put("IsDefault", true);
		params.put("Inner", inner);
		params.put("Items", items);

		JsonMap<String, Object> back = JsonParseHelper.getJsonMap(
				new JsonMapOrListJsonMap2JsonUtil<JsonMap<String, Object>>().map2Json(params));
		assertEquals(6, back.size());
		assertEquals("say \"hi\"\n", back.getStr("Text"));
		assertEquals(3, back.get("Count"));
		assertEquals(99.5, back.get("Price"));
		// After the round trip, values come back as Integer 3, Double 99.5 and Boolean true.
		assertEquals(true, back.get("IsDefault"));
		assertEquals("内\"层\\/", back.getJsonMap("Inner").getString("Name"));
		assertEquals("内\"层\\/", back.getList_JsonMap("Items").get(0).getString("Name"));

		String list = new JsonMapOrListJsonMap2JsonUtil<Object>().listJsonMap2Json(items);
		assertEquals("内\"层\\/", JsonParseHelper.getList_JsonMap(list).get(0).getString("Name"));
		assertEquals("{}", new JsonMapOrListJsonMap2JsonUtil<Object>().map2Json(null));
		// Null input is written as an empty object or an empty array rather than failing.
		assertEquals("[]", new JsonMapOrListJsonMap2JsonUtil<Object>().listJsonMap2Json(null));
	}
}
