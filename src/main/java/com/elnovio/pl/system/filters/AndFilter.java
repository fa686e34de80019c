package com.elnovio.pl.system.filters;

import com.elnovio.pl.system.database.Query;
import com.elnovio.util.ArgCheck;

import org.apache.commons.lang.ArrayUtils;

/**
 * A QueryBasedQueryFilter that does logical AND composition of two QueryBasedQueryFilters.
 */
public class AndFilter implements QueryBasedQueryFilter, ParameterizedFilter {

  private QueryBasedQueryFilter _q1;
  private QueryBasedQueryFilter _q2;

  /**
   * Constructor.
   *
   * @param q1    the first QueryBasedQueryFilter
   * @param q2    the second QueryBasedQueryFilter
   */
  public AndFilter(QueryBasedQueryFilter q1, QueryBasedQueryFilter q2) {
    ArgCheck.nonNull(q1, "q1");
    ArgCheck.nonNull(q2, "q2");
    _q1 = q1;
    _q2 = q2;
  }

  /**
   * Apply this filter to a domain query.
   *
   * @param query          the domain query to be filtered
   * @return the filtered domain query object
   */
  public Query filterQuery(Query query) {
    // Both filters receive the same incoming query. When the first returns null, the second is not
    // applied and null is returned.
    Query result = _q1.filterQuery(query);
    if (result != null) {
      result = _q2.filterQuery(query);
    }
    return result;  
  }

  /**
   * Apply this filter to a bean.
   *
   * @param bean     the object to be filtered
   *
   * @return true if the bean matches the filter, false otherwise
   */
  public boolean applyFilter(Object bean) {
    // This short-circuits: the second filter is not consulted for beans the first rejects.
    return _q1.applyFilter(bean) && _q2.applyFilter(bean);
  }

  public Object[] getParameterValues() {
    Object[] q1Params = getParameterValues(_q1);
    Object[] q2Params = getParameterValues(_q2);
    // The first filter's parameters come first. For example, 2 and 1 values give a 3-element
    // array.
    if ((q1Params.length > 0) && (q2Params.length > 0)) {
      Object[] params = new Object[q1Params.length + q2Params.length];
      System.arraycopy(q1Params, 0, params, 0, q1Params.length);
      System.arraycopy(q2Params, 0, params, q1Params.length, q2Params.length);
      return params;
    }
    else {
      // When one side has no parameters, the other side's array itself is returned, not a copy.
      return q1Params.length > 0 ? q1Params : q2Params;
    }
  }

  protected QueryBasedQueryFilter getQ1() {
    return _q1;
  }

  protected QueryBasedQueryFilter getQ2() {
    return _q2;
  }

  /**
   * Get the parameter values of a QueryBasedQueryFilter if it is Parameterized.
   *
   * @param  q  the query based query filter
   * @return  the parameters of the query query filter
   */
  private Object[] getParameterValues(QueryBasedQueryFilter q) {
    // Filters that are not parameterized contribute no parameters.
    return(q instanceof ParameterizedFilter) ? ((ParameterizedFilter)q).getParameterValues() : ArrayUtils.EMPTY_OBJECT_ARRAY;
  }
  
}
