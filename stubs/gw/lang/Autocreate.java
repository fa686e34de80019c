// Stand-in for the scripting-language runtime's annotation naming the factory of a property created on first read (not in the repo, no registry serves it): only the members this code calls.
package gw.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.RUNTIME )
public @interface Autocreate
{
  Class<?>[] value() default {};
}
