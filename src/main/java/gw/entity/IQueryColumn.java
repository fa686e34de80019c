package gw.entity;

import gw.lang.reflect.IType;

/**
 * Something a query can select, compare or order by: an entity property or a function over one.
 */
public interface IQueryColumn {

  String getName();

  IType getFeatureType();

  /**
   * Returns the entity type that owns this column.
   */
  IEntityType getOwnersType_Entity();

}
