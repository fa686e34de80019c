package com.elnovio.pl.system.database.datadistribution;

/**
 * Supplies the ad hoc data distribution requests read from the data distributions configuration.
 */
public interface DataDistributionsLoader {

  /**
   * @return the parsed requests, or null when there is no configuration file
   */
  DataDistributions getDataDistributions();
}
