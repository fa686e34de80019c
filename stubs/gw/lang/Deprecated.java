// Stand-in for the scripting-language runtime's deprecation annotation with a message (not in the repo, no registry serves it): only the members this code calls.
package gw.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.RUNTIME )
public @interface Deprecated
{
  String value() default "";

  String version() default "";
}
