package com.elnovio.pl.system.server;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.server.config.Config;
import com.elnovio.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for registering default data files.
 */
public abstract class DefaultDataFactory {

  private DefaultDataFile[] _dataFiles = null;
  private DefaultDataFile[] _systemFiles = null;

  protected static final String SYSTEM_TABLES_FILE = "SystemTables.xml";
  private final DefaultDataFile _systemTablesDataFile = new DefaultDataFile(SYSTEM_TABLES_FILE, Config.class);

  /**
   * buildDataFiles calls the abstract addProductFilesFromClasspath before subclass field
   * initializers have run. Implementations must not rely on their own instance fields.
   */
  public DefaultDataFactory() {
    buildDataFiles();
  }

  /**
   * <p/>
   * Gets default data files.
   *
   * @return default data files.
   */
  public DefaultDataFile[] getDataFilesExcludingSystemTables() {
    return _dataFiles;
  }

  /**
   * <p/>
   * Gets default system files.
   *
   * @return default data files.
   */
  public DefaultDataFile[] getSystemFilesExcludingSystemTables() {
    return _systemFiles;

  }

  /**
   * Gets file containing system tables.
   *
   * @return default data files.
   */
  public DefaultDataFile getSystemTablesFile() {
    return _systemTablesDataFile;
  }

  private void buildDataFiles() {

    List<DefaultDataFile> dataFiles = new ArrayList<DefaultDataFile>();

    // The built in data files, followed by the product's own files.
    dataFiles.add(new DefaultDataFile(PLConfigResourceKeys.ACTIVITY_PATTERNS_FILE.getFile()));
    dataFiles.add(new DefaultDataFile(PLConfigResourceKeys.SECURITY_ZONES_FILE.getFile()));
    dataFiles.add(new DefaultDataFile(PLConfigResourceKeys.ROLES_FILE.getFile()));
    dataFiles.add(new DefaultDataFile(PLConfigResourceKeys.ROLE_PRIVILEGES_FILE.getFile()));

    addProductFilesFromClasspath(dataFiles);

    // Snapshot taken before the import directory is read. System files are the four built-in files
    // plus the classpath files; data files add the importfiles.txt entries. SystemTables.xml is in
    // neither list.
    _systemFiles = dataFiles.toArray(new DefaultDataFile[dataFiles.size()]);

    // Extensions to actual data that can be added via the importfiles.txt are included here.
    addProductFilesFromImportDir(dataFiles);

    _dataFiles = dataFiles.toArray(new DefaultDataFile[dataFiles.size()]);
  }

  protected void addProductFilesFromImportDir(List<DefaultDataFile> dataFiles) {
    // Now add the extensions to the server data import files
    VirtualDirectory importDir = PLConfigResourceKeys.IMPORT_DIR.getDir();
    File importFilesList = importDir.getFile("importfiles.txt");
    // Without importfiles.txt no extra files are added.
    if (importFilesList.exists()) {
      try {
        BufferedReader br = new BufferedReader(FileUtil.getFileReader(importFilesList));
        String fileName;
        while ((fileName = br.readLine()) != null) {
          fileName = fileName.trim();
          // Lines are trimmed first. Blank lines and lines starting with # are skipped, names
          // resolve inside the import directory, and a repeated name is added twice.
          if (fileName.length() != 0 && !fileName.startsWith("#")) //ignore blanks and #comments, otherwise add the supplemental files.
          {
            dataFiles.add(new DefaultDataFile(importDir.getFile(fileName)));
          }
        }
        br.close();
      }
      catch (Exception e) {
        // Any read failure aborts construction of the factory.
        throw new RuntimeException(e);
      }
    }
  }

  protected abstract void addProductFilesFromClasspath(List<DefaultDataFile> dataFiles);
}
