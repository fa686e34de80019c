/*
 * Wraps a caller-supplied ObjectFilter as a named bean filter: applyFilter hands each object to
 * accept, and toString returns the name as the label. The ObjectFilter must be non-null at
 * construction; the name is not checked.
 */
package gw.api.filters;

import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.util.ArgCheck;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public class StandardBeanFilter implements BeanBasedQueryFilter {
  private final String _name;
  private final ObjectFilter _listFilter;

  @Scriptable
  public StandardBeanFilter(String name, ObjectFilter listFilter) {
    ArgCheck.nonNull(listFilter, "listFilter");
    _name = name;
    _listFilter = listFilter;
  }

  public boolean applyFilter(Object obj) {
    return _listFilter.accept(obj);
  }

  public String toString() {
    return _name;
  }

  public static interface ObjectFilter {
    @Scriptable
    public boolean accept(Object obj);
  }
}
