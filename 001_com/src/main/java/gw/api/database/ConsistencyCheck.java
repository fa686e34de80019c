package gw.api.database;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;

import gw.api.webservice.systemTools.DBConsistencyCheckResult;

/**
 * One consistency check tied to a table. run executes it, and getQueryToIdentifyRows gives SQL
 * that lists the rows failing it.
 */
public interface ConsistencyCheck {
  /**
   * Run the consistency check and return its results.
   * @return DBConsistencyCheckResult
   */
  public DBConsistencyCheckResult run();

  /**
   * Returns the table for which this check is performed.
   * @return AbstractTable
   */
  public AbstractTable getAssociatedTable();

  /**
   * Returns the consistency check type (typelist type)
   * @return ConsistencyCheckType
   */
  public ConsistencyCheckType getConsistencyCheckType();

  /**
   * Returns the command of this check
   * @return String
   */
  public String getCheckCommand();

  /**
   * Returns the description of this check
   * @return String
   */
  public String getDescription();

  /**
   * Returns the SQL used to identify failed rows.
   * @return String
   */
  public String getQueryToIdentifyRows();

  /**
   * Set an unique ID for this instance.
   * @param id int
   */
  public void setUniqueIdentifier(int id);

  /**
   * Get this check's unique identifier
   * @return int
   */
  public int getUniqueIdentifier();

  /**
   * Returns the sql statement used for this check
   * @return SQL string
   */
  public String getSqlString();
}
