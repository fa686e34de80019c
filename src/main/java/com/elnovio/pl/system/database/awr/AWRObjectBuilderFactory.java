/*
 * Supplies query builders that read Oracle session optimizer settings and the list of available
 * SQL hints, turning each result row into a value object. Each builder passes a fixed query, its
 * expected column JDBC types, a description and the queried view names to
 * DBMSInstrumentationObjectBuilderBase. Each builder's createObject reads the row positionally.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationObjectBuilderBase;
import com.elnovio.pl.system.database.oracleinstrumentation.AWROptimizerInfo;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAvailableSQLHint;

import gw.datatype.GWJdbcType;

import java.util.Arrays;
import java.util.List;

public class AWRObjectBuilderFactory
{

  /**
   * Each call returns a new builder instance; the factory methods are package-private, so only
   * code in this package uses them.
   */
  static DBMSInstrumentationObjectBuilderBase<OracleAvailableSQLHint, Object> getOracleAvailableSQLHintBuilder() {
      return new OracleAvailableSQLHintBuilder();
  }

  static DBMSInstrumentationObjectBuilderBase<AWROptimizerInfo, Object> getAWROptimizerInfoBuilder() {
      return new AWROptimizerInfoBuilder();
  }

  private static class AWROptimizerInfoBuilder extends DBMSInstrumentationObjectBuilderBase<AWROptimizerInfo, Object>{
      /**
       * The sys_context SID filter limits the rows to the optimizer environment of the current
       * database session rather than all sessions.
       */
      private static final String QUERY = "SELECT ID, NAME, VALUE, ISDEFAULT FROM V$SES_OPTIMIZER_ENV where sid = sys_context('USERENV', 'SID')";
      private static final List<String> TABLENAMES = Arrays.asList("v$ses_optimizer_env");
      /**
       * These types follow the SELECT column order exactly: ID is an integer and NAME, VALUE and
       * ISDEFAULT are strings, matching the casts in createObject.
       */
      private static final GWJdbcType[] CLASSES = new GWJdbcType[] {GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR};
      private static final String DESC = "Get current optimizer setttings";
      private AWROptimizerInfoBuilder()
      {
        super(QUERY, CLASSES, DESC, TABLENAMES);
      }

      @Override
      protected AWROptimizerInfo createObject(Object[] row)
      {
          int col_index = 0;
          // col_index advances after each read, so the casts consume columns 0 to 3 in query
          // order; reordering the SELECT requires changing CLASSES and these casts together.
          Integer id = (Integer) row[col_index++];
          String name = (String) row[col_index++];
          String value = (String) row[col_index++];
          String isDefault = (String) row[col_index++];
          return new AWROptimizerInfo(id, name, value, isDefault);
      }
  }

  private static class OracleAvailableSQLHintBuilder extends DBMSInstrumentationObjectBuilderBase<OracleAvailableSQLHint, Object>
  {
    /**
     * Eight columns are selected; createObject depends on this exact order.
     */
    private static final String QUERY = "SELECT NAME, SQL_FEATURE, CLASS, INVERSE, TARGET_LEVEL, PROPERTY, VERSION, VERSION_OUTLINE FROM V$SQL_HINT";
    private static final List<String> TABLENAMES = Arrays.asList("v$sql_hint");
    /**
     * TARGET_LEVEL and PROPERTY, the fifth and sixth columns, are the only integers; the rest are
     * read as strings.
     */
    private static final GWJdbcType[] CLASSES = new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR};
    private static final String DESC = "Get current optimizer setttings";
    private OracleAvailableSQLHintBuilder()
    {
      super(QUERY, CLASSES, DESC, TABLENAMES);
    }

    @Override
    protected OracleAvailableSQLHint createObject(Object[] row)
    {
        int col_index = 0;
        // Columns are read by position 0 to 7, so row[4] and row[5] must be Integer values or the
        // casts fail.
        String name = (String) row[col_index++];
      String sqlFeature = (String) row[col_index++];
      String hintClass = (String) row[col_index++];
      String inverse = (String) row[col_index++];
      Integer targetLevel = (Integer) row[col_index++];
      Integer property = (Integer) row[col_index++];
      String version = (String) row[col_index++];
      String versionProperty = (String) row[col_index++];
      return new OracleAvailableSQLHint(name, sqlFeature, hintClass, inverse, targetLevel, property, version, versionProperty);
    }
  }
}
