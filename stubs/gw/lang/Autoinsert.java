// Stand-in for the scripting-language runtime's marker for list properties whose elements are inserted on write (not in the repo, no registry serves it): only the members this code calls.
package gw.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.RUNTIME )
public @interface Autoinsert
{
}
