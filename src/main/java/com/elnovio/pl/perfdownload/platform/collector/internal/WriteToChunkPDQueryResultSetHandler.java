/*
 * Turns each result-set row into an array of strings and appends it to one chunk. Each column is
 * converted by its JDBC type: VARBINARY becomes hex, or text for SQL Server CONTEXT_INFO;
 * DATETIMEOFFSET goes through Timestamp; all other types use getString. SQL nulls stay null.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import com.elnovio.pl.perfdownload.platform.collector.PDQueryResultSetHandler;

import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

public class WriteToChunkPDQueryResultSetHandler implements PDQueryResultSetHandler {
  private final DBPerfInfoDownloadClientCallback _clientCallback;
  private final PDTableChunkCollectTime _chunk;

  public WriteToChunkPDQueryResultSetHandler(DBPerfInfoDownloadClientCallback clientCallback,
                                             PDTableChunkCollectTime chunk) {
    _clientCallback = clientCallback;
    _chunk = chunk;
  }

  @Override
  public void readRow(ResultSet rs) throws SQLException {
    List<String> row = new ArrayList<>();
    // JDBC columns are 1-based, so loop index 0 reads column 1.
    for (int i = 0; i < rs.getMetaData().getColumnCount(); i++) {
      int columnIndex = i + 1;
      int columnType = rs.getMetaData().getColumnType(columnIndex);
      if (columnType == Types.VARBINARY) {
        byte[] bytes = rs.getBytes(columnIndex);
        if (bytes == null) {
          row.add(null);
        } else if (rs.getMetaData().getColumnName(columnIndex).equalsIgnoreCase("CONTEXT_INFO")
            && _clientCallback.getDatabaseType() == DBType.SQL_SERVER) {
          // For Sql Server, the CONTEXT_INFO is interpreted differently depending on
          // whether the database is configured for Unicode columns or not
          if (_clientCallback.isDatabaseConfiguredForUnicodeColumns()) {
            // Each pair of bytes, low byte first, becomes one char, so 0x41 0x00 gives 'A'. An odd
            // byte count leaves one byte, and getChar then throws BufferUnderflowException.
            ByteBuffer b = ByteBuffer.wrap(bytes);
            b.order(ByteOrder.LITTLE_ENDIAN);
            StringBuilder sidBuilder = new StringBuilder();
            while (b.hasRemaining()) {
              char ch = b.getChar();
              sidBuilder.append(ch);
            }
            row.add(sidBuilder.toString());
          } else {
            // Without Unicode columns, the bytes are read as text through StreamUtil's reader
            // rather than two bytes per char.
            try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes); Reader reader = StreamUtil.getInputStreamReader(bais)) {
              row.add(StreamUtil.getContent(reader));
            } catch (IOException e) {
              // readRow may only throw SQLException, so the IOException is wrapped in an unchecked
              // one.
              throw new UncheckedIOException(e);
            }
          }
        } else {
          // Commons-codec gives lowercase hex with two digits per byte, so {0x0A, 0xFF} becomes
          // "0aff".
          row.add(Hex.encodeHexString(bytes));
        }
      } else if (columnType == microsoft.sql.Types.DATETIMEOFFSET) {
        Timestamp value = rs.getTimestamp(columnIndex);
        if (value == null) {
          row.add(null);
        } else {
          row.add(value.toString());
        }
      } else {
        row.add(rs.getString(columnIndex));
      }
    }

    // The array has one entry per result column, in column order, and the metadata is passed along
    // with it.
    _chunk.addRow(rs.getMetaData(), row.toArray(new String[row.size()]));
  }
}
