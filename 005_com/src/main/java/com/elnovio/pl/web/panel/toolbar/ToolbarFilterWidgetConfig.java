/*
 * Holds the configuration for a toolbar filter: its name, the id of the iterator it filters, two
 * expressions for caching options, optional width bounds and one nested value-widget config. The
 * nested listener runs when the value widget fires. It stores the attempted filter value on every
 * iterator linked to the parent ToolbarFilterWidget and then invalidates each iterator's data.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.google.common.collect.Lists;
import com.elnovio.pl.web.action.CustomActionListener;
import com.elnovio.pl.web.action.CustomActionListenerType;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.iterator.ChangeIteratorDisplayEntriesActionListener;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.util.List;
import java.util.Optional;

public class ToolbarFilterWidgetConfig extends ToolbarRangeInputWidgetConfig implements IWidthSizing
{
  private String _name;
  private ToolbarFilterValueWidgetConfig _rangeValueWidgetConfig;
  /**
   * ToolbarFilterWidget.isCacheOptions counts this as on only when invoking it returns
   * Boolean.TRUE. A null handle therefore means options are rebuilt before every render.
   */
  private IMethodHandle _cacheOptions;
  /**
   * ToolbarFilterWidget turns the result into a string and stamps it on each TableFilterWrapper.
   * On entry, a stored selection whose key differs from the current one is cleared.
   */
  private IMethodHandle _cacheKey;
  private String _iterator;
  /**
   * Unset width bounds are reported as an empty Optional by the getters below.
   */
  private String _width;
  private String _minWidth;
  private String _maxWidth;

  public String getName()
  {
    return _name;
  }

  @Override
  public Optional<String> getWidth() {
    return Optional.ofNullable(_width);
  }

  @Override
  public Optional<String> getMinWidth() {
    return Optional.ofNullable(_minWidth);
  }

  @Override
  public Optional<String> getMaxWidth() {
    return Optional.ofNullable(_maxWidth);
  }

  /** id of iterator to filter */
  public String getIterator()
  {
    return _iterator;
  }

  /** if true then the options are cached and not evaluated until assigned. Defaults to false. */
  public IMethodHandle getCacheOptions()
  {
    return _cacheOptions;
  }

  /** evaluates to an object that identifies a configuration of the filter options. When the cache key
   * changes then the filter options are re-evaluated, so cache it only when you know the configuration won't
   * change. */
  public IMethodHandle getCacheKey()
  {
    return _cacheKey;
  }

  public ToolbarFilterValueWidgetConfig getRangeValueWidgetConfig()
  {
    return _rangeValueWidgetConfig;
  }

  @Override
  public List<PCFElementConfig> getCustomChildren() {
    // Returns a new mutable list holding just the value-widget config.
    return Lists.<PCFElementConfig>newArrayList(_rangeValueWidgetConfig);
  }

  @Override
  public boolean couldBeEditable() {
    // Unconditional, matching ToolbarFilterWidget.getEditableValue, which also always returns
    // true.
    return true;
  }

  public static class ToolbarFilterPOCActionListener extends ChangeIteratorDisplayEntriesActionListener implements CustomActionListener
  {
    @Override
    public void onAction_impl(SymbolProviderElement eventSource, WidgetEvent event)
    {
      // Both casts assume the event comes from a ToolbarFilterValueWidget whose parent is a
      // ToolbarFilterWidget; any other source throws ClassCastException.
      ToolbarFilterValueWidget valueWidget = (ToolbarFilterValueWidget) eventSource;

      ToolbarFilterWidget filterWidget = (ToolbarFilterWidget) eventSource.getParent();
      // Uses the override below, so the loop covers every iterator linked to the filter, not just
      // one.
      for(IteratorWidget iteratorWidget: getIteratorWidget(eventSource)) {
        filterWidget.setCurrentTableFilter(iteratorWidget, valueWidget.getAttemptedFilterValue());
        // Invalidated after the filter is set so that the next data load sees the new selection.
        iteratorWidget.invalidateIteratorData();
      }
    }

    @Override
    protected List<IteratorWidget> getIteratorWidget(SymbolProviderElement eventSource) {
      // Returns the filter widget's own list, not a copy.
      return ((ToolbarFilterWidget)eventSource.getParent()).getIteratorWidgets();
    }

    @Override
    public CustomActionListenerType getActionListenerType()
    {
      return CustomActionListenerType.ToolbarFilterPOC;
    }
  }
}
