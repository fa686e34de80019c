// Stand-in for the scripting-language runtime's annotation saying where an annotation may be used (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.RUNTIME )
public @interface AnnotationUsage
{
  UsageTarget target();

  UsageModifier usageModifier();
}
