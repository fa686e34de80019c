package com.elnovio.pl.system.exception;

import gw.api.exception.ErrorInfo;
import gw.api.exception.HasErrorInfo;
import gw.api.webservice.exception.SOAPException;

/**
 * Represents any kind of {@link Throwable} that can be converted into a SOAPException
 */
public interface ConvertToSOAPException extends HasErrorInfo {
    /**
     * Implementations shown build a new SOAPException on each call.
     */
    SOAPException convertToSOAPException();

    @Override
    default ErrorInfo getErrorInfo() {
        // Error info is derived by converting again on every call.
        return convertToSOAPException().getErrorInfo();
    }
}
