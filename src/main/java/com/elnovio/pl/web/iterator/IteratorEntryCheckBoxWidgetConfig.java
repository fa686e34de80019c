/*
 * Configures entry checkboxes. When the parent is a checkbox-column cell, deserialization installs
 * a start-checked expression and a visibility expression, both of which delegate to the enclosing
 * iterator entry widget.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.JavaMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;

import java.util.Optional;

public class IteratorEntryCheckBoxWidgetConfig extends IteratorCheckBoxBaseWidgetConfig {

  /**
   * Transient and set only in afterDeserialize for checkbox-column cells; otherwise null, which
   * the widget treats as not start-checked.
   */
  private transient IMethodHandle _startChecked;

  @Override
  public void afterDeserialize() {
    super.afterDeserialize();
    if (isInCheckBoxColumn()) {
      _startChecked = new CheckBoxStartChecked();
      setVisible(new CheckBoxVisible());
    }
  }

  public IMethodHandle getStartChecked() {
    return _startChecked;
  }



  private boolean isInCheckBoxColumn() {
    return getParent() instanceof CellWidgetConfig && ((CellWidgetConfig) getParent()).getImplicitCellType() == CellWidgetConfig.ImplicitCellType.CB;
  }


  private class CheckBoxStartChecked extends JavaMethodHandle {
    @Override
    public Object invoke(PCFThisSymbolProvider context, Object ... args) {
      // Outside any iterator entry, both this and CheckBoxVisible fall back to false.
      return iteratorEntry(context).map(IteratorEntryWidget::startChecked).orElse(false);
    }
  }

  private class CheckBoxVisible extends JavaMethodHandle {
    @Override
    public Object invoke(PCFThisSymbolProvider context, Object ... args) {
      return iteratorEntry(context).map(IteratorEntryWidget::isCheckboxVisible).orElse(false);
    }
  }

  private Optional<IteratorEntryWidget> iteratorEntry(PCFThisSymbolProvider context) {
    // Searches ancestors of the widget resolved from the evaluation context, not of this config.
    return Optional.ofNullable(PCFElementFindUtil.findAncestorByClass(getCorrespondingWidget(context), PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET));
  }
}
