/*
 * Defines an integer data type persisted as a JDBC INTEGER. It implements the interface directly,
 * so it has no validator. Its constraints handler gets null for both name and validator, it has no
 * presentation handler, and its validate accepts everything.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedIntegerConstraintsHandler;

import gw.datatype.GWJdbcType;
import gw.datatype.def.IDataTypeDef;
import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimplePersistenceHandler;
import gw.datatype.impl.SimpleValueHandler;
import gw.lang.reflect.IPropertyInfo;

public class VersionDataTypeDef implements IDataTypeDef {
    public IDataTypeValueHandler getValueHandler() {
        return new SimpleValueHandler(Integer.class);
    }

    public IDataTypeConstraintsHandler getConstraintsHandler() {
        // Both arguments are null: no customization name and no validator.
        return new FieldValidatorBasedIntegerConstraintsHandler(null, null);
    }

    public IDataTypePersistenceHandler getPersistenceHandler() {
        return new SimplePersistenceHandler(GWJdbcType.INTEGER);
    }

    public IDataTypePresentationHandler getPresentationHandler() {
        // No presentation handler is supplied for this type.
        return null;
    }

    /**
     * Adds no errors, so every property definition passes.
     */
    public void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors) {
    }
}
