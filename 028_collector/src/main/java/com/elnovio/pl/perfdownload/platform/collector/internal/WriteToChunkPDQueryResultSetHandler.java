/*
 * Turns each row of a JDBC result set into an array of strings and appends it to a table chunk.
 * VARBINARY columns become hex text, timezone timestamps use Timestamp.toString, and every other
 * column uses getString. SQL nulls stay null in every branch. The result-set metadata is handed on
 * with the row so the chunk can take its column names from it.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import com.elnovio.pl.perfdownload.platform.collector.PDQueryResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

public class WriteToChunkPDQueryResultSetHandler implements PDQueryResultSetHandler
{
  private final PDTableChunkCollectTime _chunk;

  public WriteToChunkPDQueryResultSetHandler( PDTableChunkCollectTime chunk )
  {
    _chunk = chunk;
  }

  @Override
  public void readRow( ResultSet rs ) throws SQLException
  {
    List< String > row = new ArrayList<String>();
    // JDBC columns are 1-based, so the 0-based loop index is shifted by one before each call.
    for( int i = 0 ; i < rs.getMetaData().getColumnCount() ; i++ )
    {
      int columnIndex = i + 1;
      int columnType = rs.getMetaData().getColumnType( columnIndex );
      if( columnType == -3 ) // VARBINARY
      {
        byte[] bytes = rs.getBytes( columnIndex );
        if( bytes == null )
        {
          row.add( null );
        }
        else
        {
          // Each byte becomes two lowercase hex digits, e.g. {0x0A, 0xFF} gives "0aff".
          row.add( Hex.encodeHexString( bytes ) );
        }
      }
      else if( columnType == -155 ) // TIMESTAMP WITH TIMEZONE
      {
        Timestamp timestamp = rs.getTimestamp( columnIndex );
        if( timestamp == null )
        {
          row.add( null );
        }
        else
        {
          row.add( timestamp.toString() );
        }
      }
      else
      {
        row.add( rs.getString( columnIndex ) );
      }
    }
    // The metadata is passed on every row, but the chunk only reads it on the first row of a star
    // select.
    _chunk.addRow( rs.getMetaData(), row.toArray( new String[row.size()] ) );
  }
}
