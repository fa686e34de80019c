package gw.api.tools;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.web.util.WebFileUtil;

import entity.DBPerfReport;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.webservice.maintenanceTools.ProcessStatus;
import gw.lang.Blob;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import typekey.BatchProcessType;

/**
 * Base helper class for Performance Report Downloads.
 */
public abstract class PerfReportHelper
{

  /**
   * Status codes stored in a report's STATUS column. The int values are what getStatusByValue maps
   * back, so they must stay 0, 1 and 2 and stay distinct.
   */
  public enum DBPerfReportStatus
  {
    RUNNING(0, new DisplayKey("Java.Status.Running")),
    SUCCESS(1, new DisplayKey("Java.InternalTools.InfoPages.OracleAWR.Succeeded")),
    FAILED(2, new DisplayKey("Java.Status.Fail"));
    private final int _value;
    private final DisplayKey _description;

    private DBPerfReportStatus(int val, DisplayKey desc)
    {
      _value = val;
      _description = desc;
    }

    public int getValue()
    {
      return _value;
    }

    public String getDescription()
    {
      // Looks the tag up on each call, so the text follows the locale in effect at call time.
      return gw.api.locale.DisplayKey.get(_description.getTag());
    }

    /**
     * Only 0, 1 and 2 map to a status. Any other value throws IllegalStateException, so this never
     * returns null.
     */
    public static DBPerfReportStatus getStatusByValue(int value)
    {
      switch (value)
      {
        case 0:
          return RUNNING;
        case 1:
          return SUCCESS;
        case 2:
          return FAILED;
        default:
          throw new IllegalStateException("Unknown status value: " + value);
      }
    }
  }

  private boolean _isBatchRunning = false;
  private final BatchProcessType _batchProcessType;

  /**
   * Needs to be a valid batchProcessType
   */
  public PerfReportHelper(BatchProcessType batchProcessType)
  {
    _batchProcessType = batchProcessType;
  }


  /**
   * Retrieves the Performance Reports for downloading.
   */
  @SuppressWarnings("unused")
  public static PerfDownloadDetail[] getPerfDownloads()
  {
    List<PerfDownloadDetail> perfDownloadDetailList = new ArrayList<PerfDownloadDetail>();
    // Selects only these seven columns, so the report blob is not loaded for the listing. Rows
    // come newest start time first. The column order here fixes the indexes read below.
    IQueryResult<DBPerfReport, QueryRow> queryRows = new QueryImpl<DBPerfReport>(DBPerfReport.TYPE.get()).getProcessor().select(
        new QueryColumnBeanPath(DBPerfReport.ID_PROP.get()),
        new QueryColumnBeanPath(DBPerfReport.PUBLICID_PROP.get()),
        new QueryColumnBeanPath(DBPerfReport.DESCRIPTION_PROP.get()),
        new QueryColumnBeanPath(DBPerfReport.STARTTIME_PROP.get()),
        new QueryColumnBeanPath(DBPerfReport.ENDTIME_PROP.get()),
        new QueryColumnBeanPath(DBPerfReport.STATUS_PROP.get()),
        new QueryColumnBeanPath(DBPerfReport.ERRORMESSAGES_PROP.get())
    ).orderByDescending(DBPerfReport.STARTTIME_PROP.get());

    for (QueryRow queryRow : queryRows)
    {
      // Indexes 0 to 6 follow the select order above. Reordering either side breaks these casts.
      perfDownloadDetailList.add(new PerfDownloadDetail(
          ((Key) queryRow.getColumn(0)).getValue(),
          (String) queryRow.getColumn(1),
          (String) queryRow.getColumn(2),
          (Date) queryRow.getColumn(3),
          (Date) queryRow.getColumn(4),
           ((Integer) queryRow.getColumn(5)),
          (String) queryRow.getColumn(6)));
    }

    // An empty table gives an empty array, never null.
    return perfDownloadDetailList.toArray(new PerfDownloadDetail[perfDownloadDetailList.size()]);
  }


  /**
   * Calls the download code to download from the DB
   */
  protected abstract void downloadPerfReport(String publicID) throws IOException;

  /**
   * Downloads the error messages of a failed report.
   */
  protected abstract void downloadErrorMessages(String publicID) throws IOException;

  /**
   * Download code goes to other helper functions
   */
  public void download(String publicID) throws IOException
  {
    DBPerfReport dbPerfReport = getDBPerfReportBeanByID(publicID);
    // Only SUCCESS and FAILED reports send anything. A RUNNING report, or any other code, sends no
    // response body.
    if (dbPerfReport.getStatus().intValue() == DBPerfReportStatus.SUCCESS.getValue())
    {
      downloadPerfReport(publicID);
    }
    else if (dbPerfReport.getStatus().intValue() == DBPerfReportStatus.FAILED.getValue())
    {
      downloadErrorMessages(publicID);
    }
  }

