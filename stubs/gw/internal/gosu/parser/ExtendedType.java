// Stand-in for the scripting-language runtime's marker for Java types that scripts extend (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.RUNTIME )
public @interface ExtendedType
{
}
