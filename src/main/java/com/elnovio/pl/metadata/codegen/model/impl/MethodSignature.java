package com.elnovio.pl.metadata.codegen.model.impl;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.elnovio.codegen.declarations.CGGosuGetProperty;
import com.elnovio.codegen.declarations.CGGosuSetProperty;
import com.elnovio.codegen.declarations.CGMethod;
import com.elnovio.codegen.declarations.CGMethodBase;
import com.elnovio.codegen.declarations.CGParameter;
import com.elnovio.codegen.types.CGType;

/**
 * Uniquely identifies functions.
 * <p/>
 * This equivalence class for functions does not take into account any
 * other properties of functions besides their names and argument types.
 * <p/>
 * Note that named arguments are not used to match properties.
 * In other words, <code>getFoo(name : String, id :int)</code> and
 * <code>getFoo(String, int)</code> are assumed to have the same signature.
 */
class MethodSignature {
    /**
     * Equality and hashing use only the name and the parameter type names. Return type, modifiers
     * and parameter names are ignored.
     */
    private final String _name;
    private final ImmutableList<String> _parameterTypeNames;

    /**
     * Private constructor. Use {@link #newInstance} to create an instance.
     */
    private MethodSignature(String name, ImmutableList<String> parameterTypeNames) {
        _name = name;
        _parameterTypeNames = parameterTypeNames;
    }

    /**
     * Creates a new instance given a function.
     *
     * @param feature The function.
     * @throws AssertionError if {@code feature} is not a method or a property accessor.
     */
    static MethodSignature newInstance(CGMethodBase<?> feature) {
        String name;
        ImmutableList.Builder<String> parameterTypeNames = new ImmutableList.Builder<>();
        if (feature instanceof CGMethod) {
            CGMethod method = (CGMethod) feature;
            name = feature.getName();
            for (CGParameter parameter : method.getParameters()) {
                CGType parameterType = parameter.getType();
                // A vararg parameter counts as an array, so foo(String...) and foo(String[]) share
                // a signature.
                if (parameter.isVararg()) {
                    parameterType = parameterType.array();
                }
                parameterTypeNames.add(parameterType.getName());
            }
        } else if (feature instanceof CGGosuGetProperty) {
            CGGosuGetProperty property = (CGGosuGetProperty) feature;
            // A getter with a boolean or Boolean return type maps to "is" plus the name, and any
            // other type to "get"; either way it takes no parameters. Property Active of type
            // boolean gives isActive(), and Name of type String gives getName().
            name = (isBooleanProperty(property) ? "is" : "get") + feature.getName();
        } else if (feature instanceof CGGosuSetProperty) {
            CGGosuSetProperty property = (CGGosuSetProperty) feature;
            // A setter takes its property's type as its only parameter. Property Name of type
            // java.lang.String gives setName(java.lang.String).
            name = ("set" + feature.getName());
            parameterTypeNames.add(property.getParameter().getType().getName());
        } else {
            // Any other CGMethodBase subtype is rejected here. This also makes MethodMap.addMethod
            // fail for it before anything is stored.
            throw new AssertionError("Unknown method type: " + feature);
        }
        return new MethodSignature(name, parameterTypeNames.build());
    }

    private static boolean isBooleanProperty(CGGosuGetProperty method) {
        String typeName = method.getReturnType().getName();
        // Compares against "java.lang.Boolean" and "boolean".
        return Boolean.class.getName().equals(typeName) || boolean.class.getName().equals(typeName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MethodSignature that = (MethodSignature) o;

        if (!_name.equals(that._name)) {
            return false;
        }
        if (!_parameterTypeNames.equals(that._parameterTypeNames)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = _name.hashCode();
        result = 31 * result + _parameterTypeNames.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(_name).append('(');
        // Parameter type names are joined with commas and no spaces, as in
        // getFoo(java.lang.String,int).
        Joiner.on(',').appendTo(buf, _parameterTypeNames);
        buf.append(')');
        return buf.toString();
    }
}
