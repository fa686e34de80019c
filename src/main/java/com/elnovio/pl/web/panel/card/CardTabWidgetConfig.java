/*
 * Tab configuration whose constructor sets its action to one shared listener, which treats the
 * event source as a tab and selects it.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

@SuppressWarnings({"UnusedDeclaration"})
public class CardTabWidgetConfig extends MenuItemWidgetConfig {
  private static final ActionListener ACTION_LISTENER = new AbstractActionListener()
  {
    public void onAction( SymbolProviderElement symbolProviderElement, WidgetEvent event )
    {
      // The listener keeps no state, so one instance serves all tabs; the cast assumes the source
      // is a CardTabWidget.
      CardTabWidget<?> tab = (CardTabWidget<?>) symbolProviderElement;
      tab.select();
    }
  };

  public CardTabWidgetConfig() {
    setAction( ACTION_LISTENER );
  }
}
