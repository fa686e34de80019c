package com.elnovio.commons.entity.type2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a query type. The value of this annotation is the name of the query for which the class is created.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface QueryType {

  /**
   * Name of the query the class was built for. It is kept at runtime so it can be read
   * reflectively.
   */
  String value();

}
