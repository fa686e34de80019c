package gw.api.database;

import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;

/**
 * An implementation of the <a href="https://en.wikipedia.org/wiki/Builder_pattern">Builder</a> pattern for building and executing a bulk update statement.
 * Specify the new values with the {@code set} and {@code increment} methods, restrict the rows through the query
 * returned by {@link #getQuery()}, then call {@link #execute()}.
 * Note: methods return IUpdateBuilder so that calls can be chained.
 */
@PublishInGosu
public interface IUpdateBuilder {

  /**
   * Sets whether the statement may use parallel DML.
   */
  IUpdateBuilder withParallelDml(boolean parallelDml);

  /**
   * Sets a new value for the specified property.
   */
  IUpdateBuilder set(IEntityPropertyInfo property, java.lang.Object value);

  /**
   * Sets a new value, based on a sub-query, for the specified property.
   */
  IUpdateBuilder set(IEntityPropertyInfo property, Query query, java.lang.Object value);

  /**
   * Increments the specified property by the given amount.
   */
  IUpdateBuilder increment(IEntityPropertyInfo property, int amount);

  /**
   * Sets whether the affected rows are evicted from the global cache.
   */
  IUpdateBuilder withEvictFromGlobalCache(boolean evictFromGlobalCache);

  /**
   * Sets a description for this operation.
   */
  IUpdateBuilder withDescription(java.lang.String description);

  /**
   * Gets the base query you will add/apply query modifiers to before calling execute when building this update operation.
   *
   * @return a simple query builder
   */
  ISimpleQueryBuilder getQuery();

  /**
   * Sets whether to log the SQL run behind this operation.
   */
  IUpdateBuilder withLogSQL(boolean logSQL);

  /**
   * Updates the previously specified rows in the database with the values set on this builder.
   * @return The number of rows updated.
   */
  int execute();

}
