/*
 * Base iterator checkbox that keeps its checked state in a field, unless a request value is
 * present, in which case the request string decides. After creation it caches its enclosing
 * iterator, row iterator and row widget. Its config is made always editable unless the checkbox
 * hides when read-only. Subclasses say whether they are a header checkbox and may start checked on
 * enter.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import java.util.Optional;

public abstract class IteratorCheckBoxBaseWidget<T extends IteratorCheckBoxBaseWidgetConfig> extends ValueWidget<T> {
  private IteratorWidget _iteratorWidget;
  private RowIteratorWidget _rowIteratorWidget;
  private RowWidget _rowWidget;
  private boolean _checkedValue = false;

  public IteratorCheckBoxBaseWidget(T config) {
    super(config);
  }

  protected abstract boolean isHeaderCheckBox();

  @Override
  protected void onEnter() {
    super.onEnter();
    // Only ever turns the box on; a false isStartChecked leaves any earlier checked value
    // unchanged.
    if (isStartChecked()) {
      setCheckedValue(true);
    }
  }

  protected boolean isStartChecked() {
    return false;
  }

  @Override
  protected void onPostCreate(PCFVerificationContext context) {
    super.onPostCreate(context);
    // Each ancestor is looked up once and later calls keep the cached one; any of them stays null
    // if no such ancestor exists.
    if (_iteratorWidget == null) {
      _iteratorWidget = PCFElementFindUtil.findAncestorByClass(this, PCFElementByClassCriteria.ITERATOR_WIDGET);
    }
    if (_rowIteratorWidget == null) {
      _rowIteratorWidget = (RowIteratorWidget) PCFElementFindUtil.findAncestorByCriteria(this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET);
    }
    if (_rowWidget == null) {
      _rowWidget = PCFElementFindUtil.findAncestorByClass(this, PCFElementByClassCriteria.ROW_WIDGET);
    }
    if (!isHideIfReadOnly()) {
      ((ValueWidgetConfig) getConfig()).setAlwaysEditable(true);  // always show JS checkbox even when read only
    }
  }

  @Override
  public boolean isChanged() {
    return false; //don't ever show the field as changed
  }

  public boolean isChecked() {
    // A request value wins over the stored flag, and only the exact string "true" counts as
    // checked, so "on" or null yields false.
    return isValueFromRequestSet() ? "true".equals(getValueFromRequest()) : getCheckedValue();
  }

  @Override
  public boolean isAlwaysEditable() {
    return !isHideIfReadOnly();
  }

  @Override
  public boolean isHideIfReadOnly() {
    if (super.isHideIfReadOnly()) {
      return true;
    }
    // Without an enclosing row iterator this falls back to false.
    return this.getAssociatedRowIterator().map(it -> it.isHideCheckBoxesIfReadOnly()).orElse(false);
  }

  public boolean getCheckedValue() {
    return _checkedValue;
  }

  public void setCheckedValue(boolean checkedValue) {
    _checkedValue = checkedValue;
  }

  public IteratorWidget getIteratorWidget() {
    return _iteratorWidget;
  }

  public Optional<RowIteratorWidget> getAssociatedRowIterator() {
    return Optional.ofNullable(_rowIteratorWidget);
  }

  protected RowWidget getRowWidget() {
    return _rowWidget;
  }

}
