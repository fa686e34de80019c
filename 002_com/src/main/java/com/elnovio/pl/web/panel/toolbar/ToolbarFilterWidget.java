/*
 * Provides a toolbar dropdown that chooses which query filter applies to one or more iterator
 * widgets. The options are rebuilt into _tableFilters from the visible child option and
 * option-group elements. The default option is one flagged select-on-enter or marked as a selected
 * filter; failing that, the first option is used. The chosen filter is stored in each iterator's
 * settings under this widget's name, and all associated iterators are set to the same value.
 * onEnter creates _iteratorWidgets, so the filter accessors depend on it having run. The nested
 * value widget exposes the option list as its range.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.commons.metadata.types.IQuerySelectedFilter;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.find.PCFIteratorConfigUtil;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.RangeValueWidget;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import org.apache.commons.collections.CollectionUtils;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWConfigurationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Represents a dropdown for controlling the table filter of a containing ToolbarElement
 *
 */
public final class ToolbarFilterWidget extends ToolbarRangeInputWidget {

  /**
   * Null until the first rebuild. isWidgetVisible treats null or empty as hidden.
   */
  private List<TableFilterWrapper> _tableFilters;
  /**
   * Stays null when there are no options.
   */
  private TableFilterWrapper _defaultFilter;
  /**
   * Iterators that share this filter. The first one is the reference when reading the current
   * selection.
   */
  private List<IteratorWidget> _iteratorWidgets;

  public ToolbarFilterWidget(ToolbarFilterWidgetConfig config) {
    super(config);
  }

  /**
   * Builds the value widget from its config and adds each child config's element in config order.
   */
  public ValueWidget createValueWidget(PCFVerificationContext context) {
    ToolbarFilterValueWidgetConfig valueConfig = getConfig().getRangeValueWidgetConfig();
    ToolbarFilterValueWidget valueWidget = new ToolbarFilterValueWidget(valueConfig);
    for (ListIterator<PCFElementConfig> childConfigs = valueConfig.iterateChildren() ; childConfigs.hasNext() ; )
      valueWidget.add(childConfigs.next().buildSinglePCFElement());
    return valueWidget;
  }

  private ToolbarFilterWidgetConfig getConfig() {
    return (ToolbarFilterWidgetConfig) getCompiledElement();
  }

  /**
   * When placed directly inside an iterator, the widget associates with it at once. This rebuilds
   * the options and drops a cached selection whose key no longer matches.
   */
  protected void onEnter() {
    super.onEnter();
    _iteratorWidgets = new ArrayList<IteratorWidget>(1);
    if (getParent() instanceof IteratorWidget) {
      IteratorWidget iterator = (IteratorWidget) getParent();
      _iteratorWidgets.add(iterator);
      initTableFilters(iterator, true, true);
    }
  }

  protected boolean onPreRender(RenderContext context, boolean visible) {
    boolean result = super.onPreRender(context, visible);
    if (getParent() != _iteratorWidgets) {
      refreshBeforeRender();
    }
    return result;
  }

  /**
   * Skipped when options are cached. Otherwise the option list is rebuilt only for the first
   * iterator, and every iterator's selection is then revalidated against that one list. Stale
   * session selections are not cleared here.
   */
  public void refreshBeforeRender() {
    if (!isCacheOptions()) {
      List<IteratorWidget> iterators = _iteratorWidgets;
      for (int i = 0; i < iterators.size(); i++) {
        initTableFilters(iterators.get(i), false, i == 0);
      }
    }
  }

  /**
   * Caching is on only when the handler exists and returns Boolean.TRUE. A null or any other
   * result means no caching.
   */
  private boolean isCacheOptions() {
    BaseMethodCall handler = getConfig().getCacheOptions();
    return handler != null && Boolean.TRUE.equals(handler.invoke(this));
  }

  public String getCacheKey() {
    return ExpressionUtil.asStringOrNull(getConfig().getCacheKey(), this);
  }

  public Integer getWidth() {
    return getConfig().getWidth();
  }

