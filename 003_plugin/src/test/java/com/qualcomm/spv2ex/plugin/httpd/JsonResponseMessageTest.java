/*
 * Checks the exact JSON text, MIME type and cache header that ResponseUtils gives for an error
 * answer, and for an ok answer with and without a JSON-P callback. Each response body is read
 * through body() as UTF-8 and compared as a whole string.
 */
package com.qualcomm.spv2ex.plugin.httpd;

import static org.junit.Assert.assertEquals;

import com.qualcomm.spv.httpd.HTTPResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The JSON and JSON-P answers of the plug-in's HTTP API, as ResponseUtils builds them. */
public class JsonResponseMessageTest
{
    /**
     * Reads the data stream to its end, so the test calls it once for each response.
     */
    static String body(HTTPResponse resp) throws IOException
    {
        return new String(resp.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void errorResponseHasStatusErrorAndTheErrorMessage() throws IOException
    {
        // With null as the first argument, the expected answer is plain JSON, not wrapped. The
        // error name is the key and the message is the value inside the errors array.
        HTTPResponse resp = ResponseUtils.getErrorResponse(null, APIError.NOTFOUND, "File does not exist");
        assertEquals("{\"status\":\"error\",\"errors\":[{\"NOTFOUND\":\"File does not exist\"}]}", body(resp));
        assertEquals("application/json", resp.getMimeType());
        assertEquals("max-age=0, no-cache, no-store", resp.getHeader("Cache-Control"));
    }

    @Test
    public void jsonpWrapsOnlyADottedIdentifier() throws IOException
    {
        // A name of dotted parts made of letters, digits and underscores is wrapped as name(json);
        // and served as JavaScript.
        HTTPResponse resp = ResponseUtils.getOkResponse("app.cb_1");
        assertEquals("app.cb_1({\"status\":\"ok\"});", body(resp));
        assertEquals("application/javascript", resp.getMimeType());
        // These are a call expression, a leading digit, a trailing dot, a leading dot, an empty
        // part and an empty string. Each one must fall back to the unwrapped JSON body and type.
        for (String bad : new String[] { "alert(1)//", "1cb", "cb.", ".cb", "a..b", "" })
        {
            resp = ResponseUtils.getOkResponse(bad);
            // The rejected name is the assertion message, so a failure shows which input was
            // wrapped.
            assertEquals(bad, "{\"status\":\"ok\"}", body(resp));
            assertEquals(bad, "application/json", resp.getMimeType());
        }
    }
}
