// Stand-in for the scripting-language runtime's annotation that sets where a member is visible to scripts (not in the repo, no registry serves it): only the members this code calls.
package gw.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.RUNTIME )
public @interface Scriptable
{
  gw.lang.annotation.ScriptabilityModifier value() default gw.lang.annotation.ScriptabilityModifier.ALL;
}
