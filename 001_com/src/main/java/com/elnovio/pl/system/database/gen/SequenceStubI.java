/*
 * Declares the "entity.Sequence" contract: a SequenceKey string and a SequenceNumber Long, on a
 * VersionableBean base that adds the BeanVersion handle alongside ID. SequenceStub implements the
 * accessors over AbstractVersionableBeanProxy.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.database.Sequence;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

/**
 * The Sequence entity is used to implement sequence generation.
 */
@EntityName(name = "entity.Sequence")
public interface SequenceStubI extends VersionableBean {

    /**
     * TYPE must stay above the four handles built from it, since interface fields initialize in
     * textual order.
     */
    public static final EntityIntrinsicTypeReference<Sequence> TYPE = new EntityIntrinsicTypeReference<Sequence>("entity.Sequence");

    public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
    public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
    public static final ColumnPropertyInfoCache SEQUENCEKEY_PROP = new ColumnPropertyInfoCache(TYPE, "SequenceKey");
    /**
     * SequenceNumber is a Long, which gives it the full 64-bit signed range, unlike the Integer
     * MaxKey column.
     */
    public static final ColumnPropertyInfoCache SEQUENCENUMBER_PROP = new ColumnPropertyInfoCache(TYPE, "SequenceNumber");

    public java.lang.String getSequenceKey( );

    public void setSequenceKey( java.lang.String value );

    public java.lang.Long getSequenceNumber( );

    public void setSequenceNumber( java.lang.Long value );

}
