/*
 * Builds one HTML page that lists the queries run to produce the report, with one table row per
 * instrumentation record. The snapshot's iterator is first drained into a list for the table
 * builder. Each column then applies a lambda that turns one record into a cell string. Start and
 * end times are epoch milliseconds rendered in the JVM's default time zone, so the same data can
 * show different clock times on different machines.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.instrumentation;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppBuilderFactory;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDQueryInstrumentationData;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class QueryInstrumentationPageBuilder
{
  /**
   * The same text is used both as the page name and as the table name.
   */
  private static final String INSTRUMENTATION_PAGE_NAME = "Queries to build report";

  /**
   * Columns appear in the order they are added: query number, start, end, duration, row count and
   * query text.
   */
  public static HtmlPage buildInstrumentationPage(SnapshotData<?> snapshotData,
                                                  HtmlAppBuilderFactory builderFactory)
  {

    List<PDQueryInstrumentationData> pdQueryInstrumentationData = new ArrayList<>();
    // forEachRemaining consumes the iterator returned here, and the list holds the records in
    // iteration order.
    snapshotData.getPDQueryInstrumentationData().forEachRemaining(pdQueryInstrumentationData::add);

    // The start and end times print without any offset in ISO_LOCAL_DATE_TIME form. Duration is
    // end minus start in milliseconds, shifted three decimal places, so 1,234 ms shows as "1.234"
    // and 500 ms shows as "0.500". toPlainString keeps scientific notation out of these values.
    return builderFactory.newPageBuilder()
            .withPageName(INSTRUMENTATION_PAGE_NAME)
            .withPanel(builderFactory.newTableBuilder()
                    .withName(INSTRUMENTATION_PAGE_NAME)
                    .withData(pdQueryInstrumentationData)
                    .addColumn(builderFactory.newTableColumnBuilder()
                            .withLabel("Query Number")
                            .withOperation(builderFactory.<PDQueryInstrumentationData>newSimpleTableColumnOperationBuilder()
                                    .withOperation(instrumentedQuery -> Integer.toString(instrumentedQuery.getQueryNumber()))
                                    .build())
                            .build())
                    .addColumn(builderFactory.newTableColumnBuilder()
                            .withLabel("Start Time")
                            .withOperation(builderFactory.<PDQueryInstrumentationData>newSimpleTableColumnOperationBuilder()
                                    .withOperation(instrumentedQuery -> DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(
                                            Instant.ofEpochMilli(instrumentedQuery.getStart())
                                                    .atZone(ZoneId.systemDefault())))
                                    .build())
                            .build())
                    .addColumn(builderFactory.newTableColumnBuilder()
                            .withLabel("End Time")
                            .withOperation(builderFactory.<PDQueryInstrumentationData>newSimpleTableColumnOperationBuilder()
                                    .withOperation(instrumentedQuery -> DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(
                                            Instant.ofEpochMilli(instrumentedQuery.getEnd())
                                                    .atZone(ZoneId.systemDefault())))
                                    .build())
                            .build())
                    .addColumn(builderFactory.newTableColumnBuilder()
                            .withLabel("Duration (seconds)")
                            .withOperation(builderFactory.<PDQueryInstrumentationData>newSimpleTableColumnOperationBuilder()
                                    .withOperation(instrumentedQuery ->
                                            new BigDecimal(instrumentedQuery.getEnd() - instrumentedQuery.getStart())
                                                    .scaleByPowerOfTen(-3).toPlainString())
                                    .build())
                            .build())
                    .addColumn(builderFactory.newTableColumnBuilder()
                            .withLabel("Number of rows returned")
                            .withOperation(builderFactory.<PDQueryInstrumentationData>newSimpleTableColumnOperationBuilder()
                                    .withOperation(instrumentedQuery -> Long.toString(instrumentedQuery.getNumRows()))
                                    .build())
                            .build())
                    .addColumn(builderFactory.newTableColumnBuilder()
                            .withLabel("Query")
                            .withOperation(builderFactory.<PDQueryInstrumentationData>newSimpleTableColumnOperationBuilder()
                                    .withOperation(PDQueryInstrumentationData::getQuery)
                                    .build())
                            .build())
                    .build()
            )
            .build();
  }
}
