package gw.api.database;

/**
 * A database column as the statistics and tools pages show it.
 */
public interface WebDBColumn {

  public String getName();
}
