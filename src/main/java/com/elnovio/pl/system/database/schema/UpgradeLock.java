package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.system.HostName;
import com.elnovio.commons.util.MutableReference;
import com.elnovio.pl.domain.upgrader.impl.SystemParameterImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.util.DateFormatUtil;

import entity.SystemParameter;

import gw.i18n.DateTimeFormat;
import gw.pl.exception.GWLifecycleException;
import gw.pl.util.GWRunnable;

/**
 * Database-wide upgrade lock held as a row in the system parameter table, keyed by the lock type's
 * name. It is only as exclusive as that row's insert.
 */
public class UpgradeLock
{
  private final StandardDatabase _database;
  private final boolean _devMode;
  private final UpgradeLockType _lockType;
  private final String _upgradeInformation;

  public enum UpgradeLockType
  {
    /**
     * Each description ends with two spaces so the appended upgrade information reads as a new
     * sentence.
     */
    MAIN_LOCK(SchemaConstants.UPGRADE_IN_PROGRESS,
        "A database upgrade is in progress.  Either the last upgrade failed and the database must be restored, or two servers in the cluster are trying to upgrade.  "),
    ROLLING_UPGRADE_LOCK(SchemaConstants.ROLLING_UPGRADE_IN_PROGRESS,
        "A rolling upgrade is in progress.  Either the last upgrade failed and must be backed out, or two servers in the cluster are trying to upgrade.  ");

    private final String _lockName;
    private final String _upgradeDescription;

    UpgradeLockType(String lockName, String upgradeDescription)
    {
      _lockName = lockName;
      _upgradeDescription = upgradeDescription;
    }

    public String getUpgradeDescription()
    {
      return _upgradeDescription;
    }
  }

  // If true, unlock() will release the lock. If false, unlock() does nothing.
  private boolean _unlockable = true;

  /**
   * Constructor.
   *
   * @param lockType Type of upgrade lock
   */
  public UpgradeLock(UpgradeLockType lockType)
  {
    this(lockType, PLDependencies.getServerMode().isDev());
  }

