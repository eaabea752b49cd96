package com.qualcomm.spv.httpd;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class HTTPUtils {
    /**
     * decode a URL encoded string as UTF8
     * 
     * @param value encoded string
     * @return decoded string or empty string if it is null or could not be decoded
     */
    public static String decodeURI(String value) {
        try {
            if (value == null)
                return "";
            // Besides decoding %XX escapes, URLDecoder turns '+' into a space.
            return URLDecoder.decode(value, "UTF8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // IllegalArgumentException is a stray '%' or a bad escape.
            return "";
        }
    }
    
    /**
     * convert a query string to a map but allow for multiple occurrences
     * of repeated parameters
     * 
     * @param query the query string from an incoming request
     * @return a map with keys being parameters mapping to a list of their values
     */
    public static Map<String, List<String>> expandQueryString(String query) {
        Map <String, List <String>> map = new HashMap<String, List <String>>();
        // StringTokenizer skips empty segments, so "a=1&&b=2" yields two pairs.
        StringTokenizer st = new StringTokenizer(query, "&");
        while (st.hasMoreTokens()) {
            String kvPair = st.nextToken();
            int pos = kvPair.indexOf('=');
            String name, value;
            // A key without '=' maps to an empty value; for example, "a&a=2" gives a -> ["", "2"].
            if (pos < 0) {
                name  = decodeURI(kvPair);
                value = "";                    
            } else {
                // Only the first '=' splits the pair, so "k=x=y" gives k -> ["x=y"].
                name = decodeURI(kvPair.substring(0, pos));
                value = decodeURI(kvPair.substring(pos + 1));
            }
            // Repeated keys share one list, and their values keep the order they had in the query.
            List<String> entry = map.get(name);
            if (entry == null) {
                entry = new ArrayList<String>();
                map.put(name, entry);
            }
            entry.add(value);
        }
        return map;
    }
}
