package com.elnovio.pl.system.database.dmv;

import java.util.Arrays;

/**
 * A binary handle or hash read from the SQL Server dynamic management views (sql_handle,
 * plan_handle, query_hash, query_plan_hash). It prints the way SQL Server shows it, as 0x followed
 * by upper-case hex digits, and two handles are equal when their bytes are.
 */
public class DMVHandle
{
  private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  private final byte[] _bytes;
  private final String _string;

  public DMVHandle( byte[] bytes )
  {
    _bytes = bytes.clone();
    StringBuilder sb = new StringBuilder( 2 + 2 * bytes.length ).append( "0x" );
    for( byte b : bytes )
    {
      sb.append( HEX_DIGITS[( b >> 4 ) & 0xF] ).append( HEX_DIGITS[b & 0xF] );
    }
    _string = sb.toString();
  }

  @Override
  public boolean equals( Object o )
  {
    return this == o || ( o instanceof DMVHandle && Arrays.equals( _bytes, ( (DMVHandle)o )._bytes ) );
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode( _bytes );
  }

  @Override
  public String toString()
  {
    return _string;
  }
}
