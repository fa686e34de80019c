/*
 * Array field implementation built only through its nested Builder. The Builder inherits the
 * common field setters from FieldImplBase.Builder and adds the array entity, the associations and
 * the effective-dated flag. build() hands the common values to FieldImplBase and freezes the
 * associations into an ImmutableList.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.metadata.codegen.metadata.Array;
import com.elnovio.pl.metadata.codegen.metadata.ArrayAssociation;
import com.elnovio.pl.metadata.codegen.metadata.Visibility;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

class ArrayImpl extends FieldImplBase implements Array {
    private final String _arrayEntity;
    /**
     * Holds the ImmutableList from build(), so it keeps the order of withArrayAssociation calls.
     * Unlike the key set of an association, it also keeps duplicates.
     */
    private final Collection<ArrayAssociation> _arrayAssociations;
    private final boolean _effDated;

    private ArrayImpl(
            String name,
            Visibility getterVisibility,
            Visibility setterVisibility,
            String description,
            String columnName,
            boolean deprecated,
            boolean required,
            String arrayEntity,
            Collection<ArrayAssociation> arrayAssociations,
            boolean effDated) {
        super(name, getterVisibility, setterVisibility, description, columnName, deprecated, required);
        _arrayEntity = arrayEntity;
        _arrayAssociations = arrayAssociations;
        _effDated = effDated;
    }

    @Override
    public String getArrayEntity() {
        return _arrayEntity;
    }

    @Override
    public Collection<ArrayAssociation> getArrayAssociations() {
        return _arrayAssociations;
    }

    @Override
    public boolean isEffDated() {
        return _effDated;
    }

    static final class Builder extends FieldImplBase.Builder<ArrayImpl.Builder> {
        private String _arrayEntity;
        private final ImmutableList.Builder<ArrayAssociation> _arrayAssociations = new ImmutableList.Builder<ArrayAssociation>();
        private boolean _effDated;

        public Builder() {
            super(Builder.class);
        }

        @NotNull
        Builder withArrayEntity(@NotNull String arrayEntity) {
            _arrayEntity = arrayEntity;
            return this;
        }

        @NotNull
        Builder withArrayAssociation(@NotNull ArrayAssociation arrayAssociation) {
            _arrayAssociations.add(arrayAssociation);
            return this;
        }

        /**
         * The flag can only be turned on, and defaults to false.
         */
        @NotNull
        Builder asEffDated() {
            _effDated = true;
            return this;
        }

        /**
         * The first seven arguments are fields inherited from FieldImplBase.Builder, so they
         * reflect the inherited setters. No value is checked, and unset ones pass through as null
         * or false.
         */
        @NotNull
        ArrayImpl build() {
            return new ArrayImpl(
                    _name,
                    _getterVisibility,
                    _setterVisibility,
                    _description,
                    _columnName,
                    _deprecated,
                    _required,
                    _arrayEntity,
                    _arrayAssociations.build(),
                    _effDated);
        }
    }
}