  /**
   * Hidden whenever no visible options were built, regardless of the inherited visibility.
   */
  public boolean isWidgetVisible(boolean renderedOnly, RenderContext renderContext, Boolean parentEditable) {
    return !CollectionUtils.isEmpty(_tableFilters) && super.isWidgetVisible(renderedOnly, renderContext, parentEditable);
  }

  /**
   * A referenced iterator id must resolve to an iterator under this widget's own toolbar.
   * Otherwise the widget searches forward for a row iterator with the same toolbar rule. If none
   * is found there, the widget is registered with the second-pass context instead.
   */
  public void secondPassVerify(PCFVerificationContext context) {
    super.secondPassVerify(context);
    String iteratorId = getConfig().getIterator();

    if (!StringUtils.isEmpty(iteratorId)) {
      if (PCFIteratorConfigUtil.isRefedId(iteratorId)) {
        PCFElement iterator = ToolbarButtonWidget.findIterator(this, iteratorId);
        if (iterator != null) {
          ToolbarWidget parentToolbar = PCFElementFindUtil.findBefore(iterator, ToolbarWidget.class);
          if (parentToolbar != getParent()) {
            context.addError(this, PLDisplayKeys.Java_Web_PCFVerification_IteratorWidget_AssociatedWithAnotherToolbar);
          }
        }
      } else {
        PCFElement iterator = PCFElementFindUtil.findAfter(this, iteratorId);
        if (iterator != null && iterator instanceof RowIteratorWidget) {
          ToolbarWidget parentToolbar = PCFElementFindUtil.findBefore(iterator, ToolbarWidget.class);
          if (parentToolbar != getParent()) {
            context.addError(this, PLDisplayKeys.Java_Web_PCFVerification_IteratorWidget_AssociatedWithAnotherToolbar);
          }
        } else {
          context.getSecondPassContext().registerFilterIterator(this);
        }
      }
    }
  }

  /**
   * The last qualifying option wins the default, across both kinds. For example, option A flagged
   * select-on-enter followed by a group holding selected filter B makes B the default.
   */
  private void rebuildFilterList() {
    _tableFilters = new ArrayList<TableFilterWrapper>();
    _defaultFilter = null;
    String cacheKey = getCacheKey();

    for (Iterator it = iterateChildren(); it.hasNext();) {
      Object child = it.next();
      if (child instanceof ToolbarFilterOptionElement) {
        final ToolbarFilterOptionElement option = (ToolbarFilterOptionElement) child;
        if (option.isVisible()) {
          TableFilterWrapper filterWrapper = new TableFilterWrapper(option.getFilter(), cacheKey, option.getLabel());
          _tableFilters.add(filterWrapper);
          if (option.isSelectOnEnter()) {
            _defaultFilter = filterWrapper;
          }
        }
      } else if (child instanceof ToolbarFilterOptionGroupElement) {
        ToolbarFilterOptionGroupElement optionGrp = (ToolbarFilterOptionGroupElement) child;
        if (optionGrp.isVisible()) {
          BeanBasedQueryFilter[] filters = optionGrp.getFilters();
          for (BeanBasedQueryFilter filter : filters) {
            // Group filters are wrapped without a label, unlike single options.
            TableFilterWrapper filterWrapper = new TableFilterWrapper(filter, cacheKey);
            _tableFilters.add(filterWrapper);
            if (filter instanceof IQuerySelectedFilter) {
              _defaultFilter = filterWrapper;
            }
          }
        }
      }
    }
  }

