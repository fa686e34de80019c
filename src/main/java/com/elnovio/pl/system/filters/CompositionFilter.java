/*
 * Combines a fixed list of query filters into one that applies all of them: filterQuery lets each
 * member add its restrictions to the same query in order, and applyFilter accepts an object only
 * when every member does. Null members are skipped in both. The display name comes from a display
 * key, optionally given the parameter values as arguments.
 */
package com.elnovio.pl.system.filters;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.pl.util.ArgCheck;

import org.apache.commons.lang.ArrayUtils;

public class CompositionFilter implements QueryBasedQueryFilter, ParameterizedFilter {

  private DisplayKey _name;
  private QueryBasedQueryFilter[] _members;
  /**
   * Defaults to empty so toString uses the bare key unless parameter values are passed to the last
   * constructor.
   */
  private Object[] _parameterValues = ArrayUtils.EMPTY_OBJECT_ARRAY;

  public CompositionFilter(DisplayKey name, QueryBasedQueryFilter q1) {
    init(name, new QueryBasedQueryFilter[]{q1});
  }

  public CompositionFilter(DisplayKey name, QueryBasedQueryFilter q1, QueryBasedQueryFilter q2) {
    init(name, new QueryBasedQueryFilter[]{q1, q2});
  }

  public CompositionFilter(DisplayKey name, QueryBasedQueryFilter q1, QueryBasedQueryFilter q2, QueryBasedQueryFilter q3) {
    init(name, new QueryBasedQueryFilter[]{q1, q2, q3});
  }

  public CompositionFilter(DisplayKey name, QueryBasedQueryFilter q1, QueryBasedQueryFilter q2, QueryBasedQueryFilter q3, QueryBasedQueryFilter q4) {
    init(name, new QueryBasedQueryFilter[]{q1, q2, q3, q4});
  }

  public CompositionFilter(DisplayKey name, QueryBasedQueryFilter q1, QueryBasedQueryFilter q2, QueryBasedQueryFilter q3, QueryBasedQueryFilter q4, QueryBasedQueryFilter q5) {
    init(name, new QueryBasedQueryFilter[]{q1, q2, q3, q4, q5});
  }

  public CompositionFilter(DisplayKey name, QueryBasedQueryFilter[] members) {
    init(name, members.clone());
  }

  public CompositionFilter(DisplayKey name, QueryBasedQueryFilter[] members, Object[] parameterValues) {
    init(name, members.clone());
    // The parameter array is stored as given, not copied, unlike the members array.
    _parameterValues = parameterValues;
  }

  /**
   * Apply this composition filter to the provided query.
   * This implements <code>QueryBasedQueryFilter</code>.
   */
  public Query filterQuery(Query query) {
    for (int i = 0; i < _members.length; ++i) {
      QueryBasedQueryFilter member = _members[i];
      // null members are allowed too
      if (member != null) {
        // The member's return value is ignored; each member is expected to add its restrictions to
        // the passed query itself.
        member.filterQuery(query);
      }
    }
		return query;
	}

  /**
   * Apply this composition filter to the provided row of application
   * objects. This implements <code>BeanBasedQueryFilter</code>.
   */
  public boolean applyFilter(Object obj) {
    for (int i = 0; i < _members.length; ++i) {
      QueryBasedQueryFilter member = _members[i];
      // null members are allowed too
      if (member != null && !member.applyFilter(obj)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Provide a descriptive toString with the localized
   * name of the composition filter.
   */
  public String toString() {
    Object[] nameArgs = getParameterValues();
    // Null or empty parameters look up the key alone; otherwise the values are passed along with
    // the key as arguments.
    if(nameArgs == null || nameArgs.length == 0) {
      return gw.api.locale.DisplayKey.get(_name.getTag());
    }else{
      return gw.api.locale.DisplayKey.get(_name.getTag(), nameArgs);
    }
  }

  /**
   * This implements <code>ParameterizedFilter</code>.
   */
  public Object[] getParameterValues() {
    return _parameterValues;
  }

  private void init(DisplayKey name, QueryBasedQueryFilter[] queryFilters) {
    // Rejects a null name; a null members array has already failed at clone in the array
    // constructors.
    ArgCheck.nonNull(name, "name");
    _name = name;
    _members = queryFilters.clone();
  }


}
