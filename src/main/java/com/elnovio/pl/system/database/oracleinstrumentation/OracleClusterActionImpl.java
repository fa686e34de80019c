/*
 * Groups the per-instance OracleAction objects of one named action. Callers add each instance's
 * action through addInstanceAction, which keys it by that action's own instance. Each isFoundIn
 * method is an OR over the stored actions, so it returns true as soon as one instance reports a
 * hit, and false when no action has been added.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.HashMap;
import java.util.Map;

/**
 * For an action analyzed across multiple instances of a cluster.
 */
class OracleClusterActionImpl
 extends OracleSafeFileNameableImpl
 implements OracleClusterAction {

  /**
   * Holds one action per instance; a second action for the same instance replaces the first.
   */
  private final Map<OracleInstance, OracleAction> _actionsByInstance = new HashMap<OracleInstance, OracleAction>();

  public OracleClusterActionImpl(String name) {
    super(name);
  }

  @Override
  public int compareTo(Object obj) {
    // The argument is cast to OracleClusterAction, so comparing against any other type throws a
    // ClassCastException. The ordering is by name only, in case-sensitive String order.
    String otherName = ((OracleClusterAction) obj).getName();
    return getName().compareTo(otherName);
  }

  @Override
  public void addInstanceAction(OracleAction oracleAction) {
    // Lookups depend on OracleInstance equality, because the key comes from the action itself
    // rather than from a separate argument.
    _actionsByInstance.put(oracleAction.getOracleInstance(), oracleAction);
  }

  @Override
  public OracleAction getInstanceAction(OracleInstance oracleInstance) {
    return _actionsByInstance.get(oracleInstance);
  }

  @Override
  public boolean isFoundInASH() {
    for (OracleAction oracleAction : _actionsByInstance.values()) {
      if (oracleAction.isFoundInASH()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isFoundInAWR() {
    for (OracleAction oracleAction : _actionsByInstance.values()) {
      if (oracleAction.isFoundInAWR()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isFoundInVDollarTables() {
    for (OracleAction oracleAction : _actionsByInstance.values()) {
      if (oracleAction.isFoundInV$Tables()) {
        return true;
      }
    }
    return false;
  }
}
