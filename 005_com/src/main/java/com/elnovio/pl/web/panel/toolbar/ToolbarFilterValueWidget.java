package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.value.RangeValueWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.List;

/**
 * Contains the core logic for the filter toolbar drop down.
 *
 */
public class ToolbarFilterValueWidget<T extends ToolbarFilterValueWidgetConfig> extends RangeValueWidget<T> {
  /**
   * Stores the last filter value - note that the server model will not actually be updated to this value until the
   * user performs some action that causes the value to be applied (e.g., pressing enter). It's perfectly valid
   * to view a filter and not apply it.
   */
  private TableFilterWrapper _attemptedFilterValue;
  /**
   * True if the attempted filter value has the proper value - it will not have the proper value if no filter
   * has been selected and the "view" of the filter component is attempting to access the current value.
   */
  private boolean _hasAttemptedFilterValue;

  public ToolbarFilterValueWidget(T compiledElement) {
    super(compiledElement);
  }

  @Override
  protected List getModelValueRange() {
    return getToolbarFilter().getTableFilters();
  }

  @Override
  public Object innerGetModelValue() {
    return getToolbarFilter().getCurrentTableFilter();
  }

  public void setModelValue(Object newValue) {
    // Only values the toolbar filter accepts are kept. Null or rejected values fall back to the
    // default filter, so an attempted value is always recorded here.
    if( (newValue != null) && (getToolbarFilter().validateFilter((TableFilterWrapper) newValue) != null) ) {
      _attemptedFilterValue = (TableFilterWrapper) newValue;
    } else {
      //The filter being set isn't valid, so log an error and set the filter to the
      //default filter
      PLLoggerCategory.UI.error("Invalid filter " + newValue + ", setting filter to default filter.");
      _attemptedFilterValue = getToolbarFilter().getDefaultTableFilter();
    }
    _hasAttemptedFilterValue = true;
    // Drops the value held from the request once the attempted value is recorded.
    clearValueFromRequest();
  }

  @Override
  protected boolean onPreRender(boolean visible) {
    // Each render starts without an attempted value, so reads fall back to the model until
    // setModelValue runs again.
    _hasAttemptedFilterValue = false;
    return super.onPreRender(visible);
  }

  TableFilterWrapper getAttemptedFilterValue() {
    // Before setModelValue runs in this cycle, the current model filter is returned.
    return _hasAttemptedFilterValue ? _attemptedFilterValue : (TableFilterWrapper) getModelValue();
  }


  @Override
  protected IMethodHandle getModelValueLabelExpression(Object modelValue) {
    TableFilterWrapper filterValueModel = (TableFilterWrapper) modelValue;
    return filterValueModel.getLabel();
  }

  @Override
  protected String getModelValueKey(Object modelValue) {
    // The option key is the filter's full name as given by the parent toolbar filter.
    return getToolbarFilter().getFullFilterName((TableFilterWrapper) modelValue);
  }

  @Override
  protected boolean shouldHaveValue() {
    return false;
  }


  protected ToolbarFilterWidget getToolbarFilter() {
    // The parent must be a ToolbarFilterWidget, because any other parent fails this cast.
    return (ToolbarFilterWidget) getParent();
  }

  @Override
  public boolean isAvailable() {
    // The widget is also unavailable when the on-change listener does not permit it.
    return super.isAvailable() && getOnChangeListener().isPermitted(this);
  }

  @Override
  public IType getValueType() {
    return TypeSystem.get(TableFilterWrapper.class);
  }

  @Override
  public Widget getPostOnChangeTarget() {
    //Refresh the card view of the first iterator's list detail panel, if there is one
    if(!getToolbarFilter().getIteratorWidgets().isEmpty()){
      ListDetailPanelWidget ldPanel = ((IteratorWidget) getToolbarFilter().getIteratorWidgets().get(0)).getListDetailPanel();
      return ldPanel != null ? ldPanel.getCardView() : null;
    }else{
      return null;
    }
  }

}
