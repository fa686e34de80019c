/*
 * Imports the default data files once, when the server starts from an empty database, and on later
 * starts checks that the earlier import completed. Progress is tracked in the data_files_import
 * parameter, which is set to started before the import and to finished after it. Each write is
 * committed in its own bundle, so a crash mid-import leaves started behind. On a non-empty
 * database, any value other than finished stops startup with an exception. init registers the
 * single instance with the dependency holder.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.server.DefaultDataFile;
import com.elnovio.pl.system.server.DefaultDataFileImporter;

public class DefaultDataFileImporterImpl implements DefaultDataFileImporter, ImInUrData {

  /**
   * Optional hook called after a successful import. It is static and unsynchronized, so every
   * instance shares it.
   */
  private static DefaultDataFileImportCallback CALLBACK; // for unit tests

  public static void setCallbackForTests(final DefaultDataFileImportCallback c) {
    CALLBACK = c;
  }

  public static void init() {
    PLDependencies.setDefaultDataFileImporter( new DefaultDataFileImporterImpl() );
  }

  private DefaultDataFileImporterImpl() {
  }

  @Override
  public void start() throws Exception {
    if (DatabaseDependencies.getDatabase().isStartedFromEmptyDB()) {
      updateParameter("started");

      try {
        PermCheck.set();
        // Each data file gets its own bundle, committed before the next file starts, so a failure
        // leaves the earlier files committed.
        for (DefaultDataFile dataFile : PLDependencies.getDefaultDataFactory().getDataFilesExcludingSystemTables()) {
          final EntityBundleImpl bundle = new EntityBundleImpl();
          DefaultDataFileImporterUtil.importDataFile(dataFile, bundle);
          bundle.commit();
        }
      } finally {
        // Undoes PermCheck.set even when an import throws.
        PermCheck.clear();
      }

      // Reached only when every file imported without throwing; otherwise the parameter stays at
      // started.
      updateParameter("finished");

      if (CALLBACK != null) {
        CALLBACK.defaultDataImported();
      }

      DatabaseDependencies.getDatabase().checkDatabaseConsistency();

    } else { // we are starting off of a non-empty database
      String parameterValue = PLDependencies.getParameterAccess().getParameterString("data_files_import", null);

      if ("finished".equals(parameterValue)) { // everything is good -- carry on
        // do nothing
      } else if ("started".equals(parameterValue)) { // something went wrong the last time
        throw new RuntimeException("Default data file import did not finish previously. " +
          "Please fix the original issue, drop your database and restart the server.");
      } else if (parameterValue == null) {
        throw new RuntimeException("Default data file import did not run previously because of a server startup issue. " +
          "Please fix the original issue, drop your database and restart the server.");
      } else {
        throw new RuntimeException("Unknown state for default data file import: " + parameterValue);
      }
    }

  }

  @Override
  public void stop() throws Exception {
    // nothing to do
  }

  private void updateParameter(final String newValue) throws TransactionException {
    final EntityBundle bundle = new EntityBundleImpl();
    PLDependencies.getParameterAccess().setParameterString(bundle, "data_files_import", newValue);
    bundle.commit();
  }

}
