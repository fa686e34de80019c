/*
 * Reads a table chunk whose first line is a JSON array of column names and whose later lines are
 * JSON arrays of row values. Column names are lowercased and keyed by position. The row lines are
 * not parsed on load but copied, gzip-compressed, into an in-memory buffer. Each getRows call
 * decompresses that buffer afresh and parses one line per row into a RowData. The table can
 * therefore be iterated any number of times while only compressed text stays in memory.
 */
package com.elnovio.pl.perfdownload.platform.analyzer;

import com.elnovio.pl.perfdownload.platform.collector.internal.PDChunkType;

import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PDTableZipChunkAnalyzeTime extends PDChunkAnalyzeTime implements Iterable<RowData> {
  /**
   * A map from column number to column name, in the order of the columns
   */
  private final Map<Integer, String> _columnNames;
  /**
   * The raw JSON data rows, one line of JSON per row, stored gzip-compressed.
   * Each line is parsed into a RowData map only when the rows are iterated.
   */
  private final ByteArrayOutputStream _rawData;

  PDTableZipChunkAnalyzeTime(String name, InputStream in) throws IOException, ParseException {
    super(name);
    JSONParser parser = new JSONParser();
    BufferedReader reader = new BufferedReader(StreamUtil.getInputStreamReader(in, "UTF-8"));
    String line = reader.readLine();
    // Input with no lines leaves _rawData null, the only case isEmpty reports; a header with no
    // rows is not empty but yields no rows.
    if (line == null) {
      // File was empty
      _columnNames = Collections.emptyMap();
      _rawData = null;
    } else {
      JSONArray names = (JSONArray) parser.parse(line);
      Map<Integer, String> map = new LinkedHashMap<>(names.size());
      for (int i = 0, namesSize = names.size(); i < namesSize; i++) {
        Object columnName = names.get(i);
        // Lowercasing matches RowData.getColumnValue, which lowercases the requested name; a
        // header ["ID","Name"] becomes {0=id, 1=name}.
        map.put(i, ((String) columnName).toLowerCase());
      }
      _columnNames = Collections.unmodifiableMap(map);
      _rawData = new ByteArrayOutputStream();
      // Closing the writer at the end of this block flushes it and finishes the gzip stream,
      // without which reading back would fail. readLine drops line terminators, so each line gets
      // one newline back.
      try (BufferedWriter writer = new BufferedWriter(StreamUtil.getOutputStreamWriter(new GZIPOutputStream(_rawData)))) {
        while ((line = reader.readLine()) != null) {
          writer.write(line);
          writer.write("\n");
        }
      }
    }
  }

  public final PDChunkType getType() {
    return PDChunkType.TABLE_ZIP;
  }

  public List<String> getColumnNames() {
    return new ArrayList<>(_columnNames.values());
  }

  public boolean isEmpty() {
    return _rawData == null;
  }

  /**
   * Permit for-each style iteration, and many methods that work with iterators
   */
  @Override
  public Iterator<RowData> iterator() {
    return getRows();
  }

  public Iterator<RowData> getRows() {
    if (_rawData == null) {
      return Collections.emptyIterator();
    }
    try {
      final JSONParser parser = new JSONParser();
      final BufferedReader reader = new BufferedReader(StreamUtil.getInputStreamReader(new GZIPInputStream(_rawData.toInputStream())));

      return new Iterator<RowData>() {
        // line holds a row that hasNext read ahead but next has not yet returned. done marks that
        // the data ran out and the reader was closed, so it is not read again.
        private String line;
        private boolean done;

        @Override
        public boolean hasNext() {
          try {
            // hasNext reads ahead and next parses the stored line; repeated hasNext calls keep
            // the same stored line. The reader closes itself at end of data.
            if (line != null) {
              return true;
            }
            if (done) {
              return false;
            }
            line = reader.readLine(); // Store the next line
            if (line == null) {
              done = true;
              reader.close();
            }
            return line != null;
          } catch (IOException e) {
            throw new UncheckedIOException(e);
          }
        }

        @Override
        public RowData next() {
          try {
            // Calling hasNext here lets next work without a prior hasNext and loads a row when
            // none is held.
            if (!hasNext()) {
              throw new NoSuchElementException();
            }
            String current = line;
            // Clearing the stored line makes the next hasNext read a new one.
            line = null;
            JSONArray jsonArray = (JSONArray) parser.parse(current);
            // Each value must be a JSON string or null, or the cast fails. With assertions off,
            // values beyond the column count get a null column name.
            assert jsonArray.size() == _columnNames.size();
            Map<String, String> map = new LinkedHashMap<>(jsonArray.size());
            int i = 0;
            for (Object value : jsonArray) {
              map.put(_columnNames.get(i), (String) value);
              i++;
            }
            return new RowData(getName(), map);
          } catch (ParseException e) {
            // Parse errors are rethrown unchecked because Iterator.next cannot declare
            // ParseException.
            throw new RuntimeException(e);
          }
        }

        @Override
        public void remove() {
          throw new IllegalStateException("Cannot modify rows");
        }
      };
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
