package com.qualcomm.spv2ex.plugin.httpd;

import com.qualcomm.spv.httpd.HTTPResponse;

public class ResponseUtils {

    /**
     * Responds with an error.
     * @param jsonpFunction The JSONP callback name, or null for plain JSON.
     * @param err An API error.
     * @return The error response.
     */
    public static HTTPResponse getErrorResponse(final String jsonpFunction,
            APIError err) {
        return getErrorResponse(jsonpFunction, err, null);
    }

    /**
     * Responds with an error.
     * @param jsonpFunction The JSONP callback name, or null for plain JSON.
     * @param err An API error.
     * @param message A custom message to replace the API error's default message.
     * @return The error response.
     */    
    public static HTTPResponse getErrorResponse(final String jsonpFunction,
            APIError err, String message) {
        JsonResponseMessage mesg = new JsonResponseMessage(jsonpFunction);
        mesg.setIsOk(false);
        mesg.addError(err, message);

        HTTPResponse resp = mesg.getResponse();
        mesg.close();

        return resp;
    }
    
    public static HTTPResponse getOkResponse(final String jsonpFunction) {
        JsonResponseMessage mesg = new JsonResponseMessage(jsonpFunction);
        mesg.setIsOk(true);

        HTTPResponse resp = mesg.getResponse();
        mesg.close();

        return resp;
    }    
}
