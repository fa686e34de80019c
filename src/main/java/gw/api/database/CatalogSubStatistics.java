package gw.api.database;

import com.elnovio.commons.util.Nameable;

/**
 * Statistics the database keeps for part of a table (a histogram or an index): named attributes
 * with their values in the same order, and the density and step figures behind them.
 */
public interface CatalogSubStatistics extends Nameable {

  public String getName();

  public WebDBTable getTable();

  /**
   * Whether the database has gathered these statistics.
   */
  public boolean hasBeenAnalyzed();

  public StepStatistics[] getDensityStatistics();

  public StepStatistics[] getStepStatistics();

  public String[] getAttributeNames();

  public String[] getAttributeValues();
}
