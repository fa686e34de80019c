package com.elnovio.pl.system.database.perfdownload;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.statistics.DBStatisticsPageWriter;
import com.elnovio.pl.system.database.datamodel.statistics.DatabaseStatistics;

import gw.api.tools.DatabaseStatisticsHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 *  database statistics page simulator class - to re-generate old style statistics collection perfReport.
 */
class OldStyleStatisticsCollectorUtil  {

  private OldStyleStatisticsCollectorUtil() {
  }

  /**
   * The statistics are written to files under topLevelDir and returned as a stream.
   */
  public static InputStream generate(String topLevelDir) {
    // retrieve the database stats
    DatabaseStatistics databaseStatistics = DatabaseDependencies.getDatabase().getDBCatalogSupport().getDatabaseStatistics( false, null );

    // Create writers to format and write the statistics to disk

    DatabaseStatisticsHelper dsh = new DatabaseStatisticsHelper();
    DBStatisticsPageWriter dbStatisticsPageWriter = new DBStatisticsPageWriter( databaseStatistics, dsh, topLevelDir );
    try {
      File file = dbStatisticsPageWriter.downloadDBCatalogStatistics();
      return OldStyleCollectorUtil.convertToInputStream(file);
    }
    catch ( IOException e ) {
      throw new RuntimeException( "Could not write file", e );
    }
    finally {
      // The writer's files are deleted on every path, including after a failed write.
      dbStatisticsPageWriter.deleteFiles();
    }
  }
}
