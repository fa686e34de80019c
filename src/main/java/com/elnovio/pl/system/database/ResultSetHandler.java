package com.elnovio.pl.system.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This is an abstract class that should be extended to create a result handler.
 * 
 */
public abstract class ResultSetHandler<T> {
  /**
   * Subclasses append to this in readRow. resetResults reassigns the field, so code should not
   * keep a reference to the old list expecting it to reset.
   */
  protected ArrayList<T> _results = new ArrayList<T>();
  protected ResultSetHandler() {
  }
  
  /**
   * Read in the result set and store the results in the _results ArrayList.
   * This method should be overridden.
   * @param rs a ResultSet containing the output of a database query.
   * @throws java.sql.SQLException  if we catch a SQLException.
   */
  public abstract void readRow(ResultSet rs) throws SQLException;
  
  /**
   * Get the list of results returned by this handler.
   * @return the results as a List.
   */
  public List<T> getResults() {
    // Returns the live list, not a copy. A caller holding it sees rows added by later readRow
    // calls, until resetResults swaps in a new list.
    return _results;
  }
  
  /**
   * Get the number of results returned by this handler.
   * @return the number of results as an integer.
   */
  public int getNumResults() {
    return _results.size();
  }

  /**
   * Resets results of this result set handler.  Useful for handlers which build upon its own results.
   * Can't just clear _results, since getResults might have been called before, and the returned List might be stored in a field and out of sync.
   */
  public void resetResults() {
    // Replaces the list instead of clearing it, so a list handed out earlier by getResults keeps
    // its contents.
    _results = new ArrayList<T>();
  }

  /**
   * Gets the first object in a result set. Throws an IllegalStateException if there is more that one object in
   * the result set.
   *
   * @return the first object or null if there are no objects in the result set
   */
  public T getAtMostOneObject() {
    List<T> results = getResults();
    if (results.isEmpty()) {
      return null;
    }
    // More than one row is an error rather than silently taking the first one.
    if (results.size() > 1) {
      throw new IllegalStateException("Expected a single result");
    }
    return results.get(0);
  }
}
