// Stand-in for the scripting-language runtime's gw.xml.annotation.SuperTypeData (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the schema super types of a generated XML type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SuperTypeData {
  Class<?>[] value() default {};
}
