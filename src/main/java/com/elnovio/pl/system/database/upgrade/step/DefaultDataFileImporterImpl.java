/*
 * Loads default data at server start and records its progress in the persisted parameter
 * data_files_import, so a restart can tell a finished import from one that stopped midway. On an
 * empty database, start runs the standard data files, then the config service bootstrap data, then
 * the import-directory files, marking each stage before it runs. On later starts it reads the
 * stored stage and either does nothing, resumes the remaining stages, or refuses to start when
 * data may be half written.
 */
package com.elnovio.pl.system.database.upgrade.step;

import com.google.common.base.Preconditions;
import com.elnovio.pl.config.service.ConfigService;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.exim.ImportManager;
import com.elnovio.pl.system.exim.ImportManagerBuilder;
import com.elnovio.pl.system.exim.PublicIdFinder;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.server.DefaultDataFile;
import com.elnovio.pl.system.server.DefaultDataFileImporter;

import gw.api.system.PLConfigParameters;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;

public class DefaultDataFileImporterImpl implements DefaultDataFileImporter, ImInUrData {
  /**
   * These are the stage values stored under this parameter; start uses them to decide which stages
   * can still be run safely.
   */
  private static final String PARAM_DATA_FILES_IMPORT = "data_files_import";
  private static final String VALUE_DATA_FILES_IMPORT_STARTED = "started";
  private static final String VALUE_DATA_FILES_IMPORT_CONFIG_SERVICE_STARTED = "config_service_started";
  private static final String VALUE_DATA_FILES_IMPORT_CONFIG_SERVICE_FINISHED = "config_service_finished";
  private static final String VALUE_DATA_FILES_IMPORT_CUSTOM_READ_STARTED = "custom_read_started";
  private static final String VALUE_DATA_FILES_IMPORT_CUSTOM_IMPORT_STARTED = "custom_started";
  private static final String VALUE_DATA_FILES_IMPORT_FINISHED = "finished";

  /**
   * Null unless setCallbackForTests has set it; while null, callDefaultDataImported does nothing.
   */
  private static DefaultDataFileImportCallback CALLBACK;

  public static void setCallbackForTests(DefaultDataFileImportCallback callback) {
    CALLBACK = callback;
  }

  public static void init() {
    PLDependencies.setDefaultDataFileImporter(new DefaultDataFileImporterImpl());
  }

  private DefaultDataFileImporterImpl() {
  }

  public void start() throws Exception {
    if (DatabaseDependencies.getDatabase().isStartedFromEmptyDB()) {
      updateParameter(VALUE_DATA_FILES_IMPORT_STARTED);
      importDefaultDataFiles();
      importConfigServiceData();
      importCustomDefaultDataFiles();
      updateParameter(VALUE_DATA_FILES_IMPORT_FINISHED);
      callDefaultDataImported();
      ((StandardDatabase) DatabaseDependencies.getDatabase()).maybeCheckDatabaseConsistency();

    } else {
      // Example: a start that stopped during the config service stage left config_service_started.
      // This branch reruns that import, which ends at config_service_finished, then runs the
      // custom files and stores finished.
      String value = PLDependencies.getParameterAccess().getParameterString(PARAM_DATA_FILES_IMPORT, null);
      if (VALUE_DATA_FILES_IMPORT_FINISHED.equals(value)) {
        // import finished, everything ok
      } else if (value == null) {
        // Null means the empty-database path never wrote its first mark, so no default data was
        // loaded.
        throw new RuntimeException("Default data file import did not run previously because of a server startup issue."
            + " Please fix the original issue, drop your database and restart the server.");

      } else if (VALUE_DATA_FILES_IMPORT_STARTED.equals(value)
          || VALUE_DATA_FILES_IMPORT_CUSTOM_IMPORT_STARTED.equals(value)) {
        // the last import crashed in the middle of things,
        // that's not ok because it may leave the db in an inconsistent state
        throw new RuntimeException("Default data file import did not finish previously."
            + " Please fix the original issue, drop your database and restart the server.");

      } else if (VALUE_DATA_FILES_IMPORT_CONFIG_SERVICE_STARTED.equals(value)) {
        importConfigServiceData();
        // the config service import leaves the state at config_service_finished
        value = VALUE_DATA_FILES_IMPORT_CONFIG_SERVICE_FINISHED;
      }

      // custom_read_started can be resumed because that stage only reads files before writing the
      // custom_started mark, so nothing from those files has been committed yet.
      if (VALUE_DATA_FILES_IMPORT_CONFIG_SERVICE_FINISHED.equals(value)
          || VALUE_DATA_FILES_IMPORT_CUSTOM_READ_STARTED.equals(value)) {

        importCustomDefaultDataFiles();
        updateParameter(VALUE_DATA_FILES_IMPORT_FINISHED);
      } else if (!VALUE_DATA_FILES_IMPORT_FINISHED.equals(value)) {
        throw new RuntimeException("Unknown state for default data file import: " + value);
      }
    }
  }

  public void stop() throws Exception {
  }

