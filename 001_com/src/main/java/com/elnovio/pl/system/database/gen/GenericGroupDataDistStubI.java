/*
 * Declares the contract for "entity.GenericGroupDataDist": Description, ExtendedDescription and
 * OptionalPredicate strings, a link to one TableDataDist, and two arrays of child records that
 * each link back to a GenericGroupDataDist. Static handles built from TYPE identify each property,
 * and GenericGroupDataDistStub passes them to the proxy field calls. The array properties have no
 * setter here; their contents change through the add and remove methods.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.GenericGroupColumnNameDataDist;
import com.elnovio.pl.system.database.GenericGroupCountDataDist;
import com.elnovio.pl.system.database.GenericGroupDataDist;
import com.elnovio.pl.system.database.TableDataDist;

import gw.entity.EntityName;

@EntityName(name = "entity.GenericGroupDataDist")
public interface GenericGroupDataDistStubI extends KeyableBean {

    /**
     * TYPE must stay above the handles, because each one is constructed from it and interface
     * fields initialize in textual order.
     */
    public static final EntityIntrinsicTypeReference<GenericGroupDataDist> TYPE = new EntityIntrinsicTypeReference<GenericGroupDataDist>("entity.GenericGroupDataDist");

    public static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description");
    public static final ColumnPropertyInfoCache EXTENDEDDESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "ExtendedDescription");
    /**
     * The two array handles are ArrayPropertyInfoCache rather than column or link handles, and the
     * stub passes them to addArrayElement and removeArrayElement.
     */
    public static final ArrayPropertyInfoCache GENERICGROUPCOLUMNNAMEDATADISTS_PROP = new ArrayPropertyInfoCache(TYPE, "GenericGroupColumnNameDataDists");
    public static final ArrayPropertyInfoCache GENERICGROUPCOUNTDATADISTS_PROP = new ArrayPropertyInfoCache(TYPE, "GenericGroupCountDataDists");
    public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
    public static final ColumnPropertyInfoCache OPTIONALPREDICATE_PROP = new ColumnPropertyInfoCache(TYPE, "OptionalPredicate");
    /**
     * TableDataDist is the only link handle, so it is the only property with an ID getter and a
     * merge method.
     */
    public static final LinkPropertyInfoCache TABLEDATADIST_PROP = new LinkPropertyInfoCache(TYPE, "TableDataDist");

    public java.lang.String getDescription( );

    public void setDescription( java.lang.String value );

    public java.lang.String getExtendedDescription( );

    public void setExtendedDescription( java.lang.String value );

    public java.lang.String getOptionalPredicate( );

    public void setOptionalPredicate( java.lang.String value );

    public Key getTableDataDistID();

    public TableDataDist getTableDataDist();

    public void setTableDataDist( TableDataDist value );

    public void mergeImportedTableDataDist( TableDataDist value );

    public com.elnovio.pl.system.database.GenericGroupColumnNameDataDist[] getGenericGroupColumnNameDataDists();

    public void addToGenericGroupColumnNameDataDists( GenericGroupColumnNameDataDist value );

    /**
     * Removes by Key; the stub resolves the Key to a bean before it removes the element.
     */
    public void removeFromGenericGroupColumnNameDataDists( Key value );

    public void removeFromGenericGroupColumnNameDataDists( GenericGroupColumnNameDataDist value );

    public com.elnovio.pl.system.database.GenericGroupCountDataDist[] getGenericGroupCountDataDists();

    public void addToGenericGroupCountDataDists( GenericGroupCountDataDist value );

    public void removeFromGenericGroupCountDataDists( Key value );

    public void removeFromGenericGroupCountDataDists( GenericGroupCountDataDist value );

}
