// Stand-in for the scripting-language runtime's location of the runtime's registry file (not in the repo, no registry serves it): only the members this code calls.
package gw.config;

import java.net.URL;

public class Registry
{
  private static volatile URL _location;

  public static void setLocation( URL location )
  {
    _location = location;
  }

  public static URL getLocation()
  {
    return _location;
  }
}
