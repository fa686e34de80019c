/*
 * Base class for one unit of schema-upgrade work. Subclasses implement executeStep against the
 * Upgrader. The base carries an order key plus optional table, column and object names, SQL, a
 * trigger key and a VersionTrigger, used for display, equality and hashing. Database and catalog
 * access are looked up through DatabaseDependencies on each call.
 */
package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;

public abstract class UpgradeStep {
  private String _tblName;
  private String _colName;
  private String _objName;
  /**
   * The position of this step in the upgrade sequence; OrderKey compares by its integer value.
   */
  private OrderKeys.OrderKey _execOrder;
  private String _sql;
  private String _triggerKey;
  private VersionTrigger _trigger;

  public UpgradeStep(OrderKeys.OrderKey execOrder) {
    _execOrder = execOrder;
  }

  public abstract void executeStep(Upgrader u);

  public String getTblName() {
    return _tblName;
  }

  public void setTblName(String tblName) {
    this._tblName = tblName;
  }

  public String getColName() {
    return _colName;
  }

  public void setColName(String colName) {
    this._colName = colName;
  }

  public String getObjName() {
    return _objName;
  }

  public void setObjName(String objName) {
    this._objName = objName;
  }

  public OrderKeys.OrderKey getExecOrder() {
    return _execOrder;
  }

  public void setExecOrder(OrderKeys.OrderKey execOrder) {
    this._execOrder = execOrder;
  }

  public VersionTrigger getTrigger() {
    return _trigger;
  }

  public void setTrigger(VersionTrigger trigger) {
    this._trigger = trigger;
  }

  /**
   * Example: without a trigger this gives "DropTable"; with one it gives "DropTable(<trigger
   * database display name>)". The exec order must be non-null here.
   */
  public String getDatabaseDisplayName() {
    if (_trigger == null) {
      return _execOrder.toString();
    }
    else {
      return (_execOrder.toString()) + "(" + _trigger.getDatabaseDisplayName() + ")";
    }
  }

  public String getDisplayName() {
    if (_trigger == null) {
      return _execOrder.toString();
    }
    else {
      // Unlike getDatabaseDisplayName, this uses the trigger's name and description rather than
      // its database display name.
      return (_execOrder.toString()) + "(" + _trigger.getName() + " - " + _trigger.getDescription() + ")";
    }
  }

  /** Returns the display name with some additional instance specific data added to it. */
  public String getDescription() {
    return getDisplayName()
           + "[tbl:" + strVal(getTblName())
           + " col:" + strVal(getColName())
           + " obj:" +  strVal(getObjName())
           + "]";
  }

  private String strVal(String s) {
    if (s == null || s.length() == 0) {
      return "<none>";
    }
    else {
      return s;
    }
    
  }
  
  public String getSql() {
    return _sql;
  }

  public void setSql(String sql) {
    this._sql = sql;
  }

  public String getTriggerKey() {
    return _triggerKey;
  }

  public void setTriggerKey(String triggerKey) {
    this._triggerKey = triggerKey;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    // Compares exact runtime classes, so instances of different subclasses are never equal, even
    // if every field matches.
    if (o == null || getClass() != o.getClass()) return false;

    UpgradeStep that = (UpgradeStep) o;

    if (_colName != null ? !_colName.equals(that._colName) : that._colName != null) return false;
    if (_execOrder != null ? !_execOrder.equals(that._execOrder) : that._execOrder != null) return false;
    if (_objName != null ? !_objName.equals(that._objName) : that._objName != null) return false;
    if (_sql != null ? !_sql.equals(that._sql) : that._sql != null) return false;
    if (_tblName != null ? !_tblName.equals(that._tblName) : that._tblName != null) return false;
    if (_trigger != null ? !_trigger.equals(that._trigger) : that._trigger != null) return false;
    if (_triggerKey != null ? !_triggerKey.equals(that._triggerKey) : that._triggerKey != null) return false;

    return true;
  }

  /**
   * Hashes the same seven fields that equals compares, so equal steps share a hash. Every field
   * has a setter, so changing one after the step is stored in a hash-based collection makes it
   * unfindable there.
   */
  public int hashCode() {
    int result;
    result = (_tblName != null ? _tblName.hashCode() : 0);
    result = 31 * result + (_colName != null ? _colName.hashCode() : 0);
    result = 31 * result + (_objName != null ? _objName.hashCode() : 0);
    result = 31 * result + (_execOrder != null ? _execOrder.hashCode() : 0);
    result = 31 * result + (_sql != null ? _sql.hashCode() : 0);
    result = 31 * result + (_triggerKey != null ? _triggerKey.hashCode() : 0);
    result = 31 * result + (_trigger != null ? _trigger.hashCode() : 0);
    return result;
  }
  
  protected DBCatalogSupport getDBCatalogSupport() {
    return getDatabase().getDBCatalogSupport();
  }

  /**
   * Fetches the database from DatabaseDependencies on each call instead of caching it in the step.
   */
  protected Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  public String toString() {
    // Shows "null" after the class name when no SQL has been set.
    return getClass().getSimpleName() + ":" + getSql();
  }
}
