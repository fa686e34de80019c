/*
 * Reads command-line options, fills report parameters and turns a PerfDownload zip into an HTML
 * report in an output directory, using the Oracle AWR generator for type "A" or the SQL Server DMV
 * generator for type "D". A subclass calls execute, the only entry point. execute stores the zip
 * path and output directory in fields before it dispatches, because generateAWR, generateDMV and
 * verify read those fields instead of taking arguments. When -v is given, generation is followed
 * by a recursive check that every relative link in the generated .html files points to an existing
 * file, and both phases log their elapsed time.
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
   * Holds every option definition; the static block below fills it, and it serves both for parsing
   * and for the usage text.
   */
  private static final Options OPTIONS = new Options();
  /**
   * Takes one argument; execute generates only for "A" or "D".
   */
  private static final Option REPORT_TYPE = Option.builder("t")
    .desc("Type of report: (A)WR for Oracle or (D)MV for SQL Server")
    .required()
    .hasArg()
    .build();
  private static final Option PDZIP_OPTION = Option.builder("pdzip")
    .desc("Zip file containing PerfDownload data")
    .required()
    .hasArg()
    .build();
  private static final Option OUTPUTDIR_OPTION = Option.builder("o")
    .desc("Directory for the output")
    .required()
    .hasArg()
    .build();
  /**
   * Only its presence is read, through hasOption, so passing -v turns on link checking after
   * generation.
   */
  private static final Option VERIFY_OPTION = Option.builder("v")
    .desc("Optionally verify the output, e.g. links are valid")
    .type(Integer.class)
    .build();
  /**
   * When given, the value is converted to Integer by getOption and passed to
   * setNumTopQueriesForDMV; when absent the parameters object keeps its own setting.
   */
  private static final Option NUM_TOP_QUERIES_OPTION = Option.builder("topQueries")
    .desc("(Only used for DMV) Number of top queries. Must be positive.")
    .type(Integer.class)
    .hasArg()
    .build();
  /**
   * When given, the value is passed to setNumHotObjectsForDMV; when absent the parameters object
   * is left as it is.
   */
  private static final Option NUM_HOT_OBJECTS_OPTION = Option.builder("hotObjects")
    .desc("(Only used for DMV) Number of top queries. Must be positive.")
    .type(Integer.class)
    .hasArg()
    .build();

  /**
   * Group 1 captures the href's file path, without any #fragment or ?query; links with a scheme or
   * only a fragment are not matched. verify resolves it against the directory of the HTML file
   * that contains it.
   */
  private static final Pattern PATTERN = Pattern.compile("<a\\s*href=\"(?!\\w+:)([^\"#?]+)[^\"]*\"\\s*>");

  /**
   * Writes the optional message to stderr, then prints usage for every option in OPTIONS under the
   * class's simple name.
   */
  private static void printHelp( String message )
  {
    if( message != null )
    {
      System.err.println( message );
    }
    final HelpFormatter formatter = new HelpFormatter();
    formatter.printHelp( PerfDownloadAnalyzer.class.getSimpleName(), OPTIONS );
  }

  /**
   * Looks up the raw value by the option's short name (Commons CLI returns null for an absent
   * option) and converts it to clazz with AnalyzerUtil.valueOf; execute treats a null Integer as
   * "not given".
   */
  private static <T> T getOption( CommandLine cli, Option option, Class<T> clazz )
  {
    final String optionValue = cli.getOptionValue( option.getOpt() );
    return AnalyzerUtil.valueOf( clazz, optionValue );
  }

  //--------------------------------------------------------------------------

  static
  {
    // The static initializer runs when the class loads, so all options are registered before
    // execute can parse or print help.
    OPTIONS.addOption( REPORT_TYPE );
    OPTIONS.addOption( PDZIP_OPTION );
    OPTIONS.addOption( OUTPUTDIR_OPTION );
    OPTIONS.addOption( VERIFY_OPTION );
    OPTIONS.addOption( NUM_TOP_QUERIES_OPTION );
    OPTIONS.addOption( NUM_HOT_OBJECTS_OPTION );
  }

  /**
   * One mutable parameters object per instance; execute applies the DMV limits to it before either
   * generator receives it.
   */
  private final PDAnalyzerParameters _parameters = new PDAnalyzerParameters();

  /**
   * Set by execute and read by both generators, which open this zip twice: once to parse the
   * snapshot and once as a raw stream.
   */
  private String _pdZip;
  private String _outputDir;

  //--------------------------------------------------------------------------

  protected PerfDownloadAnalyzer()
  {
    // nothing to do
  }

  //--------------------------------------------------------------------------

  protected final void execute( String[] args ) throws IOException, ParseException
  {
    final CommandLineParser parser = new DefaultParser();

    try
    {
      // Missing required options (-t, -pdzip, -o) or unknown ones raise the Commons CLI
      // ParseException, which the catch at the bottom handles; the ParseException declared on
      // execute is the JSON one from the generators.
      final CommandLine cli = parser.parse( OPTIONS, args );

      // ---------

      final String reportType = getOption( cli, REPORT_TYPE, String.class );
      final String pdZip = getOption( cli, PDZIP_OPTION, String.class );
      final String outputDir = getOption( cli, OUTPUTDIR_OPTION, String.class );
      final boolean verify = cli.hasOption( VERIFY_OPTION.getOpt() );
      final Integer numTopQueries = getOption( cli, NUM_TOP_QUERIES_OPTION, Integer.class );
      final Integer numHotObjects = getOption( cli, NUM_HOT_OBJECTS_OPTION, Integer.class );

      // ---------

      assert reportType != null;
      // A rejected type prints usage and returns before any field is set or any file is opened.
      if( !reportType.equals( "A" ) && !reportType.equals( "D" ) && !reportType.equals( "P" ) )
      {
        printHelp( "Report type must be either \"A\" or \"D\" or \"P\"" );
        return;
      }

      assert pdZip != null;
      assert outputDir != null;

      assert numTopQueries == null || numTopQueries > 0;
      assert numHotObjects == null || numHotObjects > 0;

      // ---------

      _pdZip = pdZip;
      _outputDir = outputDir;

      // Only values given on the command line are applied.
      if( numTopQueries != null )
      {
        _parameters.setNumTopQueriesForDMV( numTopQueries );
      }
      if( numHotObjects != null )
      {
        _parameters.setNumHotObjectsForDMV( numHotObjects );
      }

      // ---------

      long start = System.currentTimeMillis();
      // Type "A" builds the AWR report and "D" the DMV report; the default branch prints usage and
      // returns, so neither the timing log nor verification runs.
      switch( reportType )
      {
        case "A":
          generateAWR();
          break;

        case "D":
          generateDMV();
          break;

        default:
          printHelp( "Unknown report type: " + reportType );
          return;
      }
      // Wall-clock duration; for example, start 1000 and end 3500 logs "2500 ms" to the
      // "PerfReport" logger.
      long end = System.currentTimeMillis();
      LoggerFactory.getLogger( "PerfReport" ).info( "Time taken to generate report: " + (end - start) + " ms" );

      // ---------

      if( verify )
      {
        // Verification is timed separately, reusing start and end.
        start = System.currentTimeMillis();
        verify();
        end = System.currentTimeMillis();
        LoggerFactory.getLogger( "PerfReport" ).info( "Time taken to verify report: " + (end - start) + " ms" );
      }
    }
    catch( org.apache.commons.cli.ParseException e )
    {
      // Bad command lines end with usage output and a normal return rather than an exception.
      printHelp( "Unable to parse command line: " + e.getMessage() );
    }
  }

  // ---------------------------------------------------------------------------

  private void generateAWR() throws IOException, ParseException
  {
    // The snapshot is parsed from the zip, the AWR analyzer is built over it, and a second raw
    // stream on the same zip goes to the builder; try-with-resources closes that stream even if
    // build throws.
    final PDSnapshotAnalyzeTime snapshot = PDSnapshotAnalyzeTime.readFromFile( _pdZip );
    final OracleAWRDataAnalyzer awrData = new OracleAWRDataAnalyzer( snapshot, _parameters );
    try (FileInputStream rawPDData = new FileInputStream( _pdZip ))
    {
      new AWRInfoReportBuilder( snapshot, awrData, rawPDData ).build( new PhysicalHtmlAppBuilderOutputHandler( _outputDir ) );
    }
  }

  private void generateDMV() throws IOException, ParseException
  {
    // Same shape as generateAWR, but the snapshot and parameters are wrapped in MicrosoftDMVData
    // and printed by SQLServerPerfReportPrinter.
    final PDSnapshotAnalyzeTime snapshot = PDSnapshotAnalyzeTime.readFromFile( _pdZip );
    try (
      final FileInputStream rawPDData = new FileInputStream( _pdZip )
    )
    {
      new SQLServerPerfReportPrinter(
        new PhysicalHtmlAppBuilderOutputHandler( _outputDir ),
        new MicrosoftDMVData( snapshot, _parameters ),
        rawPDData
      ).print();
    }
  }

  private void verify() throws IOException
  {
    verify( new File( _outputDir ) );
  }

  /**
   * listFiles returns null for a path that is not a readable directory, in which case nothing is
   * checked.
   */
  private void verify( File root ) throws IOException
  {
    // This listFiles() will remove entries representing "." and "..", so no recursion loop.
    final File[] files = root.listFiles();
    if( files != null )
    {
      for( File file : files )
      {
        if( FileUtil.isFile( file ) )
        {
          // Only files ending in ".html" are scanned for links.
          if( file.getName().endsWith( ".html" ) )
          {
            String content = FileUtil.getContent( file );
            final Matcher matcher = PATTERN.matcher( content );
            // The first find only tests whether any link exists; reset rewinds the matcher so the
            // loop below also visits that first match, which it would otherwise skip.
            if( matcher.find() )
            {
              matcher.reset();
              while( matcher.find() )
              {
                String URL = matcher.group( 1 );
                // Resolved against the containing file's directory; for example, href
                // "../index.html" in out/sql/q1.html checks out/sql/../index.html.
                final File link = new File( file.getParentFile(), URL );
                if( !link.exists() )
                {
                  // The first missing target aborts the whole walk, and the message names the file
                  // and the bad href.
                  throw new IllegalStateException( "Link in file \"" + file.getName() + "\" is bad: " + URL );
                }
              }
            }
          }
        }
        else
        {
          // Anything that is not a file is treated as a directory and walked recursively.
          assert file.isDirectory();
          verify( file );
        }
      }
    }
  }
}
