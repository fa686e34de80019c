package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * Something that gets a report file of its own, named after it.
 */
public interface SafeFileNameable {

  /**
   * @return the name made safe for use in a file name
   */
  String getSafeNameForFile();
}
