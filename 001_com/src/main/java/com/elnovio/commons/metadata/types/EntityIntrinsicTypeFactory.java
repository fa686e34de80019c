/*
 * Contract for resolving entity types by name, listing or loading all of them, clearing what is
 * held, and getting the query type for an entity type.
 */
package com.elnovio.commons.metadata.types;

import com.elnovio.commons.entity.type2.IQueryType;

import gw.entity.IEntityType;

import java.util.Set;

public interface EntityIntrinsicTypeFactory {
  public IEntityType getEntityIntrinsicType( String name );

  public void clear();

  public Set<IEntityType> getAllEntityTypes();

  public void ensureAllTypesAreLoaded();

  public IQueryType getQueryIntrinsicType( IEntityType entityType );
}
