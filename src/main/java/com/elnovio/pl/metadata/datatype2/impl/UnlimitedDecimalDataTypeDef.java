/*
 * Defines a BigDecimal data type persisted as a JDBC DECIMAL. It has no constraints handler, no
 * presentation handler and no validation rules. No precision or scale is passed to the persistence
 * handler, so none is set by this definition.
 */
package com.elnovio.pl.metadata.datatype2.impl;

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

import java.math.BigDecimal;

public class UnlimitedDecimalDataTypeDef implements IDataTypeDef {
    public IDataTypeValueHandler getValueHandler() {
        return new SimpleValueHandler(BigDecimal.class);
    }

    public IDataTypeConstraintsHandler getConstraintsHandler() {
        // Null means no length, range or validator is applied by this definition.
        return null;
    }

    public IDataTypePersistenceHandler getPersistenceHandler() {
        return new SimplePersistenceHandler(GWJdbcType.DECIMAL);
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
