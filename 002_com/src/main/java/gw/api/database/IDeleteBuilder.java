package gw.api.database;

import gw.lang.PublishInGosu;

/**
 * An implementation of the <a href="https://en.wikipedia.org/wiki/Builder_pattern">Builder</a> pattern for building and executing a bulk delete statement.
 * Restrict the rows to delete through the query returned by {@link #getQuery()}, then call {@link #execute()}.
 * Note: the {@code with} methods return this builder so that calls can be chained.
 */
@PublishInGosu
public interface IDeleteBuilder {

  /**
   * Sets whether the statement may use parallel DML.
   */
  IDeleteBuilder withParallelDml(boolean parallelDml);
  /**
   * Sets whether the affected rows are evicted from the global cache.
   */
  IDeleteBuilder withEvictFromGlobalCache(boolean evictFromGlobalCache);

  /**
   * Sets a description for this operation.
   */
  IDeleteBuilder withDescription(java.lang.String description);

  /**
   * Gets the base query you will add/apply query modifiers to before calling execute when building this deletion operation.
   *
   * @return a simple query builder
   */
  ISimpleQueryBuilder getQuery();

  /**
   * Sets whether to log the SQL run behind this operation.
   */
  IDeleteBuilder withLogSQL(boolean logSQL);

  /**
   * Deletes the previously specified rows from the database.
   *
   * @return The number of rows deleted.
   */
  int execute();

}
