package com.elnovio.pl.system.cache2;

/**
 * Estimates of the memory taken by cached values, in bytes, used to keep the cache within its size limit.
 */
public final class SizeOfUtil
{
  private static final int WORD_SIZE = 8;
  private static final int STRING_OVERHEAD = 24;
  private static final int ARRAY_OVERHEAD = 16;

  private SizeOfUtil()
  {
  }

  /**
   * Rounds a size up to the next multiple of the word size, as the JVM lays out objects.
   */
  public static int wordAlignSize( int size )
  {
    return ( size + WORD_SIZE - 1 ) / WORD_SIZE * WORD_SIZE;
  }

  /**
   * The string object and its character array; a null string takes nothing.
   */
  public static int sizeOf( String value )
  {
    if( value == null )
    {
      return 0;
    }
    return wordAlignSize( STRING_OVERHEAD ) + wordAlignSize( ARRAY_OVERHEAD + 2 * value.length() );
  }
}
