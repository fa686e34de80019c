/*
 * DataType implementation holding a name, a value type and constructor parameters.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.metadata.codegen.metadata.DataType;
import com.elnovio.pl.metadata.codegen.metadata.Parameter;

import java.util.List;

class DataTypeImpl implements DataType {
    private final String _name;
    private final String _valueType;
    private final ImmutableList<Parameter> _parameters;

    public DataTypeImpl(String name, String valueType, List<? extends Parameter> parameters) {
        _name = name;
        _valueType = valueType;
        // copyOf takes a snapshot, so later changes to the caller's list do not show through
        // getParameters, and the returned list cannot be modified. Per Guava, a null list or a
        // null element throws NullPointerException here.
        _parameters = ImmutableList.copyOf(parameters);
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getValueType() {
        return _valueType;
    }

    @Override
    public List<Parameter> getParameters() {
        return _parameters;
    }
}
