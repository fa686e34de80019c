/*
 * Counts the non-empty tokens of a base string once, then scores any other string against those
 * counts as a percentage match. getDistanceFrom tokenizes the other string with StringTokenizer's
 * default delimiters, counts its tokens the same way, and compares the two counts word by word.
 * The base counts are built in the constructor and only read afterwards.
 */
package com.elnovio.commons.util;

import gw.util.CiHashMap;

import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * Given a base string, computes a percentage match between the
 * base string and other strings.
 *
 */
public class BasicStringDistanceCalculator
{
  CiHashMap _wordToCount; // Map<String, Integer>

  public BasicStringDistanceCalculator( String baseString )
  {
    this( new StringTokenizer( baseString ) );
  }

  public BasicStringDistanceCalculator( StringTokenizer baseString )
  {
    _wordToCount = bucketizeString( baseString );
  }

  public double getDistanceFrom( String otherString )
  {
    return getDistanceFrom( new StringTokenizer( otherString ) );
  }

  public double getDistanceFrom( StringTokenizer otherString )
  {
    CiHashMap wordToCountInOtherString = bucketizeString( otherString );

    int _totalWords = 0;
    int _difference = 0;

    for( String word : (Set<String>) _wordToCount.keySet() )
    {
      Integer countInThis = (Integer) _wordToCount.get( word );
      Integer countInThat = (Integer) wordToCountInOtherString.get( word );
      if( countInThat == null )
      {
        countInThat = 0;
      }

      // Adding the larger of the two counts to the total means the difference can never exceed it,
      // so the result stays between 0 and 100.
      _totalWords += Math.max( countInThis, countInThat );
      _difference += Math.abs( countInThis - countInThat );
    }

    for( String word : (Set<String>) wordToCountInOtherString.keySet() )
    {
      // already processed above for intersection
      if( !_wordToCount.containsKey( word ) )
      {
        int count = ((Integer) wordToCountInOtherString.get( word ));
        _difference += count;
        _totalWords += count;
      }
    }

    // When both strings have no tokens, this returns 0 instead of dividing by zero.
    if( _totalWords == 0 ) {
      return 0d;
    }

    // For example, base "a a b" against "a c" gives totals 2+1+1=4 and differences 1+1+1=3, so the
    // result is (4-3)/4*100 = 25. Identical counts give 100 and no shared words give 0, so a
    // higher value means a closer match.
    return ( ( (double) ( _totalWords - _difference ) ) / _totalWords ) * 100d;
  }

  private CiHashMap bucketizeString( StringTokenizer baseString )
  {
    CiHashMap wordToCount = new CiHashMap();
    // A null tokenizer is counted as an empty string.
    if( baseString == null )
    {
      return wordToCount;
    }
    while( baseString.hasMoreTokens() )
    {
      String token = baseString.nextToken();
      if( !StringUtils.isEmpty( token ) )
      {
        Integer count = (Integer) wordToCount.get( token );
        if( count == null )
        {
          count = 0;
        }
        count++;

        wordToCount.put( token, count );
      }
    }
    return wordToCount;
  }
}
