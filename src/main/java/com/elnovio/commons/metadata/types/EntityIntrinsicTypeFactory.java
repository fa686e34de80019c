package com.elnovio.commons.metadata.types;

import gw.entity.IEntityType;

import java.util.Set;

/**
 * The references get this through MetadataDependencies. A type already cached inside an
 * EntityIntrinsicTypeReference is kept after clear.
 */
public interface EntityIntrinsicTypeFactory {

  /**
   * Responsible for creating the IEntityType object for the entity with the given name.
   *
   * @param name The relative name of the entity
   * @return An IEntityType instance
   */
  IEntityType getEntityIntrinsicType(String name);
  
  /**
   * Clears all cached entity type information held by this factory.
   */
  public void clear();

  /**
   * Returns all registered entity types.
   *
   * @return All registered entity types.
   */
  public Set<IEntityType> getAllEntityTypes();
}
