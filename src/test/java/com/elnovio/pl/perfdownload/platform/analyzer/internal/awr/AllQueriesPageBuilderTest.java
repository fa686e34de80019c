/*
 * Writes an AWRSqlStat chunk into an in-memory snapshot zip, reads it back with
 * PDSnapshotAnalyzeTime into an OracleAWRDataAnalyzer, and renders the AllQueriesPageBuilder
 * output through the package-private render method to check the cell_uncompressed_bytes cells.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.awr;

import static org.junit.Assert.assertTrue;

import com.elnovio.pl.perfdownload.platform.analyzer.PDAnalyzerParameters;
import com.elnovio.pl.perfdownload.platform.analyzer.PDSnapshotAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPageBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPrintableChunk;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDTableChunkCollectTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class AllQueriesPageBuilderTest {
  @Test
  public void cellUncompressedBytesColumnsShowTheUncompressedBytes() throws Exception {
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    PDSnapshotCollectTime snapshot = new PDSnapshotCollectTime(zip);
    String[] columns = {"sql_id", "plan_hash_value", "action", "sql_profile", "version_count", "loads_total",
        "executions_delta", "loads_delta", "invalidations_delta", "rows_processed_delta", "buffer_gets_delta",
        "disk_reads_delta", "direct_writes_delta", "optimized_physical_reads_delta", "elapsed_time_delta",
        "cpu_time_delta", "iowait_delta", "clwait_delta", "apwait_delta", "ccwait_delta", "plsexec_time_delta",
        "javexec_time_delta", "io_interconnect_bytes_delta", "io_offload_return_bytes_delta", "cell_uncompressed_bytes_delta"};
    String[] row = new String[columns.length];
    // Every column starts as "0"; executions_delta (index 6) becomes 2, rows_processed_delta (9)
    // becomes 111 and cell_uncompressed_bytes_delta (24) becomes 98765.
    Arrays.fill(row, "0");
    row[6] = "2";
    row[9] = "111";
    row[24] = "98765";
    new PDTableChunkCollectTime(snapshot, "AWRSqlStat", columns).addRow(null, row);
    // endSnapshot finishes the zip before its bytes are handed to the ZipInputStream below.
    snapshot.endSnapshot();
    OracleAWRDataAnalyzer awrData = new OracleAWRDataAnalyzer(
        new PDSnapshotAnalyzeTime(new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()))), new PDAnalyzerParameters());
    // The single row added above is index 0 of getSqlStats, and it gets a detail page named Query
    // before the builder runs.
    awrData.getSqlStats().get(0).setQueryDetailPage(new HtmlPageBuilder().withPageName("Query").build());

    // render is package-private to the html2 package
    Method render = HtmlPrintableChunk.class.getDeclaredMethod("render", Writer.class);
    render.setAccessible(true);
    StringWriter html = new StringWriter();
    // The built chunk renders its HTML into the StringWriter.
    render.invoke(new AllQueriesPageBuilder(awrData).build(), html);

    // total and per-execution average of cell_uncompressed_bytes_delta
    assertTrue(html.toString().contains("<td>98765</td>"));
    // 98765 bytes over 2 executions gives 49382.5, shown with two decimals.
    assertTrue(html.toString().contains("<td>49382.50</td>"));
  }
}
