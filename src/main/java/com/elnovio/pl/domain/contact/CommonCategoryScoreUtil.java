package com.elnovio.pl.domain.contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Prepares category scores for display. Scores that have no review category or no score
 * (the score is a boxed Integer and may be null) are trimmed away; the rest are sorted by review
 * category in the typelist's order. The given list is left as it is; a new list is returned.
 */
public class CommonCategoryScoreUtil
{
  private CommonCategoryScoreUtil()
  {
  }

  public static <T extends CommonCategoryScore> List<T> trimAndSortCategoryScores( List<T> categoryScores )
  {
    List<T> trimmed = new ArrayList<T>( categoryScores.size() );
    for ( T categoryScore : categoryScores )
    {
      if ( categoryScore != null && categoryScore.getReviewCategory() != null && categoryScore.getScore() != null )
        trimmed.add( categoryScore );
    }
    Collections.sort( trimmed, new Comparator<T>()
    {
      public int compare( T s1, T s2 )
      {
        return s1.getReviewCategory().compareTo( s2.getReviewCategory() );
      }
    } );
    return trimmed;
  }
}
