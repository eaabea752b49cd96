/*
 * Checks the URLs URLBuilder makes. Host and URI form the base URL, and parameters are joined with
 * & and form-encoded, with spaces as + and UTF-8 bytes as %XX. A name with no value stands alone,
 * and a double takes a decimal count: with 2, 0.125 becomes 0.12, while with 0 the value
 * 1766000000.0001 is written in full.
 */
package com.qualcomm.spv.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class URLBuilderTest {

	@Test
	public void buildsEncodedQueryStrings() {
		URLBuilder builder = new URLBuilder("127.0.0.1:8000");
		builder.setURI("/api/data");
		builder.addParam("sessionId", "a b&c=d/é");
		builder.addParam("hidden");
		builder.addParam("targetSize", 10);
		builder.addParam("startTime", 1766000000.0001, 0);
		builder.addParam("duration", 0.125, 2);
		builder.addParam("persist", true);
		assertEquals("http://127.0.0.1:8000/api/data", builder.getBaseURL());
		assertEquals("sessionId=a+b%26c%3Dd%2F%C3%A9&hidden&targetSize=10&startTime=1766000000.0001&duration=0.12&persist=true",
				builder.getQueryString());
		assertEquals(builder.getBaseURL() + "?" + builder.getQueryString(), builder.getURL());

		// reset drops the URI and parameters but keeps host and port, so only the new URI shows.
		builder.reset();
		builder.setURI("/api/hello");
		assertEquals("http://127.0.0.1:8000/api/hello", builder.getURL());
		assertEquals("http://localhost:4583/plotx", urlOf(new URLBuilder("localhost", 4583), "/plotx"));
	}

	private static String urlOf(URLBuilder builder, String uri) {
		builder.setURI(uri);
		return builder.getURL();
	}
}
