package com.elnovio.pl.metadata.codegen.metadata;

/**
 * Represents a parameter for a constructor or factory method for a personalization-layer Data Type.
 */
public interface Parameter {
    /**
     * Returns the name of this parameter.
     *
     * @return the name of this parameter
     */
    public String getName();

    /**
     * Returns the fully-qualified type of this parameter.
     *
     * @return the fully-qualified type of this parameter
     */
    public String getType();

    /**
     * Returns {@code true} if this parameter should be documented as being required.  Note that this method does <b>NOT</b> have any
     * java semantic meaning.  It is included to help user documentation for constructor or factory methods of personalization layer
     * data types.
     *
     * @return {@code true} if this parameter should be documented as being required; {@code false} otherwise
     */
    public boolean isRequired();
}
