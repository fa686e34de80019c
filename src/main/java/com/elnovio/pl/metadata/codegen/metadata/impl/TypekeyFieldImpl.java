/*
 * Field metadata for a typekey, a field tied to a named typelist: the common FieldImplBase values
 * plus the typelist's name. The Builder chains the inherited setters together with withTypelist,
 * and build() copies all collected values into a new TypekeyFieldImpl.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.TypekeyField;
import com.elnovio.pl.metadata.codegen.metadata.Visibility;

import org.jetbrains.annotations.NotNull;

class TypekeyFieldImpl extends FieldImplBase implements TypekeyField {
    private final String _typelist;

    private TypekeyFieldImpl(String name, Visibility getterVisibility, Visibility setterVisibility, String description, String columnName, boolean deprecated, boolean required, String typelist) {
        super(name, getterVisibility, setterVisibility, description, columnName, deprecated, required);
        _typelist = typelist;
    }

    @Override
    public String getTypelist() {
        return _typelist;
    }

    static final class Builder extends FieldImplBase.Builder<Builder> {
        private String _typelist;

        Builder() {
            super(Builder.class);
        }

        @NotNull
        Builder withTypelist(@NotNull String typelist) {
            _typelist = typelist;
            return this;
        }

        @NotNull
        TypekeyFieldImpl build() {
            // No check is made that a typelist was given; it stays null if withTypelist was never
            // called.
            return new TypekeyFieldImpl(_name, _getterVisibility, _setterVisibility, _description, _columnName, _deprecated, _required, _typelist);
        }
    }
}
