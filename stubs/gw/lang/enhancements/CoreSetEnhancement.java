// Stand-in for the scripting-language runtime's the scripting language's methods on Set, as called by compiled code (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.enhancements;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class CoreSetEnhancement
{
  public static Set freeze( Set set )
  {
    return Collections.unmodifiableSet( new LinkedHashSet<Object>( set ) );
  }
}
