/*
 * Column field implementation that pairs the common field values with a DataType. Instances come
 * only from the nested Builder, whose build() forwards the inherited values to FieldImplBase and
 * keeps the data type here.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.Column;
import com.elnovio.pl.metadata.codegen.metadata.DataType;
import com.elnovio.pl.metadata.codegen.metadata.Visibility;

import org.jetbrains.annotations.NotNull;

/**
 * Metadata representation of a column field.
 */
class ColumnImpl extends FieldImplBase implements Column {
    private final DataType _dataType;

    private ColumnImpl(
            String name,
            Visibility getterVisibility,
            Visibility setterVisibility,
            String description,
            String columnName,
            boolean deprecated,
            boolean required,
            DataType dataType) {
        super(name, getterVisibility, setterVisibility, description, columnName, deprecated, required);
        _dataType = dataType;
    }

    @Override
    public DataType getDataType() {
        return _dataType;
    }

    static final class Builder extends FieldImplBase.Builder<Builder> {
        /**
         * There is no default. If build() runs without withDataType, getDataType on the result
         * returns null.
         */
        private DataType _dataType;

        Builder() {
            super(Builder.class);
        }

        @NotNull
        Builder withDataType(@NotNull DataType dataType) {
            _dataType = dataType;
            return this;
        }

        @NotNull
        ColumnImpl build() {
            return new ColumnImpl(
                    _name,
                    _getterVisibility,
                    _setterVisibility,
                    _description,
                    _columnName,
                    _deprecated,
                    _required,
                    _dataType);
        }
    }
}
