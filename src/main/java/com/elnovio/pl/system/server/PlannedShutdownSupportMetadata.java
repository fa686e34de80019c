/*
 * Holds a PlannedShutdownSupport component together with its name and DisplayKey. All three fields
 * are final, are set once by the constructor and are handed back unchanged by the getters.
 */
package com.elnovio.pl.system.server;

import com.elnovio.pl.system.locale.DisplayKey;

class PlannedShutdownSupportMetadata
{

  private final String _name;
  private final DisplayKey _displayKey;
  private final PlannedShutdownSupport _component;

  public PlannedShutdownSupportMetadata( String name, DisplayKey displayKey, PlannedShutdownSupport component )
  {
    _name = name;
    _displayKey = displayKey;
    _component = component;
  }

  public String getName()
  {
    return _name;
  }

  public DisplayKey getDisplayKey()
  {
    return _displayKey;
  }

  public PlannedShutdownSupport getComponent()
  {
    return _component;
  }
}
