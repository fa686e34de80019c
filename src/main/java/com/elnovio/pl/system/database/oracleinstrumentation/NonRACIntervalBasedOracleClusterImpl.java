/*
 * Describes a cluster that covers the span between two snapshot IDs fixed at construction. It
 * hands row-source plan building to a helper, passing it the AWR context and itself. It reports
 * the combined instance and cluster directory names and keeps one system table metadata object for
 * its lifetime. It also writes a readme into the target directory that tells the user how to run
 * the remaining SQL script and what each output directory holds.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.awr.AWRContext;
import com.elnovio.pl.system.database.awr.AWRInfoPrinter;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleInstrumentationContextBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NonRACIntervalBasedOracleClusterImpl
  extends NonRACOracleClusterImpl
  implements IntervalBasedOracleCluster
{
  // ----------------------------------------------------------------------
  // Constants
  // ----------------------------------------------------------------------
  private static final String SQL_SCRIPTS_SUBDIR = "sqlscripts"; // Subdirectory holding the sql scripts

  private static final String AWRSTATS_SUBDIR = "awrstats";      // Subdirectory for query plans and query results
  private static final String TMP_SUBDIR = "tmp";                // Subdirectory where temporary files can be dumped

  /**
   * Used only in the readme text, as the name of the script the user is told to run.
   */
  private static final String ORACLE_SCRIPTS_SQL = "oraclescripts.sql";

  private static final String READ_ME_TXT = "readme.txt";

  /**
   * The begin snapshot ID of the interval covered by this object.
   */
  private int _beginSnapID;

  /**
   * The end snapshot ID of the interval covered by this object.
   */
  private int _endSnapID;
  /**
   * Created once per object and returned as the same instance on every call to
   * getSystemTableMetadata.
   */
  private final SystemTableMetadata _systemTableMetadata = new SystemTableMetadata();

  public NonRACIntervalBasedOracleClusterImpl( int beginSnapID, int endSnapID )
  {
    super();

    _beginSnapID = beginSnapID;
    _endSnapID = endSnapID;
  }

  @Override
  public void buildFullRowSourcePlans( AWRContext awrContext )
  {
    // A new helper is built on each call, so nothing is held between calls; this object itself is
    // passed along with the context.
    VDollarSQLHelper v$SQLHelper = new VDollarSQLHelper( getOurModule() );
    v$SQLHelper.buildFullRowSourcePlansBasedOnAWRInterval( awrContext, this );
  }

  @Override
  public int getEndSnapID()
  {
    return _endSnapID;
  }

  @Override
  public int getBeginSnapID()
  {
    return _beginSnapID;
  }

  @Override
  public Collection<String> getSubDirectoryNames()
  {
    // Copying into a new ArrayList lets addAll grow the list, which a fixed-size Arrays.asList
    // view would reject, and leaves the constant arrays untouched. Instance names come before
    // cluster names.
    List<String> list = new ArrayList<String>( Arrays.asList( INSTANCE_SUBDIRS ) );    //superclass instance subdirectories
    list.addAll( Arrays.asList( CLUSTER_SUBDIRS ) );

    return list;
  }

  @Override
  public Collection<String> getJSDirectoryNames()
  {
    // Uses the same copying and ordering as the subdirectory list, here for the script
    // directories.
    List<String> list = new ArrayList<>( Arrays.asList( INSTANCE_JSSUBDIRS ) );
    list.addAll( Arrays.asList( CLUSTER_JSSUBDIRS ) );
    return list;
  }

  @Override
  public SystemTableMetadata getSystemTableMetadata()
  {
    return _systemTableMetadata;
  }

  @Override
  public void createReadMe( OracleInstrumentationContextBase oracleInstrumentationContext )
  {
    // Builds the whole text in memory and writes it in one call at the end.
    StringBuffer contents = new StringBuffer();

    // The directory and file names come from private constants used nowhere else in this class, so
    // renaming one changes only the readme text, not any directory on disk.
    contents.append( "Instructions for generating remaining information:\n" )
      .append( "\t" + "1. cd " + SQL_SCRIPTS_SUBDIR + "\n" )
      .append( "\t" + "2. sqlplus <user_with_dba_or_select_any_dictionary_privilege>/<password>[@<connect_string>] @" + ORACLE_SCRIPTS_SQL + "\n" );

    contents.append( "\n" )
      .append( "Directory structure after following instructions:\n" )
      .append( "\tCurrent directory:\n" )
      .append( "\t\t1. " + READ_ME_TXT + "\n" )
      .append( "\t\t2. HTML version of awr report\n" );

    contents.append( "\n" )
      .append( "\t" + SQL_SCRIPTS_SUBDIR + ":\n" )
      .append( "\t\t1. " + ORACLE_SCRIPTS_SQL + "\n" );

    contents.append( "\n" )
      .append( "\t" + AWRSTATS_SUBDIR + ":\n" )
      .append( "\t\t1. Query plans\n" )
      .append( "\t\t2. Results of SQL queries run against dba_hist_XXX and v$ tables\n" );

    contents.append( "\n" )
      .append( "\t" + TMP_SUBDIR + ":\n" )
      .append( "\t\t1. Temporary files\n" );

    // The four optional script names are literal text here, not constants.
    contents.append( "\n" )
      .append( "NOTE: Optional scripts have been provided that generate additional information for analysis:\n" )
      .append( "\t1. allondiskASHeventsforallqueries.sql:\t\tGenerates a separate html page for each captured query, with all ASH events for that query\n" )
      .append( "\t2. executionswithmultipleASHsamples.sql:\t\tGenerates a separate html page for each execution of each query that was sampled in more than 1 ASH event\n" )
      .append( "\t3. allconcurrentondiskASHeventsformaxqueries.sql:\t\tGenerates a separate html page for the ASH events concurrent to the max execution of each query that was sampled\n" )
      .append( "\t4. aggregatedASHeventsforqueries.sql:\t\tGenerates a separate html page for the aggregated ASH events for all executions for each captured query\n" );

    // The path is the target directory, then the platform separator, then readme.txt; the target
    // directory is used exactly as returned.
    AWRInfoPrinter.writeFile( oracleInstrumentationContext.getTargetDirectory() + File.separator + READ_ME_TXT, contents.toString() );
  }
}
