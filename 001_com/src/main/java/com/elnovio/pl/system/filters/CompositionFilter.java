package com.elnovio.pl.system.filters;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.util.ArgCheck;

import org.apache.commons.lang.ArrayUtils;

/**
 * A QueryBasedQueryFilter that does composition of other QueryBasedQueryFilters.
 */
public class CompositionFilter implements QueryBasedQueryFilter, ParameterizedFilter {

  private DisplayKey _name;
  private QueryBasedQueryFilter[] _members;
  /**
   * The default is empty, so toString localizes without arguments unless parameters are given.
   */
  private Object[] _parameterValues = ArrayUtils.EMPTY_OBJECT_ARRAY;

  public CompositionFilter(DisplayKey name, QueryBasedQueryFilter q1) {
    init(name, new QueryBasedQueryFilter[] { q1 });
  }

  public CompositionFilter(DisplayKey name, QueryBasedQueryFilter q1, QueryBasedQueryFilter q2) {
    init(name, new QueryBasedQueryFilter[] { q1, q2 });
  }

  public CompositionFilter(DisplayKey name, QueryBasedQueryFilter q1, QueryBasedQueryFilter q2, QueryBasedQueryFilter q3) {
    init(name, new QueryBasedQueryFilter[] { q1, q2, q3 });
  }

  public CompositionFilter(DisplayKey name, QueryBasedQueryFilter q1, QueryBasedQueryFilter q2, QueryBasedQueryFilter q3, QueryBasedQueryFilter q4) {
    init(name, new QueryBasedQueryFilter[] { q1, q2, q3, q4 });
  }

  public CompositionFilter(DisplayKey name, QueryBasedQueryFilter q1, QueryBasedQueryFilter q2, QueryBasedQueryFilter q3, QueryBasedQueryFilter q4, QueryBasedQueryFilter q5) {
    init(name, new QueryBasedQueryFilter[] { q1, q2, q3, q4, q5 });
  }

  public CompositionFilter(DisplayKey name, QueryBasedQueryFilter[] members) {
    // init clones the array again, so later changes to the caller's array do not reach this
    // filter.
    init(name, (QueryBasedQueryFilter[]) members.clone());
  }

  public CompositionFilter(DisplayKey name, QueryBasedQueryFilter[] members, Object[] parameterValues) {
    init(name, (QueryBasedQueryFilter[]) members.clone());
    // The parameter array is kept as given, not copied. It may be null, which toString handles.
    _parameterValues = parameterValues;
  }

  /**
   * Apply this filter to a domain query.
   *
   * @param query          the domain query to be filtered
   * @return the filtered domain query object
   */
  public Query filterQuery(Query query) {
    // Members change the query in place, and their return values are ignored. Null members are
    // skipped.
    for (int i = 0; i < _members.length; i++) {
      QueryBasedQueryFilter member = _members[i];
      if (member != null) {
        member.filterQuery(query);
      }
    }
    return query;
  }

  /**
   * Apply this filter to a bean.
   *
   * @param bean the object to be filtered
   * @return true if the bean matches the filter, false otherwise
   */
  public boolean applyFilter(Object bean) {
    // This is an AND over the members. Null members are skipped, and no non-null members means
    // every bean passes.
    for (int i = 0; i < _members.length; i++) {
      QueryBasedQueryFilter member = _members[i];
      if (member != null) {
        if (!member.applyFilter(bean)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Display this QueryBasedQueryFilter for UI.
   *
   * @return the name of the QueryBasedQueryFilter for UI
   */
  public String toString() {
    Object[] parameters = getParameterValues();
    if (parameters == null || parameters.length == 0) {
      return _name.localize();
    }
    else {
      // The parameters fill the display key's placeholders.
      return _name.localize(parameters);
    }
  }

  public Object[] getParameterValues() {
    return _parameterValues;
  }

  /**
   * The real private constructor.
   *
   * @param name     the name of this QueryBasedQueryFilter
   * @param members  the member QueryBasedQueryFilters
   */
  private void init(DisplayKey name, QueryBasedQueryFilter[] members) {
    // Only the name is checked. Individual null members are allowed and skipped.
    ArgCheck.nonNull(name, "name");
    _name = name;
    _members = (QueryBasedQueryFilter[]) members.clone();
  }

}
