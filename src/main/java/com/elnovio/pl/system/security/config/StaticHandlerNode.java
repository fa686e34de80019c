/*
 * Static handler element that adds only a description to its customizable handler base.
 */
package com.elnovio.pl.system.security.config;

public class StaticHandlerNode extends AbstractCustomizableHandlerNode {

  public static String getClassDescription() {
    return "This will create a static handler for the given permission";
  }

}
