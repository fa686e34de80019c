/*
 * Object handler element that adds only a description to its customizable handler base.
 */
package com.elnovio.pl.system.security.config;

public class ObjectHandlerNode extends AbstractCustomizableHandlerNode {

  public static String getClassDescription() {
    return "This will create an object handler for the given permission";
  }

}
