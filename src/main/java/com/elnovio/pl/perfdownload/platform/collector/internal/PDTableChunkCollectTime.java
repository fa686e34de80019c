/*
 * Writes a table chunk as newline-separated JSON arrays: one header array of column names, then
 * one array per data row. With an explicit column list the header is written in the constructor.
 * With a lone "*" or "x.*" column, the header is deferred to the first addRow, which reads the
 * names from result-set metadata. Assertions check that each row has as many values as there are
 * names.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import gw.pl.util.ExceptionUtil;

import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;

import org.json.simple.JSONArray;

public class PDTableChunkCollectTime extends PDTextBasedChunkCollectTime
{
  private final boolean _isStarSelect;
  private boolean _wroteColumnNames;
  private String[] _columnNames;

  public PDTableChunkCollectTime( PDSnapshotCollectTime pdSnapshot, String tableName, String... columnNames )
    throws IOException
  {
    super( pdSnapshot, tableName );
    assert columnNames != null && columnNames.length != 0 : "At least one column is required";

    // A star select is recognised only when it is the sole column: ["*"] and ["t.*"] qualify,
    // while ["a", "*"] is treated as an explicit list.
    if( columnNames.length == 1 && (columnNames[0].equals( "*" ) || columnNames[0].endsWith( ".*" )) )
    {
      _isStarSelect = true;
      _columnNames = null;
      _wroteColumnNames = false;
    }
    else
    {
      _isStarSelect = false;
      _columnNames = columnNames;
      serialize( _columnNames );
      _wroteColumnNames = true;
    }
  }

  @Override
  public PDChunkType getType()
  {
    return PDChunkType.TABLE;
  }

  public void addRow( ResultSetMetaData metaData, String... data )
  {
    // This must run before the assertions, because a star select has no _columnNames until the
    // first row arrives here.
    maybeCaptureColumnInfo( metaData );
    assert _columnNames != null : "columnNames must be set before adding data";
    assert _columnNames.length == data.length : "Should have the same number of column data as column names";
    serialize( data );
  }

  private void maybeCaptureColumnInfo( ResultSetMetaData metaData )
  {
    // This runs once; after the header is written the flag makes later rows skip it.
    if( !_wroteColumnNames )
    {
      assert _columnNames == null;
      assert metaData != null;

      try
      {
        int columnCount = metaData.getColumnCount();
        _columnNames = new String[columnCount];
        for( int i = 0; i < columnCount; i++ )
        {
          String columnName = metaData.getColumnName( i + 1 );
          if( _isStarSelect )
          {
            // Strips everything up to the last dot, e.g. "S.SNAP_ID" gives "SNAP_ID". A name
            // without a dot is unchanged because lastIndexOf returns -1 and substring(0) keeps the
            // whole name.
            columnName = columnName.substring( columnName.lastIndexOf( '.' ) + 1 );
          }
          _columnNames[i] = columnName;
        }
      }
      catch( SQLException e )
      {
        // addRow declares no checked exception, so the SQLException is wrapped unchecked.
        throw new RuntimeException( e );
      }

      serialize( _columnNames );
      _wroteColumnNames = true;
    }
  }

  /**
   * Writes one JSON array plus a line separator to the shared buffered writer. Null values are
   * written as JSON null. The output reaches the stream only when the writer is flushed.
   */
  private void serialize( String... data )
  {
    JSONArray json = new JSONArray();
    json.addAll( Arrays.asList( data ) );
    try
    {
      json.writeJSONString( _writer );
      _writer.newLine();
    }
    catch( IOException e )
    {
      throw ExceptionUtil.convertToRuntimeException( e );
    }
  }
}
