/*
 * Backs the internal tools page for database update statistics: it lists finished statistics runs,
 * downloads one as a zip and deletes one. The listing selects rows whose end time is set, sorted
 * by start time. A download asks the page writer to build a zip for the run's ID, copies it to the
 * client, and then deletes the generated files whether or not the copy succeeded.
 */
package gw.api.tools;

import com.google.common.collect.Iterables;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.UpdateDatabaseStatisticsPageWriter;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.web.util.WebFileUtil;

import entity.DatabaseUpdateStats;

import gw.api.database.IQueryResult;
import gw.api.database.Queries;
import gw.api.database.Relop;
import gw.api.web.PageHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/*
 * A helper class for the internal tools page for database update statistics.
 */
public class UpdateStatsDVHelper implements PageHelper
{
  public UpdateStatsDVHelper()
  {
  }

  public DatabaseUpdateStats[] getAvailDatabaseUpdateStats()
  {
    // Requiring a non-null end time keeps runs that are still in progress out of the list.
    IQueryResult<DatabaseUpdateStats, DatabaseUpdateStats> result = InternalMethods.asIQueryResultInternal(
        Queries.<DatabaseUpdateStats>createQuery(DatabaseUpdateStats.TYPE.get())
          .compare(DatabaseUpdateStats.ENDTIME_PROP.get(), Relop.NotEquals, null)
          .select())
          .orderBy(Arrays.asList(new OrderByColumn(DatabaseUpdateStats.STARTTIME_PROP.get(), 1)));
    // The query result is copied into an array for the page.
    return Iterables.toArray(result, DatabaseUpdateStats.class);

  }

  public void downloadDatabaseUpdateStats(DatabaseUpdateStats databaseUpdateStats)
  {
    //Create the files
    UpdateDatabaseStatisticsPageWriter updateDatabaseStatisticsPageWriter = new UpdateDatabaseStatisticsPageWriter();
    File zipFile = updateDatabaseStatisticsPageWriter.downloadUpdateDatabaseStatistics(databaseUpdateStats.getID().getValue());

    try
    {
      //Download the file
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    }
    catch (IOException e)
    {
      // IO failures during the copy are rethrown unchecked, after the finally block has cleaned
      // up.
      throw new RuntimeException("Download of file failed", e);
    }
    finally
    {
      // Runs on both success and failure, so generated files for this ID never outlive the
      // request.
      updateDatabaseStatisticsPageWriter.deleteUpdateStatsFiles(databaseUpdateStats.getID().getValue());
    }
  }

  public void deleteDatabaseUpdateStats(DatabaseUpdateStats databaseUpdateStats)
  {
    DBStatisticsSupport dBStatisticsSupport = DatabaseDependencies.getDatabase().getDBStatisticsSupport();
    // Deletion goes by the run's ID through the database's statistics support.
    dBStatisticsSupport.deleteUpdateDatabaseStatistics(databaseUpdateStats.getID());
  }
}