  /**
   * Constructor
   *
   * @param lockType Type of upgrade lock
   * @param devMode Represents if server is in dev mode or not
   */
  private UpgradeLock(UpgradeLockType lockType, boolean devMode)
  {
    _database = (StandardDatabase) DatabaseDependencies.getDatabase();
    _devMode = devMode;
    _lockType = lockType;
    // Built once from database time at construction. The recorded start time is when this object
    // was made, not when lock() ran.
    String currentTime = DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT).format(_database.getCurrentTimeFromDatabase());
    _upgradeInformation = "Upgrade started at " + currentTime + " by server ID [" + PLDependencies.getEnvironment().getServerId() + "] on host [" + HostName.getLocalHostname() + "]";
  }

  /**
   * Constructor for the main upgrade lock.
   *
   * @param devMode Represents if server is in dev mode or not
   */
  UpgradeLock(boolean devMode)
  {
    this(UpgradeLockType.MAIN_LOCK, devMode);
  }

  /**
   * Constructor.
   */
  public UpgradeLock()
  {
    this(UpgradeLockType.MAIN_LOCK);
  }

  /**
   * Get the type of the lock.
   *
   * @return UpgradeLockType
   */
  public UpgradeLockType getLockType()
  {
    return _lockType;
  }

  /**
   * Check if there is any upgrade in progress. If yes, throw an exception.
   */
  public void checkNoUpgradeInProgress()
      throws GWLifecycleException
  {
    // In dev mode with a PreviousUpgrade checkpoint, an existing lock row is tolerated.
    SystemParameter upgradeInProgressParam = _database.getSystemParameter(_lockType._lockName);
	if (upgradeInProgressParam != null && !needToRecoverFromPreviousUpgrade())
    {
      throw concurrentUpgrade(upgradeInProgressParam);
    }
  }

  /**
   * Try and lock the database for upgrade.
   *
   * @param supportRecovery If true, then on dev mode, we don't throw an exception when UpgradeInProgress is set for recovery
   */
  public void lock(boolean supportRecovery)
      throws GWLifecycleException
  {
    // Without a system parameter table (e.g. an empty database), no lock is taken and no error is
    // raised.
    if (systemParameterTableExists())
    {
      try
      {
        boolean lockCreated = createLockInDb();

        // If the lock was not created, continue only when recovering from a previous upgrade
        if (!lockCreated)
        {
          SystemParameter upgradeInProgressParam = _database.getSystemParameter(_lockType._lockName);
          // Going on without the lock needs all of: recovery requested, the lock row still
          // present, dev mode, and a PreviousUpgrade checkpoint. A row that vanished after the
          // failed insert still counts as a concurrent upgrade.
          if (!supportRecovery || upgradeInProgressParam == null || !needToRecoverFromPreviousUpgrade())
          {
            throw concurrentUpgrade(upgradeInProgressParam);
          }
        }
      }
      catch (TransactionException e)
      {
        throw new GWLifecycleException("Cannot create an upgrade lock", e);
      }
    }
  }

  /**
   * Release the SystemParameter, if it exists.
   */
  public void unlock()
  {
    // Deletes the lock row in its own bootstrap transaction. A failure is only logged, so callers
    // never see an exception from unlock.
    if (_unlockable && systemParameterTableExists())
    {
      try
      {
        ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(new GWRunnable()
        {
          public void run()
            throws Exception
          {
            String sql = SystemParameterImpl.getSQLForDeleteFromSystemParameter(_lockType._lockName);
            DatabaseDependencies.getDatabaseAccessor().update(sql);
          }
        }));
      }
      catch (TransactionException te)
      {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn("Unable to remove UpgradeInProgress flag. The root cause may be due to a failed upgrade. Please review other errors in the log.",te);
      }
    }
  }

  /**
   * Insert system parameter value to notify the starting of an upgrade, in its own transaction.
   *
   * @return true if insertion is successful.
   * @throws TransactionException If an unrecoverable error occurs trying to perform the transaction
   */
  public boolean createLockInDb()
      throws TransactionException
  {
    // A holder is used because the anonymous runnable can only capture effectively final locals.
    final MutableReference<Boolean> created = new MutableReference<Boolean>(false);
    ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(new GWRunnable()
    {
      public void run()
          throws Exception
      {
        try
        {
          String sql = SystemParameterImpl.getSQLForInsertIntoSystemParameter(_lockType._lockName, _upgradeInformation);
          // The lock counts as taken only when exactly one row was inserted.
          if (DatabaseDependencies.getDatabaseAccessor().update(sql) == 1)
          {
            created.set(true);
          }
        }
        // Ignore any DBException while inserting the system parameter, e.g. a unique constraint violation;
        // the lock is then reported as not created.
        catch (DBException ignore)
        {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Cannot insert {} system parameter.", _lockType._lockName, ignore);
        }
      }
    }));

    return created.get();
  }

  /**
   * Determine whether we are in dev mode and a previous upgrade checkpoint exists to recover from
   *
   * @return boolean - true if this server instance is running in dev mode and the PreviousUpgrade system parameter is set
   */
  public boolean needToRecoverFromPreviousUpgrade()
  {
    // Always false outside dev mode, so production servers never take the recovery path.
    return _devMode && _database.getSystemParameter(SchemaConstants.PREVIOUS_UPGRADE_CHECKPOINT) != null;
  }

  /**
   * Prevent the unlock method from releasing the UpgradeLock
   */
  public void preventFromUnlocking()
  {
    _unlockable = false;
  }

  /**
   * Allow the unlock method to release the UpgradeLock
   */
  public void allowUnlocking()
  {
    _unlockable = true;
  }

  public boolean isUnlockable()
  {
    return _unlockable;
  }

  public String getUpgradeInformation()
  {
    return _upgradeInformation;
  }

  /**
   * Get the upgrade info as a string from the input UpgradeInProgress system parameter.
   *
   * @param upgradeInProgressParam Input UpgradeInProgress system parameter
   *
   * @return  String upgrade info
   */
  public static String getUpgradeInfoAsString(SystemParameter upgradeInProgressParam)
  {
    return upgradeInProgressParam != null ? upgradeInProgressParam.getValue() : "Information on previous upgrade not found.";
  }

  boolean systemParameterTableExists()
  {
    return _database.getDBCatalogSupport().tableExists(TableMetadata.getTableName(SystemParameter.TYPE.get()));
  }

  /**
   * Always throws itself. The return type only lets callers write "throw concurrentUpgrade(...)"
   * so the compiler sees the branch end.
   */
  private GWLifecycleException concurrentUpgrade(SystemParameter upgradeInProgressParam)
      throws GWLifecycleException
  {
    throw new GWLifecycleException(_lockType._upgradeDescription + getUpgradeInfoAsString(upgradeInProgressParam));
  }
}
