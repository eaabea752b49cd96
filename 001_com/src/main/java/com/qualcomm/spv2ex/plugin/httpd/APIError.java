/*
 * Enumerates the error codes an API response can report, each bound to a text from Messages that
 * getMessage returns; ResponseUtils adds one of these to an error response, optionally with a
 * custom message in place of this default text.
 */
package com.qualcomm.spv2ex.plugin.httpd;

import com.qualcomm.spv2ex.plugin.Messages;

public enum APIError {
    NONE(Messages.APIErrors_NONE),
    UNKNOWN(Messages.APIErrors_UNKNOWN),
    NOSESSION(Messages.APIErrors_NOSESSION),
    CANTCREATESESSION(Messages.APIErrors_CANTCREATESESSION),
    BADARGS(Messages.APIErrors_BADARGS),
    NOTFOUND(Messages.APIErrors_NOTFOUND),
    NOMEM(Messages.APIErrors_NOMEM),
    NOOPEN(Messages.APIErrors_NOOPEN),
    NOCREATE(Messages.APIErrors_NOCREATE),
    BADSETUP(Messages.APIErrors_BADSETUP),
    NOTIMPLEMENTED(Messages.APIErrors_NOTIMPLEMENTED),
    LIMITREACHED(Messages.APIErrors_LIMITREACHED);

    
    private APIError(String message) {
        this.message = message;
    }

    private String message;
    
    public String getMessage() {
        return message;
    };
}
