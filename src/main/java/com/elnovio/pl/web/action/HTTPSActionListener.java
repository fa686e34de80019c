package com.elnovio.pl.web.action;

/**
 * An action listener that will go to a given secure URL.
 */
public class HTTPSActionListener extends HTTPActionListener {

  public HTTPSActionListener(String urlAfterProtocol) {
    super(urlAfterProtocol);
  }

  @Override
  public String getScheme() {
    return "https";
  }
}
