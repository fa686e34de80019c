/*
 * Defines three filters over SafeOrderedObjectMessageStatistics rows, each labelled by a display
 * key, and offers them as one fixed array through the FILTERSET instance. Each filter's toString
 * resolves its key to localized text, passing the parameter values as arguments only when there
 * are any; they stay the empty array here, so the plain key is used.
 */
package gw.api.admin;

import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.filters.ParameterizedFilter;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.lang.PublishInGosu;
import gw.pl.util.ArgCheck;

import org.apache.commons.lang.ArrayUtils;

@PublishInGosu
public class SOOMessageFilters implements ParameterizedFilter {
  /**
   * Display name for this filter
   */
  private DisplayKey _name;
  /**
   * Parameters for this filter
   */
  private Object[] _parameterValues = ArrayUtils.EMPTY_OBJECT_ARRAY;

  public SOOMessageFilters(DisplayKey name) {
    init(name);
  }

  public Object[] getParameterValues() {
    return _parameterValues;
  }

  private void init(DisplayKey name) {
    // Rejecting a null key here is what lets toString call getTag without a null check.
    ArgCheck.nonNull(name, "name");
    _name = name;
  }

  public String toString() {
    Object[] nameArgs = getParameterValues();
    if (nameArgs != null && nameArgs.length != 0) {
      return gw.api.locale.DisplayKey.get(_name.getTag(), nameArgs);
    } else {
      return gw.api.locale.DisplayKey.get(_name.getTag());
    }
  }

  public static final FilerSetClass FILTERSET = new FilerSetClass();

  public static final class FilerSetClass {
    public BeanBasedQueryFilter[] getFilterOptions() {
      return FILTERS;
    }
  }

  /**
   * Array order is the order the options are offered: failed, retry, unfinished. FilerSetClass
   * reads this field only when getFilterOptions is called, after static initialization has set it.
   */
  private static final BeanBasedQueryFilter[] FILTERS = {
      new Failed(),
      new Retry(),
      new Unfinished()};

  private static class Retry extends SOOMessageFilters implements BeanBasedQueryFilter {
    public Retry() {
      super(new DisplayKey("Java.Messaging.DestinationSOOFilters.SOORetry"));
    }

    /**
     * The cast means any argument that is not a statistics row throws ClassCastException.
     */
    public boolean applyFilter(Object obj) {
      SafeOrderedObjectMessageStatistics stats = (SafeOrderedObjectMessageStatistics) obj;
      return (stats.getRetryableError() > 0);
    }
  }

  private static class Failed extends SOOMessageFilters implements BeanBasedQueryFilter {
    public Failed() {
      super(new DisplayKey("Java.Messaging.DestinationSOOFilters.SOOFailed"));
    }

    public boolean applyFilter(Object obj) {
      SafeOrderedObjectMessageStatistics stats = (SafeOrderedObjectMessageStatistics) obj;
      // Matches rows with plain or retryable errors, so every row that Retry accepts is accepted
      // here too.
      return (stats.getError() > 0) || (stats.getRetryableError() > 0);
    }
  }

  private static class Unfinished extends SOOMessageFilters implements BeanBasedQueryFilter {
    public Unfinished() {
      super(new DisplayKey("Java.Messaging.DestinationSOOFilters.SOOUnfinished"));
    }

    /**
     * Accepts every row, so choosing this option adds no narrowing.
     */
    public boolean applyFilter(Object obj) {
      return true;
    }
  }
}
