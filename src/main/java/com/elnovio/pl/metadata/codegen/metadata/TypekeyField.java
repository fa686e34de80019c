package com.elnovio.pl.metadata.codegen.metadata;

/**
 * Metadata representation of a typekey field.
 */
public interface TypekeyField extends Field {

    /**
     * Return the typelist for this field.
     *
     * @return the typelist for this field.
     */
    String getTypelist();
}
