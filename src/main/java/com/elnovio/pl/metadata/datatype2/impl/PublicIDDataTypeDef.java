/*
 * Defines a string data type with a fixed width of 64, stored as a varchar of that width. It
 * implements the interface directly, without the field-validator base classes. As a result it has
 * no validator, no logical size, no presentation handler and no validation rules. Both the
 * constraints handler and the persistence handler read the width through getLength, so a subclass
 * that overrides it changes both together.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;

import gw.datatype.def.IDataTypeDef;
import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimpleValueHandler;
import gw.datatype.impl.VarcharPersistenceHandler;
import gw.lang.reflect.IPropertyInfo;

public class PublicIDDataTypeDef implements IDataTypeDef {
    private static final int DEFAULT_PUBLICID_WIDTH = 64;

    public IDataTypeValueHandler getValueHandler() {
        return new SimpleValueHandler(String.class);
    }

    public IDataTypeConstraintsHandler getConstraintsHandler() {
        // The three leading arguments are null, so the length is the only input this handler
        // receives.
        return new FieldValidatorBasedStringConstraintsHandler(null, null, null, getLength());
    }

    public IDataTypePersistenceHandler getPersistenceHandler() {
        return new VarcharPersistenceHandler(false, true, false, getLength());   // mark no encryption, trim whitespace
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

    /**
     * Protected so a subclass can widen or narrow the column. The constraints handler follows the
     * same value.
     */
    protected int getLength() {
        return DEFAULT_PUBLICID_WIDTH;
    }
}
