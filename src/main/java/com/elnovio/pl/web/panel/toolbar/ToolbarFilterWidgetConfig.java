/*
 * Config for a toolbar filter holding a name, an iterator, cache-option and cache-key handles, and
 * optional width, minimum width and maximum width. Its only custom child is the filter value
 * widget's config, and it always reports that it could be editable. The nested listener runs when
 * the filter value changes. For each iterator of the parent filter widget, it sets the current
 * table filter to the value widget's attempted value and then invalidates that iterator's data.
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

public class ToolbarFilterWidgetConfig extends ToolbarRangeInputWidgetConfig implements IWidthSizing {
  private String _name;
  private ToolbarFilterValueWidgetConfig _rangeValueWidgetConfig;
  private IMethodHandle _cacheOptions;
  private IMethodHandle _cacheKey;
  private String _iterator;
  private String _width;
  private String _minWidth;
  private String _maxWidth;

  public String getName() {
    return _name;
  }

  @Override
  public Optional<String> getWidth() {
    // An unset width is returned as an empty Optional rather than null.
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

  public String getIterator() {
    return _iterator;
  }

  public IMethodHandle getCacheOptions() {
    return _cacheOptions;
  }

  public IMethodHandle getCacheKey() {
    return _cacheKey;
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<PCFElementConfig> getCustomChildren() {
    // Returns a new one-element list each call; an unset value config gives a list holding null.
    return Lists.newArrayList(_rangeValueWidgetConfig);
  }

  @Override
  public boolean couldBeEditable() {
    return true;
  }

  public static class ToolbarFilterPOCActionListener extends ChangeIteratorDisplayEntriesActionListener implements CustomActionListener {

    @Override
    public void onAction_impl(SymbolProviderElement eventSource, WidgetEvent event) {
      // The event source must be the filter value widget, and its parent the filter widget.
      ToolbarFilterValueWidget valueWidget = (ToolbarFilterValueWidget) eventSource;
      ToolbarFilterWidget filterWidget = (ToolbarFilterWidget) eventSource.getParent();
      for ( IteratorWidget iteratorWidget: getIteratorWidget(eventSource) ) {
        // Uses the attempted value rather than the model value, since setModelValue only records
        // the choice.
        filterWidget.setCurrentTableFilter(iteratorWidget, valueWidget.getAttemptedFilterValue());
        iteratorWidget.invalidateIteratorData();
      }
    }

    @Override
    protected List<IteratorWidget> getIteratorWidget(SymbolProviderElement eventSource) {
      return ((ToolbarFilterWidget)eventSource.getParent()).getIteratorWidgets();
    }

    @Override
    public CustomActionListenerType getActionListenerType() {
      return CustomActionListenerType.ToolbarFilterPOC;
    }
  }
}
