package com.elnovio.pl.web.action;

import com.elnovio.pl.web.config.PCFElement;

/**
 * An action listener that runs the given script in the browser ("javascript:" actions).
 */
public class JavaScriptActionListener extends BrowserSideActionListener {
  private String _javascript;

  public JavaScriptActionListener(String javascript) {
    _javascript = javascript;
  }

  @Override
  public String getJavascript(PCFElement provider) {
    return _javascript;
  }
}
