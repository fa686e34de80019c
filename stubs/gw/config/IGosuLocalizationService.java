// Stand-in for the scripting-language runtime's localization service (not in the repo, no registry serves it): only the members this code calls.
package gw.config;

import gw.lang.parser.resources.ResourceKey;

public interface IGosuLocalizationService
{
  String localize( ResourceKey key, Object... args );
}
