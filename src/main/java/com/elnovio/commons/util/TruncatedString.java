package com.elnovio.commons.util;

import java.io.Serializable;

/**
 * A CharSequence which stores both a trimmed and full version.
 *
 */
public class TruncatedString implements CharSequence, Serializable
{
  String _fullString = null;
  String _trimmedString = null;
  /**
   * The limit passed to the constructor, not the length of either string; length() reports the
   * full string's length instead.
   */
  int _length = 0;

  /**
   * If length of fullString is greater than length, creates a trimmedString that is the first length minus 3
   * characters of the original followed by '...'. Otherwise, the trimmedString is set to fullString.
   * @param fullString a String
   * @param length maximum number of characters in trimmedString
   */
  public TruncatedString(String fullString, int length)
  {
    _fullString = fullString;
    _trimmedString = trimString(fullString, length);
    _length = length;
  }

  /**
   * If length of fullString is greater than length, returns the first length minus 3 characters of the original
   * followed by '...'. Otherwise, returns fullString.
   * @param fullString a String
   * @param length maximum number of characters in the result
   */
  public static String trimString(String fullString, int length)
  {
    if ( fullString == null ) {
      return null;
    }

    String trimmedString;
    // The trimmed result is exactly length chars: trimString("abcdefgh", 6) gives "abc...". When
    // trimming happens, a length below 3 makes substring throw.
    if ( fullString.length() <= length ) {
      // Full string is okay to use
      trimmedString = fullString;
    }
    else {
      // Trim down the given string, with some extra characters for the ellipsis ("...")
      trimmedString = fullString.substring(0, length - 3) + "...";
    }
    
    return trimmedString;
  }

  public String getFullString()
  {
    return _fullString;
  }

  public String getTrimmedString()
  {
    return _trimmedString;
  }

  public int getLength()
  {
    return _length;
  }

  /**
   * @return the length() of _fullString
   */
  public int length()
  {
    // The CharSequence methods read the full string, while toString returns the trimmed one. A
    // null fullString makes them throw NullPointerException.
    return _fullString.length();
  }

  /**
   * @param index the index of the character
   * @return the character at index in _fullString
   */
  public char charAt( int index )
  {
    return _fullString.charAt( index );
  }

  /**
   * @param start first character index of subsequence
   * @param end last character index of subsequence
   * @return subsequence on _fullString based on start and end indexes
   */
  public CharSequence subSequence( int start, int end )
  {
    return _fullString.subSequence( start, end );
  }

  /**
   * @return the trimmed string instead of the full string - otherwise this object just looks like the full string
   */
  public String toString()
  {
    return getTrimmedString();
  }
}
