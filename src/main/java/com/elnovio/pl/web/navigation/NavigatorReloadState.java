package com.elnovio.pl.web.navigation;

/**
 * The location a navigator showed before page configuration was reloaded, kept so the navigator
 * can show it again with the new configuration.
 */
public class NavigatorReloadState
{
  private final String _locationId;
  private final Object[] _locationArguments;

  public NavigatorReloadState( String locationId, Object[] locationArguments )
  {
    _locationId = locationId;
    _locationArguments = locationArguments;
  }

  public String getLocationId()
  {
    return _locationId;
  }

  public Object[] getLocationArguments()
  {
    return _locationArguments;
  }
}
