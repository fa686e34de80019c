package gw.api.database;

/**
 * The database's statistics histogram over one or more columns of a table.
 */
public interface Histogram extends CatalogSubStatistics {

  public WebDBColumn[] getDBColumns();
}
