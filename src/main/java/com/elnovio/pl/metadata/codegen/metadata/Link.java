package com.elnovio.pl.metadata.codegen.metadata;

/**
 * Metadata representation of a link field, which is a field with a foreign key specified.
 */
public interface Link extends Field {
    /**
     * Return the target entity of this entity's foreign key.
     *
     * @return the target entity of this entity's foreign key.
     */
    String getTargetEntity();
}
