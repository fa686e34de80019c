package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.util.Nameable;

/**
 * An action (by name) analyzed across the instances of a cluster.
 */
public interface OracleClusterAction
    extends Nameable, Comparable, SafeFileNameable {

  public void addInstanceAction(OracleAction oracleAction);

  /**
   * @return the action of that instance, or null when the action did not run on it
   */
  public OracleAction getInstanceAction(OracleInstance oracleInstance);

  /**
   * Whether ASH found the action on any instance.
   */
  public boolean isFoundInASH();

  /**
   * Whether AWR found the action on any instance.
   */
  public boolean isFoundInAWR();

  /**
   * Whether the V$ tables showed the action on any instance.
   */
  public boolean isFoundInVDollarTables();
}
