package com.elnovio.pl.metadata.codegen.metadata;

import java.util.List;

/**
 * Represents a personalization-layer "Data Type" in metadata, which can be extracted from the <code>datatypes.xml</code> config file.
 */
public interface DataType {
    /**
     * The name associated with this {@link DataType}.
     *
     * @return the name of this {@link DataType}
     */
    String getName();

    /**
     * The fully-qualified Java type name associated with this {@link DataType}.
     *
     * @return the fully-qualified Java type name of this {@link DataType}
     */
    String getValueType();

    /**
     * The parameters to use with constructors or factory methods for this {@link DataType}.
     *
     * @return the constructor/factory method parameters for this {@link DataType}
     */
    List<Parameter> getParameters();
}
