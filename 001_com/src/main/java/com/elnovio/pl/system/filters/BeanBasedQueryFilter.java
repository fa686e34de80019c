package com.elnovio.pl.system.filters;

import com.elnovio.commons.metadata.types.IQueryFilter;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is an interface for filters which can be applied in memory to collections of domain objects.
 * This should be a base class or interface for any filter which is applied "in memory".
 */
@PublishInGosu
public interface BeanBasedQueryFilter extends IQueryFilter {

  /**
   * Apply the filter to a domain object.
   * @param bean The bean to be tested
   * @return true if the bean matches the filter, false otherwise
   */
  @Scriptable
  boolean applyFilter(Object bean);

  /**
   * These are static helpers only. The private constructor prevents instances.
   */
  class Util {
    /**
     * Apply this filter to the elements in an array and return those that pass the filter.
     */
    public static List filterArray(Object[] unfilteredArray, BeanBasedQueryFilter filter) {
      // Arrays.asList wraps the array without copying it. The result is always a new list.
      return filterList(Arrays.asList(unfilteredArray), filter);
    }

    /**
     * Apply this filter to the elements in a list and return those that pass the filter.
     */
    public static List filterList(List list, BeanBasedQueryFilter filter) {
      List result = new ArrayList();
      // Input order is kept. An empty input gives an empty list.
      final int n = list.size();
      for (int i = 0; i < n; i++) {
        Object object = list.get(i);
        if (filter.applyFilter(object)) {
          result.add(object);
        }
      }
      return result;
    }

    private Util() {
    }
  }
}
