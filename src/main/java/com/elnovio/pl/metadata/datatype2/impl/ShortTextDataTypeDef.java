/*
 * Defines an encryptable string data type with a fixed physical length of 255, stored as a
 * varchar. The same constant goes to the constraints handler and the persistence handler, so the
 * accepted length and the column width stay equal. The logical size from the base class goes to
 * the constraints and presentation handlers only.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.impl.VarcharPersistenceHandler;

public class ShortTextDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef {
    private static final int LENGTH = 255;

    public IDataTypeConstraintsHandler getConstraintsHandler() {
        // Receives both the logical size, which may be null, and the fixed LENGTH. If the constant
        // changes, the constraint and the column still stay in step.
        return new FieldValidatorBasedStringConstraintsHandler(null, getValidator(), getLogicalSize(), LENGTH);
    }

    public IDataTypePersistenceHandler getPersistenceHandler() {
    	return new VarcharPersistenceHandler(getEncryption(), getTrimWhitespace(), getLinguistic(), LENGTH);
    }

    public IDataTypePresentationHandler getPresentationHandler() {
        return new FieldValidatorBasedPresentationHandler(getValidator(), getLogicalSize());
    }

    @Override
    protected String getDataTypeCustomizationName() {
        // Null means no customization name, and the handler constructors here are given null or
        // omit the name.
        return null;
    }
}
