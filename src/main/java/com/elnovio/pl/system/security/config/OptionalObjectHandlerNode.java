/*
 * Optional object handler element that adds only a description to its customizable handler base.
 */
package com.elnovio.pl.system.security.config;

public class OptionalObjectHandlerNode extends AbstractCustomizableHandlerNode {

  public static String getClassDescription() {
    return "This will create an optional object handler for the given permission";
  }

}
