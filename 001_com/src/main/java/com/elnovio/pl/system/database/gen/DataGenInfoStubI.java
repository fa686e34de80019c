/*
 * Declares the entity type reference, the property handles and the accessor signatures for
 * entity.DataGenInfo, which DataGenInfoStub implements. The class of each handle records the kind
 * of property: typekey for Action and Status, array for Details, and column for the rest.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.datagen.tl.DataGenActionType;
import com.elnovio.pl.domain.datagen.tl.DataGenStatusType;
import com.elnovio.pl.system.database.DataGenInfo;
import com.elnovio.pl.system.database.DataGenInfoDetail;

import gw.entity.EntityName;

import java.util.Date;

@EntityName(name="entity.DataGenInfo")
public interface DataGenInfoStubI
  extends KeyableBean
{
    /**
     * Declared before the property caches because interface fields initialize in textual order and
     * each cache is built from TYPE.
     */
    public static final EntityIntrinsicTypeReference<DataGenInfo> TYPE = new EntityIntrinsicTypeReference<DataGenInfo>( "entity.DataGenInfo" );
    /**
     * A typekey handle, so Action holds a DataGenActionType value rather than a plain column
     * value.
     */
    public static final TypekeyPropertyInfoCache ACTION_PROP = new TypekeyPropertyInfoCache( TYPE, "Action" );
    public static final ColumnPropertyInfoCache BUILDVERSION_PROP = new ColumnPropertyInfoCache( TYPE, "BuildVersion" );
    public static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache( TYPE, "Description" );
    /**
     * The element type of this array is DataGenInfoDetail, whose own interface declares a link
     * back to DataGenInfo.
     */
    public static final ArrayPropertyInfoCache DETAILS_PROP = new ArrayPropertyInfoCache( TYPE, "Details" );
    public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache( TYPE, "ID" );
    public static final ColumnPropertyInfoCache PERFORMDATE_PROP = new ColumnPropertyInfoCache( TYPE, "PerformDate" );
    public static final TypekeyPropertyInfoCache STATUS_PROP = new TypekeyPropertyInfoCache( TYPE, "Status" );

  public DataGenActionType getAction();
  public void setAction( DataGenActionType value );
  public String getBuildVersion();
  public void setBuildVersion( String value );
  public String getDescription();
  public void setDescription( String value );
  public Date getPerformDate();
  public void setPerformDate( Date value );
  public DataGenStatusType getStatus();
  public void setStatus( DataGenStatusType value );
  /**
   * Details has no setter. Its contents change only by adding or removing single elements, either
   * by bean or by key.
   */
  public DataGenInfoDetail[] getDetails();
  public void addToDetails( DataGenInfoDetail element );
  public void removeFromDetails( Key elementID );
  public void removeFromDetails( DataGenInfoDetail element );
}
