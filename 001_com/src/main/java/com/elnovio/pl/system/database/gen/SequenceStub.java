/*
 * Implements the Sequence accessors on the versionable bean proxy base, sending the SequenceKey
 * string and the SequenceNumber Long through the ForCodegen field calls with the handles from
 * SequenceStubI.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class SequenceStub extends AbstractVersionableBeanProxy implements SequenceStubI {

    public java.lang.String getSequenceKey( ) {
        return( (java.lang.String) getFieldValueForCodegen( SEQUENCEKEY_PROP.get() ) );
    }

    public void setSequenceKey( java.lang.String value ) {
        setFieldValueForCodegen( SEQUENCEKEY_PROP.get(), value );
    }

    public java.lang.Long getSequenceNumber( ) {
        return( (java.lang.Long) getFieldValueForCodegen( SEQUENCENUMBER_PROP.get() ) );
    }

    public void setSequenceNumber( java.lang.Long value ) {
        setFieldValueForCodegen( SEQUENCENUMBER_PROP.get(), value );
    }

}
