/*
 * Limits the inherited bean-graph traversal to a fixed set of entity types. These are the types
 * assignable to OverlapTable's type, plus every concrete, non-view entity type that is not
 * persistent. Subclasses decide what happens to each bean visited.
 */
package com.elnovio.pl.domain.contact.impl;

import com.google.common.collect.Lists;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.system.bundle.BeanGraphTraverser;

import gw.entity.IEntityType;

import java.util.List;

public abstract class ContactGraphTraverser extends BeanGraphTraverser
{
  public ContactGraphTraverser( KeyableBean rootBean )
  {
    super( rootBean );
  }

  @Override
  public void traverse()
  {
    super.traverseIncluding( _typesToTraverse );
  }

  private static IEntityType[] typesToTraverse()
  {
    List<IEntityType> typesToTraverse = Lists.newArrayList();
    for( IEntityType entityType : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes() ) {
      if ( OverlapTable.TYPE.get().isAssignableFrom( entityType ) || isNonPersistentEntity(entityType) )
      {
        typesToTraverse.add( entityType );
      }
    }

    return typesToTraverse.toArray( new IEntityType[typesToTraverse.size()] );
  }

  private static boolean isNonPersistentEntity(IEntityType type) {
    // Interfaces and view entities are excluded even when they are not persistent.
    return !type.isPersistent() && !type.isInterface() && !type.isViewEntity();
  }

  /**
   * The type list is worked out again for each instance at construction, from all entity types in
   * the metadata, so that metadata must be ready before a traverser is created.
   */
  private final IEntityType[] _typesToTraverse = typesToTraverse();
}
