package com.elnovio.pl.metadata.codegen.metadata;

/**
 * Metadata representation for a typecode. Note that this interface is intended to shield the application from having to know exactly why tcl is, or that retired <code>typecode</code>s are
 * filtered from the output XML if selected retirement retention option is chosen. Clients simply allow retired codes as choices during data entry.
 */
public interface TypeCode {
    /*
     * @return returns the name associted with this Typecode
     */
    String getName();

    /**
     * @return the code for this <code>Typecode</code>, e.g. "TC_CONTACT."
     */
    String getCode();

    /**
     * @return the description associated with this typecode.
     */
    String getDesc();

    /**
     * @return the identifier code associated with this typecode.
     */
    String getIdentifierCode();

    /**
     * @return <code>true</code> if this <code>Typecode</code> has been retired, or <code>false</code> otherwise.
     */
    boolean isRetired();

    /**
     * @return whether this Typecode can be removed during regeneration of definitions files
     */
    boolean isCustomerExtension();
}
