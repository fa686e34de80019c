package gw.api.database;

/**
 * A loader staging table as the tools pages show it.
 */
public interface WebStagingTable extends WebDBTable {
}
