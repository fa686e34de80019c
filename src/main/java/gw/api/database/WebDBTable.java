package gw.api.database;

/**
 * A database table as the statistics and tools pages show it.
 */
public interface WebDBTable {

  public String getName();
}
