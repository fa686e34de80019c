package com.elnovio.pl.system.webservices;

import com.elnovio.pl.system.exception.ConvertToSOAPException;

import gw.api.webservice.exception.SOAPException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Unwraps exceptions thrown by web service methods and converts them to SOAP exceptions
 * where possible.
 */
public class SOAPExceptionConverter {

    private SOAPExceptionConverter() {

    }

    public static Throwable handleException(Throwable exception, Method m) {
        Throwable t = exception;
        // Peels InvocationTargetException and RuntimeException wrappers until reaching a throwable
        // with no cause or of another type. A checked exception that wraps a cause is returned as
        // is, without unwrapping it.
        while (t.getCause() != null && (t instanceof InvocationTargetException || t instanceof RuntimeException)) {
            // unravel invocation target exceptions
            t = t.getCause();
        }
        // A SOAPException is checked first so it is returned unchanged. Only other types reach the
        // ConvertToSOAPException conversion.
        if (t instanceof SOAPException) {
            return t; // already a SOAP exception
        } else if (t instanceof ConvertToSOAPException) {
            // convert to soap exception manually:
            return ((ConvertToSOAPException) t).convertToSOAPException();
        } else if (m != null) {
            for (int i = 0; i < m.getExceptionTypes().length; i++) {
                Class<?> aClass = m.getExceptionTypes()[i]; // the declared exceptions:
                if (aClass.isAssignableFrom(t.getClass())) {
                    return t; // is one of the declared exceptions...
                }
            }
            return t;
        } else {
            return t; // just let the exception go on thru.
        }
    }
}
