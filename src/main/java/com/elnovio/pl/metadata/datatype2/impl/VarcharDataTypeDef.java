/*
 * Defines an encryptable string data type with a configurable physical size, set through setSize
 * and stored as a varchar of that size. The constraints and presentation handlers use the
 * application size instead: the logical size when one is set, otherwise the physical size.
 * Validation requires a positive size and a logical size no greater than it. Because _size starts
 * at 0, a definition whose size was never set fails validation.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.impl.VarcharPersistenceHandler;
import gw.lang.reflect.IPropertyInfo;

public class VarcharDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef {
    /**
     * Physical column width. It stays 0 until setSize is called.
     */
    private int _size;

    public IDataTypeConstraintsHandler getConstraintsHandler() {
        return new FieldValidatorBasedStringConstraintsHandler(null, getValidator(), getApplicationSize());
    }

    public IDataTypePersistenceHandler getPersistenceHandler() {
    	// Uses the physical size, not the application size. The column can therefore be wider than
    	// the limit enforced by the constraints handler.
    	return new VarcharPersistenceHandler(getEncryption(), getTrimWhitespace(), getLinguistic(), _size);
    }

    public IDataTypePresentationHandler getPresentationHandler() {
        return new FieldValidatorBasedPresentationHandler(getValidator(), getApplicationSize());
    }

    public void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors) {
        super.validate(property, errors);

        // Catches both an unset size of 0 and a negative size.
        if (_size <= 0) {
            errors.addError("Size must be positive.");
        }

        Integer logicalSize = getLogicalSize();
        // A null logical size skips this check. For example, a logical size of 40 with a size of
        // 30 is reported, while 30 with 30 passes. Both errors can be added in the same call.
        if (logicalSize != null && logicalSize > _size) {
            errors.addError("Logical size cannot be greater than physical size.");
        }
    }

    @Override
    protected String getDataTypeCustomizationName() {
        return null;
    }

    public int getSize() {
        return _size;
    }

    public void setSize(int size) {
        _size = size;
    }

    /**
     * Examples: a logical size of null with a size of 100 gives 100, and a logical size of 50
     * gives 50. The null test comes before unboxing, so unboxing cannot throw here.
     */
    private int getApplicationSize() {
    	Integer logicalSize = getLogicalSize();
    	return (logicalSize == null) ? _size : logicalSize;    	
    }
}
