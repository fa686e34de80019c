/*
 * Configures wizard menu links so that every one shares a single static action, which casts the
 * event source to WizardMenuLinkWidget and navigates to its step.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class WizardMenuLinkWidgetConfig extends MenuItemWidgetConfig {
  /**
   * Holds no state, so one instance serves every link config.
   */
  private static final WizardMenuLinkActionListener ACTION_LISTENER = new WizardMenuLinkActionListener();

  public WizardMenuLinkWidgetConfig() {
    setAction( ACTION_LISTENER );
  }
  private static class WizardMenuLinkActionListener extends AbstractActionListener {
    public void onAction( SymbolProviderElement eventSource, WidgetEvent event ) {
      ((WizardMenuLinkWidget) eventSource).gotoStep();
    }
  }
}
