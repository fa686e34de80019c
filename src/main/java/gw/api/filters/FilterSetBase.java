/*
 * Combines query-based filters with AND for two, three or four inputs, each reduced to nested
 * two-way AndFilter instances.
 */
package gw.api.filters;

import com.elnovio.pl.system.filters.AndFilter;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class FilterSetBase {
  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter and(QueryBasedQueryFilter q1, QueryBasedQueryFilter q2) {
    return new AndFilter(q1, q2);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter and(QueryBasedQueryFilter q1, QueryBasedQueryFilter q2, QueryBasedQueryFilter q3) {
    return and(and(q1, q2), q3);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public QueryBasedQueryFilter and(QueryBasedQueryFilter q1, QueryBasedQueryFilter q2, QueryBasedQueryFilter q3, QueryBasedQueryFilter q4) {
    // Pairs the inputs into a balanced tree, (q1 and q2) and (q3 and q4), rather than chaining
    // from the left.
    return and(and(q1, q2), and(q3, q4));
  }
}
