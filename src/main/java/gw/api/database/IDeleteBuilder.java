package gw.api.database;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface IDeleteBuilder {

  /**
   * Each setter returns the builder so calls can be chained before execute.
   */
  IDeleteBuilder withParallelDml(boolean parallelDml);

  IDeleteBuilder addOptimizer(QueryOptimizer optimizer);

  /**
   * Whether or not to evict the deleted entities from the global cache
   */
  IDeleteBuilder withEvictFromGlobalCache(boolean b);

  IDeleteBuilder withDescription(String description);

  ISimpleQueryBuilder getQuery();

  IDeleteBuilder withLogSQL(boolean logSQL);

  int execute();
}
