/*
 * Round-trips tabular data through a snapshot. Rows are written with the collect-time table chunk
 * classes into an in-memory byte stream. The bytes are reopened as a zip, and the analyze-time
 * snapshot looks each chunk up by its table name and reads it back. Every test follows the same
 * order: create the chunk writers on one collect snapshot, add rows, call endSnapshot, then parse
 * the bytes. The assertions cover column-name lowercasing, value order, rejection of an empty
 * column list, null and special-character cells, several chunks in one snapshot, and a row
 * iterator that tolerates repeated hasNext calls.
 */
package com.elnovio.pl.perfdownload.platform.analyzer;

import com.google.common.collect.Lists;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDTableChunkCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDTableZipChunkCollectTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipInputStream;

import junit.framework.TestCase;

import org.json.simple.parser.ParseException;

public class PDTableChunkTest extends TestCase
{
  @SuppressWarnings("ThrowablePrintedToSystemOut")
  public void testFailsIfNoColumns() throws IOException
  {
    // The constructor is expected to reject an empty column array by throwing an AssertionError
    // with exactly this message; reaching fail() means nothing was thrown.
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PDSnapshotCollectTime collectorSnapshot = new PDSnapshotCollectTime(baos);
      new PDTableChunkCollectTime(collectorSnapshot, "Table", new String[0]);
      fail();
    } catch (AssertionError e) {
      assertEquals("At least one column is required", e.getMessage());
    }
  }

  @SuppressWarnings("StringEquality")
  public void testSerializeDeserializeTest() throws IOException, ParseException
  {
    String tableName = "Table";
    String colAName = "ColA";
    String colBName = "ColB";
    String colCName = "ColC";

    String cell1a = "1a";
    String cell1b = "1b";
    String cell1c = "1c";

    // These cells hold commas, newlines and double quotes, the characters a delimited text format
    // has to escape, so the round trip checks that each comes back unchanged.
    String cell2a = ",2,a,";
    String cell2b = "\n2\nb\n";
    String cell2c = "\"2\"c\"";

    // A null cell must read back as null rather than an empty string or the text "null", because
    // assertEquals with a null expected value passes only for a null actual value.
    String cell3a = null;
    String cell3b = "\n3\nb\n";
    String cell3c = "\"3\"c\"";

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PDSnapshotCollectTime collectorSnapshot = new PDSnapshotCollectTime(baos);
    PDTableChunkCollectTime collector = new PDTableChunkCollectTime(collectorSnapshot, "Table", new String[] { "ColA", "ColB", "ColC" });
    collector.addRow(null, new String[]{"1a", "1b", "1c"});
    collector.addRow(null, new String[]{",2,a,", "\n2\nb\n", "\"2\"c\""});
    collector.addRow(null, new String[]{cell3a, "\n3\nb\n", "\"3\"c\""});
    // The snapshot is ended before its bytes are taken, so the reader sees the finished output;
    // closing a ByteArrayOutputStream leaves its contents available to toByteArray.
    collectorSnapshot.endSnapshot();
    baos.close();

    ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(baos.toByteArray()));
    PDSnapshotAnalyzeTime analyzerSnapshot = new PDSnapshotAnalyzeTime(zis);
    // getChunk is keyed by the name given at collect time, and the cast relies on a chunk written
    // by PDTableChunkCollectTime being read back as PDTableChunkAnalyzeTime.
    PDTableChunkAnalyzeTime analyzer = (PDTableChunkAnalyzeTime) analyzerSnapshot.getChunk("Table");

    assertEquals(3, analyzer.getColumnNames().size());
    // Column names come back in lower case, so "ColA" is expected as "cola", and their order
    // matches the array passed to the constructor.
    assertEquals("ColA".toLowerCase(), analyzer.getColumnNames().get(0));
    assertEquals("ColB".toLowerCase(), analyzer.getColumnNames().get(1));
    assertEquals("ColC".toLowerCase(), analyzer.getColumnNames().get(2));

    // getRows is copied into a list so rows can be indexed; three addRow calls must yield exactly
    // three rows, in insertion order.
    List<RowData> rows = Lists.newArrayList(analyzer.getRows());
    assertEquals(3, rows.size());

    // values() is copied in iteration order, and the index checks assume that order follows the
    // column order ColA, ColB, ColC.
    ArrayList<String> values0 = new ArrayList<String>(rows.get(0).values());
    assertEquals("1a", values0.get(0));
    assertEquals("1b", values0.get(1));
    assertEquals("1c", values0.get(2));

    ArrayList<String> values1 = new ArrayList<String>(rows.get(1).values());
    assertEquals(",2,a,", values1.get(0));
    assertEquals("\n2\nb\n", values1.get(1));
    assertEquals("\"2\"c\"", values1.get(2));

    ArrayList<String> values2 = new ArrayList<String>(rows.get(2).values());
    assertEquals(cell3a, values2.get(0));
    assertEquals("\n3\nb\n", values2.get(1));
    assertEquals("\"3\"c\"", values2.get(2));
  }

  @SuppressWarnings("StringEquality")
  public void testSerializeDeserializeMultipleTest() throws IOException, ParseException
  {
    String tablePrefix = "Table";

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PDSnapshotCollectTime collectorSnapshot = new PDSnapshotCollectTime(baos);
    // Two table chunks with different column counts, three and two, share one collect snapshot, so
    // the test checks that each keeps its own header and rows.
    PDTableChunkCollectTime collector1 = new PDTableChunkCollectTime(collectorSnapshot, "Table1", new String[] { "T1CA", "T1CB", "T1CC" });
    collector1.addRow(null, new String[]{"t1c1a", "t1c1b", "t1c1c"});
    collector1.addRow(null, new String[]{"t1c2a", "t1c2b", "t1c2c"});

    PDTableChunkCollectTime collector2 = new PDTableChunkCollectTime(collectorSnapshot, "Table2", new String[] { "T2CA", "T2CB"});
    collector2.addRow(null, new String[]{"t1c1a", "t1c1b"});
    collector2.addRow(null, new String[]{"t1c2a", "t1c2b"});
    collector2.addRow(null, new String[]{"t1c3a", "t1c3b"});
    collectorSnapshot.endSnapshot();
    baos.close();

    ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(baos.toByteArray()));
    PDSnapshotAnalyzeTime analyzerSnapshot = new PDSnapshotAnalyzeTime(zis);

    // Each chunk is fetched independently by its own name; Table1 must give its two rows and
    // Table2 its three, with no rows mixed between them.
    PDTableChunkAnalyzeTime analyzer1 = (PDTableChunkAnalyzeTime) analyzerSnapshot.getChunk("Table1");
    assertEquals(3, analyzer1.getColumnNames().size());
    assertEquals("T1CA".toLowerCase(), analyzer1.getColumnNames().get(0));
    assertEquals("T1CB".toLowerCase(), analyzer1.getColumnNames().get(1));
    assertEquals("T1CC".toLowerCase(), analyzer1.getColumnNames().get(2));

    List<RowData> rows1 = Lists.newArrayList(analyzer1.getRows());
    assertEquals(2, rows1.size());

    ArrayList<String> values10 = new ArrayList<String>(rows1.get(0).values());
    assertEquals("t1c1a", values10.get(0));
    assertEquals("t1c1b", values10.get(1));
    assertEquals("t1c1c", values10.get(2));

    ArrayList<String> values11 = new ArrayList<String>(rows1.get(1).values());
    assertEquals("t1c2a", values11.get(0));
    assertEquals("t1c2b", values11.get(1));
    assertEquals("t1c2c", values11.get(2));

    PDTableChunkAnalyzeTime analyzer2 = (PDTableChunkAnalyzeTime) analyzerSnapshot.getChunk("Table2");
    assertEquals(2, analyzer2.getColumnNames().size());
    assertEquals("T2CA".toLowerCase(), analyzer2.getColumnNames().get(0));
    assertEquals("T2CB".toLowerCase(), analyzer2.getColumnNames().get(1));

    List<RowData> rows2 = Lists.newArrayList(analyzer2.getRows());
    assertEquals(3, rows2.size());

    ArrayList<String> values20 = new ArrayList<String>(rows2.get(0).values());
    assertEquals("t1c1a", values20.get(0));
    assertEquals("t1c1b", values20.get(1));

    ArrayList<String> values21 = new ArrayList<String>(rows2.get(1).values());
    assertEquals("t1c2a", values21.get(0));
    assertEquals("t1c2b", values21.get(1));

    ArrayList<String> values22 = new ArrayList<String>(rows2.get(2).values());
    assertEquals("t1c3a", values22.get(0));
    assertEquals("t1c3b", values22.get(1));
  }

  public void testZipChunkRowsKeptWhenHasNextIsCalledTwice() throws IOException, ParseException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PDSnapshotCollectTime collectorSnapshot = new PDSnapshotCollectTime(baos);
    // The zip-chunk variant takes its single column name as a plain argument instead of an array.
    PDTableZipChunkCollectTime collector = new PDTableZipChunkCollectTime(collectorSnapshot, "Table", "ColA");
    collector.addRow(null, new String[]{"1a"});
    collector.addRow(null, new String[]{"2a"});
    collectorSnapshot.endSnapshot();
    baos.close();

    PDSnapshotAnalyzeTime analyzerSnapshot = new PDSnapshotAnalyzeTime(new ZipInputStream(new ByteArrayInputStream(baos.toByteArray())));
    Iterator<RowData> rows = ((PDTableZipChunkAnalyzeTime) analyzerSnapshot.getChunk("Table")).getRows();
    // Calling hasNext twice before next must not advance past or drop a row: both 1a and 2a are
    // still returned afterwards, and hasNext is false once they are used up.
    assertTrue(rows.hasNext());
    assertTrue(rows.hasNext());
    // The column value is looked up with the mixed-case name "ColA", unlike the lowercased names
    // that getColumnNames returns in the other tests.
    assertEquals("1a", rows.next().getColumnValue(String.class, "ColA"));
    assertEquals("2a", rows.next().getColumnValue(String.class, "ColA"));
    assertFalse(rows.hasNext());
  }

}
