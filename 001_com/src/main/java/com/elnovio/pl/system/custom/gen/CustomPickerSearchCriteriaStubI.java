/*
 * Declares the CustomPickerSearchCriteria entity's property surface: a TYPE reference naming the
 * entity, one property cache per column, and typed get/set pairs for State and TextColumn.
 * CustomPickerSearchCriteriaStub passes these caches to the bean's field accessors, so the name
 * strings given to each cache are what identify the properties.
 */
package com.elnovio.pl.system.custom.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.custom.CustomPickerSearchCriteria;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.typelist.tl.State;

import gw.entity.EntityName;

@EntityName(name="entity.CustomPickerSearchCriteria")
public interface CustomPickerSearchCriteriaStubI extends VersionableBean {

  /**
   * Declared before the caches because their initializers read it; Java rejects a forward
   * reference to it here.
   */
  public static final EntityIntrinsicTypeReference<CustomPickerSearchCriteria> TYPE = new EntityIntrinsicTypeReference<CustomPickerSearchCriteria>("entity.CustomPickerSearchCriteria");

  // Entity Columns
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final TypekeyPropertyInfoCache STATE_PROP = new TypekeyPropertyInfoCache(TYPE, "State");
  public static final ColumnPropertyInfoCache TEXTCOLUMN_PROP = new ColumnPropertyInfoCache(TYPE, "TextColumn");

  public State getState();

  public void setState(State value);

  public String getTextColumn();

  public void setTextColumn(String value);

}
