package gw.api.database;

/**
 * One step (bucket) of a column histogram, or the density figures of an index, as named
 * attributes with their values in the same order.
 */
public interface StepStatistics {

  public String[] getAttributeNames();

  public String[] getAttributeValues();
}
