package gw.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotation used to mark entity classes with the corresponding Gosu entity name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface EntityName {
  // The Gosu entity name; readable at runtime and inherited by subclasses of the annotated class.
  String value() default "";

  // The same name as the older generated stubs give it (name = "entity.X"); empty when value is used.
  String name() default "";
}
