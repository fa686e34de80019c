/*
 * Declares the contract for "entity.NullableColumnDataDist": a NullableColName string,
 * NumNonnullValues and NumValues Integer counts, and a link to one TableDataDist.
 * GenericGroupDataDist also links to TableDataDist, but unlike it this entity has no child arrays.
 * NullableColumnDataDistStub passes the handles below to the proxy field calls, so each name
 * string must match the entity's property.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.NullableColumnDataDist;
import com.elnovio.pl.system.database.TableDataDist;

import gw.entity.EntityName;

@EntityName(name = "entity.NullableColumnDataDist")
public interface NullableColumnDataDistStubI extends KeyableBean {

    /**
     * The handles below are built from TYPE, so it must precede them in textual initialization
     * order.
     */
    public static final EntityIntrinsicTypeReference<NullableColumnDataDist> TYPE = new EntityIntrinsicTypeReference<NullableColumnDataDist>("entity.NullableColumnDataDist");

    public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
    public static final ColumnPropertyInfoCache NULLABLECOLNAME_PROP = new ColumnPropertyInfoCache(TYPE, "NullableColName");
    public static final ColumnPropertyInfoCache NUMNONNULLVALUES_PROP = new ColumnPropertyInfoCache(TYPE, "NumNonnullValues");
    public static final ColumnPropertyInfoCache NUMVALUES_PROP = new ColumnPropertyInfoCache(TYPE, "NumValues");
    public static final LinkPropertyInfoCache TABLEDATADIST_PROP = new LinkPropertyInfoCache(TYPE, "TableDataDist");

    public java.lang.String getNullableColName( );

    public void setNullableColName( java.lang.String value );

    public java.lang.Integer getNumNonnullValues( );

    public void setNumNonnullValues( java.lang.Integer value );

    public java.lang.Integer getNumValues( );

    public void setNumValues( java.lang.Integer value );

    /**
     * Returns only the link's Key, while getTableDataDist returns the TableDataDist bean.
     */
    public Key getTableDataDistID();

    public TableDataDist getTableDataDist();

    public void setTableDataDist( TableDataDist value );

    /**
     * Takes an imported TableDataDist, which the stub hands to mergeForeignKeyBean rather than
     * setFieldValue.
     */
    public void mergeImportedTableDataDist( TableDataDist value );
}
