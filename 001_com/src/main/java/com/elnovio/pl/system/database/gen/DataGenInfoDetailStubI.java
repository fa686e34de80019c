/*
 * Declares the entity type reference, the per-property handles and the accessor signatures for
 * entity.DataGenInfoDetail, which DataGenInfoDetailStub implements. The stub looks up each
 * property through these constants rather than through name strings of its own.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.DataGenInfo;
import com.elnovio.pl.system.database.DataGenInfoDetail;

import gw.entity.EntityName;

/**
 * Carries the same entity name string that TYPE is built from.
 */
@EntityName(name="entity.DataGenInfoDetail")
public interface DataGenInfoDetailStubI
  extends KeyableBean
{
    /**
     * Interface fields are initialized in textual order, so TYPE comes first. Every cache below is
     * constructed from it together with a property name.
     */
    public static final EntityIntrinsicTypeReference<DataGenInfoDetail> TYPE = new EntityIntrinsicTypeReference<DataGenInfoDetail>( "entity.DataGenInfoDetail" );
    /**
     * This is a link cache rather than a column cache, which matches the stub's use of
     * getFieldValue and setFieldValue with a true flag instead of the codegen column methods.
     */
    public static final LinkPropertyInfoCache DATAGENINFO_PROP = new LinkPropertyInfoCache( TYPE, "DataGenInfo" );
    public static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache( TYPE, "Description" );
    public static final ColumnPropertyInfoCache DISPLAYORDER_PROP = new ColumnPropertyInfoCache( TYPE, "DisplayOrder" );
    public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache( TYPE, "ID" );
    public static final ColumnPropertyInfoCache NUMINDENTS_PROP = new ColumnPropertyInfoCache( TYPE, "NumIndents" );

  // column
  public Key getDataGenInfoID();
  // link
  public DataGenInfo getDataGenInfo();
  // link
  public void setDataGenInfo( DataGenInfo value );
  public String getDescription();
  public void setDescription( String value );
  public Integer getDisplayOrder();
  public void setDisplayOrder( Integer value );
  public Integer getNumIndents();
  public void setNumIndents( Integer value );
}
