package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.commons.metadata.types.IQuerySelectedFilter;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.filters.IFilter;
import org.apache.commons.collections.CollectionUtils;
import gw.pl.exception.GWConfigurationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.ObjectUtils;

/**
 * Filter dropdown for a toolbar. Each associated iterator stores the selection in its settings
 * under this widget's name, and every associated iterator is expected to hold the same selection.
 */
public final class ToolbarFilterWidget extends ToolbarRangeInputWidget<ToolbarFilterWidgetConfig> {
  /** List of filters provided by this widget's configuration */
  private List<TableFilterWrapper> _tableFilters;
  /** Filter to use by default */
  private TableFilterWrapper _defaultFilter;
  /** The IteratorWidgets associated with this filter */
  private List<IteratorWidget> _iteratorWidgets;

  public ToolbarFilterWidget(ToolbarFilterWidgetConfig config) {
    super(config);
  }

  @Override
  protected void onEnter() {
    // The iterator list is created here, so setIteratorWidget and the other accessors need the
    // widget to have been entered first.
    super.onEnter();

    _iteratorWidgets = new ArrayList<>(1);
    if(getParent() instanceof IteratorWidget) {
      IteratorWidget iterator = (IteratorWidget)getParent();
      _iteratorWidgets.add(iterator);
      // When placed directly inside an iterator, the widget binds to it at once, rebuilds the
      // options and drops a selection stored under an older cache key.
      initTableFilters(iterator, true, true);
    }
  }


  @Override
  protected boolean onPreRender(boolean visible) {
    boolean b = super.onPreRender(visible);
    if (getParent() != _iteratorWidgets) {
      refreshBeforeRender();
    }
    return b;
  }

  // Called to refresh the options, optimize by calling on parent visibility change instead of checking visiblity
  // for every child from the down up
  public void refreshBeforeRender() {
    // With cached options nothing is re-evaluated before render. Otherwise only the first iterator
    // triggers a rebuild; the others just revalidate against the new list.
    if (!isCacheOptions()) {
      List<IteratorWidget> iterators = _iteratorWidgets;
      for (int i = 0; i < iterators.size(); i++) {
        initTableFilters(iterators.get(i), false, i == 0);
      }
    }
  }

  private boolean isCacheOptions() {
    IMethodHandle handler = getConfig().getCacheOptions();
    // A missing handle, or a result other than Boolean.TRUE, means options are not cached.
    return handler != null && (Boolean.TRUE.equals(handler.invoke(this)));
  }

  public String getCacheKey() {
    return ExpressionUtil.asStringOrNull(getConfig().getCacheKey(), this);
  }

  @Override
  public boolean isWidgetVisible(boolean renderedOnly, RenderContext renderContext, Boolean parentEditable) {
    // do not render the filter when it has no options
    return !CollectionUtils.isEmpty(_tableFilters) && super.isWidgetVisible(renderedOnly, renderContext, parentEditable);
  }

  /**
   * Rebuilds the options from visible child options and groups, in child order. Each wrapper
   * records the cache key current at build time.
   */
  private void rebuildFilterList() {
    _tableFilters = new ArrayList<>();
    _defaultFilter = null;

    String cacheKey = getCacheKey();
    Iterator it = iterateChildren();
    while (it.hasNext()) {
      Object child = it.next();
      if (child instanceof ToolbarFilterOptionElement) {
        ToolbarFilterOptionElement option = (ToolbarFilterOptionElement) child;
        if (option.isVisible()) {
          TableFilterWrapper filterWrapper = new TableFilterWrapper(option.getFilter(), cacheKey, option.getLabel());
          _tableFilters.add(filterWrapper);
          // If several options are marked select-on-enter, the last one wins.
          if (option.isSelectOnEnter()) {
            _defaultFilter = filterWrapper;
          }
        }
      } else if (child instanceof ToolbarFilterOptionGroupElement) {
        ToolbarFilterOptionGroupElement optionGrp = (ToolbarFilterOptionGroupElement) child;
        if (optionGrp.isVisible()) {
          IFilter[] filters = optionGrp.getFilters();
          for (IFilter filter : filters) {
            TableFilterWrapper filterWrapper = new TableFilterWrapper(filter, cacheKey);
            _tableFilters.add(filterWrapper);
            // Any IQuerySelectedFilter in a group becomes the default. It also overrides an
            // earlier option or group, and the last match wins.
            if (filter instanceof IQuerySelectedFilter){
              _defaultFilter = filterWrapper;
            }
          }
        }
      }
    }
  }
  /**
   * Order matters: the list is rebuilt first so that revalidation searches the fresh options. A
   * stale selection is then dropped, and only after that is a default applied.
   */
  private void initTableFilters(IteratorWidget iterator, boolean bClearInvalidSessionCache, boolean bRebuildFilterList) {
    if(bRebuildFilterList) {
      rebuildFilterList();
    }
    if (bClearInvalidSessionCache) {
        // if the cache key has changed since we last put a filter selection in the session then clear the filter 
        TableFilterWrapper lastSelectedOption = getCurrentTableFilter(iterator);
        if (lastSelectedOption != null &&
            ! ObjectUtils.equals(lastSelectedOption.getCacheKey(), getCacheKey())) {
          setCurrentTableFilter(iterator, (TableFilterWrapper) null);
        }
      }

    // The filter might have changed. Let's make sure we're storing the new instance in this toolbar
    TableFilterWrapper currentFilter = getCurrentTableFilter(iterator);
    if (currentFilter != null) {
      // Revalidate in case that the option is not there anymore.
      currentFilter = validateFilter(currentFilter);
      // Stores the matching instance from the new list, or null if it is gone, so the fallback
      // below applies.
      setCurrentTableFilter(iterator, currentFilter);
    }

    // No current filter set, so let's setup one
    if (currentFilter == null) {
      // The first-option fallback only applies after a rebuild. With no options at all, the
      // selection is set to null.
      if (bRebuildFilterList) {
        if (_defaultFilter == null && _tableFilters.size() > 0) {
          //  no default filter flag, use first filter as default
          _defaultFilter = _tableFilters.get(0);
        }
      }
      setCurrentTableFilter(iterator, _defaultFilter);
    }
  }

