package gw.api.database;

import java.util.List;

/**
 * Contains statistics for a database table.
 */
public interface TableStatistics
{
  /**
   * Returns the DB schema table whose statistics this object represents.
   *
   * @return WebDB table
   */
  public WebDBTable getTable();

  /**
   * Returns the additional column names that are dynamically attached to the table statistics.
   *
   * @return Additional statistical data column names
   */
  public List<String> getSpecificCellNames();

  /**
   * Returns the values which are attached to getSpecificCellNames column. The two methods are needed
   * jointly to set the new column names and values dynamically.
   *
   * @return Additional statistical data
   */
  public String[] getSpecificCellContents();

  /**
   * Returns an array of additional statistics specific to a DBMS.
   * 
   * @return an array of other TableStatistics objects
   */
  public TableStatistics[] getAdditionalTableStatistics();

  /**
   * Returns an array of derived statistics of Histogram type.
   * 
   * @return an array of Histogram objects.
   */
  public Histogram[] getOrderedHistograms();

  /**
   * Returns all index statistics for this table.
   * 
   * @return An array of index statistics objects.
   */
  public IndexStatistics[] getOrderedIndexStatistics();

  /**
   * Returns non-cell-specific attributes from databases that provide
   * these.  The attribute names corresponding to each of these values is
   * returned by getAttributeNames().
   * 
   * @return an array of values
   */
  public String[] getAttributeValues();

  /**
   * Returns names of non-cell-specific attributes from databases that
   * provide these.  (cf. getSpecificCellNames()).  These values are those
   * returned by getAttributeValues().
   * 
   * @return an array of attribute names 
   */
  public String[] getAttributeNames();

  /**
   * Returns the statistics of the partitions of this table.
   *
   * @return A list of Table-level partition statistics objects.
   */
  public List<TablePartitionStatistics> getPartitionStatistics();

}
