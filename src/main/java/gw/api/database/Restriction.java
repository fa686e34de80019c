package gw.api.database;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;

/**
 * addHint returns Restriction so calls can be chained, while withLogSQL returns a Query.
 */
@PublishInGosu
public interface Restriction<T extends Bean> extends ISelectQueryBuilder<T> {

  /**
   * Sets whether to log the query SQL.
   */
  @Override
  public Query<T> withLogSQL(boolean logSQL);

  /**
   * Adds a hint that gets attached to the query when executing on the database.
   * @param hint the hint to add
   */
  @Override
  public Restriction<T> addHint(QueryHint hint);


}
