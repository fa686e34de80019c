package gw.api.database;

import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;

/**
 * Every setter returns the builder for chaining; nothing runs until execute.
 */
@PublishInGosu
public interface IInsertSelectBuilder {

  /**
   * Sets an insert hint optimizer.
   */
  IInsertSelectBuilder withInsertHint(boolean b);

  /**
   * Sets up the parallel dml optimizer.
   */
  IInsertSelectBuilder withParallelDml(boolean b);

  IInsertSelectBuilder addOptimizer(QueryOptimizer optimizer);

  /**
   * Maps a target column to a source expression (typically a source column)
   * @param target The column to insert into
   * @param source The expression to read from when selecting
   */
  IInsertSelectBuilder mapColumn(IEntityPropertyInfo target, Object source);

  IInsertSelectBuilder withDescription(String description);

  /**
   * Restrictions added to this query decide which source rows are selected for insertion.
   */
  IQueryBuilder getSourceQuery();

  IInsertSelectBuilder withLogSQL(boolean logSQL);

  /**
   * The method returns number of rows inserted.
   */
  int execute();
}
