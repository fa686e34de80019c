package com.elnovio.pl.system.database.perfdownload;

import gw.api.tools.DatabaseInfo;
import gw.api.tools.DatabaseTableInfoHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Database table info page simulator class - to re-generate the old style table info download.
 */
class OldStyleTableInfoCollectorUtil {

  private OldStyleTableInfoCollectorUtil() {
  }

  /**
   * The table info pages are rendered under topLevelDir, zipped and returned as a stream.
   */
  public static InputStream generate(String topLevelDir) {
    try {
      return OldStyleCollectorUtil.convertToInputStream(new DatabaseTableInfoHelper().downloadTableInfo(new DatabaseInfo(), topLevelDir));
    }
    catch (IOException e) {
      throw new RuntimeException("Could not read file", e);
    }
  }
}
