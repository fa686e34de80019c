/*
 * Exception for a record whose unique field values already exist. Its message names every clashing
 * field and value, and it converts to a DuplicateKeyException for SOAP clients.
 */
package com.elnovio.pl.system.webservices;

import gw.api.webservice.exception.DuplicateKeyException;
import gw.api.webservice.exception.SOAPException;

/**
 * Error thrown when an entity with the same unique field values already exists;
 * converts to a DuplicateKeyException.
 */
public class XMLDuplicateKeyException extends XMLDataConversionException {
    public XMLDuplicateKeyException(String entityName, String[] fieldNames, String[] values) {
        super(buildDuplicateKeyExceptionMessage(entityName, fieldNames, values));
    }

    public XMLDuplicateKeyException(String entityName, String fieldName, String value) {
        super(buildDuplicateKeyExceptionMessage(entityName, new String[]{fieldName}, new String[]{value}));
    }

    /**
     * Entity "Contact" with fields Name and TaxID and values A and 1 gives "Contact: A Contact
     * with the fields 'Name' = A, and 'TaxID' = 1 already exists; the combination of these fields
     * must be unique". values must be at least as long as fieldNames, or indexing fails.
     */
    private static String buildDuplicateKeyExceptionMessage(String entityName, String[] fieldNames, String[] values) {
        StringBuffer buf = new StringBuffer();
        buf.append(entityName + ": ");
        boolean plural = fieldNames.length > 1;
        buf.append("A " + entityName + " with the field");
        if (plural) {
            buf.append("s");
        }
        buf.append(" ");
        for (int i = 0; i < fieldNames.length; i++) {
            String fieldName = fieldNames[i];
            if (i > 0) {
                buf.append(", ");
                // The "and " goes before the last name only when there are two or more names,
                // since i is then at least 1.
                if (i == fieldNames.length - 1) {
                    buf.append("and ");
                }
            }
            buf.append("'");
            buf.append(fieldName);
            buf.append("' = ");
            buf.append(values[i]);
        }
        buf.append(" already exists; ");
        if (plural) {
            buf.append("the combination of these fields ");
        } else {
            buf.append("this field ");
        }
        buf.append("must be unique");

        String msg = buf.toString();
        return msg;
    }

    @Override
    public SOAPException convertToSOAPException() {
        // Only the message carries over to the SOAP exception.
        return new DuplicateKeyException(getMessage());
    }

}
