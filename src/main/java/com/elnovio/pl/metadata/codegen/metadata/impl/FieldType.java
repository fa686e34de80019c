/*
 * Pairs a non-null type name with the kind of thing it names, an entity, a data type or a
 * typelist, and is created only through the three factory methods.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import java.util.Objects;

class FieldType {
    private final String _value;
    private final Kind _kind;

    private FieldType(Kind kind, String value) {
        _value = Objects.requireNonNull(value);
        _kind = Objects.requireNonNull(kind);
    }

    public static FieldType entity(String name) {
        return new FieldType(Kind.ENTITY, name);
    }

    public static FieldType dataType(String name) {
        return new FieldType(Kind.DATATYPE, name);
    }

    public static FieldType typelist(String name) {
        return new FieldType(Kind.TYPELIST, name);
    }

    public enum Kind {DATATYPE, ENTITY, TYPELIST;}

    public String getValue() {
        return _value;
    }

    public Kind getKind() {
        return _kind;
    }

    @Override
    public String toString() {
        // Prints the value followed by the kind in parentheses, e.g. entity("Foo") prints Foo
        // (ENTITY).
        return _value + " (" + _kind + ")";
    }
}