  /**
   * bClearInvalidSessionCache drops a stored selection with a different cache key.
   * bRebuildFilterList re-evaluates the options and allows falling back to the first option.
   */
  private void initTableFilters(IteratorWidget iterator, boolean bClearInvalidSessionCache, boolean bRebuildFilterList) {
    if (bRebuildFilterList) {
      rebuildFilterList();
    }

    if (bClearInvalidSessionCache) {
      // Remove last selected filter from session if cache key doesn't match
      TableFilterWrapper lastSelectedOption = getCurrentTableFilter(iterator);
      // For example, a selection saved under cache key "a" is cleared when the current key is "b".
      if (lastSelectedOption != null && !ObjectUtils.equals(lastSelectedOption.getCacheKey(), getCacheKey())) {
        setCurrentTableFilter(iterator, null);
      }
    }

    // Restore last selected filter from session if it exists
    TableFilterWrapper currentFilter = getCurrentTableFilter(iterator);
    if (currentFilter != null) {
      // The stored wrapper is swapped for its match in the current list. If there is no match,
      // null is stored and the default is applied below.
      currentFilter = validateFilter(currentFilter);
      setCurrentTableFilter(iterator, currentFilter);
    }

    // Select default filter if none is already selected
    if (currentFilter == null) {
      // Without a rebuild, the default from the last rebuild is used as it stands, even if that is
      // null.
      if (bRebuildFilterList && _defaultFilter == null && _tableFilters.size() > 0) {
        _defaultFilter = _tableFilters.get(0);
      }
      setCurrentTableFilter(iterator, _defaultFilter);
    }
  }

