/*
 * Exception for a null required field or parameter. It can take a prepared message or build one
 * that lists the field names, and it converts to a RequiredFieldException.
 */
package com.elnovio.pl.system.webservices;

import gw.api.webservice.exception.RequiredFieldException;
import gw.api.webservice.exception.SOAPException;

/**
 * Error thrown when a required field or parameter is null.
 */
public class XMLRequiredFieldException extends XMLDataConversionException {
    /**
     * The message is used as given, as in SOAPServiceUtil.require.
     */
    public XMLRequiredFieldException(String message) {
        super(message);
    }

    public XMLRequiredFieldException(String entityName, String fieldName) {
        super(buildRequiredFieldsExceptionMessage(entityName, new String[] {fieldName}));
    }

    public XMLRequiredFieldException(String entityName, String[] fieldNames) {
        super(buildRequiredFieldsExceptionMessage(entityName, fieldNames));
    }

    /**
     * Entity "Claim" with fields a, b and c gives "Claim: The fields 'a', 'b', and 'c' are
     * required (null not allowed)"; a single field uses "The field" and "is" instead.
     */
    private static String buildRequiredFieldsExceptionMessage(String entityName, String[] fieldNames) {
        StringBuffer buf = new StringBuffer();
        buf.append(entityName + ": ");
        boolean plural = fieldNames.length > 1;
        buf.append("The field");
        if (plural) {
            buf.append("s");
        }
        buf.append(" ");
        for (int i = 0; i < fieldNames.length; i++) {
            String fieldName = fieldNames[i];
            if (i > 0) {
                buf.append(", ");
                if (i == fieldNames.length - 1) {
                    buf.append("and ");
                }
            }
            buf.append("'");
            buf.append(fieldName);
            buf.append("'");
        }
        if (plural) {
            buf.append(" are ");
        } else {
            buf.append(" is ");
        }
        buf.append("required (null not allowed)");

        return buf.toString();
    }

    // Converts this exception to a RequiredFieldException.
    @Override
    public SOAPException convertToSOAPException() {
        return new RequiredFieldException(getMessage());
    }
}
