/*
 * Defines an integer data type persisted as a JDBC INTEGER. Its constraints and presentation
 * handlers both receive the name "SpeedDataType" and the inherited validator. Apart from that
 * name, it builds the same handlers as YearDataTypeDef.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedIntegerConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.GWJdbcType;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimplePersistenceHandler;
import gw.datatype.impl.SimpleValueHandler;

public class SpeedDataTypeDef extends FieldValidatorBasedDataTypeDef {
    public IDataTypeValueHandler getValueHandler() {
        return new SimpleValueHandler(Integer.class);
    }

    public IDataTypeConstraintsHandler getConstraintsHandler() {
        // No numeric range is passed here, unlike WeeklyFrequencyDataTypeDef. Any limits therefore
        // come from the validator or the named customization.
        return new FieldValidatorBasedIntegerConstraintsHandler("SpeedDataType", getValidator());
    }

    public IDataTypePersistenceHandler getPersistenceHandler() {
        return new SimplePersistenceHandler(GWJdbcType.INTEGER);
    }

    public IDataTypePresentationHandler getPresentationHandler() {
        return new FieldValidatorBasedPresentationHandler("SpeedDataType", getValidator());
    }
}
