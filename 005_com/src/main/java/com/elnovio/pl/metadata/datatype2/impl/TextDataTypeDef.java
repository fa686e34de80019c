/*
 * Defines a text data type stored through a CLOB persistence handler. Each handler getter builds a
 * new handler from the inherited validator, logical size and trim setting. Validation adds the
 * CLOB logical-size check on top of the superclass checks.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.impl.ClobPersistenceHandler;
import gw.lang.reflect.IPropertyInfo;

public class TextDataTypeDef extends FieldValidatorBasedStringDataTypeDef {
    /**
     * Passes null in the customization-name position and the logical size as the only size, since
     * no physical length is fixed for this type.
     */
    public IDataTypeConstraintsHandler getConstraintsHandler() {
        return new FieldValidatorBasedStringConstraintsHandler(null, getValidator(), getLogicalSize());
    }

    public IDataTypePersistenceHandler getPersistenceHandler() {
        return new ClobPersistenceHandler(getTrimWhitespace());
    }

	public IDataTypePresentationHandler getPresentationHandler() {
        return new FieldValidatorBasedPresentationHandler(getValidator(), getLogicalSize());
    }

    /**
     * The superclass checks run first, and then the CLOB size check. Both report into the same
     * errors object, so one call can return errors from each.
     */
    public void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors) {
        super.validate(property, errors);
        ClobDataTypeDefs.validateLogicalSize(getLogicalSize(), errors);
    }

    @Override
    protected String getDataTypeCustomizationName() {
        // Null means no customization name reaches any handler for this type.
        return null;
    }

}
