/*
 * Action listener for edit buttons that finds the nearest enclosing Location of the event source
 * and switches it into editing.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.CustomActionListener;
import com.elnovio.pl.web.action.CustomActionListenerType;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class EditActionListener extends AbstractActionListener implements CustomActionListener {
  /**
   * Unlike CancelActionListener, it does not override isImmediate, so it keeps the base class
   * behaviour.
   */
  @Override
  public void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
    Location location = PCFElementFindUtil.findAncestorByClass(eventSource, Location.class);
    location.startEditing();
  }

  @Override
  public CustomActionListenerType getActionListenerType() {
    return CustomActionListenerType.EditButton;
  }

}
