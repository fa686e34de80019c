/*
 * Exposes string helpers to Gosu scripts. Most methods forward unchanged to the shared
 * StringLibrary instance, so their handling of null and bad indexes is whatever that library does.
 * The percentage formatters add a null check before calling PercentFormatUtil, and displayElided,
 * containsIgnoreCase and sanitize work directly on java.lang.String.
 */
package gw.api.util;

import com.elnovio.commons.gosu.libraries.StringLibrary;
import com.elnovio.pl.system.util.PercentFormatUtil;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Date;

@PublishInGosu
public class StringUtil {

  @Scriptable(ScriptabilityModifier.ALL)
  public static String toUpperCase( final String strSource ) {
    return StringLibrary.instance().toUpperCase( strSource );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String toLowerCase( final String strSource ) {
    return StringLibrary.instance().toLowerCase( strSource );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String substring( final String strSource, final int iStartIndex ) {
    return StringLibrary.instance().substring( strSource, iStartIndex );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String substring( final String strSource, final int iStartIndex, final int iEndIndex ) {
    return StringLibrary.instance().substring( strSource, iStartIndex, iEndIndex );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean startsWith( final String strSource, final String strPrefix ) {
    return StringLibrary.instance().startsWith( strSource, strPrefix );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean endsWith( final String strSource, final String strSuffix ) {
    return StringLibrary.instance().endsWith( strSource, strSuffix );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int length( final String strSource ) {
    return StringLibrary.instance().length( strSource );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean contains( final String strSource, final String str ) {
    return StringLibrary.instance().contains( strSource, str );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String trim( final String strSource ) {
    return StringLibrary.instance().trim( strSource );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String[] splitWhitespace( final String strSource ) {
    return StringLibrary.instance().splitWhitespace( strSource );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String[] split( final String strSource, final String strRegEx ) {
    return StringLibrary.instance().split( strSource, strRegEx );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String charAt( final String strSource, final int iIndex ) {
    return StringLibrary.instance().charAt( strSource, iIndex );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String enquote( final String strSource ) {
    return StringLibrary.instance().enquote( strSource );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean matches( final String strSource, final String strRegEx ) {
    return StringLibrary.instance().matches( strSource, strRegEx );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String substitute( final String strSource, final String strSubstitutionRegEx ) {
    return StringLibrary.instance().substitute( strSource, strSubstitutionRegEx );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean regionMatches( final String strSource, final int iOffset, String strMatch, final int iOffsetMatch, final int iLength ) {
    return StringLibrary.instance().regionMatches( strSource, iOffset, strMatch, iOffsetMatch, iLength );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean regionMatchesIgnoreCase( final String strSource, final int iOffset, String strMatch, final int iOffsetMatch, final int iLength ) {
    return StringLibrary.instance().regionMatchesIgnoreCase( strSource, iOffset, strMatch, iOffsetMatch, iLength );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String formatNumber( final Double value, final String strFormat ) {
    return StringLibrary.instance().formatNumber( value, strFormat );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String formatPercentagePoints(Number points, int decimalPlaces){
    // A null number returns null without calling PercentFormatUtil; decimalPlaces is passed on
    // unchecked.
    return points == null? null : PercentFormatUtil.formatPercentagePoints(points,decimalPlaces);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String formatPercentageValue(Number value, int decimalPlaces){
    // Uses the same null short-circuit as formatPercentagePoints; the two differ only in which
    // PercentFormatUtil method does the formatting.
    return value == null? null : PercentFormatUtil.formatPercentageValue(value,decimalPlaces);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String formatDate( final Date value, final String strFormat ) {
    return StringLibrary.instance().formatDate( value, strFormat );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String formatTime( final Date value, final String strFormat ) {
    return StringLibrary.instance().formatTime( value, strFormat );
  }

  /**
   * Is this string a valid number?
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean isNumber( String value ) {
    return StringLibrary.instance().isNumber( value );
  }

  /**
   * Compute a shortened display name
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static String displayElided(Object object, Integer maxLength) {
    // object must be non-null, and so must maxLength, which is unboxed for the length comparison.
    String displayName = object.toString();
    if (displayName.length() > maxLength) {
      // Keeps halfLength characters from each end around a three-dot marker. For maxLength 10 and
      // the 15-character text abcdefghijklmno, halfLength is (10 - 3) / 2 = 3, giving abc...mno of
      // length 9. When maxLength - 3 is odd, the result is one character shorter than maxLength,
      // and text no longer than maxLength comes back unchanged.
      int halfLength = (maxLength-3)/2;
      displayName = displayName.substring(0, halfLength) + "..." + displayName.substring(displayName.length() - halfLength);
    }
    return displayName;
  }

  private StringUtil() {

  }

  /**
  * Tests, ignoring case, whether this string contains the other string.
  *
  * @param string an instance of string
  * @param toFind the string to search for
  * @return true if toFind is contained string
  */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean containsIgnoreCase(String string, String toFind) {
    // A null argument on either side gives false rather than an exception. Both strings are
    // lower-cased with the default locale before the plain contains check, so a non-null empty
    // toFind matches any non-null string.
    return string != null && toFind != null && string.toLowerCase().contains (toFind.toLowerCase());
  }

  /**
  * @return the string with each control character (line breaks included) replaced by a space, so it stays one line; null for null
  */
  @Scriptable(ScriptabilityModifier.ALL)
  public static String sanitize(String string) {
    // In Java regex, \p{Cntrl} covers only the ASCII controls U+0000 to U+001F and U+007F. Each
    // one becomes exactly one space, so the length is preserved and a CRLF pair turns into two
    // spaces.
    return string == null ? null : string.replaceAll("\\p{Cntrl}", " ");
  }
}
