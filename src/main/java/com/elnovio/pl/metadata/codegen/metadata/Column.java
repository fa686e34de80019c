package com.elnovio.pl.metadata.codegen.metadata;

/**
 * Metadata representation of a column field.
 */
public interface Column extends Field {
    /**
     * ColumnImpl returns null here when its builder never set one.
     */
    DataType getDataType();
}
