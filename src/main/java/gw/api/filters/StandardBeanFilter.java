package gw.api.filters;

import gw.lang.PublishInGosu;
import gw.pl.util.ArgCheck;

import java.util.function.Supplier;

/**
 * A filter that can be applied to lists of objects in memory.  "Bean" in this context is a misnomer; this filter
 * type can be applied to any kind of object (DB type or non-DB type).
 * <p/>
 * For filters on lists that must return queries, use {@link StandardQueryFilter}, since the application of this
 * filter type to query-only lists will fail.
 */
@PublishInGosu
public class StandardBeanFilter implements IBeanFilter {

  private final Supplier<String> _displayNameSupplier;
  private final ObjectFilter _listFilter;

  public StandardBeanFilter(String name, ObjectFilter listFilter) {
    // Only the supplier is checked, so a null name is accepted and toString then returns null.
    this(() -> name, listFilter);
  }

  /**
   * Both arguments are checked non-null here, so applyFilter and toString rely on them.
   */
  public StandardBeanFilter(Supplier<String> displayNameSupplier, ObjectFilter listFilter) {
    ArgCheck.nonNull(displayNameSupplier, "displayNameSupplier");
    ArgCheck.nonNull(listFilter, "listFilter");

    _displayNameSupplier = displayNameSupplier;
    _listFilter = listFilter;
  }

  @Override
  public boolean applyFilter(Object obj) {
    return _listFilter.accept(obj);
  }

  @Override
  public String toString() {
    // The supplier runs on every call, so a changing name shows up.
    return _displayNameSupplier.get();
  }

  public interface ObjectFilter {
    boolean accept(Object obj);
  }
}
