/*
 * Implements the MaxKey accessors on the plain entity proxy base rather than the keyed one,
 * matching MaxKeyStubI, which extends Bean and has no ID handle. Each getter and setter passes the
 * interface's handle to the ForCodegen field calls: EntityTableName as a String, and LockingColumn
 * and MaxKey as Integers.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.pl.system.entity.proxy.AbstractEntityBeanProxy;

public abstract class MaxKeyStub extends AbstractEntityBeanProxy implements MaxKeyStubI {

    public java.lang.String getEntityTableName( ) {
        return( (java.lang.String) getFieldValueForCodegen( ENTITYTABLENAME_PROP.get() ) );
    }

    public void setEntityTableName( java.lang.String value ) {
        setFieldValueForCodegen( ENTITYTABLENAME_PROP.get(), value );
    }

    public java.lang.Integer getLockingColumn( ) {
        return( (java.lang.Integer) getFieldValueForCodegen( LOCKINGCOLUMN_PROP.get() ) );
    }

    public void setLockingColumn( java.lang.Integer value ) {
        setFieldValueForCodegen( LOCKINGCOLUMN_PROP.get(), value );
    }

    public java.lang.Integer getMaxKey( ) {
        return( (java.lang.Integer) getFieldValueForCodegen( MAXKEY_PROP.get() ) );
    }

    public void setMaxKey( java.lang.Integer value ) {
        setFieldValueForCodegen( MAXKEY_PROP.get(), value );
    }

}
