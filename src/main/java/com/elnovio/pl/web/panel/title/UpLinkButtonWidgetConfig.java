/*
 * Config for up-link buttons that installs one shared action listener, which resolves the target
 * through the widget's getParentDestination and then navigates there.
 */
package com.elnovio.pl.web.panel.title;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.LinkWidgetConfig;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.DrilldownContext;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class UpLinkButtonWidgetConfig extends LinkWidgetConfig {

  private static final AbstractActionListener ACTION_LISTENER = new AbstractActionListener() {

    @Override
    public void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
      UpLinkButtonWidget upLink = (UpLinkButtonWidget) eventSource;
      Location currentLocation = eventSource.getLocation();
      Destination parentDestination = upLink.getParentDestination(currentLocation);

      // Drilldown settings are restored onto the parent before go(), so the destination carries
      // them when it is visited.
      DrilldownContext drilldownContext = currentLocation.getDrilldownContext();
      if (drilldownContext != null) {
        drilldownContext.restoreSettingsToDestination(parentDestination);
      }
      // Assumes a non-null parent, which isWidgetVisible requires before the button is shown.
      parentDestination.go();
    }

  };

  public UpLinkButtonWidgetConfig() {
    setAction(ACTION_LISTENER);
  }
}
