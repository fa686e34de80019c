package gw.api.database;

import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;

/**
 * An implementation of the <a href="https://en.wikipedia.org/wiki/Builder_pattern">Builder</a> pattern for building and executing a single-row insert statement.
 * Specify the values with {@link #mapColumn}, then call {@link #execute()}.
 * Note: methods return IInsertBuilder so that calls can be chained.
 */
@PublishInGosu
public interface IInsertBuilder {

  /**
   * Sets whether the statement carries the database's insert hint.
   */
  IInsertBuilder withInsertHint(boolean withInsertHint);

  /**
   * Sets the value to insert into the specified column.
   */
  IInsertBuilder mapColumn(IEntityPropertyInfo column, java.lang.Object value);

  /**
   * Sets a description for this operation.
   */
  IInsertBuilder withDescription(java.lang.String description);

  /**
   * Sets whether to log the SQL run behind this operation.
   */
  IInsertBuilder withLogSQL(boolean logSQL);

  /**
   * Inserts the row into the database.
   * @return The number of rows inserted.
   */
  int execute();

}
