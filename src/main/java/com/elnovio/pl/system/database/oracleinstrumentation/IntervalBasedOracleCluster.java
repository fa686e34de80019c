/*
 * Describes an Oracle cluster analysed over an AWR snapshot range, from a begin to an end snapshot
 * ID. The constants name the subdirectories and files of the generated output. The default methods
 * build full row source plans for the range through VDollarSQLHelper, and write a readme
 * explaining how to run the generated SQL script.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.awr.AWRContext;
import com.elnovio.pl.system.database.awr.AWRInfoPrinter;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleInstrumentationContextBase;

import java.io.File;
import java.util.Collection;

public interface IntervalBasedOracleCluster extends OracleCluster {
  /**
   * These names match the directory and file names spelled out literally in the readme text below.
   */
  public static final String TMP_SUBDIR = "tmp";
  public static final String AWRSTATS_SUBDIR = "awrstats";
  public static final String SQL_SCRIPTS_SUBDIR = "sqlscripts";
  public static final String READ_ME_TXT = "readme.txt";
  public static final String ORACLE_SCRIPTS_SQL = "oraclescripts.sql";

  /**
   * Plans are built for this cluster's AWR interval, with a helper created for this cluster's own
   * module.
   */
  default void buildFullRowSourcePlans(AWRContext context) {
    VDollarSQLHelper v$SQLHelper = new VDollarSQLHelper(getOurModule());
    v$SQLHelper.buildFullRowSourcePlansBasedOnAWRInterval(context, this);
  }

  SystemTableMetadata getSystemTableMetadata();
  int getEndSnapID();
  int getBeginSnapID();
  Collection<String> getSubDirectoryNames();
  Collection<String> getJSDirectoryNames();

  default void createReadMe(OracleInstrumentationContextBase context) {
    // The text repeats the constant names as literals, so renaming a constant does not update the
    // instructions.
    String contents = "Instructions for generating remaining information (Run from an Oracle installation which has Oracle AWR, ADDM and ASH scripts):\n" +
            "\t1. cd sqlscripts\n" +
            "\t2. sqlplus <user_with_dba_role__or__select_any_dictionary_&_execute_dbms_workload_repository_privileges>/<password>[@<connect_string>] @oraclescripts.sql\n" +
            "\n" +
            "Directory structure after following instructions:\n" +
            "\tCurrent directory:\n" +
            "\t\t1. readme.txt\n" +
            "\t\t2. HTML version of awr report\n" +
            "\n" +
            "\tsqlscripts:\n" +
            "\t\t1. oraclescripts.sql\n" +
            "\n" +
            "\tawrstats:\n" +
            "\t\t1. Query plans\n" +
            "\t\t2. Results of SQL queries run against dba_hist_XXX and v$ tables\n" +
            "\n" +
            "\ttmp:\n" +
            "\t\t1. Temporary files\n";

    // Written at the top of the target directory, which is the current directory the readme
    // describes.
    AWRInfoPrinter.writeFile(context.getTargetDirectory() + File.separator + READ_ME_TXT, contents);
  }
}
