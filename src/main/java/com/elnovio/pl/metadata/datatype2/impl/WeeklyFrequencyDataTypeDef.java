/*
 * Defines an integer data type persisted as a JDBC INTEGER. Its constraints are built from the
 * inherited validator plus the positive-integer range. The presentation handler receives only the
 * validator and no customization name.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.commons.util.NumberRanges;
import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedIntegerConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.GWJdbcType;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimplePersistenceHandler;
import gw.datatype.impl.SimpleValueHandler;

public class WeeklyFrequencyDataTypeDef extends FieldValidatorBasedDataTypeDef {
    public IDataTypeValueHandler getValueHandler() {
        return new SimpleValueHandler(Integer.class);
    }

    public IDataTypeConstraintsHandler getConstraintsHandler() {
        // Among the integer types in this package, it is the only one that passes an explicit
        // range. The name slot is null.
        return new FieldValidatorBasedIntegerConstraintsHandler(null, getValidator(), NumberRanges.POSITIVE_INTEGER);
    }

    public IDataTypePersistenceHandler getPersistenceHandler() {
        return new SimplePersistenceHandler(GWJdbcType.INTEGER);
    }

    public IDataTypePresentationHandler getPresentationHandler() {
        // Uses the one-argument presentation constructor, while SpeedDataTypeDef and
        // YearDataTypeDef also pass a name.
        return new FieldValidatorBasedPresentationHandler(getValidator());
    }
}
