/*
 * Supplies the filter choices for consistency checks: one filter per check type, sorted in the
 * type's own order, preceded by an all filter with a localized label. The array is built on first
 * request and then shared by every instance.
 */
package gw.api.filters;

import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;

import gw.api.database.ConsistencyCheck;
import gw.api.util.CoreFilters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;

public class ConsistencyCheckTypelistFilterSet {    
  /**
   * Null until the first getFilters call; afterwards the same array is returned to every caller.
   */
  private static BeanBasedQueryFilter[] FILTERS;

  public BeanBasedQueryFilter[] getFilterOptions() {
    return getFilters();
  }

  final static CoreFilters.AllFilter NAMED_ALL_FILTER = new CoreFilters.AllFilter() {
    public String toString() {
      return PLDisplayKeys.Java_Web_ConsistencyCheck_AllCheckTypes.localize();
    }
  };

  /**
   * Synchronized so concurrent first calls cannot build or publish the array twice.
   */
  private static synchronized BeanBasedQueryFilter[] getFilters() {
    if (FILTERS == null) {
      final List typeKeyFilterSet = new ArrayList();
      
      CollectionUtils.forAllDo(ConsistencyCheckType.getAllTypeKeys(), new Closure() {
        public void execute(Object input){
          typeKeyFilterSet.add(new ConsistencyCheckTypelistFilter((ConsistencyCheckType)input));  
        }
      });
      
      Collections.sort(typeKeyFilterSet);
      // The all filter is inserted only after sorting because compareTo casts its argument to
      // ConsistencyCheckTypelistFilter, which the all filter is not.
      typeKeyFilterSet.add(0, NAMED_ALL_FILTER);
      FILTERS = (BeanBasedQueryFilter[]) (BeanBasedQueryFilter[]) typeKeyFilterSet.toArray(new BeanBasedQueryFilter[0]);
    }
    return FILTERS;
  }

  private static class ConsistencyCheckTypelistFilter implements BeanBasedQueryFilter, Comparable {
    ConsistencyCheckType _type;

    public ConsistencyCheckTypelistFilter(ConsistencyCheckType type) {
      _type = type;
    }

    public boolean applyFilter(Object obj) {
      if (obj instanceof ConsistencyCheck) {
        // Objects that are not a ConsistencyCheck are rejected; otherwise the check's type must
        // equal this filter's type.
        return _type.equals(((ConsistencyCheck) obj).getConsistencyCheckType());
      } else {
        return false;
      }
    }

    public int compareTo(Object o) {
      return _type.compareTo(((ConsistencyCheckTypelistFilter) o)._type);
    }

    public String toString() {
      return _type.getDisplayName();
    }
  }

}
