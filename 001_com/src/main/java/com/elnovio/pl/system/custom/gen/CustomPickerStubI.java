/*
 * Declares the CustomPicker entity's TYPE reference, its column property caches and get/set pairs
 * for code and description, which CustomPicker extends and publishes to Gosu.
 */
package com.elnovio.pl.system.custom.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.custom.CustomPicker;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

@EntityName(name="entity.CustomPicker")
public interface CustomPickerStubI extends VersionableBean {

  public static final EntityIntrinsicTypeReference<CustomPicker> TYPE = new EntityIntrinsicTypeReference<CustomPicker>("entity.CustomPicker");

  // Entity Columns
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * The property names here are lowercase, "code" and "description", while the accessors are
   * getCode and getDescription; lookups use these strings exactly as written.
   */
  public static final ColumnPropertyInfoCache CODE_PROP = new ColumnPropertyInfoCache(TYPE, "code");
  public static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "description");

  public String getCode();

  public void setCode(String value);

  public String getDescription();

  public void setDescription(String value);

}
