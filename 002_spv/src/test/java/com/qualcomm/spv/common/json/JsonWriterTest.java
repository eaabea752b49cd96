package com.qualcomm.spv.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.qualcomm.spv.common.json.exceptions.JsonFiniteException;
import com.qualcomm.spv.common.json.exceptions.JsonSequenceException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class JsonWriterTest {

	@Test
	public void documentIsWrittenAndReadBack() throws Exception {
		Map<String, Object> inner = new LinkedHashMap<String, Object>();
		inner.put("text", "quote \" slash \\ tab\t line\n ctl\u0001 é");
		inner.put("list", new ArrayList<Object>(Arrays.asList(1L, 2.5, true, null, new ArrayList<Object>())));
		Map<String, Object> doc = new LinkedHashMap<String, Object>();
		doc.put("inner", inner);
		doc.put("pi", Math.PI);
		doc.put("empty", new LinkedHashMap<String, Object>());

		String json = JsonObjectModel.toJsonString(doc, 3);
		assertEquals("{\"inner\":{\"text\":\"quote \\\" slash \\\\ tab\\t line\\n ctl\\u0001 é\","
				+ "\"list\":[1,2.5,true,null,[]]},\"pi\":3.142,\"empty\":{}}", json);

		Map<String, Object> back = JsonObjectModel.objectValue(JsonObjectModel.fromJson(json));
		Map<String, Object> innerBack = JsonObjectModel.objectValue(back.get("inner"));
		assertEquals(inner.get("text"), innerBack.get("text"));
		assertEquals(5, JsonObjectModel.arrayValue(innerBack.get("list")).size());
		assertEquals(3.142, JsonObjectModel.doubleValue(back.get("pi")), 0);
	}

	@Test
	public void outOfSequenceCallsAndNonFiniteNumbersAreRefused() throws Exception {
		JsonWriter w = new JsonWriter(new StringWriter());
		w.startObject();
		expectSequenceError(() -> w.appendLong(1));       // a member without a label
		w.appendLabel("a");
		expectSequenceError(() -> w.appendLabel("b"));    // two labels in a row
		expectSequenceError(() -> w.endArray());          // wrong container
		try {
			w.appendDouble(Double.NaN, 2);
			fail("NaN written");
		} catch (JsonFiniteException expected) {
		}
		w.appendLong(1);
		expectSequenceError(() -> w.end());               // object still open
		w.endObject();
		expectSequenceError(() -> w.appendNull());        // a second top-level value
		w.end();
		assertEquals("{\"a\":1}", w.getInnerWriter().toString());
	}

	interface Call {
		void run() throws Exception;
	}

	private static void expectSequenceError(Call call) throws Exception {
		try {
			call.run();
			fail("no JsonSequenceException");
		} catch (JsonSequenceException expected) {
		}
	}
}
