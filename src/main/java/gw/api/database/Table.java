package gw.api.database;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;

/**
 * addHint returns Table so calls can be chained. Only the two find-flag setters are deprecated;
 * their getters are not.
 */
@PublishInGosu
public interface Table<T extends Bean> extends ISelectQueryBuilder<T> {
  public boolean getFindRetired();

  @Deprecated
  public void setFindRetired( boolean findRetired );

  public boolean getFindTemporaryBranches();

  @Deprecated
  public void setFindTemporaryBranches( boolean findTemporaryBranches );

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
  public Table<T> addHint(QueryHint hint);

  /**
   * Makes the whole query return no rows.
   */
  public Query<T> forceEmpty();


}
