/*
 * Holds a parameter's name, type name and whether it is required, fixed at construction and read
 * through the Parameter getters. Unlike the other metadata classes here it is public and is
 * created directly rather than through a builder.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.Parameter;

public class ParameterImpl implements Parameter {

    private final String _name;
    private final String _type;
    private final boolean _required;

    public ParameterImpl(String name, String type, boolean required) {
        _name = name;
        _type = type;
        _required = required;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getType() {
        return _type;
    }

    @Override
    public boolean isRequired() {
        return _required;
    }
}
