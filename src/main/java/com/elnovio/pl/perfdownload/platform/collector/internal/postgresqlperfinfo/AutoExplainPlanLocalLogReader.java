package com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.collector.internal.PDChunkType;

import gw.pl.util.ExceptionUtil;
import gw.pl.util.FileUtil;
import gw.pl.util.csv.CSVParser;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.json.simple.JSONArray;

/**
 * Rewrites a perf download zip, replacing its AutoExplain chunk with rows built from PostgreSQL
 * csvlog files in a local directory.
 */
public class AutoExplainPlanLocalLogReader {

  /**
   * Zero-based column positions in a PostgreSQL csvlog row. Columns not listed here are read and
   * ignored.
   */
  private static final int LOG_TIME_COL = 0;
  private static final int SESSION_ID_COL = 5;
  private static final int MESSAGE_COL = 13;
  private static final int DETAIL_COL = 14;
  /**
   * Keeps only the date, the time and an optional fraction, dropping the time-zone suffix csvlog
   * adds, so Timestamp.valueOf accepts it.
   */
  private static final Pattern TIMESTAMP_PATTERN = Pattern.compile("\\d{1,4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}(\\.\\d*)?");

  private final String _pdZip;
  private final String _pgLogDirs;

  /**
   * Constructs an AutoExplainPlanLocalLogReader with a zip file of perf download data and a local directory that contains
   * PostgreSQL log data in CSV format.
   */
  public AutoExplainPlanLocalLogReader(String pdZip, String pgLogDirs) {
    _pdZip = pdZip;
    _pgLogDirs = pgLogDirs;
  }

