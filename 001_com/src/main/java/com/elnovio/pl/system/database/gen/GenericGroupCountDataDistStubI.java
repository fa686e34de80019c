/*
 * Declares the contract for "entity.GenericGroupCountDataDist": two Integer columns, GroupSize and
 * GroupSizeCount, and a link to the owning GenericGroupDataDist, whose GenericGroupCountDataDists
 * array collects these records. GenericGroupCountDataDistStub passes the handle constants to the
 * proxy storage, so each name string must match the entity's property name.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.GenericGroupCountDataDist;
import com.elnovio.pl.system.database.GenericGroupDataDist;

import gw.entity.EntityName;

@EntityName(name = "entity.GenericGroupCountDataDist")
public interface GenericGroupCountDataDistStubI extends KeyableBean {

    /**
     * Each handle below is constructed from TYPE, so TYPE must keep its place above them, since
     * interface fields initialize in textual order.
     */
    public static final EntityIntrinsicTypeReference<GenericGroupCountDataDist> TYPE = new EntityIntrinsicTypeReference<GenericGroupCountDataDist>("entity.GenericGroupCountDataDist");

    public static final LinkPropertyInfoCache GENERICGROUPDATADIST_PROP = new LinkPropertyInfoCache(TYPE, "GenericGroupDataDist");
    public static final ColumnPropertyInfoCache GROUPSIZE_PROP = new ColumnPropertyInfoCache(TYPE, "GroupSize");
    public static final ColumnPropertyInfoCache GROUPSIZECOUNT_PROP = new ColumnPropertyInfoCache(TYPE, "GroupSizeCount");
    public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

    /**
     * Returns only the link's stored Key, not the loaded GenericGroupDataDist.
     */
    public Key getGenericGroupDataDistID();

    public GenericGroupDataDist getGenericGroupDataDist();

    public void setGenericGroupDataDist( GenericGroupDataDist value );

    public void mergeImportedGenericGroupDataDist( GenericGroupDataDist value );

    public java.lang.Integer getGroupSize( );

    public void setGroupSize( java.lang.Integer value );

    public java.lang.Integer getGroupSizeCount( );

    public void setGroupSizeCount( java.lang.Integer value );

}
