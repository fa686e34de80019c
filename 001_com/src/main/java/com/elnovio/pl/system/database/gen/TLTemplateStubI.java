/*
 * Declares the "entity.TLTemplate" contract of five columns, Description, Name, Priority, Retired
 * and TypeCode, each paired with a ColumnPropertyInfoCache handle built from TYPE. It extends
 * KeyableBean and has an ID handle, but it has no links or arrays. Retired is read through
 * isRetired and is typed as a boxed Boolean.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.database.TLTemplate;

import gw.entity.EntityName;

@EntityName(name = "entity.TLTemplate")
public interface TLTemplateStubI extends KeyableBean {

    /**
     * TYPE is declared before the handles because each one is constructed from it and interface
     * fields initialize in textual order.
     */
    public static final EntityIntrinsicTypeReference<TLTemplate> TYPE = new EntityIntrinsicTypeReference<TLTemplate>("entity.TLTemplate");

    public static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description");
    public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
    public static final ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");
    public static final ColumnPropertyInfoCache PRIORITY_PROP = new ColumnPropertyInfoCache(TYPE, "Priority");
    public static final ColumnPropertyInfoCache RETIRED_PROP = new ColumnPropertyInfoCache(TYPE, "Retired");
    public static final ColumnPropertyInfoCache TYPECODE_PROP = new ColumnPropertyInfoCache(TYPE, "TypeCode");

    public java.lang.String getDescription( );

    public void setDescription( java.lang.String value );

    public java.lang.String getName( );

    public void setName( java.lang.String value );

    public java.lang.Integer getPriority( );

    public void setPriority( java.lang.Integer value );

    /**
     * Uses the is prefix while returning java.lang.Boolean rather than boolean, so the result can
     * hold null, and callers that unbox it must allow for that.
     */
    public java.lang.Boolean isRetired( );

    public void setRetired( java.lang.Boolean value );

    public java.lang.String getTypeCode( );

    public void setTypeCode( java.lang.String value );

}
