package gw.datatype.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One name and value parameter of a DataType annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Parameter {

  String name();

  String value();
}