  /**
   * Provides a function to download a performance report from the DB to the client.
   */
  @SuppressWarnings("unchecked")
  protected void downloadPerfReport(String publicID, String fileName) throws IOException
  {
    DBPerfReport dbPerfReport = getDBPerfReportBeanByID(publicID);
    Blob perfDownload = dbPerfReport.getPerfDownload();
    WebFileUtil.copyStreamToClient("application/x-zip-compressed", fileName, perfDownload.toInputStream(), perfDownload.length());
  }

  /**
   * Sends the stored error messages of a report to the client as plain text.
   */
  protected void downloadErrorMessages(String publicID, String fileName) throws IOException
  {
    DBPerfReport dbPerfReport = getDBPerfReportBeanByID(publicID);
    String errorMessages = dbPerfReport.getErrorMessages();  // get the text error message if one occurred

    // A null column still yields a text download, holding a placeholder message.
    if (errorMessages == null)
    {
      errorMessages = "No error messages found.  Column was null.";
    }

    // Passes the byte count, not the character count, so the length matches the stream when the
    // text has multi-byte characters.
    final byte[] bytes = StreamUtil.toBytes(errorMessages);

    WebFileUtil.copyStreamToClient("text/plain", fileName, new ByteArrayInputStream(bytes), bytes.length);
  }

  /**
   * Deletes Performance Report from Database
   *
   * @param publicID The publicID of the bean to delete
   */
  public void deletePerfReport(String publicID)
  {
    DBPerfReport dbPerfReport = this.getDBPerfReportBeanByID(publicID);

    // Uses its own new bundle, so the delete is committed at once and apart from any bundle the
    // caller holds.
    Bundle bundle = new EntityBundleImpl();

    bundle.delete(dbPerfReport);

    bundle.commit();
  }

  /**
   * If the batch is running or not.
   * @return true if this is the batch is running.
   */
  public boolean isBatchRunning()
  {
    // The value may be up to one second old; see maybeRefreshProcessStatus.
    maybeRefreshProcessStatus();
    return _isBatchRunning;
  }

  /**
   * Gets the detailed status of the batch. Refreshes only every 1 second.
   * @return detailed status of the batch
   */
  public String getDetailedStatus()
  {
    ProcessStatus processStatus = maybeRefreshProcessStatus();
    return processStatus == null ? null : processStatus.getDetailedStatus();
  }

  private long _past;
  private ProcessStatus _processStatus;

  /**
   * Asks the batch process manager at most once per 1000 ms and returns the cached status in
   * between. Because _past starts at 0, the first call always asks. For example, after a refresh
   * at t=5000 a call at 6000 reuses the cache and a call at 6001 refreshes. _isBatchRunning is
   * recomputed only on a refresh.
   */
  private ProcessStatus maybeRefreshProcessStatus() {
    final long now = DateTimeUtil.getNow().getTime();
    if (now - _past > 1000) {
      _past = now;
      _processStatus = PLDependencies.getBatchProcessManager().batchProcessStatus(_batchProcessType);
      _isBatchRunning = _processStatus != null && _processStatus.isStartingOrExecuting();
    }
    return _processStatus;
  }

  /**
   * Marks the batch as started
   */
  protected void setBatchStartRunning()
  {
    // Shows the batch as running right after start, before the manager reports it. The next status
    // refresh overwrites this flag.
    _isBatchRunning = true;
  }

  /**
   * Gets the bean for the DB
   * @param publicID Public ID for the DBPerfReport table
   * @return DBPerfReport entity
   */
  private DBPerfReport getDBPerfReportBeanByID(String publicID)
  {
    QueryImpl<DBPerfReport> query = new QueryImpl<DBPerfReport>(DBPerfReport.TYPE.get());

    query.getPrimaryTableObject().getRestriction().compareEquals(DBPerfReport.PUBLICID_PROP.get(), publicID, true);

    // Public IDs are expected to match at most one report.
    return query.getProcessor().getAtMostOneRow();
  }

  /**
   * Returns a localized string to represent a numerical status
   * @param status the status value
   * @return the human friendly status display
   */
  public String getStatusString(int status)
  {
    DBPerfReportStatus enumStatus = DBPerfReportStatus.getStatusByValue(status);
    return enumStatus != null ? enumStatus.getDescription() : null;
  }

  /**
   * Requests the termination of a batch process.
   */
  public void requestBatchTermination()
  {
    // This only requests termination. isBatchRunning can stay true until the batch stops and the
    // next refresh runs.
    PLDependencies.getBatchProcessManager().requestTermination(_batchProcessType);
  }
}
