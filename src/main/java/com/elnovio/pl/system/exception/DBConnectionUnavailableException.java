/*
 * Database error for an unavailable connection; it converts to a generic SOAP server fault.
 */
package com.elnovio.pl.system.exception;

import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPServerException;

public class DBConnectionUnavailableException extends DBException implements ConvertToSOAPException {


    public DBConnectionUnavailableException(String message) {
        super(message);
    }

    public SOAPException convertToSOAPException() {
        // Uses fixed wording; the exception's own message is not passed to the fault.
        final String msg = "System is temporarily busy; please re-submit your request";
        return new SOAPServerException(msg);
    }
}
