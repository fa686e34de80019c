/*
 * Configures a list view cell that shows a select icon for each row of a list-detail panel;
 * clicking it makes that row's entry the panel's current selection. The constructor builds a
 * read-only boolean value widget whose value expression calls canChangeSelection(), a function
 * symbol that populateTypes registers as returning boolean with no arguments. The value widget's
 * action listener walks up from the clicked element to the enclosing ListDetailPanelWidget and
 * iterator entry, permits the action only when the panel allows changing selection and the entry
 * is not already selected, and then records the new selection.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailSelectButtonValueWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailSelectButtonValueWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.value.BooleanValueWidgetConfig;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.lang.GosuShop;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.FunctionType;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.Collections;

public class ListDetailSelectButtonCellWidgetConfig extends CellWidgetConfig {
  
  /**
   * Serves both as the registered function name and, with "()" appended, as the value widget's
   * expression, so one constant keeps the symbol and the expression matched.
   */
  private static final String CAN_CHANGE_SELECTION = "canChangeSelection";

  @Override
  public void populateTypes(StandardSymbolTable table) {
    // Make these features available to users (essentially a { :: } block after the widget)
    table.putSymbol(GosuShop.createDynamicFunctionSymbol( table, CAN_CHANGE_SELECTION, new FunctionType( CAN_CHANGE_SELECTION, IJavaType.pBOOLEAN, IType.EMPTY_ARRAY), Collections.emptyList(), null) );
        
    super.populateTypes( table );
  }

  public ListDetailSelectButtonCellWidgetConfig() {
    super();

    // Set properties on this cell
    setAlign(WidgetAlignment.CENTER);
    setStyle("width:0%;");
    setElementClass(ListDetailSelectButtonCellWidget.class);

    // Create default value widget to provide the icon
    BooleanValueWidgetConfig valueConfig = new ListDetailSelectButtonValueWidgetConfig();
    valueConfig.setFileNameAndLineNumber(getFileAndLineNumber());
    valueConfig.setElementClass(ListDetailSelectButtonValueWidget.class);
    valueConfig.setEditable("false");
    valueConfig.setVisible("true");

    valueConfig.setIconStyle("listDetailPanelSelectIcon");
    valueConfig.setIconDisabledStyle("listDetailPanelSelectedIcon");
    valueConfig.setLabel(PLDisplayKeys.Java_ListView_ViewDetail);
    valueConfig.setValue(CAN_CHANGE_SELECTION + "()");

    // Set the action listener, which will be invoked when selecting the entry
    valueConfig.setAction(new AbstractActionListener() {
      public void onAction( SymbolProviderElement eventSource, WidgetEvent event ) {
        // Change the selection
        changeSelection(eventSource);
      }
      
      public boolean isPermitted(SymbolProviderElement eventSource) {
        // Refuses the action when there is no ListDetailPanelWidget ancestor, when the panel
        // forbids changing selection, or when this row's entry already equals the current
        // selection.
        return canChangeSelection(eventSource) && !isSelectedEntry(eventSource);
      }
      
      private ListDetailPanelWidget getListDetailPanel(SymbolProviderElement eventSource) {
        // Find ListDetailPanelWidget among my ancestors
        return PCFElementFindUtil.findAncestor(eventSource, ListDetailPanelWidget.class);
      }

      boolean canChangeSelection(SymbolProviderElement eventSource) {
        ListDetailPanelWidget ldPanel = getListDetailPanel(eventSource);
        return ldPanel != null && !ldPanel.forbidChangingSelection();
      }

      boolean isSelectedEntry( SymbolProviderElement eventSource) {
        Object selectedValue = getEntryValue(eventSource);
        // Relies on a panel ancestor existing; the short-circuit in isPermitted calls this only
        // after canChangeSelection returned true, which requires a non-null panel.
        return selectedValue != null && selectedValue.equals(getListDetailPanel(eventSource).getCurrentSelection());
      }

      // Looks up the entry value and the panel again from the event source on every call, then
      // flags the request so the client scroll position is restored after the selection changes.
      void changeSelection(SymbolProviderElement eventSource) {
          // Obtain the selected value
          Object selectedValue = getEntryValue(eventSource);

          // Set the current selection
          getListDetailPanel(eventSource).changeSelection(selectedValue);

          // Request restoration of the client scroll position
          RequestAttributeUtil.setRestoreClientScrollPosition();
      }
      
      // The iterator entry's value is the object both compared with the current selection and
      // handed to the panel as the new one.
      private Object getEntryValue(SymbolProviderElement eventSource) {

        // Locate the parent IteratorEntryWidget
        IteratorEntryWidget iteratorEntry = (IteratorEntryWidget) PCFElementFindUtil.findAncestor(eventSource, PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);

        // Obtain the selected value

        Object selectedValue = iteratorEntry.getValue();
        return selectedValue;
      }
    });

    // Add the value widget to this cell
    addChild(valueConfig);

    // Set implicit flag
    setImplicit(true);
  }
}
