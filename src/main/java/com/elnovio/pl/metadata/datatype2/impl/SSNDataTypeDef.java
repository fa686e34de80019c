/*
 * Defines an encryptable string data type whose three handlers all receive the customization name
 * "SSNDataType". They are built together with the inherited validator, logical size, encryption,
 * trim and linguistic settings. The name reaches every handler only through
 * getDataTypeCustomizationName, so changing that override changes it for all three at once.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class SSNDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef {
    public IDataTypeConstraintsHandler getConstraintsHandler() {
        return new FieldValidatorBasedStringConstraintsHandler(
            getDataTypeCustomizationName(), getValidator(), getLogicalSize());
    }

    public IDataTypePersistenceHandler getPersistenceHandler() {
        // Uses the field-validator varchar persistence variant. Unlike ShortTextDataTypeDef, it
        // passes no explicit column length.
        return new FieldValidatorBasedVarcharPersistenceHandler(
            getDataTypeCustomizationName(), getEncryption(), getTrimWhitespace(), getLinguistic());
    }

    public IDataTypePresentationHandler getPresentationHandler() {
        return new FieldValidatorBasedPresentationHandler(
            getDataTypeCustomizationName(), getValidator(), getLogicalSize());
    }

    @Override
    protected String getDataTypeCustomizationName() {
        return "SSNDataType";
    }
}
