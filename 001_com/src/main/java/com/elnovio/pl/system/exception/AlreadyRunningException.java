/*
 * Signals that a batch process of a given type is already running. The type is kept by the base
 * class, and the exception converts into a web-service batch process fault whose text names that
 * type.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.api.webservice.exception.SOAPException;

public class AlreadyRunningException extends BatchProcessException implements ConvertToSOAPException {
    public AlreadyRunningException(BatchProcessType type) {
        super(type);
    }

    /**
     * convert this exception into a {@link SOAPException}.
     *
     * @return a SOAPException.
     */
    public SOAPException convertToSOAPException() {
        return new gw.api.webservice.exception.BatchProcessException("Batch process "
                + getType().getUnlocalizedName() + " is already running");
    }
}
