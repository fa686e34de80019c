package com.elnovio.pl.persistence.codegen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
/**
 * Specifies an interface which is implemented by generated code for a persistent base entity.
 */
public @interface EntityInterface
{
  /**
   * The visibility of the annotated interface.
   */
  public InterfaceVisibility value();
}
