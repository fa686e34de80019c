/*
 * A range value widget whose options are the parent ToolbarFilterWidget's table filters and whose
 * model value is that widget's current filter. setModelValue does not apply the choice; it records
 * it as the attempted value. A null value, or one that fails validation, is replaced by the
 * default filter. onPreRender clears the record, and getAttemptedFilterValue returns the recorded
 * value while one exists, otherwise the current model value.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.value.RangeValueWidget;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.List;

public class ToolbarFilterValueWidget extends RangeValueWidget<ToolbarFilterValueWidgetConfig> {

  private TableFilterWrapper _attemptedFilterValue;
  private boolean _hasAttemptedFilterValue;

  public ToolbarFilterValueWidget(ToolbarFilterValueWidgetConfig compiledElement) {
    super(compiledElement);
  }

  protected List getModelValueRange() {
    return getToolbarFilter().getTableFilters();
  }

  public Object innerGetModelValue() {
    return getToolbarFilter().getCurrentTableFilter();
  }

  @Override
  public void setModelValue(Object newValue) {
    // A filter is accepted only when it is non-null and validateFilter returns a non-null result.
    if ( newValue != null && getToolbarFilter().validateFilter( (TableFilterWrapper) newValue ) != null ) {
      _attemptedFilterValue = (TableFilterWrapper) newValue;
    } else {
      PLLoggerCategory.UI.error( "Invalid filter " + newValue + ", setting filter to default filter." );
      _attemptedFilterValue = getToolbarFilter().getDefaultTableFilter();
    }
    // The flag is set even when the default filter was substituted.
    _hasAttemptedFilterValue = true;
    clearValueFromRequest();
  }

  @Override
  protected boolean onPreRender(boolean visible) {
    _hasAttemptedFilterValue = false;
    return super.onPreRender(visible);
  }

  TableFilterWrapper getAttemptedFilterValue() {
    return _hasAttemptedFilterValue ? _attemptedFilterValue : (TableFilterWrapper) getModelValue();
  }

  @Override
  protected IMethodHandle getModelValueLabelExpression(Object modelValue) {
    return ((TableFilterWrapper) modelValue).getLabel();
  }

  @Override
  protected String getModelValueKey(Object modelValue) {
    return getToolbarFilter().getFullFilterName((TableFilterWrapper) modelValue);
  }

  protected ToolbarFilterWidget getToolbarFilter() {
    // Assumes the parent is a ToolbarFilterWidget; otherwise this cast throws.
    return (ToolbarFilterWidget) getParent();
  }

  @Override
  public boolean isAvailable() {
    // Available only when the on-change listener also permits this widget.
    return super.isAvailable() && getOnChangeListener().isPermitted(this);
  }

  @Override
  public IType getValueType() {
    return TypeSystem.get(TableFilterWrapper.class);
  }
}
