/*
 * Configures a menu item tied to a location group. The group is fetched from the PCF service by
 * its stored ID on first access and then cached, and it resolves to null when no ID is set.
 * Destinations come from the parent menu item's action listener.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;

import gw.util.concurrent.LocklessLazyVar;

public class LocationGroupMenuItemWidgetConfig extends MenuItemWidgetConfig implements GeneratesClassCode {

  private transient LocklessLazyVar<LocationGroupConfig> _locationGroup = new LocklessLazyVar<LocationGroupConfig>() {
    protected LocationGroupConfig init() {
      if (_locationGroupID != null) {
        return (LocationGroupConfig) PLDependencies.getPCFService().getConfigById(_locationGroupID);
      } else {
        return null;
      }
    }
  };

  private String _locationGroupID;

  LocationGroupConfig getLocationGroupConfig() {
    return _locationGroup.get();
  }

  Destination getDestinationFromMenuItem(SymbolProviderElement widget) {
    // Casts the parent to MenuItemWidgetConfig, so a parent of any other type throws
    // ClassCastException.
    return ((MenuItemWidgetConfig) this.getParent()).getActionListener().getDestination(widget);
  }

  public boolean isNamingContainer(PCFElement element) {
    return false;
  }
}
