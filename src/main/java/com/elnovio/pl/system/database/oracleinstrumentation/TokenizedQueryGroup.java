package com.elnovio.pl.system.database.oracleinstrumentation;

import com.google.common.collect.Multiset;

import java.util.Comparator;

/**
 * The queries of an instance whose texts have the same tokens in the same numbers, so they differ
 * only in the order of the tokens or in the values that were filtered out of the tokens.
 */
public class TokenizedQueryGroup extends OracleQueryGroup {

  private static final Comparator<TokenizedQueryGroup> REVERSE_ELAPSED_TIME_COMPARATOR = new Comparator<TokenizedQueryGroup>() {
    @Override
    public int compare(TokenizedQueryGroup group1, TokenizedQueryGroup group2) {
      return group2.getAggregatedResourceUsage().getElapsedTimeInSeconds().compareTo(group1.getAggregatedResourceUsage().getElapsedTimeInSeconds());
    }
  };

  private final Multiset<String> _tokenSet;

  public TokenizedQueryGroup(Multiset<String> tokenSet) {
    _tokenSet = tokenSet;
  }

  public Multiset<String> getTokenSet() {
    return _tokenSet;
  }

  /**
   * Names the token set; the same tokens always give the same identifier.
   */
  public String getSetIdentifier() {
    return Integer.toHexString(_tokenSet.hashCode());
  }

  /**
   * Orders groups by their aggregated AWR elapsed time, largest first.
   */
  public static Comparator<TokenizedQueryGroup> getReverseElapsedTimeComparator() {
    return REVERSE_ELAPSED_TIME_COMPARATOR;
  }
}
