package gw.api.database;

import java.util.List;

/**
 * Contains statistics for a database index.
 */
public interface IndexStatistics
    extends CatalogSubStatistics
{
  /**
   * Returns one column object for each key column in the index.
   * @return A list of column names.
   */
  public List<String> getKeyColumnNames();

  /**
   * Returns one column object (for a key column in the index) suffixed with the respective sort orders
   * of the index. {@code ASC} is suffixed for indexed columns that are ordered in ascending order
   * while {@code DESC} is suffixed for indexed columns that are ordered in descending order.
   * @return A list of column names suffixed with the sort order of their respective indexed columns.
   */
  public List<String> getKeyColumnNamesWithSortDir();

  /**
   * Returns a database-specific attribute from the index.
   *
   * @param name Attribute name
   * @return Attribute value
   */
  public String getAttributeValue( String name );

  /**
   * Indicates whether the index is declared unique.
   *
   * @return {@code True} if this index is declared unique.
   */
  public boolean isUnique();
  
  /**
   * Returns index description for this index.
   *
   * @return An index description
   */
  public String getDescription();

  /**
   * Returns a list of {@link IndexStatistics} objects which represent statistics at the partition level.
   *
   * @return A list of {@link IndexStatistics}.
   */
  public List<IndexStatistics> getIndexPartitionStatistics();

}
