package com.elnovio.pl.system.database.awr;
import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.BasicMessagingAnalysis;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsBySegment;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsByTable;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsByTablespaceAndTable;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OverallMessagingAnalysis;
import com.elnovio.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Writes per-instance HTML report pages for database instrumentation. Each method opens one file,
 * writes a header and a series of tables through the base class helpers, and then registers a link
 * to that page on the instance.
 */
public class AWRInfoPrinter
  extends AWRInfoPrinterBase
{
  /**
   * Orders Object[] rows by the BigDecimal in one column, largest first. Used to rank I/O
   * statistics rows before they are printed.
   */
  private static class ObjectArrayBigDecimalDescendingComparator
    implements Comparator
  {
    private int bdIndex;

    /**
     * aBDIndex is the zero-based position of the sort column in each row array. It must be inside
     * every row and hold a BigDecimal in every row.
     */
    private ObjectArrayBigDecimalDescendingComparator(int aBDIndex)
    {
      super();
      bdIndex = aBDIndex;
    }

    /**
     * A non-array row or a non-BigDecimal value at bdIndex fails with ClassCastException. A null
     * value fails with NullPointerException. Ties compare as 0, so Collections.sort keeps their
     * incoming order because it is stable.
     */
    public int compare(Object aObject1, Object aObject2)
    {
      Object[] oa1 = (Object[]) aObject1;
      Object[] oa2 = (Object[]) aObject2;

      // BigDecimal.compareTo ignores scale, so 2.0 and 2.00 count as equal. Operands are swapped
      // in the return to give descending order, for example 30, 12, 5 rather than 5, 12, 30.
      BigDecimal bd1 = (BigDecimal) oa1[bdIndex];
      BigDecimal bd2 = (BigDecimal) oa2[bdIndex];
      //
      // Sort in descending order
      //
      return bd2.compareTo(bd1);
    }
  }



  /**
   * Writes ConcurrentMessaging.html under the instance's summary directory. It holds four tables:
   * destinations, then generated, sent, and generated-and-sent messages for the snapshot interval.
   * A failure to open or write the file is rethrown as RuntimeException, so IOException does not
   * escape the body.
   */
  protected static void printConcurrentMessagingAnalysis(OracleCommonInstrumentationSupport aOCIS,
                                                         AWRContext aContext,
                                                         IntervalBasedOracleCluster aOracleCluster,
                                                         IntervalBasedOracleInstance aOracleInstance)
    throws IOException
  {
    PrintWriter outputFileWriter = null;
    
    try
    {
      // The writer is assigned only after the file opens. If opening throws, it stays null and the
      // finally block skips it.
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(aContext.getTargetDirectory() +
                                                                                   File.separator +
                                                                                   aOracleInstance.getSummaryInfoDirectory() +
                                                                                   "/ConcurrentMessaging.html")));

      printHTMLHeader(outputFileWriter,"Concurrent Messaging");

      String     tableTitle = "Message Destinations";
      String            anchor = "messagedestinations";
      OverallMessagingAnalysis                    messagingAnalysis = aOracleInstance.getConcurrentMessagingAnalysis();
      List<Object[]>                              data = new ArrayList();
      DBMSInstrumentationQueryResultColumnMetadata                      md[];
      // Rows follow the key iteration order of the map returned by getDestinationNamesById.
      for (Integer destinationID : messagingAnalysis.getDestinationNamesById().keySet())
      {
        String                                    destinationName = (String)messagingAnalysis.getDestinationNamesById().get(destinationID);
        
        // A destination with no mapped name still gets a row, labelled UNKNOWN, so every ID in the
        // map is listed.
        if (destinationName == null)
        {
          destinationName = "UNKNOWN";
        }

        data.add(new Object[] { destinationID,destinationName } );      
      }

      // These two column definitions are reused as the leading columns of the three message tables
      // below.
      DBMSInstrumentationQueryResultColumnMetadata destinationIDMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Destination ID").create();
      DBMSInstrumentationQueryResultColumnMetadata destinationNameMD = DBMSInstrumentationQueryResultColumnMetadata.varchar("Destination Name").create();

      md = new DBMSInstrumentationQueryResultColumnMetadata[] { destinationIDMD,destinationNameMD };

      printHTMLTable(aOCIS,md,outputFileWriter,data,tableTitle,tableTitle,anchor);

      // Built once from the begin and end snapshot times and appended to each message table title.
      // For snapshot times A and B the title suffix is "(A, B)".
      String                                      timeInterval = "(" + aContext.getBeginSnap().getSnapTime() + ", " +
                                 aContext.getEndSnap().getSnapTime()  + ")";
      DBMSInstrumentationQueryResultColumnMetadata numMessagesMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Messages").create();
      DBMSInstrumentationQueryResultColumnMetadata numAwaitingSendMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Awaiting Send").create();
      DBMSInstrumentationQueryResultColumnMetadata numInFlightMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num In Flight").create();
      DBMSInstrumentationQueryResultColumnMetadata numCompleteMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Complete").create();
      DBMSInstrumentationQueryResultColumnMetadata minCreationTimeMD = DBMSInstrumentationQueryResultColumnMetadata.timestamp("Min Creation Time").create();
      DBMSInstrumentationQueryResultColumnMetadata maxCreationTimeMD = DBMSInstrumentationQueryResultColumnMetadata.timestamp("Max Creation Time").create();
      DBMSInstrumentationQueryResultColumnMetadata minSendTimeMD = DBMSInstrumentationQueryResultColumnMetadata.timestamp("Min Send Time").create();
      DBMSInstrumentationQueryResultColumnMetadata maxSendTimeMD = DBMSInstrumentationQueryResultColumnMetadata.timestamp("Max Send Time").create();
      DBMSInstrumentationQueryResultColumnMetadata minDateDiffInSecsMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Min(Send - Create Time) (sec)").create();
      DBMSInstrumentationQueryResultColumnMetadata maxDateDiffInSecsMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Max(Send - Create Time) (sec)").create();
      DBMSInstrumentationQueryResultColumnMetadata avgDateDiffInSecsMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Avg(Send - Create Time) (sec)").create();
      DBMSInstrumentationQueryResultColumnMetadata minPayloadLengthMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Min Payload Length").create();
      DBMSInstrumentationQueryResultColumnMetadata maxPayloadLengthMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Max Payload Length").create();
      DBMSInstrumentationQueryResultColumnMetadata avgPayloadLengthMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Avg Payload Length").create();

      List<BasicMessagingAnalysis>                generatedMessagingAnalyses = messagingAnalysis.getGeneratedMessagingAnalyses();

      data = new ArrayList();

      for (BasicMessagingAnalysis analysis : generatedMessagingAnalyses)
      {
        // Element order here must match the md array built after the loop, one value per column.
        // The generated table is the only one with the awaiting-send column.
        data.add(new Object[] { analysis.getDestinationID(),
                                analysis.getDestinationName(),
                                analysis.getCount(),
                                analysis.getNumAwaitingSend(),
                                analysis.getNumInFlight(),
                                analysis.getNumComplete(),
                                analysis.getMinCreationTime(),
                                analysis.getMaxCreationTime(),
                                analysis.getMinSendTime(),
                                analysis.getMaxSendTime(),
                                analysis.getMinDateDiffInSeconds(),
                                analysis.getMaxDateDiffInSeconds(),
                                analysis.getAvgDateDiffInSeconds(),
                                analysis.getMinPayloadLength(),
                                analysis.getMaxPayloadLength(),
                                analysis.getAvgPayloadLength() } );      
      }

      // Sixteen columns, in the same order as the row array above. Any column added or removed
      // must be changed in both places.
      md = new DBMSInstrumentationQueryResultColumnMetadata[] { destinationIDMD,
                                                                destinationNameMD,
                                                                numMessagesMD,
                                                                numAwaitingSendMD,
                                                                numInFlightMD,
                                                                numCompleteMD,
                                                                minCreationTimeMD,
                                                                maxCreationTimeMD,
                                                                minSendTimeMD,
                                                                maxSendTimeMD,
                                                                minDateDiffInSecsMD,
                                                                maxDateDiffInSecsMD,
                                                                avgDateDiffInSecsMD,
                                                                minPayloadLengthMD,
                                                                maxPayloadLengthMD,
                                                                avgPayloadLengthMD };
      tableTitle = "Generated Messages " + timeInterval;
      anchor = "generatedmessages";

      printHTMLTable(aOCIS,md,outputFileWriter,data,tableTitle,tableTitle,anchor);

      List<BasicMessagingAnalysis>                sentMessagingAnalyses = messagingAnalysis.getSentMessagingAnalyses();

      data = new ArrayList();

      for (BasicMessagingAnalysis analysis : sentMessagingAnalyses)
      {
        // Fifteen values with no awaiting-send entry. They must line up with the fifteen-column md
        // array that follows.
        data.add(new Object[] { analysis.getDestinationID(),
                                analysis.getDestinationName(),
                                analysis.getCount(),
                                analysis.getNumInFlight(),
                                analysis.getNumComplete(),
                                analysis.getMinCreationTime(),
                                analysis.getMaxCreationTime(),
                                analysis.getMinSendTime(),
                                analysis.getMaxSendTime(),
                                analysis.getMinDateDiffInSeconds(),
                                analysis.getMaxDateDiffInSeconds(),
                                analysis.getAvgDateDiffInSeconds(),
                                analysis.getMinPayloadLength(),
                                analysis.getMaxPayloadLength(),
                                analysis.getAvgPayloadLength() } );      
      }

      // Same as the generated layout, but without numAwaitingSendMD, to match the sent rows.
      md = new DBMSInstrumentationQueryResultColumnMetadata[] { destinationIDMD,
                                                                destinationNameMD,
                                                                numMessagesMD,
                                                                numInFlightMD,
                                                                numCompleteMD,
                                                                minCreationTimeMD,
                                                                maxCreationTimeMD,
                                                                minSendTimeMD,
                                                                maxSendTimeMD,
                                                                minDateDiffInSecsMD,
                                                                maxDateDiffInSecsMD,
                                                                avgDateDiffInSecsMD,
                                                                minPayloadLengthMD,
                                                                maxPayloadLengthMD,
                                                                avgPayloadLengthMD };
      tableTitle = "Sent Messages " + timeInterval;
      anchor = "sentmessages";

      printHTMLTable(aOCIS,md,outputFileWriter,data,tableTitle,tableTitle,anchor);

      List<BasicMessagingAnalysis>                gAndSMessagingAnalyses = messagingAnalysis.getSentMessagingAnalyses();

      data = new ArrayList();

      for (BasicMessagingAnalysis analysis : gAndSMessagingAnalyses)
      {
        // Row layout is identical to the sent table, so it uses the same fifteen-column md below.
        data.add(new Object[] { analysis.getDestinationID(),
                                analysis.getDestinationName(),
                                analysis.getCount(),
                                analysis.getNumInFlight(),
                                analysis.getNumComplete(),
                                analysis.getMinCreationTime(),
                                analysis.getMaxCreationTime(),
                                analysis.getMinSendTime(),
                                analysis.getMaxSendTime(),
                                analysis.getMinDateDiffInSeconds(),
                                analysis.getMaxDateDiffInSeconds(),
                                analysis.getAvgDateDiffInSeconds(),
                                analysis.getMinPayloadLength(),
                                analysis.getMaxPayloadLength(),
                                analysis.getAvgPayloadLength() } );      
      }

      md = new DBMSInstrumentationQueryResultColumnMetadata[] { destinationIDMD,
                                                                destinationNameMD,
                                                                numMessagesMD,
                                                                numInFlightMD,
                                                                numCompleteMD,
                                                                minCreationTimeMD,
                                                                maxCreationTimeMD,
                                                                minSendTimeMD,
                                                                maxSendTimeMD,
                                                                minDateDiffInSecsMD,
                                                                maxDateDiffInSecsMD,
                                                                avgDateDiffInSecsMD,
                                                                minPayloadLengthMD,
                                                                maxPayloadLengthMD,
                                                                avgPayloadLengthMD };
      tableTitle = "Generated and Sent Messages " + timeInterval;
      anchor = "generatedandsentmessages";

      printHTMLTable(aOCIS,md,outputFileWriter,data,tableTitle,tableTitle,anchor);

      NameValuePair<String, String>       tuple;

      // The link uses the path within the same instance, not the absolute target path used to open
      // the file. The link is added only after all tables were written without an exception.
      tuple = new NameValuePair("Concurrent Messaging",aOracleInstance.getSummaryInfoDirectoryWithinSameInstance() +
                                                       "/ConcurrentMessaging.html");

      aOracleInstance.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY,tuple);
    }
    catch (IOException ioe)
    {
      throw new RuntimeException("Unable to create ConcurrentMessaging.html for concurrent messaging", ioe);
    }
    finally
    {
      // Runs on success and on failure, so a partly written page is still flushed and the file
      // handle is released.
      if (outputFileWriter != null)
      {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  
  /**
   * Writes I/O statistics for all tables as one page with three tables: by segment, by
   * (tablespace, table), and by table. aAWR selects the AWR statistics and file name io.html.
   * Otherwise the V$ statistics are written to V$io.html, so both pages can sit side by side in
   * the tables directory.
   */
  protected static void printIOStatistics(AWRContext aContext,
                                          OracleCommonInstrumentationSupport aOCIS,
                                          boolean aAWR,
                                          OracleInstance aOracleInstance)
    throws IOException
  {
    PrintWriter outputFileWriter = null;
    String      bySegmentTableTitle = "I/O statistics by segment";
    String      bySegmentAnchor = "segment";
    String      byTablespaceAndTableTableTitle = "I/O statistics by (tablespace, table)";
    String      byTablespaceAndTableAnchor = "tablespaceandtable";
    String      byTableTableTitle = "I/O statistics by table";
    String      byTableAnchor = "table";

    // Each anchor here must equal the anchor passed to the matching printHTMLTable call, or the
    // links at the top of the page point nowhere.
    List<InternalAnchorTextPair>  anchorPairs = new ArrayList();

    anchorPairs.add(new InternalAnchorTextPair(bySegmentAnchor,bySegmentTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(byTablespaceAndTableAnchor,byTablespaceAndTableTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(byTableAnchor,byTableTableTitle));

    Set<String>                           referencedTableNames = aOracleInstance.getAllReferencedTableNames();
    Set<String>                           unreferencedTableNames = new TreeSet(aContext.getAllTableNames());

    unreferencedTableNames.removeAll(referencedTableNames);

    String  source;
    String  fileName;
    List<IOStatisticsBySegment>                objectIOStatistics;
    List<IOStatisticsByTablespaceAndTable>     tableAndTableSpaceIOStatistics;
    List<IOStatisticsByTable>                  tableIOStatistics;
    
    if (aAWR)
    {
      source = "AWR";
      fileName = "io.html";
      objectIOStatistics = aOracleInstance.getAwrObjectIOStatistics();
      tableAndTableSpaceIOStatistics = aOracleInstance.getAwrTableAndTableSpaceIOStatistics();
      tableIOStatistics = aOracleInstance.getAwrTableIOStatistics();
    }
    else
    {
      source = "V$";
      fileName = "V$io.html";
      objectIOStatistics = aOracleInstance.getV$ObjectIOStatistics();
      tableAndTableSpaceIOStatistics = aOracleInstance.getV$TableAndTableSpaceIOStatistics();
      tableIOStatistics = aOracleInstance.getV$TableIOStatistics();
    }

    try
    {
      // Opening the file is inside the try, so an open failure is wrapped in RuntimeException and
      // the finally block sees a null writer.
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(aContext.getTargetDirectory() + File.separator + aOracleInstance.getTablesDirectory() + File.separator + fileName)));

      printHTMLHeader(outputFileWriter,"All tables");

      String      headerText = "I/O statistics by (segment), (tablespace, table), (table)";

      printH3(outputFileWriter,headerText);
      printLinksToAnchors(outputFileWriter,anchorPairs);

      DBMSInstrumentationQueryResultColumnMetadata[]                    md;
      List<Object[]>                              data;

      // Column order must match the element order of IOStatisticsBySegment.getObjectArray().
      // LOGICAL_READS_MD is at index 4, which is the sort column used below.
      md = new DBMSInstrumentationQueryResultColumnMetadata[] { OBJECT_NAME_MD,
                                                                TABLESPACE_NAME_MD,
                                                                TABLE_NAME_MD,
                                                                OBJECT_TYPE_MD,
                                                                LOGICAL_READS_MD,
                                                                PERCENTAGE_OF_TOTAL_LOGICAL_READS_MD,
                                                                PHYSICAL_READS_MD,
                                                                ACTUAL_OBJECT_BLOCK_COUNT_MD,
                                                                RATIO_OF_PHYSICAL_READS_TO_ACTUAL_OBJECT_BLOCK_COUNT_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_READS_MD,
                                                                RATIO_OF_LOGICAL_TO_PHYSICAL_READS_MD,
                                                                PHYSICAL_WRITES_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_MD,
                                                                PHYSICAL_READS_DIRECT_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_READS_DIRECT_MD,
                                                                PHYSICAL_WRITES_DIRECT_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_DIRECT_MD,
                                                                ITL_WAITS_MD,
                                                                PERCENTAGE_OF_TOTAL_ITL_WAITS_MD };
      data = new ArrayList();
      
      for (IOStatisticsBySegment stats : objectIOStatistics)
      {
        data.add(stats.getObjectArray());
      }
      
      // Index 4 is LOGICAL_READS_MD in the segment layout, so segments are listed from most to
      // fewest logical reads. Every row must hold a non-null BigDecimal there.
      Collections.sort(data,new ObjectArrayBigDecimalDescendingComparator(4));
      printHTMLTable(aOCIS,md,outputFileWriter,data,bySegmentTableTitle,bySegmentTableTitle,bySegmentAnchor);

      // Same as the segment layout without the object name and object type columns. That moves
      // logical reads to index 2.
      md = new DBMSInstrumentationQueryResultColumnMetadata[] { TABLESPACE_NAME_MD,
                                                                TABLE_NAME_MD,
                                                                LOGICAL_READS_MD,
                                                                PERCENTAGE_OF_TOTAL_LOGICAL_READS_MD,
                                                                PHYSICAL_READS_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_READS_MD,
                                                                RATIO_OF_LOGICAL_TO_PHYSICAL_READS_MD,
                                                                PHYSICAL_WRITES_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_MD,
                                                                PHYSICAL_READS_DIRECT_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_READS_DIRECT_MD,
                                                                PHYSICAL_WRITES_DIRECT_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_DIRECT_MD,
                                                                ITL_WAITS_MD,
                                                                PERCENTAGE_OF_TOTAL_ITL_WAITS_MD };
      data = new ArrayList();
      
      for (IOStatisticsByTablespaceAndTable stats : tableAndTableSpaceIOStatistics)
      {
        data.add(stats.getObjectArray());
      }
      
      // Index 2 is LOGICAL_READS_MD in the (tablespace, table) layout. Rows are ranked by logical
      // reads, largest first.
      Collections.sort(data,new ObjectArrayBigDecimalDescendingComparator(2));
      printHTMLTable(aOCIS,md,outputFileWriter,data,byTablespaceAndTableTableTitle,byTablespaceAndTableTableTitle,byTablespaceAndTableAnchor);

      // Only the table name precedes the statistics, so logical reads sit at index 1.
      md = new DBMSInstrumentationQueryResultColumnMetadata[] { TABLE_NAME_MD,
                                                                LOGICAL_READS_MD,
                                                                PERCENTAGE_OF_TOTAL_LOGICAL_READS_MD,
                                                                PHYSICAL_READS_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_READS_MD,
                                                                RATIO_OF_LOGICAL_TO_PHYSICAL_READS_MD,
                                                                PHYSICAL_WRITES_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_MD,
                                                                PHYSICAL_READS_DIRECT_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_READS_DIRECT_MD,
                                                                PHYSICAL_WRITES_DIRECT_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_DIRECT_MD,
                                                                ITL_WAITS_MD,
                                                                PERCENTAGE_OF_TOTAL_ITL_WAITS_MD };
      data = new ArrayList();
      
      for (IOStatisticsByTable stats : tableIOStatistics)
      {
        data.add(stats.getObjectArray());
      }
      
      // Index 1 is LOGICAL_READS_MD in the by-table layout. If a column is inserted before it,
      // this index must move with it.
      Collections.sort(data,new ObjectArrayBigDecimalDescendingComparator(1));
      printHTMLTable(aOCIS,md,outputFileWriter,data,byTableTableTitle,byTableTableTitle,byTableAnchor);

      NameValuePair<String, String>       valuePair;
      String                              name;
      
      // The link text names the source, AWR or V$, so the two pages can be told apart in the
      // IO_INFORMATION_CATEGORY list.
      name = "I/O statistics by (segment), (tablespace, table), (table) from " + source + " tables";
      // The link is built from the path within the same instance plus the same fileName that was
      // opened above, so it points at the page just written.
      valuePair = new NameValuePair(name,aOracleInstance.getTablesDirectoryWithinSameInstance() + "/" + fileName);
      aOracleInstance.addLinkToPage(InstrumentationCategory.IO_INFORMATION_CATEGORY,valuePair);
    }
    catch (IOException ioe)
    {
      throw new RuntimeException("Unable to create " + fileName + " for i/o", ioe);
    }
    finally
    {
      // Flushes and closes even when a table failed to print. Any rows already written stay in the
      // file.
      if (outputFileWriter != null)
      {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }


}
