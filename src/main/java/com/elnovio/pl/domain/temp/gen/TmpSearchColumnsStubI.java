/*
 * Declares the typed contract of the TmpSearchColumns bean: an ID, a string value and an integer
 * value, each with a getter and setter. Every *_PROP constant pairs TYPE with a property name and
 * is what an implementation hands to the bean's field methods.
 */
package com.elnovio.pl.domain.temp.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.entity.IColumnPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.type.EntityPropertyInfoReference;
import gw.pl.persistence.type.EntityTypeReference;
import entity.TmpSearchColumns;

public interface TmpSearchColumnsStubI
  extends Bean
{
  /**
   * All three property references are built from this one TYPE reference, so they resolve against
   * the entity named here.
   */
  public static final EntityTypeReference<TmpSearchColumns> TYPE =
    new EntityIntrinsicTypeReference<TmpSearchColumns>("entity.TmpSearchColumns");

  public static final EntityPropertyInfoReference<IColumnPropertyInfo> ID_PROP =
    new ColumnPropertyInfoCache(TYPE, "ID");
  public static final EntityPropertyInfoReference<IColumnPropertyInfo> VARCHARVALUE_PROP =
    new ColumnPropertyInfoCache(TYPE, "VarCharValue");
  public static final EntityPropertyInfoReference<IColumnPropertyInfo> INTVALUE_PROP =
    new ColumnPropertyInfoCache(TYPE, "IntValue");

  public Long getID();
  public void setID(Long value);

  public String getVarCharValue();
  public void setVarCharValue(String value);

  public Integer getIntValue();
  public void setIntValue(Integer value);
}
