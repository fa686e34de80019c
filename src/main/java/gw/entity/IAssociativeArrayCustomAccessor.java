package gw.entity;

import com.elnovio.commons.system.database.QueryColumnBeanPath;

/**
 * Custom implementation of a one-to-many relationship between a grandparent (the entity on the 1 side of the
 * one-to-many) and its parents (the entities on the many side of the one-to-many).
 */
public interface IAssociativeArrayCustomAccessor {

  /**
   * Returns a path to the identity column of the grandparent.
   */
  QueryColumnBeanPath getIdentityBeanPath();

  /**
   * Returns a column property info on the child that can be denormalized, or null if there is none.
   */
  IQueryablePropertyInfo maybeGetDenormalizedColumn();
}
