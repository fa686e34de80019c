/*
 * Internal typekey property contract that adds access to its type list and type-list name, keys
 * valid for a component entity, comparator-sorted keys, bean paths to filtering typekeys, and
 * flags for filtering, dynamic and subtype fields.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.typelist.TypeKeyComparator;

import gw.entity.IEntityType;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

public interface ITypekeyPropInfoInternal extends ITypekeyPropertyInfo, IEntityPropInfoInternal {

  String getTypeListName();

  ITypeListTypeInternal<?> getTypeList();
  
  // redeclare to be scriptable
  @Override
  @Scriptable( ScriptabilityModifier.ALL )
  boolean isColumnInDMFile();

  /**
   * Takes an entity type, so the valid key list can differ for each component it is asked about.
   */
  List<? extends TypeKey> getValidTypeKeys( IEntityType component );
  
  BeanPath[] getPathsToFilteringTypeKeys();
  
  /**
   * The caller's comparator decides the order of the returned keys.
   */
  List<? extends TypeKey> getTypeKeys( TypeKeyComparator comparator );

  boolean isFiltered();

  boolean isDynamic();

  boolean isSubtypeField();

  List<String> getKeyfilters();
}
