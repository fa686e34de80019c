/*
 * Gives every wizard menu link one shared action that moves the wizard to the link's step.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.api.locale.DisplayKey;

public class WizardMenuLinkWidgetConfig extends MenuItemWidgetConfig {

  /**
   * A single static listener shared by all instances; it treats the event source as a
   * WizardMenuLinkWidget.
   */
  private static final ActionListener ACTION_LISTENER = new AbstractActionListener() {
    @Override
    public void onAction( SymbolProviderElement eventSource, WidgetEvent event ) {
      Location loc = PLDependencies.getNavigator().getCurrentFrame().getTopLocation();
      // Navigation is refused with an error message when the top location is a popup holding
      // unsaved state; otherwise the clicked link moves the wizard to its step.
      if ( loc.getLocationConfig().isPopup() && loc.hasUnsavedState() ) {
        loc.getWebMessageContext().addMessage( new WebMessage( null, WebMessage.Severity.ERROR,
          DisplayKey.get( "Java.Web.Wizard.Popup.Navigate" ) ));
      } else {
        ( (WizardMenuLinkWidget) eventSource ).gotoStep();
      }
    }
  };

  public WizardMenuLinkWidgetConfig() {
    setAction( ACTION_LISTENER );
  }

}
