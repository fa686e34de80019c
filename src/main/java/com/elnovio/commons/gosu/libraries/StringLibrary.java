/*
 * String helpers exposed to Gosu, reached through a lazily created shared instance that holds one
 * Perl5Util for regular expressions. A null source string short-circuits to null, false or 0
 * instead of throwing. Other arguments are not checked. The format methods turn any Throwable into
 * the text "#Error".
 */
package com.elnovio.commons.gosu.libraries;

import com.elnovio.commons.metadata.MetadataDependencies;

import gw.api.util.UltraFastDateFormat;
import gw.config.CommonServices;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.apache.oro.text.perl.Perl5Util;

/**
 * String functions exposed to Gosu.
 */
public class StringLibrary
{
  private StringLibrary()
  {
    _regexUtil = new Perl5Util();
  }

  private Perl5Util _regexUtil;

  private static StringLibrary g_instance;

  public static StringLibrary instance()
  {
    if( g_instance == null )
    {
      g_instance = new StringLibrary();
    }

    return g_instance;
  }

  public String toUpperCase( String strSource )
  {
    if (strSource == null) {
      return null;
    }
    return strSource.toUpperCase();
  }

  public String toLowerCase( String strSource )
  {
    if (strSource == null) {
      return null;
    }
    return strSource.toLowerCase();
  }

  public String substring( String strSource, int iStartIndex )
  {
    if (strSource == null) {
      return null;
    }

    // The index is not checked, so an index outside 0..length throws
    // StringIndexOutOfBoundsException.
    return strSource.substring( iStartIndex );
  }

  public String substring( String strSource, int iStartIndex, int iEndIndex )
  {
    if (strSource == null) {
      return null;
    }
    return strSource.substring( iStartIndex, iEndIndex );
  }

  public boolean startsWith( String strSource, String strPrefix )
  {
    if (strSource == null) {
      return false;
    }
    // Only the source is null-checked, so a null prefix reaches String.startsWith and throws
    // NullPointerException.
    return strSource.startsWith( strPrefix );
  }

  public boolean endsWith( String strSource, String strSuffix )
  {
    if (strSource == null) {
      return false;
    }
    return strSource.endsWith( strSuffix );
  }

  public int length( String strSource )
  {
    if (strSource == null) {
      return 0;
    }
    return strSource.length();
  }

  public boolean contains( String strSource, String str )
  {
    if (strSource == null) {
      return false;
    }
    // An empty search string is found at index 0, so the result is true for any non-null source.
    return strSource.indexOf( str ) >= 0;
  }

  public String trim( String strSource )
  {
    if (strSource == null) {
      return null;
    }
    return strSource.trim();
  }

  public String[] splitWhitespace( String strSource )
  {
    if (strSource == null) {
      return null;
    }
    ArrayList vector = new ArrayList();
    // The two-argument Perl5Util.split splits on runs of whitespace, so "a  b c" gives three
    // elements.
    _regexUtil.split( vector, strSource );
    return (String[]) vector.toArray( new String[vector.size()] );
  }

  public String[] split( String strSource, String strRegEx )
  {
    if (strSource == null) {
      return null;
    }
    ArrayList vector = new ArrayList();

    // The pattern uses Perl delimiter syntax, for example "/,/", rather than a bare
    // java.util.regex pattern.
    _regexUtil.split( vector, strRegEx, strSource );

    return (String[]) vector.toArray( new String[vector.size()] );
  }

  public String charAt( String strSource, int iIndex )
  {
    if (strSource == null) {
      return null;
    }
    // The character is returned as a one-character String rather than a char.
    return String.valueOf( strSource.charAt( iIndex ) );
  }

  public String enquote( String strSource )
  {
    // For example, abc becomes "abc" with the quotes included.
    return strSource == null ? null : "\"" + strSource + "\"";
  }

  public boolean matches( String strSource, String strRegEx )
  {
    if (strSource == null) {
      return false;
    }
    // Perl5Util.match succeeds if the pattern matches anywhere in the source, so "/b/" matches
    // "abc" even though the pattern does not cover the whole string.
    return _regexUtil.match( strRegEx, strSource );
  }

  public String substitute( String strSource, String strSubstitutionRegEx )
  {
    if (strSource == null) {
      return null;
    }
    // The argument is a full substitution expression such as "s/a/b/g", and the source is not
    // modified in place.
    return _regexUtil.substitute( strSubstitutionRegEx, strSource );
  }

  public boolean regionMatches( String strSource, int iOffset, String strMatch, int iOffsetMatch, int iLength )
  {
    if (strSource == null) {
      return false;
    }
    return strSource.regionMatches( iOffset, strMatch, iOffsetMatch, iLength );
  }

  public boolean regionMatchesIgnoreCase( String strSource, int iOffset, String strMatch, int iOffsetMatch, int iLength )
  {
    if (strSource == null) {
      return false;
    }
    // The extra true argument makes the region comparison ignore case.
    return strSource.regionMatches( true, iOffset, strMatch, iOffsetMatch, iLength );
  }

  public String formatNumber( Double value, String strFormat ) {
    try {
      if (value == null) {
        return null;
      }
      return CommonServices.getCoercionManager().formatNumber( value, strFormat );
    }
    catch (Throwable t) {
      return "#Error";
    }
  }

  public String formatDate( Date value, String strFormat ) {
    try {
      if (value == null) {
        return null;
      }
      return CommonServices.getCoercionManager().formatDate( value, strFormat );
    }
    catch (Throwable t) {
      return "#Error";
    }
  }

  public String formatTime( Date value, String strFormat ) {
    try {
      if (value == null) {
        return null;
      }
      String strDate = CommonServices.getCoercionManager().formatTime( value, strFormat );
      // If the coercion manager returns null, the time is formatted with UltraFastDateFormat using
      // the current locale from MetadataDependencies.
      if( strDate != null ) {
        return strDate;
      }
      return UltraFastDateFormat.getInstance(strFormat, MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale().getJavaLocale()).format(value);
    }
    catch (Throwable t) {
      return "#Error";
    }
  }

  public boolean isNumber(String value) {
    boolean isNumber;
    try {
      // BigDecimal accepts forms such as "-2", "1.5" and "1E3", but rejects text with surrounding
      // spaces, such as " 12".
      BigDecimal bd = new BigDecimal(value);
      isNumber = true;
    } catch (NumberFormatException nfe) {
      isNumber = false;
    }
    return isNumber;
  }
}
