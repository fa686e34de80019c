/*
 * Upgrade step that loads the system tables data file into an entity bundle under permission
 * checking, then writes the bundle through the current transaction session. Any failure, including
 * one from the session flush, is rethrown as an UpgradeException that asks for the custom import
 * files to be corrected.
 */
package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.server.DefaultDataFile;
import com.elnovio.pl.system.transaction.Session;
import com.elnovio.pl.system.transaction.SessionImpl;

/**
 * Upgrade step that imports the system tables data file.
 */
public class ImportDefaultDataStep extends UpgradeStep
{
  /**
   * The caller's reason is kept as given; this step reports no table or column.
   */
  public ImportDefaultDataStep( String reason )
  {
    super( ExecOrderKey.IMPORT_SYSTEM_TABLES, reason );
  }

  public String getTableName()
  {
    return null;
  }

  public String getColumnName()
  {
    return null;
  }

  @Override
  public void execute()
  {
    try {
      // The inner finally pairs set with clear, so permission checking is cleared before the outer
      // catch wraps a failure.
      PermCheck.set();
      try {
        DefaultDataFile datafile = PLDependencies.getDefaultDataFactory().getSystemTablesFile();
        EntityBundleImpl bundle = new EntityBundleImpl();
        DefaultDataFileImporterUtil.importDataFile( datafile, bundle );
        // The cast below needs the session to be a SessionImpl; any other type fails with a
        // ClassCastException that is wrapped like any other error.
        Session session = ServerDependencies.getTransactionManager().getSession();
        // The bundle is attached to the session and flushed there, not committed directly.
        session.setBundle( bundle );
        ( (SessionImpl)session ).flush();
      }
      finally
      {
        // Permission checking is cleared even when the import fails.
        PermCheck.clear();
      }
    } catch(Exception ex) {
      // The original exception is kept as the cause, so its detail is not lost.
      throw new UpgradeException( "Default data import failed; Please correct the errors in the custom import files and re-try the upgrade", ex );
    }
  }
}
