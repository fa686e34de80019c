/*
 * Configures the select button in each row of a list/detail panel. Its value expression reports
 * whether the enclosing panel currently allows a selection change, and its action listener selects
 * the value of the iterator entry that holds the button. The panel is reached through the nearest
 * row iterator ancestor, and a missing panel counts as not allowed.
 */
package com.elnovio.pl.web.panel.listdetail;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.JavaMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.value.BooleanValueWidgetConfig;
import com.elnovio.pl.web.widget.WidgetEvent;

public class ListDetailSelectButtonValueWidgetConfig extends BooleanValueWidgetConfig {

  /**
   * One listener instance is shared by every config; it has no fields, so it holds no per-row
   * state.
   */
  private static final ActionListener ACTION_LISTENER = new ListDetailSelectActionListener();

  public ListDetailSelectButtonValueWidgetConfig() {
    // The button's boolean value is true only when a panel is found and its edit lock does not
    // forbid changing the selection.
    setValueExpression(new CanChangeSelection());
    setAction(ACTION_LISTENER);
  }

  private class CanChangeSelection extends JavaMethodHandle {
    public Object invoke(PCFThisSymbolProvider element, Object... params) {
      final ListDetailPanelWidget ldPanel = getListDetailPanel(getCorrespondingWidget(element));
      return ldPanel != null && !ldPanel.forbidChangingSelection();
    }
  }

  private static class ListDetailSelectActionListener extends AbstractActionListener {

    @Override
    public void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
      changeSelection(eventSource);
    }

    @Override
    public boolean isPermitted(SymbolProviderElement eventSource) {
      // Permitted only when the change is allowed and the row is not already selected;
      // canChangeSelection runs first, so isSelectedEntry never sees a null panel here.
      return canChangeSelection(eventSource) && !isSelectedEntry(eventSource);
    }

    boolean canChangeSelection(SymbolProviderElement eventSource) {
      ListDetailPanelWidget ldPanel = getListDetailPanel(eventSource);
      return ldPanel != null && !ldPanel.forbidChangingSelection();
    }

    boolean isSelectedEntry(SymbolProviderElement eventSource) {
      final Object selectedValue = getEntryValue(eventSource);
      // Uses equals, while changeSelection on the panel compares by identity.
      return selectedValue != null && selectedValue.equals(getListDetailPanel(eventSource).getCurrentSelection());
    }

    void changeSelection(SymbolProviderElement eventSource) {
      final Object selectedValue = getEntryValue(eventSource);
      // The panel is not null-checked here, unlike in canChangeSelection.
      getListDetailPanel(eventSource).changeSelection(selectedValue);
      // Keeps the list's scroll position after the selection change instead of jumping back to the
      // top.
      RequestAttributeUtil.setRestoreClientScrollPosition();
    }

    private Object getEntryValue(SymbolProviderElement eventSource) {
      // The cast and the call assume the event source sits inside an iterator entry; with no such
      // ancestor this throws.
      IteratorEntryWidget iteratorEntry = (IteratorEntryWidget) PCFElementFindUtil.findAncestorByCriteria(eventSource, PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);
      return iteratorEntry.getValue();
    }
  }

  private static ListDetailPanelWidget getListDetailPanel(PCFElement eventSource) {
    RowIteratorWidget rowIterator = PCFElementFindUtil.findAncestorByClass(eventSource, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET);
    // Returns null when the element has no row iterator ancestor.
    return rowIterator != null ? rowIterator.getListDetailPanel() : null;
  }

}
