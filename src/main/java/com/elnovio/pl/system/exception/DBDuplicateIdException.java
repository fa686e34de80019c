/*
 * Database error for finding several rows where a key, either the internal id or the external id,
 * should match only one. Only the field for the constructor used is filled, and the other stays
 * null.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.commons.entity.Key;

public class DBDuplicateIdException extends DBException {
    private Class  _entityType;
    private Key _id;
    private String _externalID;

    public DBDuplicateIdException(Class typeName, Key id, int numRows) {
        // Example: type com.x.Foo, id value 42 and 2 rows give: More than one row (2 rows) of type
        // "com.x.Foo" exists with the key ID = 42.
        super(generateErrorMessage(typeName, "ID = "+id.getValue(), numRows));
        _entityType = typeName;
        _id = id;
    }

    public DBDuplicateIdException(Class typeName, String externalID, int numRows) {
        super(generateErrorMessage(typeName, "ExternalID = \""+externalID+"\"", numRows));
        _entityType = typeName;
        _externalID = externalID;
    }

    public Class getEntityType() {
        return _entityType;
    }

    public Key getId() {
        return _id;
    }

    public String getExternalID() {
        return _externalID;
    }

    private static String generateErrorMessage(Class typeName, String reason, int numRows) {
        return "More than one row ("+numRows+" rows) of type \""
        +typeName.getName()+"\" exists with the key "+reason;

    }

}
