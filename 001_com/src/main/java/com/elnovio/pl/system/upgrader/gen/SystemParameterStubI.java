package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.upgrader.SystemParameter;

import gw.entity.EntityName;

/** 
 * Used to track the important system parameters during the upgrade to see if they've been changed.  
 * This, in turn, can determine if the database must be dropped and regenerated.
 */
@SuppressWarnings("all")
@EntityName(name = "entity.SystemParameter")
public interface SystemParameterStubI
    extends Bean
{

  /**
   * Resolved by entity name, which must match the EntityName annotation above.
   */
  public final static EntityIntrinsicTypeReference<SystemParameter> TYPE = new EntityIntrinsicTypeReference<SystemParameter>("entity.SystemParameter");

  /**
   * Name and Value are both plain text columns, so values compare as strings.
   */
  public final static ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");

  public final static ColumnPropertyInfoCache VALUE_PROP = new ColumnPropertyInfoCache(TYPE, "Value");

  /**
   * Name identifies the parameter, e.g. NLS_CHARACTERSET; Value holds its setting as text.
   */
  public String getName();

  public void setName(String value);

  public String getValue();

  public void setValue(String value);

}
