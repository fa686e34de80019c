/*
 * Action listener for cancel buttons. It runs immediately and asks the nearest enclosing Location
 * of the event source to cancel its changes.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.CustomActionListener;
import com.elnovio.pl.web.action.CustomActionListenerType;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class CancelActionListener extends AbstractActionListener implements CustomActionListener {
  @Override
  public boolean isImmediate() {
    return true;
  }

  @Override
  public void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
    // The event source must sit inside a Location, since the ancestor found is used directly.
    Location location = PCFElementFindUtil.findAncestorByClass(eventSource, Location.class);
    location.cancelChanges();
  }

  @Override
  public CustomActionListenerType getActionListenerType() {
    return CustomActionListenerType.CancelButton;
  }

}
