package com.elnovio.pl.system.server;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.config.service.ConfigService;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.Config;

import entity.ActivityPattern;
import entity.Role;
import entity.RolePrivilege;
import entity.SecurityZone;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityType;
import gw.pl.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The concrete class that extends <code>DefaultDataFactory</code> defines and returns
 * all of the data files to be imported as part of the bootstrap process.
 * <p/>
 * The method <code>buildDataFiles()</code> is where the data files are
 * actually specified, including their order. The method <code>addProductFilesFromClasspath()</code>
 * is implemented by subclasses.
 * <p/>
 * A default data file can be either be:
 * <ul>
 * <li> a file that is on the file system
 * <li> a classpath resource
 * </ul>
 *
 * @see DefaultDataFile
 */
public abstract class DefaultDataFactory {

  /**
   * These arrays are null until buildDataFiles runs, and null again after cleanUpFileArrays; the
   * getters then return null.
   */
  private DefaultDataFile[] _dataFiles = null;
  private DefaultDataFile[] _systemFiles = null;
  private DefaultDataFile[] _importDirFiles = null;

  protected static final String SYSTEM_TABLES_FILE = "SystemTables.xml";
  /**
   * The system tables file is a classpath resource located relative to Config. It is kept outside
   * all three built arrays.
   */
  private final DefaultDataFile _systemTablesDataFile = new DefaultDataFile(SYSTEM_TABLES_FILE, Config.class);


  public DefaultDataFactory() {
    // This calls the abstract addProductFilesFromClasspath from the constructor. Subclass
    // overrides therefore run before the subclass's own field initializers.
    buildDataFiles();
  }

  public void reload() {
    buildDataFiles();
  }

  /**
   * @return The array of default data files to import, excluding
   * the system table file
   */
  public DefaultDataFile[] getDataFilesExcludingSystemTables() {
    return _dataFiles;
  }

  /**
   * @return The array of system data files to import, excluding
   * the system table file
   */
  public DefaultDataFile[] getSystemFilesExcludingSystemTables() {
    return _systemFiles;
  }

  /**
   * @return The system tables file to import.
   */
  public DefaultDataFile getSystemTablesFile() {
    return _systemTablesDataFile;
  }

  public DefaultDataFile[] getImportDirFiles() {
    return _importDirFiles;
  }

  /**
   * Builds the lists of default data files to be imported into
   * the database and assigns them to private fields within this class.
   * Files not handled by the config service are added first, then
   * <tt>addProductFilesFromClasspath()</tt> and then
   * <tt>addProductFilesFromImportDir()</tt> are called.
   */
  private void buildDataFiles() {
    List<DefaultDataFile> dataFiles = new ArrayList<DefaultDataFile>();
    // The order of these adds fixes the import order, ahead of product files. Each one is skipped
    // when the config service handles that entity.
    maybeAddDataFile(PLConfigResourceKeys.ACTIVITY_PATTERNS_FILE, ActivityPattern.TYPE.get(), dataFiles);
    maybeAddDataFile(PLConfigResourceKeys.SECURITY_ZONES_FILE, SecurityZone.TYPE.get(), dataFiles);
    maybeAddDataFile(PLConfigResourceKeys.ROLES_FILE, Role.TYPE.get(), dataFiles);
    maybeAddDataFile(PLConfigResourceKeys.ROLE_PRIVILEGES_FILE, RolePrivilege.TYPE.get(), dataFiles);

    //read in files from the classpath
    addProductFilesFromClasspath(dataFiles);

    //record the data files that will be used to import the base system data
    _systemFiles = dataFiles.toArray(new DefaultDataFile[dataFiles.size()]);
    // Both arrays are built from the same list but are separate array objects.
    _dataFiles = dataFiles.toArray(new DefaultDataFile[dataFiles.size()]);


    // Import-directory files go into a fresh list so they stay out of the system and data arrays.
    dataFiles = new ArrayList<DefaultDataFile>();
    addProductFilesFromImportDir(dataFiles);
    _importDirFiles = dataFiles.toArray(new DefaultDataFile[dataFiles.size()]);
  }

  /**
   * Loads up the list of files to import from importfiles.txt in the import directory.
   * Blank lines and lines starting with # are skipped.
   */
  protected void addProductFilesFromImportDir(List<DefaultDataFile> dataFiles) {
    final VirtualDirectory importDir = PLConfigResourceKeys.IMPORT_DIR.getDir();
    final File importFilesList = importDir.getFile("importfiles.txt");
    // A missing importfiles.txt is not an error; it just adds no files.
    if (importFilesList.exists()) {
      try {
        BufferedReader br = new BufferedReader(FileUtil.getFileReader(importFilesList));
        String fileName;
        // Each remaining line, after trimming, is a file name resolved against the import
        // directory. Order is kept, and a name listed twice is added twice.
        while ((fileName = br.readLine()) != null) {
          fileName = fileName.trim();
          if ((fileName.length() == 0) || fileName.startsWith("#")) {
            continue;
          }
          dataFiles.add(new DefaultDataFile(importDir.getFile(fileName)));
        }
        br.close();
      } catch (Exception e) {
        // Any read failure surfaces as an unchecked exception wrapping the cause.
        throw new RuntimeException(e);
      }
    }
  }

  public void cleanUpFileArrays() {
    // Null out the file arrays so the DefaultDataFile objects can be garbage collected
    // as soon as possible.
    if (_dataFiles != null) {
      for (DefaultDataFile file : _dataFiles) {
        file = null;
      }
      _dataFiles = null;
    }
    if (_systemFiles != null) {
      for (DefaultDataFile file : _systemFiles) {
        file = null;
      }
      _systemFiles = null;
    }
    if (_importDirFiles != null) {
      for (DefaultDataFile file : _importDirFiles) {
        file = null;
      }
      _importDirFiles = null;
    }
  }

  /**
   * Populates the default data <tt>dataFiles</tt> list with all of the default data
   * files to run for a particular product type.
   */
  protected abstract void addProductFilesFromClasspath(List<DefaultDataFile> dataFiles);

  private void maybeAddDataFile(SingleFileKey file, IEntityType type, List<DefaultDataFile> dataFiles) {
    ConfigService configService = PLDependencies.getConfigService();
    // With no config service, all four files are added.
    if (configService != null && configService.isEntitySupportedByConfigService(type)) {
      // skip this file, the entity is handled by the config service
      PLLoggerCategory.SERVER_DATABASE.info(
          DisplayKey.get("Java.Database.Bootstrap.DefaultDataFileSkippedByConfigService", file.getFile().getAbsolutePath(), type));
    } else {
      dataFiles.add(new DefaultDataFile(file.getFile()));
    }
  }

}
