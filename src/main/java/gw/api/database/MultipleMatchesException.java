package gw.api.database;

/**
 * An exception describing when a query expected a unique result set but
 * returned multiple rows.
 */
public class MultipleMatchesException extends RuntimeException {

  /**
   * Unchecked, so callers of single-row lookups need not declare it.
   */
  public MultipleMatchesException(String message) {
    super(message);
  }

  public MultipleMatchesException(String message, Throwable cause) {
    super(message, cause);
  }

}
