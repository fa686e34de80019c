// Stand-in for the scripting-language runtime's IWsiAvailabilityAnnotation interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang;

import gw.api.server.AvailabilityLevel;

public interface IWsiAvailabilityAnnotation
{
  AvailabilityLevel getAvailability();
}
