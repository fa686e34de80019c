/*
 * Renders a breadcrumb link back to a fixed earlier location, labelled with that location's title.
 * The crumb location is set at construction. The confirm prompt checks the widget's current
 * location for unsaved work.
 */
package com.elnovio.pl.web.panel.title;

import com.elnovio.pl.web.action.LinkWidget;
import com.elnovio.pl.web.navigation.Location;

import gw.api.locale.DisplayKey;

public class BreadcrumbLinkWidget<T extends BreadcrumbLinkWidgetConfig> extends LinkWidget<T>
{
  public BreadcrumbLinkWidget(T config, Location crumbLocation)
  {
    super(config);
    _crumbLocation = crumbLocation;
  }

  @Override
  public String getConfirmMessage()
  {
    // The unsaved-work check uses the widget's current location, not _crumbLocation.
    Location location = getLocation();
    if(location.hasUnsavedWork())
    {
      return DisplayKey.get("Java.Breadcrumbs.BackWarning");
    }
    else
    {
      return super.getConfirmMessage();
    }
  }

  public Location getCrumbLocation()
  {
    return _crumbLocation;
  }

  @Override
  public String getLabel()
  {
    return DisplayKey.get("Java.Popup.ReturnToBase", _crumbLocation.getTitle());
  }

  @Override
  protected boolean includeActionableCssClassIfNeeded()
  {
    return false;  //links in breadcrumb should not be treated as actionable...
  }

  private Location _crumbLocation;
}
