// Stand-in for the scripting-language runtime's marker for generated internal members (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.ir;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.RUNTIME )
public @interface Internal
{
}
