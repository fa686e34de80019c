/*
 * Sends the top browser window to a URL by emitting JavaScript that joins getScheme, a colon and
 * the stored remainder; HTTPSActionListener changes the scheme by overriding getScheme.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;

/**
 * An action listener that will go to a given URL.
 */
public class HTTPActionListener extends BrowserSideActionListener {
  private String _urlAfterScheme;

  public HTTPActionListener(String urlAfterScheme) {
    _urlAfterScheme = urlAfterScheme;
  }

  @Override
  public String getJavascript(PCFElement provider) {
    return "top.location = " + JavaScriptRenderUtil.stringLiteral(getScheme() + ":" + _urlAfterScheme);
  }

  public String getScheme() {
    return "http";
  }

  public String getUrlAfterScheme() {
    return _urlAfterScheme;
  }
}
