package com.elnovio.pl.system.custom.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.custom.SingleString;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

/**
 * EntityName and TYPE must both name entity.SingleString.
 */
@EntityName(name = "entity.SingleString")
public interface SingleStringStubI
    extends VersionableBean
{
  /**
   * TYPE must stay above VALUE_PROP and the other caches, because interface fields initialize in
   * textual order.
   */
  EntityIntrinsicTypeReference<SingleString> TYPE
    = new EntityIntrinsicTypeReference<SingleString>("entity.SingleString");

  ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");

  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  // Properties cache for this type
  /**
   * Property info for property "Value"
   */
  ColumnPropertyInfoCache VALUE_PROP = new ColumnPropertyInfoCache(TYPE, "Value");

  /**
   * @return The value of the "Value" property
   */
  public String getValue();

  /**
   * @param value New value for "Value"
   */
  public void setValue(
      String value);
}
