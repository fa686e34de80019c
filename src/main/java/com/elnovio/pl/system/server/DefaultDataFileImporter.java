package com.elnovio.pl.system.server;

import com.elnovio.pl.system.dependency.Startable;

/**
 * Imports the files specified by <code>DefaultDataFactory</code> into the database.
 * The constants name the import progress parameter and its states.
 */
public interface DefaultDataFileImporter extends Startable {

  /**
   * Key of the parameter that records import progress. The other constants are the values it may
   * hold, each naming the stage reached.
   */
  public static final String DEFAULT_DATA_FILES_IMPORTED_PARAM = "data_files_import";
  public static final String DEFAULT_DATA_FILES_IMPORT_STARTED = "started";
  public static final String CONFIGURATION_SERVICE_IMPORT_STARTED = "config_service_started";
  public static final String CONFIGURATION_SERVICE_IMPORT_FINISHED = "config_service_finished";
  public static final String CUSTOM_DEFAULT_DATA_FILES_READ_STARTED = "custom_read_started";
  public static final String CUSTOM_DEFAULT_DATA_FILES_IMPORT_STARTED = "custom_started";
  public static final String DEFAULT_DATA_FILES_IMPORT_FINISHED = "finished";

}
