package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToSafeNamePageDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitClass;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDActionASHIOWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDActionASHWaitEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AWRInfoPrinter extends AWRInfoPrinterBase
{
  /**
   * Prints the per-query wait-event tables: an (action, event) breakdown, an optional i/o
   * breakdown, and single-row DB-time totals by event and by wait class, each ending with the
   * query's total DB time.
   */
  private static void printWaitEventTablesForQuery(AWRContext awrContext, OracleCommonInstrumentationSupport dbmsInstrumentationQueryResultOutputManager, OracleQuery query, PrintWriter printWriter)
  throws IOException
  {
    if (query.getASHActionWaitEvents().size() > 0)
    {
      BigDecimal queryDBTime = query.getDBTime();
      List<SQLIDActionASHWaitEvent> sqlidActionASHWaitEventList = query.getASHActionWaitEvents();
      List<Object[]> dataList = new ArrayList<Object[]>();
      for (SQLIDActionASHWaitEvent sqlidActionASHWaitEvent : sqlidActionASHWaitEventList)
      {
        OracleAction oracleAction = sqlidActionASHWaitEvent.getAction();
        String oracleActionName = oracleAction != null ? oracleAction.getName() : null;
        // The cell order must match the column order of ACTION_EVENT_PERCENTAGE_ASH_MD. The row is
        // added to the list before its cells are filled, which is fine because the list holds the
        // array reference.
        Object[] row = new Object[6];

        dataList.add(row);

        row[0] = oracleActionName;
        row[1] = sqlidActionASHWaitEvent.getEvent().getName();
        row[2] = sqlidActionASHWaitEvent.getWaitClass().getName();
        row[3] = sqlidActionASHWaitEvent.getSessionState();
        row[4] = sqlidActionASHWaitEvent.getDbTime();
        //row[5] = share of the query's DB time in percent, rounded to 2 decimal places
        if (!queryDBTime.equals(BigDecimal.ZERO))
        {
          // Multiplying by ten twice scales the share to percent before the division, so rounding
          // happens at two decimal places of the percentage. For example, an event DB time of 3.5
          // in a query total of 14 gives 350 / 14 = 25.00.
          row[5] = sqlidActionASHWaitEvent.getDbTime().multiply(BigDecimal.TEN).multiply(BigDecimal.TEN).divide(queryDBTime, 2, RoundingMode.HALF_UP);
        }
      }
      // Rows are ordered by estimated DB time (index 4), largest first. The comparator casts that
      // cell to BigDecimal, so every row must hold a non-null BigDecimal there. The i/o table
      // below keeps its source order.
      Collections.sort(dataList, new AWRInfoPrinter.ObjectArrayBigDecimalDescendingComparator(4));

      printHTMLTable(
        dbmsInstrumentationQueryResultOutputManager,
        ACTION_EVENT_PERCENTAGE_ASH_MD,
        printWriter,
        dataList,
        "Estimated DB time by (action, event)",
        "Estimated DB time by (action, event)",
        "Estimated DB time by (action, event)");

      // The i/o breakdown is only printed when the query also has (action, event) rows, because it
      // is nested inside that check.
      if (query.getASHActionIOWaitEvents().size() > 0)
      {
        List<SQLIDActionASHIOWaitEvent> sqlidActionASHIOWaitEventList = query.getASHActionIOWaitEvents();
        dataList = new ArrayList<Object[]>();
        for (SQLIDActionASHIOWaitEvent sqlidActionASHIOWaitEvent : sqlidActionASHIOWaitEventList)
        {
          OracleAction oracleAction = sqlidActionASHIOWaitEvent.getAction();
          String oracleActionName = oracleAction != null ? oracleAction.getName() : null;
          // Twelve cells, in the column order of IO_WAIT_EVENTS_ASH_MD.
          Object[] row = new Object[12];
          dataList.add(row);
          row[0] = oracleActionName;
          row[1] = sqlidActionASHIOWaitEvent.getEvent().getName();
          row[2] = sqlidActionASHIOWaitEvent.getWaitClass().getName();
          row[3] = sqlidActionASHIOWaitEvent.getSessionState();
          row[4] = sqlidActionASHIOWaitEvent.getObjectName();
          row[5] = sqlidActionASHIOWaitEvent.getObjectType();
          row[6] = sqlidActionASHIOWaitEvent.getTableName();
          row[7] = sqlidActionASHIOWaitEvent.getNumBlocks();
          row[8] = sqlidActionASHIOWaitEvent.getDbTime();
          row[9] = sqlidActionASHIOWaitEvent.getMinTimeWaited();
          row[10] = sqlidActionASHIOWaitEvent.getMaxTimeWaited();
          row[11] = sqlidActionASHIOWaitEvent.getAvgTimeWaited();
        }
        printHTMLTable(
          dbmsInstrumentationQueryResultOutputManager,
          IO_WAIT_EVENTS_ASH_MD,
          printWriter,
          dataList,
          "Estimated DB time for i/o by (action, event, object)",
          "Estimated DB time for i/o by (action, event, object)",
          "Estimated DB time for i/o by (action, event, object)");
      }
    }

    // Header columns and the single data row are both built by iterating this collection. The two
    // loops must walk it in the same order, so each value lands under its own event.
    Collection<ASHWaitEvent> uniqueWaitEventsForQuery = query.getOracleInstance().getFoundASHWaitEvents();
    List<DBMSInstrumentationQueryResultColumnMetadata> list = new ArrayList<DBMSInstrumentationQueryResultColumnMetadata>();
    for (ASHWaitEvent waitEvent : uniqueWaitEventsForQuery)
    {
      list.add(DBMSInstrumentationQueryResultColumnMetadata.varchar(waitEvent.getName())
        .withDisplayLength(20)
        .withHTMLCellDisplay(linkToASH(query.getOracleInstance(), waitEvent.getSafeNameForFile()))
        .create());
    }
    list.add(DB_TIME_MD);
    DBMSInstrumentationQueryResultColumnMetadata[] dbTimeByWaitEventMD = list.toArray(new DBMSInstrumentationQueryResultColumnMetadata[list.size()]);
    List<Object[]> data = new ArrayList<Object[]>();

    List<Object> dbTimeArr = new ArrayList<Object>();
    for (ASHWaitEvent waitEvent : uniqueWaitEventsForQuery)
    {
      dbTimeArr.add(query.getDBTime(waitEvent));
    }
    dbTimeArr.add(query.getDBTime());
    data.add(dbTimeArr.toArray());
    String dbTimeByWaitEventTableTitle = "Estimated DB Time Aggregated by (event)";
    String dbTimeByWaitEventTableAnchor = "estimateddbtimebywaitevent";
    printHTMLTable(
      dbmsInstrumentationQueryResultOutputManager,
      dbTimeByWaitEventMD,
      printWriter,
      data,
      dbTimeByWaitEventTableTitle,
      dbTimeByWaitEventTableTitle,
      dbTimeByWaitEventTableAnchor);

    // The wait-class columns are followed by DB time and eight AWR totals. The order of lines
    // 139-147 must match the values added at lines 157-180, or values appear under the wrong
    // headings.
    Collection<ASHWaitClass> uniqueWaitClassesForQuery = query.getOracleInstance().getFoundASHWaitClasses();
    list = new ArrayList<DBMSInstrumentationQueryResultColumnMetadata>();
    for (ASHWaitClass waitClass : uniqueWaitClassesForQuery)
    {
      list.add(DBMSInstrumentationQueryResultColumnMetadata.varchar(waitClass.getName())
        .withDisplayLength(20)
        .withHTMLCellDisplay(linkToASH(query.getOracleInstance(), waitClass.getSafeNameForFile()))
        .create());
    }
    list.add(DB_TIME_MD);
    list.add(TOTAL_ELAPSED_TIME_FROM_AWR_MD);
    list.add(TOTAL_CPU_TIME_FROM_AWR_MD);
    list.add(TOTAL_USER_IO_TIME_FROM_AWR_MD);
    list.add(TOTAL_CONCURRENCY_TIME_FROM_AWR_MD);
    list.add(TOTAL_APPLICATION_TIME_FROM_AWR_MD);
    list.add(TOTAL_CLUSTER_TIME_FROM_AWR_MD);
    list.add(TOTAL_JAVA_TIME_FROM_AWR_MD);
    list.add(TOTAL_PLSQL_TIME_FROM_AWR_MD);

    DBMSInstrumentationQueryResultColumnMetadata[] dbTimeByWaitClassMD = list.toArray(new DBMSInstrumentationQueryResultColumnMetadata[list.size()]);
    data = new ArrayList<Object[]>();

    dbTimeArr = new ArrayList<Object>();
    for (ASHWaitClass waitClass : uniqueWaitClassesForQuery)
    {
      dbTimeArr.add(query.getDBTime(waitClass));
    }
    dbTimeArr.add(query.getDBTime());
    AWRQueryResourceUsage awrQueryResourceUsage = query.getAwrQueryResourceUsage();
    //AWR resource usage may be missing, so set total resource usage to 0 in that case
    if (awrQueryResourceUsage != null)
    {
      dbTimeArr.add(awrQueryResourceUsage.getElapsedTimeInSeconds());
      dbTimeArr.add(awrQueryResourceUsage.getCpuTimeInSeconds());
      dbTimeArr.add(awrQueryResourceUsage.getUserIOTimeInSeconds());
      dbTimeArr.add(awrQueryResourceUsage.getConcurrencyTimeInSeconds());
      dbTimeArr.add(awrQueryResourceUsage.getApplicationTimeInSeconds());
      dbTimeArr.add(awrQueryResourceUsage.getClusterTimeInSeconds());
      dbTimeArr.add(awrQueryResourceUsage.getJavaTimeInSeconds());
      dbTimeArr.add(awrQueryResourceUsage.getPlsqlTimeInSeconds());
    }
    else
    {
      // Eight zeros keep the row as long as the header, matching the eight AWR columns added
      // above.
      dbTimeArr.add(BigDecimal.ZERO);
      dbTimeArr.add(BigDecimal.ZERO);
      dbTimeArr.add(BigDecimal.ZERO);
      dbTimeArr.add(BigDecimal.ZERO);
      dbTimeArr.add(BigDecimal.ZERO);
      dbTimeArr.add(BigDecimal.ZERO);
      dbTimeArr.add(BigDecimal.ZERO);
      dbTimeArr.add(BigDecimal.ZERO);
    }
    data.add(dbTimeArr.toArray());
    String dbTimeByWaitClassTableTitle = "Estimated DB Time Aggregated by (wait class)";
    String dbTimeByWaitClassTableAnchor = "estimateddbtimebywaitclass";
    printHTMLTable(
      dbmsInstrumentationQueryResultOutputManager,
      dbTimeByWaitClassMD,
      printWriter,
      data,
      dbTimeByWaitClassTableTitle,
      dbTimeByWaitClassTableTitle,
      dbTimeByWaitClassTableAnchor);
  }

  /**
   * The link is relative to the parent directory of the page being written, pointing into the
   * instance's ASH report directory.
   */
  private static LinkToSafeNamePageDisplay linkToASH(OracleInstance oracleInstance, String fileName)
  {
    return new LinkToSafeNamePageDisplay("../" + oracleInstance.getAshReportDirectory() + "/", fileName);
  }

  /**
   * Orders Object[] rows by the BigDecimal at bdIndex, largest first. A row with a null or
   * non-BigDecimal value at that index makes compare throw.
   */
  private static class ObjectArrayBigDecimalDescendingComparator
    implements Comparator
  {
    private int bdIndex;

    private ObjectArrayBigDecimalDescendingComparator(int bdIndex)
    {
      this.bdIndex = bdIndex;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
      Object[] object1Array = (Object[]) o1;
      Object[] object2Array = (Object[]) o2;
      BigDecimal bigDecimal1 = (BigDecimal) object1Array[this.bdIndex];
      BigDecimal bigDecimal2 = (BigDecimal) object2Array[this.bdIndex];
      //DESCENDING ORDER SO REVERSE COMPARE
      return bigDecimal2.compareTo(bigDecimal1);
    }
  }
}
