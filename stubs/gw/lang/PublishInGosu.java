// Stand-in for the scripting-language runtime's marker for types published to the scripting language (not in the repo, no registry serves it): only the members this code calls.
package gw.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.RUNTIME )
public @interface PublishInGosu
{
}
