/*
 * Database error for a null constraint violation. It carries the entity name and the field names
 * involved so the web-service layer can report them.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.webservices.XMLRequiredFieldException;

import gw.api.webservice.exception.SOAPException;

/**
 * A RuntimeException that occurs when the driver returns a null constraint
 * violation.
 */
public class DBNullConstraintException extends DBException implements ConvertToSOAPException {
    private String[] _fieldNames;

    private String _entityName;

    public DBNullConstraintException(String message, String entityName, String[] fieldNames) {
        super(message);
        _fieldNames = fieldNames;
        _entityName = entityName;
    }

    public String[] getFieldNames() {
        return _fieldNames;
    }

    public String getEntityName() {
        return _entityName;
    }

    public SOAPException convertToSOAPException() {
        final DBNullConstraintException dbrfe = this;
        // Delegates to an XML required-field exception built from the same entity and field names,
        // and returns its SOAP form.
        return new XMLRequiredFieldException(dbrfe.getEntityName(), dbrfe.getFieldNames()).convertToSOAPException();
    }
}
