package com.elnovio.pl.system.server;

import com.elnovio.pl.system.dependency.Startable;

/**
 * Imports default data and tracks that it has been imported.
 */
public interface DefaultDataFileImporter extends Startable {
  /**
   * The parameter name.
   */
  String DEFAULT_DATA_FILES_IMPORTED_PARAM = "data_files_import";

  /**
   * Value indicating default reference data files import started.
   */
  String DEFAULT_DATA_FILES_IMPORT_STARTED = "started";

  /**
   * Value indicating default reference data files import finished.
   */
  String DEFAULT_DATA_FILES_IMPORT_FINISHED = "finished";
}
