/*
 * Describes a typekey property: its typelist by name and instance, its filtering and dynamic
 * flags, keyfilters, whether null is allowed, and its default key. It supplies key lists in
 * several ways: all keys in a comparator's order, the keys valid for a parent entity type, or
 * dynamic keys computed from a bean or from an explicit dependency vector.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.typelist.TypeKeyComparator;

import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bean;

import java.util.List;

public interface ITypekeyPropertyInfoDataInternal extends ITypekeyPropertyInfoData, IEntityPropertyInfoDataInternal
{
  String getTypeListName();

  ITypeListTypeInternal<?> getTypeList();

  boolean isNonDenormColumnOrArrayOrLink();

  List<? extends TypeKey> getValidTypeKeys( IEntityType parentType );

  /**
   * Returns bean paths, as an array, leading to the typekeys that drive filtering.
   */
  BeanPath[] getPathsToFilteringTypeKeys();

  List<? extends TypeKey> getTypeKeys( TypeKeyComparator comparator );

  boolean isFiltered();

  boolean isDynamic();

  boolean isSubtypeField();

  List<String> getKeyfilters();

  List<? extends TypeKey> getDynamicTypeKeys( Bean bean );

  /**
   * Overload that takes the dependency keys directly instead of a bean.
   */
  List<? extends TypeKey> getDynamicTypeKeys( TypeKey[] dependencyVector );

  boolean allowNullValue();

  TypeKey getDefaultValue();
}
