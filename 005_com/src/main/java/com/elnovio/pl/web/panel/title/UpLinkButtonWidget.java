/*
 * Link that navigates one level up from the current location. Its target comes from
 * getParentDestination, which walks parent destinations past forward and location-group entries
 * and otherwise falls back to the drilldown origin. The same lookup feeds the visibility test, the
 * label and the config's action. The shortcut key is read from a configuration parameter once, at
 * construction.
 */
package com.elnovio.pl.web.panel.title;

import com.google.common.base.Strings;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.LinkWidget;
import com.elnovio.pl.web.action.Shortcut;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.DrilldownContext;
import com.elnovio.pl.web.navigation.ForwardConfig;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationGroupConfig;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.workspace.WorksheetConfig;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;

import java.util.Optional;

/**
 * An up-link button navigates to the current location's parent destination.
 */
public class UpLinkButtonWidget<T extends UpLinkButtonWidgetConfig> extends LinkWidget<T> {

  final String _shortCutKey;
  
  public UpLinkButtonWidget(T config) {
    super(config);
    // A null or empty value here means getShortcut offers no shortcut.
    _shortCutKey = PLConfigParameters.UpLinkShortcut.getValue();
  }

  protected final Destination getParentDestination(Location currentLocation) {
    // First try the destination's parent destination, if it exists ...
    // NOTE: skip destinations that exist only for a forward chain (ForwardConfig) or a LocationGroupConfig
    Destination parentDestination = currentLocation.getDestination().getParentDestination();
    // Example: if the parent is a ForwardConfig whose own parent is a regular page, the loop skips
    // the forward and returns the page; if the chain runs out, the result is null and the
    // drilldown fallback is tried.
    while (parentDestination != null && (parentDestination.getLocationConfig() instanceof ForwardConfig || 
                                      parentDestination.getLocationConfig() instanceof LocationGroupConfig)) {
      parentDestination = parentDestination.getParentDestination();
    }
    if (parentDestination == null) {
      // .. otherwise use the drilldown context in the current destination (if it exists)
      DrilldownContext drilldownContext = currentLocation.getDrilldownContext();
      if (drilldownContext != null) {
        parentDestination = drilldownContext.getFromDestination();
      }
    }
    return parentDestination;
  }

  @Override
  public boolean isWidgetVisible(boolean renderedOnly, RenderContext renderContext, Boolean parentEditable) {
    Navigator navigator = PLDependencies.getNavigator();
    Location currentLocation = getLocation();
    Destination parentDestination;
    // The button is hidden when the navigator can pop the current location, when no parent exists,
    // or when the parent cannot be visited. The assignment sits inside the chain, so the lookup
    // runs only after the earlier tests pass.
    return super.isWidgetVisible(renderedOnly, renderContext, parentEditable) &&
           !navigator.canPopLocation(currentLocation) && 
           (parentDestination = getParentDestination(currentLocation)) != null &&
           parentDestination.canVisit() &&
           // inside a workspace, show only when the parent is a worksheet
           (!currentLocation.getWindow().isInWorkspace() || parentDestination.getLocationConfig() instanceof WorksheetConfig);
  }

  @Override
  public String getLabel() {
    // Returns null when there is no current location or no parent; on the other path the parent
    // lookup runs twice.
    return getCurrentLocation() == null || getParentDestination(getCurrentLocation()) == null ? null :
        DisplayKey.get("Java.Uplink.UpToParent", getParentDestination(getCurrentLocation()).getTitle());
  }

  @Override
  public Optional<Shortcut> getShortcut(RenderContext context) {
    return Strings.isNullOrEmpty(_shortCutKey) ? Optional.empty() : Optional.of(new Shortcut(getRenderId(), _shortCutKey));
  }
}
