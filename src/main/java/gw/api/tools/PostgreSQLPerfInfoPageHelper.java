/*
 * Backs a page that sets up and launches the PostgreSQL performance report batch process. The
 * constructor builds an FDW operator once. If the extension is installed and the rights are held,
 * it turns on reading auto-explain plans, which fills the list of server log files offered for
 * selection. submitBatch copies the current options and the checked log names into a params
 * object, starts the batch with it and keeps that object for getReportParams.
 */
package gw.api.tools;

import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.FdwHelper;
import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.FdwOperator;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.perfdownload.AppPDQueryExecutor;
import com.elnovio.pl.system.database.postgresqlperfinfo.PostgreSQLPerfInfoParams;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.server.Version;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import typekey.BatchProcessType;

public class PostgreSQLPerfInfoPageHelper extends PerfReportHelper {

  private boolean _includeDBStatistics = true;
  private boolean _readAutoExplainPlansFromLogs;
  private final FdwOperator _fdwOperator;
  private final boolean _canUseFdw;
  private List<LogFile> _logFiles = Collections.emptyList();
  private PostgreSQLPerfInfoParams _reportParams;

  public PostgreSQLPerfInfoPageHelper() {
    super(BatchProcessType.TC_POSTGRESQLPERFREPORT);
    _fdwOperator = new FdwHelper(new AppPDQueryExecutor(), Version.getAppCode()).createFdwOperator(null);
    // Both checks must pass. The result is fixed for the helper's lifetime, unlike the
    // auto-explain flag, which callers may change later.
    _canUseFdw = _fdwOperator.isFdwExtensionInstalled() && _fdwOperator.hasFdwRights();
    // Log files are listed during construction only when FDW is usable.
    setReadAutoExplainPlansFromLogs(_canUseFdw);
  }

  public static boolean isPostgreSQL() {
    return DBType.getCurrentType().isPostgreSQL();
  }

  public boolean getIncludeDatabaseStatistics() {
    return _includeDBStatistics;
  }

  public void setIncludeDatabaseStatistics(boolean includeDatabaseStatistics) {
    _includeDBStatistics = includeDatabaseStatistics;
  }

  public boolean canUseFdw() {
    return _canUseFdw;
  }

  public boolean getReadAutoExplainPlansFromLogs() {
    return _readAutoExplainPlansFromLogs;
  }

  public void setReadAutoExplainPlansFromLogs(boolean readAutoExplainPlansFromLogs) {
    _readAutoExplainPlansFromLogs = readAutoExplainPlansFromLogs;
    // Turning the flag off keeps the previous _logFiles, and submitBatch still passes their
    // checked names.
    if (readAutoExplainPlansFromLogs) {
      List<String> logFiles;
      try {
        logFiles = _fdwOperator.listAvailableLogFiles();
      } catch (Exception e) {
        // listing failed; offer no log files
        logFiles = Collections.emptyList();
      }
      // Each call builds new unchecked LogFile objects, so earlier check marks are lost.
      _logFiles = logFiles.stream().map(logFileName -> new LogFile(logFileName)).collect(Collectors.toList());
    }
  }

  public List<LogFile> getLogFiles() {
    return _logFiles;
  }

  @Override
  protected void downloadPerfReport(String publicID) throws IOException {
    super.downloadPerfReport(publicID, "PostgreSQLPerfInfoReport.zip");
  }

  @Override
  protected void downloadErrorMessages(String publicID) throws IOException {
    super.downloadErrorMessages(publicID, "PostgreSQLPerfInfoErrorMessages.txt");
  }

  public PostgreSQLPerfInfoParams getReportParams() {
    return _reportParams;
  }

  public ProcessID submitBatch() throws AlreadyRunningException {
    // Only checked log files are passed, by name; for example, three listed with two checked gives
    // a two-name list.
    _reportParams = new PostgreSQLPerfInfoParams(
      _includeDBStatistics,
      _readAutoExplainPlansFromLogs,
      _logFiles.stream().filter(LogFile::getChecked).map(LogFile::getName).collect(Collectors.toList())
    );
    ProcessID processID = PLDependencies.getBatchProcessManager().startBatchProcess(
      BatchProcessType.TC_POSTGRESQLPERFREPORT,
      new Serializable[]{ _reportParams }
    );
    // If startBatchProcess throws AlreadyRunningException, this line is skipped, though
    // _reportParams has already been replaced.
    setBatchStartRunning();
    return processID;
  }

  /**
   * The private constructor means only the outer class creates entries; each starts unchecked.
   */
  public static class LogFile {
    private final String _name;
    private boolean _checked = false;

    private LogFile(String name) {
      _name = name;
    }

    public String getName() {
      return _name;
    }

    public boolean getChecked() {
      return _checked;
    }

    public void setChecked(boolean checked) {
      this._checked = checked;
    }

  }
}
