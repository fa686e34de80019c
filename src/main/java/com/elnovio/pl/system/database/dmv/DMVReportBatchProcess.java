/*
 * Collects a SQL Server DMV snapshot and turns it into a zipped HTML performance report held in
 * memory. checkInitialConditions must run first: it rejects non-SQL Server databases, checks the
 * single argument and stores it as the run parameters. generateReportImpl then takes a snapshot
 * through PerfDownloadHelper and hands the snapshot's zip bytes to generateReport. The report step
 * reads those bytes twice, once as a zip for analysis and once raw for the printer. generateReport
 * is static and uses no instance state.
 */
package com.elnovio.pl.system.database.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.PDAnalyzerParameters;
import com.elnovio.pl.perfdownload.platform.analyzer.PDSnapshotAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.InMemoryZipHtmlAppBuilderOutputHandler;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv.MicrosoftDMVData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv.SQLServerPerfReportPrinter;
import com.elnovio.pl.perfdownload.platform.collector.PerfDownloadHelper;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVCollector;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.perfdownload.AppMicrosoftDMVClientCallback;
import com.elnovio.pl.system.database.perfdownload.AppPDQueryExecutor;
import com.elnovio.pl.system.database.perfdownload.PerfReportBatchProcessBase;
import com.elnovio.pl.system.database.perfdownload.TerminateRequestAwarePDQueryExecutor;
import com.elnovio.pl.system.exception.BatchProcessException;
import com.elnovio.pl.system.exception.ParameterTypeException;

import gw.api.system.PLLoggerCategory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.json.simple.parser.ParseException;

import typekey.BatchProcessType;

/**
 * Batch process that collects SQL Server DMV data and builds a performance report from it.
 */
public class DMVReportBatchProcess extends PerfReportBatchProcessBase
{
  private final Object[] _args;
  private DMVReportParams _runParms;

  /**
   * This constructor must be called with an array of
   * <ul>
   *   <li>Index 0 : DMVReportParams</li>
   * </ul>
   */
  public DMVReportBatchProcess(BatchProcessType batchProcessType, Object[] args )
  {
    super(batchProcessType);
    // A null or non-empty array is kept as given, but an empty array becomes null, so it fails
    // later in the same way as a missing argument.
    _args = args == null || args.length > 0
      ? args
      : null;
  }

  /**
   * Returns true if initial conditions of the batch process are met.
   */
  @Override
  public boolean checkInitialConditions()
  {
    if( !DBType.getCurrentType().isSQLServer() )
    {
      throw new IllegalStateException( "This batch process can only be run on a SQL Server database" );
    }
    // Only exactly one argument is accepted; null, an empty array, or two or more arguments all
    // fall through to the exception below.
    if( _args != null && _args.length == 1 )
    {
      if( !(_args[0] instanceof DMVReportParams) )
      {
        throw new ParameterTypeException(
          "First argument to " + getClass().getSimpleName() + " must be of type " + DMVReportParams.class.getSimpleName(),
          new BatchProcessException( getType() ) );
      }
      // This is the only place _runParms is set, so getReportDescription and takeSnapshot need a
      // prior successful call here or they throw NullPointerException.
      _runParms = (DMVReportParams) _args[0];
      return true;
    }
    throw new ParameterTypeException(
      getClass().getSimpleName() + " requires a parameter of type " + DMVReportParams.class.getSimpleName(),
      new BatchProcessException( getType() ) );
  }

  @Override
  public String getReportDescription()
  {
    return _runParms.getDescription();
  }

  @Override
  protected byte[] generateReportImpl() throws IOException
  {
    final byte[] zipBytesOfSnapshot = takeSnapshot();
    return generateReport( zipBytesOfSnapshot );
  }

  public static byte[] generateReport( final byte[] zipBytesOfSnapshot ) throws IOException
  {
    final InMemoryZipHtmlAppBuilderOutputHandler outputHandler = new InMemoryZipHtmlAppBuilderOutputHandler( "SQLServerPerfReport" );
    generatePerfReport( zipBytesOfSnapshot, outputHandler );
    // The handler is closed before its byte stream is read, so the returned bytes are taken after
    // all report output has been written.
    outputHandler.close();
    final ByteArrayOutputStream out = outputHandler.getByteArrayOutputStream();
    return out.toByteArray();
  }

  private byte[] takeSnapshot()
  {
    final AppMicrosoftDMVClientCallback clientCallback;
    // Only the query-store branch passes the begin and end interval IDs. The other branch uses a
    // constructor without them, so the placeholder IDs in the parameters are never passed on.
    if( _runParms.isFetchQueryStoreRows() )
    {
      clientCallback = new AppMicrosoftDMVClientCallback(
        _runParms.isIncludeDBStatistics(),
        _runParms.getBeginIntervalID(),
        _runParms.getEndIntervalID(),
        true,
        null,
        null,
        DatabaseDependencies.getDatabase().isDatabaseConfiguredForUnicodeColumns() );
    }
    else
    {
      clientCallback = new AppMicrosoftDMVClientCallback(
        _runParms.isIncludeDBStatistics(),
        false,
        true,
        null,
        null,
        DatabaseDependencies.getDatabase().isDatabaseConfiguredForUnicodeColumns() );
    }

    // The executor gets isTerminateRequested as a method reference, so a terminate request on this
    // batch process can be checked while the snapshot queries run.
    return PerfDownloadHelper.takeSnapshot(
      new TerminateRequestAwarePDQueryExecutor( new AppPDQueryExecutor(), this::isTerminateRequested ),
      new MicrosoftDMVCollector(),
      clientCallback );
  }

  private static void generatePerfReport(
    final byte[] zipBytesOfSnapshot,
    final InMemoryZipHtmlAppBuilderOutputHandler outputHandler )
  {
    try( final ZipInputStream zis = new ZipInputStream( new ByteArrayInputStream( zipBytesOfSnapshot ) ) )
    {
      // The zip stream is consumed here to build the snapshot. The printer below gets a fresh raw
      // stream over the same bytes instead.
      final PDSnapshotAnalyzeTime snapshotBeingAnalyzed = new PDSnapshotAnalyzeTime( zis );
      try( final ByteArrayInputStream rawPDData = new ByteArrayInputStream( zipBytesOfSnapshot ) )
      {
        final MicrosoftDMVData dmvData = new MicrosoftDMVData( snapshotBeingAnalyzed, new PDAnalyzerParameters() );
        PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info( "Data analysis completed" );

        //noinspection resource
        final SQLServerPerfReportPrinter printer = new SQLServerPerfReportPrinter( outputHandler, dmvData, rawPDData );
        printer.print();

        PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info( "Report printer completed" );
      }
    }
    catch( IOException e )
    {
      // Checked IO and JSON parse failures are wrapped in unchecked exceptions, so
      // generatePerfReport declares nothing.
      throw new UncheckedIOException( e );
    }
    catch( ParseException e )
    {
      throw new RuntimeException( e );
    }
  }
}