  /**
   * Each file goes into its own bundle and is committed separately, so an error in a later file
   * leaves the earlier files committed.
   */
  private void importDefaultDataFiles() throws Exception {
    try {
      PermCheck.set();
      for (DefaultDataFile defaultDataFile : PLDependencies.getDefaultDataFactory().getDataFilesExcludingSystemTables()) {
        EntityBundleImpl bundle = new EntityBundleImpl();

        DefaultDataFileImporterUtil.importDataFile(defaultDataFile, bundle);

        // Fills in missing localized values for the new beans before commit, so required
        // localization columns get a value.
        LocalizationTableUtil.createDummyLocalizationTableEntries(bundle);

        bundle.commit();
      }
    } finally {
      PermCheck.clear();
    }
  }

  private void importConfigServiceData() throws Exception {
    // When the config service is off, this method only moves the stage to config_service_finished.
    if (PLConfigParameters.ConfigurationServiceEnabled.getValue().booleanValue()) {
      String value = PLDependencies.getParameterAccess().getParameterString(PARAM_DATA_FILES_IMPORT, null);
      // The stage must be started (fresh import) or config_service_started (resumed). Anything
      // else throws IllegalStateException, which is outside the try below and so is not wrapped.
      Preconditions.checkState(VALUE_DATA_FILES_IMPORT_STARTED.equals(value) || VALUE_DATA_FILES_IMPORT_CONFIG_SERVICE_STARTED.equals(value));

      updateParameter(VALUE_DATA_FILES_IMPORT_CONFIG_SERVICE_STARTED);

      ConfigService configService = PLDependencies.getConfigService();
      try {
        InputStream inputStream = configService.getBootstrapData();
        // The bootstrap stream is copied to a temporary XML file so it can be imported through the
        // same DefaultDataFile path as the standard files.
        File tempFile = FileUtil.copyToTempFile(StreamUtil.getInputStreamReader(inputStream), "config-bootstrap", ".xml");
        PermCheck.set();
        try {
          EntityBundleImpl bundle = new EntityBundleImpl();
          DefaultDataFileImporterUtil.importDataFile(new DefaultDataFile(tempFile) {
            // The anonymous subclass only changes how the import manager is built, flagging the
            // data as coming from the config service.
            @Override
            protected ImportManager createImportManager(EntityBundleImpl bundle, PublicIdFinder publicIdFinder) {
              return new ImportManagerBuilder()
                  .bundle(bundle)
                  .finder(publicIdFinder)
                  .configServiceSourced(true)
                  .build();
            }
          }, bundle);

          bundle.commit();
        } finally {
          PermCheck.clear();
        }
      } catch (Exception pe) {
        // Failures in reading, importing or committing the bootstrap data all end here. The stage
        // stays config_service_started, so the next start reruns this stage.
        throw new RuntimeException("Failed to import bootstrap data from config service. Make sure that file config-service-bootstrap.xml is present and valid", pe);
      }
    }

    updateParameter(VALUE_DATA_FILES_IMPORT_CONFIG_SERVICE_FINISHED);
  }

  public static void callDefaultDataImported() {
    if (CALLBACK != null) {
      CALLBACK.defaultDataImported();
    }
  }

  /**
   * Each stage mark is committed in its own bundle, so it is stored even if the work that follows
   * fails.
   */
  private void updateParameter(final String value) throws TransactionException {
    Bundle bundle = new EntityBundleImpl();
    PLDependencies.getParameterAccess().setParameterString(bundle, PARAM_DATA_FILES_IMPORT, value);
    bundle.commit();
  }

  private void importCustomDefaultDataFiles()
      throws Exception {
    // With no files in the import directory, the stage keeps its prior mark and start writes
    // finished itself.
    if (PLDependencies.getDefaultDataFactory().getImportDirFiles().length == 0) {
      /* quick exit, no files */
      return;
    }
    try {
      PermCheck.set();
      // We're only going to commit once all files have been opened and an xml representation has been made in memory
      DefaultDataFile[] files = PLDependencies.getDefaultDataFactory().getImportDirFiles();
      if (files.length > 0) {
        // All files are read into memory before anything is committed. A bad file therefore stops
        // startup while the stage is still custom_read_started and nothing from the directory has
        // been written.
        updateParameter(VALUE_DATA_FILES_IMPORT_CUSTOM_READ_STARTED);
        Reader[] readers = new Reader[files.length];
        for (int i = 0; i < files.length; i++) {
          DefaultDataFile file = files[i];
          try {
            readers[i] = DefaultDataFileImporterUtil.readDataFile(file);
          } catch (Exception t) {
            throw new RuntimeException("Failed to import data from " + file.getFilename() + ". Please fix the file and restart the server.", t);
          }
        }
        // From here on, files are committed one by one, so a crash leaves custom_started, which
        // start treats as fatal.
        updateParameter(VALUE_DATA_FILES_IMPORT_CUSTOM_IMPORT_STARTED);
        for (int i = 0; i < files.length; i++) {
          DefaultDataFile file = files[i];
          EntityBundleImpl bundle = new EntityBundleImpl();
          DefaultDataFileImporterUtil.importDataFile(file, readers[i], bundle);
          LocalizationTableUtil.createDummyLocalizationTableEntries(bundle);
          bundle.commit();
        }
        updateParameter(VALUE_DATA_FILES_IMPORT_FINISHED);
      }
    } finally {
      PermCheck.clear();
    }
  }
}
