package com.elnovio.pl.system.database.perfdownload;

import com.elnovio.pl.system.database.DatabaseDependencies;

import java.io.IOException;
import java.io.InputStream;

/**
 * Database parameters page simulator class - to re-generate the old style database parameters download.
 */
class OldStyleDatabaseParametersInfoCollectorUtil {

  private OldStyleDatabaseParametersInfoCollectorUtil() {
  }

  /**
   * The database parameters pages are rendered under topLevelDir, zipped and returned as a stream.
   */
  public static InputStream generate(String topLevelDir) {
    try {
      return OldStyleCollectorUtil.convertToInputStream(
          DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport().downloadDatabaseParametersInfo(topLevelDir));
    }
    catch (IOException e) {
      throw new RuntimeException("Could not read file", e);
    }
  }
}
