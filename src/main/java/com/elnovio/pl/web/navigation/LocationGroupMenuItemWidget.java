/*
 * Menu item that exposes a location group's variables as named properties. Before each render it
 * finds the menu item's destination through the parent element and copies the value of every group
 * variable into a map keyed by the variable's name, which getPropertyValue then serves.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.PCFNativePropertyProvider;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.symbol.VariableElementConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationGroupMenuItemWidget<T extends LocationGroupMenuItemWidgetConfig> extends MenuItemWidget<T> implements PCFNativePropertyProvider {
  private Map<String, Object> _variableValues = new HashMap<String, Object>();

  public LocationGroupMenuItemWidget(T config) {
    super(config);
  }

  @Override
  protected boolean onPreRender(boolean visible) {
    // The parent must be a SymbolProviderElement, or the cast fails before rendering.
    Destination d = ((LocationGroupMenuItemWidgetConfig) getConfig()).getDestinationFromMenuItem((SymbolProviderElement) getParent());
    List<VariableElementConfig> variables = ((LocationGroupMenuItemWidgetConfig)getConfig()).getLocationGroupConfig().getVariables();
    for (VariableElementConfig variable : variables) {
      // Values are copied on every pre-render, so they replace anything stored earlier through
      // setPropertyValue under the same name.
      _variableValues.put(variable.getName().toString(), d.getVariable(variable.getName()));
    }
    return super.onPreRender(visible);
  }

  public Object getPropertyValue(String name) {
    return _variableValues.get(name);
  }

  public void setPropertyValue(String name, Object value) {
    _variableValues.put(name, value);
  }
}