  /**
   * If no PostgreSQL CSV log data is specified, the original perf download zip file is read and returned in byte form.
   * Otherwise, a new zip file of perf download data is returned in byte form where all auto-explain data has been
   * updated based on the specified CSV log data.
   * 
   * @return A byte representation of a perf download zip file.
   * @throws IOException
   */
  public byte[] read() throws IOException {
    // With no log directory the zip bytes are returned unchanged.
    if (_pgLogDirs == null) {
      try (FileInputStream rawPDData = new FileInputStream(_pdZip)) {
        return StreamUtil.getContent(rawPDData);
      }
    }

    try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
      try (ZipInputStream zis = new ZipInputStream(new FileInputStream(_pdZip));
          ZipOutputStream zos = new ZipOutputStream(baos)) {

        boolean hasReadLogFiles = false;

        ZipEntry zipEntryIn;

        while ((zipEntryIn = zis.getNextEntry()) != null) {
          String zipEntryName = zipEntryIn.getName();
          // Every entry keeps its name. Only the AutoExplain entry gets new content instead of a
          // copy.
          zos.putNextEntry(new ZipEntry(zipEntryName));

          // Determine the chunk type from the zipentry name.
          int index = zipEntryName.lastIndexOf('.');
          // Entry names are expected to carry an extension. The chunk is matched on the part
          // before the last dot, whatever the extension.
          assert index != -1;
          String name = zipEntryName.substring(0, index);

          if (!name.equals(AutoExplainPlanReader.CHUNK_NAME)) {
            StreamUtil.copy(zis, zos);
          } else {
            // Write out new auto-explain data based on the CSV logs
            readAutoExplainLogs(zos);
            hasReadLogFiles = true;
          }
        }

        // Appends the chunk when the source zip had none, so the output always contains
        // AutoExplain data.
        if (!hasReadLogFiles) {
          zos.putNextEntry(new ZipEntry(AutoExplainPlanReader.CHUNK_NAME + "." + PDChunkType.TABLE_ZIP));
          // Write out new auto-explain data based on the CSV logs
          readAutoExplainLogs(zos);
        }
      }

      // The zip streams must be closed first so the zip data is complete.
      return baos.toByteArray();
    }
  }

  /**
   * Writes a header row, then one JSON array line per plan, into the zip entry that is currently
   * open.
   */
  private void readAutoExplainLogs(ZipOutputStream zos) throws IOException {
    // Cache for recurring strings to reduce memory usage.
    Map<String, String> stringCache = new HashMap<>();
    // As auto_explain results are read by the AutoExplainLogProcessor, the results are serialized to json and
    // written to the consumer's buffered writer.
    BufferedWriter writer = new BufferedWriter(StreamUtil.getOutputStreamWriter(zos));

    try {
      // Write out the auto_explain header.
      serialize(writer,
              AutoExplainPlanReader.LOG_TIME_COLUMN,
              AutoExplainPlanReader.DURATION_COLUMN,
              AutoExplainPlanReader.EXECUTION_PLAN_COLUMN,
              AutoExplainPlanReader.PARAMETERS_COLUMN);

      // One processor serves every file, so parameters seen in one file can be matched by a plan
      // in a later file. File order follows Files.list.
      AutoExplainLogProcessor processor = new AutoExplainLogProcessor(record -> serialize(writer,
              record.getLogTime().toString(),
              record.getDurationMs().toPlainString(),
              record.getExecJson(),
              record.getParameters()));

      // Only look at csv files.
      List<File> csvLogFiles = Files.list(Paths.get(_pgLogDirs))
              .map(Path::toFile)
              .filter(File::isFile)
              .filter(file -> file.getName().endsWith(".csv"))
              .collect(Collectors.toList());

      for (File csvLogFile : csvLogFiles) {
        try (BufferedReader reader = new BufferedReader(FileUtil.getFileReader(csvLogFile))) {

          CSVParser csvParser = new CSVParser(reader);

          // Read each line and process the data we need.
          while (csvParser.nextLine()) {
            // Reset for each row. A row with fewer columns leaves the later fields null.
            String logTime = null;
            String sessionId = null;
            String message = null;
            String detail = null;
            int col = 0;

            while (csvParser.hasMoreValues()) {
              String value = csvParser.nextString();
              if (col == LOG_TIME_COL) {
                logTime = getCachedValue(stringCache, value);
              } else if (col == SESSION_ID_COL) {
                sessionId = getCachedValue(stringCache, value);
              } else if (col == MESSAGE_COL) {
                message = getCachedValue(stringCache, value);
              } else if (col == DETAIL_COL) {
                detail = getCachedValue(stringCache, value);
              }

              col++;
            }

            Matcher logTimeMatcher = TIMESTAMP_PATTERN.matcher(logTime);

            // One row without a recognizable timestamp aborts the whole read.
            if (!logTimeMatcher.find()) {
              throw new IllegalStateException("Log time did not match regex: " + TIMESTAMP_PATTERN.pattern());
            }

            // Only get the date/time part of the log time to safely cast to a Timestamp.
            logTime = logTimeMatcher.group(0);
            processor.processLine(Timestamp.valueOf(logTime), sessionId, message, detail);
          }
        }
      }
    } finally {
      // Flushed but not closed, because closing the writer would also close the zip stream and end
      // the remaining entries.
      writer.flush();
    }
  }

  /**
   * IOException is rethrown unchecked because this is also called from the record consumer, which
   * cannot throw checked exceptions.
   */
  private void serialize(BufferedWriter writer, String... data) {
    JSONArray json = new JSONArray();
    json.addAll(Arrays.asList(data));
    try {
      json.writeJSONString(writer);
      writer.newLine();
    } catch (IOException e) {
      throw ExceptionUtil.convertToRuntimeException(e);
    }
  }

  /**
   * Returns one shared instance for equal strings, so repeated values across rows are stored once.
   * Null passes through and is never cached.
   */
  private static String getCachedValue(Map<String, String> stringCache, String string) {
    if (string == null) {
      return null;
    }

    if (stringCache.containsKey(string)) {
      return stringCache.get(string);
    }

    // The cache holds an independent copy, with no reference to the string the parser returned.
    string = new String(string.toCharArray());
    stringCache.put(string, string);

    return string;
  }
}
