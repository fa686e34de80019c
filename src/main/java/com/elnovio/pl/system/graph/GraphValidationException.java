/*
 * Configuration error for graph validation whose detailed message is just its plain message.
 */
package com.elnovio.pl.system.graph;

import com.elnovio.GWConfigurationException;

public class GraphValidationException extends GWConfigurationException {

  public GraphValidationException(String msg) {
    super(msg);
  }

  public String getDetailedMessage() {
    return getMessage();
  }
}
