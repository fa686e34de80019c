// Stand-in for the scripting-language runtime's container of Throws annotations (not in the repo, no registry serves it): only the members this code calls.
package gw.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.RUNTIME )
public @interface Throwses
{
  Throws[] value();
}
