/*
 * Provides an "up" link from the current location to a parent destination. getParentDestination
 * walks up the destination chain past forward and location-group configs, and falls back to the
 * drilldown context's source destination. Visibility and label are both derived from that result.
 * The keyboard shortcut comes from a configuration parameter read when each instance is created.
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

public class UpLinkButtonWidget<T extends UpLinkButtonWidgetConfig> extends LinkWidget<T>
{
  public UpLinkButtonWidget(T config)
  {
    super(config);
  }

  protected final Destination getParentDestination(Location currentLocation)
  {
    // For a chain current → forward → group → list, the walk yields list. If only forwards and
    // groups remain above, it ends at null.
    Destination fromDest = currentLocation.getDestination().getParentDestination();
    // Skip forwarding and location-group destinations
    while((fromDest != null) &&
        (fromDest.getLocationConfig() instanceof ForwardConfig ||
        fromDest.getLocationConfig() instanceof LocationGroupConfig))
    {
      fromDest = fromDest.getParentDestination();
    }

    // With no parent left, the drilldown context's from-destination is used, and null is returned
    // when there is no context either.
    if(fromDest == null)
    {
      final DrilldownContext ctx = currentLocation.getDrilldownContext();
      if(ctx != null)
        fromDest = ctx.getFromDestination();
    }
    return fromDest;
  }

  @Override
  public boolean isWidgetVisible(boolean renderView, RenderContext rc, Boolean parentEditable)
  {
    final Navigator navigator = PLDependencies.getNavigator();
    final Location currentLocation = getLocation();
    Destination fromDest;
    // Hidden when the navigator can pop the current location, when there is no parent or it cannot
    // be visited, or, inside a workspace, unless the parent is a worksheet.
    return super.isWidgetVisible(renderView, rc, parentEditable) &&
           !navigator.canPopLocation(currentLocation) &&
           ((fromDest = getParentDestination(currentLocation)) != null) &&
           fromDest.canVisit() &&
           (!currentLocation.getWindow().isInWorkspace() || fromDest.getLocationConfig() instanceof WorksheetConfig);
  }

  @Override
  public String getLabel()
  {
    // Returns null when there is no current location or no parent destination.
    return getCurrentLocation() != null &&
           getParentDestination(getCurrentLocation()) != null ?
           DisplayKey.get("Java.Uplink.UpToParent",
                          getParentDestination(getCurrentLocation()).getTitle()) :
           null;
  }

  @Override
  public Optional<Shortcut> getShortcut(RenderContext rc)
  {
    // No shortcut is registered when the parameter is null or empty.
    return Strings.isNullOrEmpty(_shortCutKey) ? Optional.empty() : Optional.of(new Shortcut(getRenderId(), _shortCutKey));
  }

  @Override
  protected boolean includeActionableCssClassIfNeeded()
  {
    return false;  //up links should not be treated as actionable...
  }

  final String _shortCutKey;

  {
    _shortCutKey = PLConfigParameters.UpLinkShortcut.getValue();
  }
}
