/*
 * Supplies a fixed set of named filters over per-object message statistics for the UI. Each
 * private subclass passes a display key to the base constructor, and toString shows that key's
 * localized text. Each subclass implements applyFilter by casting its argument to
 * SafeOrderedObjectMessageStatistics and testing the error counters. FILTERS holds one instance of
 * each subclass, and FILTERSET hands that same array out through getFilterOptions.
 */
package gw.api.admin;

import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.filters.ParameterizedFilter;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.util.ArgCheck;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import org.apache.commons.lang.ArrayUtils;

@PublishInGosu
public class SOOMessageFilters implements ParameterizedFilter
{
  private DisplayKey _name;
  private Object[] _parameterValues = ArrayUtils.EMPTY_OBJECT_ARRAY;

  @Scriptable(ScriptabilityModifier.UI)
  public SOOMessageFilters(DisplayKey name)
  {
    init(name);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public Object[] getParameterValues()
  {
    return _parameterValues;
  }

  private void init(DisplayKey name)
  {
    // A null key is rejected here, so toString can call localize on _name without a check of its
    // own.
    ArgCheck.nonNull(name, "name");
    _name = name;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public String toString()
  {
    Object[] nameArgs = getParameterValues();

    // With the default empty array the no-argument localize is used; the argument form applies
    // only when parameter values are present.
    if (nameArgs == null || nameArgs.length == 0)
      return _name.localize();
    else
      return _name.localize(nameArgs);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static final FilerSetClass FILTERSET = new FilerSetClass();

  public static final class FilerSetClass
  {
    public BeanBasedQueryFilter[] getFilterOptions()
    {
      return FILTERS;
    }
  }

  /**
   * getFilterOptions returns this array itself, in this order (Failed, Retry, Unfinished), so
   * every caller shares these instances.
   */
  @Scriptable(ScriptabilityModifier.UI)
  private static final BeanBasedQueryFilter[] FILTERS =
  {
    new Failed(),
    new Retry(),
    new Unfinished(),
  };

  private static class Retry
    extends SOOMessageFilters
    implements BeanBasedQueryFilter
  {
    public Retry()
    {
      super(PLDisplayKeys.Java_Messaging_DestinationSOOFilters_SOORetry);
    }

    @Override
    public boolean applyFilter(Object obj)
    {
      SafeOrderedObjectMessageStatistics stats = (SafeOrderedObjectMessageStatistics) obj;
      // Matches only rows with a positive retryable count; any object that is not
      // SafeOrderedObjectMessageStatistics fails with ClassCastException.
      return stats.getRetryableError() > 0;
    }
  }

  private static class Failed
    extends SOOMessageFilters
    implements BeanBasedQueryFilter
  {
    public Failed()
    {
      super(PLDisplayKeys.Java_Messaging_DestinationSOOFilters_SOOFailed);
    }

    @Override
    public boolean applyFilter(Object obj)
    {
      SafeOrderedObjectMessageStatistics stats = (SafeOrderedObjectMessageStatistics) obj;
      // Broader than Retry: error=2 with retryable=0 passes here but not in Retry.
      return stats.getError() > 0 || stats.getRetryableError() > 0;
    }
  }

  private static class Unfinished
    extends SOOMessageFilters
    implements BeanBasedQueryFilter
  {
    public Unfinished()
    {
      super(PLDisplayKeys.Java_Messaging_DestinationSOOFilters_SOOUnfinished);
    }

    @Override
    public boolean applyFilter(Object obj)
    {
      // Accepts every row, so this option shows the statistics unfiltered.
      return true;
    }
  }

}
