/*
 * Parses command-line options, then generates an HTML performance report from a PerfDownload zip
 * into an output directory, for Oracle AWR (type A), SQL Server DMV (type D) or PostgreSQL (type
 * P). It can then check the links in the generated pages. Subclasses supply the entry point and
 * call execute. execute stores the zip path, output directory and optional DMV limits in instance
 * fields that the generate methods and verify read, so those methods depend on execute having run
 * first. Report generation and verification are each timed and logged under the "PerfReport"
 * logger.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.cli;

import com.elnovio.pl.perfdownload.platform.analyzer.PDAnalyzerParameters;
import com.elnovio.pl.perfdownload.platform.analyzer.PDSnapshotAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.PhysicalHtmlAppBuilderOutputHandler;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.AnalyzerUtil;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.awr.AWRInfoReportBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.awr.OracleAWRDataAnalyzer;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv.MicrosoftDMVData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv.SQLServerPerfReportPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.postgresqlperfinfo.PostgreSQLPerfReportPrinter;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.AutoExplainPlanLocalLogReader;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.json.simple.parser.ParseException;
import org.slf4j.LoggerFactory;

public abstract class PerfDownloadAnalyzer
{
  /**
   * One option set serves both parsing and the help text; the static block below fills it.
   */
  private static final Options OPTIONS = new Options();
  private static final Option REPORT_TYPE = Option.builder("t").desc("Type of report: (A)WR for Oracle or (D)MV for SQL Server").required().hasArg().build();
  private static final Option PDZIP_OPTION = Option.builder("pdzip").desc("Zip file containing PerfDownload data").required().hasArg().build();
  private static final Option OUTPUTDIR_OPTION = Option.builder("o").desc("Directory for the output").required().hasArg().build();
  /**
   * Takes no argument, so it acts as a flag: execute only checks whether it is present.
   */
  private static final Option VERIFY_OPTION = Option.builder("v").desc("Optionally verify the output, e.g. links are valid").type(Integer.class).build();
  private static final Option NUM_TOP_QUERIES_OPTION = Option.builder("topQueries").desc("(Only used for DMV) Number of top queries. Must be positive.").type(Integer.class).hasArg().build();
  private static final Option NUM_HOT_OBJECTS_OPTION = Option.builder("hotObjects").desc("(Only used for DMV) Number of top queries. Must be positive.").type(Integer.class).hasArg().build();
  /**
   * Only read for type P, where its value goes to AutoExplainPlanLocalLogReader together with the
   * zip path.
   */
  private static final Option PG_CSV_LOGS_DIR = Option.builder("pgLogsDir").desc("(Only used for PostgreSQL) Directory with additional csv log files with auto_explain plans. Any auto_explain plans in pdzip will be discarded (to avoid possible duplicates).").type(String.class).hasArg().build();
  private static final Pattern PATTERN;
  /**
   * Keeps its own defaults unless -topQueries or -hotObjects is given.
   */
  private final PDAnalyzerParameters _parameters = new PDAnalyzerParameters();
  private String _pdZip;
  private String _outputDir;
  static
  {
    OPTIONS.addOption(REPORT_TYPE);
    OPTIONS.addOption(PDZIP_OPTION);
    OPTIONS.addOption(OUTPUTDIR_OPTION);
    OPTIONS.addOption(VERIFY_OPTION);
    OPTIONS.addOption(NUM_TOP_QUERIES_OPTION);
    OPTIONS.addOption(NUM_HOT_OBJECTS_OPTION);
    OPTIONS.addOption(PG_CSV_LOGS_DIR);
    // Matches anchors written exactly as <a href="..."> with href as the only attribute. It skips
    // values that start with a scheme such as http: and captures the path up to any # or ?, e.g.
    // <a href="sql/q1.html#top"> yields sql/q1.html.
    PATTERN = Pattern.compile( "<a\\s*href=\"(?!\\w+:)([^\"#?]+)[^\"]*\"\\s*>" );
  }

  /**
   * Prints the message, when there is one, to stderr, then the usage listing for every option in
   * OPTIONS.
   */
  private static void printHelp( String message )
  {
    if( message != null )
    {
      System.err.println( message );
    }
    HelpFormatter formatter = new HelpFormatter();
    formatter.printHelp( PerfDownloadAnalyzer.class.getSimpleName(), OPTIONS );
  }

  private static <T> T getOption( CommandLine cli, Option option, Class<T> clazz )
  {
    // Looks up the raw string by the option's short name and converts it to clazz through
    // AnalyzerUtil.valueOf.
    String optionValue = cli.getOptionValue( option.getOpt() );
    return AnalyzerUtil.valueOf( clazz, optionValue );
  }

  protected PerfDownloadAnalyzer()
  {
  }

  protected final void execute( String[] args ) throws IOException, ParseException
  {
    CommandLineParser parser = new DefaultParser();
    try
    {
      // parse the command line arguments
      CommandLine cli = parser.parse( OPTIONS, args );
      // The parser throws its ParseException when -t, -pdzip or -o is missing and the catch below
      // handles it, so these three were supplied by this point.
      String reportType = getOption( cli, REPORT_TYPE, String.class );
      String pdZip = getOption( cli, PDZIP_OPTION, String.class );
      String outputDir = getOption( cli, OUTPUTDIR_OPTION, String.class );
      boolean verify = cli.hasOption( VERIFY_OPTION.getOpt() );
      Integer numTopQueries = getOption( cli, NUM_TOP_QUERIES_OPTION, Integer.class );
      Integer numHotObjects = getOption( cli, NUM_HOT_OBJECTS_OPTION, Integer.class );
      String pgLogDirs = getOption( cli, PG_CSV_LOGS_DIR, String.class );
      assert reportType != null;
      // Only A, D and P are accepted; anything else prints usage and returns before any output is
      // written.
      if( !reportType.equals( "A" ) && !reportType.equals( "D" ) && !reportType.equals( "P" ))
      {
        printHelp( "Report type must be either \"A\" or \"D\" or \"P\"" );
        return;
      }
      assert pdZip != null;
      assert outputDir != null;
      // Positive counts are checked only by asserts, which Java runs only when enabled with -ea.
      assert numTopQueries == null || numTopQueries > 0;
      assert numHotObjects == null || numHotObjects > 0;

      // Set before the switch because the generate methods and verify read these fields instead of
      // taking parameters.
      _pdZip = pdZip;
      _outputDir = outputDir;
      if( numTopQueries != null )
      {
        _parameters.setNumTopQueriesForDMV( numTopQueries );
      }
      if( numHotObjects != null )
      {
        _parameters.setNumHotObjectsForDMV( numHotObjects );
      }

      // Wall-clock time around the generation step only, excluding parsing and verification.
      long start = System.currentTimeMillis();
      switch( reportType )
      {
        case "A":
          generateAWR();
          break;
        case "D":
          generateDMV();
          break;
        case "P":
          generatePostgreSQLPerfReport( pgLogDirs );
          break;
        default:
          printHelp( "Unknown report type: " + reportType );
          return;
      }
      long end = System.currentTimeMillis();
      LoggerFactory.getLogger( "PerfReport" ).info( "Time taken to generate report: " + (end - start) + " ms" );

      // Reached only after a report was generated, since an invalid type returns earlier.
      if( verify )
      {
        start = System.currentTimeMillis();
        verify();
        end = System.currentTimeMillis();
        LoggerFactory.getLogger( "PerfReport" ).info( "Time taken to verify report: " + (end - start) + " ms" );
      }
    }
    catch( org.apache.commons.cli.ParseException e )
    {
      // Covers missing required options and unrecognized or malformed arguments by printing usage.
      // The json-simple ParseException from the generate methods is a different type and still
      // propagates.
      printHelp( "Unable to parse command line: " + e.getMessage() );
    }
  }

  private void generateAWR() throws IOException, ParseException
  {
    // The zip is read twice: once by path into a snapshot, and once as a raw stream for the
    // builder. try-with-resources closes the stream whether build returns or throws.
    PDSnapshotAnalyzeTime snapshot = PDSnapshotAnalyzeTime.readFromFile( _pdZip );
    OracleAWRDataAnalyzer awrData = new OracleAWRDataAnalyzer( snapshot, _parameters );
    try( FileInputStream rawPDData = new FileInputStream( _pdZip ) )
    {
      new AWRInfoReportBuilder( snapshot, awrData, rawPDData )
        .build( new PhysicalHtmlAppBuilderOutputHandler( _outputDir ) );
    }
  }

  private void generateDMV() throws IOException, ParseException
  {
    // Same two reads of the zip as generateAWR, with the SQL Server data built from the snapshot
    // and the shared parameters.
    PDSnapshotAnalyzeTime snapshot = PDSnapshotAnalyzeTime.readFromFile( _pdZip );
    try( FileInputStream rawPDData = new FileInputStream( _pdZip ) )
    {
      new SQLServerPerfReportPrinter( new PhysicalHtmlAppBuilderOutputHandler( _outputDir ),
                                      new MicrosoftDMVData( snapshot, _parameters ),
                                      rawPDData ).print();
    }
  }

  private void generatePostgreSQLPerfReport( String pgLogDirs ) throws IOException
  {
    // No snapshot is parsed here: the reader combines the zip with the optional log directory into
    // one byte array that the printer consumes.
    byte[] rawBytes = new AutoExplainPlanLocalLogReader( _pdZip, pgLogDirs ).read();
    new PostgreSQLPerfReportPrinter( rawBytes,
                                     new PhysicalHtmlAppBuilderOutputHandler( _outputDir ),
                                     LoggerFactory.getLogger( "PerfReport" ) ).print();
  }

  private void verify() throws IOException
  {
    verify( new File( _outputDir ) );
  }

  private void verify( File root ) throws IOException
  {
    // listFiles returns null when root is not a readable directory, and then nothing under it is
    // checked.
    File[] files = root.listFiles();
    if( files != null )
    {
      for( File file : files )
      {
        // Entries FileUtil does not treat as files are taken to be directories and walked
        // recursively.
        if( FileUtil.isFile( file ) )
        {
          if( file.getName().endsWith( ".html" ) )
          {
            String content = FileUtil.getContent( file );
            Matcher matcher = PATTERN.matcher( content );
            // This first find only tests whether any link exists. reset rewinds the matcher so the
            // loop starts again at the first match instead of skipping it.
            if( matcher.find() )
            {
              matcher.reset();
              while( matcher.find() )
              {
                String URL = matcher.group( 1 );
                // Each path is resolved against the folder of the page that contains it, e.g.
                // sql/q1.html in out/index.html must exist as out/sql/q1.html.
                File link = new File( file.getParentFile(), URL );
                if( !link.exists() )
                {
                  // The first missing target aborts the whole walk, so later pages go unchecked.
                  throw new IllegalStateException( "Link in file \"" + file.getName() + "\" is bad: " + URL );
                }
              }
            }
          }
        }
        else
        {
          assert file.isDirectory();
          verify( file );
        }
      }
    }
  }
}
