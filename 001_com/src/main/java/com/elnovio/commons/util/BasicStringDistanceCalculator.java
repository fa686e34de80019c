package com.elnovio.commons.util;

import gw.util.CaseInsensitiveHashMap;

import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * A calculator for determining how similar strings are.
 *
 *
 * <p>Each string is broken into words and the number of occurrences of each word is counted, ignoring case.
 * Words that occur a different number of times in the two strings, or in only one of them, count against
 * the similarity; a string doesn't have to be an exact substring of another string to be "considered
 * equivalent".
 *
 * 
 * @see gw.util.CaseInsensitiveHashMap
 */
public class BasicStringDistanceCalculator
{
  /**
   * Maps each word, ignoring case, to how often it occurs in the base string. It is built once and
   * reused for every comparison.
   */
  CaseInsensitiveHashMap _wordToCount;

  /**
   * Instantiate a string scorer with a baseline string to compare against.
   *
   * @param baseString The string to be used as the basis for comparing against other strings.
   */
  public BasicStringDistanceCalculator( final String baseString )
  {
    this( new StringTokenizer( baseString ) );
  }

  /**
   * Instantiate a string scorer with a baseline string (by way of its string tokenizer) to compare against.
   *
   * @param baseString a tokenizer representting the string to be used as the basis for comparing against other strings.
   */
  public BasicStringDistanceCalculator( final StringTokenizer baseString )
  {
    // This consumes the tokenizer, so the caller can't reuse it afterwards.
    _wordToCount = bucketizeString( baseString );
  }

  /**
   * Calculate the distance from the original string to the new string.
   *
   * @param otherString The string to score.
   *
   * @return The percentage of words the strings have in common.
   */
  public double getDistanceFrom( final String otherString )
  {
    return getDistanceFrom( new StringTokenizer( otherString ) );
  }
  
  /**
   * Calculate the distance from the original string to the new string.
   *
   * @param otherString The string to score.
   *
   * @return The percentage of words the strings have in common.
   */
  public double getDistanceFrom( final StringTokenizer otherString )
  {
    CaseInsensitiveHashMap wordToCountInOtherString = bucketizeString( otherString );
    int _totalWords = 0;
    int _difference = 0;
    for ( Iterator iterator = _wordToCount.keySet().iterator(); iterator.hasNext(); )
    {
      String word = ( String ) iterator.next();
      Integer countInThis =  ( Integer ) _wordToCount.get( word );
      Integer countInThat = ( Integer ) wordToCountInOtherString.get( word );
      if ( countInThat == null )
      {
        countInThat =  new Integer( 0 );
      }
      // Shared words add their larger count to the total and the gap between counts to the
      // difference. For base "a a b" and other "A c": a gives total 2, difference 1; b gives 1 and
      // 1; c (second loop) gives 1 and 1. The score is (4 - 3) / 4 * 100 = 25.
      _totalWords += Math.max( countInThis.intValue(), countInThat.intValue() );
      _difference += Math.abs( countInThis.intValue() - countInThat.intValue() );
    }
    // Words found only in the other string count fully against the score.
    for ( Iterator iterator = wordToCountInOtherString.keySet().iterator(); iterator.hasNext(); )
    {
      String word = ( String ) iterator.next();
      if ( ! _wordToCount.containsKey( word ) )
      {
        int count = ( ( Integer ) wordToCountInOtherString.get( word ) ).intValue();
        _difference += count;
        _totalWords += count;
      }
    }
    // With no words on either side, return 0 instead of dividing by zero. The result is a
    // similarity: 100 when the word counts match exactly, 0 when no word is shared.
    if ( _totalWords == 0 ) return 0.0d;
    return ( ( ( ( double ) _totalWords - _difference ) / ( ( double ) _totalWords ) ) * 100.0d);
  }

  /**
   *  Bucketize a string by breaking it into individual words. Keep track of the
   * number of each word in the string. Return a <code>CaseInsensitiveHashMap</code> which maps
   * words to integers.
   *
   * @param baseString The input string.
   *
   * @return The <code>CaseInsensitiveHashMap</code> of string|count pairs.
   */
  private CaseInsensitiveHashMap bucketizeString( final StringTokenizer baseString )
  {
    CaseInsensitiveHashMap wordToCount = new CaseInsensitiveHashMap();
    // A null tokenizer counts as a string with no words.
    if ( baseString == null ) return wordToCount;
    for ( ; baseString.hasMoreTokens(); )
    {
      String token = baseString.nextToken();
      if ( StringUtils.isEmpty( token ) ) continue;
      Integer count = ( Integer ) wordToCount.get( token );
      if ( count == null ) count = new Integer( 0 );
      count = new Integer( count.intValue() + 1 );
      wordToCount.put( token, count );
    }
    return wordToCount;
  }
}
