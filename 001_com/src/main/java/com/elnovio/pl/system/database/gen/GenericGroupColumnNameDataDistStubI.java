/*
 * Declares the typed contract for the entity registered as
 * "entity.GenericGroupColumnNameDataDist": a ColumnName string plus a link to one
 * GenericGroupDataDist, which lists these records in its GenericGroupColumnNameDataDists array.
 * Implementations read and write each value through the property handles declared here, so every
 * name string must match the entity's property name.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.GenericGroupColumnNameDataDist;
import com.elnovio.pl.system.database.GenericGroupDataDist;

import gw.entity.EntityName;

@EntityName(name = "entity.GenericGroupColumnNameDataDist")
public interface GenericGroupColumnNameDataDistStubI extends KeyableBean {

    /**
     * TYPE must stay above the handles, because each one is constructed from it and interface
     * fields initialize in textual order.
     */
    public static final EntityIntrinsicTypeReference<GenericGroupColumnNameDataDist> TYPE = new EntityIntrinsicTypeReference<GenericGroupColumnNameDataDist>("entity.GenericGroupColumnNameDataDist");

    public static final ColumnPropertyInfoCache COLUMNNAME_PROP = new ColumnPropertyInfoCache(TYPE, "ColumnName");
    public static final LinkPropertyInfoCache GENERICGROUPDATADIST_PROP = new LinkPropertyInfoCache(TYPE, "GenericGroupDataDist");
    public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

    public String getColumnName( );

    public void setColumnName( String value );

    /**
     * Returns the link's stored Key, while getGenericGroupDataDist returns the linked bean.
     */
    public Key getGenericGroupDataDistID();

    public GenericGroupDataDist getGenericGroupDataDist();

    public void setGenericGroupDataDist( GenericGroupDataDist value );

    public void mergeImportedGenericGroupDataDist( GenericGroupDataDist value );
}
