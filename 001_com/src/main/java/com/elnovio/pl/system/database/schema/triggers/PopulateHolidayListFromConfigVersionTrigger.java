/*
 * Seeds the Holiday table and its HolidayTag links from the HolidayList configuration parameter
 * during a database upgrade, after the tables already exist. isDMLNecessary allows the inserts
 * only when the Holiday table is empty or absent. getDMLStatements then parses the configured
 * dates and, for each distinct date, builds one Holiday insert followed by one HolidayTag insert
 * that points at it. Every value is written as an SQL literal, with IDs drawn from the database
 * key generator.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.commons.entity.Key;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.calendar.Holiday;
import com.elnovio.pl.domain.calendar.HolidayTag;
import com.elnovio.pl.domain.calendar.tl.HolidayTagCode;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;
import com.elnovio.pl.system.util.DateFormatUtil;

import gw.api.system.PLConfigParameters;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * Trigger to populate new holiday table using values from the config param HolidayList.
 */
public class PopulateHolidayListFromConfigVersionTrigger extends AbstractDMLVersionTrigger {

  public PopulateHolidayListFromConfigVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  public String getDescription() {
    return "Version Trigger for populating the new Holiday table with values from the config file.";
  }

  /**
   * A missing table is not queried and counts as needing the inserts. Otherwise only a row count
   * of zero allows them, so a table that is already populated, including one filled by an earlier
   * run, gets no duplicate holidays.
   */
  protected boolean isDMLNecessary(Upgrader upgrader, SQLInstrumentor sqlInstrumentor) {    
    String tableName = TableMetadata.getTableName(Holiday.TYPE.get());
    if(tableExists(tableName)) {
      // Don't do the DML if there's anything in the table already.  Should only be doing this when there's nothing there.
      String holidayCountSQL = "SELECT COUNT(*) FROM " + tableName;
      Integer holidayCount = sqlInstrumentor.selectInteger(new WrappedSQLStatement(holidayCountSQL, "Find row count for " + tableName, SQLStatementType.TC_SELECT, tableName));
      return holidayCount == 0;
    } else {
      return true;
    }
  }

  protected ExecutionTime getExecuteTime() {
    // the tables must exist already in the database
    return ExecutionTime.AFTER_UPGRADE;
  }

  /**
   * Draws two keys per date, holiday first, and adds the Holiday insert before its HolidayTag
   * insert because the tag row stores the holiday's ID. An unset or wholly unparsable HolidayList
   * yields an empty array.
   */
  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    KeyGenerator keyGen = getDatabase().getKeyGenerator();
    List<WrappedSQLStatement> statements = new ArrayList<WrappedSQLStatement>();

    // Find all the entries in the config file.  All the inserts just use literals.
    Set<Date> dates = parseDatesFromConfig();

    // Prep name, date, zone code, and global holiday tag code for each holiday found in the config file
    String holidayTable = getTableName(Holiday.TYPE.get());
    String nameColumn = getColumnName(Holiday.NAME_PROP.get());
    String dateColumn = getColumnName(Holiday.OCCURRENCEDATE_PROP.get());
    String allZonesColumn = getColumnName(Holiday.APPLIESTOALLZONES_PROP.get());
    // The column order here must match the value order in each values array below.
    String[] holidayColumns = new String[]{"ID", "PublicID", nameColumn, dateColumn, allZonesColumn, "BeanVersion"};

    String tagTable = getTableName(HolidayTag.TYPE.get());
    String holidayIdColumn = getColumnName(HolidayTag.HOLIDAY_PROP.get());
    String codeColumn = getColumnName(HolidayTag.HOLIDAYTAGCODE_PROP.get());
    String[] tagColumns = new String[]{"ID", "PublicID", holidayIdColumn, codeColumn, "BeanVersion"};

    // Generate SQL inserts into the Holiday and HolidayTag tables for each date we found in the config
    for (Date date : dates) {
      Key holidayKey = keyGen.getNextID(Holiday.TYPE.get());
      // Every holiday gets the name 'Holiday', already quoted because values are joined unescaped,
      // applies to all zones (1), and starts at BeanVersion 0.
      Object[] values = new Object[]{
        holidayKey.getValue(),
        PLDataTypes.publicid().asPersistentDataType().toSqlLiteral(getPublicID(holidayKey)),
        "'Holiday'",
        PLDataTypes.datetime().asPersistentDataType().toSqlLiteral(date),
        1,
        0
      };
      String sql = createInsertStatement(holidayTable, holidayColumns, values);
      statements.add(new WrappedSQLStatement(sql, "inserts a record into the Holiday table", SQLStatementType.TC_UPDATE, holidayTable));

      // The tag row links to holidayKey and carries the database ID of the GENERAL HolidayTagCode
      // typekey.
      Key tagKey = keyGen.getNextID(HolidayTag.TYPE.get());
      values = new Object[]{
        tagKey.getValue(),
        PLDataTypes.publicid().asPersistentDataType().toSqlLiteral(getPublicID(tagKey)),
        holidayKey.getValue(),
        DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(HolidayTagCode.TC_GENERAL.get()),
        0
      };
      sql = createInsertStatement(tagTable, tagColumns, values);
      statements.add(new WrappedSQLStatement(sql, "inserts a record into the HolidayTag table", SQLStatementType.TC_UPDATE, tagTable));
    }
    return statements.toArray(new WrappedSQLStatement[0]);
  }

  /**
   * Joins names and values with commas through each value's toString and adds no quoting, so
   * string values must arrive as SQL literals; e.g. table T, columns {ID, Name} and values {5,
   * 'Holiday'} give INSERT INTO T (ID,Name) VALUES (5,'Holiday').
   */
  private String createInsertStatement(String tableName, String[] columnNames, Object[] values) {
    return "INSERT INTO " + tableName + " (" + StringUtils.join(columnNames, ',') + ") VALUES (" + StringUtils.join(values, ',') + ")";
  }

  private Set<Date> parseDatesFromConfig() {
    // A set drops repeated dates, so a date listed twice produces one holiday; iteration order,
    // and so insert order, is unspecified.
    Set<Date> dates = new HashSet<Date>();
    String param = PLConfigParameters.HolidayList.getValue();
    if(param != null) {
      // Comma and space are both delimiters, and runs of them yield no empty tokens, so "a, b"
      // gives the tokens a and b.
      StringTokenizer st = new StringTokenizer(param, ", ");
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        try {
          Date date = DateFormatUtil.parseDate(true, false, token);
          dates.add(date);
        } catch (ParseException e) {
          // A bad token is logged and skipped rather than failing the upgrade, and the remaining
          // dates are still inserted.
          LoggerCategory.CONFIG.warn("PopulateHolidayListFromConfigVersionTrigger was unable to parse a date in the holiday list: " + token);
        }
      }
    }
    return dates;
  }
}
