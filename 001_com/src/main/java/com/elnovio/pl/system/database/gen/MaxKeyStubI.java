/*
 * Declares the "entity.MaxKey" contract of three columns, EntityTableName, LockingColumn and
 * MaxKey, which MaxKeyStub reads and writes through the handles below. It extends Bean rather than
 * KeyableBean and has no ID handle, unlike the other entities declared alongside it.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.database.MaxKey;

import gw.entity.EntityName;

/**
 * Keeps track of the largest key used by each database table.
 */
@EntityName(name = "entity.MaxKey")
public interface MaxKeyStubI extends Bean {

    /**
     * TYPE is declared first because all three handles are built from it in textual order.
     */
    public static final EntityIntrinsicTypeReference<MaxKey> TYPE = new EntityIntrinsicTypeReference<MaxKey>("entity.MaxKey");

    public static final ColumnPropertyInfoCache ENTITYTABLENAME_PROP = new ColumnPropertyInfoCache(TYPE, "EntityTableName");
    public static final ColumnPropertyInfoCache LOCKINGCOLUMN_PROP = new ColumnPropertyInfoCache(TYPE, "LockingColumn");
    /**
     * MaxKey is typed as Integer, so its values are limited to the Integer range.
     */
    public static final ColumnPropertyInfoCache MAXKEY_PROP = new ColumnPropertyInfoCache(TYPE, "MaxKey");

    public java.lang.String getEntityTableName( );

    public void setEntityTableName( java.lang.String value );

    public java.lang.Integer getLockingColumn( );

    public void setLockingColumn( java.lang.Integer value );

    public java.lang.Integer getMaxKey( );

    public void setMaxKey( java.lang.Integer value );

}
