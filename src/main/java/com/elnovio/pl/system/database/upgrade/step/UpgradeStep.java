package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.pl.system.database.DBDdlSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.ExecOrderKey;

/**
 * One step of a database upgrade (create a table, add a column, rebuild an index...). Steps run
 * in the order of their execution order key, each in its own transaction.
 */
public abstract class UpgradeStep
{
  private final ExecOrderKey _execOrder;
  private final String _reason;

  /**
   * @param execOrder where the step runs among the others
   * @param reason why the step is needed
   */
  protected UpgradeStep( ExecOrderKey execOrder, String reason )
  {
    _execOrder = execOrder;
    _reason = reason;
  }

  public ExecOrderKey getExecOrder()
  {
    return _execOrder;
  }

  public String getReason()
  {
    return _reason;
  }

  /**
   * The table the step works on, or null if none.
   */
  public abstract String getTableName();

  /**
   * The column the step works on, or null if none.
   */
  public abstract String getColumnName();

  /**
   * Anything else that identifies what the step works on, or null.
   */
  public String getOtherInfo()
  {
    return null;
  }

  public String getDescription()
  {
    return _reason;
  }

  public abstract void execute();

  /**
   * The database is looked up on every call, not cached in the step.
   */
  protected Database getDatabase()
  {
    return DatabaseDependencies.getDatabase();
  }

  protected DBDdlSupport getDBDdlSupport()
  {
    return getDatabase().getDBDdlSupport();
  }

  @Override
  public String toString()
  {
    return _execOrder + " " + getDescription();
  }
}
