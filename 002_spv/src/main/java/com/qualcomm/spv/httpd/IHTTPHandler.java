/*
 * Contract for a routed service: one response per GET and per POST.
 */
package com.qualcomm.spv.httpd;

public interface IHTTPHandler {

    public abstract HTTPResponse doGet(HTTPConnection conn);

    public abstract HTTPResponse doPost(HTTPConnection conn);

}
