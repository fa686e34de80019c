/*
 * Builds and caches the option list for filtering consistency checks by check type. The list holds
 * an "all" entry first, then one filter per type key, sorted by type order. The array is built on
 * the first request under the class lock. Every later call returns that same instance.
 */
package gw.api.filters;

import com.elnovio.pl.system.filters.BeanBasedQueryFilter;

import gw.api.database.ConsistencyCheck;
import gw.api.locale.DisplayKey;
import gw.api.util.CoreFilters;
import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import typekey.ConsistencyCheckType;

public class ConsistencyCheckTypelistFilterSet {

  /**
   * Null until the first getFilters call, then shared by every instance of the class.
   */
  private static BeanBasedQueryFilter[] FILTERS;

  public BeanBasedQueryFilter[] getFilterOptions() {
    return getFilters();
  }

  /**
   * The label is looked up on each toString call rather than once at construction.
   */
  static final CoreFilters.AllFilter NAMED_ALL_FILTER = new CoreFilters.AllFilter()
    {
      @Override
      public String toString() {
        return DisplayKey.get("Java.Web.ConsistencyCheck.AllCheckTypes");
      }
    };

  /**
   * Synchronized so that concurrent first calls build the array only once. Callers all receive the
   * shared array, so changing its contents changes every later result.
   */
  private synchronized static BeanBasedQueryFilter[] getFilters() {
    if (FILTERS == null) {
      final List typeKeyFilterSet = new ArrayList<BeanBasedQueryFilter>();
      CollectionUtils.forAllDo(ConsistencyCheckType.getAllTypeKeys(), new Closure() {

        public void execute(Object input) {
          typeKeyFilterSet.add(new ConsistencyCheckTypelistFilter((ConsistencyCheckType) input));
        }
      });
      // The sort must run before the "all" entry is added. Otherwise compareTo would cast that
      // entry to ConsistencyCheckTypelistFilter and fail.
      Collections.sort(typeKeyFilterSet);
      typeKeyFilterSet.add(0, NAMED_ALL_FILTER);

      FILTERS = (BeanBasedQueryFilter[]) typeKeyFilterSet.toArray(new BeanBasedQueryFilter[typeKeyFilterSet.size()]);
    }

    return FILTERS;
  }

  private static class ConsistencyCheckTypelistFilter implements BeanBasedQueryFilter, Comparable {
    ConsistencyCheckType _type;

    public ConsistencyCheckTypelistFilter(ConsistencyCheckType type) {
      _type = type;
    }

    /**
     * Objects that are not ConsistencyCheck, null included, never match.
     */
    public boolean applyFilter(Object obj) {
      if (obj instanceof ConsistencyCheck) {
        return _type.equals(((ConsistencyCheck) obj).getConsistencyCheckType());
      } else {
        return false;
      }
    }

    public int compareTo(Object o) {
      return _type.compareTo(((ConsistencyCheckTypelistFilter)o)._type);
    }

    public String toString() {
      return _type.getDisplayName();
    }
  }
}
