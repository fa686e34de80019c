package com.elnovio.pl.system.database.awr;
import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.NameValueCommentsTuple;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitClass;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSource;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSourcePlan;
import com.elnovio.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class AWRInfoPrinter extends AWRInfoPrinterBase
{
  /**
   * Writes one HTML page per instance-wide query type, under the target directory and the
   * instance's query directory. Each page also adds a link on the instance and name/value pairs to
   * the context summary. Pages are written in ALL_INSTANCE_QUERY_TYPE_RESULTS order.
   */
  private static void printSummaryPagesForQueries( AWRContext awrContext, OracleCommonInstrumentationSupport ocis, OracleInstance oracleInstance, Map<AWRQueryTypeResults, List<OracleQuery>> queryTypeResultsToOracleQueriesMap ) throws IOException
  {
    AWRQueryTypeResults[] queryTypeResults = AWRQueryTypeResults.ALL_INSTANCE_QUERY_TYPE_RESULTS;
  
    // Column order must match the three values in each estimated DB time row.
    final DBMSInstrumentationQueryResultColumnMetadata[] ashMD = new DBMSInstrumentationQueryResultColumnMetadata[]
      {
        SQLID_MD,
        ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
        SQL_TEXT_MD
      };
  
    // Column order must match the five values in each where-found row.
    final DBMSInstrumentationQueryResultColumnMetadata[] whereFoundMD = new DBMSInstrumentationQueryResultColumnMetadata[]
      {
        SQLID_MD,
        AWR_MD,
        ASH_MD,
        V$_TABLES_MD,
        SQL_TEXT_MD
      };

    // create metadata for query's estimated DB time by event
  
    Collection<ASHWaitEvent> foundWaitEvents = oracleInstance.getFoundASHWaitEvents();
    List<DBMSInstrumentationQueryResultColumnMetadata> mdList = new ArrayList<>();
    mdList.add(SQLID_MD);
    // Columns follow the iteration order of foundWaitEvents. The row loop walks the same
    // collection, so each value lands under its own event's column.
    for( ASHWaitEvent waitEvent : foundWaitEvents )
    {
      mdList.add( DBMSInstrumentationQueryResultColumnMetadata.varchar( waitEvent.getName() )
                   .withDisplayLength(20)
                   .withHTMLCellDisplay( linkToASH( oracleInstance, waitEvent.getSafeNameForFile() ) )
                   .create() );
    }
    mdList.add(ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD);
    mdList.add(SQL_TEXT_MD);
    DBMSInstrumentationQueryResultColumnMetadata[] dbTimeByWaitEventMD = mdList.toArray(new DBMSInstrumentationQueryResultColumnMetadata[mdList.size()]);
  
    // create metadata for query's estimated DB time by wait class

    Collection<ASHWaitClass> foundWaitClasses = oracleInstance.getFoundASHWaitClasses();
    mdList = new ArrayList<>();
    mdList.add(SQLID_MD);
    for( ASHWaitClass waitClass : foundWaitClasses )
    {
      mdList.add( DBMSInstrumentationQueryResultColumnMetadata.varchar( waitClass.getName() )
                   .withDisplayLength(20)
                   .withHTMLCellDisplay( linkToASH( oracleInstance, waitClass.getSafeNameForFile() ) )
                   .create() );
    }
    // These seven AWR columns must stay in the same order as the values appended for each row
    // below. The all-zero branch must keep the same count so every row stays as wide as the
    // header.
    mdList.add(ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD);
    mdList.add(TOTAL_ELAPSED_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_CPU_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_USER_IO_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_CONCURRENCY_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_APPLICATION_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_CLUSTER_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_JAVA_TIME_FROM_AWR_MD);
    mdList.add(SQL_TEXT_MD);
    DBMSInstrumentationQueryResultColumnMetadata[] dbTimeByWaitClassMD = mdList.toArray(new DBMSInstrumentationQueryResultColumnMetadata[mdList.size()]);
  
    String awrTableTitle = "Resource Usage Aggregated by SQLID";
    String awrTableAnchor = "awrresourceusagebysqlid";

    String beanQueriesAggregatedByTableTitle = "Bean Queries Aggregated by Table";
    String beanQueriesAggregatedByTableAnchor = "beanqueriesaggregatedbytable";

    String filteringSortOrderByStopkeyTableTitle = "Queries with a Filtering Sort Order By Stopkey Row Source";
    String filteringSortOrderByStopkeyTableAnchor = "querieswithasortorderbystopkeyrowsource";
    String filteringCountStopkeyTableTitle = "Queries with a Filtering Count Stopkey Row Source";
    String filteringCountStopkeyTableAnchor = "querieswithacountstopkeyrowsource";
    String filteringHashUniqueTableTitle = "Queries with a Filtering Hash Unique Row Source";
    String filteringHashUniqueTableAnchor = "querieswithhashuniquerowsource";
    String filteringTableAccessTableTitle = "Queries with a non-leaf Filtering Table Access Row Source";
    String filteringTableAccessTableAnchor = "querieswithanonleaffiltertableaccessrowsource";

    String estimatedDBTimeTableTitle = "Estimated DB Time Aggregated by SQLID";
    String estimatedDBTimeTableAnchor = "estimateddbtime";

    String estimatedDBTimeByEventTableTitle = "Estimated DB Time Aggregated by (SQLID, Event)";
    String estimatedDBTimeByEventTableAnchor = "estimateddbtimebywaitevent";

    String estimatedDBTimeByWaitClassTableTitle = "Estimated DB Time Aggregated by (SQLID, Wait Class)";
    String estimatedDBTimeByWaitClassTableAnchor = "estimateddbtimebywaitclass";

    String whereFoundTableTitle = "SQLIDs Found in AWR and/or ASH and/or V$ tables";
    String whereFoundTableAnchor = "wherefound";

    String planHistoryForQueriesWithMultiplePlansTableTitle = "Plan history for queries with multiple plans";
    String planHistoryForQueriesWithMultiplePlansTableAnchor = "planhistory";

    for( AWRQueryTypeResults qtr : queryTypeResults )
    {
      List<InternalAnchorTextPair> anchorPairs = new ArrayList<>();
      anchorPairs.add( new InternalAnchorTextPair( awrTableAnchor, awrTableTitle ) );
      final boolean allBeanQueries = qtr.equals( AWRQueryTypeResults.BEAN_QUERIES );
      PrintWriter outputFileWriter = null;
      int numInAWRAndASH = 0;
      int numInASH = 0;
      int numInV$Tables = 0;
      int numInAWR = 0;
      int numQueriesWithMultiplePlansInInterval = 0;
      int numQueriesWithHistoricPlans = 0;
      // Sorted and deduplicated by flagged abbreviation, not by identity, so two query types
      // sharing an abbreviation count as one entry in the key. The raw Comparator casts, so only
      // AWRQueryTypeResults may be added.
      Set<AWRQueryTypeResults> flaggedQTRs = new TreeSet<>(
        new Comparator()
        {
          @Override
          public int compare( Object o1, Object o2 )
          {
            AWRQueryTypeResults qtr1 = (AWRQueryTypeResults)o1;
            AWRQueryTypeResults qtr2 = (AWRQueryTypeResults)o2;
            return qtr1.getFlaggedAbbreviation().compareTo( qtr2.getFlaggedAbbreviation() );
          }
        } );
      Map<String, List<OracleQuery>> beanQueriesByTable = new TreeMap<>();
      // Requires an entry for every query type in the map; a missing key makes get return null and
      // the loop throw.
      for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
      {
        if( oracleQuery.getAWRQueryPlansFromInterval().size() > 1 )
        {
          numQueriesWithMultiplePlansInInterval++;
        }
        if( oracleQuery.getHistoricAWRQueryPlans().size() > 0 )
        {
          numQueriesWithHistoricPlans++;
        }
        if( oracleQuery.isFoundInAWR() )
        {
          numInAWR++;
          // Queries in both sources are counted only inside the AWR branch, so numInAWRAndASH
          // never exceeds numInAWR or numInASH.
          if( oracleQuery.isFoundInASH() )
          {
            numInAWRAndASH++;
          }
        }
        if( oracleQuery.isFoundInASH() )
        {
          numInASH++;
        }
        if( oracleQuery.isFoundInV$Tables() )
        {
          numInV$Tables++;
        }
        flaggedQTRs.addAll( oracleQuery.getFlaggedQueryTypeResultsOrderedByAbbrev() );
        if( allBeanQueries )
        {
          // The table name is the token before " bRoot " in the query text. Queries without it are
          // left out of this aggregation but still counted in every other table. The TreeMap lists
          // tables alphabetically.
          String tableName = oracleQuery.getPrecedingToken( " bRoot " );
          if( tableName != null )
          {
            List<OracleQuery> beanQueries = beanQueriesByTable.get( tableName );
            if( beanQueries == null )
            {
              beanQueries = new ArrayList<>();
              beanQueriesByTable.put( tableName, beanQueries );
            }
            beanQueries.add( oracleQuery );
          }
        }
      }
  
      // The four filtering anchors are added only when GV$ tables are probed. This must match the
      // guard on the tables printed below, or links would point at missing sections.
      if( awrContext.isProbeGV$Tables() )
      {
        anchorPairs.add( new InternalAnchorTextPair( filteringSortOrderByStopkeyTableAnchor, filteringSortOrderByStopkeyTableTitle ) );
        anchorPairs.add( new InternalAnchorTextPair( filteringCountStopkeyTableAnchor, filteringCountStopkeyTableTitle ) );
        anchorPairs.add( new InternalAnchorTextPair( filteringHashUniqueTableAnchor, filteringHashUniqueTableTitle ) );
        anchorPairs.add( new InternalAnchorTextPair( filteringTableAccessTableAnchor, filteringTableAccessTableTitle ) );
      }
  
      anchorPairs.add( new InternalAnchorTextPair( estimatedDBTimeTableAnchor, estimatedDBTimeTableTitle ) );
  
      anchorPairs.add( new InternalAnchorTextPair( estimatedDBTimeByEventTableAnchor, estimatedDBTimeByEventTableTitle ) );
  
      anchorPairs.add( new InternalAnchorTextPair( estimatedDBTimeByWaitClassTableAnchor, estimatedDBTimeByWaitClassTableTitle ) );
  
      anchorPairs.add( new InternalAnchorTextPair( whereFoundTableAnchor, whereFoundTableTitle ) );
  
      try
      {
        // The page file name comes from the query type, so each type overwrites its own page on a
        // rerun into the same directory.
        outputFileWriter = new PrintWriter( new BufferedWriter( FileUtil.getFileWriter( awrContext.getTargetDirectory() + File.separator + oracleInstance.getQueryDirectory() + File.separator + qtr.getFileName() ) ) );
        printHTMLHeader( outputFileWriter, qtr.getHtmlHeader() );
        printH3( outputFileWriter, qtr.getH3String() );

        List<InternalAnchorTextPair> qtrAnchorPairs = new ArrayList<>();
        qtrAnchorPairs.addAll( anchorPairs );
        
        // The bean-query link must use the same condition as the aggregated bean table below, so
        // the link always has a target.
        if( allBeanQueries )
        {
          qtrAnchorPairs.add( new InternalAnchorTextPair( beanQueriesAggregatedByTableAnchor, beanQueriesAggregatedByTableTitle ) );
        }
        
        // The plan-history link is added only when the plan-history section is printed further
        // down; both depend on the same count.
        if( numQueriesWithHistoricPlans > 0 )
        {
          qtrAnchorPairs.add( new InternalAnchorTextPair( planHistoryForQueriesWithMultiplePlansTableAnchor, planHistoryForQueriesWithMultiplePlansTableTitle ) );
        }
        
        printLinksToAnchors( outputFileWriter, qtrAnchorPairs );
  
        // The flagged-sets key is printed only when at least one query of this type carries a
        // flag.
        if( flaggedQTRs.size() > 0 )
        {
          listFlaggedSetsKey( flaggedQTRs, outputFileWriter );
        }
        printAWRResourceUsageForQueries( ocis, awrTableTitle, awrTableAnchor, outputFileWriter, queryTypeResultsToOracleQueriesMap.get( qtr ) );
  
        List<Object[]> data = null;
        
        if( allBeanQueries )
        {
          data = new ArrayList<>();
          // One row per table. Resource usage is aggregated across that table's queries, together
          // with each query's DB time.
          for( String tableName : beanQueriesByTable.keySet() )
          {
            AWRQueryResourceUsage ru = AWRQueryResourceUsage.getNewInstanceForAggregation();
            List<OracleQuery> beanQueries = beanQueriesByTable.get( tableName );
            for( OracleQuery query : beanQueries )
            {
              ru.aggregateWith( query.getAwrQueryResourceUsage(), query.getDBTime() );
            }
            data.add(new Object[]
              {
                tableName,
                beanQueries.size(),
                ru.getNumExecutions(),
                ru.getNumRowsProcessed(),
                ru.getNumRowsProcessedPerExecution(),
                ru.getMinRowsProcessedPerExecution(),
                ru.getMaxRowsProcessedPerExecution(),
                ru.getElapsedTimeInSeconds(),
                ru.getNumDiskReads(),
                ru.getNumBufferGets()
              });
          }
          printHTMLTable( ocis, AGGREGATED_BEAN_QUERY_MD, outputFileWriter, data, beanQueriesAggregatedByTableTitle, beanQueriesAggregatedByTableTitle, beanQueriesAggregatedByTableAnchor );
        }
  
        if( awrContext.isProbeGV$Tables() )
        {
          data = new ArrayList<>();
          for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
          {
            // Queries absent from the V$ tables, or lacking a full row-source plan, produce no
            // filtering rows.
            if( oracleQuery.isFoundInV$Tables() && oracleQuery.hasFullRowSourcePlanFromV$Tables() )
            {
              // Only the first full row-source plan of each query is examined.
              VDollarTablesFullRowSourcePlan vDollarPlan = oracleQuery.getFirstFullRowSourcePlan();
              VDollarTablesFullRowSource filteringRowSource = vDollarPlan.getFilteringSortOrderByStopKeyRowSource();
              if( filteringRowSource == null )
              {
                continue;
              }
              addRowForFilteringRowSource( data, oracleQuery, filteringRowSource );
            }
          }
          printHTMLTableForFilteringRowSource( ocis, filteringSortOrderByStopkeyTableTitle, filteringSortOrderByStopkeyTableAnchor, outputFileWriter, data );
  
          data = new ArrayList<>();
          for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
          {
            if( oracleQuery.isFoundInV$Tables() && oracleQuery.hasFullRowSourcePlanFromV$Tables() )
            {
              VDollarTablesFullRowSourcePlan vDollarPlan = oracleQuery.getFirstFullRowSourcePlan();
              VDollarTablesFullRowSource filteringRowSource = vDollarPlan.getCountStopKeyRowSource();
              if( filteringRowSource == null )
              {
                continue;
              }
              addRowForFilteringRowSource( data, oracleQuery, filteringRowSource );
            }
          }
          printHTMLTableForFilteringRowSource( ocis, filteringCountStopkeyTableTitle, filteringCountStopkeyTableAnchor, outputFileWriter, data );
  
          data = new ArrayList<>();
          for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
          {
            if( oracleQuery.isFoundInV$Tables() && oracleQuery.hasFullRowSourcePlanFromV$Tables() )
            {
              VDollarTablesFullRowSourcePlan vDollarPlan = oracleQuery.getFirstFullRowSourcePlan();
              List<VDollarTablesFullRowSource> filteringRowSources = vDollarPlan.getHashUniqueRowSources();
              for( VDollarTablesFullRowSource filteringRowSource : filteringRowSources )
              {
                // Null entries in the hash-unique list are skipped rather than passed on.
                if( filteringRowSource == null )
                {
                  continue;
                }
                addRowForFilteringRowSource( data, oracleQuery, filteringRowSource );
              }
            }
          }
          printHTMLTableForFilteringRowSource( ocis, filteringHashUniqueTableTitle, filteringHashUniqueTableAnchor, outputFileWriter, data );
  
          data = new ArrayList<>();
          for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
          {
            if( oracleQuery.isFoundInV$Tables() && oracleQuery.hasFullRowSourcePlanFromV$Tables() )
            {
              VDollarTablesFullRowSourcePlan vDollarPlan = oracleQuery.getFirstFullRowSourcePlan();
              List<VDollarTablesFullRowSource> tableAccessRowSources = vDollarPlan.getFilteringTableAccessByIndexRowidRowSources();
              for( VDollarTablesFullRowSource tableAccessRowSource : tableAccessRowSources )
              {
                // Only row sources with predicates are listed, since the table reports filtering.
                if( ! tableAccessRowSource.hasPredicates() )
                {
                  continue;
                }
                // The right-most child's output rows are the rows fed into this access. Without
                // such a child there is no input count or time to subtract, so the row source is
                // skipped.
                VDollarTablesFullRowSource rightMostChildRowSource = tableAccessRowSource.getRightMostChildRowSource();
                if( rightMostChildRowSource == null )
                {
                  continue;
                }
                BigDecimal rsOutputRows = tableAccessRowSource.getRsOutputRows();
                BigDecimal rsOutputRowsIn = rightMostChildRowSource.getRsOutputRows();
                BigDecimal filterPercentage = tableAccessRowSource.getFilterPercentage();
                AWRQueryResourceUsage awrResourceUsage = oracleQuery.getAwrQueryResourceUsage();
                List<String> predicateStrings = tableAccessRowSource.getPredicateStrings();
                String formattedPredicates = getHTMLList( predicateStrings );
                // A query with no AWR usage still gets a row, with zero AWR elapsed time.
                BigDecimal awrElapsedTime = awrResourceUsage != null ? awrResourceUsage.getElapsedTimeInSeconds() : BigDecimal.ZERO;
                // The self-time column is the table access elapsed time minus its right-most
                // child's, e.g. 5.0 minus 3.5 gives 1.5. The row's values must stay in the order
                // of FILTERING_TABLE_ACCESS_MD.
                data.add(
                  new Object[]
                    {
                      oracleQuery.getSQLID(),
                      rsOutputRowsIn,
                      rsOutputRows,
                      tableAccessRowSource.getStarts(),
                      filterPercentage,
                      tableAccessRowSource.getRsElapsedTime().subtract( rightMostChildRowSource.getRsElapsedTime() ),
                      tableAccessRowSource.getRsElapsedTime(),
                      rightMostChildRowSource.getRsElapsedTime(),
                      awrElapsedTime,
                      tableAccessRowSource.getObjectName(),
                      rightMostChildRowSource.getObjectName(),
                      formattedPredicates,
                      oracleQuery.getQueryText()
                    } );
              }
            }
          }
          printHTMLTable( ocis, FILTERING_TABLE_ACCESS_MD, outputFileWriter, data, filteringTableAccessTableTitle, filteringTableAccessTableTitle, filteringTableAccessTableAnchor );
        }
  
        data = new ArrayList<>();
        for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
        {
          // Only ASH queries have an estimated DB time, so the DB-time tables list only those.
          if( oracleQuery.isFoundInASH() )
          {
            data.add( new Object[]{ oracleQuery.getSQLID(), oracleQuery.getDBTime(), oracleQuery.getQueryText() } );
          }
        }
        printHTMLTable( ocis, ashMD, outputFileWriter, data, estimatedDBTimeTableTitle, estimatedDBTimeTableTitle, estimatedDBTimeTableAnchor );
  
        data = new ArrayList<>();
        for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
        {
          if( oracleQuery.isFoundInASH() )
          {
            List<Object> objectList = new ArrayList<>();
            objectList.add( oracleQuery.getSQLID() );
            for( ASHWaitEvent waitEvent : foundWaitEvents )
            {
              objectList.add( oracleQuery.getDBTime( waitEvent ) );
            }
            // The total DB time follows the per-event values, matching the column order built into
            // dbTimeByWaitEventMD.
            objectList.add( oracleQuery.getDBTime() );
            objectList.add( oracleQuery.getQueryText() );
            data.add( objectList.toArray() );
          }
        }
        printHTMLTable( ocis, dbTimeByWaitEventMD, outputFileWriter, data, estimatedDBTimeByEventTableTitle, estimatedDBTimeByEventTableTitle, estimatedDBTimeByEventTableAnchor );
  
        data = new ArrayList<>();
        for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
        {
          if( oracleQuery.isFoundInASH() )
          {
            List<Object> objectList = new ArrayList<>();
            objectList.add( oracleQuery.getSQLID() );
            for( ASHWaitClass waitClass : foundWaitClasses )
            {
              objectList.add( oracleQuery.getDBTime( waitClass ) );
            }
            objectList.add( oracleQuery.getDBTime() );
            if( oracleQuery.isFoundInAWR() )
            {
              // Assumes a query found in AWR always has resource usage. Unlike the filtering
              // table-access rows, there is no null fallback here.
              AWRQueryResourceUsage resourceUsage = oracleQuery.getAwrQueryResourceUsage();
              objectList.add( resourceUsage.getElapsedTimeInSeconds() );
              objectList.add( resourceUsage.getCpuTimeInSeconds() );
              objectList.add( resourceUsage.getUserIOTimeInSeconds() );
              objectList.add( resourceUsage.getConcurrencyTimeInSeconds() );
              objectList.add( resourceUsage.getApplicationTimeInSeconds() );
              objectList.add( resourceUsage.getClusterTimeInSeconds() );
              objectList.add( resourceUsage.getJavaTimeInSeconds() );
            }
            else
            {
              objectList.add( BigDecimal.ZERO );
              objectList.add( BigDecimal.ZERO );
              objectList.add( BigDecimal.ZERO );
              objectList.add( BigDecimal.ZERO );
              objectList.add( BigDecimal.ZERO );
              objectList.add( BigDecimal.ZERO );
              objectList.add( BigDecimal.ZERO );
            }
            objectList.add( oracleQuery.getQueryText() );
            data.add( objectList.toArray() );
          }
        }
        printHTMLTable( ocis, dbTimeByWaitClassMD, outputFileWriter, data, estimatedDBTimeByWaitClassTableTitle, estimatedDBTimeByWaitClassTableTitle, estimatedDBTimeByWaitClassTableAnchor );
  
        data = new ArrayList<>();
        for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
        {
          // Every query of this type gets a row, whatever sources it was found in.
          data.add( new Object[]{ oracleQuery.getSQLID(), oracleQuery.isFoundInAWR(), oracleQuery.isFoundInASH(), oracleQuery.isFoundInV$Tables(), oracleQuery.getQueryText() } );
        }
        printHTMLTable( ocis, whereFoundMD, outputFileWriter, data, whereFoundTableTitle, whereFoundTableTitle, whereFoundTableAnchor );
  
        List<String> comments = new ArrayList<>();
  
        if( numQueriesWithMultiplePlansInInterval > 0 )
        {
          comments.add( numQueriesWithMultiplePlansInInterval + "(s) queries with multiple plans within the interval" );
          NameValuePair<String,String> pair = new NameValuePair<>("Queries with multiple plans within the interval",  Integer.toString( numQueriesWithMultiplePlansInInterval ) );
          awrContext.getSummaryPairs().add(pair);
        }
  
        if( numQueriesWithHistoricPlans > 0 )
        {
          // Prints the plan-history section last, after the where-found table; its anchor was
          // listed earlier.
          printQueriesWithMultipleHistoricPlans( queryTypeResultsToOracleQueriesMap.get( qtr ), ocis, awrContext, outputFileWriter, planHistoryForQueriesWithMultiplePlansTableTitle, planHistoryForQueriesWithMultiplePlansTableAnchor );
          comments.add( numQueriesWithHistoricPlans + "(s) queries with multiple historic plans" );
          NameValuePair<String,String> pair = new NameValuePair<>("Queries with multiple historic plans",  Integer.toString( numQueriesWithHistoricPlans ) );
          awrContext.getSummaryPairs().add(pair);
        }

        // For example, 10 in AWR, 8 in ASH, 6 in both and 4 in V$ gives "10 in AWR, 8 in ASH, 6 in
        // both AWR and ASH and 4 in the V$ tables".
        String comment = numInAWR + " in AWR, " + numInASH + " in ASH, " + numInAWRAndASH + " in both AWR and ASH and " + numInV$Tables + " in the V$ tables";
        comments.add( comment );
        
        // The link uses "/" because it is a path between HTML pages, while the file itself was
        // opened with File.separator.
        NameValueCommentsTuple tuple = new NameValueCommentsTuple( qtr.getHtmlHeader(), oracleInstance.getQueryDirectoryWithinSameInstance() + "/" + qtr.getFileName(), comments );
        oracleInstance.addLinkToPage( qtr.getInstrumentationCategory(), tuple );

         // A "Queries" pair is added once per query type, so the summary holds one such entry for
         // each page written.
         NameValuePair<String,String> pair = new NameValuePair<>("Queries", comment );
         awrContext.getSummaryPairs().add(pair);

      }
      catch( IOException ioe )
      {
        // A failure stops the remaining query types from being written; the finally block still
        // closes this page's writer.
        throw new RuntimeException( "Unable to create " + qtr.getFileName() + " for queries", ioe );
      }
      finally
      {
        // The writer is still null when opening the file failed, so there is nothing to close
        // then.
        if( outputFileWriter != null )
        {
          outputFileWriter.flush();
          outputFileWriter.close();
        }
      }
    }
  }
  
}
