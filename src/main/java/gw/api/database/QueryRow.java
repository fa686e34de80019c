package gw.api.database;

import java.io.Serializable;
import java.util.Set;

/**
 * Represents a physical database row that is returned after running a SQL statement. 
 */
public interface QueryRow<T> extends Serializable {

  /**
   * Gets the value at the specified column
   *
   * @param column - column position to get data from
   */
  T getColumn(int column);

  /**
   * Gets the value with the specified column name
   *
   * @param columnName - name of the column to get data from
   */
  T getColumn(String columnName);

  /**
   * Looks up whether the query row contains this name.
   */
  boolean containsColumn(String columnName);

  /**
   * Raw Set; the element type is not fixed by this interface.
   */
  public Set getColumnNames();

  /**
   * Position-based counterpart of containsColumn(String).
   */
  public boolean containsColumn(int column);
}