  /**
   * find the current filter in the list of filters provided by the filter config in case it has been replaced.
   * If the filter is not found, return null.
   *
   * Two criterion for filters to be considered equal:
   *  - They have the same class
   *  - The label, if any, is the same
   * @param wrapper wrapper for the filter to find in our option list
   * @return the matching option, or null if there is none
   */
  TableFilterWrapper validateFilter(TableFilterWrapper wrapper) {
    // Labels are evaluated before comparing. Two null labels count as equal, and the first
    // matching option in list order is returned.
    IFilter filter = wrapper.getFilter();
    String label = ExpressionUtil.asStringOrNull(wrapper.getLabel(), this);
    for (TableFilterWrapper item : _tableFilters) {
      IFilter f = item.getFilter();
      if(f.getClass().equals(filter.getClass()) && ObjectUtils.equals(ExpressionUtil.asStringOrNull(item.getLabel(), this), label)) {
        return item;
      }
    }
    return null;
  }

  List<TableFilterWrapper> getTableFilters() {
    return _tableFilters;
  }


  TableFilterWrapper getDefaultTableFilter() {
    return _defaultFilter;
  }

  /**
   * Returns null when no iterator is associated. Extra iterators are only cross-checked when
   * assertions are enabled.
   */
  protected TableFilterWrapper getCurrentTableFilter() {
    TableFilterWrapper currentFilter = null;
    for(int i = 0; i < _iteratorWidgets.size(); i++) {
      IteratorWidget iteratorWidget = _iteratorWidgets.get(i);
      if(i == 0) {
        currentFilter = getCurrentTableFilter(iteratorWidget);
      } else {
        assert ObjectUtils.equals(currentFilter, getCurrentTableFilter(iteratorWidget));
      }
    }
    return currentFilter;
  }

  private TableFilterWrapper getCurrentTableFilter(IteratorWidget iteratorWidget) {
    return iteratorWidget.getSettings().getFilter(this.getName());
  }

  void setCurrentTableFilter(TableFilterWrapper filter) {
    for(IteratorWidget iteratorWidget: _iteratorWidgets) {
      setCurrentTableFilter(iteratorWidget, filter);
    }
  }

  void setCurrentTableFilter(IteratorWidget iteratorWidget, TableFilterWrapper filter) {
    IteratorWidgetSettings settings = iteratorWidget.getSettings();
    settings.setFilter(this.getName(), filter, iteratorWidget);
  }

  /**
   * Always editable, overriding the editable-expression check in ToolbarInputWidget.
   */
  @Override
  public boolean getEditableValue(Boolean parentEditable) {
    return true;
  }

  List<IteratorWidget> getIteratorWidgets() {
    return _iteratorWidgets;
  }

  public String getName() {
    return this.getConfig().getName();
  }

  /**
   * for debugging
   * @param wrapper wrapper for the filter to return name of
   * @return the filter's class and label as a string
   */
  String getFullFilterName(TableFilterWrapper wrapper )
  {
    // A missing wrapper or filter gives "". Otherwise a filter class a.b.OpenFilter with label
    // "Open" gives "OpenFilter/Open".
    if (wrapper == null) {
      return "";
    }
    IFilter filter = wrapper.getFilter();
    return filter == null ? "" : ClassUtils.getShortClassName(filter.getClass()) + '/' + ExpressionUtil.asStringOrEmpty(wrapper.getLabel(), this);
  }

  public String getIteratorId() {
    return this.getConfig().getIterator();
  }

  public void setIteratorWidget(IteratorWidget iteratorWidget) {
    assert isEntered();
    // All iterators must share one configuration. A newcomer first receives the existing
    // selection, so the stored filters stay equal across iterators.
    if(!_iteratorWidgets.isEmpty()) {
      if(_iteratorWidgets.get(0).getConfig() != iteratorWidget.getConfig()) {
        throw new GWConfigurationException(this + " can't associated with multiple iterator configurations.");
      }
      setCurrentTableFilter(iteratorWidget, getCurrentTableFilter());
    }
    // Only the first iterator rebuilds the options. The iterator is added afterwards, so size() is
    // still the count before this one.
    initTableFilters(iteratorWidget, true, _iteratorWidgets.size() == 0);
    _iteratorWidgets.add(iteratorWidget);
  }

  public void removeIteratorWidget(IteratorWidget iteratorWidget) {
    // Throws if the iterator was never associated, or was already removed.
    if(!_iteratorWidgets.remove(iteratorWidget)) {
      throw new RuntimeException(iteratorWidget + " is not associated with filter " + this);
    }
  }
}
