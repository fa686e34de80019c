/*
 * Link back to an earlier location in the breadcrumb trail: its label names the crumb location's
 * title, and it asks for confirmation when the page being left holds unsaved work.
 */
package com.elnovio.pl.web.panel.title;

import com.elnovio.pl.web.action.LinkWidget;
import com.elnovio.pl.web.navigation.Location;

import gw.api.locale.DisplayKey;

public class BreadcrumbLinkWidget<T extends BreadcrumbLinkWidgetConfig> extends LinkWidget<T> {

  private Location _crumbLocation;

  public BreadcrumbLinkWidget(T config, Location crumbLocation) {
    super(config);
    _crumbLocation = crumbLocation;
  }

  @Override
  public String getConfirmMessage() {
    // The check is on the widget's own location, not the crumb target, because that location's
    // changes are the ones the breadcrumb action cancels.
    Location location = getLocation();
    if (location.hasUnsavedWork()) {
      return DisplayKey.get("Java.Breadcrumbs.BackWarning");
    }
    return super.getConfirmMessage();
  }

  public Location getCrumbLocation() {
    return _crumbLocation;
  }
  
  @Override
  public String getLabel() {
    return DisplayKey.get("Java.Popup.ReturnToBase", _crumbLocation.getTitle());
  }

}