  /**
   * Matches on filter class and evaluated label, and returns the first matching instance from the
   * current list. Two options of the same class with equal labels cannot be told apart.
   */
  private TableFilterWrapper validateFilter(TableFilterWrapper wrapper) {
    final BeanBasedQueryFilter filter = wrapper.getFilter();
    final String label = ExpressionUtil.asStringOrNull(wrapper.getLabel(), this);
    for (TableFilterWrapper tableFilter : _tableFilters) {
      final BeanBasedQueryFilter f = tableFilter.getFilter();
      if (f.getClass().equals(filter.getClass()) && ObjectUtils.equals(ExpressionUtil.asStringOrNull(tableFilter.getLabel(), this), label))
        return tableFilter;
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
   * Reads from the first iterator; the other iterators are checked for equality only when
   * assertions are enabled. Returns null when no iterator is associated.
   */
  protected TableFilterWrapper getCurrentTableFilter() {
    TableFilterWrapper currentFilter = null;

    for (int i = 0; i < _iteratorWidgets.size(); i++) {
      IteratorWidget iteratorWidget = _iteratorWidgets.get(i);
      if (i == 0) {
        currentFilter = getCurrentTableFilter(iteratorWidget);
      } else {
        assert ObjectUtils.equals(currentFilter, getCurrentTableFilter(iteratorWidget));
      }
    }
    return currentFilter;
  }

  private TableFilterWrapper getCurrentTableFilter(IteratorWidget iteratorWidget) {
    return iteratorWidget.getSettings().getFilter(getName());
  }

  /**
   * Writes the filter to every associated iterator so that they stay in sync.
   */
  void setCurrentTableFilter(TableFilterWrapper filter) {
    for (IteratorWidget iteratorWidget : _iteratorWidgets) {
      setCurrentTableFilter(iteratorWidget, filter);
    }
  }

  void setCurrentTableFilter(IteratorWidget iteratorWidget, TableFilterWrapper filter) {
    IteratorWidgetSettings settings = iteratorWidget.getSettings();
    settings.setFilter(getName(), filter, iteratorWidget);
  }

  public boolean getEditableValue(Boolean parentEditable) {
    // Filters are always enabled
    return true;
  }

  List<IteratorWidget> getIteratorWidgets() {
    return _iteratorWidgets;
  }

  public String getName() {
    return ((ToolbarFilterWidgetConfig) getCompiledElement()).getName();
  }

  /**
   * Produces the option key as short class name, slash, label; for example "MyFilter/All". The key
   * is empty for a null wrapper or filter.
   */
  private String getFullFilterName(TableFilterWrapper wrapper) {
    if (wrapper == null)
      return "";
    final BeanBasedQueryFilter filter = wrapper.getFilter();
    if (filter == null) {
      return "";
    } else {
      return ClassUtils.getShortClassName(filter.getClass()) + "/" + ExpressionUtil.asStringOrEmpty(wrapper.getLabel(), this);
    }
  }

  public String getIteratorId() {
    return getConfig().getIterator();
  }

  /**
   * The widget must already be entered, and every iterator must share one config. A later iterator
   * first inherits the current filter; the options are rebuilt only for the first iterator.
   */
  public void setIteratorWidget(IteratorWidget iteratorWidget) {
    assert isEntered();
    if (!_iteratorWidgets.isEmpty()) {
      if (_iteratorWidgets.get(0).getConfig() != iteratorWidget.getConfig()) {
        throw new GWConfigurationException(this + " can't associated with multiple iterator configurations.");
      }
      // copy filter from one of the current iterators to the new one
      setCurrentTableFilter(iteratorWidget, getCurrentTableFilter());
    }
    // Because the clear flag is true, an inherited filter whose cache key differs is still dropped
    // here.
    initTableFilters(iteratorWidget, true, _iteratorWidgets.size() == 0);
    _iteratorWidgets.add(iteratorWidget);
  }

  /**
   * Throws when the iterator was never associated.
   */
  public void removeIteratorWidget(IteratorWidget iteratorWidget) {
    if (!_iteratorWidgets.remove(iteratorWidget)) {
      throw new RuntimeException(iteratorWidget + " is not associated with filter " + this);
    }
  }

  /**
   * Inner class, so it reads the outer widget's option list, default and iterators.
   */
  public class ToolbarFilterValueWidget extends RangeValueWidget {
    // Filter passed to setModelValue(), used instead of the model value until the next pre-render
    private TableFilterWrapper _attemptedFilterValue;
    /**
     * Separates "no attempt since pre-render" from an attempt whose resulting default is null.
     */
    private boolean _hasAttemptedFilterValue;

    public ToolbarFilterValueWidget(ToolbarFilterValueWidgetConfig compiledElement) {
      super(compiledElement);
    }

    protected List getModelValueRange() {
      return getTableFilters();
    }

    public Object innerGetModelValue() {
      return getCurrentTableFilter();
    }

    /**
     * A null or unmatched value is logged and replaced by the default filter.
     */
    public void setModelValue(Object newValue) {
      if (newValue != null && validateFilter((TableFilterWrapper) newValue) != null) {
        _attemptedFilterValue = (TableFilterWrapper) newValue;
      } else {
        PLLoggerCategory.UI.error("Invalid filter " + newValue + ", setting filter to default filter.");
        _attemptedFilterValue = _defaultFilter;
      }
      _hasAttemptedFilterValue = true;
      clearValueFromRequest();
    }

    /**
     * Resetting the flag means an attempted value applies only until the next pre-render.
     */
    protected boolean onPreRender(RenderContext context, boolean visible) {
      _hasAttemptedFilterValue = false;
      return super.onPreRender(context, visible);
    }

    TableFilterWrapper getAttemptedFilterValue() {
      // Falls back to the model value, which is the first iterator's stored filter.
      return _hasAttemptedFilterValue ? _attemptedFilterValue : (TableFilterWrapper) getModelValue();
    }

    protected BaseMethodCall getModelValueLabelExpression(Object modelValue) {
      return ((TableFilterWrapper) modelValue).getLabel();
    }

    protected String getModelValueKey(Object modelValue) {
      return getFullFilterName((TableFilterWrapper) modelValue);
    }

    protected boolean shouldHaveValue() {
      return false;
    }

    /**
     * Also requires the onChange listener to permit this widget.
     */
    public boolean isAvailable() {
      return super.isAvailable() && getOnChangeListener().isPermitted(this);
    }

    public IType getValueType() {
      return TypeSystem.get(TableFilterWrapper.class);
    }

    public Widget getPostOnChangeTarget() {
      // Post the onChange event to the card view of the first iterator's list-detail panel, if any
      if (!_iteratorWidgets.isEmpty()) {
        ListDetailPanelWidget ldPanel = _iteratorWidgets.get(0).getListDetailPanel();
        if (ldPanel != null) {
          return ldPanel.getCardView();
        }
      }

      return null;
    }
  }
}
