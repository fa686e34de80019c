/*
 * Declares the CustomPickerSearchResult entity's TYPE reference, a property cache per column, and
 * get/set pairs for Description and Name, the two values a picker search result carries.
 */
package com.elnovio.pl.system.custom.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.custom.CustomPickerSearchResult;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

@EntityName(name="entity.CustomPickerSearchResult")
public interface CustomPickerSearchResultStubI extends VersionableBean {

  /**
   * Must stay first: every cache below takes TYPE in its initializer.
   */
  public static final EntityIntrinsicTypeReference<CustomPickerSearchResult> TYPE = new EntityIntrinsicTypeReference<CustomPickerSearchResult>("entity.CustomPickerSearchResult");

  // Entity Columns
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * Capitalized "Description", unlike the lowercase names CustomPickerStubI uses for its
   * properties.
   */
  public static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");

  public String getDescription();

  public void setDescription(String value);

  public String getName();

  public void setName(String value);

}
